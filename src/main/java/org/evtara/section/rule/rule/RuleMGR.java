package org.evtara.section.rule.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.html.HtmlOutputText;
import javax.faces.component.html.HtmlPanelGrid;
import javax.faces.component.html.HtmlPanelGroup;
import javax.faces.event.ActionEvent;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.evtara.base.BaseGeneralMGR;
import org.evtara.dto.RuleDTO;
import org.evtara.dto.RuleDslResource;
import org.evtara.dto.RuleDslResourceDTO;
import org.evtara.dto.RuleDslResourceRelDTO;
import org.evtara.dto.RuleDslResourceValueDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.enumeration.DslLevel;
import org.evtara.enumeration.DslScope;
import org.evtara.enumeration.DslVarType;
import org.evtara.enumeration.RuleOperator;
import org.evtara.exceptions.CatException;
import org.evtara.exceptions.ValidationException;
import org.evtara.lookup.CdsListDTOList;
import org.evtara.rule.support.RuleUtils;
import org.evtara.rule.support.VariableTracker;
import org.evtara.util.StringUtils;
import org.evtara.util.comparator.RuleDslResourceRelComparator;
import org.primefaces.event.SelectEvent;

/**
 * View-scoped manager of rules: search, list, add, edit and delete, and the grid of the rule's
 * conditions and consequences. The grid shows each resource as its DSL sentence with the inputs
 * of its values and a gear menu (edit, delete, add a sub resource, move, AND/OR/parentheses).
 */
@Named
@ViewScoped
public class RuleMGR extends BaseGeneralMGR<RuleDTO> {

    private static final long serialVersionUID = 1L;

    @Inject
    private RuleSearchForm ruleSearchForm;
    @Inject
    private RuleDslResourceMGR ruleDslResourceMGR;
    @Inject
    private DslResourceSelectorMGR dslResourceSelectorMGR;
    @Inject
    private CdsListDTOList cdsListDTOList;
    private HtmlPanelGrid ruleDslResourceGrid = new HtmlPanelGrid();
    private Map<String, Object> valueMap = new LinkedHashMap<>();
    private Map<String, VariableTracker> dslResourceVariableTracker = new HashMap<>();

    @Override
    protected void initialize() {
        setSearchForm(ruleSearchForm);
        setInitialQueryClass("FindAll");
        setBaseHeader("Rule");
    }

    @Override
    protected Object[] getMessageArgs() {
        return new Object[]{getParentDTO().getName(), getBaseHeader().toLowerCase()};
    }

    @Override
    protected String getDeleteMessage() {
        return getParentDTO().getName();
    }

    @Override
    protected void onRowSelect(SelectEvent selectEvent) throws Exception {
        updateGrid();
    }

    @Override
    protected void postAdd(ActionEvent actionEvent) throws Exception {
        updateGrid();
    }

    /**
     * Refuses the save, naming the positions, when the sub resources of a resource have
     * parentheses that do not balance or lack an AND/OR between them.
     */
    @Override
    protected void preSave(ActionEvent actionEvent) throws Exception {
        String errorMessage = "";
        for (DslScope dslScope : DslScope.values()) {
            for (RuleDslResourceDTO ruleDslResourceDTO : getParentDTO().getRuleDslResourceDTOs(dslScope)) {
                String message = RuleMGRUtils.validatePrefixesAndSuffixes(getRuleDslResourceRelDTOs(ruleDslResourceDTO));
                if (!StringUtils.isEmpty(message)) {
                    errorMessage += " " + message;
                }
            }
        }
        if (!StringUtils.isEmpty(errorMessage)) {
            throw new ValidationException(errorMessage.trim());
        }
    }

    /**
     * The stored copy replaces the edited rule, so the grid is laid out over it.
     */
    @Override
    protected void postSave(ActionEvent actionEvent) throws Exception {
        updateGrid();
    }

    /**
     * Applies a value changed in the grid (fieldName: scope code, level code and value uuid) to
     * the resource that holds it, and lays the grid out again.
     */
    @Override
    protected void onChange(String fieldName) throws Exception {
        final String METHODNAME = "onChange ";
        RuleDslResourceValueElement ruleDslResourceValueElement = new RuleDslResourceValueElement(fieldName);
        if (ruleDslResourceValueElement.getDslScope() != null) {
            String uuid = ruleDslResourceValueElement.getUuid();
            String value = RuleMGRUtils.onChangeObjectValue(valueMap.get(uuid));
            for (RuleDslResourceDTO ruleDslResourceDTO : getParentDTO().getRuleDslResourceDTOs()) {
                if (RuleMGRUtils.getRuleDslResource(ruleDslResourceDTO, uuid) != null) {
                    logger.debug(METHODNAME, "uuid=", uuid, " updated=", updateRuleDslResourceDTOValue(ruleDslResourceDTO, uuid, value));
                    break;
                }
            }
            updateGrid();
        }
    }

    /**
     * Adds the resource at the end of the rule's top-level resources, with a value for each of
     * its variables.
     */
    public void addRuleDslResourceDTO(DslResourceLkDTO dslResourceLkDTO) {
        final String METHODNAME = "addRuleDslResourceDTO ";
        logger.logBegin(METHODNAME);
        try {
            int sortSequence = 0;
            for (RuleDslResourceDTO ruleDslResourceDTO : getParentDTO().getRuleDslResourceDTOs()) {
                sortSequence = Math.max(sortSequence, ruleDslResourceDTO.getSortSequence());
            }
            getParentDTO().addOrUpdateChildDTO(newRuleDslResourceDTO(dslResourceLkDTO, DslLevel.TopLevel, sortSequence + 1));
            updateGrid();
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    /**
     * Adds the resource as the last sub resource of the given top-level resource.
     */
    public void addRuleDslResourceDTO(RuleDslResourceDTO parentRuleDslResourceDTO, DslResourceLkDTO dslResourceLkDTO) {
        final String METHODNAME = "addRuleDslResourceDTO ";
        logger.logBegin(METHODNAME);
        try {
            int sortSequence = 0;
            for (RuleDslResourceRelDTO ruleDslResourceRelDTO : parentRuleDslResourceDTO.getRuleDslResourceRelDTOs()) {
                sortSequence = Math.max(sortSequence, ruleDslResourceRelDTO.getRuleDslResourceDTO().getSortSequence());
            }
            RuleDslResourceRelDTO ruleDslResourceRelDTO = new RuleDslResourceRelDTO();
            ruleDslResourceRelDTO.setRuleDslResourceDTO(newRuleDslResourceDTO(dslResourceLkDTO, DslLevel.SubLevel, sortSequence + 1));
            parentRuleDslResourceDTO.addOrUpdateChildDTO(ruleDslResourceRelDTO);
            updateGrid();
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    /**
     * A new resource with its values. Each Assign value is named at once, after the variables that
     * the grid's last layout registered, so that no later layout renames a stored one.
     */
    private RuleDslResourceDTO newRuleDslResourceDTO(DslResourceLkDTO dslResourceLkDTO, DslLevel dslLevel, int sortSequence) {
        RuleDslResourceDTO ruleDslResourceDTO = new RuleDslResourceDTO();
        ruleDslResourceDTO.setDslResourceLkDTO(dslResourceLkDTO);
        ruleDslResourceDTO.setDslLevel(dslLevel);
        ruleDslResourceDTO.setSortSequence(sortSequence);
        RuleMGRUtils.createRuleDslResourceValueDTOs(ruleDslResourceDTO, dslResourceLkDTO);
        for (RuleDslResourceValueDTO ruleDslResourceValueDTO : ruleDslResourceDTO.getRuleDslResourceValueDTOs()) {
            if (ruleDslResourceValueDTO.getDslResourceVarLkDTO().getDslVarType() == DslVarType.Assign) {
                RuleUtils.getDslVariableName(dslResourceVariableTracker, ruleDslResourceValueDTO.getDslResourceVarLkDTO(),
                        ruleDslResourceDTO, ruleDslResourceValueDTO, true);
            }
        }
        return ruleDslResourceDTO;
    }

    /**
     * Resolves the value text for the value with this uuid, held by the resource or one of its
     * sub resources; false when there is no such value or nothing changed. A number that matches
     * no assignment throws.
     */
    public boolean updateRuleDslResourceDTOValue(RuleDslResourceDTO ruleDslResourceDTO, String uuid, String value) throws CatException {
        RuleDslResource ruleDslResource = RuleMGRUtils.getRuleDslResource(ruleDslResourceDTO, uuid);
        return ruleDslResource != null && RuleMGRUtils.updateRuleDslResourceDTOValue(
                getParentDTO().getCdsVersionDTO(), dslResourceVariableTracker, cdsListDTOList, ruleDslResource, value);
    }

    /**
     * Lays the rule out in the grid again, conditions then consequences, each top-level resource
     * followed by its sub resources, numbering them ("1", "1.1") and registering the variables
     * in that order, so that a Refer is offered only the assignments made before it.
     */
    public void updateGrid() {
        final String METHODNAME = "updateGrid ";
        logger.logBegin(METHODNAME);
        try {
            ruleDslResourceGrid.getChildren().clear();
            ruleDslResourceGrid.setColumns(3);
            valueMap.clear();
            dslResourceVariableTracker.clear();
            String valueBinding = getMGRName() + ".valueMap";
            if (getParentDTO() != null) {
                for (DslScope dslScope : DslScope.values()) {
                    List<RuleDslResourceDTO> ruleDslResourceDTOs = getParentDTO().getRuleDslResourceDTOs(dslScope);
                    for (int index = 0; index < ruleDslResourceDTOs.size(); index++) {
                        RuleDslResourceDTO ruleDslResourceDTO = ruleDslResourceDTOs.get(index);
                        ruleDslResourceDTO.setDisplaySequence(String.valueOf(index + 1));
                        updateGrid(ruleDslResourceGrid, valueMap, valueBinding, getMGRName(), getEditFormId(),
                                ruleDslResourceDTO, true, false, ruleDslResourceDTOs.size(), index);
                        List<RuleDslResourceRelDTO> ruleDslResourceRelDTOs = getRuleDslResourceRelDTOs(ruleDslResourceDTO);
                        for (int subIndex = 0; subIndex < ruleDslResourceRelDTOs.size(); subIndex++) {
                            RuleDslResourceDTO subRuleDslResourceDTO = ruleDslResourceRelDTOs.get(subIndex).getRuleDslResourceDTO();
                            subRuleDslResourceDTO.setDisplaySequence((index + 1) + "." + (subIndex + 1));
                            updateGrid(ruleDslResourceGrid, valueMap, valueBinding, getMGRName(), getEditFormId(),
                                    subRuleDslResourceDTO, true, true, ruleDslResourceRelDTOs.size(), subIndex);
                        }
                    }
                }
            }
            setUpdateIds(METHODNAME, ruleDslResourceGrid.getClientId());
        } catch (Exception e) {
            onExceptionMain(METHODNAME, e);
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    /**
     * Adds one resource to the grid: its gear menu (when shown), its sentence between its prefix
     * and suffix, and its sentence again with an input in place of each value.
     */
    public void updateGrid(HtmlPanelGrid htmlPanelGrid, Map<String, Object> valueMap, String valueBinding, String mgrName,
            String editFormId, RuleDslResourceDTO ruleDslResourceDTO, boolean showGearMenu, boolean showTool,
            int sizeOfParentList, int indexInParentList) throws CatException {
        final String METHODNAME = "updateGrid ";
        logger.logBegin(METHODNAME);
        try {
            // The inputs come first: building them may give values their defaults and names.
            HtmlPanelGroup inputGroup = new HtmlPanelGroup();
            for (Entry<String, String> entry : ruleDslResourceDTO.getDslResourceLkDTO().getVariableLanguageMap().entrySet()) {
                inputGroup.getChildren().add(RuleMGRUIRender.getOutputText(ruleDslResourceDTO, entry.getValue()));
                for (RuleDslResourceValueDTO ruleDslResourceValueDTO : ruleDslResourceDTO.getRuleDslResourceValueDTOs()) {
                    if (ruleDslResourceValueDTO.getDslResourceVarLkDTO().isVariableMatch(entry.getKey())) {
                        UIInput uiInput = RuleMGRUIRender.getUIInput(getParentDTO().getCdsVersionDTO(), dslResourceVariableTracker,
                                mgrName, editFormId, ruleDslResourceDTO, ruleDslResourceValueDTO, cdsListDTOList, entry.getValue(),
                                valueMap, valueBinding, showGearMenu);
                        if (uiInput != null) {
                            inputGroup.getChildren().add(uiInput);
                        }
                    }
                }
            }
            if (showGearMenu) {
                List<UIComponent> buttonGearComponents = new ArrayList<>();
                RuleMGRUIRender.renderGearMenu(this, ruleDslResourceMGR, dslResourceSelectorMGR, ruleDslResourceDTO, showTool,
                        sizeOfParentList, indexInParentList, buttonGearComponents);
                htmlPanelGrid.getChildren().addAll(buttonGearComponents);
            }
            String prefix = ruleDslResourceDTO.getPrefix() == null ? "" : "<b>" + ruleDslResourceDTO.getPrefix() + "</b> ";
            String suffix = ruleDslResourceDTO.getSuffix() == null ? "" : " <b>" + ruleDslResourceDTO.getSuffix() + "</b>";
            HtmlOutputText sentenceText = RuleMGRUIRender.getOutputText(ruleDslResourceDTO,
                    prefix + RuleMGRUtils.getDslSentence(ruleDslResourceDTO) + suffix,
                    ruleDslResourceDTO.getDslLevel() == DslLevel.SubLevel ? "rule-sub" : null);
            sentenceText.setEscape(false);
            htmlPanelGrid.getChildren().add(sentenceText);
            htmlPanelGrid.getChildren().add(inputGroup);
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    /**
     * Removes a top-level resource, with its sub resources, from the rule.
     */
    public void deleteTopLevelRuleDslResourceDTO(String uuid) {
        getParentDTO().deleteChildDTO(RuleMGRUtils.getRuleDslResourceDTO(getParentDTO(), uuid));
        updateGrid();
    }

    /**
     * Removes the sub resource with this uuid from the top-level resource that holds it.
     */
    public void deleteSubLevelRuleDslResourceRelDTO(String uuid) {
        RuleDslResourceRelDTO ruleDslResourceRelDTO = RuleMGRUtils.getRuleDslResourceRelDTO(getParentDTO(), uuid);
        for (RuleDslResourceDTO ruleDslResourceDTO : getParentDTO().getRuleDslResourceDTOs()) {
            if (ruleDslResourceDTO.getRuleDslResourceRelDTOs().contains(ruleDslResourceRelDTO)) {
                ruleDslResourceDTO.deleteChildDTO(ruleDslResourceRelDTO);
            }
        }
        updateGrid();
    }

    /**
     * The gear menu's AND, OR, "(", ")" and reset: AND and OR replace the joiner at the end of the
     * suffix, "(" is added to the prefix, ")" to the suffix, and reset clears both.
     */
    public void setPrefixSuffix(String dslLevelCode, String uuid, String ruleOperatorCodeId) {
        final String METHODNAME = "setPrefixSuffix ";
        logger.logBegin(METHODNAME);
        try {
            RuleDslResourceDTO ruleDslResourceDTO = getRuleDslResourceDTO(dslLevelCode, uuid);
            String prefix = ruleDslResourceDTO.getPrefix() == null ? "" : ruleDslResourceDTO.getPrefix();
            String suffix = ruleDslResourceDTO.getSuffix() == null ? "" : ruleDslResourceDTO.getSuffix();
            logger.debug(METHODNAME, "uuid=", uuid, " ruleOperatorCodeId=", ruleOperatorCodeId, " prefix=", prefix, " suffix=", suffix);
            if (RuleOperator.And.getCodeId().equals(ruleOperatorCodeId) || RuleOperator.Or.getCodeId().equals(ruleOperatorCodeId)) {
                suffix = (suffix.replaceAll("[^)]", "") + " " + ruleOperatorCodeId).trim();
            } else if (RuleOperator.LeftParenthesis.getCodeId().equals(ruleOperatorCodeId)) {
                prefix += ruleOperatorCodeId;
            } else if (RuleOperator.RightParenthesis.getCodeId().equals(ruleOperatorCodeId)) {
                suffix += ruleOperatorCodeId;
            } else if (RuleOperator.Reset.getCodeId().equals(ruleOperatorCodeId)) {
                prefix = RuleOperator.Reset.getCodeId();
                suffix = RuleOperator.Reset.getCodeId();
            }
            ruleDslResourceDTO.setPrefix(prefix);
            ruleDslResourceDTO.setSuffix(suffix);
            updateGrid();
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    /**
     * Swaps the top-level resource with the one above ("up") or below ("down") it in its scope,
     * unless one of them uses a variable that the other assigns: that move is refused with a
     * message naming both.
     */
    public void moveRuleDslResourceDTO(String dslLevelCode, String uuid, String direction) {
        final String METHODNAME = "moveRuleDslResourceDTO ";
        logger.logBegin(METHODNAME);
        try {
            RuleDslResourceDTO ruleDslResourceDTO = getRuleDslResourceDTO(dslLevelCode, uuid);
            List<RuleDslResourceDTO> ruleDslResourceDTOs = getParentDTO().getRuleDslResourceDTOs(ruleDslResourceDTO.getDslResourceLkDTO().getDslScope());
            RuleDslResourceDTO otherRuleDslResourceDTO = ruleDslResourceDTOs.get(ruleDslResourceDTOs.indexOf(ruleDslResourceDTO) + ("up".equals(direction) ? -1 : 1));
            List<RuleDslResource> conflicts = RuleMGRUtils.getConflictingRuleDslResourceValueDTOs(ruleDslResourceDTO, otherRuleDslResourceDTO);
            logger.debug(METHODNAME, "uuid=", uuid, " direction=", direction, " conflicts=", conflicts.size());
            if (conflicts.isEmpty()) {
                Integer sortSequence = ruleDslResourceDTO.getSortSequence();
                ruleDslResourceDTO.setSortSequence(otherRuleDslResourceDTO.getSortSequence());
                otherRuleDslResourceDTO.setSortSequence(sortSequence);
                updateGrid();
            } else {
                getMessageMGR().displayError("moveConflict", new Object[]{
                    conflicts.get(0).getRuleDslResourceDTO().getDisplaySequence(true),
                    conflicts.get(1).getRuleDslResourceDTO().getDisplaySequence(true),
                    conflicts.get(0).getRuleDslResourceValueDTO().getVariableLabel()});
                setUpdateIds(METHODNAME, "growl");
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    /**
     * The resource with this uuid: a top-level one of the rule, or a sub resource of one.
     */
    private RuleDslResourceDTO getRuleDslResourceDTO(String dslLevelCode, String uuid) {
        RuleDslResourceDTO ruleDslResourceDTO = null;
        if (DslLevel.codeOf(dslLevelCode) == DslLevel.TopLevel) {
            ruleDslResourceDTO = RuleMGRUtils.getRuleDslResourceDTO(getParentDTO(), uuid);
        } else if (DslLevel.codeOf(dslLevelCode) == DslLevel.SubLevel) {
            ruleDslResourceDTO = RuleMGRUtils.getRuleDslResourceRelDTO(getParentDTO(), uuid).getRuleDslResourceDTO();
        }
        return ruleDslResourceDTO;
    }

    /**
     * The sub resource relations of the resource that are not deleted, in display order.
     */
    private List<RuleDslResourceRelDTO> getRuleDslResourceRelDTOs(RuleDslResourceDTO ruleDslResourceDTO) {
        List<RuleDslResourceRelDTO> ruleDslResourceRelDTOs = new ArrayList<>();
        for (RuleDslResourceRelDTO ruleDslResourceRelDTO : ruleDslResourceDTO.getRuleDslResourceRelDTOs()) {
            if (!ruleDslResourceRelDTO.isDeleted()) {
                ruleDslResourceRelDTOs.add(ruleDslResourceRelDTO);
            }
        }
        ruleDslResourceRelDTOs.sort(new RuleDslResourceRelComparator());
        return ruleDslResourceRelDTOs;
    }

    public Map<String, VariableTracker> getDslResourceVariableTracker() {
        return dslResourceVariableTracker;
    }

    public Map<String, Object> getValueMap() {
        return valueMap;
    }

    public HtmlPanelGrid getRuleDslResourceGrid() {
        return ruleDslResourceGrid;
    }

    public void setRuleDslResourceGrid(HtmlPanelGrid ruleDslResourceGrid) {
        this.ruleDslResourceGrid = ruleDslResourceGrid;
    }
}
