package com.fennomex.bankfusion.bpdesigner.traversal;

import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * A step with several routes leaving it (a "ConditionalFatom" step or a step with more than one
 * following step, e.g. one with alternate flows). The traversor follows each route in turn, between
 * {@link ConditonalRouteStart} and {@link ConditionalRouteEnd}, and ends with
 * {@link AllConditionalRoutesDone}.
 */
public class ConditionalStep extends Step {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    ConditionalStep(Wrapper bpStep) {
        super(bpStep);
    }

    public void accept(StepVisitorAdaptor visitor) {
        visitor.visit(this);
    }
}
