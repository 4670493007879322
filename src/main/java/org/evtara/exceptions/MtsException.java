package org.evtara.exceptions;

/**
 * Checked exception of the application; its message is shown to the user.
 */
public class MtsException extends Exception {

    private static final long serialVersionUID = 1L;

    public MtsException(String message) {
        super(message);
    }

    public MtsException(String message, Throwable cause) {
        super(message, cause);
    }
}
