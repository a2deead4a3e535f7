/*
 * Wraps a sub-process BP step so traversal visitors can handle it through their own visit
 * overload.
 */
package com.fennomex.bankfusion.bpdesigner.traversal;

import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * A sub-process step ("BusinessProcess"): runs another microflow.
 */
public class BusinessProcessStep extends Step {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    BusinessProcessStep(Wrapper bpStep) {
        super(bpStep);
    }

    /**
     * Passing this selects the most specific visit overload for this type at compile time.
     */
    public void accept(StepVisitorAdaptor visitor) {
        visitor.visit(this);
    }
}
