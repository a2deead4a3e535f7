package com.fennomex.bankfusion.bpdesigner.traversal;

import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * The start of a complex (table) iteration ("StartComplexIterator"), paired with its
 * {@link ComplexIterationEndStep}.
 */
public class ComplexIterationStartStep extends PairedStep {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    ComplexIterationStartStep(Wrapper bpStep) {
        super(bpStep);
    }

    public void accept(StepVisitorAdaptor visitor) {
        visitor.visit(this);
    }
}
