/*
 * Checked exception with empty, message-only and cause-only constructors, each passing its
 * argument straight to Exception.
 */
package com.fennomex.support.tools.pma;

public class PublishXSDException extends Exception {
    public PublishXSDException() {
        super();
    }

    public PublishXSDException(String message) {
        super(message);
    }

    public PublishXSDException(Throwable cause) {
        super(cause);
    }

    private static final long serialVersionUID = 1L;
}
