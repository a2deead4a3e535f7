/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.steps.refimpl;

/**
 * The built-in step that does nothing; the designer puts it where routes meet.
 */
public interface INullFatom extends Processable {
}
