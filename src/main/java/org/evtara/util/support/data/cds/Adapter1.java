/*
 * Converts XML text to and from LocalDateTime for JAXB binding, handing all parsing and printing
 * to DateUtils.
 */
package org.evtara.util.support.data.cds;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.time.LocalDateTime;

import org.opencds.support.util.DateUtils;

public class Adapter1 extends XmlAdapter<String, LocalDateTime> {

    /**
     * JAXB calls this when reading XML text.
     */
    @Override
    public LocalDateTime unmarshal(final String value) {
        return DateUtils.parseDateTime(value);
    }

    @Override
    public String marshal(final LocalDateTime value) {
        return DateUtils.printDateTime(value);
    }
}
