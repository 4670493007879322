/*
 * Runs CDA test cases end to end against a CDS service process launched from
 * stubs/CdsService.java. The service prints its listening address, and that address is put into
 * the evtara.cds.url system property before the Weld container is started. start() builds one
 * document group holding a clinical document, a consent document, one test case referring to both
 * and the expected entry classifications, then saves everything with a single groupMGR.saveMain.
 * Every test works on that shared group: it runs the case through the web manager or the remote
 * interface and checks classification results, redaction, queued and cancelled runs, and the ZIP
 * export.
 */
package org.evtara.section.cda.testcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.faces.application.FacesMessage;

import org.evtara.client.support.Mts;
import org.evtara.dto.CdaDocumentDTO;
import org.evtara.dto.CdaDocumentGroupDTO;
import org.evtara.dto.CdaEntryClassificationDTO;
import org.evtara.dto.CdaGroupCdaRelDTO;
import org.evtara.dto.CdaTestCaseDTO;
import org.evtara.dto.CdaTestCaseDocumentRelDTO;
import org.evtara.dto.CdaTestResultDTO;
import org.evtara.dto.CdsCodeDTO;
import org.evtara.ejb.remote.CdaTestCaseMGRRemote;
import org.evtara.enumeration.CdaType;
import org.evtara.section.cda.group.CdaDocumentGroupMGR;
import org.evtara.test.CdiTestSupport;
import org.evtara.util.UtilityMGR;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs test cases against the CDS service stand-in, which the test starts on a free port.
 */
class CdaTestCaseRunTest {

    private static final String CLINICAL = "<ClinicalDocument xmlns='urn:hl7-org:v3'><code code='34133-9' codeSystem='2.16.840.1.113883.6.1'/>"
            + "<title>Summary</title><component><structuredBody><component><section><title>Problems</title>"
            + entry("1.2.3.9", "191816009") + entry("1.2.3.8", "38341003") + entry("1.2.3.7", "35489007")
            + "</section></component></structuredBody></component></ClinicalDocument>";
    /**
     * A document without entries, carrying only a service event code.
     */
    private static final String CONSENT = "<ClinicalDocument xmlns='urn:hl7-org:v3'><code code='57016-8' codeSystem='2.16.840.1.113883.6.1'/>"
            + "<title>Consent</title><documentationOf><serviceEvent><code code='PSY' codeSystem='2.16.840.1.113883.5.25'/>"
            + "</serviceEvent></documentationOf></ClinicalDocument>";

    /**
     * Destroyed in stop() after the container is shut down.
     */
    private static Process cdsService;
    private static WeldContainer container;
    private static CdaDocumentGroupMGR groupMGR;
    private static CdaTestCaseMGR testCaseMGR;
    private static CdaTestCaseMGRRemote remote;

    private static String entry(String id, String code) {
        return "<entry><observation classCode='OBS' moodCode='EVN'><id root='" + id + "'/><code code='" + code
                + "' codeSystem='2.16.840.1.113883.6.96'/></observation></entry>";
    }

    @BeforeAll
    static void start() throws Exception {
        // stderr is merged into stdout so a single reader sees every line the service prints.
        cdsService = new ProcessBuilder("java", "stubs/CdsService.java", "0").redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(cdsService.getInputStream(), StandardCharsets.UTF_8));
        String line = reader.readLine();
        // Skips any output before the banner line. If the process ends first, line is null and the
        // substring call below throws, so setup stops there.
        while (line != null && !line.startsWith("CdsService listening on ")) {
            line = reader.readLine();
        }
        System.setProperty("evtara.cds.url", line.substring("CdsService listening on ".length()));
        // Keeps reading the rest of the process output on a background thread, so the service
        // cannot block on a full output pipe.
        new Thread(() -> reader.lines().forEach(l -> { })).start();
        container = CdiTestSupport.startContainer();
        groupMGR = container.select(CdaDocumentGroupMGR.class).get();
        testCaseMGR = container.select(CdaTestCaseMGR.class).get();
        remote = (CdaTestCaseMGRRemote) container.select(Mts.class).get().getRemote(CdaTestCaseDTO.class);

        groupMGR.addMain(null);
        CdaDocumentGroupDTO group = groupMGR.getParentDTO();
        group.setName("Run group");
        CdaDocumentDTO clinical = document(group, "summary.xml", CLINICAL, CdaType.CCDA);
        CdaDocumentDTO consent = document(group, "consent.xml", CONSENT, CdaType.CONSENT);
        CdaTestCaseDTO testCase = new CdaTestCaseDTO();
        testCase.setName("Run case");
        // Links the case to both documents by cdaId.
        for (CdaDocumentDTO cdaDocumentDTO : List.of(clinical, consent)) {
            CdaTestCaseDocumentRelDTO rel = new CdaTestCaseDocumentRelDTO();
            rel.setCdaId(cdaDocumentDTO.getCdaId());
            testCase.addOrUpdateChildDTO(rel);
        }
        // The case is added to the group, so the one saveMain at the end stores the documents, the
        // case and the classifications together.
        group.addOrUpdateChildDTO(testCase);
        // expected for 1.2.3.9: ETH and PSY, given out of order and repeated; 1.2.3.7 is left to the vMR
        for (String code : List.of("PSY", "ETH", "PSY")) {
            classify(clinical, testCase, "1.2.3.9", code);
        }
        groupMGR.saveMain(null);
    }

    @AfterAll
    static void stop() {
        container.shutdown();
        cdsService.destroy();
    }

    /**
     * The payload is the Base64 encoding of the UTF-8 XML bytes. The document is linked to the
     * group through a new relation row and returned so classifications can be added to it.
     */
    private static CdaDocumentDTO document(CdaDocumentGroupDTO group, String fileName, String xml, CdaType cdaType) {
        CdaDocumentDTO cdaDocumentDTO = new CdaDocumentDTO();
        cdaDocumentDTO.setSourceFileName(fileName);
        cdaDocumentDTO.setCdaType(cdaType);
        cdaDocumentDTO.setPayload(Base64.getEncoder().encode(xml.getBytes(StandardCharsets.UTF_8)));
        CdaGroupCdaRelDTO rel = new CdaGroupCdaRelDTO();
        rel.setCdaDocumentDTO(cdaDocumentDTO);
        group.addOrUpdateChildDTO(rel);
        return cdaDocumentDTO;
    }

    /**
     * Each call builds a new classification that ties an entry root id and the test case id to one
     * CDS code. Repeated calls with the same code each add their own DTO.
     */
    private static void classify(CdaDocumentDTO cdaDocumentDTO, CdaTestCaseDTO testCase, String rootId, String code) {
        CdaEntryClassificationDTO classification = new CdaEntryClassificationDTO();
        classification.setRootId(rootId);
        classification.setTestCaseId(testCase.getTestCaseId());
        CdsCodeDTO cdsCodeDTO = new CdsCodeDTO();
        cdsCodeDTO.setCode(code);
        classification.setCdsCodeDTO(cdsCodeDTO);
        cdaDocumentDTO.addOrUpdateChildDTO(classification);
    }

    /**
     * Always runs the group's first test case. An emulated row-select event makes it the manager's
     * current case before runTests, and the results are then read from testCaseMGR's getters.
     */
    private static CdaTestCaseDTO run() {
        CdaTestCaseDTO testCase = groupMGR.getParentDTO().getCdaTestCaseDTOs().get(0);
        testCaseMGR.onRowSelectMain(UtilityMGR.getEmulatedSelectEvent(testCase));
        testCaseMGR.runTests(testCase);
        return testCase;
    }

    @Test
    void matchingClassificationsPassAndAChangedCodeFails() {
        run();
        assertTrue(testCaseMGR.isClassificationPassed());
        assertTrue(testCaseMGR.getVmrIdClassificationList().toString().contains("1.2.3.7, [PSY]"));
        assertTrue(testCaseMGR.getRedactedPayload().contains("1.2.3.8"));
        assertFalse(testCaseMGR.getRedactedPayload().contains("1.2.3.9"));

        CdaDocumentDTO clinical = groupMGR.getParentDTO().getCdaDocumentDTOs().stream()
                .filter(d -> d.getCdaType() == CdaType.CCDA).findFirst().get();
        // Changing the first expected code to HIV and saving makes the expected set differ from
        // the service's answer, so the next run fails. This edit stays in the shared group for any
        // test that runs later.
        clinical.getCdaEntryClassificationDTOs().get(0).getCdsCodeDTO().setCode("HIV");
        groupMGR.saveMain(null);
        run();
        assertFalse(testCaseMGR.isClassificationPassed());
    }

    @Test
    void unknownTestCaseIsAMessage() {
        CdiTestSupport.mockFacesContext();
        // A case that was never saved has no stored record, so runTests reports "was not found" as
        // a faces message.
        testCaseMGR.runTests(new CdaTestCaseDTO());
        List<FacesMessage> messages = CdiTestSupport.getMessages();
        assertTrue(messages.get(messages.size() - 1).getSummary().contains("was not found"));
    }

    @Test
    void queuedRunIsCollectedAndACancelledOneIsNot() throws Exception {
        String testCaseId = groupMGR.getParentDTO().getCdaTestCaseDTOs().get(0).getTestCaseId();
        // The same case is queued twice and gets two ids; only the second is cancelled.
        List<UUID> ids = remote.queueTests(List.of(testCaseId, testCaseId));
        remote.cancelTests(new ArrayList<>(ids.subList(1, 2)));
        List<CdaTestResultDTO> results = new ArrayList<>();
        // Polls every 100 ms, at most 100 times (about 10 seconds), until any result arrives.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(100);
            results.addAll(remote.getCompletedTests(ids));
        }
        // Only the uncancelled run yields a result. The second getCompletedTests call returns
        // nothing, so a completed result is handed out only once.
        assertEquals(1, results.size());
        assertEquals(testCaseId, results.get(0).getTestCaseId());
        assertTrue(remote.getCompletedTests(ids).isEmpty());
    }

    @Test
    void exportHoldsTheDocumentsAndClassifications() throws Exception {
        CdaTestCaseDTO testCase = groupMGR.getParentDTO().getCdaTestCaseDTOs().get(0);
        List<String> names = new ArrayList<>();
        String csv = "";
        // exportTests is called with null for its last two arguments, and the returned bytes are
        // read as a ZIP archive.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(remote.exportTests(testCase, null, null)))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                String content = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                // Directory prefixes are stripped so that only file names are compared.
                // classifications.csv is matched on its full name, so it must sit at the archive
                // root.
                names.add(entry.getName().replaceAll(".*/", ""));
                csv = entry.getName().equals("classifications.csv") ? content : csv;
                // Every .xml entry must hold decoded document text, not the Base64 payload.
                assertTrue(!entry.getName().endsWith(".xml") || content.contains("<ClinicalDocument"));
            }
        }
        // Sorting makes the comparison independent of the order of entries in the archive.
        names.sort(null);
        assertEquals(List.of("classifications.csv", "consent.xml", "summary.xml"), names);
        // The CSV holds the classified root id as a field between commas.
        assertTrue(csv.contains(",1.2.3.9,"));
    }
}
