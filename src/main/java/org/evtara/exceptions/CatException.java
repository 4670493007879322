package org.evtara.exceptions;

/**
 * Checked exception of the application; its message is shown to the user.
 */
public class CatException extends Exception {

    private static final long serialVersionUID = 1L;

    public CatException(String message) {
        super(message);
    }

    public CatException(String message, Throwable cause) {
        super(message, cause);
    }
}
