package com.fennomex.support.tools.team;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides access to Team Service.
 */
public interface IBankFusionTeamAPIProvider {

    /**
     * CVS_REVISION No
     */
    public static final String CVS_REVISION = "$Revision: 1.1 $";

    /**
     * Get the version number of a team managed file eg. "1.3".
     * 
     * @param file the team managed file for which version number is required
     * @param argumentCode used to control the return values
     * @param pm the progress monitor to use to display progress and receive requests for cancellation: May be null.
     * @return String the Version Number, May be null if version cannot be found or operation cancelled.
     */
    public String getVersionNumber(IFile file, int argumentCode, IProgressMonitor pm);

    /**
     * Get the source location of a team managed file.
     * 
     * @param file the team managed file for which source location is required
     * @param argumentCode used to control the return values
     * @param pm the progress monitor to use to display progress and receive requests for cancellation: May be null.
     * @return String the Source Location, May be null if location cannot be found or operation cancelled.
     */
    public String getSourceLocation(IFile file, int argumentCode, IProgressMonitor pm);

    /**
     * Check whether the file is modified locally.
     * 
     * @param aFile the team managed file for which modification check is required
     * @param aProgressMonitor the progress monitor to use to display progress and receive requests for cancellation: May be null.
     * @return boolean true if the file is modified locally.
     */
    public boolean isFileModifiedLocally(IFile aFile, IProgressMonitor aProgressMonitor);
}
