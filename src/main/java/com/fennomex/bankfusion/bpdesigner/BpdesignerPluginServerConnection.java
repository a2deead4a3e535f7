/*
 * Adapts the static server-connection methods of BpdesignerPlugin to the
 * IBpdesignerPluginServerConnection interface, through one shared instance whose constructor is
 * private.
 */
package com.fennomex.bankfusion.bpdesigner;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * The connection of the {@link BpdesignerPlugin} to the server.
 */
public final class BpdesignerPluginServerConnection implements IBpdesignerPluginServerConnection {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    /** The only instance. */
    public static final IBpdesignerPluginServerConnection INSTANCE = new BpdesignerPluginServerConnection();

    private BpdesignerPluginServerConnection() {
    }

    public boolean isConnected() {
        return BpdesignerPlugin.isConnected();
    }

    public void connectToServer(boolean silentLogin) {
        // The login result is not returned here, so callers learn the outcome by calling
        // isConnected afterwards.
        BpdesignerPlugin.connectToServer(silentLogin);
    }
}
