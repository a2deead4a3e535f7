package com.oblatro.bankfusion.subsystem.persistence.common.impl;

import com.fennomex.bankfusion.core.ExtensionPointHelper;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * An extension point of a business object: the {@code <extensionPoint>} element of a BO descriptor.
 * The generated BO implementation registers {@link #getClassName()} under {@link #getName()}.
 */
public class ExtensionPointEntry extends ExtensionPointHelper {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    /**
     * @param name the extension point name (a metadata name or id)
     * @param className the class implementing the extension point
     * @param description free text
     */
    public ExtensionPointEntry(String name, String className, String description) {
        super(name, className, description);
    }
}
