package com.fennomex.bankfusion.messaging.core;

import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;

/**
 * Sends commands to the platform's server.
 */
public interface IMessagingManager {
    String cvsRevision = "$Revision: 1.1 $";

    /**
     * Sends the command and waits for the server's reply.
     *
     * @return the reply: a value, null, or a {@link com.fennomex.bankfusion.core.BankFusionException}
     *         carrying the server's error number
     */
    Object executeCommandSync(CommandHelper command);
}
