package org.evtara.util.comparator;

import java.util.Comparator;

import org.evtara.dto.CdaDocumentGroupDTO;

/**
 * Orders document groups by name, ignoring case. Null groups and null names sort first.
 */
public class CdaDocumentGroupComparator implements Comparator<CdaDocumentGroupDTO> {

    @Override
    public int compare(CdaDocumentGroupDTO o1, CdaDocumentGroupDTO o2) {
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null && o2 != null) {
            return -1;
        } else if (o1 != null && o2 == null) {
            return 1;
        } else if (o1.getName() == null && o2.getName() == null) {
            return 0;
        } else if (o1.getName() == null && o2.getName() != null) {
            return -1;
        } else if (o1.getName() != null && o2.getName() == null) {
            return 1;
        } else {
            return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
        }
    }
}
