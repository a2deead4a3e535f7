package com.fennomex.bankfusion.querybuilder;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One condition line of a {@link Query}: its text and the attributes mapped into its parameters,
 * in parameter order.
 */
public class QueryLine implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private String line = "";

    /** the attributes that give the line's parameters */
    private ArrayList mappings = new ArrayList();

    public QueryLine() {
    }

    /** @return the text of the condition, e.g. "f_ACCOUNTID = ?" */
    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    /** @return the attributes mapped into the parameters of the line */
    public List getMappings() {
        return mappings;
    }

    public void setMappings(ArrayList mappings) {
        this.mappings = mappings;
    }

    public String toString() {
        return line;
    }
}
