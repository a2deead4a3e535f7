/*
 * Checked exception for a failed microflow publish. doPublishMF throws it when nothing was
 * published or the publish step fails, with a message naming the file.
 */
package com.fennomex.support.tools.pma;

public class PublishMFException extends Exception {

    /** The serialVersionUID. */

    private static final long serialVersionUID = 1L;

    /**
     * @param message
     * @param cause
     */
    public PublishMFException(String message, Throwable cause) {
        super(message, cause);
    }

    public PublishMFException() {
        super();
    }

    /**
     * @param message
     */
    public PublishMFException(String message) {
        super(message);

    }

    /**
     * @param cause
     */
    public PublishMFException(Throwable cause) {
        super(cause);

    }

}
