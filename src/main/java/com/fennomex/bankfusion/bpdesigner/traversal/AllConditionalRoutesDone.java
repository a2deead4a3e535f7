package com.fennomex.bankfusion.bpdesigner.traversal;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * Visited after the last route of a {@link ConditionalStep}: closes what the conditional step
 * opened.
 */
public class AllConditionalRoutesDone {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    /** the conditional step's id */
    private final String routeID;

    AllConditionalRoutesDone(String routeID) {
        this.routeID = routeID;
    }

    /**
     * @return the id of the conditional step whose routes are done
     */
    public String getRouteID() {
        return routeID;
    }

    public void accept(StepVisitorAdaptor visitor) {
        visitor.visit(this);
    }
}
