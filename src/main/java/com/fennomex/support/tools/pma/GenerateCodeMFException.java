/*
 * Checked exception for a failed microflow code generation. GeneratePublishMF throws it with a
 * message naming the file, without attaching the underlying cause.
 */
package com.fennomex.support.tools.pma;

public class GenerateCodeMFException extends Exception {

    /**
     * @param message
     * @param cause
     */
    public GenerateCodeMFException(String message, Throwable cause) {
        super(message, cause);
    }

    public GenerateCodeMFException() {
    }

    /**
     * @param message
     */
    public GenerateCodeMFException(String message) {
        super(message);
    }

    /**
     * @param cause
     */
    public GenerateCodeMFException(Throwable cause) {
        super(cause);
    }

}
