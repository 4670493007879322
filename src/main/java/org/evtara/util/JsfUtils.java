package org.evtara.util;

import javax.faces.component.EditableValueHolder;
import javax.faces.component.visit.VisitContext;
import javax.faces.component.visit.VisitResult;
import javax.faces.context.FacesContext;

import org.primefaces.context.RequestContext;

/**
 * Static helpers over the current faces request.
 */
public class JsfUtils {

    /**
     * Resets every input of the view, so that each shows its model value again.
     */
    public static void resetEditableValueHolder() {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        if (facesContext != null && facesContext.getViewRoot() != null) {
            facesContext.getViewRoot().visitTree(VisitContext.createVisitContext(facesContext), (context, component) -> {
                if (component instanceof EditableValueHolder) {
                    ((EditableValueHolder) component).resetValue();
                }
                return VisitResult.ACCEPT;
            });
        }
    }

    /**
     * Queues the components with the given client ids for update by the current ajax request.
     */
    public static void setUpdateIds(String methodName, String[] clientIds) {
        RequestContext requestContext = RequestContext.getCurrentInstance();
        if (requestContext != null) {
            for (String clientId : clientIds) {
                if (clientId != null) {
                    requestContext.update(clientId);
                }
            }
        }
    }
}
