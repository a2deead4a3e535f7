package com.fennomex.bankfusion.productcomposer;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * Reads the primary feature link of a product (metadata "306"): the text
 * <code>&lt;link&gt;:&lt;feature&gt;</code>, the link name (how the product reaches the feature,
 * e.g. an account link) and the id of the primary feature. A text without ':' names the feature
 * only.
 */
public final class ProductComposerHelper {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    /** separator of link and feature */
    public static final char SEPARATOR = ':';

    private ProductComposerHelper() {
    }

    /**
     * @return the link part, "" when there is none (null for null)
     */
    public static String getPrimaryFeatureLink(String primaryFeatureLink) {
        if (primaryFeatureLink == null) {
            return null;
        }
        int separator = primaryFeatureLink.indexOf(SEPARATOR);
        return separator < 0 ? "" : primaryFeatureLink.substring(0, separator).trim();
    }

    /**
     * @return the feature part (null for null)
     */
    public static String getPrimaryFeature(String primaryFeatureLink) {
        if (primaryFeatureLink == null) {
            return null;
        }
        return primaryFeatureLink.substring(primaryFeatureLink.indexOf(SEPARATOR) + 1).trim();
    }
}
