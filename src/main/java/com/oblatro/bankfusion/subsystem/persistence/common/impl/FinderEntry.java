package com.oblatro.bankfusion.subsystem.persistence.common.impl;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A finder method of a business object: the {@code <finder>} element of a BO descriptor, with the
 * attribute ids it takes as parameters in order.
 */
public class FinderEntry implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private final String methodName;

    private final String className;

    private final ArrayList params;

    /**
     * @param methodName the finder's name, e.g. "findByCustomer"
     * @param className the class that runs the finder, or null when the BO's default query does
     * @param params the attribute ids of the parameters, in order
     */
    public FinderEntry(String methodName, String className, List params) {
        this.methodName = methodName;
        this.className = className;
        this.params = new ArrayList(params);
    }

    /** @return the finder's name */
    public String getMethodName() {
        return methodName;
    }

    /** @return the class that runs the finder, or null when none is named */
    public String getClassName() {
        return className;
    }

    /** @return the attribute ids of the parameters, in order (Strings) */
    public List getParams() {
        return params;
    }
}
