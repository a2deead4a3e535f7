/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.features;

/**
 * A feature of a product, as running code uses it.
 */
public interface IFeature {

    /** @param boName the business object the feature works on */
    void setBOName(String boName);

    /** @param postingEngineFeature true when the feature posts through the posting engine */
    void setPostingEngineFeature(boolean postingEngineFeature);
}
