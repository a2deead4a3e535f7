package com.fennomex.bankfusion.bpdesigner.traversal;

import com.fennomex.bankfusion.core.MetaDataEnum;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * One end of a loop (iterator start or end, Do or While step). Its BP step holds the BP step of
 * the other end as property "030".
 */
public abstract class PairedStep extends Step {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    PairedStep(Wrapper bpStep) {
        super(bpStep);
    }

    /**
     * @return the step id of the other end of the loop, or null when the step is not paired
     */
    public String getPairStepID() {
        return stepIDOf(getPartnerBpStep());
    }

    /**
     * @return the step wrapper of the other end of the loop; for a step that is not paired (see
     *         {@link #getPairStepID()}) the step's own wrapper, so the loop is closed on itself
     */
    public Wrapper getPartner() {
        Wrapper partner = fatomOf(getPartnerBpStep());
        return partner == null ? getStepWrapper() : partner;
    }

    private Wrapper getPartnerBpStep() {
        return (Wrapper) getBpStep().getProperty(MetaDataEnum.PROP_LINKED_STEP);
    }

    /**
     * Each kind of loop end is passed to its own visit method.
     */
    public abstract void accept(StepVisitorAdaptor visitor);
}
