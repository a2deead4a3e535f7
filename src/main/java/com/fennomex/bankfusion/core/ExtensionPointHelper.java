/*
 * Holds one extension point of a step as a serializable, unchangeable record of name, implementing
 * class and description, all set by the constructor. Two records are equal when all three fields
 * match, with nulls allowed.
 */
package com.fennomex.bankfusion.core;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;

/**
 * An extension point of a step: its name, the class that implements it and a description.
 */
public class ExtensionPointHelper implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private final String name;

    private final String className;

    private final String description;

    public ExtensionPointHelper(String name, String className, String description) {
        this.name = name;
        this.className = className;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public String getDescription() {
        return description;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ExtensionPointHelper)) {
            return false;
        }
        ExtensionPointHelper other = (ExtensionPointHelper) obj;
        return same(name, other.name) && same(className, other.className) && same(description, other.description);
    }

    /**
     * Null-tolerant equality: two nulls match, and a null never matches a non-null value.
     */
    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        // Leaves out the description, which keeps the hash consistent with equals because equal
        // records share name and class. A null field counts as 0.
        return (name == null ? 0 : name.hashCode()) * 31 + (className == null ? 0 : className.hashCode());
    }

    public String toString() {
        // Prints a null field as "null".
        return name + " (" + className + ")";
    }
}
