package org.evtara.util.converter;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

/**
 * Converts the text of a generated rule input. The null string stands for a value not entered:
 * it shows as an empty field, and an empty field gives it back, so that a rule value always holds
 * text.
 */
public class NullStringConverter implements Converter {

    /**
     * The text a rule value holds when it has no value of its own.
     */
    public static String nullString = "null";

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        return value == null || value.isEmpty() ? nullString : value;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        return value == null || nullString.equals(value) ? "" : value.toString();
    }
}
