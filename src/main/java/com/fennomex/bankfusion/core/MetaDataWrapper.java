package com.fennomex.bankfusion.core;

import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The concrete {@link Wrapper}: a table of metadata.
 */
public class MetaDataWrapper extends Wrapper {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    /**
     * An empty wrapper.
     */
    public MetaDataWrapper() {
    }

    /**
     * A copy of another wrapper's metadata table; the values themselves are shared.
     */
    public MetaDataWrapper(Wrapper wrapper) {
        getMetaData().putAll(wrapper.getMetaData());
    }

    /**
     * Wraps a wrappable and, in depth, every wrappable found among its property values and in the
     * lists among them. Wrappers, attributes and other values are kept as they are.
     *
     * @return a new wrapper holding the wrapped properties
     */
    public static Wrapper recursiveWrap(SimpleWrappableImpl wrappable) {
        return wrap(wrappable);
    }

    private static Wrapper wrap(Wrappable wrappable) {
        MetaDataWrapper wrapper = new MetaDataWrapper();
        for (Iterator it = wrappable.getMetaData().entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            wrapper.getMetaData().put(entry.getKey(), wrapValue(entry.getValue()));
        }
        return wrapper;
    }

    private static Object wrapValue(Object value) {
        if (value instanceof MetaData) {
            return value;
        }
        if (value instanceof Wrappable) {
            return wrap((Wrappable) value);
        }
        if (value instanceof List) {
            List wrapped = new ArrayList();
            for (Iterator it = ((List) value).iterator(); it.hasNext();) {
                wrapped.add(wrapValue(it.next()));
            }
            return wrapped;
        }
        return value;
    }
}
