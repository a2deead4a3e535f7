package com.fennomex.bankfusion.bpdesigner.traversal;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * The visitor that a {@link StepTraversor} calls for every step of a microflow, in flow order.
 * <p>
 * Before each step, {@link #visit(NextStep)} announces the step that follows it on the route. A
 * plain step goes to {@link #visit(Step)}; the special kinds of step go to their own visit
 * methods, which by default treat them as plain steps. A conditional step is followed by its
 * routes: for each, {@link #visit(ConditonalRouteStart)}, the route's steps and
 * {@link #visit(ConditionalRouteEnd)}; then {@link #visit(AllConditionalRoutesDone)}. The
 * visitor can end the whole walk with {@link #setExit(boolean)}, and the current route with
 * {@link StepTraversor#setSkipRoute(boolean)}.
 */
public abstract class StepVisitorAdaptor {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    /** whether the traversal is to stop */
    private boolean exit = false;

    /**
     * @param exit true to stop the traversal after the current visit
     */
    public void setExit(boolean exit) {
        this.exit = exit;
    }

    /**
     * @return whether the traversal is to stop
     */
    public boolean isExit() {
        return exit;
    }

    /**
     * A plain step.
     */
    public abstract void visit(Step step);

    /**
     * Announces the step that follows the one about to be visited.
     */
    public abstract void visit(NextStep step);

    /**
     * The start of a route of a conditional step.
     */
    public abstract void visit(ConditonalRouteStart step);

    /**
     * The end of a route of a conditional step.
     */
    public abstract void visit(ConditionalRouteEnd step);

    /**
     * All routes of a conditional step are done.
     */
    public abstract void visit(AllConditionalRoutesDone step);

    /**
     * A step with several routes; by default a plain step.
     */
    public void visit(ConditionalStep step) {
        visit((Step) step);
    }

    /**
     * A step that begins a user transaction; by default a plain step.
     */
    public void visit(UserTransactionBeginStep step) {
        visit((Step) step);
    }

    /**
     * The end step; by default a plain step.
     */
    public void visit(EndStep step) {
        visit((Step) step);
    }

    /**
     * A sub-process step; by default a plain step.
     */
    public void visit(BusinessProcessStep step) {
        visit((Step) step);
    }

    /**
     * A Do step; by default a plain step.
     */
    public void visit(DoStep step) {
        visit((Step) step);
    }

    /**
     * A While step; by default a plain step.
     */
    public void visit(WhileStep step) {
        visit((Step) step);
    }

    /**
     * The start of a simple iteration; by default a plain step.
     */
    public void visit(SimpleIterationStartStep step) {
        visit((Step) step);
    }

    /**
     * The end of a simple iteration; by default a plain step.
     */
    public void visit(SimpleIterationEndStep step) {
        visit((Step) step);
    }

    /**
     * The start of a complex iteration; by default a plain step.
     */
    public void visit(ComplexIterationStartStep step) {
        visit((Step) step);
    }

    /**
     * The end of a complex iteration; by default a plain step.
     */
    public void visit(ComplexIterationEndStep step) {
        visit((Step) step);
    }
}
