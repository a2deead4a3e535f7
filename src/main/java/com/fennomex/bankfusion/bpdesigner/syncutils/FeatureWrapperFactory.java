package com.fennomex.bankfusion.bpdesigner.syncutils;

import com.fennomex.bankfusion.bpdesigner.ProductHelperImpl;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * Gives the published features (resource type 4) as the server keeps them.
 */
public final class FeatureWrapperFactory {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final int TYPE_FEATURE = 4;

    private FeatureWrapperFactory() {
    }

    /**
     * @param featureName the feature's resource id
     * @return a copy of the published feature's wrapper, or null when it is not published
     */
    public static Wrapper getFeatureWrapper(String featureName) {
        return (Wrapper) ProductHelperImpl.INSTANCE.getPublishedResource(featureName, TYPE_FEATURE);
    }
}
