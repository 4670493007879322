package org.evtara.util.comparator;

import java.util.Comparator;

import org.openhealthtools.mdht.uml.cda.Section;

/**
 * Orders CDA sections by the sort option given at construction. BY_TITLE compares the title
 * text, ignoring case; null sections and sections without title text sort first.
 */
public class SectionComparator implements Comparator<Section> {

    public enum SortOption {
        BY_TITLE
    }

    private final SortOption sortOption;

    public SectionComparator(SortOption sortOption) {
        this.sortOption = sortOption;
    }

    @Override
    public int compare(Section o1, Section o2) {
        String value1 = null;
        String value2 = null;
        if (sortOption == SortOption.BY_TITLE) {
            value1 = getTitle(o1);
            value2 = getTitle(o2);
        }
        if (value1 == null && value2 == null) {
            return 0;
        } else if (value1 == null && value2 != null) {
            return -1;
        } else if (value1 != null && value2 == null) {
            return 1;
        } else {
            return value1.toLowerCase().compareTo(value2.toLowerCase());
        }
    }

    private static String getTitle(Section section) {
        String result = null;
        if (section != null && section.getTitle() != null) {
            result = section.getTitle().getText();
        }
        return result;
    }
}
