/*
 * Backs a view-scoped JSF page for editing the one CDA document attached to a group relation DTO:
 * upload, create from a type template, download, add and delete sections and entries, and attach
 * classification DTOs to individual entries. Each edit changes the parsed ClinicalDocument in
 * memory. processClinicalDocumentToCdaDocumentDTO then writes it back as a Base64 XML payload on
 * the parent's CdaDocumentDTO before saveMain runs. The same document instance is shared with the
 * group manager's clinical document map, which the tree table shows, and the tree table manager is
 * told after save, close and delete. Every call to setClinicalDocument rebuilds the per-entry
 * classification map, so the map follows whichever document is current. The add and delete actions
 * read the selected section, relationship and parent relationship, so those must be set first.
 */
package org.evtara.section.cda.document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.view.ViewScoped;
import javax.faces.component.UIForm;
import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;
import javax.inject.Inject;
import javax.inject.Named;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.IOUtils;
import org.evtara.base.BaseChildMGR;
import org.evtara.cda.util.ActRelationshipUtils;
import org.evtara.cda.util.ClinicalDocumentUtils;
import org.evtara.cda.util.SectionUtils;
import org.evtara.cda.validation.CdaValidator;
import org.evtara.dto.CdaDocumentDTO;
import org.evtara.dto.CdaEntryClassificationDTO;
import org.evtara.dto.CdaGroupCdaRelDTO;
import org.evtara.dto.TemplateIdentifierDTO;
import org.evtara.enumeration.CdaType;
import org.evtara.exceptions.CatException;
import org.evtara.handlers.DefaultExceptionHandler;
import org.evtara.section.cda.group.CdaDocumentGroupMGR;
import org.evtara.section.cda.group.treetable.CdgTreeTableMGR;
import org.evtara.util.UtilityMGR;
import org.evtara.util.cda.CdaNormalizer;
import org.evtara.util.cda.CdaUtils;
import org.evtara.util.enumeration.SourceMethod;
import org.openhealthtools.mdht.uml.cda.ClinicalDocument;
import org.openhealthtools.mdht.uml.cda.Component4;
import org.openhealthtools.mdht.uml.cda.Entry;
import org.openhealthtools.mdht.uml.cda.EntryRelationship;
import org.openhealthtools.mdht.uml.cda.Section;
import org.openhealthtools.mdht.uml.cda.util.CDAUtil;
import org.openhealthtools.mdht.uml.hl7.rim.ActRelationship;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.component.dialog.Dialog;
import org.primefaces.component.tabview.TabView;
import org.primefaces.context.RequestContext;
import org.primefaces.event.CloseEvent;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.event.SelectEvent;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;

@Named
@ViewScoped
public class CdaGroupCdaRelMGR extends BaseChildMGR<CdaGroupCdaRelDTO> {

    /**
     * Builds template documents and adds or removes sections, entries and nested relationships in
     * the in-memory document.
     */
    @Inject
    private CdaUtils cdaUtils;
    /**
     * Applied to an uploaded document before it is stored, so the saved payload is the normalized
     * form rather than the raw upload.
     */
    @Inject
    private CdaNormalizer cdaNormalizer;
    /**
     * Notified after save, close and delete so the tree of documents can refresh for the current
     * parent.
     */
    @Inject
    private CdgTreeTableMGR cdgTreeTableMGR;
    /**
     * Owns the map from parent DTO to parsed ClinicalDocument; this bean writes its own document
     * into that map so the tree and the editor work on one instance.
     */
    @Inject
    private CdaDocumentGroupMGR cdaDocumentGroupMGR;
    /**
     * The parsed document being edited. postClose and postDelete null it directly, postAdd clears
     * it through setClinicalDocument, and setParentDTO may replace it.
     */
    private ClinicalDocument clinicalDocument;
    /**
     * Arrays.asList gives a fixed-size list, so callers can replace it through the setter but
     * cannot add items to it.
     */
    private List<String> languageCodeSelectItems = Arrays.asList("en-US");
    /**
     * One-shot choice from the type selector: onChangeCdaType consumes it and resets it to null,
     * so picking the same type again triggers a rebuild again.
     */
    private CdaType cdaType;
    /**
     * For each act relationship of the current document that has an id, the classification DTOs
     * whose root id matches that id. Keys are the relationship objects of the current document, so
     * the map is rebuilt whenever the document is replaced.
     */
    private Map<ActRelationship, List<CdaEntryClassificationDTO>> actRelationshipClassificationMap = new HashMap<>();
    /**
     * Target section for new entries, for section deletion and for Entry deletion.
     */
    private Section selectedSection;
    /**
     * The relationship shown in the edit dialog; after an add it is the newly created one, and
     * classification deletes remove items from its list.
     */
    private ActRelationship selectedActRelationship;
    /**
     * When null, addNewActRelationship adds an entry directly to selectedSection; otherwise the
     * new relationship goes under this clinical statement. It is also the container that
     * EntryRelationship and Component4 deletions remove from.
     */
    private ActRelationship selectedParentActRelationship;
    /**
     * Component bindings below are read by the selection setters and add actions for client ids
     * and widget vars, so they must be bound before those run.
     */
    private Dialog sectionEditDialog;
    private Dialog actRelationshipEditDialog;
    private Dialog sectionDeleteConfirmDialog;
    private Dialog actRelationshipDeleteConfirmDialog;
    private Dialog sectionAddDialog;
    private Dialog actRelationshipAddDialog;
    private UIForm sectionEditForm;
    private UIForm actRelationshipEditForm;
    private TabView actRelationshipTabView;
    private DataTable actRelationshipClassificationDatatable;
    /**
     * Template chosen for the next new section or relationship.
     */
    private TemplateIdentifierDTO selectedNewTemplateIdentifierDTO;

    @Override
    protected void initialize() {
        // The header also feeds getMessageArgs, which lowercases it into the second message
        // argument.
        setBaseHeader("CDA Document");
        setSaveOnBaseParentMGR(true);
        setSaveDeleteOnBaseParentMgr(true);
        setRefreshSelection(true);
        addOnRowSelectChildClassDTO(CdaEntryClassificationDTO.class);
    }

    @Override
    protected Object[] getMessageArgs() {
        // Gives the source file name, or the text "null" when there is no document DTO, plus the
        // lowercased header. For example, file "a.xml" gives {"a.xml", "cda document"}. With no
        // parent DTO the array is empty.
        CdaGroupCdaRelDTO parentDTO = getParentDTO();
        Object[] result = new Object[]{};
        if (parentDTO != null) {
            result = new Object[]{(parentDTO.getCdaDocumentDTO() != null ? parentDTO.getCdaDocumentDTO().getSourceFileName() : "null"),
                getBaseHeader().toLowerCase()};
        }
        return result;
    }

    @Override
    protected String getDeleteMessage() {
        CdaGroupCdaRelDTO parentDTO = getParentDTO();
        // Uses the same "null" text fallback as getMessageArgs when there is no parent or document
        // DTO.
        return (parentDTO != null && parentDTO.getCdaDocumentDTO() != null
                ? parentDTO.getCdaDocumentDTO().getSourceFileName() : "null");
    }

    public String getSectionDeleteMessage() {
        // The confirm dialog text names the selected section; "null" is shown when nothing is
        // selected.
        return (selectedSection != null ? SectionUtils.getTitle(selectedSection, false) : "null");
    }

    public String getActRelationshipDeleteMessage() {
        return (selectedActRelationship != null ? ActRelationshipUtils.getTitle(selectedActRelationship) : "null");
    }

    /**
     * Puts the relationship dialog back on its first tab, so the next opening does not start on
     * the tab the user left.
     */
    public void actRelationshipCloseMain(CloseEvent event) {
        String METHODNAME = "actRelationshipCloseMain ";
        logger.logBegin(METHODNAME);
        try {
            if (actRelationshipTabView != null) {
                actRelationshipTabView.setActiveIndex(0);
            }
        } catch (Exception e) {
            onExceptionMain(SourceMethod.closeMain, e);
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    public void sectionDeleteMain(ActionEvent actionEvent) {
        String METHODNAME = "sectionDeleteMain ";
        logger.info(METHODNAME, "called!");
        try {
            // The section is removed from the document first, so the save that follows serializes
            // the document without it. The title for the message is still read from the detached
            // section, which is why the selection is cleared last.
            cdaUtils.removeSectionFromClinicalDocument(selectedSection, clinicalDocument);
            saveMain(actionEvent, false);
            getMessageMGR().displayInfo("sectionDeleted", new Object[]{cdaUtils.getSectionTitle(selectedSection, false)});
            selectedSection = null;
        } catch (Exception e) {
            onExceptionMain(SourceMethod.deleteMain, e);
        }
    }

    protected void sectionDeleteCancel(ActionEvent actionEvent) {
        String METHODNAME = "sectionDeleteCancel ";
        try {
            // Clearing the selection keeps a later delete from acting on a section the user backed
            // out of.
            selectedSection = null;
        } catch (Exception e) {
            onExceptionMain(SourceMethod.deleteCancel, e);
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    public void actRelationshipDeleteMain(ActionEvent actionEvent) {
        String METHODNAME = "actRelationshipDeleteMain ";
        logger.info(METHODNAME, "called!");
        try {
            // An Entry belongs to a section, so it is removed from selectedSection.
            // EntryRelationship and Component4 hang off another relationship, so they are removed
            // from selectedParentActRelationship. Any other type throws before saveMain, so
            // nothing is saved, and the exception goes to onExceptionMain.
            if (selectedActRelationship instanceof Entry) {
                cdaUtils.removeEntryFromSection((Entry) selectedActRelationship, selectedSection);
            } else if (selectedActRelationship instanceof EntryRelationship
                    || selectedActRelationship instanceof Component4) {
                cdaUtils.removeActRelationshipFromActRelationship(selectedActRelationship, selectedParentActRelationship);
            } else {
                throw new UnsupportedOperationException("actRelationshipDeleteMain unsupported type: " + selectedActRelationship);
            }
            saveMain(actionEvent, false);
            String messageId = null;
            // A second dispatch picks the message key. For example, deleting an EntryRelationship
            // shows "entryRelationshipDeleted" with its title.
            if (selectedActRelationship instanceof Entry) {
                messageId = "entryDeleted";
            } else if (selectedActRelationship instanceof EntryRelationship) {
                messageId = "entryRelationshipDeleted";
            } else if (selectedActRelationship instanceof Component4) {
                messageId = "componentDeleted";
            } else {
                throw new UnsupportedOperationException("actRelationshipDeleteMain unsupported type: " + selectedActRelationship);
            }
            getMessageMGR().displayInfo(messageId, new Object[]{ActRelationshipUtils.getTitle(selectedActRelationship)});
            // Both selections are cleared after the message, because the message reads the title
            // from selectedActRelationship.
            selectedActRelationship = null;
            selectedSection = null;
        } catch (Exception e) {
            onExceptionMain(SourceMethod.deleteMain, e);
        }
    }

    protected void entryDeleteCancel(ActionEvent actionEvent) {
        String METHODNAME = "entryDeleteCancel ";
        try {
            // Clears both selections, so a later delete cannot remove a relationship or section
            // the user backed out of.
            selectedActRelationship = null;
            selectedSection = null;
        } catch (Exception e) {
            onExceptionMain(SourceMethod.deleteCancel, e);
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    public void onSectionRowSelect(SelectEvent selectEvent) {
        String METHODNAME = "onSectionRowSelect ";
        // Stores the clicked section and marks the section edit dialog for re-rendering so it
        // shows that section.
        selectedSection = (Section) selectEvent.getObject();
        setUpdateIds(METHODNAME, sectionEditDialog.getClientId());
    }

    public void addNewActRelationship(ActionEvent actionEvent) {
        String METHODNAME = "addNewActRelationship ";
        try {
            // With no parent selected, a new entry built from the chosen template goes into
            // selectedSection. Otherwise a child relationship is added under the selected clinical
            // statement. Either way the new object becomes the selection, so the edit dialog
            // opened below edits it.
            if (selectedParentActRelationship == null) {
                selectedActRelationship = cdaUtils.addEntryToSection(selectedNewTemplateIdentifierDTO, selectedSection);
            } else {
                selectedActRelationship = cdaUtils.addActRelationshipToClinicalStatement(
                        selectedNewTemplateIdentifierDTO, selectedParentActRelationship, getSessionDTO());
            }
            // process the clinical document
            processClinicalDocumentToCdaDocumentDTO();
            cdaDocumentGroupMGR.addClinicalDocumentMapEntry(getParentDTO(), true);
            saveMain(actionEvent, false);
            // Opens the client-side dialog through its widget var and re-renders its form, so the
            // user edits the new relationship right away.
            RequestContext.getCurrentInstance().execute(actRelationshipEditDialog.getWidgetVar() + ".show()");
            setUpdateIds(METHODNAME, actRelationshipEditForm.getClientId());
        } catch (Exception e) {
            DefaultExceptionHandler.handleException(e, this.getClass());
        }
    }

    public void addNewSectionToClinicalDocument(ActionEvent actionEvent) {
        String METHODNAME = "addNewSectionToClinicalDocument ";
        try {
            // The new section becomes the selection, then follows the same serialize, refresh map
            // entry, save and open-dialog order as addNewActRelationship.
            selectedSection = cdaUtils.addSectionToClinicalDocument(selectedNewTemplateIdentifierDTO, clinicalDocument, getSessionDTO());
            // process the clinical document
            processClinicalDocumentToCdaDocumentDTO();
            cdaDocumentGroupMGR.addClinicalDocumentMapEntry(getParentDTO(), true);
            saveMain(actionEvent, false);
            RequestContext.getCurrentInstance().execute(sectionEditDialog.getWidgetVar() + ".show()");
            setUpdateIds(METHODNAME, sectionEditForm.getClientId());
        } catch (Exception e) {
            DefaultExceptionHandler.handleException(e, this.getClass());
        }
    }

    /**
     * Starts from a new empty map on each call, so relationships of a previous document never
     * linger. When the document is null the map stays empty. Only each section's entries are
     * passed in; processActRelationshipMap reaches the nested relationships by recursion.
     */
    private void initializeActRelationshipClassificationMap() {
        final String METHODNAME = "initializeActRelationshipClassificationMap ";
        long start = System.nanoTime();
        this.actRelationshipClassificationMap = new HashMap<>();
        try {
            if (clinicalDocument != null) {
                for (Section section : clinicalDocument.getSections()) {
                    if (section != null) {
                        // The raw List cast lets the section's entry list be passed as a list of
                        // ActRelationship.
                        processActRelationshipMap((List) section.getEntries());
                    } else {
                        logger.debug(METHODNAME, "section is null!");
                    }
                }
            }
        } finally {
            logger.logDuration(METHODNAME, start);
        }
    }

    /**
     * Walks a relationship list depth-first. Each non-null relationship with an id gets a map
     * list, filled with the parent document's classification DTOs whose root id equals that id,
     * ignoring case and skipping items already in the list. For example, id "abc" with DTO root
     * ids "ABC" and "xyz" gets only the first. A relationship without an id gets no map key, but
     * its children are still visited.
     */
    public void processActRelationshipMap(List<ActRelationship> actRelationshipList) {
        final String METHODNAME = "processActRelationshipMap ";
        if (actRelationshipList != null) {
            for (ActRelationship actRelationship : actRelationshipList) {
                if (actRelationship != null) {
                    String id = ActRelationshipUtils.getId(actRelationship);
                    if (id != null) {
                        logger.debug(METHODNAME, "processing id: ", id);
                        // The list is created only once per relationship, so repeat passes add to
                        // it; the contains check keeps those passes from adding the same DTO
                        // twice.
                        if (!this.actRelationshipClassificationMap.containsKey(actRelationship)) {
                            actRelationshipClassificationMap.put(actRelationship, new ArrayList<CdaEntryClassificationDTO>());
                        }
                        List<CdaEntryClassificationDTO> entryClassificationList = actRelationshipClassificationMap.get(actRelationship);
                        CdaGroupCdaRelDTO parentDTO = getParentDTO();
                        if (parentDTO != null) {
                            CdaDocumentDTO cdaDocumentDTO = parentDTO.getCdaDocumentDTO();
                            if (cdaDocumentDTO != null) {
                                List<CdaEntryClassificationDTO> cdaEntryClassificationDTOs = cdaDocumentDTO.getCdaEntryClassificationDTOs();
                                if (!cdaEntryClassificationDTOs.isEmpty()) {
                                    for (CdaEntryClassificationDTO item : cdaEntryClassificationDTOs) {
                                        if (!entryClassificationList.contains(item)
                                                && item.getRootId().equalsIgnoreCase(id)) {
                                            entryClassificationList.add(item);
                                        }
                                    }
                                } else {
                                    logger.debug(METHODNAME, "cdaEntryClassificationDTOs is empty!");
                                }
                            } else {
                                logger.error(METHODNAME, "cdaDocumentDTO is null!");
                            }
                        } else {
                            logger.debug(METHODNAME, "parentDTO is null!");
                        }
                    } else {
                        logger.error(METHODNAME, "ID is null so it will not have an entry classification list!!!");
                    }
                    // Recursion runs for every non-null relationship, whether or not it had an id
                    // or its parent DTO was present.
                    processActRelationshipMap(ActRelationshipUtils.getActRelationships(actRelationship));
                } else {
                    logger.debug(METHODNAME, "actRelationship is null!");
                }
            }
        } else {
            logger.debug(METHODNAME, "actRelationshipList is null!");
        }
    }
    
    /**
     * Creates a classification for one relationship, with the relationship's id as root id and its
     * title as root type. The new DTO is registered on the document DTO and added to the
     * relationship's map list, which is created if missing. When the relationship, its id, the
     * parent or the document DTO is missing, nothing changes and only a log line is written.
     */
    public void addCdaEntryClassificationDTO(ActRelationship actRelationship) {
        final String METHODNAME = "addCdaEntryClassificationDTO ";
        long start = System.nanoTime();
        if (actRelationship != null) {
            String id = ActRelationshipUtils.getId(actRelationship);
            if (id != null) {
                logger.info(METHODNAME, "adding classification for: ", id);
                CdaGroupCdaRelDTO parentDTO = getParentDTO();
                if (parentDTO != null) {
                    CdaDocumentDTO cdaDocumentDTO = parentDTO.getCdaDocumentDTO();
                    if (cdaDocumentDTO != null) {
                        CdaEntryClassificationDTO cdaEntryClassificationDTO = new CdaEntryClassificationDTO();
                        cdaEntryClassificationDTO.setRootId(id);
                        cdaDocumentDTO.addOrUpdateChildDTO(cdaEntryClassificationDTO);
                        cdaEntryClassificationDTO.setRootType(ActRelationshipUtils.getTitle(actRelationship));
                        logger.info(METHODNAME, "ROOT TYPE: ", cdaEntryClassificationDTO.getRootType());
                        List<CdaEntryClassificationDTO> actRelationshipClassificationList = this.actRelationshipClassificationMap.get(actRelationship);
                        if (actRelationshipClassificationList == null) {
                            actRelationshipClassificationList = new ArrayList<>();
                            this.actRelationshipClassificationMap.put(actRelationship, actRelationshipClassificationList);
                        }
                        actRelationshipClassificationList.add(cdaEntryClassificationDTO);
                        try {
                            cdaDocumentDTO.addOrUpdateChildDTO(cdaEntryClassificationDTO);
                        } catch (Exception e) {
                            DefaultExceptionHandler.handleException(e, this.getClass());
                        }
                    } else {
                        logger.error(METHODNAME, "cdaDocumentDTO is null!");
                    }
                } else {
                    logger.error(METHODNAME, "parentDTO is null!");
                }
            } else {
                logger.error(METHODNAME, "id is null!");
            }
        } else {
            logger.debug(METHODNAME, "actRelationship is null!");
        }
        logger.logDuration(METHODNAME, start);
    }

    /**
     * Removes the DTO from the document through UtilityMGR, giving the classification datatable's
     * client id. It then removes the DTO from the map list of selectedActRelationship, so that
     * selection must be the relationship the classification belongs to.
     */
    public void deleteCdaEntryClassificationDTO(CdaEntryClassificationDTO cdaEntryClassificationDTO) {
        final String METHODNAME = "deleteCdaEntryClassificationDTO ";
        long start = System.nanoTime();
        CdaGroupCdaRelDTO parentDTO = getParentDTO();
        if (parentDTO != null) {
            CdaDocumentDTO cdaDocumentDTO = parentDTO.getCdaDocumentDTO();
            if (cdaDocumentDTO != null) {
                if (cdaEntryClassificationDTO != null) {
                    try {
                        UtilityMGR.processDTODelete(cdaDocumentDTO,
                                CdaEntryClassificationDTO.ByCdaId.class, cdaEntryClassificationDTO,
                                actRelationshipClassificationDatatable.getClientId());
                        actRelationshipClassificationMap.get(selectedActRelationship).remove(cdaEntryClassificationDTO);
                    } catch (Exception e) {
                        DefaultExceptionHandler.handleException(e, this.getClass());
                    }
                } else {
                    logger.error(METHODNAME, "cdaEntryClassificationDTO is null!");
                }
            } else {
                logger.error(METHODNAME, "cdaDocumentDTO is null!");
            }
        } else {
            logger.error(METHODNAME, "parentDTO is null!");
        }
        logger.logDuration(METHODNAME, start);
    }

    public Map<ActRelationship, List<CdaEntryClassificationDTO>> getActRelationshipClassificationMap() {
        return actRelationshipClassificationMap;
    }

    public void setActRelationshipClassificationMap(Map<ActRelationship, List<CdaEntryClassificationDTO>> actRelationshipClassificationMap) {
        this.actRelationshipClassificationMap = actRelationshipClassificationMap;
    }

    public void onChangeCdaType(AjaxBehaviorEvent ajaxBehaviorEvent) {
        final String METHODNAME = "onChangeCdaType ";
        long start = System.nanoTime();
        // Replaces the document with a fresh template for the chosen type (consent, C-CDA or C32)
        // and serializes it at once, so the payload matches. For any other type the current
        // document is kept, but the type is still recorded on the document DTO.
        if (cdaType != null) {
            CdaGroupCdaRelDTO parentDTO = getParentDTO();
            if (cdaType == CdaType.CONSENT) {
                setClinicalDocument(cdaUtils.getConsentClinicalDocument(getSessionDTO()));
                processClinicalDocumentToCdaDocumentDTO();
            } else if (cdaType == CdaType.CCDA) {
                setClinicalDocument(cdaUtils.getConsolClinicalDocument(getSessionDTO()));
                processClinicalDocumentToCdaDocumentDTO();
            } else if (cdaType == CdaType.C32) {
                setClinicalDocument(cdaUtils.getC32ClinicalDocument(getSessionDTO()));
                processClinicalDocumentToCdaDocumentDTO();
            }
            logger.info(METHODNAME, "parentDTO: ", parentDTO);
            if (parentDTO != null) {
                CdaDocumentDTO cdaDocumentDTO = parentDTO.getCdaDocumentDTO();
                // processClinicalDocumentToCdaDocumentDTO already creates the DTO for the three
                // handled types. This branch matters when no template was built.
                if (cdaDocumentDTO == null) {
                    logger.info(METHODNAME, "initializing a new CdaDocumentDTO");
                    cdaDocumentDTO = new CdaDocumentDTO();
                    parentDTO.setCdaDocumentDTO(cdaDocumentDTO);
                }
                logger.info(METHODNAME, "setting new document type to: ", cdaType);
                parentDTO.getCdaDocumentDTO().setCdaType(cdaType);
            }
            // Reset so the selector acts once per choice.
            cdaType = null;
        } else {
            logger.warn(METHODNAME, "cdaType is null!");
        }
        logger.logDuration(METHODNAME, start);
    }

    @Override
    public void setParentDTO(CdaGroupCdaRelDTO parentDTO) {
        long start = System.nanoTime();
        // The same document reloaded (e.g. after its save) keeps the document being edited.
        boolean sameDocument = clinicalDocument != null && parentDTO != null && parentDTO.equals(getParentDTO());
        // sameDocument is computed before this call, because after it getParentDTO returns the new
        // parent.
        super.setParentDTO(parentDTO);
        // Only a parent whose document DTO has a payload loads a document. Otherwise
        // clinicalDocument and the classification map keep their current values.
        if (parentDTO != null && parentDTO.getCdaDocumentDTO() != null) {
            if (parentDTO.getCdaDocumentDTO().getPayload() != null) {
                // The tree shows the document of the group manager's map, so both share it.
                setClinicalDocument(sameDocument ? clinicalDocument : cdaDocumentGroupMGR.addClinicalDocumentMapEntry(parentDTO, false));
                // Puts this bean's instance into the shared map, so later edits made here are what
                // the tree shows.
                cdaDocumentGroupMGR.getClinicalDocumentMap().put(parentDTO, clinicalDocument);
            }
        }
        logger.logDuration("setParentDTO ", start);
    }

    @Override
    protected void preSave(ActionEvent actionEvent) throws Exception {
        // Writes the in-memory document into the DTO payload, so whatever is saved reflects the
        // current edits.
        processClinicalDocumentToCdaDocumentDTO();
    }

    public void uploadClinicalDocument(FileUploadEvent event) {
        long start = System.nanoTime();
        final String METHODNAME = "uploadClinicalDocument ";
        InputStream inputStream = null;
        try {
            CdaGroupCdaRelDTO parentDTO = getParentDTO();
            // A new document DTO replaces any existing one on the parent, so classifications of
            // the previous document are not carried over.
            CdaDocumentDTO cdaDocumentDTO = new CdaDocumentDTO();
            cdaDocumentDTO.setSourceFileName(event.getFile().getFileName());
            parentDTO.setCdaDocumentDTO(cdaDocumentDTO);
            inputStream = event.getFile().getInputstream();
            // The upload is Base64-encoded first because CdaValidator parses from the same Base64
            // form used for stored payloads.
            String payload = DatatypeConverter.printBase64Binary(IOUtils.toByteArray(inputStream));
            ClinicalDocument uploadedClinicalDocument = CdaValidator.getClinicalDocument(payload);
            if (uploadedClinicalDocument != null && uploadedClinicalDocument.getTitle() != null) {
                cdaDocumentDTO.setTitle(uploadedClinicalDocument.getTitle().getText());
            }
            // Only consent documents are marked CONSENT; every other upload, whatever its
            // template, is marked CCDA.
            if (ClinicalDocumentUtils.isConsentDocument(uploadedClinicalDocument)) {
                cdaDocumentDTO.setCdaType(CdaType.CONSENT);
            } else {
                cdaDocumentDTO.setCdaType(CdaType.CCDA);
            }
            cdaNormalizer.normalizeCda(uploadedClinicalDocument, getSessionDTO());
            // Setting the normalized document rebuilds the classification map, and the
            // serialization after it stores the normalized XML as the payload.
            setClinicalDocument(uploadedClinicalDocument);
            // process the clinical document
            processClinicalDocumentToCdaDocumentDTO();
            cdaDocumentGroupMGR.addClinicalDocumentMapEntry(parentDTO, true);
            // Opens the "new" edit dialog so the user completes the record for the uploaded
            // document.
            RequestContext.getCurrentInstance().execute(getEditDialogWidgetVar("new") + ".show()");
            setNewUpdateIds();
        } catch (Exception e) {
            DefaultExceptionHandler.handleException(e, this.getClass());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ex) {
            }
        }
        logger.logDuration(METHODNAME, start);
    }

    public StreamedContent downloadClinicalDocument() throws CatException {
        long start = System.nanoTime();
        final String METHODNAME = "downloadClinicalDocument ";
        StreamedContent streamedContent = null;
        CdaGroupCdaRelDTO parentDTO = getParentDTO();
        if (parentDTO == null) {
            // Missing parent or document DTO is reported to the caller as a CatException. Decoding
            // failures are handled below and yield a null result instead.
            throw new CatException(METHODNAME + "parentDTO is null!");
        }
        CdaDocumentDTO cdaDocumentDTO = parentDTO.getCdaDocumentDTO();
        if (cdaDocumentDTO == null) {
            throw new CatException(METHODNAME + "cdaDocumentDTO is null!");
        }
        ByteArrayInputStream stream = null;
        try {
            // The payload holds Base64 text, so it is decoded back to the raw XML bytes for the
            // download.
            stream = new ByteArrayInputStream(DatatypeConverter.parseBase64Binary(new String(cdaDocumentDTO.getPayload())));
            streamedContent = new DefaultStreamedContent(stream, "application/xml", cdaDocumentDTO.getSourceFileName());
        } catch (Exception e) {
            DefaultExceptionHandler.handleException(e, this.getClass());
        } finally {
            if (stream != null) {
                try {
                    // Closing a ByteArrayInputStream has no effect, so the streamed content can
                    // still be read after this finally block.
                    stream.close();
                } catch (Exception ex) {
                }
            }
        }
        logger.logDuration(METHODNAME, start);
        return streamedContent;
    }

    @Override
    protected void postClose(CloseEvent event) {
        // Drops the document without rebuilding the classification map; the next
        // setClinicalDocument or setParentDTO replaces both.
        this.clinicalDocument = null;
        cdgTreeTableMGR.postCloseMain(getParentDTO());
    }

    @Override
    protected void postAdd(ActionEvent actionEvent) throws Exception {
        // Goes through the setter, so the classification map is also cleared for the new, empty
        // record.
        setClinicalDocument(null);
    }

    @Override
    protected void postSave(ActionEvent actionEvent) throws Exception {
        // The tree is refreshed first; the map is then rebuilt against the saved DTO's
        // classification list.
        cdgTreeTableMGR.postSaveMain(getParentDTO());
        initializeActRelationshipClassificationMap();
    }

    @Override
    protected void postDelete() throws Exception {
        // Same reset as postClose, then the tree drops the deleted parent.
        this.clinicalDocument = null;
        cdgTreeTableMGR.postDeleteMain(getParentDTO());
    }

    /**
     * Requires a parent DTO and creates its document DTO if missing. With no document, the DTO is
     * ensured but its payload is left unchanged.
     */
    public void processClinicalDocumentToCdaDocumentDTO() {
        long start = System.nanoTime();
        final String METHODNAME = "processClinicalDocumentToCdaDocumentDTO ";
        ByteArrayOutputStream byteArrayOutputStream = null;
        CdaGroupCdaRelDTO parentDTO = getParentDTO();
        CdaDocumentDTO cdaDocumentDTO = parentDTO.getCdaDocumentDTO();
        if (cdaDocumentDTO == null) {
            logger.info(METHODNAME, "initializing a new CdaDocumentDTO");
            cdaDocumentDTO = new CdaDocumentDTO();
            parentDTO.setCdaDocumentDTO(cdaDocumentDTO);
        }
        if (clinicalDocument != null) {
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                // CDAUtil.save writes the document as XML. The payload stores the bytes of its
                // Base64 text, while fileSize keeps the raw XML length. For example, 3000 XML
                // bytes give a 4000-byte payload and fileSize 3000.
                CDAUtil.save(clinicalDocument, byteArrayOutputStream);
                String stringPayload = DatatypeConverter.printBase64Binary(
                        byteArrayOutputStream.toByteArray());
                cdaDocumentDTO.setPayload(stringPayload.getBytes());
                cdaDocumentDTO.setFileSize(byteArrayOutputStream.size());
            } catch (Exception e) {
                DefaultExceptionHandler.handleException(e, this.getClass());
            } finally {
                if (byteArrayOutputStream != null) {
                    try {
                        byteArrayOutputStream.close();
                    } catch (Exception ex) {
                    }
                }
            }
        } else {
            logger.error(METHODNAME, "clinicalDocument is null!");
        }
        logger.logDuration(METHODNAME, start);
    }

    public Dialog getActRelationshipEditDialog() {
        return actRelationshipEditDialog;
    }

    public void setActRelationshipEditDialog(Dialog actRelationshipEditDialog) {
        this.actRelationshipEditDialog = actRelationshipEditDialog;
    }

    public Dialog getSectionEditDialog() {
        return sectionEditDialog;
    }

    public void setSectionEditDialog(Dialog sectionEditDialog) {
        this.sectionEditDialog = sectionEditDialog;
    }

    public UIForm getSectionEditForm() {
        return sectionEditForm;
    }

    public void setSectionEditForm(UIForm sectionEditForm) {
        this.sectionEditForm = sectionEditForm;
    }

    public UIForm getActRelationshipEditForm() {
        return actRelationshipEditForm;
    }

    public void setActRelationshipEditForm(UIForm actRelationshipEditForm) {
        this.actRelationshipEditForm = actRelationshipEditForm;
    }

    public Dialog getSectionDeleteConfirmDialog() {
        return sectionDeleteConfirmDialog;
    }

    public void setSectionDeleteConfirmDialog(Dialog sectionDeleteConfirmDialog) {
        this.sectionDeleteConfirmDialog = sectionDeleteConfirmDialog;
    }

    public Section getSelectedSection() {
        return selectedSection;
    }

    public void setSelectedSection(Section selectedSection) {
        this.selectedSection = selectedSection;
        // Marks both the edit and add section dialogs for re-rendering, so both must be bound
        // before a section is selected.
        setUpdateIds("setSelectedSection ", sectionEditDialog.getClientId());
        setUpdateIds("setSelectedSection ", sectionAddDialog.getClientId());
    }

    public ClinicalDocument getClinicalDocument() {
        return clinicalDocument;
    }

    public CdaType getCdaType() {
        return cdaType;
    }

    public void setCdaType(CdaType cdaType) {
        this.cdaType = cdaType;
    }

    public void setClinicalDocument(ClinicalDocument clinicalDocument) {
        this.clinicalDocument = clinicalDocument;
        // Every document change made through this setter rebuilds the classification map from the
        // new document.
        initializeActRelationshipClassificationMap();
    }

    public List<String> getLanguageCodeSelectItems() {
        return languageCodeSelectItems;
    }

    public void setLanguageCodeSelectItems(List<String> languageCodeSelectItems) {
        this.languageCodeSelectItems = languageCodeSelectItems;
    }

    public TemplateIdentifierDTO getSelectedNewTemplateIdentifierDTO() {
        return selectedNewTemplateIdentifierDTO;
    }

    public void setSelectedNewTemplateIdentifierDTO(TemplateIdentifierDTO selectedNewTemplateIdentifierDTO) {
        this.selectedNewTemplateIdentifierDTO = selectedNewTemplateIdentifierDTO;
    }

    public Dialog getActRelationshipDeleteConfirmDialog() {
        return actRelationshipDeleteConfirmDialog;
    }

    public void setActRelationshipDeleteConfirmDialog(Dialog actRelationshipDeleteConfirmDialog) {
        this.actRelationshipDeleteConfirmDialog = actRelationshipDeleteConfirmDialog;
    }

    public TabView getActRelationshipTabView() {
        return actRelationshipTabView;
    }

    public void setActRelationshipTabView(TabView actRelationshipTabView) {
        this.actRelationshipTabView = actRelationshipTabView;
    }

    public ActRelationship getSelectedActRelationship() {
        return selectedActRelationship;
    }

    public void setSelectedActRelationship(ActRelationship selectedActRelationship) {
        this.selectedActRelationship = selectedActRelationship;
        // Marks the relationship edit dialog for re-rendering so it shows the new selection; the
        // dialog must already be bound.
        setUpdateIds("setSelectedActRelationship ", actRelationshipEditDialog.getClientId());
    }

    public ActRelationship getSelectedParentActRelationship() {
        return selectedParentActRelationship;
    }

    public void setSelectedParentActRelationship(ActRelationship selectedParentActRelationship) {
        this.selectedParentActRelationship = selectedParentActRelationship;
        // Re-renders the add dialog, so it shows which parent the next new relationship goes
        // under.
        setUpdateIds("setSelectedParentActRelationship ", actRelationshipAddDialog.getClientId());
    }

    public Dialog getSectionAddDialog() {
        return sectionAddDialog;
    }

    public void setSectionAddDialog(Dialog sectionAddDialog) {
        this.sectionAddDialog = sectionAddDialog;
    }

    public Dialog getActRelationshipAddDialog() {
        return actRelationshipAddDialog;
    }

    public void setActRelationshipAddDialog(Dialog actRelationshipAddDialog) {
        this.actRelationshipAddDialog = actRelationshipAddDialog;
    }

    public DataTable getActRelationshipClassificationDatatable() {
        return actRelationshipClassificationDatatable;
    }

    public void setActRelationshipClassificationDatatable(DataTable actRelationshipClassificationDatatable) {
        this.actRelationshipClassificationDatatable = actRelationshipClassificationDatatable;
    }

}
