/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.core;

import com.fennomex.bankfusion.servercommon.StandInRuntime;

/**
 * Records the change of a business object's field for the server's audit.
 */
public final class FieldChangeHelper {

    private FieldChangeHelper() {
    }

    /**
     * Records that field of bo changes from oldValue to newValue (platform audit service).
     */
    public static void setFieldValue(Object bo, String field, Object oldValue, Object newValue) {
        throw StandInRuntime.notAvailable("FieldChangeHelper.setFieldValue");
    }
}
