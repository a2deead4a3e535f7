/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.eventcodes;

/**
 * Event numbers of the server's common subsystem; the stand-in defines none of them.
 */
public interface ServerCommonEventCodes {
}
