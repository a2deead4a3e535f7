/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.steps.refimpl;

/**
 * A conditional step: its result chooses the route taken.
 */
public interface IConditionalFatom {

    /** @return the number of the route to take */
    Integer getF_OUT_RESULT();

    /** @param result the number of the route to take */
    void setF_OUT_RESULT(Integer result);
}
