/*
 * A view-scoped bean that lets a page pick a CDS code and write it into an HL7 CD element. A
 * button's action listener calls setTargetComponent, which reads the targetCode and targetField
 * attributes from the clicked component. It then narrows the code search form's source filter,
 * using template ids found by walking up the CDA model, and queues the search panel for update.
 * When a row is picked, onRowSelectMain copies the selected code into the stored CD and updates
 * the nearest enclosing container whose client id ends with codeSelectorContainer. So
 * setTargetComponent must run before a row select, and the three target fields carry state between
 * those requests within the view. The base class's lookup, query, save and delete hooks are not
 * supported here and throw UnsupportedOperationException.
 */
package org.evtara.section.cda.document;

import java.util.ArrayList;
import java.util.List;

import javax.faces.view.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.inject.Inject;
import javax.inject.Named;

import org.evtara.base.BaseDTO;
import org.evtara.base.BaseModule;
import org.evtara.dto.CdsCodeDTO;
import org.evtara.dto.TemplateIdentifierDTO;
import org.evtara.dto.TemplateIdentifierFieldDTO;
import org.evtara.lookup.TemplateIdentifierDTOList;
import org.evtara.section.cds.code.CdsCodeGeneralMGR;
import org.evtara.section.cds.code.CdsCodeGeneralSearchForm;
import org.evtara.util.cda.CdsCodeDTOUtils;
import org.eclipse.emf.ecore.EObject;
import org.openhealthtools.mdht.uml.cda.ClinicalStatement;
import org.openhealthtools.mdht.uml.hl7.datatypes.CD;
import org.openhealthtools.mdht.uml.hl7.datatypes.II;
import org.primefaces.event.SelectEvent;

@Named
@ViewScoped
public class CdsCodeSelectorMGR extends BaseModule<CdsCodeDTO> {

    @Inject
    private CdaGroupCdaRelMGR cdaGroupCdaRelMGR;
    @Inject
    private CdsCodeGeneralMGR cdsCodeGeneralMGR;
    @Inject
    private CdsCodeGeneralSearchForm cdsCodeGeneralSearchForm;
    @Inject
    private TemplateIdentifierDTOList templateIdentifierDTOList;
    /**
     * The CD a selected code is written into; it is kept in view scope so the later
     * onRowSelectMain request can fill it.
     */
    private CD targetCode;
    /**
     * Name of the CDA field being edited, compared without regard to case against template field
     * names to build the source filter.
     */
    private String targetField;
    /**
     * Component that fired the selector; getComponentIdToUpdate starts its parent walk from here.
     */
    private UIComponent targetComponent;
    /**
     * Suffix that marks the container to re-render; pages read it through
     * getCodeSelectorContainerString so their ids can end with it.
     */
    private static final String CODE_SELECTOR_CONTAINER = "codeSelectorContainer";

    public CdsCodeSelectorMGR() {
    }

    /**
     * Meant as the action listener of a component carrying targetCode and targetField attributes;
     * the casts throw ClassCastException if those attributes hold other types. A missing attribute
     * leaves the field null, and updateCodeSelectorFilter then only logs and leaves the previous
     * filter in place.
     */
    public void setTargetComponent(ActionEvent actionEvent) {
        final String METHODNAME = "setTargetComponent ";
        targetComponent = actionEvent.getComponent();
        targetCode = (CD) targetComponent.getAttributes().get("targetCode");
        targetField = (String) targetComponent.getAttributes().get("targetField");
        updateCodeSelectorFilter();
        logger.info(METHODNAME, "Updating: ", cdsCodeGeneralMGR.getSearchForm().getUiMainPanel().getClientId());
        setUpdateIds(METHODNAME, cdsCodeGeneralMGR.getSearchForm().getUiMainPanel().getClientId());
    }

    /**
     * A null targetComponent or no matching container only logs a warning; the selected code is
     * still copied into targetCode.
     */
    public void onRowSelectMain(SelectEvent selectEvent) {
        final String METHODNAME = "onRowSelectMain ";
        final CdsCodeDTO selectedCdsCodeDTO = (CdsCodeDTO) selectEvent.getObject();
        logger.debug(METHODNAME, "selectEvent CdsCodeDTO: ", selectedCdsCodeDTO);
        // get id of closest parent component containing CdsCode selector
        if (targetComponent != null) {
            final String componentIdToUpdate = getComponentIdToUpdate(targetComponent);
            if (componentIdToUpdate != null) {
                logger.debug(METHODNAME, "componentIdToUpdate=", componentIdToUpdate);
                setUpdateIds(METHODNAME, componentIdToUpdate);
            } else {
                logger.warn(METHODNAME, "componentIdToUpdate is null!");
            }
        } else {
            logger.warn(METHODNAME, "targetComponent is null!");
        }
        CdsCodeDTOUtils.setCdFromCdsCodeDTO(METHODNAME, targetCode, selectedCdsCodeDTO);
    }

    /**
     * Walks from the given EMF object up through eContainer until it reaches a ClinicalStatement
     * with a non-empty template id list, and returns that list, or null once the container chain
     * runs out. Every ClinicalStatement visited, including the one that supplies the ids, is
     * appended to tree, which is only logged. Example: a CD inside an Observation without template
     * ids, inside an Act with ids, puts Observation then Act in tree and returns the Act's ids.
     */
    private List<II> getLastTemplateIds(EObject eObject, final List tree) {
        List<II> result = null;
        if (eObject != null) {
            // Objects that are not statements are passed over without being recorded, so tree
            // holds only statements.
            if (eObject instanceof ClinicalStatement) {
                tree.add(eObject);
                final List<II> templateIds = ((ClinicalStatement) eObject).getTemplateIds();
                if (templateIds != null && !templateIds.isEmpty()) {
                    result = templateIds;
                } else {
                    return getLastTemplateIds(eObject.eContainer(), tree);
                }
            } else {
                return getLastTemplateIds(eObject.eContainer(), tree);
            }
        }
        return result;
    }

    public CD getTargetCode() {
        return targetCode;
    }

    public void setTargetCode(CD targetCode) {
        this.targetCode = targetCode;
    }

    // returns the client id of the 
    // closest parent component
    // that ends with codeSelectorContainer
    private static String getComponentIdToUpdate(UIComponent uiComponent) {
        // The starting component is tested first, so a source whose own id ends with the suffix
        // updates itself; the walk ends with null when it goes past the root without a match.
        if (uiComponent != null) {
            if (uiComponent.getClientId().endsWith(CODE_SELECTOR_CONTAINER)) {
                return uiComponent.getClientId();
            } else {
                return getComponentIdToUpdate(uiComponent.getParent());
            }
        } else {
            return null;
        }
    }

    public String getCodeSelectorContainerString() {
        return CODE_SELECTOR_CONTAINER;
    }

    public String getTargetField() {
        return targetField;
    }

    public void setTargetField(String targetField) {
        this.targetField = targetField;
    }

    /**
     * For each template id root of the nearest templated statement, this looks up its
     * TemplateIdentifierDTO, skipping unknown roots. From each field whose CDA field name equals
     * targetField (ignoring case), it gathers the source ids, dropping duplicates. Example: two
     * templates both mapping targetField to source A, one also to B, give the filter {A, B}. It
     * only acts when both targetField and targetCode are set.
     */
    private void updateCodeSelectorFilter() {
        final String METHODNAME = "updateCodeSelectorFilter ";
        if (targetField != null && targetCode != null) {
            List<String> codedElementSourceFilterList = new ArrayList<>();
            final List tree = new ArrayList();
            final List<II> lastTemplateIds = getLastTemplateIds(targetCode, tree);
            if (lastTemplateIds != null) {
                for (II ii : lastTemplateIds) {
                    final TemplateIdentifierDTO templateIdentifierDTO = templateIdentifierDTOList.getTemplateIdentifierDTOByRoot(ii.getRoot());
                    if (templateIdentifierDTO != null) {
                        logger.info(METHODNAME, "found templateIdentifierDTO=", templateIdentifierDTO);
                        for (TemplateIdentifierFieldDTO templateIdentifierFieldDTO : templateIdentifierDTO.getTemplateIdentifierFieldDTOs()) {
                            if (targetField.equalsIgnoreCase(templateIdentifierFieldDTO.getCdaFieldName().toString())) {
                                logger.info(METHODNAME, "found field=", targetField);
                                logger.info(METHODNAME, "found field filter=", templateIdentifierFieldDTO.getCdaFieldSourceIds());
                                for (String filter : templateIdentifierFieldDTO.getCdaFieldSourceIds()) {
                                    if (!codedElementSourceFilterList.contains(filter)) {
                                        codedElementSourceFilterList.add(filter);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A filter list with nothing in it becomes a zero-length array, so once both targets
            // are set the previous filter is always replaced, even when no template ids or fields
            // matched.
            cdsCodeGeneralSearchForm.setCodedElementSourceFilter(codedElementSourceFilterList.toArray(new String[codedElementSourceFilterList.size()]));
            logger.info(METHODNAME, "targetField=", targetField);
            logger.info(METHODNAME, "targetCode=", targetCode);
            logger.info(METHODNAME, "lastTemplateIds=", lastTemplateIds);
            logger.info(METHODNAME, "tree=", tree);
            logger.info(METHODNAME, "cdsCodeGeneralSearchForm.getCodedElementTypeFilter()=", cdsCodeGeneralSearchForm.getCodedElementTypeFilter());
            logger.info(METHODNAME, "cdsCodeGeneralSearchForm.getCodedElementSourceFilter()=", cdsCodeGeneralSearchForm.getCodedElementSourceFilter());
        } else {
            logger.info(METHODNAME, "targetField=", targetField);
            logger.info(METHODNAME, "targetCode=", targetCode);
        }
    }

    public BaseModule getParentMGR() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getParentEditFormId() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected CdsCodeDTO mgrFindByPrimaryKey(CdsCodeDTO baseDTO, List<Class<? extends BaseDTO>> childClassDTOs) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected List<CdsCodeDTO> mgrFindByQueryList(CdsCodeDTO searchCriteriaDTO, String queryClass, List<Class<? extends BaseDTO>> childClassDTOs) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected CdsCodeDTO mgrSave(CdsCodeDTO parentDTO) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void mgrDelete(CdsCodeDTO parentDTO) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
