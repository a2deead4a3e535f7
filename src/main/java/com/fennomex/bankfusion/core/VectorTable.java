package com.fennomex.bankfusion.core;

import com.fennomex.bankfusion.utils.Tracer;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The value of a VECTOR attribute: a table whose rows are {@link ValueObject}s (column name to
 * value). A row whose "SELECT" column is true is the selected row.
 */
public class VectorTable extends Vector {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    /** the column that marks the selected row */
    public static final String SELECT_COLUMN = "SELECT";

    /** the step that filled the table, for paging */
    private String stepID;

    /**
     * An empty table.
     */
    public VectorTable() {
    }

    /**
     * A table of one row.
     *
     * @param row column name to value
     */
    public VectorTable(Hashtable row) {
        add(new ValueObject(row));
    }

    /**
     * @param row index of a row
     * @return a copy of the row's columns
     */
    public HashMap getRowTagsAsFields(int row) {
        return new HashMap(((ValueObject) get(row)).getDisplayProperties());
    }

    /**
     * @return the columns of the first row whose "SELECT" column is true ("true", "Y" or
     *         Boolean.TRUE), or null when no row is selected
     */
    public Map getSelectedRowTags() {
        for (Iterator it = iterator(); it.hasNext();) {
            Object row = it.next();
            if (row instanceof ValueObject) {
                Object select = ((ValueObject) row).getDisplayProperties().get(SELECT_COLUMN);
                if (select != null && ("true".equalsIgnoreCase(select.toString()) || "Y".equalsIgnoreCase(select.toString()))) {
                    return new HashMap(((ValueObject) row).getDisplayProperties());
                }
            }
        }
        return null;
    }

    public String getStepID() {
        return stepID;
    }

    public void setStepID(String stepID) {
        this.stepID = stepID;
    }
}
