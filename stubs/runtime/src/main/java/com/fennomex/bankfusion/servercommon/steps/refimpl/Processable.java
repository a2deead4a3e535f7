/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.steps.refimpl;

import com.fennomex.bankfusion.servercommon.commands.BankFusionEnvironment;

/**
 * A step that runs on its own input tags.
 */
public interface Processable {

    /** Runs the step. */
    void process(BankFusionEnvironment env);
}
