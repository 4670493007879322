package org.evtara.exceptions;

/**
 * Checked exception of the application; its message is shown to the user.
 */
public class ConstraintViolationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConstraintViolationException(String message) {
        super(message);
    }

    public ConstraintViolationException(String message, Throwable cause) {
        super(message, cause);
    }
}
