/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.features;

import com.fennomex.bankfusion.servercommon.commands.BankFusionEnvironment;

/**
 * Superclass of generated features {@code Abstract<name>}.
 */
public abstract class AbstractFeature implements IFeature {

    private String featureID;

    private String boName;

    private boolean postingEngineFeature;

    /** @param env the environment the feature is created in */
    public AbstractFeature(BankFusionEnvironment env) {
    }

    /** @param featureID the feature's published name */
    public void setFeatureID(String featureID) {
        this.featureID = featureID;
    }

    /** @param boName the business object the feature works on */
    public void setBOName(String boName) {
        this.boName = boName;
    }

    /** @param postingEngineFeature true when the feature posts through the posting engine */
    public void setPostingEngineFeature(boolean postingEngineFeature) {
        this.postingEngineFeature = postingEngineFeature;
    }
}
