/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the classes whose updates the server logs.
 */
public class UpdateAuditLoggerManager {

    private final boolean transactionLoggingEnabled;

    private final List holders = new ArrayList();

    /** @param transactionLoggingEnabled whether updates are logged */
    public UpdateAuditLoggerManager(boolean transactionLoggingEnabled) {
        this.transactionLoggingEnabled = transactionLoggingEnabled;
    }

    /** @return whether updates are logged */
    public boolean isTransactionLoggingEnabled() {
        return transactionLoggingEnabled;
    }

    /** Registers a class whose updates are logged. */
    public void addNewUpdateHolder(UpdateAuditLoggerHolder holder) {
        holders.add(holder);
    }
}
