/*
 * Static facade that asks the plugin's registered team providers for a file's source location, its
 * version number and whether it is modified locally. Each query fetches the provider array afresh
 * and uses it only when exactly one provider is registered. With none, several or a failure, it
 * returns null or false instead of throwing. getVersionNumberWithModificationCheck combines two of
 * these queries into one label.
 */
package com.fennomex.support.tools.team;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.FennomexPDEPlugin;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides access to IBankFusionTeamAPIProvider services
 */
public class BankFusionTeamAPIProvider {

    /**
     * CVS_REVISION No
     */
    public static final String CVS_REVISION = "$Revision: 1.6 $";

    /**
     * Static Constructor
     */
    static {
        // Runs once when the class is initialised, before any method below can execute.
        Tracer.register(CVS_REVISION);
    }

    private static Log logger = LogFactory.getLog(BankFusionTeamAPIProvider.class.getName());

    /**
     * Get Source Location
     * 
     * @param aFile
     * @param aProgressMonitor
     * @return String
     */
    public static String getSourceLocation(IFile aFile, IProgressMonitor aProgressMonitor) {
        String sourceLocation = null;
        try {
            IBankFusionTeamAPIProvider[] teamApiProviders = FennomexPDEPlugin.getDefault().getTeamApiProviders();
            // Only the single-provider case is queried and only a null array is logged. An empty
            // or multi-element array returns null silently.
            if (teamApiProviders != null && teamApiProviders.length == 1) {
                final int SHOW_LOCATION = 1;
                sourceLocation = teamApiProviders[0].getSourceLocation(aFile, SHOW_LOCATION, aProgressMonitor);
            } else if (teamApiProviders == null) {
                if (logger.isErrorEnabled()) {
                    logger.error("BankFusionTeamAPIProvider.getSourceLocation failed : Cannot Access the TeamAPI Plugin");
                }
            }
        } catch (Exception anEx) {
            // Any exception from the plugin lookup or the provider is logged and swallowed, so
            // callers see null rather than an error.
            if (logger.isErrorEnabled()) {
                logger.error("BankFusionTeamAPIProvider.getSourceLocation failed : " + anEx.getLocalizedMessage());
            }
        }
        return sourceLocation;
    }

    /**
     * Get Version Number
     * 
     * @param aFile
     * @param aProgressMonitor
     * @return String
     */
    public static String getVersionNumber(IFile aFile, IProgressMonitor aProgressMonitor) {
        String versionNumber = null;
        try {
            IBankFusionTeamAPIProvider[] teamApiProviders = FennomexPDEPlugin.getDefault().getTeamApiProviders();
            // Same selection rule as getSourceLocation: one provider is asked, and in every other
            // case the result stays null.
            if (teamApiProviders != null && teamApiProviders.length == 1) {
                final int SHOW_VERSION = 1;
                versionNumber = teamApiProviders[0].getVersionNumber(aFile, SHOW_VERSION, aProgressMonitor);
            } else if (teamApiProviders == null) {
                if (logger.isErrorEnabled()) {
                    logger.error("BankFusionTeamAPIProvider.getSourceLocation failed : Cannot Access the TeamAPI Plugin");
                }
            }
        } catch (Exception anEx) {
            if (logger.isErrorEnabled()) {
                logger.error("BankFusionTeamAPIProvider.getSourceLocation failed : " + anEx.getLocalizedMessage());
            }
        }
        return versionNumber;
    }

    /**
     * Get Version Number With Modification Check
     * 
     * @param aFile
     * @param aProgressMonitor
     * @return String
     */
    public static String getVersionNumberWithModificationCheck(IFile aFile, IProgressMonitor aProgressMonitor) {
        final String IS_MODIFIED = "*";
        // Each of these two calls does its own provider lookup, so a failure in one degrades only
        // its own part of the result.
        String versionNumber = BankFusionTeamAPIProvider.getVersionNumber(aFile, aProgressMonitor);

        boolean isModified = isFileModifiedLocally(aFile, aProgressMonitor);
        // A modified file at "1.3" yields "1.3*". A null version stays null even when the file is
        // modified, and an unmodified file keeps its plain number.
        if (isModified && versionNumber != null) {
            versionNumber += IS_MODIFIED;
        }
        return versionNumber;
    }

    /**
     * Check whether the file is modified locally.
     * 
     * @param aFile the file for which to check.
     * @param aProgressMonitor may be null.
     * @return true if the file is modified locally.
     */
    public static boolean isFileModifiedLocally(IFile aFile, IProgressMonitor aProgressMonitor) {
        boolean isModified = false;
        try {
            IBankFusionTeamAPIProvider[] teamApiProviders = FennomexPDEPlugin.getDefault().getTeamApiProviders();
            if (teamApiProviders != null && teamApiProviders.length == 1) {
                isModified = teamApiProviders[0].isFileModifiedLocally(aFile, aProgressMonitor);
            }
        } catch (Throwable t) {
            if (logger.isErrorEnabled()) {
                logger.error("BankFusionTeamAPIProvider.isFileModified failed : " + t.getMessage());
            }
        }
        return isModified;
    }
}
