package org.evtara.util.comparator;

import java.util.Comparator;

import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.util.StringUtils;

/**
 * Orders DSL resources by name, ignoring case. Null resources and null names sort first.
 */
public class DslResourceLkNameComparator implements Comparator<DslResourceLkDTO> {

    @Override
    public int compare(DslResourceLkDTO o1, DslResourceLkDTO o2) {
        return Comparator.nullsFirst(Comparator.comparing(DslResourceLkDTO::getDslResourceName, StringUtils::compareIgnoreCase)).compare(o1, o2);
    }
}
