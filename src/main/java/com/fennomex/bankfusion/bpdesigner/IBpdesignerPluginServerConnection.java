package com.fennomex.bankfusion.bpdesigner;

/**
 * The designer's connection to the server, as the code generators see it.
 */
public interface IBpdesignerPluginServerConnection {
    String cvsRevision = "$Revision: 1.1 $";

    /**
     * @return true while connected to the server
     */
    boolean isConnected();

    /**
     * Connects to the server unless already connected.
     *
     * @param silentLogin true to log in with the configured settings, without a dialog
     */
    void connectToServer(boolean silentLogin);
}
