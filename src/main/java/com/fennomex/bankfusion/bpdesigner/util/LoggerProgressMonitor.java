/*
 * Relays Eclipse progress calls to a commons-logging Log. Task names, completion and cancellation
 * are logged at info or warn; sub-tasks and percentages are logged only when debug is enabled. The
 * name from beginTask or setTaskName prefixes every later message, and worked amounts add up from
 * beginTask onward.
 */
package com.fennomex.bankfusion.bpdesigner.util;

import com.fennomex.bankfusion.utils.Tracer;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A progress monitor that reports to a log instead of a dialog, for silent and headless runs.
 */
public class LoggerProgressMonitor extends NullProgressMonitor {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private final Log log;

    private String taskName = "";

    private int totalWork;

    /**
     * Kept as a double because internalWorked may receive fractional amounts; each beginTask
     * resets it to 0.
     */
    private double worked;

    /**
     * @param log the log receiving the progress
     */
    public LoggerProgressMonitor(Log log) {
        this.log = log;
    }

    public void beginTask(String name, int totalWork) {
        super.beginTask(name, totalWork);
        this.taskName = name == null ? "" : name;
        this.totalWork = totalWork;
        this.worked = 0;
        log.info(taskName);
    }

    public void setTaskName(String name) {
        super.setTaskName(name);
        this.taskName = name == null ? "" : name;
        log.info(taskName);
    }

    public void subTask(String name) {
        super.subTask(name);
        if (name != null && name.length() > 0 && log.isDebugEnabled()) {
            log.debug(taskName + ": " + name);
        }
    }

    public void internalWorked(double work) {
        worked += work;
        // For example, a totalWork of 200 after 50 worked logs 25%. Work beyond the total is
        // capped at 100%, and a totalWork of 0 or less logs nothing.
        if (totalWork > 0 && log.isDebugEnabled()) {
            log.debug(taskName + ": " + Math.min(100, (int) (worked * 100 / totalWork)) + "%");
        }
    }

    public void worked(int work) {
        internalWorked(work);
    }

    public void done() {
        super.done();
        log.info(taskName + " done");
    }

    public void setCanceled(boolean cancelled) {
        super.setCanceled(cancelled);
        if (cancelled) {
            log.warn(taskName + " cancelled");
        }
    }
}
