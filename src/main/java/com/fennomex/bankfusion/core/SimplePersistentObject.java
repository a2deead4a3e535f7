package com.fennomex.bankfusion.core;

import java.io.Serializable;
import java.util.Map;

/**
 * A business object kept in the database. The interfaces generated for BOs (<code>IBO&lt;id&gt;</code>)
 * extend it; their implementations extend {@link SimplePersistentObjectImpl}.
 */
public interface SimplePersistentObject extends Serializable {
    String cvsRevision = "$Revision: 1.1 $";

    /** @return the key of the object */
    String getBoID();

    void setBoID(String boID);

    /** @return the composite key of a BO with a composite key */
    Object getCompositeBOID();

    void setCompositeBOID(Object compositeBOID);

    /** @return the version number used for optimistic locking */
    int getVersionNum();

    /** @return the name of the BO */
    String getBOName();

    /** @return the fields of the object by field name */
    Map getDataMap();

    /**
     * Sets the fields of the object from a map like the one {@link #getDataMap()} gives.
     */
    void updateFromMap(Map dataMap) throws BankFusionException;

    /** @return the finder methods of the BO by name */
    Map getFinderMethods();
}
