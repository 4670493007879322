/*
 * Compares in three stages, each settled before the next is looked at: the relations themselves,
 * then their sub resources, then the sort sequences. It defers to the sequence's own compareTo
 * only when both sides have one. When both sides lack the value at a stage the result is 0, so
 * such relations tie and a stable sort such as List.sort keeps their incoming order.
 */
package org.evtara.util.comparator;

import java.util.Comparator;

import org.evtara.dto.RuleDslResourceRelDTO;

/**
 * Orders sub resource relations into display order, by their sub resource's sort sequence. Null
 * relations, null sub resources and null sort sequences sort first.
 */
public class RuleDslResourceRelComparator implements Comparator<RuleDslResourceRelDTO> {

    @Override
    public int compare(RuleDslResourceRelDTO o1, RuleDslResourceRelDTO o2) {
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null && o2 != null) {
            return -1;
        } else if (o1 != null && o2 == null) {
            return 1;
        } else if (o1.getRuleDslResourceDTO() == null && o2.getRuleDslResourceDTO() == null) {
            return 0;
        } else if (o1.getRuleDslResourceDTO() == null && o2.getRuleDslResourceDTO() != null) {
            return -1;
        } else if (o1.getRuleDslResourceDTO() != null && o2.getRuleDslResourceDTO() == null) {
            return 1;
        } else if (o1.getRuleDslResourceDTO().getSortSequence() == null && o2.getRuleDslResourceDTO().getSortSequence() == null) {
            return 0;
        } else if (o1.getRuleDslResourceDTO().getSortSequence() == null && o2.getRuleDslResourceDTO().getSortSequence() != null) {
            return -1;
        } else if (o1.getRuleDslResourceDTO().getSortSequence() != null && o2.getRuleDslResourceDTO().getSortSequence() == null) {
            return 1;
        } else {
            // Both sequences are present here. Sequence 1 against 3 gives a negative result, so
            // the relation whose sub resource has sequence 1 comes first.
            return o1.getRuleDslResourceDTO().getSortSequence().compareTo(o2.getRuleDslResourceDTO().getSortSequence());
        }
    }
}
