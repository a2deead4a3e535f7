/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.microflow;

/**
 * A business event raised by a step, which an alternate flow of the microflow can handle.
 */
public class HandleableException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int messageNumber;

    private final String severityString;

    /**
     * @param messageNumber the event number
     * @param severityString "E", "W" or "I"
     * @param message the text
     */
    public HandleableException(int messageNumber, String severityString, String message) {
        super(message);
        this.messageNumber = messageNumber;
        this.severityString = severityString;
    }

    /** @return the event number */
    public int getMessageNumber() {
        return messageNumber;
    }

    /** @return "E", "W" or "I" */
    public String getSeverityString() {
        return severityString;
    }
}
