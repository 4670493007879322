package org.evtara.util.converter;

import java.util.Date;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import org.evtara.util.DateUtils;
import org.evtara.util.StringUtils;

/**
 * Converts the text of a generated rule date input (MM/dd/yyyy) to a Date and back. An empty
 * field, or text that is not such a date, gives null, so that a required input asks for it.
 */
public class NullDateConverter implements Converter {

    private static final String PATTERN = "MM/dd/yyyy";

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        return StringUtils.isEmpty(value) ? null : DateUtils.parseDateFromString(value, PATTERN);
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        String result = "";
        if (value instanceof Date) {
            result = DateUtils.getFormattedDate((Date) value, PATTERN);
        } else if (value != null) {
            result = value.toString();
        }
        return result;
    }
}
