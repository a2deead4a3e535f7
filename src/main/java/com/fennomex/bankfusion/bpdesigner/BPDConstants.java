package com.fennomex.bankfusion.bpdesigner;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * Constants of the business process designer.
 */
public final class BPDConstants {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    /** Separator of the parts of generated names (table names, column names, keys). */
    public static final char underScoreChar = '_';

    private BPDConstants() {
    }
}
