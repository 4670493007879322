/*
 * Stand-in for org.opencds.support.util.DateUtils, outside code of the CDS service's maker that
 * cannot be had here. It holds only what the JAXB date adapters (Adapter1, Adapter2) call.
 */
package org.opencds.support.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Reads and writes dates and date-times as ISO text (2024-03-01, 2024-03-01T10:15:30); null in
 * gives null out.
 */
public class DateUtils {

    public static LocalDateTime parseDateTime(String value) {
        return value == null ? null : LocalDateTime.parse(value, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }

    public static String printDateTime(LocalDateTime value) {
        return value == null ? null : value.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }

    public static LocalDate parseDate(String value) {
        return value == null ? null : LocalDate.parse(value, DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public static String printDate(LocalDate value) {
        return value == null ? null : value.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }
}
