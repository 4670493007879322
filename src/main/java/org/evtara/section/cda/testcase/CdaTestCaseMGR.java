/*
 * Backs a view-scoped screen that runs a CDA test case and shows its outcome. runTests fetches a
 * result through the client manager and passes it to setCdaTestResultDTO. That method decodes the
 * Base64 input, output and redacted payloads, parses the output into a map from vMR id to
 * classification codes, and compares the map with the test case's expected entry classifications.
 * The getters expose those decoded fields and the pass flag, and a new row selection or a new
 * result clears them first. Consent lookups read documents held by the injected document group
 * manager, and the close, save and delete hooks forward the parent DTO to the tree-table manager.
 */
package org.evtara.section.cda.testcase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.view.ViewScoped;
import javax.faces.event.ActionEvent;
import javax.inject.Inject;
import javax.inject.Named;
import javax.xml.bind.DatatypeConverter;

import org.evtara.base.BaseChildMGR;
import org.evtara.cda.util.ClinicalDocumentUtils;
import org.evtara.cda.util.VmrUtils;
import org.evtara.cds.vmr.CdsObjectAssist;
import org.evtara.client.support.CdaTestCaseMGRClient;
import org.evtara.dto.CdaEntryClassificationDTO;
import org.evtara.dto.CdaGroupCdaRelDTO;
import org.evtara.dto.CdaTestCaseDTO;
import org.evtara.dto.CdaTestCaseDocumentRelDTO;
import org.evtara.dto.CdaTestResultDTO;
import org.evtara.dto.PropertyBagDTO;
import org.evtara.handlers.DefaultExceptionHandler;
import org.evtara.section.cda.group.CdaDocumentGroupMGR;
import org.evtara.section.cda.group.treetable.CdgTreeTableMGR;
import org.evtara.service.DiagnosticResponse;
import org.evtara.util.StringUtils;
import org.opencds.vmr.v1_0.schema.cdsoutput.CdsOutput;
import org.openhealthtools.mdht.uml.cda.ClinicalDocument;
import org.openhealthtools.mdht.uml.hl7.datatypes.CD;
import org.primefaces.event.CloseEvent;
import org.primefaces.event.SelectEvent;

@Named
@ViewScoped
public class CdaTestCaseMGR extends BaseChildMGR<CdaTestCaseDTO> {

    private CdaTestResultDTO cdaTestResultDTO;
    /**
     * Maps each vMR id from the parsed output to its classification codes; it is null until a
     * result's output parses.
     */
    private Map<String, List<String>> vmrIdClassificationMap;
    private String cdsInputPayload;
    private String cdsOutputPayload;
    private String redactedPayload;
    /**
     * True only after the output parsed and every expected root id matched; it is reset to false
     * on each new result or row.
     */
    private boolean classificationPassed;
    @Inject
    private CdaDocumentGroupMGR cdaDocumentGroupMGR;
    @Inject
    private CdgTreeTableMGR cdgTreeTableMGR;

    @Override
    protected void initialize() {
        setBaseHeader("Test Case");
        setSaveOnBaseParentMGR(true);
        setSaveDeleteOnBaseParentMgr(true);
        setRefreshSelection(true);
    }

    @Override
    protected Object[] getMessageArgs() {
        CdaTestCaseDTO parentDTO = getParentDTO();
        Object[] result = new Object[0];
        if (parentDTO != null) {
            result = new Object[]{parentDTO.getName(), getBaseHeader().toLowerCase()};
        }
        return result;
    }

    @Override
    protected String getDeleteMessage() {
        // Without a parent DTO the delete message is the literal text null.
        String result = "null";
        CdaTestCaseDTO parentDTO = getParentDTO();
        if (parentDTO != null) {
            result = parentDTO.getName();
        }
        return result;
    }

    @Override
    public void onRowSelectMain(SelectEvent selectEvent) {
        // These fields are cleared before delegating so the newly selected test case shows none of
        // the previous run's payloads, map or pass flag.
        cdaTestResultDTO = null;
        vmrIdClassificationMap = null;

        cdsInputPayload = null;
        cdsOutputPayload = null;
        redactedPayload = null;

        classificationPassed = false;

        super.onRowSelectMain(selectEvent);
    }

    /**
     * Each missing level (result, diagnostic response, single payload) is logged at debug level
     * and leaves the matching fields null.
     */
    public void setCdaTestResultDTO(CdaTestResultDTO cdaTestResultDTO) {
        final String METHODNAME = "setCdaTestResultDTO ";

        // The previous run's results are cleared so none of them is shown for this one.
        vmrIdClassificationMap = null;
        cdsInputPayload = cdsOutputPayload = redactedPayload = null;
        classificationPassed = false;
        this.cdaTestResultDTO = cdaTestResultDTO;
        if (cdaTestResultDTO != null) {
            DiagnosticResponse diagnosticResponse = cdaTestResultDTO.getDiagnosticResponse();
            if (diagnosticResponse != null) {
                if (diagnosticResponse.getCdsInputPayload() != null) {
                    // Each payload arrives Base64-encoded; it is decoded into bytes, then turned
                    // into text with the platform default charset.
                    cdsInputPayload = new String(DatatypeConverter.parseBase64Binary(
                            diagnosticResponse.getCdsInputPayload()));
                } else {
                    logger.debug(METHODNAME, "diagnosticResponse.getCdsInputPayload() is null!");
                }
                if (diagnosticResponse.getCdsOutputPayload() != null) {
                    cdsOutputPayload = new String(DatatypeConverter.parseBase64Binary(
                            diagnosticResponse.getCdsOutputPayload()));
                } else {
                    logger.debug(METHODNAME, "diagnosticResponse.getCdsOutputPayload() is null!");
                }
                if (diagnosticResponse.getRedactedOutputPayloads() != null) {
                    // Every decoded redacted payload is followed by a blank line, the last one
                    // included. An empty list yields an empty string rather than null.
                    StringBuilder sb = new StringBuilder();
                    for (String redactedOutputPayload : diagnosticResponse.getRedactedOutputPayloads()) {
                        sb.append(new String(DatatypeConverter.parseBase64Binary(redactedOutputPayload)));
                        sb.append("\n\n");
                    }
                    redactedPayload = sb.toString();
                } else {
                    logger.debug(METHODNAME, "diagnosticResponse.getRedactedOutputPayloads() is null!");
                }
                try {
                    // When no output payload was decoded, the call on cdsOutputPayload throws and
                    // the catch passes it to the exception handler. The map then stays null and
                    // the flag stays false.
                    CdsOutput cdsOutput = (CdsOutput) CdsObjectAssist.cdsObjectFromByteArray(
                            cdsOutputPayload.getBytes(), CdsOutput.class);
                    vmrIdClassificationMap = VmrUtils.getVmrIdClassificationMap(cdsOutput.getVmrOutput());
                    logger.info(METHODNAME, "vmrIdClassificationMap: ", vmrIdClassificationMap);
                    // The flag is raised once parsing succeeds and is then lowered by the
                    // comparison below. With no parent DTO or no expected classifications, there
                    // is nothing to compare and it stays true.
                    classificationPassed = true;
                    CdaTestCaseDTO parentDTO = getParentDTO();
                    if (parentDTO != null) {
                        // Groups expected codes by root id, so two classifications for root R with
                        // codes a and b give R mapped to [a, b].
                        Map<String, List<String>> classificationMap = new HashMap<>();
                        for (CdaEntryClassificationDTO item : parentDTO.getCdaEntryClassificationDTOs()) {
                            if (!classificationMap.containsKey(item.getRootId())) {
                                classificationMap.put(item.getRootId(), new ArrayList<>());
                            }
                            List<String> classificationList = classificationMap.get(item.getRootId());
                            classificationList.add(item.getCdsCodeDTO().getCode());
                        }
                        logger.info(METHODNAME, "classificationMap: ", classificationMap);
                        logger.info(METHODNAME, "vmrIdClassificationMap: ", vmrIdClassificationMap);
                        // each expected root id must carry exactly the same codes in the vMR output
                        for (Map.Entry<String, List<String>> entry : classificationMap.entrySet()) {
                            // The comparison uses contains in both directions, so order and
                            // duplicates are ignored, and vMR ids with no expected entry are not
                            // checked. Expected {R:[a,b]} against output {R:[b,a], S:[c]} passes,
                            // while output {R:[a]} fails on b.
                            List<String> vmrClassificationList = vmrIdClassificationMap.get(entry.getKey());
                            if (vmrClassificationList == null) {
                                classificationPassed = false;
                                break;
                            }
                            for (String item : vmrClassificationList) {
                                if (!entry.getValue().contains(item)) {
                                    classificationPassed = false;
                                    // This break leaves only the inner loop; the flag check below
                                    // then skips the reverse pass, and the check after it ends the
                                    // outer loop.
                                    break;
                                }
                            }
                            if (classificationPassed) {
                                for (String item : entry.getValue()) {
                                    if (!vmrClassificationList.contains(item)) {
                                        classificationPassed = false;
                                        break;
                                    }
                                }
                            }
                            if (!classificationPassed) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    DefaultExceptionHandler.handleException(e, getClass());
                }
            } else {
                logger.debug(METHODNAME, "diagnosticResponse is null!");
            }
        } else {
            logger.debug(METHODNAME, "cdaTestResultDTO is null!");
        }
    }

    /**
     * Runs the case by its id with the current session and an empty property bag through the
     * client manager from getMts(), then routes the result through setCdaTestResultDTO so the
     * decoded fields are rebuilt.
     */
    public void runTests(CdaTestCaseDTO cdaTestCaseDTO) {
        final String METHODNAME = "runTests ";

        long start = System.nanoTime();

        logger.info(METHODNAME, "called: ", cdaTestCaseDTO);
        try {
            CdaTestCaseMGRClient manager = getMts().getManager(CdaTestCaseMGRClient.class);
            CdaTestResultDTO testRun = manager.runTest(
                    cdaTestCaseDTO.getTestCaseId(), getSessionDTO(), new PropertyBagDTO());
            setCdaTestResultDTO(testRun);

            logger.info(METHODNAME, "result: ", testRun);
        } catch (Exception e) {
            // If runTest throws, setCdaTestResultDTO is not reached, so the fields keep the
            // previous run's values.
            DefaultExceptionHandler.handleException(e, getClass());
        } finally {
            // The duration is logged in finally, so failed runs are timed too.
            logger.logDuration(METHODNAME, start);
        }
    }

    /**
     * Builds table rows of [vmr id, code list] in the map's iteration order, skipping ids whose
     * list is null or empty. With no map the result is an empty list.
     */
    public List<List<Object>> getVmrIdClassificationList() {
        List<List<Object>> result = new ArrayList<>();
        if (vmrIdClassificationMap != null) {
            for (Map.Entry<String, List<String>> entry : vmrIdClassificationMap.entrySet()) {
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    List<Object> row = new ArrayList<>();
                    row.add(entry.getKey());
                    row.add(entry.getValue());

                    result.add(row);
                }
            }
        }
        return result;
    }

    /**
     * Returns N/A unless the relation ends up flagged as consent, in which case it returns the
     * document's disclosure codes.
     */
    public String getConsentState(CdaTestCaseDocumentRelDTO cdaTestCaseDocumentRelDTO) {
        final String METHODNAME = "getConsentState ";
        String result = "N/A";
        if (cdaTestCaseDocumentRelDTO != null) {
            ClinicalDocument clinicalDocument = null;
            // Matches the relation's CDA id against the document DTOs keyed in the group manager's
            // clinical document map and takes the first hit. Keys whose id is null are skipped.
            for (CdaGroupCdaRelDTO item : cdaDocumentGroupMGR.getClinicalDocumentMap().keySet()) {
                if (item.getCdaDocumentDTO().getCdaId() != null
                        && item.getCdaDocumentDTO().getCdaId().equals(cdaTestCaseDocumentRelDTO.getCdaId())) {
                    clinicalDocument = cdaDocumentGroupMGR.getClinicalDocumentMap().get(item);
                    break;
                }
            }
            if (clinicalDocument != null) {
                // The consent flag on the passed DTO is overwritten only when a document was
                // found. Otherwise a DTO already flagged keeps its flag.
                cdaTestCaseDocumentRelDTO.setConsent(ClinicalDocumentUtils.isConsentDocument(clinicalDocument));
            }
            if (cdaTestCaseDocumentRelDTO.isConsent()) {
                // If no document matched but the DTO was already flagged, clinicalDocument is null
                // here and the result is null.
                result = getConsentDocumentCodes(clinicalDocument);
            }
        } else {
            logger.warn(METHODNAME, "cdaTestCaseDocumentRelDTO is null!");
        }
        return result;
    }

    /**
     * Null codes in the disclosure list are logged and skipped, and the rest are joined with a
     * comma and space as separator. A null document yields null.
     */
    public String getConsentDocumentCodes(ClinicalDocument clinicalDocument) {
        final String METHODNAME = "getConsentDocumentCodes ";
        String result = null;
        List<String> codes = new ArrayList<>();
        if (clinicalDocument != null) {
            for (CD code : ClinicalDocumentUtils.getDisclosureList(clinicalDocument)) {
                if (code != null) {
                    codes.add(code.getCode());
                } else {
                    logger.error(METHODNAME, "code is null!");
                }
            }
            result = StringUtils.getStringFromArray(codes, ", ");
        } else {
            logger.error(METHODNAME, "clinicalDocument is null!");
        }
        return result;
    }

    public CdaTestResultDTO getCdaTestResultDTO() {
        return cdaTestResultDTO;
    }

    public void setVmrIdClassificationMap(Map<String, List<String>> vmrIdClassificationMap) {

    }

    public String getCdsOutputPayload() {
        return cdsOutputPayload;
    }

    public void setCdsInputPayload(String cdsInputPayload) {

    }

    public void setCdsOutputPayload(String cdsOutputPayload) {

    }

    public String getCdsInputPayload() {
        return cdsInputPayload;
    }

    public String getRedactedPayload() {
        return redactedPayload;
    }

    public void setRedactedPayload(String redactedPayload) {

    }

    public boolean isClassificationPassed() {
        return classificationPassed;
    }

    public void setClassificationPassed(boolean classificationPassed) {
        this.classificationPassed = classificationPassed;
    }

    /**
     * Close, save and delete each forward the current parent DTO to the matching main hook of the
     * tree-table manager.
     */
    @Override
    protected void postClose(CloseEvent event) {
        cdgTreeTableMGR.postCloseMain(getParentDTO());
    }

    @Override
    protected void postSave(ActionEvent actionEvent) throws Exception {
        cdgTreeTableMGR.postSaveMain(getParentDTO());
    }

    @Override
    protected void postDelete() throws Exception {
        cdgTreeTableMGR.postDeleteMain(getParentDTO());
    }
}
