/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.microflow;

import java.io.Serializable;

/**
 * What went wrong in a microflow, handed to {@code createErrorResponse}.
 */
public class ExceptionInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
