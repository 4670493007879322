/*
 * Formats messages from a resource bundle and shows them as global FacesMessages. The three
 * display methods share display, which formats through getMessage, logs at INFO and, within a
 * faces request, adds the message; errors also mark validation failed. getMessage is static and
 * also works outside a faces request.
 */
package org.evtara.util;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

/**
 * Shows messages from the bundle org.evtara.messages to the user as FacesMessages; without a
 * faces request they are only logged.
 */
public class MessageMGR implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final LogUtils logger = LogUtils.getLogger(MessageMGR.class);

    public void displayInfo(String messageId, Object[] args) {
        display(FacesMessage.SEVERITY_INFO, messageId, args);
    }

    public void displayWarn(String messageId, Object[] args) {
        display(FacesMessage.SEVERITY_WARN, messageId, args);
    }

    public void displayError(String messageId, Object[] args) {
        display(FacesMessage.SEVERITY_ERROR, messageId, args);
    }

    public static String getMessage(String messageId, Object[] args) {
        String pattern;
        try {
            // An id missing from the bundle becomes its own pattern.
            pattern = ResourceBundle.getBundle("org.evtara.messages").getString(messageId);
        } catch (MissingResourceException e) {
            pattern = messageId;
        }
        // Arguments that a manager does not give (some give only a name) are shown empty.
        Object[] allArgs = new Object[new MessageFormat(pattern).getFormatsByArgumentIndex().length];
        Arrays.fill(allArgs, "");
        if (args != null) {
            // Extra arguments are dropped; with args {"X"} the result above is "X saved as".
            System.arraycopy(args, 0, allArgs, 0, Math.min(args.length, allArgs.length));
        }
        // trim removes the space left before an empty trailing argument.
        return MessageFormat.format(pattern, allArgs).trim();
    }

    private void display(FacesMessage.Severity severity, String messageId, Object[] args) {
        final String METHODNAME = "display ";
        String text = getMessage(messageId, args);
        logger.info(METHODNAME, severity, " ", text);
        FacesContext facesContext = FacesContext.getCurrentInstance();
        if (facesContext != null) {
            // A null client id makes the message global; the text is the summary and the detail is
            // null.
            facesContext.addMessage(null, new FacesMessage(severity, text, null));
            if (severity == FacesMessage.SEVERITY_ERROR) {
                // Flags the request as failed validation, so the page can tell that an error was
                // shown.
                facesContext.validationFailed();
            }
        }
    }
}
