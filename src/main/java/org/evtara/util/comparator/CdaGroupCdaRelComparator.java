/*
 * Orders group-to-document relations by the source file name of their document, ignoring letter
 * case, with nulls placed first at every level.
 */
package org.evtara.util.comparator;

import java.util.Comparator;

import org.evtara.dto.CdaGroupCdaRelDTO;

public class CdaGroupCdaRelComparator implements Comparator<CdaGroupCdaRelDTO> {

    @Override
    public int compare(CdaGroupCdaRelDTO o1, CdaGroupCdaRelDTO o2) {
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null && o2 != null) {
            return -1;
        } else if (o1 != null && o2 == null) {
            return 1;

        } else if (o1.getCdaDocumentDTO() == null && o2.getCdaDocumentDTO() == null) {
            return 0;
        } else if (o1.getCdaDocumentDTO() == null && o2.getCdaDocumentDTO() != null) {
            return -1;
        } else if (o1.getCdaDocumentDTO() != null && o2.getCdaDocumentDTO() == null) {
            return 1;

        } else if (o1.getCdaDocumentDTO().getSourceFileName() == null && o2.getCdaDocumentDTO().getSourceFileName() == null) {
            return 0;
        } else if (o1.getCdaDocumentDTO().getSourceFileName() == null && o2.getCdaDocumentDTO().getSourceFileName() != null) {
            return -1;
        } else if (o1.getCdaDocumentDTO().getSourceFileName() != null && o2.getCdaDocumentDTO().getSourceFileName() == null) {
            return 1;
        } else {
            // Both names are lowercased before comparing, so "b.xml" against "A.xml" compares
            // "b.xml" with "a.xml" and returns a positive number, putting "A.xml" first.
            return o1.getCdaDocumentDTO().getSourceFileName().toLowerCase().compareTo(o2.getCdaDocumentDTO().getSourceFileName().toLowerCase());
        }
    }
}
