package com.oblatro.bankfusion.common;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * One value on a line of a compare listing: the path to the object holding it, the key of the
 * value in that object, and the title shown before it.
 */
public class ComparatorMetaData {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private String pathId;

    private String metaDataKey;

    private String displayTitle;

    /** Creates an empty value description. */
    public ComparatorMetaData() {
    }

    /** @return the path, from the line's object, to the object holding the value */
    public String getPathId() {
        return pathId;
    }

    /** @param pathId the path, from the line's object, to the object holding the value */
    public void setPathId(String pathId) {
        this.pathId = pathId;
    }

    /** @return the key of the value, e.g. a metadata id such as "004" */
    public String getMetaDataKey() {
        return metaDataKey;
    }

    /** @param metaDataKey the key of the value */
    public void setMetaDataKey(String metaDataKey) {
        this.metaDataKey = metaDataKey;
    }

    /** @return the title shown before the value, e.g. "Name = " */
    public String getDisplayTitle() {
        return displayTitle;
    }

    /** @param displayTitle the title shown before the value */
    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }
}
