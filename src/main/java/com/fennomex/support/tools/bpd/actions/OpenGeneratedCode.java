/*
 * Regenerates business-process code for each selected serialized diagram file when needed, then
 * opens the generated classes in Java editors. The target project and package come from PDE
 * preferences and are read once in the constructor. run(IAction) checks readiness for code
 * generation, then runs the work in a cancelable progress dialog. For each file,
 * run(IProgressMonitor) compares the diagram's "version" property with the VERSION persistent
 * property on the existing _MF class. It regenerates only when they differ or no stored value
 * exists, and it always opens the result. Failures are counted per file and shown in one summary
 * dialog.
 */
package com.fennomex.support.tools.bpd.actions;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.model.BPDiagram;
import com.fennomex.bankfusion.bpdesigner.util.ResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.bpm.codegeneration.BPCodeGenerator;
import com.fennomex.bpm.codegeneration.CodeGenUtil;
import com.fennomex.bpm.codegeneration.StandardBPCodeGeneratorDependancies;
import com.fennomex.framework.pde.FennomexPDEPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public class OpenGeneratedCode implements IObjectActionDelegate, IRunnableWithProgress {

    public static final String CVSREVISION = "$Revision: 1.4 $"; //$NON-NLS-1$

    static {
        Tracer.register(CVSREVISION);
    }

    /**
     * Set by selectionChanged and read by run; only an IStructuredSelection is processed.
     */
    private ISelection fCurrentSelection;

    private IWorkbenchPart targetPart;

    private Shell shell = null;

    private String projectName;

    /**
     * Generated classes are looked up as this package plus "._MF" plus the diagram id.
     */
    private String bpPackageName;

    /**
     * Resolved once from the project preference, so a later preference change needs a new
     * instance.
     */
    private IJavaProject javaProject;

    public static final String MESSAGE_TITLE = "Open Generated Code"; //$NON-NLS-1$

    private static final transient Log LOG = LogFactory.getLog(OpenGeneratedCode.class);

    /**
     * Holds the id of the file being processed, which run passes to openCodeInEditor.
     */
    private String bpID = "";

    /**
     * Constructor for OpenGeneratedCode.
     */
    public OpenGeneratedCode() {
        projectName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PROJECT");
        bpPackageName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PKG_MF");
        javaProject = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
        shell = Display.getCurrent().getActiveShell();
    }

    /**
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.targetPart = targetPart;
    }

    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action) {
        IRunnableWithProgress op = null;
        ProgressMonitorDialog pmd = null;

        try {
            // When the code-generation preferences are not ready, an error dialog is shown and
            // nothing runs.
            if (CodeGenUtil.isReadyForCodeGen(false)) {
                op = this;
                pmd = new ProgressMonitorDialog(shell);
                pmd.setCancelable(true);
                // Runs on the calling thread with cancel enabled, calling back into
                // run(IProgressMonitor).
                pmd.run(false, true, op);
            } else {
                MessageDialog.openError(shell, MESSAGE_TITLE, "Please set valid prefrences for BankFusion PDE ");
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pmd = null;
        }
    }

    /**
     * @see IRunnableWithProgress#run(IProgressMonitor)
     */
    @Override
    public void run(IProgressMonitor pMonitor) {
        BpdesignerPlugin.connectToServer(false);
        if (fCurrentSelection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) fCurrentSelection;
            Iterator iter = structuredSelection.iterator();
            int intFileCount = 0;
            int intErrorCount = 0;
            int intWarningCount = 0;
            InputStream iStream = null;
            ObjectInputStream ois = null;

            BPDiagram bpDiagram = null;
            String bfVersion;
            int bfgWarnings = 0;
            IResource classFile = null;
            BPCodeGenerator bpcodegen = null;

            // Cancellation is checked before each element, so the current file always completes.
            while (iter.hasNext() && !pMonitor.isCanceled()) {

                Object res = iter.next();
                ICompilationUnit unit = null;

                // Elements that are not files are skipped but still counted in intFileCount.
                if (res instanceof IFile) {
                    IFile file = (IFile) res;
                    Wrapper wrapper;
                    try {
                        // Takes the name before the last occurrence of the extension and its dot,
                        // e.g. "Order.ext": lastIndexOf("ext") is 6, minus 1 gives "Order".
                        bpID = file.getName().substring(0, file.getName().lastIndexOf(file.getFileExtension()) - 1);        
                        System.out.println(file.getFullPath());
                        // The file must hold a serialized BPDiagram; other formats fail here and
                        // are handled in the catch below.
                        bpDiagram = (BPDiagram) getFileContents(file);
                        Long version = (Long) bpDiagram.getPropertyValue("version");
                        classFile = null;

                        try {
                            // Any exception here, including a type that does not exist, leaves
                            // classFile null, which forces regeneration.
                            classFile = javaProject.findType(bpPackageName + "." + "_MF" + bpID).getCompilationUnit()
                                    .getCorrespondingResource();
                        } catch (Exception e) {
                            // not a concern if class does not exist.
                            LOG.debug(e.getMessage());
                        } finally {
                            if (null != iStream) {
                                iStream.close();
                            }
                            if (null != ois) {
                                ois.close();
                            }
                        }

                        if (classFile != null) {
                            bfVersion = classFile.getPersistentProperty(new QualifiedName("BankFusion",
                                    "VERSION"));
                        } else {
                            bfVersion = null;
                        }

                        wrapper = GenerateBPCode.getWrapper(bpDiagram);

                        // Regenerates when there is no stored version or it differs, e.g. stored
                        // "7" against version 8; a stored value that is not numeric throws and is
                        // counted as an error.
                        if (bfVersion == null || Long.parseLong(bfVersion) != version.longValue()) {
                            LOG.info("Generating BP Code " + bpID);
                            bpcodegen = new BPCodeGenerator(wrapper, bpID, pMonitor,
                                    StandardBPCodeGeneratorDependancies.INSTANCE, ResourceNamesHelper.getInstance(),
                                    MessagingManager.getInstance());

                            // Removes old code-generation markers, including those on child
                            // resources, so only markers from this run remain.
                            file.deleteMarkers("com.fennomex.framework.pde.codegenerationproblem", true,
                                    IResource.DEPTH_INFINITE);

                            bpcodegen.setBfgResource(file);
                            unit = bpcodegen.generateCode(pMonitor);
                            // Counts every problem marker on the file, subtypes included, after
                            // generation; the count is added to the warnings.
                            bfgWarnings = file.findMarkers("org.eclipse.core.resources.problemmarker", true,
                                    IResource.DEPTH_INFINITE).length;
                            LOG.info("Code Generated for " + bpID + " with " + bpcodegen.getErrorCount()
                                    + " errors and " + bpcodegen.getWarningCount());
                            LOG.info("BFG " + bpID + " has " + bfgWarnings + " warnings");

                            intErrorCount += bpcodegen.getErrorCount();
                            intWarningCount += bpcodegen.getWarningCount() + bfgWarnings;
                        }
                        // Opens the generated classes even when regeneration was skipped.
                        openCodeInEditor(bpID);
                    }
                    // EMF based Microflows cannot be read as serialized objects
                    catch (Exception e) {
                        // A corrupted stream gets its own dialog; every exception is logged and
                        // counted as one error for this file.
                        if (e instanceof StreamCorruptedException)
                            MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", "Not Supported for EMF based Microflows");                       
                        LOG.error(e.getMessage());
                        intErrorCount++;
                    } finally {
                        // Clears local history for the generated unit and the old class resource,
                        // then drops references before the next file; cleanup errors are only
                        // logged.
                        try {
                            if (null != unit) {
                                unit.getCorrespondingResource().clearHistory(pMonitor);
                                unit = null;
                                wrapper = null;
                            }
                            bpDiagram = null;
                            bpcodegen = null;
                            wrapper = null;
                            if (null != classFile) {
                                classFile.clearHistory(pMonitor);
                            }
                            classFile = null;
                        } catch (Exception e) {
                            LOG.error(e.getMessage());
                        }

                        Runtime runTime = Runtime.getRuntime();
                        runTime.gc();
                        runTime.gc();
                        Thread.yield();
                    }
                }
                intFileCount++;
            }
            // The summary is shown only when at least one error occurred; the file count includes
            // skipped non-file elements.
            if (intErrorCount > 0) {
                MessageDialog.openError(shell, MESSAGE_TITLE, intErrorCount + " error(s) occurred in " + intFileCount
                        + " file(s). See the log for details.");
            }
        }

        System.out.flush();
    }

    /**
     * Opens the type's compilation unit and scrolls to the type; editor or model failures are
     * logged only.
     */
    protected void showMethod(IType member) {

        ICompilationUnit cunit = member.getCompilationUnit();
        try {
            IEditorPart javaEditor = JavaUI.openInEditor(cunit);
            JavaUI.revealInEditor(javaEditor, (IJavaElement) member);
        } catch (PartInitException e) {
            LOG.error(e.getMessage());
        } catch (JavaModelException e) {
            LOG.error(e.getMessage());
        }
    }

    /**
     * Opens _MF<bp>, then _MF<bp>_0, _MF<bp>_1 and so on up to the first index that does not
     * exist. For example, with _0 and _1 present and _2 absent, three classes open; a missing
     * _MF<bp> does not stop the numbered parts.
     */
    private void openCodeInEditor(String bp) throws Exception {

        IType classFile = javaProject.findType(bpPackageName + "." + "_MF" + bp);

        // Open the MF class
        if (classFile != null) {
            showMethod(classFile);
        }
        // Now the numbered parts _0, _1 ... as long as they exist.
        int ctr = 0;
        while (true) {
            classFile = javaProject.findType(bpPackageName + "." + "_MF" + bp + "_" + ctr);
            if (classFile == null) {
                break;
            }

            showMethod(classFile);
            ctr++;
        }
    }

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Only stores the selection; files are read when run is called.
        fCurrentSelection = selection;
    }

    /**
     * Deserializes the file's contents as one object without checking its type; close failures are
     * logged, while read failures go to the caller.
     */
    protected Object getFileContents(IFile file) throws IOException, ClassNotFoundException, CoreException {

        InputStream inputStream = null;
        ObjectInputStream ois = null;
        Object obj = null;
        try {
            inputStream = file.getContents(false);
            ois = new ObjectInputStream(inputStream);
            obj = ois.readObject();
        } finally {
            try {
                if (null != ois) {
                    ois.close();
                }
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException ioe) {
                LOG.error(ioe.getMessage());
            }
        }
        return obj;
    }

}
