/*
 * Works like the date-time adapter but binds date-only LocalDate values through the DateUtils date
 * methods.
 */
package org.evtara.util.support.data.cds;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.time.LocalDate;

import org.opencds.support.util.DateUtils;

public class Adapter2 extends XmlAdapter<String, LocalDate> {

    @Override
    public LocalDate unmarshal(final String value) {
        return DateUtils.parseDate(value);
    }

    /**
     * JAXB calls this when writing XML.
     */
    @Override
    public String marshal(final LocalDate value) {
        return DateUtils.printDate(value);
    }
}
