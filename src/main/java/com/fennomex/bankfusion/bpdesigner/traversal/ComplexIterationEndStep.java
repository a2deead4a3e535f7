package com.fennomex.bankfusion.bpdesigner.traversal;

import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * The end of a complex iteration ("EndComplexIterator", or the partner of a
 * "StartComplexIterator" step).
 */
public class ComplexIterationEndStep extends PairedStep {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    ComplexIterationEndStep(Wrapper bpStep) {
        super(bpStep);
    }

    public void accept(StepVisitorAdaptor visitor) {
        visitor.visit(this);
    }
}
