/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.batch.fatom;

/**
 * Superclass of generated batch steps.
 */
public abstract class AbstractBatchFatom {

    private String stepName;

    /** @param stepName the step's name in the batch */
    public void setStepName(String stepName) {
        this.stepName = stepName;
    }
}
