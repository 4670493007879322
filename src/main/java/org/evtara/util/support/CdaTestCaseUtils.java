/*
 * Selects, from a document group, the documents a named test case uses. It finds the test case in
 * the group by id and gathers the CDA ids it references through its document relations and entry
 * classifications. It then keeps the group documents whose id is among them. A null group, a null
 * id or an unknown test case is logged and yields an empty list.
 */
package org.evtara.util.support;

import java.util.ArrayList;
import java.util.List;

import org.evtara.dto.CdaDocumentDTO;
import org.evtara.dto.CdaDocumentGroupDTO;
import org.evtara.dto.CdaEntryClassificationDTO;
import org.evtara.dto.CdaTestCaseDTO;
import org.evtara.dto.CdaTestCaseDocumentRelDTO;
import org.evtara.util.LogUtils;

public class CdaTestCaseUtils {

    private static final LogUtils logger = LogUtils.getLogger(CdaTestCaseUtils.class);

    /**
     * Returns the documents of the group that are referenced by the given test case.
     */
    public static List<CdaDocumentDTO> getCdaDocumentListForTestRun(CdaDocumentGroupDTO cdaDocumentGroupDTO, String testCaseId) {
        final String METHODNAME = "getCdaDocumentListForTestRun ";
        List<CdaDocumentDTO> result = new ArrayList<>();
        if (cdaDocumentGroupDTO != null) {
            if (testCaseId != null) {
                CdaTestCaseDTO cdaTestCaseDTO = null;
                // The id match ignores case and stops at the first hit, so a later test case with
                // the same id is never used.
                for (CdaTestCaseDTO item : cdaDocumentGroupDTO.getCdaTestCaseDTOs()) {
                    if (testCaseId.equalsIgnoreCase(item.getTestCaseId())) {
                        cdaTestCaseDTO = item;
                        break;
                    }
                }
                if (cdaTestCaseDTO != null) {
                    List<String> cdaList = new ArrayList<>();
                    for (CdaTestCaseDocumentRelDTO cdaTestCaseDocumentRelDTO : cdaTestCaseDTO.getCdaTestCaseDocumentRelDTOs()) {
                        cdaList.add(cdaTestCaseDocumentRelDTO.getCdaId());
                    }
                    for (CdaEntryClassificationDTO cdaEntryClassificationDTO : cdaTestCaseDTO.getCdaEntryClassificationDTOs()) {
                        cdaList.add(cdaEntryClassificationDTO.getCdaId());
                    }
                    // Results follow the group's document order, and an id gathered twice still
                    // adds its document once; for example, ids A and B against documents A, B, C
                    // give A, B. contains matches ids exactly, with case.
                    for (CdaDocumentDTO item : cdaDocumentGroupDTO.getCdaDocumentDTOs()) {
                        if (cdaList.contains(item.getCdaId())) {
                            result.add(item);
                        }
                    }
                } else {
                    logger.error(METHODNAME, "cdaTestCaseDTO is null!");
                }
            } else {
                logger.error(METHODNAME, "testCaseId is null!");
            }
        } else {
            logger.error(METHODNAME, "cdaDocumentGroupDTO is null!");
        }
        return result;
    }
}
