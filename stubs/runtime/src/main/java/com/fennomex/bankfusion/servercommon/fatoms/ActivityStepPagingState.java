/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.fatoms;

import com.fennomex.bankfusion.servercommon.steps.refimpl.IPagableActivityStep;

/**
 * Where a pageable step's reading has got to.
 */
public class ActivityStepPagingState {

    private final IPagableActivityStep step;

    /** @param step the pageable step */
    public ActivityStepPagingState(IPagableActivityStep step) {
        this.step = step;
    }
}
