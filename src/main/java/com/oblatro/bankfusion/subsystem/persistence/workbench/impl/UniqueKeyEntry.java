package com.oblatro.bankfusion.subsystem.persistence.workbench.impl;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;

/**
 * A unique key of a business object: the {@code <uniqueKey>} element of a BO descriptor, its name
 * and the comma-separated ids of its attributes.
 */
public class UniqueKeyEntry implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private final String uniqueKeyName;

    private final String attributeNames;

    /**
     * @param uniqueKeyName the constraint name
     * @param attributeNames the attribute ids, comma-separated, e.g. "branch,accountNo"
     */
    public UniqueKeyEntry(String uniqueKeyName, String attributeNames) {
        this.uniqueKeyName = uniqueKeyName;
        this.attributeNames = attributeNames;
    }

    /** @return the constraint name */
    public String getUniqueKeyName() {
        return uniqueKeyName;
    }

    /** @return the attribute ids, comma-separated */
    public String getAttributeNames() {
        return attributeNames;
    }
}
