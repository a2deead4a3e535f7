package com.fennomex.bankfusion.core;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;

/**
 * The value of a tag that was left undefined (as opposed to set to null). There is one instance.
 */
public final class BFUndefined implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private static final BFUndefined INSTANCE = new BFUndefined();

    private BFUndefined() {
    }

    /**
     * @return the undefined value
     */
    public static BFUndefined getInstance() {
        return INSTANCE;
    }

    private Object readResolve() {
        return INSTANCE;
    }

    public String toString() {
        return "UNDEFINED";
    }
}
