/*
 * Generates BO code with BOCodeGenerator for a list of files: either the workbench selection, or,
 * in auto-publish mode, java.io.File objects handed in with ConfigurationProperties. run(IAction)
 * connects to the server, then drives run(IProgressMonitor) with a NullProgressMonitor for
 * auto-publish, a cancelable progress dialog normally, or a LoggerProgressMonitor when the plugin
 * is silent. run(IProgressMonitor) derives a BO ID from each file name, generates its code and
 * sums errors and warnings; in workbench mode it then builds the Java project and reports the
 * totals. Mode, file lists and shell are instance fields shared by these calls, and autoPublish is
 * never reset.
 */
package com.fennomex.support.tools.bpd.actions;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.LoggerProgressMonitor;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.bpm.codegeneration.BOCodeGenerator;
import com.fennomex.bpm.codegeneration.factory.TypeFactory;
import com.fennomex.support.tools.bpd.SyncStats;
import com.fennomex.support.tools.pma.ConfigurationProperties;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class GenerateBOCode implements IObjectActionDelegate, IRunnableWithProgress
{

    public static final String cvsRevision = "$Revision: 1.13 $";

    static
    {
        Tracer.register(cvsRevision);
    }

    private static final transient Log LOG = LogFactory.getLog(GenerateBOCode.class);

    /**
     * Set only on the progress-dialog path. In auto-publish and silent modes it stays null, or
     * keeps an earlier value, and is still passed as the parent to generators and dialogs.
     */
    private Shell shell = null;

    /**
     * Filled by selectionChanged. In workbench mode it must be set before run(IProgressMonitor),
     * which reads its length with no null check.
     */
    private IFile[] files;
    
    /**
     * Marker type of the problem tasks added in silent mode when a file fails.
     */
    public static final String MARKER_TYPE_PROBLEM = "com.fennomex.framework.pde.codegenerationproblem";
    
    /*
     * Fields created for PMA publish manager
     */
    private boolean autoPublish = false;

    /**
     * Read only when autoPublish is true, in place of files.
     */
    private File[] autoPublishFiles = null;

    private ConfigurationProperties configurationProperties = null;

    public GenerateBOCode()
    {
        super();

    }

    /**
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        LOG.debug("");

    }

    /**
     * Called at the start of every run(IAction), so each run asks BpdesignerPlugin to connect
     * first.
     */
    private void bpdesignerInit()
    {
        BpdesignerPlugin.connectToServer(false);
    }

    /**
     * Entry point for the publish manager. It switches this instance to auto-publish mode for good
     * and runs synchronously with no action, since run(IAction) never reads it. Generation
     * failures come back as BankFusionException.
     */
    public void autoPublishGenerateBOCode(File[] filesList, ConfigurationProperties configurationProperties)
            throws BankFusionException
    {
        autoPublish = true;
        autoPublishFiles = filesList;
        this.configurationProperties = configurationProperties;
        IAction action1 = null;
        run(action1);
    }

    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action)
    {
        bpdesignerInit();
        IProgressMonitor processMonitor = null;
        ProgressMonitorDialog pmd = null;
        try
        {
            IRunnableWithProgress runnableWithProgress = (IRunnableWithProgress) this;
            if (autoPublish)
            {
                // No UI in auto-publish, and a NullProgressMonitor is never cancelled by itself,
                // so every file is processed unless one fails.
                processMonitor = new NullProgressMonitor();
                run(processMonitor);
            }
            else
            {
                if (!BpdesignerPlugin.getDefault().isSilent())
                {
                    shell = Display.getCurrent().getActiveShell(); //parent shell
                    pmd = new ProgressMonitorDialog(shell);
                    pmd.setCancelable(true);	

                    // fork false runs generation in the UI thread. cancelable true lets the user
                    // stop it, which run(IProgressMonitor) checks only between files.
                    pmd.run(false, true, runnableWithProgress);
                }
                else
                {
                    // Silent mode has no dialog, so progress goes to a monitor built on LOG.
                    processMonitor = new LoggerProgressMonitor(LOG);
                    run(processMonitor);
                }
            }
        }
        catch (InterruptedException e)
        {
            LOG.error(e.getMessage());
        }
        catch (Exception e)
        {
            LOG.error(e.getMessage());
            if (autoPublish)
            {
                throw new BankFusionException(e);
            }
        }
        finally
        {
            processMonitor = null;
            pmd = null;
            // Requests garbage collection after every run, whatever its outcome.
            Runtime runTime = Runtime.getRuntime();
            runTime.gc();
        }

    }

    /**
     * Run module
     */

    public void run(IProgressMonitor monitor)
    {
        Object file = null;
        Object[] filesList = null;
        BOCodeGenerator boCodeGen = null;
        String fileName = null;
        String fileExtension = null;
        String boID = null;
        // SyncStats is a shared instance, so its statistics are reset at the start of each run.
        SyncStats stat = SyncStats.getSyncStats();
        stat.resetStats();

        if (autoPublish)
        {
            filesList = autoPublishFiles;
        }
        else
        {
            filesList = files;
        }

        // Total work is one unit per file; a file that breaks out of the loop never adds its unit.
        monitor.beginTask("Generating BO Code ", filesList.length);
        LOG.info("Generating BO Code for " + filesList.length + " files");
        int errorCount = 0;
        int warningCount = 0;
        for (int fileCount = 0; fileCount < filesList.length; fileCount++) 
        {
            // Cancellation is seen only here, before a file starts. A file already being generated
            // finishes, and the build and summary below still run.
            if (monitor.isCanceled()) 
            {
                break;
            }
            try
            {
                file = filesList[fileCount];
                if (autoPublish)
                {
                    fileName = ((File) file).getName();
                    // The extension is the text after the last dot, so "Customer.bod" gives "bod".
                    fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }
                else
                {
                    fileName = ((IFile) file).getName();
                    fileExtension = ((IFile) file).getFileExtension();
                }
                // Cuts off the dot and extension: for "Customer.bod", 12 - (3 + 1) = 8 characters,
                // giving "Customer". A name with no extension makes this step throw, which lands
                // in the general catch below.
                boID = fileName.substring(0, fileName.length() - (fileExtension.length() + 1));

                // The count shown is one-based, e.g. "(1/5)" for the first of five files.
                monitor.setTaskName("Generating Code for BO " + boID + "(" + (fileCount + 1) + "/" + filesList.length + ")");
                if (LOG.isDebugEnabled()) LOG.debug("Generating BO Code " + boID);

                // The auto-publish constructor also receives the flag and ConfigurationProperties,
                // and takes a java.io.File instead of a workspace IFile.
                if (autoPublish)
                {
                    boCodeGen = new BOCodeGenerator(autoPublish, configurationProperties, "BO", (File) file, boID, monitor,
                            MessagingManager.getInstance());
                }
                else
                {
                    boCodeGen = new BOCodeGenerator("BO", (IFile) file, boID, monitor, MessagingManager.getInstance());
                }
                boCodeGen.setParentShell(shell);
                boCodeGen.generateCode();
                // Totals are kept only in workbench mode, since only that mode reports them.
                if (!autoPublish)
                {
                    errorCount += boCodeGen.getErrorCount();
                    warningCount += boCodeGen.getWarningCount();
                }
                Thread.yield();
            }
            catch (JavaModelException e)
            {
                // A Java model failure stops the whole run at once. The finally block still clears
                // the file's history, but no build or summary follows; in auto-publish the failure
                // is rethrown.
                monitor.done();
                if (autoPublish)
                {
                    throw new BankFusionException(e);
                }
                return;
            }
            catch (Exception e)
            {
                // Any other failure ends the loop. Auto-publish rethrows it, interactive mode
                // shows an error dialog, and silent mode attaches a problem marker to the IFile
                // and counts it as an error. In the last two modes the build and summary still
                // run.
                if (autoPublish)
                {
                    LOG.error("Serious Error Generating Code: ", e);
                    throw new BankFusionException(1, e.getMessage());
                }
                else
                {
                    if (!BpdesignerPlugin.getDefault().isSilent())
                    {
                        Status status = new Status(IStatus.ERROR, "com.fennomex.framework.pde", 9090, "Serious Error Generating Code",
                                e);
                        ErrorDialog.openError(shell, "BO Code Generator", "Serious Error Generating Code ! " + e.getMessage(), status);
                        LOG.error(e.getMessage());
                        break;
                    }
                    else
                    {
                        BPDUtil.addTasks(MARKER_TYPE_PROBLEM, "Serious Error Generating Code: " + e.getMessage(),
                                fileName, (IFile) file,IMarker.SEVERITY_ERROR);
                        LOG.error("Serious Error Generating Code: ", e);
                        errorCount++;
                        break;
                    }
                }
            }
            finally
            {
                try
                {
                    // Only workspace files have local history. It is cleared after every attempt,
                    // failed or not, and a failure to clear is only logged.
                    if (file != null && file instanceof IFile) ((IFile) file).clearHistory(monitor);
                }
                catch (CoreException e)
                {
                    LOG.error(e.getMessage());
                }
                // Drops the generator and requests garbage collection before the next file.
                boCodeGen = null;
                Runtime runTime = Runtime.getRuntime();
                runTime.gc();
                Thread.yield();
            }

            monitor.worked(1);
        }
        monitor.setTaskName("Building ... ");
        if (!autoPublish)
        {
            try
            {
                // Incrementally builds the project behind TypeFactory's default Java project, also
                // after a cancel or an early break from the loop.
                TypeFactory.getDefaultValue().getJavaProject().getProject().build(IncrementalProjectBuilder.INCREMENTAL_BUILD,
                        monitor);
            }
            catch (CoreException e)
            {
                BPDUtil.logAndThrowEclipseError("Error while building ", e, LOG);
            }
            String message = "Found " + errorCount + " Errors and " + warningCount + " Warnings in the generated code.";
            LOG.info(message);

            // The warning dialog appears only for non-zero totals outside silent mode; otherwise
            // the totals are only logged.
            if (errorCount > 0 || warningCount > 0)
            {
                if (!BpdesignerPlugin.getDefault().isSilent())
                {
                    MessageDialog.openWarning(shell, "BO Code Generator", message);
                }
            }
        } // if
        monitor.done();
    }

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        if (selection instanceof IStructuredSelection)
        {
            // Each structured selection replaces files; other selection types leave the previous
            // list in place.
            files = BPDUtil.getListStructuredSelection((IStructuredSelection) selection, "bod");
        }
    }

}
