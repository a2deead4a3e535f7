package com.fennomex.bankfusion.bpdesigner.traversal;

import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * Announces, just before a step is visited, the step that will follow it on the current route, so
 * the visitor can decide whether the visited step ends a group (e.g. when the following step
 * starts a loop or is a merge point). A step with no single following step (the end of a route,
 * or a conditional step whose routes follow) is announced with no following step: both getters
 * then give null.
 */
public class NextStep {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    /** the BP step that follows, or null */
    private final Wrapper bpStep;

    NextStep(Wrapper bpStep) {
        this.bpStep = bpStep;
    }

    /**
     * @return the BP step that follows (with its links "026", "043" and loop partner "030"), or
     *         null when no single step follows
     */
    public Wrapper getBpStep() {
        return bpStep;
    }

    /**
     * @return the step wrapper of the step that follows, or null when no single step follows
     */
    public Wrapper getStepWrapper() {
        return Step.fatomOf(bpStep);
    }

    public void accept(StepVisitorAdaptor visitor) {
        visitor.visit(this);
    }
}
