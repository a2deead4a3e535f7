package com.oblatro.bankfusion.common;

import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.List;

/**
 * One line kind of a compare listing: the path to the objects shown one per line and the values
 * shown on each line. The list is live and never null.
 */
public class ComparatorMetaDataRow {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private String pathId;

    private List metaData = new ArrayList();

    /** Creates an empty row. */
    public ComparatorMetaDataRow() {
    }

    /** @return the path to the objects shown one per line */
    public String getPathId() {
        return pathId;
    }

    /** @param pathId the path to the objects shown one per line */
    public void setPathId(String pathId) {
        this.pathId = pathId;
    }

    /** @return the {@link ComparatorMetaData} values shown on each line, in order */
    public List getMetaData() {
        return metaData;
    }

    /** @param metaData the {@link ComparatorMetaData} values shown on each line, in order */
    public void setMetaData(List metaData) {
        this.metaData = metaData == null ? new ArrayList() : metaData;
    }
}
