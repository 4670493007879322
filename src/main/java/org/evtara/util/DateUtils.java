package org.evtara.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers that format and parse dates with a pattern.
 */
public class DateUtils {

    private static final LogUtils logger = LogUtils.getLogger(DateUtils.class);

    /**
     * Parses the text with the pattern; text that does not fit gives null.
     */
    public static Date parseDateFromString(String value, String pattern) {
        final String METHODNAME = "parseDateFromString ";
        Date result = null;
        if (value != null) {
            try {
                result = new SimpleDateFormat(pattern).parse(value);
            } catch (ParseException e) {
                logger.debug(METHODNAME, "not a date: ", value);
            }
        }
        return result;
    }

    public static String getFormattedDate(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
