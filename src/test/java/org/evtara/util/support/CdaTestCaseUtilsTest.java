package org.evtara.util.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.evtara.dto.CdaDocumentDTO;
import org.evtara.dto.CdaDocumentGroupDTO;
import org.evtara.dto.CdaEntryClassificationDTO;
import org.evtara.dto.CdaGroupCdaRelDTO;
import org.evtara.dto.CdaTestCaseDTO;
import org.evtara.dto.CdaTestCaseDocumentRelDTO;
import org.junit.jupiter.api.Test;

/**
 * The documents a test run sends: those its test case references, in the group's order, each once.
 */
class CdaTestCaseUtilsTest {

    private final CdaDocumentGroupDTO group = new CdaDocumentGroupDTO();
    private final CdaDocumentDTO first = addDocument();
    private final CdaDocumentDTO second = addDocument();
    private final CdaDocumentDTO third = addDocument();
    private final CdaTestCaseDTO byBoth = new CdaTestCaseDTO();
    private final CdaTestCaseDTO byRelation = new CdaTestCaseDTO();

    CdaTestCaseUtilsTest() {
        addRelation(byBoth, third);
        addClassification(byBoth, first);
        addClassification(byBoth, third);
        addRelation(byRelation, second);
        group.getCdaTestCaseDTOs().add(byBoth);
        group.getCdaTestCaseDTOs().add(byRelation);
    }

    private CdaDocumentDTO addDocument() {
        CdaDocumentDTO cdaDocumentDTO = new CdaDocumentDTO();
        CdaGroupCdaRelDTO cdaGroupCdaRelDTO = new CdaGroupCdaRelDTO();
        cdaGroupCdaRelDTO.setCdaDocumentDTO(cdaDocumentDTO);
        group.getCdaGroupCdaRelDTOs().add(cdaGroupCdaRelDTO);
        return cdaDocumentDTO;
    }

    private static void addRelation(CdaTestCaseDTO testCase, CdaDocumentDTO document) {
        CdaTestCaseDocumentRelDTO rel = new CdaTestCaseDocumentRelDTO();
        rel.setCdaId(document.getCdaId());
        testCase.getCdaTestCaseDocumentRelDTOs().add(rel);
    }

    private static void addClassification(CdaTestCaseDTO testCase, CdaDocumentDTO document) {
        CdaEntryClassificationDTO classification = new CdaEntryClassificationDTO();
        classification.setCdaId(document.getCdaId());
        testCase.getCdaEntryClassificationDTOs().add(classification);
    }

    @Test
    void documentsOfTheTestCaseInGroupOrder() {
        assertEquals(List.of(first, third), CdaTestCaseUtils.getCdaDocumentListForTestRun(group, byBoth.getTestCaseId()));
        assertEquals(List.of(second), CdaTestCaseUtils.getCdaDocumentListForTestRun(group, byRelation.getTestCaseId()));
    }

    @Test
    void nothingWithoutGroupOrKnownId() {
        assertTrue(CdaTestCaseUtils.getCdaDocumentListForTestRun(null, byBoth.getTestCaseId()).isEmpty());
        assertTrue(CdaTestCaseUtils.getCdaDocumentListForTestRun(group, null).isEmpty());
        assertTrue(CdaTestCaseUtils.getCdaDocumentListForTestRun(group, "unknown").isEmpty());
    }
}
