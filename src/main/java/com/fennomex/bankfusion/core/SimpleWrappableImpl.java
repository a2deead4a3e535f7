package com.fennomex.bankfusion.core;

import com.fennomex.bankfusion.utils.Tracer;

import java.util.Hashtable;

/**
 * A plain {@link Wrappable}: a table of properties to be wrapped with
 * {@link MetaDataWrapper#recursiveWrap(SimpleWrappableImpl)}.
 */
public class SimpleWrappableImpl implements Wrappable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private final Hashtable properties = new Hashtable();

    public Hashtable getMetaData() {
        return properties;
    }

    /**
     * Stores a value under a metadata id; a null value removes the id.
     */
    public void setProperty(String key, Object value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }
}
