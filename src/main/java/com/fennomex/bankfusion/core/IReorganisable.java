package com.fennomex.bankfusion.core;

/**
 * An object loaded from a profile (e.g. by Castor) that rebuilds its derived structures once all
 * its parts are set.
 */
public interface IReorganisable {
    String cvsRevision = "$Revision: 1.1 $";

    /**
     * Rebuilds the derived structures from the loaded parts.
     */
    void reorganise();
}
