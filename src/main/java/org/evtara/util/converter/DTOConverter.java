/*
 * Renders a selected BaseDTO as its uuid, and on submit turns the posted uuid back into the same
 * DTO object the component offered; no store is consulted. A pick list is searched through its
 * model's two lists, and any other component through its select item children.
 */
package org.evtara.util.converter;

import java.util.Collection;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItem;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;
import javax.faces.model.SelectItem;

import org.evtara.base.BaseDTO;
import org.primefaces.component.picklist.PickList;
import org.primefaces.model.DualListModel;

/**
 * Converts a DTO offered by a drop-down or a pick list to its uuid and back, by finding the
 * offered DTO with that uuid.
 */
@FacesConverter("dtoConverter")
public class DTOConverter implements Converter {

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        // getAsString gives an empty value for anything that is not a BaseDTO, and here that maps
        // back to no selection.
        if (value == null || value.isEmpty()) {
            return null;
        }
        // A pick list keeps its items in its DualListModel, so source is searched first and then
        // target, and an item moved between the lists is still found.
        if (component instanceof PickList) {
            DualListModel<?> model = (DualListModel<?>) ((PickList) component).getValue();
            Object result = find(model.getSource(), value);
            return result != null ? result : find(model.getTarget(), value);
        }
        // Children are tried in page order and the first match wins. A UISelectItems counts only
        // when its value is a Collection, so an array of items is never searched.
        for (UIComponent child : component.getChildren()) {
            Object result = null;
            if (child instanceof UISelectItems) {
                Object items = ((UISelectItems) child).getValue();
                result = items instanceof Collection ? find((Collection<?>) items, value) : null;
            } else if (child instanceof UISelectItem) {
                Object item = ((UISelectItem) child).getItemValue();
                result = item instanceof BaseDTO && value.equals(((BaseDTO) item).getUuid()) ? item : null;
            }
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    private Object find(Collection<?> items, String uuid) {
        for (Object item : items) {
            // Items may be SelectItem wrappers or the DTOs themselves, so a wrapper is unwrapped
            // to its value before the uuid is compared.
            Object candidate = item instanceof SelectItem ? ((SelectItem) item).getValue() : item;
            if (candidate instanceof BaseDTO && uuid.equals(((BaseDTO) candidate).getUuid())) {
                return candidate;
            }
        }
        return null;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        return value instanceof BaseDTO ? ((BaseDTO) value).getUuid() : "";
    }
}
