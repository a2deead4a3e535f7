/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.messaging.core;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Describes a message a step sends or receives: its properties by three-digit id.
 */
public class MessageDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Hashtable metaData = new Hashtable();

    /** @return the live table of properties */
    public Hashtable getMetaData() {
        return metaData;
    }
}
