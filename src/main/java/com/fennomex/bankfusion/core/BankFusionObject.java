package com.fennomex.bankfusion.core;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;

/**
 * The value of an attribute of data type OBJECT: a serializable object of the platform. Instances
 * carry no state of their own, so any two are equal.
 */
public class BankFusionObject implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    public BankFusionObject() {
    }

    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass();
    }

    public int hashCode() {
        return getClass().hashCode();
    }
}
