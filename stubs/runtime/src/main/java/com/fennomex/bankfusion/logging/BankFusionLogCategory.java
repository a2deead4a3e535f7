/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.logging;

/**
 * The platform's log categories; the stand-in defines none.
 */
public final class BankFusionLogCategory {

    private BankFusionLogCategory() {
    }
}
