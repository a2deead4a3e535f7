package com.fennomex.support.tools.pma;

/**
 * Exception raised in re publishing of microflow
 */
public class RePublishMFException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Offers the four standard Exception constructors, so a cause can be chained with or without a
     * message.
     */
    public RePublishMFException() {
        super();
    }

    public RePublishMFException(String messaage) {
        super(messaage);
    }

    /**
     * Constructor
     * 
     * @param cause
     */
    public RePublishMFException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor
     * 
     * @param message
     * @param cause
     */
    public RePublishMFException(String message, Throwable cause) {
        super(message, cause);
    }
}
