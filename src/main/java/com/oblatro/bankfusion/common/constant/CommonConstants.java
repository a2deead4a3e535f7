package com.oblatro.bankfusion.common.constant;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * Constants of the platform's common layer.
 */
public class CommonConstants {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    /** an artefact every namespace may use */
    public static final String ACCESS_MODIFIER_PUBLIC = "Public";

    /** an artefact its own namespace and the namespaces that extend it may use */
    public static final String ACCESS_MODIFIER_PROTECTED = "Protected";

    /** an artefact only its own namespace may use */
    public static final String ACCESS_MODIFIER_PRIVATE = "Private";

    private CommonConstants() {
    }
}
