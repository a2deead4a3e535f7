/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon;

/**
 * The error that every member of the stand-in raises when its work needs the platform's engine,
 * services or server, which this library does not contain.
 */
public final class StandInRuntime {

    private StandInRuntime() {
    }

    /**
     * @param member the member that was called, e.g. "StaticMicroFlow.executeGroupCode"
     * @return the exception to throw
     */
    public static UnsupportedOperationException notAvailable(String member) {
        return new UnsupportedOperationException(member
                + " needs the platform's server runtime; this library is only a compile-time stand-in for it");
    }
}
