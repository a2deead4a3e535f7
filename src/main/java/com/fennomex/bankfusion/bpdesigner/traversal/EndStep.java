/*
 * Wraps the microflow's end BP step so traversal visitors can handle it separately from ordinary
 * steps.
 */
package com.fennomex.bankfusion.bpdesigner.traversal;

import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * The end step of the microflow ("EndFatom").
 */
public class EndStep extends Step {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    /**
     * Package-private, so only classes of the traversal package create it from a BP step wrapper.
     */
    EndStep(Wrapper bpStep) {
        super(bpStep);
    }

    public void accept(StepVisitorAdaptor visitor) {
        visitor.visit(this);
    }
}
