/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.features;

import com.fennomex.bankfusion.servercommon.commands.BankFusionEnvironment;
import com.fennomex.bankfusion.servercommon.features.AbstractFeature;

/**
 * Superclass of generated interest features.
 */
public abstract class InterestFeature extends AbstractFeature {

    /** @param env the environment the feature is created in */
    public InterestFeature(BankFusionEnvironment env) {
        super(env);
    }
}
