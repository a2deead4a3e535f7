package com.fennomex.bankfusion.bpdesigner.traversal;

import com.fennomex.bankfusion.core.MetaDataEnum;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.List;

/**
 * A step met by the {@link StepTraversor}: one BP step of the publish wrapper's "039" list (see
 * {@code PublishHelper}). Steps of a particular kind (end, conditional, loop ends, ...) are
 * subclasses, each passed to its own visit method of the visitor.
 */
public class Step {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    /** the BP step */
    private final Wrapper bpStep;

    Step(Wrapper bpStep) {
        this.bpStep = bpStep;
    }

    /**
     * @return the BP step wrapper (with the links "026", "043" and the loop partner "030")
     */
    public Wrapper getBpStep() {
        return bpStep;
    }

    /**
     * @return the step's own wrapper (property "023" of the BP step): resource id "300", step id
     *         "027", tags, mappings ...
     */
    public Wrapper getStepWrapper() {
        return fatomOf(bpStep);
    }

    /**
     * @return the step id ("027")
     */
    public String getStepID() {
        return stepIDOf(bpStep);
    }

    /**
     * @return whether more than one link leads to this step, so that several routes meet here
     */
    public boolean isMergePoint() {
        return isMergePoint(bpStep);
    }

    /**
     * Calls the visitor's visit method for this kind of step.
     */
    public void accept(StepVisitorAdaptor visitor) {
        visitor.visit(this);
    }

    public String toString() {
        return getClass().getName() + " " + getStepID();
    }

    static Wrapper fatomOf(Wrapper bpStep) {
        return bpStep == null ? null : (Wrapper) bpStep.getProperty(MetaDataEnum.PROP_STEP);
    }

    static String stepIDOf(Wrapper bpStep) {
        Wrapper fatom = fatomOf(bpStep);
        Object id = fatom == null ? null : fatom.getProperty(MetaDataEnum.PROP_STEP_ID);
        return id == null ? null : id.toString();
    }

    static boolean isMergePoint(Wrapper bpStep) {
        List previous = bpStep == null ? null : (List) bpStep.getProperty(MetaDataEnum.PROP_PREVIOUS_STEPS);
        return previous != null && previous.size() > 1;
    }
}
