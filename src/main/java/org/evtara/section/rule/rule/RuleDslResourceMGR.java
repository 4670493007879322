/*
 * Backs the edit and delete dialogs for one DSL resource that belongs to the parent rule held by
 * the injected RuleMGR. setRuleDslResourceToEdit finds the resource by level code and uuid, then
 * has RuleMGR build input components into the edit grid, bound to valueMap.
 * saveRuleDslResourceToEdit sends the map entries back through RuleMGR. setRuleDslResourceToDelete
 * stores the resource that deleteRuleDslResource removes. The selected DTO and valueMap are shared
 * between these calls, so a set call has to come before the matching save or delete. Every public
 * action passes exceptions to DefaultExceptionHandler instead of throwing them.
 */
package org.evtara.section.rule.rule;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.faces.view.ViewScoped;
import javax.faces.component.html.HtmlPanelGrid;
import javax.inject.Inject;
import javax.inject.Named;

import org.evtara.dto.RuleDslResourceDTO;
import org.evtara.enumeration.DslLevel;
import org.evtara.enumeration.DslScope;
import org.evtara.handlers.DefaultExceptionHandler;
import org.evtara.util.LogUtils;
import org.primefaces.component.dialog.Dialog;

@Named
@ViewScoped
@SuppressWarnings("serial")
public class RuleDslResourceMGR implements Serializable {

  private LogUtils logger = LogUtils.getLogger(RuleDslResourceMGR.class);
  /**
   * The resource currently selected for editing or deletion. It is null until a set method finds
   * one and again after any reset.
   */
  private RuleDslResourceDTO ruleDslResourceDTO = null;
  private HtmlPanelGrid ruleDslResourceEditGrid;
  private Dialog ruleDslResourceEditForm;
  private Dialog ruleDslResourceDeleteConfirmDialog;
  private HtmlPanelGrid ruleDslResourceDeleteMessageGrid;
  /**
   * Holds the values of the edit components, keyed by the names that RuleMGR sends to
   * updateRuleDslResourceDTOValue on save. LinkedHashMap keeps insertion order, so save walks the
   * entries in the order they were added.
   */
  private Map<String, Object> valueMap = null;
  @Inject
  private RuleMGR ruleMGR;

  // default constructor
  public RuleDslResourceMGR() {

    // The grid is created up front so that a reset can clear its children before any view has
    // bound it.
    this.ruleDslResourceEditGrid = new HtmlPanelGrid();

    this.valueMap = new LinkedHashMap<>();
  }

  public void onChangeMain(String fieldName) {
    final String METHODNAME = "onChangeMain ";
    logger.info(METHODNAME + "fieldName=" + fieldName);

    onChange(fieldName);
  }

  protected void onChange(String fieldName) {
    final String METHODNAME = "onChange ";
    try {

      // Only a name with a known scope code and two underscores yields a non-null scope, so any
      // other field name is ignored.
      RuleDslResourceValueElement ruleDslResourceValueElement = new RuleDslResourceValueElement(fieldName);
      DslScope dslScope = ruleDslResourceValueElement.getDslScope();
      if (dslScope != null) {
        String uuid = ruleDslResourceValueElement.getUuid();
        // The lookup uses only the parsed uuid part, not the full field name.
        Object objectValue = valueMap.get(uuid);
        logger.info(METHODNAME + "objectValue=" + objectValue);
        // The converted value is only logged, and the DTO is left unchanged here.
        String value = RuleMGRUtils.onChangeObjectValue(objectValue);
        logger.info(METHODNAME + "value=" + value);
      }
    } catch (Exception e) {
      DefaultExceptionHandler.handleException(e, this.getClass());
    } finally {
      logger.logEnd(METHODNAME);
    }
  }

  private void resetRuleDslResourceToEdit() {
    final String METHODNAME = "resetRuleDslResourceToEdit ";
    logger.logBegin(METHODNAME);
    try {
      // Clears the values, the generated components and the selection together, so nothing from an
      // earlier resource can carry over.
      valueMap.clear();
      ruleDslResourceEditGrid.getChildren().clear();
      ruleDslResourceEditGrid.setColumns(1);
      ruleDslResourceDTO = null;
    } catch (Exception e) {
      DefaultExceptionHandler.handleException(e, this.getClass());
    } finally {
      logger.logEnd(METHODNAME);
    }
  }

  /**
   * Writes every entry onto the selected DTO, refreshes the main grid, then resets. The reset must
   * run last because it clears the map and nulls the DTO the loop depends on. Each value is written
   * as text the way onChange writes it, so a date keeps its month/day/year form.
   */
  public void saveRuleDslResourceToEdit() {
    final String METHODNAME = "saveRuleDslResourceToEdit ";
    logger.logBegin(METHODNAME);
    try {
      logger.info(METHODNAME + "valueMap.size()" + valueMap.size());
      for (Map.Entry<String, Object> valueEntry : valueMap.entrySet()) {
        logger.info(METHODNAME + "valueEntry.getKey()=" + valueEntry.getKey() + " valueEntry.getValue()=" + valueEntry.getValue());
        // The updated flag is only logged, so a false result does not stop the remaining entries
        // from being written.
        boolean updated = ruleMGR.updateRuleDslResourceDTOValue(ruleDslResourceDTO, valueEntry.getKey(), RuleMGRUtils.onChangeObjectValue(valueEntry.getValue()));
        logger.info(METHODNAME + "updated=" + updated);
      }
      // The main grid is rebuilt from the updated DTO before the reset discards the edit state.
      ruleMGR.updateGrid();
      resetRuleDslResourceToEdit();
    } catch (Exception e) {
      DefaultExceptionHandler.handleException(e, this.getClass());
    } finally {
      logger.logEnd(METHODNAME);
    }
  }

  public void setRuleDslResourceToEdit(String dslLevelCode, String uuid) {
    final String METHODNAME = "setRuleDslResourceToEdit ";
    logger.logBegin(METHODNAME);
    try {
      // The old components and values are cleared first, so a lookup that fails leaves an empty
      // dialog rather than the previous resource.
      resetRuleDslResourceToEdit();
      logger.info(METHODNAME + "dslLevelCode=" + dslLevelCode + " uuid=" + uuid);
      // A TopLevel code finds the resource directly on the parent, and a SubLevel code finds the
      // relationship and takes its resource. Any other code leaves the DTO null, yet the grid is
      // still built.
      DslLevel dslLevel = DslLevel.codeOf(dslLevelCode);
      if (dslLevel == DslLevel.TopLevel) {
        ruleDslResourceDTO = RuleMGRUtils.getRuleDslResourceDTO(ruleMGR.getParentDTO(), uuid);
      } else if (dslLevel == DslLevel.SubLevel) {
        ruleDslResourceDTO = RuleMGRUtils.getRuleDslResourceRelDTO(ruleMGR.getParentDTO(), uuid).getRuleDslResourceDTO();
      }
      // This expression must name this bean and its valueMap property, because the generated
      // components bind their values through it.
      String valueBinding = "ruleDslResourceMGR.valueMap";
      ruleMGR.updateGrid(ruleDslResourceEditGrid,
              valueMap, valueBinding,
              "ruleDslResourceMGR",
              getEditFormId(),
              ruleDslResourceDTO,
              false, false, 1, 0);
    } catch (Exception e) {
      DefaultExceptionHandler.handleException(e, this.getClass());
    } finally {
      logger.logEnd(METHODNAME);
    }
  }

  /**
   * Unlike the edit reset, this one only drops the selection and leaves the edit grid and map
   * untouched.
   */
  private void resetRuleDslResourceToDelete() {
    final String METHODNAME = "resetRuleDslResourceToDelete ";
    logger.logBegin(METHODNAME);
    try {
      ruleDslResourceDTO = null;
    } catch (Exception e) {
      DefaultExceptionHandler.handleException(e, this.getClass());
    } finally {
      logger.logEnd(METHODNAME);
    }
  }

  public void setRuleDslResourceToDelete(String dslLevelCode, String uuid) {
    final String METHODNAME = "setRuleDslResourceToDelete ";
    logger.logBegin(METHODNAME);
    try {
      resetRuleDslResourceToDelete();
      logger.info(METHODNAME + "dslLevelCode=" + dslLevelCode + " uuid=" + uuid);
      DslLevel dslLevel = DslLevel.codeOf(dslLevelCode);
      if (dslLevel == DslLevel.TopLevel) {
        ruleDslResourceDTO = RuleMGRUtils.getRuleDslResourceDTO(ruleMGR.getParentDTO(), uuid);
      } else if (dslLevel == DslLevel.SubLevel) {
        ruleDslResourceDTO = RuleMGRUtils.getRuleDslResourceRelDTO(ruleMGR.getParentDTO(), uuid).getRuleDslResourceDTO();
      }
    } catch (Exception e) {
      DefaultExceptionHandler.handleException(e, this.getClass());
    } finally {
      logger.logEnd(METHODNAME);
    }
  }

  public void deleteRuleDslResource() {
    final String METHODNAME = "deleteRuleDslResource ";
    logger.logBegin(METHODNAME);
    try {
      // When nothing has been selected, nothing is deleted.
      if (ruleDslResourceDTO != null) {
        // The stored DTO's own level chooses between the two delete calls. A DTO of any other
        // level is not deleted but is still cleared below.
        if (ruleDslResourceDTO.getDslLevel() == DslLevel.TopLevel) {
          ruleMGR.deleteTopLevelRuleDslResourceDTO(ruleDslResourceDTO.getUuid().toString());
        } else if (ruleDslResourceDTO.getDslLevel() == DslLevel.SubLevel) {
          ruleMGR.deleteSubLevelRuleDslResourceRelDTO(ruleDslResourceDTO.getUuid().toString());
        }
        resetRuleDslResourceToDelete();
      }
    } catch (Exception e) {
      DefaultExceptionHandler.handleException(e, this.getClass());
    } finally {
      logger.logEnd(METHODNAME);
    }
  }

  public HtmlPanelGrid getRuleDslResourceEditGrid() {
    return ruleDslResourceEditGrid;
  }

  public void setRuleDslResourceEditGrid(HtmlPanelGrid ruleDslResourceEditGrid) {
    this.ruleDslResourceEditGrid = ruleDslResourceEditGrid;
  }

  public Dialog getRuleDslResourceEditForm() {
    return ruleDslResourceEditForm;
  }

  public void setRuleDslResourceEditForm(Dialog ruleDslResourceEditForm) {
    this.ruleDslResourceEditForm = ruleDslResourceEditForm;
  }

  public Map<String, Object> getValueMap() {
    return valueMap;
  }

  public void setValueMap(Map<String, Object> valueMap) {
    this.valueMap = valueMap;
  }

  protected String getName() {
    String simpleName = this.getClass().getSimpleName();
    // The simple name is cut before the first "mgr" in any case, and its first letter is
    // lowercased. For example, "RuleDslResourceMGR" has "mgr" at index 15, giving "r" +
    // "uleDslResource" = "ruleDslResource". A class name without "mgr" makes substring throw.
    return simpleName.substring(0, 1).toLowerCase() + simpleName.substring(1, simpleName.toLowerCase().indexOf("mgr"));
  }

  protected String getEditFormId() {
    // For example, this gives "ruleDslResourceEditFormId", which is passed to updateGrid when the
    // edit components are built.
    return getName() + "EditFormId";
  }

  protected String getMGRName() {
    return getName() + "MGR";
  }

  public Dialog getRuleDslResourceDeleteConfirmDialog() {
    return ruleDslResourceDeleteConfirmDialog;
  }

  public void setRuleDslResourceDeleteConfirmDialog(Dialog ruleDslResourceDeleteConfirmDialog) {
    this.ruleDslResourceDeleteConfirmDialog = ruleDslResourceDeleteConfirmDialog;
  }

  public HtmlPanelGrid getRuleDslResourceDeleteMessageGrid() {
    return ruleDslResourceDeleteMessageGrid;
  }

  public void setRuleDslResourceDeleteMessageGrid(HtmlPanelGrid ruleDslResourceDeleteMessageGrid) {
    this.ruleDslResourceDeleteMessageGrid = ruleDslResourceDeleteMessageGrid;
  }

  public RuleDslResourceDTO getRuleDslResourceDTO() {
    return ruleDslResourceDTO;
  }
}
