package com.fennomex.bankfusion.core;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A set of properties keyed by three-digit metadata id ("004" name, "300" resource id, ... see
 * {@link MetaDataEnum}). Descriptors, steps and attribute types are held, serialized and sent to the
 * server in this form.
 */
public class MetaData implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    /** metadata id of the name */
    public static final String NAME = "004";

    /** the properties, metadata id to value */
    private Hashtable metaData = new Hashtable();

    /**
     * @return the live table of properties: changes to it change this object
     */
    public Hashtable getMetaData() {
        return metaData;
    }

    /**
     * Replaces the table of properties by the given one, which is then shared (generated code uses
     * this to give several objects the same table).
     */
    public void setMetaData(Hashtable metaData) {
        this.metaData = metaData == null ? new Hashtable() : metaData;
    }

    /**
     * @param key a metadata id
     * @return the value stored under the id, or null
     */
    public Object getProperty(String key) {
        return metaData.get(key);
    }

    /**
     * Stores a value under a metadata id; a null value removes the id.
     */
    public void setProperty(String key, Object value) {
        if (value == null) {
            metaData.remove(key);
        } else {
            metaData.put(key, value);
        }
    }

    /**
     * @return the name (property "004")
     */
    public String getName() {
        Object name = metaData.get(NAME);
        return name == null ? null : name.toString();
    }

    public String toString() {
        return getClass().getName() + metaData;
    }
}
