/*
 * Declares a job that is given an IBackGroundJobProcessor and then run with a progress monitor.
 */
package com.fennomex.support.tools.bpd.actions;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IBackgroundJob {
    void setProcessor(IBackGroundJobProcessor processor);

    void run(final IProgressMonitor monitor);
}
