/*
 * Finds a test case by scanning every stored document group for its id, then either sends that
 * test case's documents to the CDS service client or packs them with the expected classifications
 * into a zip archive. Queued runs go to one daemon thread and are tracked in a map from a fresh
 * UUID to their Future; getCompletedTests and cancelTests take entries out of that map, so each
 * queued run is reported or cancelled at most once.
 */
package org.evtara.ejb;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.evtara.dto.CdaDocumentDTO;
import org.evtara.dto.CdaDocumentGroupDTO;
import org.evtara.dto.CdaEntryClassificationDTO;
import org.evtara.dto.CdaTestCaseDTO;
import org.evtara.dto.CdaTestResultDTO;
import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.SessionDTO;
import org.evtara.ejb.remote.CdaTestCaseMGRRemote;
import org.evtara.enumeration.CdaType;
import org.evtara.exceptions.MtsException;
import org.evtara.exceptions.NotFoundException;
import org.evtara.service.CdsServiceClient;
import org.evtara.service.DiagnosticResponse;
import org.evtara.util.support.CdaTestCaseUtils;

/**
 * Server side of the CDA test cases: runs a test case's documents through the CDS service (its
 * URL is the setting evtara.cds.url), exports a test case as a zip archive and runs queued test
 * cases in the background.
 */
public class CdaTestCaseMGRBean extends BaseMGRBean<CdaTestCaseDTO> implements CdaTestCaseMGRRemote {

    /**
     * One worker runs queued tests one at a time in submission order; as a daemon it does not keep
     * the JVM alive, and a run still pending at exit is lost.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "cda-test-runner");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Read and written by any caller of queueTests, getCompletedTests and cancelTests, hence the
     * concurrent map.
     */
    private final Map<UUID, Future<CdaTestResultDTO>> queuedTests = new ConcurrentHashMap<>();

    public CdaTestCaseMGRBean(MtsStore mtsStore) {
        super(CdaTestCaseDTO.class, mtsStore);
    }

    /**
     * The stored group that holds the test case.
     */
    private CdaDocumentGroupDTO getCdaDocumentGroupDTO(String testCaseId) throws NotFoundException {
        // The first group that findAll returns with a matching test case wins; a null id matches
        // none and ends in NotFoundException.
        for (CdaDocumentGroupDTO cdaDocumentGroupDTO : mtsStore.findAll(CdaDocumentGroupDTO.class)) {
            if (getCdaTestCaseDTO(cdaDocumentGroupDTO, testCaseId) != null) {
                return cdaDocumentGroupDTO;
            }
        }
        throw new NotFoundException("The test case " + testCaseId + " was not found");
    }

    /**
     * The group's test case with the id, ignoring case, or null.
     */
    private CdaTestCaseDTO getCdaTestCaseDTO(CdaDocumentGroupDTO cdaDocumentGroupDTO, String testCaseId) {
        for (CdaTestCaseDTO cdaTestCaseDTO : cdaDocumentGroupDTO.getCdaTestCaseDTOs()) {
            if (cdaTestCaseDTO.getTestCaseId().equalsIgnoreCase(testCaseId)) {
                return cdaTestCaseDTO;
            }
        }
        return null;
    }

    @Override
    public CdaTestResultDTO runTest(String testCaseId, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO) throws NotFoundException, MtsException {
        final String METHODNAME = "runTest ";
        logger.logBegin(METHODNAME);
        try {
            List<CdaDocumentDTO> cdaDocumentDTOs = CdaTestCaseUtils.getCdaDocumentListForTestRun(getCdaDocumentGroupDTO(testCaseId), testCaseId);
            // The service URL is read from the system property at each call; the last argument is
            // a test that is true for CONSENT documents.
            DiagnosticResponse diagnosticResponse = CdsServiceClient.getDiagnosticResponse(
                    System.getProperty("evtara.cds.url", "http://localhost:8099/cds"), cdaDocumentDTOs,
                    cdaDocumentDTO -> cdaDocumentDTO.getCdaType() == CdaType.CONSENT);
            CdaTestResultDTO cdaTestResultDTO = new CdaTestResultDTO();
            cdaTestResultDTO.setTestCaseId(testCaseId);
            cdaTestResultDTO.setDiagnosticResponse(diagnosticResponse);
            return cdaTestResultDTO;
        } catch (NotFoundException | MtsException e) {
            throw e;
        } catch (Exception e) {
            throw new MtsException(e.getMessage(), e);
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    /**
     * A zip archive with the test case's documents (their XML, by source file name) and its
     * expected classifications (classifications.csv: document, entry id, code).
     */
    @Override
    public byte[] exportTests(CdaTestCaseDTO cdaTestCaseDTO, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO) throws NotFoundException, MtsException {
        // Only the test case id of the passed DTO is used; documents and classifications come from
        // the stored copy found by that id.
        String testCaseId = cdaTestCaseDTO.getTestCaseId();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            CdaDocumentGroupDTO cdaDocumentGroupDTO = getCdaDocumentGroupDTO(testCaseId);
            List<CdaEntryClassificationDTO> classifications = getCdaTestCaseDTO(cdaDocumentGroupDTO, testCaseId).getCdaEntryClassificationDTOs();
            for (CdaDocumentDTO cdaDocumentDTO : CdaTestCaseUtils.getCdaDocumentListForTestRun(cdaDocumentGroupDTO, testCaseId)) {
                // Each document sits in a folder named by its CDA id: id d1 with source file a.xml
                // gives d1/a.xml, otherwise d1/document.xml; two documents with the same path make
                // putNextEntry throw, which ends as MtsException.
                zip.putNextEntry(new ZipEntry(cdaDocumentDTO.getCdaId() + "/" + (cdaDocumentDTO.getSourceFileName() != null
                        ? cdaDocumentDTO.getSourceFileName() : "document.xml")));
                zip.write(Base64.getMimeDecoder().decode(cdaDocumentDTO.getPayload()));
                zip.closeEntry();
            }
            StringBuilder csv = new StringBuilder("cdaId,entryId,code\n");
            for (CdaEntryClassificationDTO classification : classifications) {
                // A classification without a code gets an empty last column, as in d1,e7, with
                // nothing after the second comma.
                csv.append(classification.getCdaId()).append(',').append(classification.getRootId()).append(',')
                        .append(classification.getCdsCodeDTO() != null ? classification.getCdsCodeDTO().getCode() : "").append('\n');
            }
            zip.putNextEntry(new ZipEntry("classifications.csv"));
            zip.write(csv.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (NotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new MtsException("The export of test case " + testCaseId + " failed: " + e.getMessage(), e);
        }
        // The archive is complete only once the try block has closed the zip stream, which writes
        // its central directory, so the bytes are read here and not inside it.
        return bytes.toByteArray();
    }

    @Override
    public List<UUID> queueTests(List<String> testCaseIds) {
        List<UUID> result = new ArrayList<>();
        for (String testCaseId : testCaseIds) {
            // Each run gets a fresh UUID, so queueing the same test case id twice makes two
            // separate runs; the ids come back in input order, and the runs carry no session or
            // property bag.
            UUID uuid = UUID.randomUUID();
            queuedTests.put(uuid, executorService.submit(() -> runTest(testCaseId, null, null)));
            result.add(uuid);
        }
        return result;
    }

    /**
     * The results of the given queued runs that have completed; a run that failed is logged and
     * left out. Collected results are forgotten.
     */
    @Override
    public List<CdaTestResultDTO> getCompletedTests(List<UUID> ids) {
        final String METHODNAME = "getCompletedTests ";
        List<CdaTestResultDTO> result = new ArrayList<>();
        for (UUID id : ids) {
            Future<CdaTestResultDTO> future = queuedTests.get(id);
            if (future != null && future.isDone()) {
                // Removed before the result is read, so a run is reported once; unknown ids and
                // runs still under way are skipped, and the latter stay queued.
                queuedTests.remove(id);
                try {
                    result.add(future.get());
                } catch (Exception e) {
                    logger.error(METHODNAME, id, " failed: ", e);
                }
            }
        }
        return result;
    }

    @Override
    public void cancelTests(List<UUID> ids) {
        for (Iterator<UUID> iterator = ids.iterator(); iterator.hasNext();) {
            // Removed first, so getCompletedTests never reports a cancelled run; cancel(true)
            // interrupts a run under way, and unknown ids are ignored.
            Future<CdaTestResultDTO> future = queuedTests.remove(iterator.next());
            if (future != null) {
                future.cancel(true);
            }
        }
    }
}
