/*
 * Publishes serialized descriptor files to a server one at a time, reporting progress and messages
 * either through dialogs or through the log. A subclass implements run and passes a list of files
 * to publishList. For each entry, publishList checks the namespace and then calls
 * createDescriptor, which reads the serialized wrapper through getDescriptor. It hands the wrapper
 * to publishDescriptor, which stamps metadata, calls DescriptorPublisher and acts on its return
 * code, including re-login and overwrite prompts. The flags cancelled, overwriteAll and skipAll
 * are instance state shared by the loop and publishDescriptor across files. Every publishing
 * method calls getFeedbackProvider, so initialise or setFeedbackProvider must run first.
 */
package com.fennomex.support.tools.bpd.actions;

import com.oblatro.bankfusion.cache.impl.BPDCacheFactoryImpl;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xml.type.impl.XMLTypeFactoryImpl;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This is an abstract base class for actions relating to the publishing of descriptor files to the server. It defines
 * the common operations relating to that functionality.
 * 
 */
public abstract class AbstractPublishDescriptor implements IRunnableWithProgress {

    private static final transient Log LOG = LogFactory.getLog(AbstractPublishDescriptor.class);

    /**
     * Set when the publisher reports a cancel; it ends the publishList loop and is reset to false
     * when that loop finishes normally.
     */
    protected boolean cancelled = false;

    /**
     * Assigned only by initialise in interactive Eclipse mode, otherwise it stays null and is
     * still passed to the defaults holder creator, the login call and the overwrite dialog.
     */
    protected Shell shell;

    /**
     * Used by getType only when no processor is set.
     */
    protected String type;

    private FeedbackProvider feedbackProvider;

    /**
     * Set by a YES_ALL answer so later existing artefacts in the same run are overwritten without
     * asking; publishList clears it at the start of each run.
     */
    private boolean overwriteAll;

    /**
     * Set by a NO_ALL answer; the next existing artefact found afterwards stops the whole run.
     * Cleared at the start of each publishList run.
     */
    private boolean skipAll;

    private static String publishingString = "Publishing ";

    /**
     * Status that tells publishList to stop its loop; it is compared ignoring case.
     */
    private static String breakString = "break";

    public static final String MESSAGE_TITLE = "Descriptor Publish";

    /**
     * Step wrapper taken from the publisher after the first publish attempt of the most recent
     * file; null before any file is published.
     */
    private byte[] stepWrapper = null;

    /**
     * Name shown in the interactive overwrite prompt, set just before the prompt opens.
     */
    public String resourceName = "";

    /**
     * Answer from the overwrite dialog; written inside the syncExec runnable and read right after
     * syncExec returns.
     */
    public int updateInstruction;

    /**
     * When non-null, getType takes the type from it instead of the type field.
     */
    public IBackGroundJobProcessor processor;

    private String applicationId;

    private String applicationVersion;

    private String[] applicationCategories;
    
    private static final String ALREADY_EXISTS = "already exists: not published.";
    
    /**
     * System property name; only the exact value "N" makes headless publishing skip an existing
     * artefact instead of overwriting it.
     */
    private static final String OVERWRITEARTEFACTS = "OverwriteArtefacts";
    
    /**
     * Returned after a retry or a skip. publishList only looks for breakString, so this keeps the
     * loop going just as an empty status does.
     */
    private static final String CONTINUE = "continue";

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String[] getApplicationCategories() {
        return applicationCategories;
    }

    public void setApplicationCategories(String[] applicationCategories) {
        this.applicationCategories = applicationCategories;
    }

    public File[] getAutoPublishFiles() {
        return autoPublishFiles;
    }

    public void setAutoPublishFiles(File[] autoPublishFiles) {
        this.autoPublishFiles = autoPublishFiles;
    }

    private File[] autoPublishFiles;

    /**
     * Passed to DescriptorPublisher only when running outside Eclipse.
     */
    private ConfigurationProperties configurationProperties;

    public ConfigurationProperties getConfigurationProperties() {
        return configurationProperties;
    }

    public void setConfigurationProperties(ConfigurationProperties configurationProperties) {
        this.configurationProperties = configurationProperties;
    }

    /**
     * The processor's type takes priority; without a processor the type field is returned, which
     * may be null.
     */
    public String getType() {
        String type = null;
        if (processor != null) {
            type = processor.getType();
        } else {
            type = this.type;
        }
        return type;
    }

    public abstract void run(IProgressMonitor pMonitor);

    /**
     * Returns true if publishing is being done in Silent mode.
     */
    protected boolean isSilent() {
        return BpdesignerPlugin.getDefault().isSilent();
    }

    /**
     * Returns the feedback provider to be used for displaying feedback.
     */
    protected FeedbackProvider getFeedbackProvider() {
        return feedbackProvider;
    }

    /**
     * Sets the feedback provider to display.
     * 
     * @param feedbackProvider
     *            the feedbackProvider
     */
    protected void setFeedbackProvider(FeedbackProvider feedbackProvider) {
        this.feedbackProvider = feedbackProvider;
    }

    /**
     * Performs any initialisation required before the actual work begins.
     */
    protected void initialise() {
        // Dialog feedback is used only inside Eclipse and when not silent; otherwise messages go
        // to LOG. Display.getCurrent() is null off the UI thread, so in interactive mode this must
        // run on the UI thread.
        if (!BpdesignerPlugin.isNonEclipse() && !isSilent()) {
            shell = Display.getCurrent().getActiveShell();
            setFeedbackProvider(new InteractiveFeedbackProvider(shell));
        } else {
            setFeedbackProvider(new SilentFeedbackProvider(LOG));
        }
    }

    /**
     * Publishes each File or IFile entry in list order and silently skips other element types. The
     * loop ends early when cancelled becomes true or a file's status is breakString.
     */
    protected void publishList(List list, IProgressMonitor pMonitor) {
        String type = getType();
        String publishingDecriptor = publishingString + type + " Descriptor";
        pMonitor.beginTask(publishingDecriptor, list.size());
        LOG.info(publishingDecriptor + " for " + list.size() + " resources");
        Iterator iter = list.iterator();
        int fileCount = 0;
        // Cleared so overwrite and skip answers from an earlier run do not carry into this one.
        overwriteAll = false;
        skipAll = false;
        ResourcesDefaultsHolder resourcesDefaultsHolder = null;

        try {
            // Outside Eclipse the holder is always requested in silent mode; inside Eclipse the
            // current silent setting decides.
            if (BpdesignerPlugin.isNonEclipse()) {
                resourcesDefaultsHolder = ResourcesDefaultsHolderCreator.getResourcesDefaultsHolder(shell, true, false);
            } else {
                resourcesDefaultsHolder = ResourcesDefaultsHolderCreator.getResourcesDefaultsHolder(shell, isSilent(),
                        false);
            }
        } catch (Exception exception) {
            LOG.info("ResourcesDefaultHolder is not yet supported in non-eclipse mode" + exception.getMessage());
            // Inside Eclipse a failure to get the holder abandons the run before any file, without
            // calling pMonitor.done; outside Eclipse publishing goes on with a null holder.
            if (!BpdesignerPlugin.isNonEclipse()) {
                return; // Returns as it is Eclipse mode.
            }

        }
        while (iter.hasNext() && !cancelled) {
            Object res = iter.next();
            Object file = null;
            String fileName = null;
            // The cast is chosen by mode, not by the entry's own class, so entries must be File
            // outside Eclipse and IFile inside.
            if (res instanceof File || res instanceof IFile) {
                if (BpdesignerPlugin.isNonEclipse()) {
                    file = (File) res;
                    fileName = ((File) res).getName();
                } else {
                    file = (IFile) res;

                    fileName = ((IFile) res).getName();

                }
                try {
                    fileCount++;
                    // With artefact scope on, the descriptor is read once here for the namespace
                    // check and read again later by createDescriptor.
                    if (BpdesignerPlugin.isArtefactScopeEnabled()) {
                        Wrapper descriptor = getDescriptor(file);

                        if (descriptor != null) {
                            String currNmspc = descriptor.getMetaData().get("473") != null ? (String) descriptor
                                    .getMetaData().get("473")
                                    : "";
                            String bpdNmspc = BpdesignerPlugin.getCurrentNameSpace() != null ? BpdesignerPlugin
                                    .getCurrentNameSpace()
                                    : "";

                            // check for current namespace with the namespace of
                            // artifact
                            FrameworkUtils.nonAssignedNSWarning(currNmspc, fileName, MESSAGE_TITLE, getFeedbackProvider());
                            // Publishing goes ahead when either namespace is empty or the two
                            // match ignoring case. For example, "ABC" against current "abc"
                            // proceeds, while "ABC" against "XYZ" shows a message and skips the
                            // file; that file still counts in fileCount but adds no progress work.
                            if (null == currNmspc || currNmspc.equals("") || bpdNmspc.equals("")
                                    || currNmspc.equalsIgnoreCase(BpdesignerPlugin.getCurrentNameSpace())) {
                                // Proceed publish operation
                            } else {
                                String message = "Artifact \"" + fileName + "\" is not in current namespace \""
                                        + BpdesignerPlugin.getCurrentNameSpace() + "\"";
                                getFeedbackProvider().provideInformationMessage(MESSAGE_TITLE, message);
                                continue;
                            }
                        }
                    }
                    pMonitor.worked(1);
                    if (BpdesignerPlugin.isNonEclipse()) {
                        LOG.info(publishingString + ((File) file).getName() + "(" + fileCount + "/" + list.size() + ")");
                    } else {
                        pMonitor.setTaskName(publishingString + ((IFile) file).getName() + "(" + fileCount + "/"
                                + list.size() + ")");

                    }
                    if (LOG.isDebugEnabled()) {
                        if (BpdesignerPlugin.isNonEclipse()) {
                            LOG.debug(publishingString + ((File) file).getName());
                        } else {
                            LOG.debug(publishingString + ((IFile) file).getName());
                        }
                    }
                    // A null status, an empty status or "continue" all keep the loop going; only
                    // breakString in any case stops it.
                    String status = createDescriptor(file, pMonitor, resourcesDefaultsHolder);
                    if (status != null && status.equalsIgnoreCase(breakString)) {
                        break;
                    }
                } catch (BankFusionException bfe) {
                    if (BpdesignerPlugin.isNonEclipse()) {
                        LOG.error(bfe.getLocalisedMessage());
                        throw bfe;
                    } else if (isSilent()) {
                        LOG.error(bfe.getLocalisedMessage());
                    } else {
                        if (bfe.getMessageNumber() == 10500005) {
                            String[] buttons = { "Ok" };
                        } else {
                            getFeedbackProvider().provideErrorMessage(publishingDecriptor,
                                    "Error publishing activity step descriptor " + ((IFile) file).getName() + ":\n"
                                            + bfe.getLocalisedMessage());
                        }
                    }
                } catch (Exception e) {
                    // The message is shown first in every mode. It is then wrapped and rethrown
                    // outside Eclipse, or only logged at debug level inside Eclipse, where the
                    // loop moves to the next file.
                    getFeedbackProvider().provideErrorMessage(publishingDecriptor, e.getMessage());
                    if (BpdesignerPlugin.isNonEclipse()) {
                        throw new BankFusionException(e);
                    } else {
                        LOG.debug(e.getMessage());
                    }

                }
            }
            Thread.yield();
        }
        // Attribute type data is refreshed once after the loop, and only inside Eclipse.
        if (!BpdesignerPlugin.isNonEclipse()) {
            AttributeTypeFactory.refreshData();
        }

        pMonitor.done();
        LOG.info(publishingDecriptor + " completed.");
        // Cleared so a cancel does not block the next run; overwriteAll and skipAll are left as
        // they are until the next publishList call.
        cancelled = false;

    }

    public byte[] getStepWrapper() {
        return stepWrapper;
    }

    /**
     * A null descriptor means the file could not be read. Outside Eclipse this reports and then
     * throws, which publishList rethrows. Inside Eclipse it reports and returns null, which
     * publishList treats as "go on". A new publisher is built for each file, using the
     * configuration properties only outside Eclipse.
     */
    protected String createDescriptor(Object file, IProgressMonitor pMonitor, ResourcesDefaultsHolder rHolder)
            throws BankFusionException, Exception {
        String type = getType();
        String publishingDecriptor = publishingString + type + " Descriptor";
        Wrapper descriptor = getDescriptor(file);
        if (descriptor == null) {
            if (BpdesignerPlugin.isNonEclipse()) {
                getFeedbackProvider().provideErrorMessage(publishingDecriptor,
                        "Error reading descriptor " + ((File) file).getName());
                throw new BankFusionException(1, "Error reading descriptor " + ((File) file).getName());
            } else {
                getFeedbackProvider().provideErrorMessage(publishingDecriptor,
                        "Error reading descriptor " + ((IFile) file).getName());
            }
            return null;
        }
        return publishDescriptor(descriptor, file, pMonitor, rHolder, publishingDecriptor,
                BpdesignerPlugin.isNonEclipse() ? new DescriptorPublisher(getConfigurationProperties()) : new DescriptorPublisher());
    }

    /**
     * Returns "" after a normal pass, breakString to stop the run, or CONTINUE after a retry or
     * skip. Every early return skips the cache eviction and permission steps at the end.
     */
    protected String publishDescriptor(Wrapper descriptor, Object file, IProgressMonitor pMonitor,
            ResourcesDefaultsHolder resourcesDefaultsHolder, String publishingDecriptor, DescriptorPublisher publisher)
            throws Exception {
        String type = getType();
        String fullName, fileExtension;
        String status = "";
        String stepName = "";
        // For an IFile the extension and its dot are removed: "Foo.bpd" has extension "bpd", so
        // substring(0, 7 - 3 - 1) gives "Foo".
        if (file instanceof IFile) {
            // Get the file name without extension
            fullName = ((IFile) file).getName();
            stepName = "";
            if (((IFile) file).getFileExtension() != null && ((IFile) file).getFileExtension().length() > 0) {
                stepName = fullName.substring(0, fullName.length() - ((IFile) file).getFileExtension().length() - 1);
            } else {
                stepName = fullName;
            }
            // Source location and version come from the team provider; null values are stored as
            // "" under keys "382" and "383".
            String cvsLocation = BankFusionTeamAPIProvider.getSourceLocation((IFile) file, pMonitor);

            String cvsVersion = BankFusionTeamAPIProvider.getVersionNumberWithModificationCheck((IFile) file, pMonitor);
            descriptor.getMetaData().put("382", cvsLocation == null ? "" : cvsLocation);
            descriptor.getMetaData().put("383",
                    cvsVersion == null ? "" : cvsVersion);
            // Key "384" holds "true" or "false" depending on whether the workspace file is
            // modified locally.
            if (BankFusionTeamAPIProvider.isFileModifiedLocally((IFile) file, pMonitor)) {
                descriptor.getMetaData().put("384",
                        (new Boolean(true)).toString());
            } else {
                descriptor.getMetaData().put("384",
                        (new Boolean(false)).toString());
            }

        } else if (file instanceof File) {
            // A plain File is split at its last dot: "a.b.xml" gives stepName "a.b" and extension
            // "xml". A name with no dot keeps the whole name and an empty extension.
            fileExtension = "";
            fullName = ((File) file).getName();
            if (fullName.lastIndexOf('.') >= 0) {
                stepName = fullName.substring(0, fullName.lastIndexOf('.'));
                fileExtension = fullName.substring(fullName.lastIndexOf('.') + 1, fullName.length());
            } else {
                stepName = fullName;
            }
            String cvsLocation = ((File) file).getAbsolutePath();
            descriptor.getMetaData().put("382", cvsLocation == null ? "" : cvsLocation);
            // Plain files always store "true" under "384".
            descriptor.getMetaData().put("384",
                    (new Boolean(true)).toString());

            // Application metadata is attached only for plain files and only for values that were
            // set.
            if (applicationId != null) {
                descriptor.getMetaData().put("APPLICATIONID", applicationId);
            }
            if (applicationVersion != null) {
                descriptor.getMetaData().put("APPLICATIONVERSION", applicationVersion);
            }
            if (applicationCategories != null) {
                descriptor.getMetaData().put("APPLICATIONCATEGORIES", applicationCategories);
            }

            // This registers an XML type factory for the extension in the global EMF registry, so
            // it affects every later resource load with that extension in this JVM.
            Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put(fileExtension, new XMLTypeFactoryImpl());

        }
        // The first attempt never overwrites; an existing artefact comes back as a return code
        // handled below.
        int retCode = publisher.publish(type, descriptor, stepName, false, // "false"
                // is
                // initial
                // overwrite
                // mode
                resourcesDefaultsHolder, getFeedbackProvider());

        // Captured after the first attempt only, so the retries below do not update stepWrapper.
        stepWrapper = publisher.getStepWrapper();
        // Both a successful publish and a failure give an empty status, so the loop continues;
        // reporting the failure is left to the publisher.
        if (retCode == DescriptorPublisher.RETURN_CODE_PUBLISHED
                || retCode == DescriptorPublisher.RETURN_CODE_FAILED) {
            status = "";
        } else if (retCode == DescriptorPublisher.RETURN_CODE_CANCELED) {
            cancelled = true;
            status = breakString;
            return status;
        } else if (retCode == DescriptorPublisher.RETURN_CODE_LOGINEXPIRED) {
            boolean isLoggedOk = FennomexPDEPlugin.login(shell);
            if (!isLoggedOk) {
                status = breakString;
                return status;
            } else {
                if (BpdesignerPlugin.isNonEclipse()) {
                    try {
                        BpdesignerPlugin.connectToServer(true);
                    } catch (Exception e) {
                        LOG.error("Error during silient login to server : " + e.getMessage());
                        throw new Exception("Error during silient login to server : " + e.getMessage());
                    }
                }

                retCode = publisher.publish(type, descriptor, stepName, false, resourcesDefaultsHolder,
                        getFeedbackProvider());
                status = CONTINUE;
                return status;
            }
        } else if (retCode == DescriptorPublisher.RETURN_CODE_DOES_NOT_EXIST && overwriteAll) {
            retCode = publisher.publish(type, descriptor, stepName, false, resourcesDefaultsHolder,
                    getFeedbackProvider());
            status = CONTINUE;
            return status;
        } else if (retCode == DescriptorPublisher.RETURN_CODE_EXISTS
                || retCode == DescriptorPublisher.RETURN_CODE_ALREADY_PUBLISHED) {
            // Inside Eclipse with artefact scope on, a name already published in another namespace
            // is reported in an error dialog and this file is skipped.
            if (retCode == DescriptorPublisher.RETURN_CODE_ALREADY_PUBLISHED && BpdesignerPlugin.isArtefactScopeEnabled()
                    && !BpdesignerPlugin.isNonEclipse()) {
                MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error",
                        "Artifact with Same Name already published in Other NameSpace");
                status = CONTINUE;
                return status;
            }
            // After YES_ALL the artefact is overwritten at once. After NO_ALL this returns
            // breakString, so the run stops at this file instead of skipping it alone.
            if (overwriteAll) {
                retCode = publisher.publish(type, descriptor, stepName, true, resourcesDefaultsHolder,
                        getFeedbackProvider());
            } else if (skipAll) {
                status = breakString;
                return status;
            } else {
                // Headless modes overwrite by default; only OverwriteArtefacts set to exactly "N"
                // skips the file, so "n" still overwrites.
                if (BpdesignerPlugin.isNonEclipse() || isSilent()) {
                    if (file instanceof IFile) {
                        if (System.getProperty(OVERWRITEARTEFACTS) != null
                                && System.getProperty(OVERWRITEARTEFACTS).equals("N")) {
                            LOG.error(((IFile) file).getName() + ALREADY_EXISTS);
                            getFeedbackProvider().provideErrorMessage("Publish failed",
                                    ((IFile) file).getName() + " already exists: not published.");
                            status = CONTINUE;
                            return status;
                        } else {
                            LOG.warn(((IFile) file).getName() + ALREADY_EXISTS);
                            LOG.warn("Overwritting the artefact " + ((IFile) file).getName());
                            retCode = publisher.publish(type, descriptor, stepName, true, resourcesDefaultsHolder,
                                    getFeedbackProvider());
                        }
                    } else if (file instanceof File) {
                        if (System.getProperty(OVERWRITEARTEFACTS) != null
                                && System.getProperty(OVERWRITEARTEFACTS).equals("N")) {
                            LOG.error(((File) file).getName() + ALREADY_EXISTS);
                            getFeedbackProvider().provideErrorMessage("Publish failed",
                                    ((File) file).getName() + " already exists: not published.");
                            status = CONTINUE;
                            return status;
                        } else {
                            LOG.warn(((File) file).getName() + ALREADY_EXISTS);
                            LOG.warn("Overwritting the artefact " + ((File) file).getName());
                            retCode = publisher.publish(type, descriptor, stepName, true, resourcesDefaultsHolder,
                                    getFeedbackProvider());
                        }
                    }

                } else {
                    // For AttributeType the prompt shows metadata "018", or "300" when "018" is
                    // absent, so "300" must then be present. Other types show the file name.
                    if (type.equalsIgnoreCase("AttributeType")) {
                        if (descriptor.getMetaData().get("018") != null) {
                            resourceName = descriptor.getMetaData().get("018")
                                    .toString();
                        } else {
                            resourceName = descriptor.getMetaData().get("300").toString();
                        }
                    } else {
                        if (file instanceof IFile) {
                            resourceName = ((IFile) file).getName();
                        } else {
                            resourceName = ((File) file).getName();
                        }
                    }

                    // syncExec runs the dialog on the UI thread and blocks until it closes, so
                    // updateInstruction is set before the switch below reads it.
                    Display.getDefault().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            updateInstruction = OverwriteDialog.openOverwriteDialog(shell, publishingDecriptor, type
                                    + " descriptor " + resourceName + " already exists! Overwrite?");

                        }
                    });

                    // NO_ALL leaves this file unpublished with an empty status, so the loop
                    // continues and stops at the next existing artefact. YES overwrites only this
                    // file. YES_ALL overwrites it and every later existing one. Any other answer
                    // leaves it unpublished.
                    switch (updateInstruction) {
                    case OverwriteDialog.NO_ALL:
                        skipAll = true;
                        break;
                    case OverwriteDialog.YES:
                        retCode = publisher.publish(type, descriptor, stepName, true, resourcesDefaultsHolder,
                                getFeedbackProvider());
                        break;
                    case OverwriteDialog.YES_ALL:
                        overwriteAll = true;
                        retCode = publisher.publish(type, descriptor, stepName, true, resourcesDefaultsHolder,
                                getFeedbackProvider());
                        break;
                    default:
                    }
                }
            }

        }
        // Cached entries keyed by stepName are evicted: the feature key only for Feature, the step
        // key for every type.
        if (type.equals("Feature")) {
            BPDCacheFactoryImpl.getInstance().cacheRemove(stepName, "FeatureCacheKey");
        }

        BPDCacheFactoryImpl.getInstance().cacheRemove(stepName, "StepCacheKey");
        // Permissions are added only in headless modes, with 4 passed for Feature and 2 for Step;
        // other types get none. The defaults holder serves as the permission provider.
        if (BpdesignerPlugin.isNonEclipse() || isSilent()) {
            AddPermToArtefact apta = new AddPermToArtefact();
            if (type.equals("Feature")) {
                apta.addPermission(stepName, 4, resourcesDefaultsHolder);
            } else if (type.equals("Step")) {
                apta.addPermission(stepName, 2, resourcesDefaultsHolder);
            }
        }

        return status;
    }

    /**
     * Deserializes a Wrapper from a File or an IFile, chosen by mode. Any failure, including a
     * wrong cast, returns null, which callers treat as an unreadable descriptor.
     */
    protected Wrapper getDescriptor(Object file) {
        InputStream iStream = null;
        ObjectInputStream objIn = null;
        try {
            if (BpdesignerPlugin.isNonEclipse()) {
                iStream = new FileInputStream((File) file);
            } else {
                iStream = ((IFile) file).getContents(false);
            }
            objIn = new ObjectInputStream(iStream);
            // The class filter must be set before readObject, since ObjectInputStream rejects a
            // filter change once reading has started.
            objIn.setObjectInputFilter(BPDUtil.DESCRIPTOR_CLASSES);
            return (Wrapper) objIn.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            // Both streams are closed here; an IOException while closing is only logged at debug
            // level, so the descriptor already read is still returned.
            try {
                if (null != iStream) {
                    iStream.close();
                }
                if (null != objIn) {
                    objIn.close();
                }
            } catch (IOException e) {
                LOG.debug(e.getMessage());
            }
        }
    }
}
