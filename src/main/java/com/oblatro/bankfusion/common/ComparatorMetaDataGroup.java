package com.oblatro.bankfusion.common;

import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled group of a compare listing, included by parent groups through its id: the path to the
 * objects it lists and the rows shown for each. The list is live and never null.
 */
public class ComparatorMetaDataGroup {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private String groupId;

    private String label;

    private String pathId;

    private List metaDataRow = new ArrayList();

    /** Creates an empty group. */
    public ComparatorMetaDataGroup() {
    }

    /** @return the id parent groups include this group by */
    public String getGroupId() {
        return groupId;
    }

    /** @param groupId the id parent groups include this group by */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /** @return the label shown above the group */
    public String getLabel() {
        return label;
    }

    /** @param label the label shown above the group */
    public void setLabel(String label) {
        this.label = label;
    }

    /** @return the path, from the parent group's object, to the objects this group lists */
    public String getPathId() {
        return pathId;
    }

    /** @param pathId the path, from the parent group's object, to the objects this group lists */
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
}
