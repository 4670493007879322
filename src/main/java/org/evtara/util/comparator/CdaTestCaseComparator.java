package org.evtara.util.comparator;

import java.util.Comparator;

import org.evtara.dto.CdaTestCaseDTO;
import org.evtara.util.StringUtils;

/**
 * Orders test cases by name, ignoring case. Null test cases and null names sort first.
 */
public class CdaTestCaseComparator implements Comparator<CdaTestCaseDTO> {

    @Override
    public int compare(CdaTestCaseDTO o1, CdaTestCaseDTO o2) {
        return Comparator.nullsFirst(Comparator.comparing(CdaTestCaseDTO::getName, StringUtils::compareIgnoreCase)).compare(o1, o2);
    }
}
