/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.steps.refimpl;

/**
 * The built-in step that starts a loop run NUMBEROFITERATIONS times; CURRENTITERATION counts the runs.
 */
public interface IStartSimpleIterator extends Processable {

    /** @return how often the loop runs */
    Integer getF_IN_NUMBEROFITERATIONS();

    /** @param numberOfIterations how often the loop runs */
    void setF_IN_NUMBEROFITERATIONS(Integer numberOfIterations);

    /** @return the number of the current run, from 1 */
    Integer getF_OUT_CURRENTITERATION();

    /** @param currentIteration the number of the current run */
    void setF_OUT_CURRENTITERATION(Integer currentIteration);
}
