package com.fennomex.bankfusion.bpdesigner.traversal;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * The end of one route of a {@link ConditionalStep}: visited when the route's steps are done (at
 * the end of the flow, or where the route meets a step visited on an earlier route).
 */
public class ConditionalRouteEnd {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private final String routeID;

    private final int routeNumber;

    ConditionalRouteEnd(String routeID, int routeNumber) {
        this.routeID = routeID;
        this.routeNumber = routeNumber;
    }

    /**
     * @return the id of the route, as given by {@link ConditonalRouteStart#getRouteID()}
     */
    public String getRouteID() {
        return routeID;
    }

    /**
     * @return the number of the route, from 0
     */
    public int getRouteNumber() {
        return routeNumber;
    }

    public void accept(StepVisitorAdaptor visitor) {
        visitor.visit(this);
    }
}
