package com.oblatro.bankfusion.common;

import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.List;

/**
 * A top-level part of a compare listing: the path to the objects it lists, the rows shown for each
 * of them, and the ids of the metadata groups shown under each. The lists are live and never null.
 */
public class ComparatorParentGroup {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private String pathId;

    private List metaDataRow = new ArrayList();

    private List includeMetaDataGroup = new ArrayList();

    /** Creates an empty parent group. */
    public ComparatorParentGroup() {
    }

    /** @return the path, from the artefact, to the objects this group lists */
    public String getPathId() {
        return pathId;
    }

    /** @param pathId the path, from the artefact, to the objects this group lists */
    public void setPathId(String pathId) {
        this.pathId = pathId;
    }

    /** @return the {@link ComparatorMetaDataRow}s shown for each object */
    public List getMetaDataRow() {
        return metaDataRow;
    }

    /** @param metaDataRow the {@link ComparatorMetaDataRow}s shown for each object */
    public void setMetaDataRow(List metaDataRow) {
        this.metaDataRow = metaDataRow == null ? new ArrayList() : metaDataRow;
    }

    /** @return the group ids (Strings) of the {@link ComparatorMetaDataGroup}s shown for each object */
    public List getIncludeMetaDataGroup() {
        return includeMetaDataGroup;
    }

    /** @param includeMetaDataGroup the group ids of the metadata groups shown for each object */
    public void setIncludeMetaDataGroup(List includeMetaDataGroup) {
        this.includeMetaDataGroup = includeMetaDataGroup == null ? new ArrayList() : includeMetaDataGroup;
    }
}
