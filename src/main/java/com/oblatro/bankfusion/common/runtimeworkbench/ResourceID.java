package com.oblatro.bankfusion.common.runtimeworkbench;

import com.fennomex.bankfusion.utils.Tracer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The resource ids of the designer's own steps: the start and end of a microflow, conditions,
 * loops, transactions and save points. Unlike published activity steps they carry no user defined
 * fields.
 */
public class ResourceID {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final List<String> IDS = Collections.unmodifiableList(Arrays.asList(new String[] { "StartFatom",
            "EndFatom", "ConditionalFatom", "StartSimpleIterator", "StartComplexIterator", "DoFatom", "WhileFatom",
            "BeginTransactionFatom", "CommitTransactionFatom", "RollbackTransactionFatom", "SavePoint" }));

    private ResourceID() {
    }

    /** @return the resource ids of the designer's own steps */
    public static List<String> getIDs() {
        return IDS;
    }
}
