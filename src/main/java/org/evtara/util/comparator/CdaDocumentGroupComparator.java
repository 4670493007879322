package org.evtara.util.comparator;

import java.util.Comparator;

import org.evtara.dto.CdaDocumentGroupDTO;
import org.evtara.util.StringUtils;

/**
 * Orders document groups by name, ignoring case. Null groups and null names sort first.
 */
public class CdaDocumentGroupComparator implements Comparator<CdaDocumentGroupDTO> {

    @Override
    public int compare(CdaDocumentGroupDTO o1, CdaDocumentGroupDTO o2) {
        return Comparator.nullsFirst(Comparator.comparing(CdaDocumentGroupDTO::getName, StringUtils::compareIgnoreCase)).compare(o1, o2);
    }
}
