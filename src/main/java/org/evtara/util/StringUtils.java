package org.evtara.util;

import java.util.Comparator;
import java.util.List;

/**
 * Static helpers for strings.
 */
public class StringUtils {

    /**
     * True for null, empty or blank text.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Joins the items with the separator; null gives an empty string.
     */
    public static String getStringFromArray(List<String> items, String separator) {
        return items == null ? "" : String.join(separator, items);
    }

    /**
     * Orders text ignoring case, null first.
     */
    public static int compareIgnoreCase(String value1, String value2) {
        return Comparator.nullsFirst(Comparator.comparing((String value) -> value.toLowerCase())).compare(value1, value2);
    }
}
