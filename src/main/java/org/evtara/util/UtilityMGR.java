package org.evtara.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.faces.component.UICommand;
import javax.faces.component.UIOutput;
import javax.faces.event.ActionEvent;

import org.evtara.base.BaseDTO;
import org.primefaces.behavior.ajax.AjaxBehavior;
import org.primefaces.event.SelectEvent;

/**
 * Static helpers that managers share.
 */
public class UtilityMGR {

    /**
     * Deletes the child, of the DTO class in which the query class marker is nested, from the
     * parent (a stored child is marked deleted until the parent is saved) and queues the given
     * component for update.
     */
    public static void processDTODelete(BaseDTO parentDTO, Class<?> queryClass, BaseDTO childDTO, String clientIdToUpdate) throws Exception {
        if (queryClass.getDeclaringClass() != childDTO.getClass()) {
            throw new IllegalArgumentException(queryClass.getName() + " does not select " + childDTO.getClass().getSimpleName());
        }
        parentDTO.deleteChildDTO(childDTO);
        JsfUtils.setUpdateIds("processDTODelete ", new String[]{clientIdToUpdate});
    }

    /**
     * An action event for calling an action listener method from code.
     */
    public static ActionEvent getEmulatedActionEvent() {
        return new ActionEvent(new UICommand());
    }

    /**
     * A select event carrying the object, for calling a row select listener from code.
     */
    public static SelectEvent getEmulatedSelectEvent(Object object) {
        return new SelectEvent(new UIOutput(), new AjaxBehavior(), object);
    }

    public static String getFormattedDateTime(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
