/*
 * A view-scoped manager for document groups, built on the generic CRUD manager. It registers test
 * cases and group-document relations as child managers, and rebuilds a tree table after search,
 * save, close, delete, clear and sort-order changes. It also caches parsed ClinicalDocument
 * objects per group-document relation: setParentDTO fills the cache before passing the DTO to the
 * base class, and addClinicalDocumentMapEntry parses a relation's payload on demand. Lookup
 * helpers resolve test-case and document names by id from the current parent DTO and log how long
 * they took.
 */
package org.evtara.section.cda.group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.view.ViewScoped;
import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;
import javax.inject.Inject;
import javax.inject.Named;

import org.evtara.base.BaseGeneralMGR;
import org.evtara.cda.validation.CdaValidator;
import org.evtara.dto.CdaDocumentDTO;
import org.evtara.dto.CdaDocumentGroupDTO;
import org.evtara.dto.CdaEntryClassificationDTO;
import org.evtara.dto.CdaGroupCdaRelDTO;
import org.evtara.dto.CdaTestCaseDTO;
import org.evtara.handlers.DefaultExceptionHandler;
import org.evtara.section.cda.document.CdaGroupCdaRelMGR;
import org.evtara.section.cda.group.treetable.CdgTreeTableMGR;
import org.evtara.section.cda.testcase.CdaTestCaseMGR;
import org.evtara.util.LogUtils;
import org.evtara.util.cda.CdaNormalizer;
import org.evtara.util.cda.CdaUtils;
import org.openhealthtools.mdht.uml.cda.ClinicalDocument;
import org.primefaces.event.CloseEvent;
import org.primefaces.event.SelectEvent;

/**
 * Manager for document groups.
 */
@Named
@ViewScoped
public class CdaDocumentGroupMGR extends BaseGeneralMGR<CdaDocumentGroupDTO> {

    @Inject
    private CdaUtils cdaUtils;
    @Inject
    private CdaDocumentGroupSearchForm cdaDocumentGroupSearchForm;
    @Inject
    private CdaTestCaseMGR cdaTestCaseMGR;
    @Inject
    private CdaGroupCdaRelMGR cdaGroupCdaRelMGR;
    @Inject
    private CdgTreeTableMGR cdgTreeTableMGR;
    @Inject
    private CdaNormalizer cdaNormalizer;
    /**
     * Parsed documents keyed by relation DTO, so a cache hit depends on that DTO's equals and
     * hashCode.
     */
    private Map<CdaGroupCdaRelDTO, ClinicalDocument> clinicalDocumentMap = new HashMap<>();

    /**
     * Sets the search form, child managers, row-select child classes, initial query and header;
     * getMessageArgs reads the header set here.
     */
    protected void initialize() {
        setSearchForm(cdaDocumentGroupSearchForm);
        registerChild(CdaTestCaseDTO.ByGroupId.class, cdaTestCaseMGR);
        registerChild(CdaGroupCdaRelDTO.ByGroupId.class, cdaGroupCdaRelMGR);
        addOnRowSelectChildClassDTO(CdaGroupCdaRelDTO.class);
        addOnRowSelectChildClassDTO(CdaTestCaseDTO.class);
        addOnRowSelectChildClassDTO(CdaEntryClassificationDTO.class);
        setInitialQueryClass("FindAll");
        setBaseHeader("Document Group");
    }

    /**
     * The header is lower-cased for messages, e.g. "Document Group" becomes "document group"; a
     * missing parent DTO throws NullPointerException here.
     */
    protected Object[] getMessageArgs() {
        final CdaDocumentGroupDTO parentDTO = getParentDTO();
        return new Object[]{parentDTO.getName(), getBaseHeader().toLowerCase()};
    }

    protected String getDeleteMessage() {
        return getParentDTO().getName();
    }

    /**
     * The base clear runs first, so the tree table is rebuilt from the cleared search state.
     */
    @Override
    public void clearSearchMain(ActionEvent actionEvent) {
        super.clearSearchMain(actionEvent);
        cdgTreeTableMGR.updateTreeTableMain();
    }

    public void onChangeSortOrder(AjaxBehaviorEvent ajaxBehaviorEvent) {
        final String METHODNAME = "onChangeSortOrder ";
        logger.info(METHODNAME, "called!");
        cdgTreeTableMGR.updateTreeTableMain();
    }

    /**
     * This hook and the close, delete and search hooks below each hand the current parent DTO, or
     * a plain refresh, to the tree table manager, keeping it in step with the base actions.
     */
    protected void postSave(ActionEvent actionEvent) throws Exception {
        cdgTreeTableMGR.postSaveMain(getParentDTO());
    }

    protected void postClose(CloseEvent event) {
        cdgTreeTableMGR.postCloseMain(getParentDTO());
    }

    protected void postDelete() throws Exception {
        cdgTreeTableMGR.postDeleteMain(getParentDTO());
    }

    protected void postSearch(ActionEvent actionEvent) {
        cdgTreeTableMGR.updateTreeTableMain();
    }

    /**
     * Logs each entry classification of each document in the group before delegating; the save
     * itself is done by the base class, and the elapsed time is logged at debug level.
     */
    @Override
    protected CdaDocumentGroupDTO mgrSave(CdaDocumentGroupDTO parentDTO) throws Exception {
        final String METHODNAME = "mgrSave ";
        logger.debug(METHODNAME, parentDTO);

        long start = System.nanoTime();

        if (parentDTO != null) {
            for (CdaDocumentDTO cdaDocumentDTO : parentDTO.getCdaDocumentDTOs()) {
                logger.info(METHODNAME, "cdaDocumentDTO file: ", cdaDocumentDTO.getSourceFileName());
                for (CdaEntryClassificationDTO cdaEntryClassificationDTO : cdaDocumentDTO.getCdaEntryClassificationDTOs()) {
                    logger.info(METHODNAME, "cdaEntryClassificationDTO cdaId: ", cdaEntryClassificationDTO.getCdaId());
                    logger.info(METHODNAME, "cdaEntryClassificationDTO cdsCodeDTO: ", cdaEntryClassificationDTO.getCdsCodeDTO());
                    logger.info(METHODNAME, "cdaEntryClassificationDTO entryId: ", cdaEntryClassificationDTO.getEntryId());
                    logger.info(METHODNAME, "cdaEntryClassificationDTO DTO State: ", cdaEntryClassificationDTO.getDTOStates());
                    logger.info(METHODNAME, "cdaEntryClassificationDTO rootId: ", cdaEntryClassificationDTO.getRootId());
                    logger.info(METHODNAME, "cdaEntryClassificationDTO testCaseId: ", cdaEntryClassificationDTO.getTestCaseId());
                }
            }
        }

        CdaDocumentGroupDTO cdaDocumentGroupDTO = super.mgrSave(parentDTO);
        logger.logDuration(METHODNAME, start, LogUtils.LogLevel.DEBUG);
        return cdaDocumentGroupDTO;
    }

    /**
     * Pre-parses every relation before the base class takes the DTO. Passing replace as false
     * keeps documents already in the cache, so a relation seen before is not parsed again.
     */
    @Override
    public void setParentDTO(CdaDocumentGroupDTO parentDTO) {
        final String METHODNAME = "setParentDTO ";
        logger.debug(METHODNAME, parentDTO);
        long start = System.nanoTime();
        if (parentDTO != null) {
            for (CdaGroupCdaRelDTO cdaGroupCdaRelDTO : parentDTO.getCdaGroupCdaRelDTOs()) {
                // pre-load clinical document map with entries
                addClinicalDocumentMapEntry(cdaGroupCdaRelDTO, false);
            }
        }
        super.setParentDTO(parentDTO);
        logger.logDuration(METHODNAME, start, LogUtils.LogLevel.DEBUG);
    }

    /**
     * Returns the cached document for the relation unless replace is true or none is cached; in
     * that case it parses the payload and stores the result. A null relation, document or payload
     * logs an error and returns null.
     */
    public ClinicalDocument addClinicalDocumentMapEntry(CdaGroupCdaRelDTO cdaGroupCdaRelDTO, boolean replace) {
        final String METHODNAME = "addClinicalDocumentMapEntry ";
        logger.debug(METHODNAME, "cdaGroupCdaRelDTO=", cdaGroupCdaRelDTO, "; replace=", replace);
        ClinicalDocument result = null;
        if (cdaGroupCdaRelDTO != null) {
            if (cdaGroupCdaRelDTO.getCdaDocumentDTO() != null) {
                if (cdaGroupCdaRelDTO.getCdaDocumentDTO().getPayload() != null) {
                    result = clinicalDocumentMap.get(cdaGroupCdaRelDTO);
                    // result already holds any cached document, so if parsing fails the handler is
                    // called and that older document, or null, is returned.
                    if (result == null || replace) {
                        try {
                            result = CdaValidator.getClinicalDocument(new String(cdaGroupCdaRelDTO.getCdaDocumentDTO().getPayload()));
                            clinicalDocumentMap.put(cdaGroupCdaRelDTO, result);
                        } catch (Exception e) {
                            DefaultExceptionHandler.handleException(e, getClass());
                        }
                    }
                } else {
                    logger.error(METHODNAME, "cdaGroupCdaRelDTO.getCdaDocumentDTO().getPayload() is null!");
                }
            } else {
                logger.error(METHODNAME, "cdaGroupCdaRelDTO.getCdaDocumentDTO() is null!");
            }
        } else {
            logger.error(METHODNAME, "cdaGroupCdaRelDTO is null!");
        }
        return result;
    }

    public Map<CdaGroupCdaRelDTO, ClinicalDocument> getClinicalDocumentMap() {
        return clinicalDocumentMap;
    }

    /**
     * Returns the name of the first test case whose id matches testCaseId without regard to case.
     * It returns null when nothing matches, when testCaseId is null, or when no parent DTO is set.
     */
    public String getTestCaseName(String testCaseId) {
        final String METHODNAME = "getTestCaseName ";
        long start = System.nanoTime();
        String result = null;
        CdaDocumentGroupDTO parentDTO = getParentDTO();
        if (parentDTO != null) {
            for (CdaTestCaseDTO cdaTestCaseDTO : parentDTO.getCdaTestCaseDTOs()) {
                if (cdaTestCaseDTO.getTestCaseId().equalsIgnoreCase(testCaseId)) {
                    result = cdaTestCaseDTO.getName();
                    break;
                }
            }
        } else {
            logger.error(METHODNAME, "parentDTO is null!");
        }
        logger.logDuration(METHODNAME, start);
        return result;
    }

    /**
     * Same search as getTestCaseName but over the group's documents, returning the source file
     * name of the first document whose CDA id matches.
     */
    public String getDocumentName(String cdaId) {
        final String METHODNAME = "getDocumentName ";
        long start = System.nanoTime();
        String result = null;
        CdaDocumentGroupDTO parentDTO = getParentDTO();
        if (parentDTO != null) {
            for (CdaDocumentDTO cdaDocumentDTO : parentDTO.getCdaDocumentDTOs()) {
                if (cdaDocumentDTO.getCdaId().equalsIgnoreCase(cdaId)) {
                    result = cdaDocumentDTO.getSourceFileName();
                    break;
                }
            }
        } else {
            logger.error(METHODNAME, "parentDTO is null!");
        }
        logger.logDuration(METHODNAME, start);
        return result;
    }

    /**
     * Copies the documents into a new list, so callers can change it without touching the parent
     * DTO's collection; it is empty when no parent DTO is set.
     */
    public List<CdaDocumentDTO> getDocumentGroupDocuments() {
        final String METHODNAME = "getDocumentGroupDocuments ";
        List<CdaDocumentDTO> result = new ArrayList<>();
        CdaDocumentGroupDTO parentDTO = getParentDTO();
        if (parentDTO != null) {
            for (CdaDocumentDTO cdaDocumentDTO : parentDTO.getCdaDocumentDTOs()) {
                result.add(cdaDocumentDTO);
            }
        } else {
            logger.error(METHODNAME, "parentDTO is null!");
        }
        return result;
    }

    /**
     * Adds only timing around the base row-select handling.
     */
    @Override
    public void onRowSelectMain(SelectEvent selectEvent) {
        long start = System.nanoTime();
        super.onRowSelectMain(selectEvent);
        logger.logDuration("onRowSelectMain ", start);
    }

}
