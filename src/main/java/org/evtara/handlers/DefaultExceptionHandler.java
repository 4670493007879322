package org.evtara.handlers;

import org.evtara.util.LogUtils;
import org.evtara.util.MessageMGR;

/**
 * Logs an exception and shows its message to the user, so that an action never ends in an
 * error page.
 */
public class DefaultExceptionHandler {

    public static void handleException(Exception e, Class<?> sourceClass) {
        final String METHODNAME = "handleException ";
        LogUtils.getLogger(sourceClass).error(METHODNAME, e.getClass().getSimpleName(), ": ", e.getMessage(), e);
        Throwable cause = e;
        while (cause.getCause() != null && cause.getMessage() == null) {
            cause = cause.getCause();
        }
        String text = cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName();
        new MessageMGR().displayError("exception", new Object[]{text});
    }
}
