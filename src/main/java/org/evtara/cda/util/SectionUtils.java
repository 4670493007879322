package org.evtara.cda.util;

import org.openhealthtools.mdht.uml.cda.Section;
import org.openhealthtools.mdht.uml.hl7.datatypes.CE;

/**
 * Static helpers for CDA sections.
 */
public class SectionUtils {

    /**
     * The title text of the section. A section without title text is named by its code's display
     * name, or "Untitled section" without one. With includeCode, the section's code follows in
     * brackets, e.g. "Allergies [48765-2]", as the tree shows it.
     */
    public static String getTitle(Section section, boolean includeCode) {
        String result = "null";
        if (section != null) {
            CE code = section.getCode();
            if (section.getTitle() != null && section.getTitle().getText() != null
                    && !section.getTitle().getText().trim().isEmpty()) {
                result = section.getTitle().getText().trim();
            } else if (code != null && code.getDisplayName() != null && !code.getDisplayName().trim().isEmpty()) {
                result = code.getDisplayName().trim();
            } else {
                result = "Untitled section";
            }
            if (includeCode && code != null && code.getCode() != null && !code.getCode().trim().isEmpty()) {
                result = result + " [" + code.getCode().trim() + "]";
            }
        }
        return result;
    }
}
