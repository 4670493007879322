package org.evtara.util.comparator;

import java.util.Comparator;

import org.evtara.dto.CdaTestCaseDTO;

/**
 * Orders test cases by name, ignoring case. Null test cases and null names sort first.
 */
public class CdaTestCaseComparator implements Comparator<CdaTestCaseDTO> {

    @Override
    public int compare(CdaTestCaseDTO o1, CdaTestCaseDTO o2) {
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
