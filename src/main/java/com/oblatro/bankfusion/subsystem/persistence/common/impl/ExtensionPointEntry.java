package com.oblatro.bankfusion.subsystem.persistence.common.impl;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;

/**
 * An extension point of a business object: the {@code <extensionPoint>} element of a BO descriptor.
 * The generated BO implementation registers {@link #getClassName()} under {@link #getName()}.
 */
public class ExtensionPointEntry implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private final String name;

    private final String className;

    private final String description;

    /**
     * @param name the extension point name (a metadata name or id)
     * @param className the class implementing the extension point
     * @param description free text
     */
    public ExtensionPointEntry(String name, String className, String description) {
        this.name = name;
        this.className = className;
        this.description = description;
    }

    /** @return the extension point name */
    public String getName() {
        return name;
    }

    /** @return the class implementing the extension point */
    public String getClassName() {
        return className;
    }

    /** @return the description, "" when none */
    public String getDescription() {
        return description;
    }
}
