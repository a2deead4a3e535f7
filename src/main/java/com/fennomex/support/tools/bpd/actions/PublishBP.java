/*
 * Publishes business-process diagrams, stored as Java-serialized BPDiagram objects, to the server,
 * either from .bfg files selected in the Eclipse workbench or from plain files outside Eclipse. In
 * Eclipse, run(IAction) starts run(IProgressMonitor) under a progress dialog or a logging monitor.
 * That loop reads each diagram, regenerates its Java code when the stored class version differs
 * from the diagram version, and checks error markers. It then hands clean diagrams to publishBP,
 * which wires a PublishBPAdaptor, the category, menu and icon providers and a post-publish handler
 * into a BPPublisher. Per-file state (file, bpID, nonEclipseFile, dirty) lives in fields that the
 * loop sets before getPublishBPDialog, updateOpenEditors and the publishing helpers read them.
 * User messages go through a FeedbackProvider that is interactive or silent, depending on the
 * plugin's silent flag.
 */
package com.fennomex.support.tools.bpd.actions;

import com.oblatro.bankfusion.cache.impl.BPDCacheFactoryImpl;
import com.fennomex.bankfusion.bpdesigner.BPEditor;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.model.BPDiagram;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.LoggerProgressMonitor;
import com.fennomex.bankfusion.bpdesigner.util.ResourceNamesHelper;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.BPDiagramSyncObject;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.bankfusion.utils.Utils;
import com.fennomex.bpm.codegeneration.BPCodeGenerator;
import com.fennomex.bpm.codegeneration.CodeGenUtil;
import com.fennomex.bpm.codegeneration.StandardBPCodeGeneratorDependancies;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.framework.pde.util.PublishBPDialog;
import com.fennomex.support.tools.bpd.actions.publishing.BPPublisher;
import com.fennomex.support.tools.bpd.actions.publishing.BPWrapperCreator;
import com.fennomex.support.tools.bpd.actions.publishing.CategoryProvider;
import com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.IconProvider;
import com.fennomex.support.tools.bpd.actions.publishing.InteractiveFeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.MenuProvider;
import com.fennomex.support.tools.bpd.actions.publishing.PostPublishBPHandler;
import com.fennomex.support.tools.bpd.actions.publishing.PostPublishHandler;
import com.fennomex.support.tools.bpd.actions.publishing.PostSilentPublishHandler;
import com.fennomex.support.tools.bpd.actions.publishing.PublishBPAdaptor;
import com.fennomex.support.tools.bpd.actions.publishing.ResourcePublisher;
import com.fennomex.support.tools.bpd.actions.publishing.ResourcesDefaultsHolder;
import com.fennomex.support.tools.bpd.actions.publishing.ResourcesDefaultsHolderCreator;
import com.fennomex.support.tools.bpd.actions.publishing.SilentFeedbackProvider;
import com.fennomex.support.tools.pma.ConfigurationProperties;
import com.fennomex.support.tools.pma.PublishMFException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class PublishBP implements IObjectActionDelegate, IRunnableWithProgress {
    /**
     * Generated class files are named "_MF" + bpID + ".class"; for bpID "Loan" that is
     * "_MFLoan.class", and checkForErrors strips the six characters of this suffix again to get
     * the type name.
     */
    private final static String CLASS = ".class";

    private final static String _MF = "_MF";

    public static final String CVSREVISION = "$Revision: 1.54 $";

    private static final transient Log LOG = LogFactory.getLog(PublishBP.class);

    /**
     * Marker type for publish problems on .bfg files; run clears it at the start of each file's
     * pass, and BPDUtil.addTasks adds it again for mismatches and failures.
     */
    public static final String MARKER_TYPE_PROBLEM = "com.fennomex.framework.pde.publishproblem";

    /**
     * Set by selectionChanged or setFiles; run(IProgressMonitor) reads its length directly, so it
     * must be non-null before a run.
     */
    private IFile files[];

    /**
     * Sets the files to publish.
     */
    public void setFiles(IFile[] files) {
        this.files = files;
    }

    /**
     * When true, getPublishBPDialog fills the dialog but never opens it, so publishing goes ahead
     * as if the user had confirmed.
     */
    private boolean programmaticMode = false;

    public void setProgrammaticMode(boolean programmaticMode2) {
        this.programmaticMode = programmaticMode2;
    }

    /**
     * Stays null unless the plugin runs inside Eclipse and not silently; it is passed on to login,
     * the dialogs and the defaults-holder creator.
     */
    private Shell shell = null;

    private String projectName;

    private String bpPackageName;

    private String bpPackagePath;

    /**
     * Resolved from projectName; it is null only when the ConfigurationProperties constructor runs
     * outside Eclipse, where the Eclipse branches of buildCodeArray and checkForErrors must not be
     * reached.
     */
    protected final IJavaProject javaProject;

    /**
     * Chosen per action run from the action id; when true, the loop skips code generation, the
     * publish dialog, success messages and saving the diagram.
     */
    private boolean republish;

    /**
     * Set only by getPublishBPDialog when the user changed the publish id or display name; after a
     * successful publish it makes run write the diagram back to its file.
     */
    private boolean dirty;

    /**
     * The file the loop is processing; getPublishBPDialog reads its parent folder for the
     * description, and the loop's finally block sets it back to null.
     */
    protected IFile file;

    private File nonEclipseFile;

    static {
        Tracer.register(PublishBP.CVSREVISION);
    }

    /**
     * Constructor for Action.
     */
    public PublishBP() {
        // Both settings come from the PDE preference store under "CODE_GEN_PROJECT" and
        // "CODE_GEN_PKG_MF".
        projectName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PROJECT");

        bpPackageName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PKG_MF");

        // Turns the package into a folder path, for example "a.b.mf" becomes "a/b/mf", which
        // buildCodeArray appends under the output folder.
        bpPackagePath = bpPackageName.replace('.', '/');

        javaProject = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
        initialise();
    }

    public PublishBP(ConfigurationProperties confProp) {
        // Each setting takes the non-empty value from confProp and otherwise falls back to the
        // preference store; the package path falls back to the chosen package name with dots
        // replaced by slashes.
        String value = confProp.projectName;
        if (value != null && value.length() > 0) {
            projectName = value;
        } else {
            projectName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PROJECT");
        }

        value = confProp.bpPackageName;
        if (value != null && value.length() > 0) {
            bpPackageName = value;
        } else {
            bpPackageName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PKG_MF");
        }

        value = confProp.bpPackagePath;
        if (value != null && value.length() > 0) {
            bpPackagePath = value;
        } else {
            bpPackagePath = bpPackageName.replace('.', '/');
        }
        // Outside Eclipse there is no workspace to resolve a Java project from, so javaProject
        // stays null.
        if (!BpdesignerPlugin.isNonEclipse()) {
            javaProject = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
        } else {
            javaProject = null;
        }
        initialise();
    }

    private void initialise() {
        // Interactive feedback needs a workbench shell; outside Eclipse or in silent mode,
        // messages are written to the log instead.
        if (!BpdesignerPlugin.isNonEclipse() && !isSilent()) {
            // Display.getCurrent() is null off the UI thread, so an interactive instance has to be
            // built on that thread.
            shell = Display.getCurrent().getActiveShell();
            setFeedbackProvider(new InteractiveFeedbackProvider(shell));
        } else {
            setFeedbackProvider(new SilentFeedbackProvider(LOG));
        }
    }

    private boolean isSilent() {
        return BpdesignerPlugin.getDefault().isSilent();
    }

    public static final String MESSAGE_TITLE = "Business Process Publish";

    /**
     * Publish id of the current diagram, derived from the file name; the cache eviction, the
     * dialog, the editor matching and the log messages all read it.
     */
    private String bpID = "";

    /** the microflows that the last run published */
    private int publishedCount;

    /**
     * Replaced in run(IProgressMonitor) when the plugin has become silent since construction.
     */
    private FeedbackProvider feedbackProvider;

    /**
     * @see IActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action) {
        LoggerProgressMonitor progressMoniter = null;
        try {
            // Only this exact action id selects re-publish; any other id runs a normal publish
            // with code generation.
            if (action.getId().equals("com.fennomex.support.tools.bpd.actions.Re-PublishBP")) {
                republish = true;
            } else {
                republish = false;
            }
            // Publishing needs valid code-generation preferences; otherwise the user gets an error
            // message and nothing runs.
            if (CodeGenUtil.isReadyForCodeGen(false)) {
                IRunnableWithProgress runnableWithProg = this;

                if (!isSilent()) {
                    ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
                    pmd.setCancelable(true);
                    // Passing false for fork runs the work on the UI thread inside a cancellable
                    // dialog, which calls back run(IProgressMonitor) on this object.
                    pmd.run(false, true, runnableWithProg);
                } else {
                    progressMoniter = new LoggerProgressMonitor(LOG);
                    // In silent mode there is no dialog; progress is reported to the log.
                    run(progressMoniter);
                }
            } else {
                getFeedbackProvider().provideErrorMessage("Publish Microflows",
                        "Please set valid prefrences for BankFusion PDE ");
            }

        } catch (InterruptedException e) {
            // Exceptions from the dialog or the run are only logged, so the caller of this action
            // sees no failure.
            LOG.error(e.getMessage());
        } catch (Exception e) {
            LOG.error(e.getMessage());
        } finally {
            progressMoniter = null;
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void run(IProgressMonitor progMonitor) {
        long startTime = System.currentTimeMillis();
        LOG.info("Publishing " + files.length + " MicroFlows, start time :" + new Date(System.currentTimeMillis()));
        progMonitor.beginTask("Publishing ", files.length);
        // Reset on every run, so getPublishedCount reports only the latest run.
        publishedCount = 0;
        int fileCount = 0;
        int errorCount = 0;
        int warningCount = 0;

        InputStream inputStream = null;
        ObjectInputStream ois = null;
        int bfgWarnings = 0;

        IResource classFile = null;
        ResourcesDefaultsHolder resourcesDefaultsHolder = null;
        // The silent flag is checked again here, so a run started after the plugin turned silent
        // logs its messages instead of showing them.
        if (isSilent()) {
            setFeedbackProvider(new SilentFeedbackProvider(this.LOG));
        }
        // Tries to log in once up front; publishBP checks the connection again for each diagram.
        if (!FennomexPDEPlugin.gotConnection) {
            FennomexPDEPlugin.login(shell);
        }
        try {
            // The defaults holder applies to the whole run; if creating it fails, the run returns
            // before any file is touched.
            resourcesDefaultsHolder = ResourcesDefaultsHolderCreator.getResourcesDefaultsHolder(shell, isSilent(),
                    republish);
        } catch (Exception exception) {
            LOG.error(exception.getMessage());
            return;
        }

        // Files that were not published because of generation or compilation errors; the
        // end-of-run message lists them.
        ArrayList errorList = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            // Cancellation is checked only between files, so a file already started runs to
            // completion.
            if (progMonitor.isCanceled()) {
                break;
            }
            file = files[i];
            ICompilationUnit unit = null;
            BPCodeGenerator bpcodegen = null;
            Wrapper wrapper;
            try {
                
                // Clears the publish markers left by earlier runs, so the markers on the file
                // describe only this pass.
                file.deleteMarkers(MARKER_TYPE_PROBLEM, true, IResource.DEPTH_INFINITE);

                // For example, "Loan.bfg" with extension "bfg" gives the id "Loan".
                bpID = extractBpId(file.getName(), file.getFileExtension());

                Object obj = getFileContents(file);

                // Content that is not a BPDiagram is skipped without any message.
                if (obj instanceof BPDiagram) {
                    BPDiagram bpDiagram = (BPDiagram) obj;
                    // A publish id that differs from the file name only raises a warning marker;
                    // publishing still goes ahead.
                    if (bpID != null && !bpID.equals(bpDiagram.getPropertyValue("publishid"))) {
                        BPDUtil.addTasks(MARKER_TYPE_PROBLEM, "Publish ID does not match with the file name ", file
                                .getName(), file, IMarker.SEVERITY_WARNING);
                    }

                    progMonitor.setTaskName("Publishing " + bpID + "(" + (fileCount + 1) + "/" + files.length + ")"
                            + " Errors " + errorCount + " Warnings " + warningCount);
                    boolean errorInCode = false;

                    Long version = (Long) bpDiagram.getPropertyValue("version"); // $NON-NLS-0$
                    String bfVersion = null;
                    classFile = null;
                    try {
                        // When the generated type does not exist, the chained call throws, the
                        // error is logged, and classFile stays null, meaning the code has not been
                        // generated yet.
                        classFile = javaProject.findType(bpPackageName + "." + _MF + bpID).getCompilationUnit()
                                .getCorrespondingResource();
                    } catch (Exception e)
                    {
                        LOG.error(e.getMessage());
                    }

                    if (classFile != null) // generated resource has not been cleaned
                    {
                        // Generated code that already carries code-generation errors is not
                        // published; continue still runs the finally block but skips the fileCount
                        // and progress updates at the end of the loop body.
                        if (errorMarkerOnFile(file)) {
                            errorList.add(file);
                            continue;
                        } else {
                            // The generated resource carries the diagram version it was generated
                            // from, as the persistent property BankFusion/VERSION.
                            bfVersion = classFile.getPersistentProperty(new QualifiedName("BankFusion", "VERSION")); // $NON-NLS-1$
                                                                                                                     // //$NON-NLS-2$
                        }
                    }
                    wrapper = GenerateBPCode.getWrapper(bpDiagram);

                    // Code is regenerated when no stamp exists or it differs, for example a stamp
                    // of "6" against a diagram version of 7; with a stamp of "7" the existing code
                    // is used.
                    if (bfVersion == null || Long.parseLong(bfVersion) != version.longValue()) {
                        if (!this.republish) {
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("Generating BP Code " + bpID);
                            }
                            bpcodegen = new BPCodeGenerator(wrapper, bpID, progMonitor,
                                    StandardBPCodeGeneratorDependancies.INSTANCE, ResourceNamesHelper.getInstance(),
                                    MessagingManager.getInstance());
                            file.deleteMarkers("com.fennomex.framework.pde.codegenerationproblem", true,
                                    IResource.DEPTH_INFINITE);
                            bpcodegen.setBfgResource(file);
                            // The returned compilation unit is kept so that the finally block can
                            // clear its local history.
                            unit = bpcodegen.generateCode(progMonitor);
                            // Counts problem markers of every subtype on the .bfg file and adds
                            // them to the warning total.
                            bfgWarnings = file.findMarkers("org.eclipse.core.resources.problemmarker", true, IResource.DEPTH_INFINITE).length;
                            if (LOG.isDebugEnabled()) {
                              LOG.debug("Code Generated for " + bpID + " with " + bpcodegen.getErrorCount()+ " errors and " + bpcodegen.getWarningCount());
                              LOG.debug("BFG " + bpID + " has " + bfgWarnings + " warnings");
                    }
                            errorCount += bpcodegen.getErrorCount();
                            warningCount += bpcodegen.getWarningCount()+bfgWarnings;
                            // Any code-generation error keeps this file out of publishing.
                            if (bpcodegen.getErrorCount() > 0) {
                                errorInCode = true;
                            }
                            // Waits for the workspace auto-build to finish, so the generated
                            // source is compiled before the marker check and the publish that
                            // follow.
                            Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
                        } else {
                            // Re-publish never generates code, so a missing or stale class is a
                            // serious error for this file.
                            BPDUtil.addTasks(MARKER_TYPE_PROBLEM, "Serious Error Re-Publishing : Generate Code First",
                                    file.getName(), file, IMarker.SEVERITY_ERROR);
                            errorInCode = true;
                        }
                    }
                    // Checked again after generation, because generation may have added
                    // code-generation markers to the file.
                    if (errorInCode || errorMarkerOnFile(file)) {
                        errorList.add(file);
                    } else {
                        if (publishBP(bpDiagram, resourcesDefaultsHolder, this.republish, progMonitor, file)) {
                            publishedCount++;
                            // Evicts the published id from the microflow cache so the new version
                            // is used.
                            BPDCacheFactoryImpl.getInstance()
                                    .cacheRemove(bpID, "MicroflowCacheKey");
                            if (!this.republish) {
                                // Persists id or display-name changes that the user made in the
                                // publish dialog.
                                if (dirty) {
                                    saveBP(file, bpDiagram);
                                }
                                getFeedbackProvider().provideInformationMessage(MESSAGE_TITLE, "Published!");
                            }
                        } else {
                            if (!this.republish) {
                                getFeedbackProvider().provideInformationMessage(MESSAGE_TITLE, "Publish Failed!");
                            }
                        }
                        // In silent normal publishing, permissions from the defaults holder are
                        // added to the new artefact.
                        if (isSilent() && !republish && resourcesDefaultsHolder != null) {
                            AddPermToArtefact apta = new AddPermToArtefact();
                            apta.addPermission(bpID, 1, resourcesDefaultsHolder);
                        }
                    }
                }
                obj = null;

            } catch (Exception e) {
                // ObjectInputStream throws this when the file is not a Java serialization stream;
                // the message names EMF-based microflows, and the whole loop stops.
                if (e instanceof StreamCorruptedException) {

                    MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error",
                            "Not Supported for EMF based Microflows");
                    break;
                } else if (e instanceof RuntimeException) {
                    getFeedbackProvider().provideInformationMessage(MESSAGE_TITLE, "Publish Cancelled!");
                    break;
                } else {

                    // A checked exception marks this file, counts one error and lets the loop go
                    // on to the next file.
                    if (!this.republish) {
                        getFeedbackProvider().provideInformationMessage(MESSAGE_TITLE, "Publish Failed!");
                    }
                    BPDUtil.addTasks(MARKER_TYPE_PROBLEM, "Serious Error Publishing :" + e.getMessage(),
                            file.getName(), file, IMarker.SEVERITY_ERROR);
                    LOG.error(e.getMessage());
                    errorCount++;
                }
            } finally {
                // Clears local history of the generated unit and class file and drops references
                // to them before the next file.
                try {
                    if (unit != null) {
                        unit.getCorrespondingResource().clearHistory(progMonitor);
                        unit = null;
                    }
                } catch (Exception e1) {
                    LOG.error(e1.getMessage());
                }

                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (ois != null) {
                        ois.close();
                    }
                    if (classFile != null) {
                        classFile.clearHistory(progMonitor);
                    }

                    classFile = null;
                    wrapper = null;
                    this.file.clearHistory(progMonitor);
                    file = null;
                    classFile = null;

                } catch (IOException e) {
                    LOG.error(e.getMessage());
                } catch (CoreException e) {
                    LOG.error(e.getMessage());
                }

                // Two garbage collections and a yield run after every file, whatever its outcome.
                Runtime runTime = Runtime.getRuntime();
                runTime.gc();
                runTime.gc();
                Thread.yield();
            }
            fileCount++;
            progMonitor.worked(1);

        }
        LOG.info("Publish finish time :" + new Date(System.currentTimeMillis()));
        LOG.info("Process took " + Utils.getDurationText(startTime));
        // The totals include warnings from code generation and from the .bfg markers, not only
        // errors.
        if (errorCount > 0 || warningCount > 0) {
            StringBuffer warningMessage = new StringBuffer();
            warningMessage.append("Found ");
            warningMessage.append(errorCount);
            warningMessage.append(" Errors and ");
            warningMessage.append(warningCount);
            warningMessage.append(" Warnings.");

            getFeedbackProvider().provideInformationMessage("Publish found", warningMessage.toString());
        }
        if (!errorList.isEmpty()) {
            StringBuffer compilationErrorsMessage = new StringBuffer();
            int listSize = errorList.size();
            String errorDescription = null;
            // The list is capped at twenty entries; with 25 failures, the first 20 are listed
            // under the "More than twenty" heading.
            if (listSize > 20) {
                listSize = 20;
                errorDescription = "More than twenty artefacts have code generation or compilation errors and have not been published, including the following: \n\n";
            } else {
                errorDescription = "The following artefact(s) have code generation or compilation errors and have not been published: \n\n";
            }
            compilationErrorsMessage.append(errorDescription);
            for (int i = 0; i < listSize; i++) {
                compilationErrorsMessage.append(((IFile) errorList.get(i)).getFullPath());
                compilationErrorsMessage.append(" \n ");
            }
            getFeedbackProvider().provideInformationMessage("Microflows not published",
                    compilationErrorsMessage.toString());
        }

        progMonitor.done();

    }

    /**
     * @return how many of the files the last {@link #run(IProgressMonitor)} published
     */
    public int getPublishedCount() {
        return publishedCount;
    }

    /**
     * Looks only for markers of exactly the code-generation problem type (no subtypes) on the file
     * itself; outside Eclipse it always reports none.
     */
    private boolean errorMarkerOnFile(IFile file) throws CoreException {
        if (!BpdesignerPlugin.isNonEclipse()) {
            IMarker[] errorMarkers = file.findMarkers("com.fennomex.framework.pde.codegenerationproblem", false,
                    IResource.DEPTH_ZERO);
            return errorMarkers.length > 0;
        }
        return false;
    }

    /**
     * Cuts the name at the last ".extension"; with "Loan.bfg" and "bfg" it returns "Loan", and
     * with an empty extension it cuts at the last dot. If that suffix is absent, lastIndexOf gives
     * -1 and substring throws.
     */
    private String extractBpId(String fileName, String fileExtension) {
        int nameLastPosition = fileName.lastIndexOf(('.' + fileExtension));
        return fileName.substring(0, nameLastPosition);
    }

    /**
     * Collects the bytes of the main generated class followed by its numbered companion classes,
     * in that order; any class with error markers stops the build with an exception.
     */
    public ArrayList buildCodeArray(String bpID) throws Exception {
        if (!BpdesignerPlugin.isNonEclipse()) {
            ArrayList codeArray = new ArrayList();
            // Class files are looked up under the Java project's output folder plus the package
            // path.
            IPath classPath = javaProject.getOutputLocation().append(bpPackagePath);
            IFile classFile = ResourcesPlugin.getWorkspace().getRoot().getFile(classPath.append(_MF + bpID + CLASS));
            boolean errors = false;
            if (classFile.exists()) {
                // checkForErrors returns true when the class is free of errors, so only clean
                // classes are read.
                if (checkForErrors(classFile)) {
                    InputStream ipStream = classFile.getContents(false);
                    byte[] classData = ipStream.readAllBytes();
                    ipStream.close();
                    codeArray.add(classData);
                } else {
                    throw new Exception("Generated Code has errors, classloading fails " + _MF + bpID + CLASS);
                }
            } else {
                // PUBLISHER CODE_GEN ERROR
                LOG.error("Error while publishing, classloading fails " + _MF + bpID + CLASS);
                // A missing main class does not stop the scan of numbered classes, but the method
                // still throws once that scan ends.
                errors = true;
            }
            int ctr = 0;
            // Numbered parts are read from _0 upward until one is missing; for "Loan", it reads
            // _MFLoan_0.class and _MFLoan_1.class and stops when _MFLoan_2.class does not exist.
            while ((classFile = ResourcesPlugin.getWorkspace().getRoot().getFile(
                    classPath.append(_MF + bpID + "_" + ctr + CLASS))).exists()) {
                if (checkForErrors(classFile)) {
                    InputStream ipStream = classFile.getContents(false);
                    byte[] classData = ipStream.readAllBytes();
                    ipStream.close();
                    codeArray.add(classData);
                } else {
                    throw new Exception("Generated Code has errors, classloading fails " + _MF + bpID + "_" + ctr
                            + CLASS);
                }

                ctr++;
            }
            if (errors) {
                throw new Exception("Generated Code has errors");

            } 
            return codeArray;
        } else {
            /*
             * THIS ELSE PART IS ONLY FOR A NON - ECLIPSE BUILD
             */
            ArrayList codeArray = new ArrayList();
            // The file path is projectName followed directly by "bin/", the package path and the
            // class name, relative to the working directory.
            String classPath = "bin/" + bpPackagePath + "/";
            File classFile = new File(this.projectName + classPath + _MF + bpID + CLASS);
            boolean errors = false;
            if (classFile.exists()) {

                InputStream iStream = new FileInputStream(classFile);
                byte[] classData = iStream.readAllBytes();
                iStream.close();

                codeArray.add(classData);
            } else {
                // PUBLISHER CODE_GEN ERROR
                LOG.error("Error while publishing, classloading fails " + _MF + bpID + CLASS);
                errors = true;
            }
            int ctr = 0;
            // Outside Eclipse there are no markers, so numbered classes are read without an error
            // check.
            while ((classFile = new File(this.projectName + classPath + _MF + bpID + "_" + ctr + CLASS)).exists()) {
               	InputStream iStream = new FileInputStream(classFile);
                byte[] classData = iStream.readAllBytes();
                	iStream.close();
                	codeArray.add(classData);
                    ctr++;
            }
            if (errors) {
                throw new Exception("Generated Code has errors");

            } 
            return codeArray;

        }
    }

    // Returns false if the compilation unit behind the class file carries error markers
    private boolean checkForErrors(IFile classFile) {

        // Strips ".class" from the file name to get the simple type name, then reads the markers
        // of every type on the matching compilation unit.
        IMarker markers[] = null;
        try {
            markers = javaProject.findType(
                    bpPackageName + "."
                            + classFile.getName().substring(0, classFile.getName().length() - 6)).getCompilationUnit()
                    .getCorrespondingResource().findMarkers(null, false, IResource.DEPTH_ZERO);

        } catch (CoreException e) {
            LOG.error(e.getMessage());
            // A failed lookup counts as having errors.
            return false;
        }

        for (int i = 0; i < markers.length; i++) {
            IMarker marker = markers[i];
            // A marker with no severity attribute is read as 0 and is not treated as an error.
            int severity = marker.getAttribute(IMarker.SEVERITY, 0);
            if (severity == IMarker.SEVERITY_ERROR) {
                return false;
            }
        }
        return true;
    }

    private boolean publishBP(BPDiagram bpDiagram, ResourcesDefaultsHolder resourcesDefaultsHolder,
            boolean republishing, IProgressMonitor progMntr, IFile file) {
        try {
            // If still not connected after one login attempt, this diagram is reported as not
            // published.
            if (!FennomexPDEPlugin.gotConnection) {
                FennomexPDEPlugin.login(shell);
                if (!FennomexPDEPlugin.gotConnection) {
                    return false;
                }
            }
            CategoryProvider categoryProvider = null;
            MenuProvider menuProvider = null;
            IconProvider iconProvider = null;
            PublishBPDialog publishBPDialog = null;
            // The dialog is used only when there are no defaults; on re-publish getPublishBPDialog
            // returns null anyway.
            if (resourcesDefaultsHolder == null) {
                publishBPDialog = getPublishBPDialog(bpDiagram, republishing);
            }
            PublishBPAdaptor publishBPAdaptor = new PublishBPAdaptor(this, file, bpDiagram, publishBPDialog,
                    BpdesignerPlugin.getUserName(), republishing);

            // Without defaults, the adaptor plays all three provider roles; otherwise the defaults
            // holder does.
            if (resourcesDefaultsHolder == null) {
                categoryProvider = publishBPAdaptor;
                menuProvider = publishBPAdaptor;
                iconProvider = publishBPAdaptor;
            } else {
                categoryProvider = resourcesDefaultsHolder;
                menuProvider = resourcesDefaultsHolder;
                iconProvider = resourcesDefaultsHolder;
            }
            BPWrapperCreator bpWrapperCreator = new BPWrapperCreator(publishBPAdaptor, categoryProvider, menuProvider,
                    iconProvider);
            ResourcePublisher resourcePublisher = new BPPublisher(bpWrapperCreator);
            PostPublishHandler postPublishHandler = null;
            // Silent runs get a handler that shows no UI; interactive runs get one that is also
            // given the category provider and the re-publish flag.
            if (isSilent()) {

                postPublishHandler = new PostSilentPublishHandler(publishBPAdaptor);
            } else {

                postPublishHandler = new PostPublishBPHandler(publishBPAdaptor, categoryProvider, republish);
            }
            return resourcePublisher.publishResource(postPublishHandler, progMntr, file);
        } catch (BankFusionException e) {
            LOG.error("Error while publishing " + bpID);
            return false;

        }

    }

    private PublishBPDialog getPublishBPDialog(BPDiagram bpDiagram, boolean republishing) {
        // Re-publishing asks the user nothing, so no dialog is built.
        if (republishing) {
            return null;
        }

        // populate the dialog
        PublishBPDialog publishBPDialog = new PublishBPDialog(shell, "Publish BO");
        publishBPDialog.setID(bpID);
        publishBPDialog.setDisplayName((String) bpDiagram.getPropertyValue("publishdname")); // $NON-NLS-0$
        if (!BpdesignerPlugin.isNonEclipse()) {
            // The description is the workspace path of the folder holding the current file, or the
            // absolute path of the non-Eclipse file.
            publishBPDialog.setDescription(new StringBuffer().append(file.getParent().getFullPath()).toString());
        } else {
            publishBPDialog.setDescription(new StringBuffer().append(nonEclipseFile.getAbsolutePath()).toString());
        }
        // Window.OK is 0, so leaving choice at 0 in programmatic mode counts as confirmation.
        int choice = 0;
        if (!this.programmaticMode) {
            choice = publishBPDialog.open("Microflow", bpID);
        }

        // Cancelling throws a runtime exception, which run turns into "Publish Cancelled!" before
        // stopping the loop.
        if (choice == Window.CANCEL) {
            throw new RuntimeException("Operation Cancelled...");
        }

        // Reset before comparing, so saving happens only when this dialog changed a value.
        dirty = false;
        // A changed id is written into the diagram and into any open editor for it, so the editor
        // does not later save over the change.
        if (!bpDiagram.getPropertyValue("publishid").equals(publishBPDialog.getID())) { // $NON-NLS-0$
            bpDiagram.setPropertyValue("publishid", publishBPDialog.getID()); // $NON-NLS-0$
            updateOpenEditors("publishid", publishBPDialog.getID()); // $NON-NLS-0$
            dirty = true;
        }

        if (!bpDiagram.getPropertyValue("publishdname").equals(publishBPDialog.getDisplayName())) { // $NON-NLS-0$
            bpDiagram.setPropertyValue("publishdname", publishBPDialog.getDisplayName()); // $NON-NLS-0$
            updateOpenEditors("publishdname", publishBPDialog.getDisplayName()); // $NON-NLS-0$
            dirty = true;
        }
        return publishBPDialog;
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // The selection and the "bfg" extension are passed to BPDUtil to build the file list;
        // selections of other kinds leave files as they were.
        if (selection instanceof IStructuredSelection) {
            files = BPDUtil.getListStructuredSelection((IStructuredSelection) selection, "bfg"); // $NON-NLS-0$
        }
    }

    /**
     * Serializes the diagram in memory with Java serialization, then replaces the file's contents
     * with those bytes.
     */
    public void saveBP(IFile file, BPDiagram bpDiagram) throws Exception {
        ByteArrayOutputStream out = null;
        ObjectOutputStream oos = null;
        ByteArrayInputStream bis = null;
        try {
            out = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(out);
            oos.writeObject(bpDiagram);
            bis = new ByteArrayInputStream(out.toByteArray());
            // Force is true and keepHistory is false, so the write goes ahead even if the file is
            // out of sync, and no local history entry is kept.
            file.setContents(bis, true, false, null);
        } finally {
            if (bis != null) {
                bis.close();
            }
            if (oos != null) {
                oos.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    protected void updateOpenEditors(String propertyID, String value) {
        try {
            // Throws when no active window or page exists; the catch below logs that case.
            IEditorReference refs[] = BpdesignerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow()
                    .getActivePage().getEditorReferences();
            for (int i = 0; i < refs.length; i++) {
                // Passing true restores editors that have not been instantiated yet, so every open
                // diagram editor is checked.
                IEditorPart part = refs[i].getEditor(true);
                // Editors are matched by title against bpID + ".bfg", so this relies on bpID
                // having been set for the current file.
                if ((part instanceof BPEditor) && ((BPEditor) part).getTitle().equals(bpID + ".bfg")) { // $NON-NLS-0$
                    ((BPEditor) part).getBPDiagram().setPropertyValue(propertyID, value);
                }
            }
        } catch (RuntimeException e) {
            LOG.error(e.getMessage());
        }
    }

    /**
     * Gathers the user tags of the start step, the end step and qualifying external interaction
     * steps, plus diagram options, into one Hashtable.
     */
    public Hashtable getProcessInfo(BPDiagram diagram) {

        ArrayList bpSteps = new ArrayList();
        diagram.getBpSteps(bpSteps);

        Iterator iterator = bpSteps.iterator();

        Wrapper fatom = null;
        String resourceID = null;

        Wrapper startFatom = null;
        Wrapper endFatom = null;
        List<Wrapper> wsEISFatomList = new ArrayList<Wrapper>();

        Hashtable startFatomTags = null;
        Hashtable endFatomTags = null;

        while (iterator.hasNext()) {
            // Each step wrapper holds its underlying step under property "023", which decides the
            // step type through its resource id.
            fatom = (Wrapper) ((Wrapper) iterator.next()).getProperty("023");
            resourceID = fatom.getResourceID();
            if ("StartFatom".equals(resourceID)) // $NON-NLS-0$
            {
                // When several start or end steps exist, the last one met wins.
                startFatom = fatom;
            } else if ("ExternalInteractionStep".equals(resourceID)) // $NON-NLS-0$
            {
                // Only external interaction steps that pass the BPDUtil web-service check add
                // their tags.
                if (BPDUtil.checkIfWebserviceRespondToSource(fatom)) {
                    wsEISFatomList.add(fatom);
                }
            } else if ("EndFatom".equals(resourceID)) // $NON-NLS-0$
            {
                endFatom = fatom;
            }
        }

        // Both tag lookups dereference the step, so the diagram must contain a StartFatom and an
        // EndFatom step.
        startFatomTags = getUpdatedUserTags(startFatom, "019"); // $NON-NLS-0$
        endFatomTags = getUpdatedUserTags(endFatom, "020"); // $NON-NLS-0$
        Hashtable wsEISFatomTags = getWebserviceEISInputTags(wsEISFatomList);

        // Hashtable rejects null values, so every value put here must be non-null.
        Hashtable bpInfo = new Hashtable();
        bpInfo.put("027", startFatom.getProperty("027")); // $NON-NLS-0$
        bpInfo.put("019", startFatomTags); // $NON-NLS-0$
        bpInfo.put("020", endFatomTags); // $NON-NLS-0$
        // The "451" entry exists only when at least one qualifying external interaction step was
        // found.
        if (wsEISFatomTags != null) {
            bpInfo.put("451", wsEISFatomTags); // $NON-NLS-0$
        }
        bpInfo.put("435", diagram.getOptimisedMode()); // $NON-NLS-0$
        bpInfo.put("461", diagram.getDefaultOption()); // $NON-NLS-0$ 
        bpInfo.put("460",diagram.isWorkFlow()); // $NON-NLS-0$

        return bpInfo;
    }

    // for getting user tags from all webservice EIS input stations
    private Hashtable getWebserviceEISInputTags(List<Wrapper> wsEISFatomList) {
        Hashtable wsEISFatomTags = null;

        // With no steps, the method returns null rather than an empty table, so the caller leaves
        // the key out.
        if (!wsEISFatomList.isEmpty()) {
            wsEISFatomTags = new Hashtable();
            for (Wrapper wsWrapper : wsEISFatomList) {
                // All steps' tags are merged into one table; if two steps share a key, the later
                // step's tag replaces the earlier one.
                wsEISFatomTags.putAll(getUpdatedUserTags(wsWrapper, "019"));
            }
        }
        return wsEISFatomTags;
    }

    private Hashtable getUpdatedUserTags(Wrapper fatom, String tagType) {
        // The tags are always read from property "019", whatever tagType is; tagType only decides
        // the value stamped on each copy.
        Hashtable tags = (Hashtable) fatom.getProperty("019");// $NON-NLS-0$
        Hashtable userTags = new Hashtable();
        Iterator keys = tags.keySet().iterator();
        Object key = null;
        Attribute attr = null;
        while (keys.hasNext()) {
            key = keys.next();
            attr = (Attribute) tags.get(key);
            // Only visible user attributes are returned; every other attribute is left out of the
            // result.
            if (attr.isUser() && !attr.isHidden()) {
                // The changes are made to a copy, so the step's own top-level attribute entries
                // stay as they were.
                attr = getAttrCopy(attr);
                updateTag(attr, fatom, tagType);
                // Vector attributes also get each column attribute updated.
                if (DataType.VECTOR.equals(attr.getDataType())) {
                    updateColumnTags(attr, fatom, tagType);
                }
                userTags.put(key, attr);
            }
        }
        return userTags;
    }
    
    
    private Attribute getAttrCopy(Attribute attr) {
        // putAll copies the entries of the metadata map into a fresh attribute; the entry values
        // themselves are shared, not copied.
        Attribute copy = AttributeTypeFactory.newAttribute();
        copy.getMetaData().putAll(attr.getMetaData());
        return copy;
    }
    
    private void updateTag(Attribute attr, Wrapper step, String tagType) {
        // Stamps the tag type under "080" and drops the "017", "024" and "065" entries.
        attr.getMetaData().put("080", tagType);// $NON-NLS-0$
        attr.getMetaData().remove("017");
        attr.getMetaData().remove("024");
        attr.getMetaData().remove("065");

        String stepName = (String) step.getProperty("004");
        String tagName = (String) attr.getProperty("018");
        // Removes the step-name prefix; for step "Calc", tag "Calc_amount" becomes "amount",
        // because the cut is after the step name length plus one for the underscore.
        if ((tagName != null) && tagName.startsWith(stepName + "_")) {
            attr.setProperty("018", tagName.substring(stepName.length() + 1));// $NON-NLS-0$
        }
        // Complex attributes pass their nested attributes on to updateChildUserTags.
        if (DataType.COMPLEX.equals(attr.getDataType())) {
            updateChildUserTags(attr); // update children
        }
    }
    
    private void updateColumnTags(Attribute vectorTag, Wrapper step, String tagType) {
        // Columns are held under "006"; a missing or empty table leaves the vector untouched.
        Hashtable attrs = (Hashtable) vectorTag.getProperty("006");
        if ((attrs == null) || attrs.isEmpty()) {
            return;
        }
        Iterator attrIDs = attrs.keySet().iterator();
        Attribute tag = null;
        String attrID = null;
        while (attrIDs.hasNext()) {
            attrID = (String) attrIDs.next();
            tag = (Attribute) attrs.get(attrID);
            // Columns go through updateTag, so they are stamped and prefix-stripped like the
            // parent attribute.
            updateTag(tag, step, tagType);
        }
    }
    public String getPackageName() {
        return bpPackageName;
    }
    
    /**
     * Walks nested complex attributes recursively and removes "024" and "065" from each one; it
     * does not stamp "080" or strip step-name prefixes.
     */
    private void updateChildUserTags(Attribute complexAttr) {

        Attribute attr = null;
        Hashtable childAttrs = (Hashtable) complexAttr.getProperty("006");// $NON-NLS-0$
        if (childAttrs != null) {
            Enumeration attrs = childAttrs.elements();
            while (attrs.hasMoreElements()) {
                attr = (Attribute) attrs.nextElement();
                attr.getMetaData().remove("024");
                attr.getMetaData().remove("065");
                if (DataType.COMPLEX.equals(attr.getDataType())) {
                    updateChildUserTags(attr);
                }

            }
        }
    }
    
    /**
     * @param file
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws CoreException
     */
    protected Object getFileContents(IFile file) throws IOException, ClassNotFoundException, CoreException {
        InputStream inputStream = null;
        ObjectInputStream ois = null;
        Object obj = null;
        try {

            // Reads the file as a Java serialization stream; a corrupted stream raises
            // StreamCorruptedException, which run handles on its own.
            inputStream = file.getContents(false);
            ois = new ObjectInputStream(inputStream);
            obj = ois.readObject();
        } finally {
            // Both streams are closed even when reading fails; a close error is only logged, while
            // a read error still reaches the caller.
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
    
    /**
     * Non-Eclipse batch publish: it connects to the server, builds silent defaults, then publishes
     * each file in re-publish mode, stopping the whole batch at the first failure.
     */
    public void runNonEclipse(NullProgressMonitor nullProgressMonitor, File mfFile[]) throws Exception {
        long startTime = System.currentTimeMillis();
        LOG.info("Publishing " + mfFile.length + " MicroFlows, start time :" + new Date(System.currentTimeMillis()));
        BpdesignerPlugin.connectToServer(true);

        ResourcesDefaultsHolder resourcesDefaultsHolder = null;      
        FileInputStream iStream = null;
        try {
            // Silent is forced to true here, so no UI is needed to build the defaults.
            resourcesDefaultsHolder = ResourcesDefaultsHolderCreator.getResourcesDefaultsHolder(shell, true, republish);
        } catch (Exception exception) {
            LOG.error(exception.getMessage());
            throw new PublishMFException("Error initializing resourcesDefaultsHolder");
        }
        for (int i = 0; i < mfFile.length; i++) {
            if (nullProgressMonitor.isCanceled()) {
                break;
            }
            // Held in a field so that getPublishBPDialog can use its path for the description.
            nonEclipseFile = mfFile[i];
            try {
                // With an empty extension, the id is the text before the last dot, for example
                // "Loan.bfg" gives "Loan".
                bpID = extractBpId(nonEclipseFile.getName(), "");
                iStream = new FileInputStream(nonEclipseFile);
                Object obj = null;
                BPDiagram bpDiagram1 = BPDiagramSyncObject.getBPDiagram(nonEclipseFile.getAbsolutePath().toString());            
                // The diagram is read through BPDiagramSyncObject, starting from the instance it
                // returns for this file's absolute path.
                obj = BPDiagramSyncObject.readBpDiagram(iStream, bpDiagram1, nonEclipseFile.getAbsolutePath().toString());
                if (obj instanceof BPDiagram) {
                    BPDiagram bpDiagram = (BPDiagram) obj;
                    Wrapper wrapper = GenerateBPCode.getWrapper(bpDiagram);
                    // Re-publishing is passed as true, so no dialog is built even without
                    // defaults.
                    if (!publishBPNonEclipse(bpDiagram, resourcesDefaultsHolder, true,
                            nullProgressMonitor, nonEclipseFile)) {
                        getFeedbackProvider().provideInformationMessage(MESSAGE_TITLE, "Publish Failed!");
                        throw new PublishMFException("Error while trying to publish Microflow");
                    } 
                }
            } catch (Exception e) {
                // Every failure, including the one thrown just above, is logged and rethrown as
                // PublishMFException, which ends the batch.
                LOG.error(e.getMessage());
                throw new PublishMFException("Error while trying to publish Microflow");
            } finally {
                // The stream is closed and cleared after each file, so the next file opens its
                // own.
                if (iStream != null) {
                    try {
                        iStream.close();
                    } catch (IOException ioe) {
                        LOG.error(ioe.getMessage());
                    }
                    iStream = null;
                }
            }
        }     
    }
    
    /**
     * Same wiring as publishBP but for a plain file, without a connection check and always with
     * the silent post-publish handler.
     */
    public boolean publishBPNonEclipse(BPDiagram bpDiagram, ResourcesDefaultsHolder resourcesDefaultsHolder,
            boolean republishing, NullProgressMonitor nullProgressMonitor, File nonEclipseFile) {
        try {
            CategoryProvider categoryProvider = null;
            MenuProvider menuProvider = null;
            IconProvider iconProvider = null;
            PublishBPDialog publishBPDialog = null;
            if (resourcesDefaultsHolder == null) {
                publishBPDialog = getPublishBPDialog(bpDiagram, republishing);
            }           
            PublishBPAdaptor publishBPAdaptor = new PublishBPAdaptor(this, nonEclipseFile, bpDiagram, publishBPDialog,
                    BpdesignerPlugin.getUserName(), republishing);	
            if (resourcesDefaultsHolder == null) {
                categoryProvider = publishBPAdaptor;
                menuProvider = publishBPAdaptor;
                iconProvider = publishBPAdaptor;
            } else {
                categoryProvider = resourcesDefaultsHolder;
                menuProvider = resourcesDefaultsHolder;
                iconProvider = resourcesDefaultsHolder;
            }
            BPWrapperCreator bpWrapperCreator = new BPWrapperCreator(publishBPAdaptor,categoryProvider,
                    menuProvider,iconProvider);
            ResourcePublisher resourcePublisher = new BPPublisher(bpWrapperCreator);
            PostPublishHandler postPublishHandler = new PostSilentPublishHandler(publishBPAdaptor);
            return resourcePublisher.publishResource(postPublishHandler,
                    nullProgressMonitor, nonEclipseFile);
        } catch (BankFusionException e) {
            LOG.error("Error while publishing " + bpID);
            return false;
        }
    } 
    
    /**
     * Sets the file whose absolute path getPublishBPDialog uses as the description outside
     * Eclipse.
     */
    public void setNonEclipseFile(File nonEclipseFile) {
        this.nonEclipseFile = nonEclipseFile;
    }

    private FeedbackProvider getFeedbackProvider() {
        return this.feedbackProvider;
    }

    private void setFeedbackProvider(FeedbackProvider feedbackProvider2) {
        this.feedbackProvider = feedbackProvider2;
    }


}
