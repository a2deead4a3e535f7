package com.fennomex.bankfusion.bpdesigner.traversal;

import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * The start of one route of a {@link ConditionalStep}, visited before the route's steps. Route n
 * is the n-th link leaving the conditional step (its "026" list, counted from 0): the route
 * taken when the conditional step's result (or the alternate flow's branching number) is n.
 */
public class ConditonalRouteStart {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    /** the first BP step of the route */
    private final Wrapper bpStep;

    private final int routeNumber;

    private final String routeID;

    ConditonalRouteStart(Wrapper bpStep, int routeNumber, String routeID) {
        this.bpStep = bpStep;
        this.routeNumber = routeNumber;
        this.routeID = routeID;
    }

    /**
     * @return the number of the route, from 0
     */
    public int getRouteNumber() {
        return routeNumber;
    }

    /**
     * @return the id of the route: the conditional step's id, "_" and the route number
     */
    public String getRouteID() {
        return routeID;
    }

    /**
     * @return the first BP step of the route
     */
    public Wrapper getBpStep() {
        return bpStep;
    }

    /**
     * @return the step wrapper of the route's first step
     */
    public Wrapper getStepWrapper() {
        return Step.fatomOf(bpStep);
    }

    /**
     * @return whether the route's first step is a merge point (routes meet there), which may
     *         already have been visited on an earlier route
     */
    public boolean isMergePoint() {
        return Step.isMergePoint(bpStep);
    }

    public void accept(StepVisitorAdaptor visitor) {
        visitor.visit(this);
    }
}
