package com.fennomex.bankfusion.core;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * An error of the platform, with the message number that callers compare (for example 10500003
 * "already exists" from the server, -2633 "not published"). Unchecked; it crosses the connection
 * to the server as a returned value.
 */
public class BankFusionException extends RuntimeException {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    /** the number of the error; 0 when it has none */
    private final int messageNumber;

    public BankFusionException() {
        this.messageNumber = 0;
    }

    /**
     * Wraps another error; its number is kept when it is a BankFusionException too.
     */
    public BankFusionException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.messageNumber = cause instanceof BankFusionException ? ((BankFusionException) cause).getMessageNumber() : 0;
    }

    public BankFusionException(int messageNumber, String message) {
        super(message);
        this.messageNumber = messageNumber;
    }

    /**
     * @return the number of the error
     */
    public int getMessageNumber() {
        return messageNumber;
    }

    /**
     * @return the message to show to the user
     */
    public String getLocalisedMessage() {
        return getLocalizedMessage();
    }
}
