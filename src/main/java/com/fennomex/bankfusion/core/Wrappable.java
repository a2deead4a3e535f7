package com.fennomex.bankfusion.core;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * An object whose properties, keyed by three-digit metadata id, can be wrapped into a
 * {@link Wrapper} (see {@link MetaDataWrapper#recursiveWrap(SimpleWrappableImpl)}).
 */
public interface Wrappable extends Serializable {
    String cvsRevision = "$Revision: 1.1 $";

    /**
     * @return the live table of properties, metadata id to value
     */
    Hashtable getMetaData();
}
