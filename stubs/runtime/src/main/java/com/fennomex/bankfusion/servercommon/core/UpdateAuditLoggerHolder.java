/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.core;

/**
 * A class registered with the update audit logger: its name and revision.
 */
public class UpdateAuditLoggerHolder {

    private final String className;

    private final String revision;

    /**
     * @param className the registered class
     * @param revision its revision text
     */
    public UpdateAuditLoggerHolder(String className, String revision) {
        this.className = className;
        this.revision = revision;
    }

    /** @return the class name and revision */
    public String toString() {
        return className + " " + revision;
    }
}
