/*
 * Orders template identifiers by assigning authority name, ignoring case, with a null identifier
 * or a null name sorting before any non-null one.
 */
package org.evtara.util.comparator;

import java.util.Comparator;

import org.evtara.dto.TemplateIdentifierDTO;

public class TemplateIdentifierComparator implements Comparator<TemplateIdentifierDTO> {

    @Override
    public int compare(TemplateIdentifierDTO o1, TemplateIdentifierDTO o2) {
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null && o2 != null) {
            return -1;
        } else if (o1 != null && o2 == null) {
            return 1;
        } else if (o1.getAssigningAuthorityName() == null && o2.getAssigningAuthorityName() == null) {
            return 0;
        } else if (o1.getAssigningAuthorityName() == null && o2.getAssigningAuthorityName() != null) {
            return -1;
        } else if (o1.getAssigningAuthorityName() != null && o2.getAssigningAuthorityName() == null) {
            return 1;
        } else {
            // Lowercasing makes "Abc" and "aBC" compare equal and return 0, so a stable sort keeps
            // their existing order.
            return o1.getAssigningAuthorityName().toLowerCase().compareTo(o2.getAssigningAuthorityName().toLowerCase());
        }
    }
}
