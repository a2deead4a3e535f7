/*
 * Generates descriptor code for the Step, Feature or Filter files picked in the workbench. The
 * action's id sets the type in setActivePart and selectionChanged, and selectionChanged also
 * collects the selected files with the matching extension, so it must run before run. run(IAction)
 * connects to the server, then runs the work in a cancelable progress dialog, or directly with a
 * logging monitor when the plugin is silent. run(IProgressMonitor) turns each file into a Wrapper
 * and runs DescriptorCodeGenerator on it, plus BOCodeGenerator for some Feature files. It adds up
 * their error and warning counts, builds the project once and reports the totals.
 */
package com.fennomex.support.tools.bpd.actions;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.LoggerProgressMonitor;
import com.fennomex.bankfusion.bpdesigner.util.ResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bpm.codegeneration.BOCodeGenerator;
import com.fennomex.bpm.codegeneration.CodeProviderException;
import com.fennomex.bpm.codegeneration.DescriptorCodeGenerator;
import com.fennomex.bpm.codegeneration.factory.TypeFactory;
import com.fennomex.support.tools.bpd.SyncStats;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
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

public class GenerateDescriptorCode implements IObjectActionDelegate, IRunnableWithProgress {

    private static final transient Log LOG = LogFactory.getLog(GenerateDescriptorCode.class.getName());

    /**
     * Stays null in silent mode; dialogs that use it open only when the plugin is not silent.
     */
    private Shell shell = null;

    private IFile[] files;

    /**
     * Empty until initType matches an action id; an id that matches none keeps the previous value.
     */
    private String type = "";

    public GenerateDescriptorCode() {
        if (!BpdesignerPlugin.getDefault().isSilent()) {
            shell = Display.getCurrent().getActiveShell();
        }
    }

    /**
     * Recomputes the type whenever the action is bound to a part, so it follows the action that
     * was invoked.
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        initType(action);
    }

    /**
     * The Action to operate this Class done is generate the descriptor code.
     */
    public void run(IAction action) {
        BpdesignerPlugin.connectToServer(false);
        try {
            IRunnableWithProgress progress = this;
            if (!BpdesignerPlugin.getDefault().isSilent()) {
                final ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
                pmd.setCancelable(true);
                // fork=false runs the work on the calling thread and cancelable=true enables the
                // Cancel button; the dialog calls back into run(IProgressMonitor) on this object.
                pmd.run(false, true, progress);
            } else {
                run(new LoggerProgressMonitor(LOG));
            }
        } catch (final InterruptedException e) {
            // Interruption is logged at debug level only and is not reported as an error.
            LOG.debug(e.getCause());
        } catch (final Exception e) {
            LOG.error("Error while generating descriptor code ", e);
        }
    }

    /**
     * The method which does the actual work.
     */
    @Override
    public void run(IProgressMonitor monitor) {
        
        SyncStats stat = SyncStats.getSyncStats();
        // Shared statistics are cleared at the start of each run, so counts do not carry over from
        // an earlier run.
        stat.resetStats();
        
        int iFileCount = 0;
        int errorCount = 0;
        int warningCount = 0;
        final String generating = "Generating ";
        IFile file = null;
        Wrapper wrapper = null;
        BOCodeGenerator boCodeGen = null;
        // One unit of work per file; monitor.worked(1) is only reached for files that finish
        // without an exception.
        monitor.beginTask(generating + type + " Code ", files.length);
        DescriptorCodeGenerator stepCodeGen = null;
        LOG.info(generating + type + " Code for " + files.length + " files.");
        // loop throuh each selection
        for (iFileCount = 0; iFileCount < files.length && !monitor.isCanceled(); iFileCount++) {
            try {
                file = files[iFileCount];
                // Get the stream from the file
                wrapper = getWrapper(file);
                // Now Create the required factories for code generation
                final String fileName = file.getName().substring(0,
                        file.getName().length() - file.getFileExtension().length() - 1);
                monitor.setTaskName(generating + type + " Code for " + fileName + "(" + (iFileCount + 1) + "/"
                        + files.length + ")");
                if (LOG.isDebugEnabled()) {
                    LOG.debug(generating + type + " Code " + fileName);
                }

                stepCodeGen = new DescriptorCodeGenerator(wrapper, fileName, monitor, type, ResourceNamesHelper
                        .getInstance());
                stepCodeGen.generateStubs();
                errorCount += stepCodeGen.getErrorCount();
                warningCount += stepCodeGen.getWarningCount();

                // A missing property counts as false, so by default a Feature also gets BO code.
                Boolean featureIsNonPersistent = (Boolean) wrapper.getProperty("430");
                if (null == featureIsNonPersistent) {
                    featureIsNonPersistent = Boolean.FALSE;
                }
                // BO code is generated only for Feature files whose property is not true; Step and
                // Filter files get descriptor stubs only.
                if ("Feature".equals(type) && !featureIsNonPersistent) {
                    // Generate the BO Code.
                    boCodeGen = new BOCodeGenerator("Feature", file, fileName, monitor, MessagingManager.getInstance());
                    boCodeGen.setParentShell(shell);
                    boCodeGen.generateCode();
                    errorCount += boCodeGen.getErrorCount();
                    warningCount += boCodeGen.getWarningCount();
                }

                System.gc();
                Thread.yield();
            } catch (final CodeProviderException e) {
                // Hear If something occured in the CodeProvider we wanna let
                // the world
                // know.
                BPDUtil.logAndThrowEclipseError("Error in codeProvider", e);
                // After any exception no further files are processed; the finally block still runs
                // and the project is still built below.
                errorCount++;
                break;
            } catch (final JavaModelException e) {
                // Java Model failure, record it and stop generating further files.
                LOG.error("Java model error while generating " + type + " Code", e);
                errorCount++;
                break;
            } catch (final Exception e) {
                final String message = " Serious Error Generating " + type + " Code! " + e.getMessage();
                if (!BpdesignerPlugin.getDefault().isSilent()) {
                    final Status status = new Status(IStatus.ERROR, "com.fennomex.framework.pde", 9090,
                            "Serious Error Generating " + type + " Code", e);
                    ErrorDialog.openError(shell, type, message, status);
                    LOG.error(e.getMessage());
                } else {
                    BPDUtil.logAndThrowEclipseError(message, e);
                }
                errorCount++;
                break;
            } finally {
                // Clears the processed file's local history and drops references to its generators
                // and wrapper, so they can be collected before the next file is read; a history
                // failure is only logged.
                try {
                    if (null != file) {
                        file.clearHistory(monitor);
                    }
                } catch (final CoreException e) {
                    LOG.error(e.getMessage());
                }
                file = null;
                wrapper = null;
                boCodeGen = null;
                stepCodeGen = null;
                final Runtime runTime = Runtime.getRuntime();
                runTime.gc();
                runTime.gc();
                Thread.yield();
            }
            // Update the progress so the user can see some feedback.
            monitor.worked(1);
        }
        // The incremental build runs even after a cancel or an early stop, so code that was
        // already generated gets compiled.
        monitor.setTaskName("Building ... ");
        // Rebuild the project. This is done so the new code can be viewed by
        // the user
        try {
            TypeFactory.getDefaultValue().getJavaProject().getProject().build(
                    IncrementalProjectBuilder.INCREMENTAL_BUILD, monitor);
        } catch (final CoreException e) {
            BPDUtil.logAndThrowEclipseError("Error while building ", e, LOG);
        }
        final String message = "Found " + errorCount + " Errors and " + warningCount
                + " Warnings in the generated code.";
        LOG.info(message);
        // The totals are always logged; a warning dialog appears only when a count is non-zero and
        // the plugin is not silent.
        if ((errorCount > 0) || (warningCount > 0)) {
            if (!BpdesignerPlugin.getDefault().isSilent()) {
                MessageDialog.openWarning(shell, type + " Code Generator", message);
            }
        }
        monitor.done();
    }

    /**
     * Matches on the end of the action id, so any id prefix is accepted.
     */
    private void initType(IAction action) {
        final String actionID = action.getId();
        if (actionID.endsWith("GenerateStepDescriptorCode")) {
            type = "Step";
        } else if (actionID.endsWith("GenerateFeatureDescriptorCode")) {
            type = "Feature";
        } else if (actionID.endsWith("GenerateFilterDescriptorCode")) {
            type = "Filter";
        }
    }

    /**
     * The type decides the file filter: Step to "asd", Feature to "pfd", Filter to "bof"; a
     * non-structured selection leaves files unchanged.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        initType(action);
        String fileExt = "";
        if ("Step".equals(type)) {
            fileExt = "asd";
        } else if ("Feature".equals(type)) {
            fileExt = "pfd";
        } else if ("Filter".equals(type)) {
            fileExt = "bof";
        }
        if (selection instanceof IStructuredSelection) {
            files = BPDUtil.getListStructuredSelection((IStructuredSelection) selection, fileExt);
        }
    }

    /**
     * Reads the file's contents as one serialized object, restricted by the object input filter
     * BPDUtil.DESCRIPTOR_CLASSES, and casts it to Wrapper. Stream close failures are logged, while
     * read and cast failures go to the caller.
     */
    private Wrapper getWrapper(IFile file) throws Exception {
        InputStream iStream = null;
        ObjectInputStream oIn = null;
        Wrapper wrapper = null;

        try {
            iStream = file.getContents(false);
            oIn = new ObjectInputStream(iStream);
            oIn.setObjectInputFilter(BPDUtil.DESCRIPTOR_CLASSES);
            wrapper = (Wrapper) oIn.readObject();
        } finally {
            try {
                if (iStream != null) {
                    iStream.close();
                }
                if (oIn != null) {
                    oIn.close();
                }
            } catch (final IOException exp) {
                LOG.error(exp.getMessage());
            }
        }
        return wrapper;
    }
}
