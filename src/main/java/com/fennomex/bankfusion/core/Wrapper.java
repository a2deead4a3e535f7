package com.fennomex.bankfusion.core;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * The metadata of one artefact (a step, feature, filter, attribute type, expression, microflow ...),
 * identified by its resource id (property "300"). Written to descriptor files with
 * ObjectOutputStream and sent to the server as it is.
 */
public abstract class Wrapper extends MetaData {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    /** metadata id of the resource id */
    public static final String RESOURCE_ID = "300";

    /**
     * @return the resource id (property "300")
     */
    public String getResourceID() {
        Object id = getProperty(RESOURCE_ID);
        return id == null ? null : id.toString();
    }
}
