package com.fennomex.bankfusion.bpdesigner.util;

import com.fennomex.bankfusion.bpdesigner.IProductHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * Gives the published activity steps (resource type 2) as the server keeps them.
 */
public final class ActivityStepFactory {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final int TYPE_STEP = 2;

    private ActivityStepFactory() {
    }

    /**
     * @param stepID the step's resource id, e.g. "StartFatom"
     * @param productHelper where the published artefacts are read from
     * @return a new copy of the published step's wrapper, or null when the step is not published
     */
    public static Wrapper getStepWrapper(String stepID, IProductHelper productHelper) {
        return (Wrapper) productHelper.getPublishedResource(stepID, TYPE_STEP);
    }
}
