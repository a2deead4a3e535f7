package com.fennomex.bankfusion.core;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * One row of a {@link VectorTable}: column name to value.
 */
public class ValueObject implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private final Hashtable displayProperties = new Hashtable();

    public ValueObject() {
    }

    /**
     * A row holding the non-null entries of the given map.
     */
    public ValueObject(Map properties) {
        for (Object key : properties.keySet()) {
            Object value = properties.get(key);
            if (key != null && value != null) {
                displayProperties.put(key, value);
            }
        }
    }

    /**
     * @return the live table of the row's columns: column name to value
     */
    public Hashtable getDisplayProperties() {
        return displayProperties;
    }

    public boolean equals(Object obj) {
        return obj instanceof ValueObject && displayProperties.equals(((ValueObject) obj).displayProperties);
    }

    public int hashCode() {
        return displayProperties.hashCode();
    }

    public String toString() {
        return displayProperties.toString();
    }
}
