package com.fennomex.bankfusion.bpdesigner.traversal;

import com.fennomex.bankfusion.core.MetaDataEnum;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Walks the steps of a microflow in flow order and passes each to a {@link StepVisitorAdaptor}.
 * <p>
 * The walk starts at the first BP step of the publish wrapper's "039" list (the start step, see
 * {@code PublishHelper}) and follows the links ("026"). For each step it first visits a
 * {@link NextStep} naming the step that follows, then the step itself as the kind it is:
 * <ul>
 * <li>{@link ConditionalStep}: a "ConditionalFatom" step, or any step with more than one link
 * leaving it. Its routes are walked one after the other, route n being the n-th link: each
 * between a {@link ConditonalRouteStart} and a {@link ConditionalRouteEnd}, then
 * {@link AllConditionalRoutesDone}. A route goes on through the step where routes meet, so the
 * first route that reaches a merge point walks on from there; later routes end where they reach
 * it.</li>
 * <li>{@link EndStep} ("EndFatom"), {@link BusinessProcessStep} ("BusinessProcess"),
 * {@link UserTransactionBeginStep} ("BeginTransactionFatom");</li>
 * <li>loop ends, paired by their BP steps' property "030": {@link SimpleIterationStartStep}
 * ("StartSimpleIterator") and {@link SimpleIterationEndStep} ("EndSimpleIterator" or the partner of
 * a simple iteration start), {@link ComplexIterationStartStep} ("StartComplexIterator") and
 * {@link ComplexIterationEndStep}, {@link DoStep} ("DoFatom"), {@link WhileStep}
 * ("WhileFatom");</li>
 * <li>{@link Step}: every other step.</li>
 * </ul>
 * A step reached a second time (a merge point already walked on an earlier route) is passed to
 * the visitor once more, so it can refer to what it made of it, and ends the route. The visitor
 * ends the current route earlier with {@link #setSkipRoute(boolean)} and the whole walk with
 * {@link StepVisitorAdaptor#setExit(boolean)}.
 */
public class StepTraversor {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final Log LOG = LogFactory.getLog(StepTraversor.class.getName());

    private static final String CONDITIONAL = "ConditionalFatom";

    private static final String END = "EndFatom";

    private static final String SUB_PROCESS = "BusinessProcess";

    private static final String BEGIN_TRANSACTION = "BeginTransactionFatom";

    private static final String START_SIMPLE_ITERATOR = "StartSimpleIterator";

    private static final String END_SIMPLE_ITERATOR = "EndSimpleIterator";

    private static final String START_COMPLEX_ITERATOR = "StartComplexIterator";

    private static final String END_COMPLEX_ITERATOR = "EndComplexIterator";

    private static final String DO = "DoFatom";

    private static final String WHILE = "WhileFatom";

    /** the BP steps of the microflow */
    private final List bpSteps;

    /** the BP steps walked so far */
    private Set visited;

    /** whether the visitor asked to end the current route */
    private boolean skipRoute = false;

    /**
     * @param bpWrapper the publish wrapper of the microflow, with its BP steps as "039"
     */
    public StepTraversor(Wrapper bpWrapper) {
        List steps = (List) bpWrapper.getProperty(MetaDataEnum.PROP_STEPS);
        this.bpSteps = steps == null ? new ArrayList() : steps;
    }

    /**
     * Walks the microflow from its start step and passes every step to the visitor.
     */
    public void accept(StepVisitorAdaptor visitor) {
        visited = Collections.newSetFromMap(new IdentityHashMap());
        skipRoute = false;
        if (bpSteps.isEmpty()) {
            LOG.warn("The microflow has no steps");
            return;
        }
        walk((Wrapper) bpSteps.get(0), visitor);
    }

    /**
     * @return whether the visitor asked to end the current route
     */
    public boolean isSkipRoute() {
        return skipRoute;
    }

    /**
     * @param skipRoute true to end the current route after the step being visited (the
     *        traversal goes on with the next route of the enclosing conditional step)
     */
    public void setSkipRoute(boolean skipRoute) {
        this.skipRoute = skipRoute;
    }

    /**
     * Walks a route from the given step to its end.
     */
    private void walk(Wrapper first, StepVisitorAdaptor visitor) {
        Wrapper current = first;
        while (current != null && !visitor.isExit()) {
            Step step = createStep(current);
            if (!visited.add(current)) {
                // met again: a merge point walked on an earlier route
                step.accept(visitor);
                skipRoute = false;
                return;
            }
            List next = getNextSteps(current);
            if (step instanceof ConditionalStep) {
                new NextStep(null).accept(visitor);
                step.accept(visitor);
                if (!isRouteEnded(visitor)) {
                    walkRoutes(step.getStepID(), next, visitor);
                }
                return;
            }
            Wrapper following = next.isEmpty() ? null : (Wrapper) next.get(0);
            new NextStep(following).accept(visitor);
            step.accept(visitor);
            if (isRouteEnded(visitor)) {
                return;
            }
            current = following;
        }
    }

    /**
     * Walks the routes of a conditional step one after the other.
     */
    private void walkRoutes(String conditionalID, List routes, StepVisitorAdaptor visitor) {
        for (int i = 0; i < routes.size(); i++) {
            String routeID = conditionalID + "_" + i;
            Wrapper route = (Wrapper) routes.get(i);
            new ConditonalRouteStart(route, i, routeID).accept(visitor);
            walk(route, visitor);
            if (visitor.isExit()) {
                return;
            }
            new ConditionalRouteEnd(routeID, i).accept(visitor);
        }
        new AllConditionalRoutesDone(conditionalID).accept(visitor);
    }

    /**
     * @return whether the route ends after the step just visited: the visitor asked to skip the
     *         rest of it (the request is then cleared) or to stop altogether
     */
    private boolean isRouteEnded(StepVisitorAdaptor visitor) {
        if (skipRoute) {
            skipRoute = false;
            return true;
        }
        return visitor.isExit();
    }

    private static List getNextSteps(Wrapper bpStep) {
        List next = (List) bpStep.getProperty(MetaDataEnum.PROP_NEXT_STEPS);
        return next == null ? Collections.EMPTY_LIST : next;
    }

    /**
     * The kind of a BP step, from its resource id, its links and its loop partner.
     */
    private static Step createStep(Wrapper bpStep) {
        Wrapper fatom = Step.fatomOf(bpStep);
        if (fatom == null) {
            throw new IllegalStateException("The BP step " + bpStep.getName() + " holds no step (property \"023\")");
        }
        String resourceID = fatom.getResourceID();
        if (CONDITIONAL.equals(resourceID) || getNextSteps(bpStep).size() > 1) {
            return new ConditionalStep(bpStep);
        }
        Wrapper partner = Step.fatomOf((Wrapper) bpStep.getProperty(MetaDataEnum.PROP_LINKED_STEP));
        String partnerID = partner == null ? null : partner.getResourceID();
        if (END.equals(resourceID)) {
            return new EndStep(bpStep);
        } else if (SUB_PROCESS.equals(resourceID)) {
            return new BusinessProcessStep(bpStep);
        } else if (BEGIN_TRANSACTION.equals(resourceID)) {
            return new UserTransactionBeginStep(bpStep);
        } else if (START_SIMPLE_ITERATOR.equals(resourceID)) {
            return new SimpleIterationStartStep(bpStep);
        } else if (START_COMPLEX_ITERATOR.equals(resourceID)) {
            return new ComplexIterationStartStep(bpStep);
        } else if (DO.equals(resourceID)) {
            return new DoStep(bpStep);
        } else if (WHILE.equals(resourceID)) {
            return new WhileStep(bpStep);
        } else if (END_SIMPLE_ITERATOR.equals(resourceID) || START_SIMPLE_ITERATOR.equals(partnerID)) {
            return new SimpleIterationEndStep(bpStep);
        } else if (END_COMPLEX_ITERATOR.equals(resourceID) || START_COMPLEX_ITERATOR.equals(partnerID)) {
            return new ComplexIterationEndStep(bpStep);
        }
        return new Step(bpStep);
    }
}
