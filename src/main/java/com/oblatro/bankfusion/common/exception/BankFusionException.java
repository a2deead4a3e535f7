package com.oblatro.bankfusion.common.exception;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * The platform error as raised by the common layer. It is a
 * {@link com.fennomex.bankfusion.core.BankFusionException}, so every caller that checks that type and
 * its message number sees it too.
 */
public class BankFusionException extends com.fennomex.bankfusion.core.BankFusionException {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    public BankFusionException(int messageNumber, String message) {
        super(messageNumber, message);
    }

    public BankFusionException(Exception cause) {
        super(cause);
    }
}
