package com.fennomex.bankfusion.bpdesigner.traversal;

import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * The end of a simple iteration ("EndSimpleIterator", or the partner of a
 * "StartSimpleIterator" step).
 */
public class SimpleIterationEndStep extends PairedStep {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    SimpleIterationEndStep(Wrapper bpStep) {
        super(bpStep);
    }

    public void accept(StepVisitorAdaptor visitor) {
        visitor.visit(this);
    }
}
