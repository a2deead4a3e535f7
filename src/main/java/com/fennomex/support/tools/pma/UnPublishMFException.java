/*
 * Checked exception offering the four usual Exception constructors, each passing its message and
 * cause to the superclass unchanged.
 */
package com.fennomex.support.tools.pma;

public class UnPublishMFException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnPublishMFException() {
        super();
    }

    /**
     * @param message
     */
    public UnPublishMFException(String message) {
        super(message);
    }

    /**
     * Constructor
     * 
     * @param cause
     */
    public UnPublishMFException(Throwable cause) {
        // With only a cause, the message becomes the cause's toString, or null when the cause is
        // null.
        super(cause);
    }

    /**
     * Constructor
     * 
     * @param message
     * @param cause
     */
    public UnPublishMFException(String message, Throwable cause) {
        super(message, cause);
    }
}
