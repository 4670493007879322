package org.evtara.util.comparator;

import java.util.Comparator;

import org.evtara.dto.lookup.DslResourceLkDTO;

/**
 * Orders DSL resources by name, ignoring case. Null resources and null names sort first.
 */
public class DslResourceLkNameComparator implements Comparator<DslResourceLkDTO> {

    @Override
    public int compare(DslResourceLkDTO o1, DslResourceLkDTO o2) {
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null && o2 != null) {
            return -1;
        } else if (o1 != null && o2 == null) {
            return 1;
        } else if (o1.getDslResourceName() == null && o2.getDslResourceName() == null) {
            return 0;
        } else if (o1.getDslResourceName() == null && o2.getDslResourceName() != null) {
            return -1;
        } else if (o1.getDslResourceName() != null && o2.getDslResourceName() == null) {
            return 1;
        } else {
            return o1.getDslResourceName().toLowerCase().compareTo(o2.getDslResourceName().toLowerCase());
        }
    }
}
