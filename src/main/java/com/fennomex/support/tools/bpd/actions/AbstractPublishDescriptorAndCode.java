/*
 * Publishes descriptor files of one artefact type to a server, together with the compiled classes
 * generated from them; concrete subclasses supply run and may override the code-publishing and
 * cleanup hooks. publishList drives the work: for each IFile it deserialises a Wrapper with
 * getDescriptor, checks its namespace, aligns its identifiers with the file name, then calls
 * callCodePublisher and, if that returns true, callDescriptorPublisher, whose LoopAction tells the
 * loop whether to carry on or stop. Class bytes are gathered by the buildCodeArray variants and
 * sent by publishDescriptorCode as a synchronous MessagingManager command. The counters, the
 * cancelled flag and the overwriteAll and skipAll choices are instance state shared by these calls
 * during one run. initialise must run before publishing so that a feedback provider exists;
 * initialisePackages(ConfigurationProperties) calls it, the no-argument initialisePackages does
 * not.
 */
package com.fennomex.support.tools.bpd.actions;

import com.oblatro.bankfusion.cache.impl.BPDCacheFactoryImpl;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.CommonConstants;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.internal.ui.dialogs.OverwriteDialog;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.framework.pde.util.DescriptorPublisher;
import com.fennomex.framework.utils.FrameworkUtils;
import com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.InteractiveFeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.ResourcesDefaultsHolder;
import com.fennomex.support.tools.bpd.actions.publishing.ResourcesDefaultsHolderCreator;
import com.fennomex.support.tools.bpd.actions.publishing.SilentFeedbackProvider;
import com.fennomex.support.tools.pma.ConfigurationProperties;
import com.fennomex.support.tools.team.BankFusionTeamAPIProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class provides the functionality for publishing filter and calculation
 * descriptors and the associated Java code which is generated from these
 * descriptors
 */

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AbstractPublishDescriptorAndCode implements IRunnableWithProgress
{

    // Shared logger, also handed to SilentFeedbackProvider so that messages in silent or
    // non-Eclipse runs go to the log instead of dialogs.
    private static final transient Log LOG = LogFactory
            .getLog(AbstractPublishDescriptorAndCode.class);

    public static final String cvsRevision = "$Revision: 1.18 $";
    public static final String MESSAGE_TITLE = "Publish"; //$NON-NLS-1$

    // Marker type under which publishList records a serious publish failure against the source
    // file through BPDUtil.addTasks.
    public static final String MARKER_TYPE_PROBLEM = "com.fennomex.framework.pde.publishproblem";

    private static final String ERROR_PUBLISHING = "Error publishing artefact descriptor ";

    protected static final String PUBLISHING = "Publishing ";
    protected static final String DESCRIPTOR = " Descriptor";
    protected static final String PUBLISH_FAILED = "Publish Failed!";
    private static final String ALREADY_EXISTS_OVERWRITE = " already exists! Overwrite?";

    // Tracing scope constants
    private static final String SAVE_WRAPPER = "saveWrapper(): ";
    // Scope labels that logException puts at the start of each log line.
    private static final String BUILD_CODE_ARRAY = "buildCodeArray(): ";
    private static final String GET_DESCRIPTOR = "getDescriptor(): ";
    protected static final String CALL_CODE_PUBLISHER = "callCodePublisher(): ";

    // Tracing information
    protected static final String PUBLISHING_AN_ARTEFACT = "Publishing an artefact: ";
    // Pieces of log text naming a resource, e.g. PUBLISHING_AN_ARTEFACT, WITH_RESOURCE_ID, "Rate"
    // and QUOTE together give: Publishing an artefact: with ResourceID = "Rate".
    protected static final String WITH_RESOURCE_ID = "with ResourceID = \"";
    private static final String OPENING_FILE = "Opening file: ";
    private static final String GENERATED_CODE_HAS_ERRORS = "Generated Code has errors";
    private static final String OPENING_AN_INPUT_STREAM = "Opening an input stream for the contents of the file \"";

    // Suffix for the Eclipse-mode class lookup; buildCodeArrayNonEclipseMode builds its names with
    // its own local copy.
    private static final String DOT_CLASS = ".class";
    protected static final String SPACE = " ";
    protected static final String QUOTE = "\"";

    // Set to true by callDescriptorPublisher when the descriptor publisher reports a cancel;
    // publishList stops its loop when it sees it and clears it when the run ends.
    protected boolean cancelled;
    protected Shell shell;
    // Artefact type name such as "Filter"; it forms progress and dialog texts, is passed to
    // DescriptorPublisher.publish, and selects both the class-name prefix and the type number sent
    // by publishDescriptorCode.
    protected String type;
    // Type number sent with a first-time code publish; the non-republish branch of
    // publishDescriptorCode recomputes it from type on every call, so a value set elsewhere is
    // overwritten there.
    protected int artefactTypeNo;
    // Name of the code generation project; in non-Eclipse mode it is used directly as the leading
    // part of class file paths.
    private String projectName;
    private String packageName;
    // packageName with dots replaced by slashes, e.g. "com.a.expr" becomes "com/a/expr"; the
    // default folder under the output location when looking for generated classes.
    private String bpPackagePath;

    // Java model of the code generation project; getBuildCodeArray needs it for the output
    // location and checkForErrors for type lookup, so it must be set by initialisePackages() or
    // the three-argument buildCodeArray first.
    private IJavaProject javaProject;
    // When true, publishDescriptorCode sends an enabled, forced update keyed by the resource ID
    // passed in, and publishList suppresses the "Publish Failed!" message on a
    // BankFusionException.
    protected boolean republish;

    protected boolean dirty;
    protected int codeWarnings;
    // Reset to zero at the start of each publishList; "Publishing complete" is shown only if
    // errorCount and warningCount are still zero at the end.
    protected int errorCount;
    protected int warningCount;
    // Overwrite choices remembered for the rest of one publishList run; both are cleared at its
    // start and may be set from the overwrite dialog in callDescriptorPublisher or
    // publishDescriptorCode, so "Yes to all" or "No to all" chosen in either place affects later
    // artefacts in both.
    protected boolean skipAll;
    protected boolean overwriteAll;

    // Created fresh by publishList before its loop and passed to each DescriptorPublisher.publish
    // call; if creation throws, publishList returns before publishing anything.
    private ResourcesDefaultsHolder resourcesDefaultsHolder = null;
    // Chosen by initialise: dialogs through the active shell when running interactively inside
    // Eclipse, log output otherwise; null until initialise runs.
    private FeedbackProvider feedbackProvider;

    private String applicationId;

    private String applicationVersion;

    private String[] applicationCategories;

    static
    {
        // Registers the revision string with Tracer once, when the class is loaded.
        Tracer.register(cvsRevision);
    }

    public String getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(String applicationId)
    {
        this.applicationId = applicationId;
    }

    public String getApplicationVersion()
    {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion)
    {
        this.applicationVersion = applicationVersion;
    }

    public String[] getApplicationCategories()
    {
        return applicationCategories;
    }

    public void setApplicationCategories(String[] applicationCategories)
    {
        this.applicationCategories = applicationCategories;
    }

    public void initialisePackages()
    {

        // Reads the project and expression package from the plugin preference store; unlike the
        // ConfigurationProperties variant this does not call initialise, so the feedback provider
        // must be set up separately.
        this.projectName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString(
                "CODE_GEN_PROJECT");
        this.packageName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString(
                "CODE_GEN_PKG_EXPRESSION");
        // e.g. "com.a.expr" becomes "com/a/expr".
        this.bpPackagePath = packageName.replace('.', '/');
        // JavaCore.create returns a handle even when no such project exists, so a wrong name only
        // surfaces later, as a JavaModelException from getOutputLocation in getBuildCodeArray.
        this.javaProject = JavaCore.create((((ResourcesPlugin.getWorkspace())).getRoot())
                .getProject(projectName));

    }

    public void initialisePackages(ConfigurationProperties configProperties)
    {

        // Takes the names from the configuration instead of the preferences and leaves javaProject
        // unset; buildCodeArrayNonEclipseMode needs only projectName and bpPackagePath, while the
        // Eclipse lookup needs javaProject from elsewhere.
        this.projectName = configProperties.getProjectName();
        this.packageName = configProperties.getExpressionPackageName();

        this.bpPackagePath = packageName.replace('.', '/');

        // Sets up the feedback provider and, when interactive, the shell after the package fields
        // are in place.
        initialise();
    }

    /**
     * Runs the publish.
     * 
     * @param pMonitor
     *            Progress monitor to display progress.
     */
    @Override
    public abstract void run(IProgressMonitor pMonitor);

    /**
     * Initialise the instance to perform the publish.
     * 
     */
    protected void initialise()
    {

        // Interactive only inside Eclipse and when not silent; the shell comes from
        // Display.getCurrent(), which is non-null only on the SWT UI thread, so this branch must
        // run there.
        if (!BpdesignerPlugin.isNonEclipse() && !isSilent())
        {
            shell = Display.getCurrent().getActiveShell();
            setFeedbackProvider(new InteractiveFeedbackProvider(shell));
        }
        else
        {
            // Messages go to LOG on this path and shell is not assigned, so dialogs and login
            // calls later receive whatever value it already had.
            setFeedbackProvider(new SilentFeedbackProvider(LOG));
        }
    }

    protected boolean isSilent()
    {
        // Delegates to the designer plugin's global silent flag, so every instance follows the
        // same setting unless a subclass overrides this.
        return BpdesignerPlugin.getDefault().isSilent();
    }

    /**
     * @return the defaultsHolder
     */
    protected ResourcesDefaultsHolder getResourcesDefaultsHolder()
    {
        return this.resourcesDefaultsHolder;
    }

    /**
     * @param resourcesDefaultsHolder
     *            the defaultsHolder to set
     */
    protected void setResourcesDefaultsHolder(ResourcesDefaultsHolder resourcesDefaultsHolder)
    {
        this.resourcesDefaultsHolder = resourcesDefaultsHolder;
    }

    /**
     * @return the feedbackProvider
     */
    protected FeedbackProvider getFeedbackProvider()
    {
        return this.feedbackProvider;
    }

    /**
     * @param feedbackProvider
     *            the feedbackProvider to set
     */
    private void setFeedbackProvider(FeedbackProvider feedbackProvider)
    {
        this.feedbackProvider = feedbackProvider;
    }

    /**
     * This method will publish a list of IFile.
     * 
     * @param list
     *            List of IFile.
     * @param pMonitor
     *            Progress monitor to display progress.
     */
    public void publishList(List list, IProgressMonitor pMonitor)
    {

        // Title used both for the progress task and for descriptor error messages, e.g.
        // "Publishing Filter Descriptor" when type is "Filter".
        String publishingDecriptor = PUBLISHING + type + DESCRIPTOR;
        // initialise progress monitor
        pMonitor.beginTask(publishingDecriptor, list.size());
        Iterator iter = list.iterator();
        int fileCount = 0;
        // Counters start from zero each run so that the final summary reflects only this list.
        codeWarnings = 0;
        errorCount = 0;

        warningCount = 0;

        DescriptorPublisher descriptorPublisher = null;
        // Fetched once per run, so a subclass can supply its own publisher through the override
        // and all files share it.
        descriptorPublisher = getDescriptorPublisher();

        // Overwrite choices from an earlier run do not carry over.
        overwriteAll = false;
        skipAll = false;

        try
        {
            // The holder is built once and shared by every publish in the loop; any exception here
            // is logged and the whole run abandoned before the first file.
            setResourcesDefaultsHolder(ResourcesDefaultsHolderCreator.getResourcesDefaultsHolder(
                    shell, isSilent(), false));
        }
        catch (Exception e1)
        {
            // log and abort the publish
            LOG.error(e1.getMessage());
            return;
        }

        LoopAction loopAction = null;
        // The loop ends early when cancelled becomes true or callDescriptorPublisher returns
        // BREAK; entries that are not IFile are passed over without counting.
        while (iter.hasNext() && !cancelled)
        {
            Object res = iter.next();
            if (res instanceof IFile)
            {

                IFile file = (IFile) res;

                // Counts only IFile entries and feeds the "(n/total)" progress text, where total
                // is the full list size including other entries.
                fileCount++;
                // read descriptor
                Wrapper descriptor = getDescriptor(file);

                // Checks if Artefact can be published in the current namespace
                if (descriptor != null && BpdesignerPlugin.isArtefactScopeEnabled())
                {

                    // The namespace check runs only when artefact scope is enabled and the
                    // descriptor was read; a missing value on either side becomes an empty string,
                    // which turns the comparison off.
                    String currNmspc = (descriptor.getMetaData().get("473") != null) ? (String) descriptor
                            .getMetaData().get("473") : "";
                    String bpdNmspc = (BpdesignerPlugin.getCurrentNameSpace() != null) ? BpdesignerPlugin
                            .getCurrentNameSpace() : "";

                    // Hands the artefact's namespace, file name and the feedback provider to
                    // FrameworkUtils before the comparison, for each readable descriptor while
                    // scope is enabled.
                    FrameworkUtils.nonAssignedNSWarning(currNmspc, file.getName(), MESSAGE_TITLE,
                            getFeedbackProvider());

                    // Rejects only when both namespaces are non-empty and differ ignoring case:
                    // "RETAIL" against "retail" passes, "RETAIL" against "CORP" is reported,
                    // counted as an error and skipped before any publishing or progress step.
                    if ((null != currNmspc && !currNmspc.equals("") && !bpdNmspc.equals(""))
                            && !currNmspc.equalsIgnoreCase(bpdNmspc))
                    {

                        String message = "Artifact \"" + file.getName()
                                + "\" is not in current namespace \"" + bpdNmspc + "\"";
                        getFeedbackProvider().provideInformationMessage(MESSAGE_TITLE, message);
                        errorCount++;
                        continue;
                    }
                }
                // Block ends

                pMonitor.worked(1);
                pMonitor
                        .setTaskName(PUBLISHING + file.getName() + "(" + fileCount + "/"
                                + list.size() + ")");
                // A null descriptor means getDescriptor failed and has already logged why; it is
                // reported here but not added to errorCount.
                if (descriptor == null)
                {
                    getFeedbackProvider().provideErrorMessage(publishingDecriptor,
                            "Error reading descriptor " + file.getName());
                    continue;
                }

                // Resource ID is the file name without its extension: for "RateCalc.bfx" the
                // extension "bfx" has length 3, so substring(0, 12 - 3 - 1) gives "RateCalc"; a
                // name without an extension is used whole.
                String resourceID = "";
                String fullName = file.getName();
                if (file.getFileExtension() != null && file.getFileExtension().length() > 0)
                {
                    resourceID = fullName.substring(0, fullName.length()
                            - file.getFileExtension().length() - 1);
                }
                else
                {
                    resourceID = fullName;
                }

                // Must run before publishing so that a descriptor copied or renamed under a new
                // file name is published under that file's ID.
                updateWrapperForRefactoring(descriptor, resourceID);

                // Subclass hook that may strip references before the descriptor goes out; the base
                // version does nothing.
                removeFatom(descriptor);

                try
                {
                    // call code publisher with descriptor
                    boolean keepGoing = callCodePublisher(file, descriptor, resourceID, pMonitor);

                    // call descriptor publisher for each matched
                    if (keepGoing)
                    {
                        loopAction = callDescriptorPublisher(file, descriptor, resourceID,
                                descriptorPublisher, pMonitor);
                        // CONTINUE and NORMAL both move to the next entry, but continue skips the
                        // Thread.yield below; a cancel set by the callee ends the loop at the next
                        // condition check, while BREAK leaves it at once.
                        if (loopAction == LoopAction.CONTINUE)
                        {
                            continue;
                        }
                        else if (loopAction == LoopAction.BREAK)
                        {
                            break;
                        }
                    }
                    else
                    {
                        errorCount++;
                    }
                }

                catch (BankFusionException bfe)
                {
                    // Reached when callCodePublisher throws, since callDescriptorPublisher catches
                    // its own BankFusionException; the dialog is skipped on republish, but the
                    // error marker and the log entry are always written and the error counted.
                    if (!republish)
                    {
                        getFeedbackProvider().provideInformationMessage(MESSAGE_TITLE,
                                PUBLISH_FAILED);
                    }

                    // Attaches an error-severity marker, with the exception's message, to the
                    // source file.
                    BPDUtil.addTasks(MARKER_TYPE_PROBLEM,
                            "Serious Error Publishing :" + bfe.getLocalizedMessage(),
                            file.getName(), file, IMarker.SEVERITY_ERROR);
                    StringBuffer errorBuffer = new StringBuffer();
                    errorBuffer.append(PUBLISHING_AN_ARTEFACT);
                    errorBuffer.append(WITH_RESOURCE_ID);
                    errorBuffer.append(resourceID);
                    errorBuffer.append(QUOTE);
                    errorBuffer.append(SPACE);
                    logException("publishList(): ", errorBuffer.toString(), bfe);
                    errorCount++;

                }

            }
            // This should make the granularity of jobs finer grained and reduce
            // gui locks
            Thread.yield();
        }

        pMonitor.done();
        // Summary only when nothing failed or warned and no cancel happened; failures have already
        // produced their own messages.
        if ((errorCount == 0) && (warningCount == 0) && (!cancelled))
        {
            getFeedbackProvider().provideInformationMessage(MESSAGE_TITLE, "Publishing complete");
        }
        // Cleared so that the next run on this instance does not start cancelled.
        cancelled = false;

    }

    /**
     * Hook for subclasses to strip references from the descriptor before it is
     * published; does nothing by default.
     * 
     * @param descriptor
     */
    protected void removeFatom(Wrapper descriptor)
    {
        return;
    }

    /**
     * This method will return the descriptor Publisher,is over writen by the
     * subclass
     * 
     * @return DescriptorPublisher
     * 
     */
    protected DescriptorPublisher getDescriptorPublisher()
    {
        // Returns a new default publisher on each call; publishList calls it once per run.
        return new DescriptorPublisher();
    }

    /**
     * This method will do the actual process of publishing and do the needed
     * actioning in case of some of the return codes.
     * 
     * @param file
     * @param descriptor
     * @param resourceID
     * @param descriptorPublisher
     * @param pMonitor
     * @return the action the calling loop should take
     */

    protected LoopAction callDescriptorPublisher(IFile file, Wrapper descriptor, String resourceID,
            DescriptorPublisher descriptorPublisher, IProgressMonitor pMonitor)
    {
        // Stores source control location, version and a local-modification flag in the descriptor
        // metadata, then calls DescriptorPublisher.publish and acts on its return code, possibly
        // publishing again with force after asking the user or applying remembered choices. Only
        // paths that reach the end check for FAILED, count it as an error and remove the resource
        // from the step cache; early returns skip both.
        String publishingDecriptor = PUBLISHING + type + DESCRIPTOR;
        try
        {
            // get version and location info
            String location = BankFusionTeamAPIProvider.getSourceLocation(file, pMonitor);
            // Null results from the team provider are stored below as empty strings, so these
            // metadata entries always hold a String.
            String version = BankFusionTeamAPIProvider.getVersionNumberWithModificationCheck(file,
                    pMonitor);
            descriptor.getMetaData().put("382", (location == null) ? "" : location);
            descriptor.getMetaData().put("383", (version == null) ? "" : version);
            // The flag is stored as the text "true" or "false", not as a Boolean.
            if (BankFusionTeamAPIProvider.isFileModifiedLocally(file, pMonitor))
            {
                descriptor.getMetaData().put("384", Boolean.TRUE.toString());
            }
            else
            {
                descriptor.getMetaData().put("384", Boolean.FALSE.toString());
            }
            // The first attempt is never forced, so an existing artefact comes back as EXISTS or
            // ALREADY_PUBLISHED and goes through the overwrite handling below.
            boolean force = false;
            // publish descriptor
            int retCode = descriptorPublisher.publish(type, descriptor, resourceID, force,
                    getResourcesDefaultsHolder(), getFeedbackProvider());

            // cancel if retcode is cancel
            if (retCode == DescriptorPublisher.RETURN_CODE_CANCELED)
            {
                // The flag makes publishList stop at its next loop check; returning here keeps it
                // from being cleared at the end of this method.
                cancelled = true;
                return LoopAction.CONTINUE;
            }
            else if ((retCode != DescriptorPublisher.RETURN_CODE_FAILED)
                    && (retCode != DescriptorPublisher.RETURN_CODE_PUBLISHED))
            {
                // if re-login required and user successfully re-logged in,
                // re-publish current item
                if (retCode == DescriptorPublisher.RETURN_CODE_LOGINEXPIRED)
                {
                    // Login uses the current shell; after success the item is published once more
                    // and that return code is not examined further, while a failed login returns
                    // BREAK and ends the whole list.
                    boolean loggedIn = FennomexPDEPlugin.login(shell);
                    if (loggedIn)
                    {
                        retCode = descriptorPublisher.publish(type, descriptor, resourceID, force,
                                getResourcesDefaultsHolder(), getFeedbackProvider());
                        return LoopAction.CONTINUE;
                    }
                    else
                    {
                        return LoopAction.BREAK;
                    }
                }
                else if ((retCode == DescriptorPublisher.RETURN_CODE_DOES_NOT_EXIST)
                        && (overwriteAll))
                {
                    // A DOES_NOT_EXIST result is retried, still without force, only when
                    // overwriteAll was chosen earlier; otherwise it falls through to the FAILED
                    // check below.
                    retCode = descriptorPublisher.publish(type, descriptor, resourceID, false,
                            getResourcesDefaultsHolder(), getFeedbackProvider());
                    return LoopAction.CONTINUE;
                }
                // if the artefact already exists
                else if ((DescriptorPublisher.RETURN_CODE_ALREADY_PUBLISHED == retCode)
                        || (DescriptorPublisher.RETURN_CODE_EXISTS == retCode))
                // check for overwriteAll and overwrite
                {
                    // With scope enabled, ALREADY_PUBLISHED is shown in an error dialog on the
                    // current display and the artefact is skipped without counting an error.
                    if (retCode == DescriptorPublisher.RETURN_CODE_ALREADY_PUBLISHED
                            && (BpdesignerPlugin.isArtefactScopeEnabled()))
                    {
                        MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error",
                                "Artifact with Same Name already published in Other NameSpace");
                        return LoopAction.CONTINUE;
                    }

                    // A remembered "Yes to all" forces the overwrite without asking; a remembered
                    // "No to all" returns BREAK, which ends the rest of the list rather than
                    // skipping only this artefact.
                    if (overwriteAll)
                    {
                        retCode = descriptorPublisher.publish(type, descriptor, resourceID, true,
                                getResourcesDefaultsHolder(), getFeedbackProvider());
                    }
                    else if (skipAll)
                    {
                        return LoopAction.BREAK;
                    }
                    else
                    {
                        // Without dialogs the system property OverwriteArtefacts decides: exactly
                        // "N" refuses and reports an error, while any other value or no property
                        // at all overwrites with a warning in the log.
                        if (isSilent())
                        {
                            String overwriteArtefacts = System.getProperty("OverwriteArtefacts");
                            if (overwriteArtefacts != null && overwriteArtefacts.equals("N"))
                            {
                                StringBuffer alreadyExistsBuffer = new StringBuffer(45);
                                alreadyExistsBuffer.append(type);
                                alreadyExistsBuffer.append(DESCRIPTOR);
                                alreadyExistsBuffer.append(file.getName());
                                alreadyExistsBuffer
                                        .append(" already exists, will not be republished");
                                LOG.error(alreadyExistsBuffer.toString());
                                getFeedbackProvider().provideErrorMessage("Publish failed",
                                        alreadyExistsBuffer.toString());
                                // publishList moves on; the refusal is reported but not added to
                                // errorCount.
                                return LoopAction.NORMAL;
                            }
                            LOG.warn("Overwritting the artefact " + file.getName());
                            retCode = descriptorPublisher.publish(type, descriptor, resourceID,
                                    true, getResourcesDefaultsHolder(), getFeedbackProvider());
                        } // if it is being run from eclipse environment
                        else
                        {
                            // check if user wants to overwrite
                            int updateInstruction = OverwriteDialog
                                    .openOverwriteDialog(shell, publishingDecriptor, type
                                            + DESCRIPTOR + file.getName() + ALREADY_EXISTS_OVERWRITE);
                            // NO_ALL remembers the choice without publishing; YES publishes once
                            // with force; YES_ALL also remembers the choice for later artefacts.
                            // Any other answer leaves retCode unchanged, so the artefact is
                            // neither overwritten nor counted as failed.
                            switch (updateInstruction)
                            {
                            // don't overwrite
                                case OverwriteDialog.NO_ALL:
                                    skipAll = true;
                                    break;
                                // overwrite
                                case OverwriteDialog.YES:
                                    retCode = descriptorPublisher.publish(type, descriptor,
                                            resourceID, true, getResourcesDefaultsHolder(),
                                            getFeedbackProvider());
                                    break;
                                // overwriteAll and overwrite
                                case OverwriteDialog.YES_ALL:
                                    overwriteAll = true;
                                    retCode = descriptorPublisher.publish(type, descriptor,
                                            resourceID, true, getResourcesDefaultsHolder(),
                                            getFeedbackProvider());
                                    break;
                                default:
                            }
                        }// end of else when it is being run from eclipse
                         // environment
                    }

                }
            }
            // check for errors
            if (retCode == DescriptorPublisher.RETURN_CODE_FAILED)
            {
                // Checked after any retry above, so it reflects the last publish call on paths
                // that reach here.
                errorCount++;
            }
            // remove from the cache
            BPDCacheFactoryImpl.getInstance().cacheRemove(resourceID, "StepCacheKey");
        }
        catch (BankFusionException bfe)
        {
            // Interactive runs show the problem: message number 10500005 gets a warning dialog
            // with a single Ok button and is not counted, any other number is reported through the
            // feedback provider and counted; silent runs only log it and return CONTINUE.
            if (!isSilent())
            {
                if (bfe.getMessageNumber() == 10500005)
                {
                    String[] buttonLabels =
                    { "Ok" };
                    MessageDialog warning = new MessageDialog(Display.getCurrent()
                            .getActiveShell(), MESSAGE_TITLE, null, bfe.getLocalisedMessage(),
                            MessageDialog.WARNING, buttonLabels, 0);
                    warning.open();
                }
                else
                {
                    getFeedbackProvider().provideErrorMessage(
                            publishingDecriptor,
                            ERROR_PUBLISHING + file.getName() + ":\n"
                                    + bfe.getLocalisedMessage());
                    errorCount++;
                }
            }
            else
            {
                LOG.error(bfe.getLocalisedMessage());
                return LoopAction.CONTINUE;
            }
        }
        catch (Exception e)
        {
            // Any other exception is reported, logged under the buildCodeArray() scope label and
            // counted as an error.
            getFeedbackProvider().provideErrorMessage(publishingDecriptor,
                    ERROR_PUBLISHING + file.getName());
            StringBuffer errorBuffer = new StringBuffer();
            errorBuffer.append(PUBLISHING_AN_ARTEFACT);
            errorBuffer.append(WITH_RESOURCE_ID);
            errorBuffer.append(resourceID);
            errorBuffer.append(QUOTE);
            errorBuffer.append(SPACE);
            logException(BUILD_CODE_ARRAY, errorBuffer.toString(), e);
            errorCount++;
        }
        // No cancel was signalled on any path that reaches here, so the flag is cleared before
        // telling publishList to carry on normally.
        cancelled = false;
        return LoopAction.NORMAL;
    }

    /**
     * Publishes the generated code. Returns true by default; subclasses may
     * override.
     * 
     * @param file
     * @param descriptor
     * @param resourceID
     * @param pMonitor
     * @return boolean
     */
    protected boolean callCodePublisher(IFile file, Wrapper descriptor, String resourceID,
            IProgressMonitor pMonitor) throws BankFusionException
    {
        // The base version publishes no code and lets every descriptor through to the descriptor
        // publisher.
        return true;
    }

    /**
     * @param resourceID
     * @return
     * @throws BankFusionException
     */
    protected ArrayList buildCodeArray(String resourceID, String bpPackage, String pkgName)
            throws BankFusionException
    {
        // Reloads the project from preferences and switches packageName to pkgName so that
        // checkForErrors looks types up in that package; both changes remain in the instance after
        // the call.
        ArrayList codeArray = new ArrayList();
        IFile classFile = null;
        IPath classPath = null;

        // may not have initialisePackages() as start up default, so do it here
        this.projectName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString(
                "CODE_GEN_PROJECT");
        this.javaProject = JavaCore.create((((ResourcesPlugin.getWorkspace())).getRoot())
                .getProject(projectName));

        this.packageName = pkgName;

        // classFile and classPath start as null; getBuildCodeArray assigns them itself.
        return getBuildCodeArray(resourceID, bpPackage, classFile, classPath, codeArray);

    }

    protected ArrayList buildCodeArray(String resourceID) throws BankFusionException
    {
        // Relies on package fields set earlier by initialisePackages; the null bpPackage makes
        // getBuildCodeArray fall back to bpPackagePath.
        ArrayList codeArray = new ArrayList();
        IFile classFile = null;
        IPath classPath = null;

        return getBuildCodeArray(resourceID, null, classFile, classPath, codeArray);
    }

    public ArrayList buildCodeArrayNonEclipseMode(String resourceID) throws BankFusionException
    {

        ArrayList codeArray = new ArrayList();
        // Reads class files straight from disk; the path is projectName, "bin/", bpPackagePath,
        // "/", "_Exp" and the resource ID with nothing added after projectName, e.g. project
        // "Proj/", package path "com/a" and ID "Rate" give "Proj/bin/com/a/_ExpRate.class".
        String classPath = "bin/" + this.bpPackagePath + "/";
        String underScoreEXP = "_Exp";
        String dotClass = ".class";

        File classFile = new File(projectName + classPath + underScoreEXP + resourceID + dotClass);
        boolean errors = false;
        // A missing or unreadable main class is logged and remembered but does not stop the scan
        // of numbered classes; the exception comes only after the scan.
        if (classFile.exists())
        {
            try
            {
                // Each file is read into one byte array; the finally block closes the stream even
                // when reading fails.
                InputStream iStream = new FileInputStream(classFile);
                try
                {
                    byte[] classData = iStream.readAllBytes();
                    codeArray.add(classData);
                }
                finally
                {
                    iStream.close();
                }
            }
            catch (FileNotFoundException e)
            {
                LOG.error("FileNotFoundException thrown while reading the file " + e.getMessage());
                errors = true;
            }
            catch (IOException e)
            {
                LOG.error("IOException thrown while reading the file " + e.getMessage());
                errors = true;
            }
        }
        else
        {
            LOG.error("Error while publishing, classloading failed " + underScoreEXP + resourceID
                    + dotClass);
            errors = true;
        }
        // Numbered classes _ExpRate_0.class, _ExpRate_1.class and so on are added in order until
        // the first missing number; with _0 and _2 present but _1 missing, only _0 is read.
        int ctr = 0;
        while (true)
        {
            classFile = new File(projectName + classPath + underScoreEXP + resourceID + "_" + ctr + dotClass);
            if (classFile.exists())
            {
                try
                {
                    InputStream iStream = new FileInputStream(classFile);
                    try
                    {
                        byte[] classData = iStream.readAllBytes();
                        codeArray.add(classData);
                    }
                    finally
                    {
                        iStream.close();
                    }
                }
                catch (FileNotFoundException e)
                {
                    LOG.error("FileNotFoundException thrown while reading the file "
                            + e.getMessage());
                    errors = true;
                }
                catch (IOException e)
                {
                    LOG.error("IOException thrown while reading the file " + e.getMessage());
                    errors = true;
                }
            }
            else
            {
                break;

            }
            ctr++;
        }
        if (errors)
        {
            // A read failure or a missing main class ends here, so a partial array is never
            // returned from this method.
            throw new BankFusionException(472,
                    GENERATED_CODE_HAS_ERRORS);
        }
        return codeArray;
    }

    private ArrayList getBuildCodeArray(String resourceID, String bpPackage, IFile classFile,
            IPath classPath, ArrayList codeArray)
    {
        // Eclipse-mode lookup: finds class files under the project's output location and returns
        // their bytes, main class first, then numbered ones. A missing main class is not an error
        // here, but any class found whose source carries an error marker aborts with message
        // number 472, and Java model, resource and stream failures are logged and rethrown with
        // the same number.
        String path = null;
        try
        {

            // A non-empty bpPackage overrides the default folder taken from bpPackagePath.
            if (bpPackage != null && !bpPackage.equalsIgnoreCase(""))
                path = bpPackage;
            else
                path = bpPackagePath;
            // retrieve project output path
            classPath = javaProject.getOutputLocation().append(path);

            // check compiled code exists
            classFile = (((ResourcesPlugin.getWorkspace())).getRoot()).getFile(classPath
                    .append(getDescriptorPrefix() + resourceID + DOT_CLASS));

            if (classFile.exists())
            {
                // Checked before reading, so bytes whose source has an error marker are not added.
                if (!checkForErrors(classFile))
                {
                    throw new BankFusionException(472,
                            GENERATED_CODE_HAS_ERRORS);
                }
                // getContents(false) throws a CoreException for a resource out of sync with the
                // file system instead of forcing the read.
                InputStream iStream = classFile.getContents(false);
                try
                {
                    byte[] classData = iStream.readAllBytes();
                    codeArray.add(classData);
                }
                finally
                {
                    iStream.close();
                }
            }
            // Numbered classes use the same counting as the non-Eclipse path, stopping at the
            // first gap, and each one must pass the error check too.
            int ctr = 0;
            while (true)
            {
                classFile = (((ResourcesPlugin.getWorkspace())).getRoot()).getFile(classPath
                        .append(getDescriptorPrefix() + resourceID + "_" + ctr + DOT_CLASS));
                if (classFile.exists())
                {
                    if (!checkForErrors(classFile))
                    {
                        throw new BankFusionException(472,
                                GENERATED_CODE_HAS_ERRORS);
                    }
                    InputStream iStream = classFile.getContents(false);
                    try
                    {
                        byte[] classData = iStream.readAllBytes();
                        codeArray.add(classData);
                    }
                    finally
                    {
                        iStream.close();
                    }
                }
                else
                {
                    break;
                }
                ctr++;
            }
        }
        catch (JavaModelException jme)
        {
            // This catch must stay before the CoreException one, because JavaModelException
            // extends CoreException; it covers a failed getOutputLocation.
            StringBuffer errorBuffer = new StringBuffer(60);
            errorBuffer.append("Retrieving the default output location for the project ");
            errorBuffer.append(QUOTE);
            errorBuffer.append(projectName);
            errorBuffer.append(QUOTE);
            errorBuffer.append(SPACE);
            logException(BUILD_CODE_ARRAY, errorBuffer.toString(), jme);
            throw new BankFusionException(472, jme
                    .getLocalizedMessage());
        }
        catch (CoreException ce)
        {
            // Covers failures from getContents; the message names the class file being opened.
            StringBuffer errorBuffer = new StringBuffer();
            errorBuffer.append(OPENING_AN_INPUT_STREAM);
            errorBuffer.append(classFile.getName());
            errorBuffer.append(QUOTE);
            errorBuffer.append(SPACE);
            logException(BUILD_CODE_ARRAY, errorBuffer.toString(), ce);
            throw new BankFusionException(472, ce
                    .getLocalizedMessage());
        }
        catch (IOException ioe)
        {
            StringBuffer errorBuffer = new StringBuffer(100);
            errorBuffer.append("Copying data from an input stream to a byte array.  Data originated in the file ");
            errorBuffer.append(QUOTE);
            errorBuffer.append(classFile.getName());
            errorBuffer.append(QUOTE);
            errorBuffer.append(SPACE);
            logException(BUILD_CODE_ARRAY, errorBuffer.toString(), ioe);
            throw new BankFusionException(472, ioe
                    .getLocalizedMessage());
        }
        return codeArray;
    }

    /**
     * Checks the compilation unit behind the given class file for error
     * markers.
     * 
     * @param classFile
     * @return false if an error marker was found or the markers could not be read
     */
    protected boolean checkForErrors(IFile classFile)
    {
        // Maps the class file to a type by dropping the six characters of ".class" and prefixing
        // packageName, e.g. "_FilterRate.class" in package "com.a" gives "com.a._FilterRate", then
        // inspects markers on that compilation unit's resource.
        boolean result = true;
        IMarker[] markers = null;
        int i;
        try
        {
            IType type = javaProject
                    .findType(packageName + '.'
                            + classFile.getName().substring(0, classFile.getName().length() - 6));
            // A null type with depth zero returns markers of all types on that resource only.
            markers = type.getCompilationUnit().getCorrespondingResource().findMarkers(null, false,
                    0);
            for (i = 0; i < markers.length; i++)
            {
                IMarker marker = markers[i];
                // Markers without a severity count as info; only error severity fails the check,
                // and the loop stops at the first one.
                int severity = marker.getAttribute(IMarker.SEVERITY,
                        IMarker.SEVERITY_INFO);
                if (severity == IMarker.SEVERITY_ERROR)
                {
                    result = false;
                    break;
                }
            }
        }
        catch (CoreException ce)
        {
            StringBuffer errorBuffer = new StringBuffer(50);
            errorBuffer.append("Retrieving the Eclipse \"markers\" for the file ");
            errorBuffer.append(classFile.getName());
            errorBuffer.append(SPACE);
            logException("checkForErrors(): ", errorBuffer.toString(), ce);
            // Failing to read the markers is treated like an error, so the caller refuses the
            // code.
            return false;
        }
        return result;
    }

    /**
     * Decides over the prefix to be added to the publish Desciptor names for
     * available artifacts.
     * 
     * @return
     */
    protected String getDescriptorPrefix()
    {
        // Only these three types get a prefix; any other type, including null, yields an empty
        // prefix, e.g. "Relationship" with ID "Rate" gives "_RelationRate" but an unlisted type
        // gives just "Rate".
        String descPrefix;
        if ("Filter".equals(this.type))
        {
            descPrefix = "_Filter";
        }
        else if ("Relationship".equals(this.type))
        {
            descPrefix = "_Relation";
        }
        else if ("CompositeBO".equals(this.type))
        {
            descPrefix = "_CompBO";
        }
        else
        {
            descPrefix = "";
        }
        return descPrefix;
    }

    /**
     * Publishes the descriptor and code of a file outside of Eclipse.
     * 
     * @param classData
     * @param file
     * @param resourceID
     * @param descriptor
     * @param pMonitor
     * @return boolean
     */
    public boolean publishDescriptorCodeNonEclipse(ArrayList classData, File file,
            String resourceID, Wrapper descriptor, IProgressMonitor pMonitor)
            throws BankFusionException
    {
        // Entry for non-Eclipse callers; a java.io.File takes the File branches in
        // publishDescriptorCode for description and source location.
        return publishDescriptorCode(classData, file, resourceID, descriptor, pMonitor);
    }

    /**
     * This method will publish the wrappers to server through the use of the
     * commands. It plays with return values of the commands and on the basis of
     * those decides over the iteration sets and displays the respective alerts.
     * 
     * @param classData
     * @param file
     * @param resourceID
     * @param descriptor
     * @param pMonitor
     * @return boolean
     */
    protected boolean publishDescriptorCode(ArrayList classData, Object file, String resourceID,
            Wrapper descriptor, IProgressMonitor pMonitor) throws BankFusionException
    {
        // Builds a map of publish fields, sends it through a CommandHelper synchronously and
        // interprets the reply: null counts as success, a Boolean is returned as it is, a
        // BankFusionException may lead to a resend with FORCEUPDATE, and any other reply is a
        // failure.
        String publishingDecriptor = PUBLISHING + type + DESCRIPTOR;
        try
        {
            // login if necessary
            if (!BpdesignerPlugin.isNonEclipse() && (!FennomexPDEPlugin.gotConnection))
            {
                FennomexPDEPlugin.login(shell);
                if (!FennomexPDEPlugin.gotConnection)
                {
                    return false;
                }
            }
            HashMap publishWrapper = new HashMap();
            // display name
            String publishName = (String) descriptor.getMetaData().get("018");

            String publisDesc = null;

            // We need to Add the Location of Artifacts Also
            if (file instanceof IFile)
            {
                // For a workspace file the description is its parent folder's full path, e.g.
                // "/Proj/filters" for "/Proj/filters/Rate.bfx", and source control details come
                // from the team provider, with null stored as an empty string.
                publisDesc = ((IFile) file).getParent().getFullPath().toString();
                if (publishName == null)
                {
                    publishName = (String) descriptor.getMetaData().get("004");
                }
                // add source location and version information to wrapper
                String sourceLocation = BankFusionTeamAPIProvider.getSourceLocation((IFile) file,
                        pMonitor);
                String version = BankFusionTeamAPIProvider.getVersionNumberWithModificationCheck(
                        (IFile) file, pMonitor);
                publishWrapper.put("SCMLOCATION", (sourceLocation == null) ? "" : sourceLocation);
                publishWrapper.put("SCMVERSION", (version == null) ? "" : version);
                if (BankFusionTeamAPIProvider.isFileModifiedLocally((IFile) file, pMonitor))
                {
                    publishWrapper.put("MODIFIEDLOCALLY", Boolean.TRUE.toString());
                }
                else
                {
                    publishWrapper.put("MODIFIEDLOCALLY", Boolean.FALSE.toString());
                }
            }
            else if (file instanceof File)
            {
                // For a disk file the absolute path serves as both description and SCM location;
                // no version or modification flag is sent.
                publisDesc = ((File) file).getAbsolutePath();
                if (publishName == null)
                {
                    publishName = (String) descriptor.getMetaData().get("004");
                }
                // add source location and version information to wrapper
                String sourceLocation = ((File) file).getAbsolutePath();
                publishWrapper.put("SCMLOCATION", (sourceLocation == null) ? "" : sourceLocation);

            }

            // A republish is keyed by the resource ID passed in, enabled and forced from the
            // start; a first publish is keyed by the descriptor's own resource ID, sent with
            // ENABLED zero and without FORCEUPDATE, and carries a type number chosen from type.
            if (republish)
            {
                publishWrapper.put("DESCRIPTION", publisDesc);
                publishWrapper.put("ENABLED", 1);
                publishWrapper.put("BOID", resourceID);
                // find the type
                publishWrapper.put("TYPE", 1);
                publishWrapper.put("FORCEUPDATE", Boolean.TRUE);
            }
            else
            {
                publishWrapper.put("DESCRIPTION", publisDesc);
                publishWrapper.put("ENABLED", CommonConstants.INTEGER_ZERO);
                publishWrapper.put("BOID", descriptor.getResourceID());
                // the code joins its published descriptor: an expression's unless the type says otherwise
                artefactTypeNo = "Filter".equals(type) ? 5 : "Relationship".equals(type) ? 7 : "CompositeBO".equals(type) ? 8 : 9;
                // e.g. "Relationship" gives 7, while any type not named in the expression gives 9.
                publishWrapper.put("TYPE", artefactTypeNo);
            }

            // Class bytes travel as an Object array in the order buildCodeArray produced them, and
            // the package name travels as DATA.
            publishWrapper.put("CLASSDATA", classData.toArray());

            publishWrapper.put("DATA", this.packageName);

            CommandHelper cmdHpr = new CommandHelper(63);
            cmdHpr.setData(publishWrapper);
            Object retObj = null;
            // The same map is resent while the reply is a BankFusionException and no branch below
            // returns; the overwrite paths set FORCEUPDATE to true before looping.
            do
            {
                retObj = MessagingManager.getInstance().executeCommandSync(cmdHpr);
                if (retObj == null)
                {
                    return true;
                }
                if (retObj instanceof Boolean)
                {
                    return ((Boolean) retObj).booleanValue();
                }
                else if (retObj instanceof BankFusionException)
                {
                    // Check if ArtifactMayExist
                    BankFusionException bfee = (BankFusionException) retObj;

                    // Message number 10500002 on a first publish is handled as a conflict to
                    // resolve; on a republish, or with any other number, the error is reported and
                    // false returned.
                    if ((!republish)
                            && (bfee.getMessageNumber() == 10500002))
                    {
                        if (!isSilent() && !BpdesignerPlugin.isNonEclipse())
                        {
                            if (overwriteAll)
                            {
                                publishWrapper.put("FORCEUPDATE", Boolean.TRUE);
                                // continue in a do-while jumps to the condition, which still
                                // holds, so the forced map is sent again.
                                continue;
                            }
                            else if (skipAll)
                            {
                                return false;
                            }
                            else
                            // ask for resolution
                            {
                                int updateInstruction = 0;
                                // The dialog text names the file from whichever branch applies.
                                if (file instanceof IFile)
                                {
                                    updateInstruction = OverwriteDialog.openOverwriteDialog(shell,
                                            publishingDecriptor, type + " descriptor "
                                                    + ((IFile) file).getName()
                                                    + ALREADY_EXISTS_OVERWRITE);
                                }
                                else if (file instanceof File)
                                {
                                    updateInstruction = OverwriteDialog.openOverwriteDialog(shell,
                                            publishingDecriptor, type + " descriptor "
                                                    + ((File) file).getName()
                                                    + ALREADY_EXISTS_OVERWRITE);
                                }

                                // YES and YES_ALL force the next send, YES_ALL also for later
                                // conflicts; NO_ALL remembers to skip later ones and, like NO,
                                // returns false just below.
                                switch (updateInstruction)
                                {
                                    // don't overwrite
                                    case OverwriteDialog.NO_ALL:
                                        skipAll = true;
                                        break;
                                    // overwrite
                                    case OverwriteDialog.YES:
                                        publishWrapper.put("FORCEUPDATE", Boolean.TRUE);
                                        break;
                                    // overwriteAll and overwrite
                                    case OverwriteDialog.YES_ALL:
                                        overwriteAll = true;
                                        publishWrapper.put("FORCEUPDATE", Boolean.TRUE);
                                        break;
                                    default:

                                }
                                // dialog dismissed or skipped: stop here
                                if (updateInstruction == OverwriteDialog.NO || updateInstruction == OverwriteDialog.NO_ALL)
                                {
                                    return false;
                                }
                            }
                        }
                        else
                        // if it is being run from cli mode
                        {
                            // Command-line path: OverwriteArtefacts equal to exactly "N" logs the
                            // reply, shows it as the task name and returns false; otherwise the
                            // next send is forced.
                            String overwriteArtefacts = System.getProperty("OverwriteArtefacts");
                            if (overwriteArtefacts != null && overwriteArtefacts.equals("N"))
                            {
                                LOG.error(retObj);
                                pMonitor.setTaskName(retObj.toString());
                                return false;
                            }
                            if (file instanceof IFile)
                            {
                                LOG.warn("Overwritting the artefact " + ((IFile) file).getName());
                            }
                            else if (file instanceof File)
                            {
                                LOG.warn("Overwritting the artefact " + ((File) file).getName());
                            }
                            publishWrapper.put("FORCEUPDATE", Boolean.TRUE);
                        } // end of else when it is being run from cli mode

                    }
                    else
                    {
                        // Both file branches report the same text and return false; the final
                        // return covers a file of neither type, which is not reported.
                        if (file instanceof IFile)
                        {
                            getFeedbackProvider().provideErrorMessage(
                                    "Error",
                                    "Error publishing descriptor " + ((IFile) file).getName()
                                            + ":\n" + bfee.getLocalisedMessage());
                            return false;
                        }
                        else if (file instanceof File)
                        {
                            getFeedbackProvider().provideErrorMessage(
                                    "Error",
                                    "Error publishing descriptor " + ((File) file).getName() + ":\n"
                                            + bfee.getLocalisedMessage());
                            return false;
                        }
                        return false;
                    }
                }
                else
                {
                    // This would tend to happen when descriptor publishing has
                    // reported a
                    // failure, so false would have already been returned,
                    // however this will
                    // catch the case in which descriptor publishing has FAILED
                    // but code
                    // publishing has succeeded
                    return false;
                }
            }
            while (retObj instanceof BankFusionException);
        }
        catch (BankFusionException bfe)
        {
            // A BankFusionException raised inside the try is logged and rethrown for the caller to
            // record; other exceptions are only logged and end in false.
            StringBuffer errorBuffer = new StringBuffer();
            errorBuffer.append("Publishing artefact ");
            errorBuffer.append(WITH_RESOURCE_ID);
            errorBuffer.append(resourceID);
            errorBuffer.append(QUOTE);
            errorBuffer.append(SPACE);
            logException("publishDescriptorCode(): ", errorBuffer.toString(), bfe);
            throw bfe;
        }
        catch (Exception ex)
        {
            LOG.error(ex.getMessage());
        }
        return false;
    }

    /**
     * This method will read the descriptor wrapper from the given file
     * 
     * @param file
     * @return Wrapper
     */
    protected Wrapper getDescriptor(IFile file)
    {
        // Deserialises one Wrapper from the file through an ObjectInputStream restricted by the
        // BPDUtil.DESCRIPTOR_CLASSES filter; a class, stream or resource failure is logged and
        // null returned, which publishList reports as an unreadable descriptor.
        InputStream iStream = null;
        ObjectInputStream objIn = null;

        try
        {
            iStream = file.getContents(false);
            objIn = new ObjectInputStream(iStream);
            objIn.setObjectInputFilter(BPDUtil.DESCRIPTOR_CLASSES);
            return (Wrapper) objIn.readObject();
        }
        catch (ClassNotFoundException fnfe)
        {
            StringBuffer errorBuffer = new StringBuffer(30);
            errorBuffer.append("Reading data from the file ");
            errorBuffer.append(file.getName());
            errorBuffer.append(QUOTE);
            errorBuffer.append(SPACE);
            logException(GET_DESCRIPTOR, errorBuffer.toString(), fnfe);
        }
        catch (IOException ioe)
        {
            StringBuffer errorBuffer = new StringBuffer();
            errorBuffer.append(OPENING_FILE);
            errorBuffer.append(file.getName());
            errorBuffer.append(QUOTE);
            errorBuffer.append(SPACE);
            logException(GET_DESCRIPTOR, errorBuffer.toString(), ioe);
        }
        catch (CoreException ce)
        {
            StringBuffer errorBuffer = new StringBuffer();
            errorBuffer.append(OPENING_AN_INPUT_STREAM);
            errorBuffer.append(file.getName());
            errorBuffer.append(QUOTE);
            errorBuffer.append(SPACE);
            logException(GET_DESCRIPTOR, errorBuffer.toString(), ce);
        }
        finally
        {
            // Both streams are closed in finally whether reading succeeded or not; a failure while
            // closing is only logged.
            try
            {
                if (iStream != null)
                {
                    iStream.close();
                }
                if (objIn != null)
                {
                    objIn.close();
                }
            }
            catch (IOException ioe)
            {
                StringBuffer errorBuffer = new StringBuffer(25);
                errorBuffer.append("Closing an input stream");
                errorBuffer.append(file.getName());
                errorBuffer.append(SPACE);
                errorBuffer.append(QUOTE);
                logException(GET_DESCRIPTOR, errorBuffer.toString(), ioe);
            }
        }
        return null;
    }

    /**
     * This method serialises the wrapper and writes it to the given file.
     * 
     * @param file
     * @param descriptor
     */
    public void saveWrapper(IFile file, Wrapper descriptor) throws BankFusionException
    {
        // Serialises into memory first, so the file contents are replaced only after the whole
        // object has been written; each failure is logged and rethrown as a BankFusionException
        // with number 471.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try
        {
            oos = new ObjectOutputStream(out);
            oos.writeObject(descriptor);
            // Passes force true, no local history and no progress monitor to setContents.
            file.setContents(new ByteArrayInputStream(out.toByteArray()), true,
                    false, null);
        }
        catch (FileNotFoundException fnfe)
        {
            StringBuffer errorBuffer = new StringBuffer();
            errorBuffer.append(OPENING_FILE);
            errorBuffer.append(file.getName());
            errorBuffer.append(SPACE);
            logException(SAVE_WRAPPER, errorBuffer.toString(), fnfe);
            throw new BankFusionException(471, fnfe
                    .getLocalizedMessage());
        }
        catch (IOException ioe)
        {
            StringBuffer errorBuffer = new StringBuffer();
            errorBuffer.append(OPENING_FILE);
            errorBuffer.append(file.getName());
            errorBuffer.append(SPACE);
            logException(SAVE_WRAPPER, errorBuffer.toString(), ioe);
            throw new BankFusionException(471, ioe
                    .getLocalizedMessage());
        }
        catch (CoreException ce)
        {
            StringBuffer errorBuffer = new StringBuffer();
            errorBuffer.append("Transferring data from a byte array stream to the file: ");
            errorBuffer.append(file.getName());
            errorBuffer.append(SPACE);
            logException(SAVE_WRAPPER, errorBuffer.toString(), ce);
            throw new BankFusionException(471, ce
                    .getLocalizedMessage());
        }
        finally
        {
            try
            {
                oos.close();
                out.close();
            }
            catch (IOException e)
            {
                LOG.error(e.getMessage());
            }
        }
    }

    /**
     * Writes a given exception to the log.
     * 
     * @param method
     * @param process
     * @param exception
     */
    protected void logException(String method, String process, Exception exception)
    {
        // Builds one log line from the scope label, the process text and the exception's localized
        // message, in that order, joined by the fixed phrase below.
        StringBuffer errorBuffer = new StringBuffer(45);
        errorBuffer.append(method);
        errorBuffer.append(process);
        errorBuffer.append(" threw exception with message: ");
        errorBuffer.append(exception.getLocalizedMessage());
        LOG.error(errorBuffer);
    }

    protected void updateWrapperForRefactoring(Wrapper artefact, String newResourceId)
    {
        // Nothing changes when the file's base name already equals the descriptor's resource ID.
        // Otherwise "300" takes the new ID, "004" follows when empty or equal to the old "300"
        // value, and "018" follows when null or equal to it; e.g. a file RateB copied from a
        // descriptor whose "300" and "004" are "RateA" and whose "018" is "Rate A" ends with "300"
        // and "004" as "RateB" and "018" still "Rate A".
        if (newResourceId.equals(artefact.getResourceID()))
        {
            return;
        }
        String oldResourceId = (String) artefact.getMetaData().get("300");
        String oldName = (String) artefact.getMetaData().get("004");
        String oldDisplayName = (String) artefact.getMetaData().get("018");
        artefact.getMetaData().put("300", newResourceId);
        // no name given: use the new resource id
        if (oldName == null || "".equalsIgnoreCase(oldName))
        {
            artefact.getMetaData().put("004", newResourceId);
        }
        else
        {
            // only change the name if it matches the old resource id
            if (oldName.equals(oldResourceId))
            {
                artefact.getMetaData().put("004", newResourceId);
            }
        }
        // An empty display name is kept unless the old ID is also empty; only null or a value
        // matching the old ID is replaced.
        if (oldDisplayName == null || oldDisplayName.equals(oldResourceId))
        {
            artefact.getMetaData().put("018", newResourceId);
        }
    }

    protected void removeFatomReference(Wrapper descriptor)
    {

        // Walks from property "006" to its "Attribute" entry and then to that attribute's "113"
        // table, removing metadata "017" from the attribute and from every entry in the table; the
        // walk ends quietly at the first missing level, and the base removeFatom hook does not
        // call it.
        Hashtable parentAttributes = (Hashtable) descriptor.getProperty("006");

        if (parentAttributes == null)
        {
            return;
        }
        Attribute attribute = (Attribute) parentAttributes.get("Attribute");
        if (attribute == null)
        {
            return;
        }
        attribute.getMetaData().remove("017");
        Hashtable expressionAttributes = (Hashtable) attribute.getProperty("113");
        if (expressionAttributes == null)
        {
            return;
        }
        // Keys are used only for lookup; the table itself keeps all its entries and only each
        // entry's metadata changes.
        Enumeration keys = expressionAttributes.keys();
        while (keys.hasMoreElements())
        {
            Object inputTagName = keys.nextElement();
            Attribute inputTag = (Attribute) expressionAttributes.get(inputTagName);
            inputTag.getMetaData().remove("017");
        }

    }

    // Set of three loop instructions returned by callDescriptorPublisher; the private constructor
    // makes these constants the only instances, so publishList can compare them with ==.
    public static final class LoopAction
    {
        public static final LoopAction NORMAL = new LoopAction();
        public static final LoopAction BREAK = new LoopAction();
        public static final LoopAction CONTINUE = new LoopAction();

        private LoopAction()
        {

        }

    }
}
