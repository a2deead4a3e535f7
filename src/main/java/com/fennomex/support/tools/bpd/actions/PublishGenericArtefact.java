/*
 * Publishes files configured as generic artefacts to the server, either from a workbench selection
 * of IFiles or, in auto-publish mode, from plain java.io.File arrays. selectionChanged keeps the
 * selection, and run(IAction) checks the connection, sets the republish flag and title, loads the
 * configured types, then drives run(IProgressMonitor) through a progress dialog or a logging
 * monitor. publishGenericArtefact and rePublishGenericArtefact skip the UI and call
 * run(IProgressMonitor) directly. For each file it matches types by extension, asks the server for
 * an existing resource, builds DialogData, applies defaults, dialog and overwrite choices, then
 * sends the publish command. The flag fields autoPublish and republish, plus the cached type list,
 * defaults holder and dialog, carry state between these steps.
 */
package com.fennomex.support.tools.bpd.actions;

import com.oblatro.bankfusion.applicationdetail.ApplicationCategoriesProfile;
import com.oblatro.bankfusion.applicationdetail.ApplicationProfile;
import com.oblatro.bankfusion.common.util.BankFusionCastorSupport;
import com.oblatro.bankfusion.common.util.BankFusionResourceSupport;
import com.fennomex.bankfusion.bpd.BusinessProcessValueObject;
import com.fennomex.bankfusion.bpd.publishing.GenericArtefactDefaults;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.LoggerProgressMonitor;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.framework.internal.ui.dialogs.OverwriteDialog;
import com.fennomex.framework.pde.util.ConfiguredArtefactTypesRetriever;
import com.fennomex.framework.pde.util.DialogData;
import com.fennomex.framework.pde.util.PublishGenericArtefactDialog;
import com.fennomex.support.tools.bpd.ArtefactConfigValueObject;
import com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.GenericArtefactDefaultsHolder;
import com.fennomex.support.tools.bpd.actions.publishing.InteractiveFeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.SilentFeedbackProvider;
import com.fennomex.support.tools.pma.ConfigurationProperties;
import com.fennomex.support.tools.team.BankFusionTeamAPIProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This class allows a user to publish the the artefacts that have been
 * configured for generic publishing
 * 
 */
public class PublishGenericArtefact implements IObjectActionDelegate, IRunnableWithProgress {

    /**
     * Used for error logging, and also handed to the silent feedback provider and to the logging
     * progress monitor.
     */
    private static final Log LOG = LogFactory.getLog(PublishGenericArtefact.class);

    /**
     * Logged and thrown when auto-publish re-publishes an unpublished resource; shown to the user
     * in interactive mode.
     */
    private static final String CANNOT_PERFORM_REPUBLISH_MSG = "Cannot republish generic artefact as it is not published";

    private static final String PUBLISH_DIALOG_TITLE = "Publish Generic Artefact";

    private static final String REPUBLISH_DIALOG_TITLE = "Re-publish Generic Artefact";

    /**
     * Set only on the interactive path of initialise, so it stays null in silent or non-Eclipse
     * mode while still being passed to dialogs.
     */
    private Shell shell;

    /**
     * Set by run(IAction) from the action id, or forced true by rePublishGenericArtefact. It
     * decides whether a missing resource is an error, whether the overwrite question is asked, and
     * whether IS_REPUBLISH is sent.
     */
    private boolean republish;

    /**
     * IFiles taken from the last selection while connected; run uses them only when no structured
     * selection is pending.
     */
    private IFile[] files;

    private File[] autoPublishFiles;

    /**
     * Switches every per-file cast between File and IFile, and makes failures propagate as
     * BankFusionException instead of going to the feedback provider.
     */
    private boolean autoPublish;

    /**
     * Caches a successful connection so canRun does not try to connect again on later runs.
     */
    private boolean connected;

    private FeedbackProvider feedbackProvider;

    /**
     * Built by publishGenericArtefact, or by run(IAction) in silent mode; when null, run applies
     * no per-file defaults.
     */
    private GenericArtefactDefaultsHolder genericArtfDefaultsHolder;

    /**
     * Reloaded at each entry point before run(IProgressMonitor), then filtered per file by
     * extension.
     */
    private List<Object[]> artefactListFromCache;

    /**
     * Assigned only in run(IAction), so the auto-publish paths use whatever value is already here,
     * null on a fresh instance.
     */
    private String messageTitle;

    /**
     * Stored even while disconnected and consumed once by run, which then clears it.
     */
    private IStructuredSelection structuredSelection = null;

    /**
     * Holds the last publish dialog opened by this instance; createCommandData reads its
     * application fields.
     */
    private PublishGenericArtefactDialog dialog;
 
    /**
     * Constructor
     */
    public PublishGenericArtefact() {
        // Runs in the constructor so a feedback provider exists before any entry point reports a
        // message.
        initialise();
    }

    public boolean isAutoPublish() {
        return autoPublish;
    }

    public void setAutoPublish(boolean autoPublish) {
        this.autoPublish = autoPublish;
    }

    /**
     * Chooses a silent or an interactive feedback provider depending on the environment
     */
    private void initialise() {
        // The interactive branch needs the UI thread, since Display.getCurrent() returns null on
        // other threads.
        if (BpdesignerPlugin.isNonEclipse() || isSilent()) {
            setFeedbackProvider(new SilentFeedbackProvider(LOG));
        } else {
            shell = Display.getCurrent().getActiveShell();
            setFeedbackProvider(new InteractiveFeedbackProvider(shell));
        }
    }

    public File[] getAutoPublishFiles() {
        return autoPublishFiles;
    }

    public void setAutoPublishFiles(File[] autoPublishFiles) {
        this.autoPublishFiles = autoPublishFiles;
    }

    private boolean isSilent() {
        return BpdesignerPlugin.getDefault().isSilent();
    }

    private FeedbackProvider getFeedbackProvider() {
        return feedbackProvider;
    }

    private void setFeedbackProvider(FeedbackProvider feedbackProvider) {
        this.feedbackProvider = feedbackProvider;
    }

    /**
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Selections that are not structured leave the earlier selection and files unchanged.
        if (selection instanceof IStructuredSelection) {
            structuredSelection = (IStructuredSelection) selection;
            // The action stays enabled while disconnected, but files are not computed; canRun
            // connects later and run rebuilds the list from structuredSelection.
            if (!BpdesignerPlugin.isConnected()) {
                // Allows a user to choose to connect
                action.setEnabled(true);
                return;
            }

            action.setEnabled(true);
            // The retriever may return null or an empty array, which run reports as a file not
            // configured for publishing.
            files = ConfiguredArtefactTypesRetriever.getSelectionList((IStructuredSelection) selection, action);            
        }
    }

    /**
     * @param files
     * @throws BankFusionException
     */
    public void publishGenericArtefact(File[] files, ConfigurationProperties configProperties) throws BankFusionException {
    	// Auto-publish entry: republish keeps its existing value (false on a fresh instance), and
    	// any failure is logged and rethrown as BankFusionException with code 1.
    	autoPublishFiles = files;
        setAutoPublish(true);
        try {
            artefactListFromCache = ConfiguredArtefactTypesRetriever.getConfiguredArtefactTypes();
            // autoPublish was set true just above, so a defaults holder is always created on this
            // path.
            if (autoPublish) {
                genericArtfDefaultsHolder = new GenericArtefactDefaultsHolder();
            }
            // A NullProgressMonitor never reports cancellation, so every file is attempted unless
            // an exception ends the loop.
            run(new NullProgressMonitor());
        } catch (Exception exception) {
            LOG.error(exception.getMessage());
            throw new BankFusionException(1, exception
                    .getMessage());
        }
    }

    /**
     * @param files
     */
    public void rePublishGenericArtefact(File[] files, ConfigurationProperties configProperties) {
    	// Unlike publishGenericArtefact, this has no try/catch, so exceptions thrown by run reach
    	// the caller unchanged. It also does not create a defaults holder, so only one left from
    	// earlier use applies.
    	autoPublishFiles = files;
        setAutoPublish(true);
        republish = true;
        artefactListFromCache = ConfiguredArtefactTypesRetriever.getConfiguredArtefactTypes();
        run(new NullProgressMonitor());
    }

    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action) {
        // canRun may attempt a connection and already shows its own message when that fails.
        if (!canRun()) {
            return;
        }

        // Any action id other than this literal is treated as a plain publish.
        if (action.getId().equals("com.fennomex.support.tools.bpd.actions.Re-PublishGenericArtefact")) {
            republish = true;
            messageTitle = REPUBLISH_DIALOG_TITLE;
        } else {
            republish = false;
            messageTitle = PUBLISH_DIALOG_TITLE;
        }

        try {
            artefactListFromCache = ConfiguredArtefactTypesRetriever.getConfiguredArtefactTypes();

            if (isSilent()) {
                // In silent mode the defaults file name comes from the BF.GenericArtefactDefaults
                // system property; the interactive path builds no holder here.
                String defaultsFileName = System.getProperty("BF.GenericArtefactDefaults");
                genericArtfDefaultsHolder = new GenericArtefactDefaultsHolder(defaultsFileName);
            }
        } catch (Exception exception) {
            LOG.error(exception.getMessage());
            return;
        }

        try {
            IRunnableWithProgress runWithPrg = this;
            // fork=false keeps run on the UI thread, so the dialogs it opens can work; silent mode
            // logs progress instead.
            if (!isSilent()) {
                ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
                pmd.setCancelable(true);
                pmd.run(false, true, runWithPrg);
            } else {
                run(new LoggerProgressMonitor(LOG));
            }
        } catch (InterruptedException e) {
            LOG.error(e.getMessage());
            getFeedbackProvider().provideErrorMessage("Failed to publish", e.getLocalizedMessage());
        } catch (Exception e) {
            LOG.error(e.getMessage());
            getFeedbackProvider().provideErrorMessage("Failed to publish", e.getLocalizedMessage());
        }
    }

    /**
     * This method publishes the artefacts specified in the files array
     * if the generic artefact is not previously published a new resource is created
     * else it updates the executes the publish  call
     * 
     * @param progressMonitor
     */
    public void run(IProgressMonitor progressMonitor) {
        // Processes each file in turn. A failure or cancel on one file is caught inside the loop,
        // so the loop moves on to the next file unless auto-publish rethrows the error.
        Object file = null;
        Object[] filesList = null;
        BusinessProcessValueObject resourceValueObj = null;
        String fileExtension = null;
        String message = null;
        String artefactTypeDisplayName = null;
        String selectedArtefactType = null;
        Map<Integer, String> artefactTypesMap = null;
        List<ArtefactConfigValueObject> artefactTypesConfigList = null;
        String artefactId = null;
        DialogData publishData = null;
        int updateInstruction = -1;
        GenericArtefactDefaults artefactDefaults = null;
        // In auto-publish the array is used as given, without the empty check or beginTask.
        if (autoPublish) {
            filesList = autoPublishFiles;
        } else {
            // The selection is recomputed with no action and then cleared, so a later run without
            // a new selection falls back to files.
            if (structuredSelection!= null){
                filesList = ConfiguredArtefactTypesRetriever.getSelectionList(structuredSelection, null);
                structuredSelection = null;
            } else {
                filesList = files;
            }
            // Null or empty input gives one error message and returns before any work, without
            // calling done.
            if (filesList == null || filesList.length == 0) {
                getFeedbackProvider().provideErrorMessage("Publish / Republish Failed ","This file is not configured to be published as a Generic Artefact ");
                return;
            }
            progressMonitor.beginTask("Publishing generic artefacts", filesList.length);
        }
        // Cancellation is checked only between files.
        for (int i = 0; i < filesList.length && !progressMonitor.isCanceled(); i++) {
            // Fresh per file, so types configured for an earlier file's extension cannot leak into
            // the next one.
            artefactTypesMap = new HashMap<Integer, String>();
            artefactTypesConfigList = new ArrayList<ArtefactConfigValueObject>();
            file = filesList[i];
            try {
                if (autoPublish) {
                    String fullName = ((File) file).getName();
                    // Splits at the last dot, so "loan.bfg" gives id "loan" and extension "bfg". A
                    // name with no dot makes substring(0, -1) throw, which the catch below
                    // handles.
                    artefactId = fullName.substring(0, fullName.lastIndexOf('.'));
                    fileExtension = fullName.substring(fullName.lastIndexOf('.') + 1, fullName.length());
                } else {
                    progressMonitor.setTaskName("Publishing artefact " + ((IFile) file).getName() + " " + (i + 1) + " of "
                            + filesList.length);
                    progressMonitor.worked(1);
                    // Strips the extension and the dot before it: for "loan.bfg",
                    // lastIndexOf("bfg") is 5, minus 1 gives 4, so the id is "loan".
                    artefactId = ((IFile) file).getName().substring(0,
                            ((IFile) file).getName().lastIndexOf(((IFile) file).getFileExtension()) - 1);
                    fileExtension = ((IFile) file).getFileExtension();
                }
                artefactTypesConfigList = ConfiguredArtefactTypesRetriever.filterConfiguredTypesBasedOnExtension(artefactListFromCache,
                        fileExtension);

                // No configured type for this extension fails only this file, through the catch at
                // the end of the loop.
                if (artefactTypesConfigList.isEmpty()) {
                    LOG.error("File Extension doesnot match the existing artefact config types");
                    throw new BankFusionException();
                }

                for (Iterator<ArtefactConfigValueObject> iterator = artefactTypesConfigList.iterator(); iterator.hasNext();) {
                    ArtefactConfigValueObject artefactTypesValueObj = iterator.next();
                    // Maps the numeric type to its display name; if two entries share a type, the
                    // later display name wins.
                    artefactTypesMap.put(Integer.valueOf(artefactTypesValueObj.getType()), artefactTypesValueObj
                            .getDisplayName());
                }

                // The keys of this map are the types sent both to the lookup and to the publish
                // command.
                List<Integer> resourceTypes = new ArrayList<Integer>(artefactTypesMap.keySet());
                // A null result means no resource with this id is published under any of these
                // types.
                resourceValueObj = getPublishedResourceDetails(resourceTypes, artefactId);
                // The inner check repeats the outer condition. Re-publishing an unpublished
                // resource fails in auto-publish, while the interactive path shows an error and
                // skips the file.
                if (resourceValueObj == null && republish) {
                    if (republish) {
                        if (autoPublish) {
                            LOG.error(CANNOT_PERFORM_REPUBLISH_MSG);
                            throw new BankFusionException();
                        }
                        getFeedbackProvider().provideErrorMessage(REPUBLISH_DIALOG_TITLE,
                                CANNOT_PERFORM_REPUBLISH_MSG);
                        continue;
                    }
                } else {
                    // Prefilled from the existing resource, or with blank name and description
                    // when the resource is new.
                    publishData = setDialogDetails(resourceValueObj, artefactId, artefactTypesConfigList);                     

                    // Defaults are looked up by the full file name and override the description,
                    // display name and type.
                    if (this.genericArtfDefaultsHolder != null) {
                        if (autoPublish) {
                            artefactDefaults = this.genericArtfDefaultsHolder.getGenericArtefactDefaults(((File) file)
                                    .getName());
                        } else {
                            artefactDefaults = this.genericArtfDefaultsHolder.getGenericArtefactDefaults(((IFile) file)
                                    .getName());
                        }

                        if (artefactDefaults != null) {
                            String genericType = artefactDefaults.getType();
                            // The default type must be one of the configured types: for example
                            // "7" with configured types 3 and 5 fails. A type that is not a number
                            // throws NumberFormatException, which also fails the file.
                            if (!resourceTypes.contains(Integer.valueOf(genericType))) {
                                LOG.error("Invalid input type." + "The generic type " + genericType
                                        + " does not exists in the artefactTypes config table");
                                throw new BankFusionException();
                            }
                            publishData.setDescirption(artefactDefaults.getDescription());
                            publishData.setDisplayName(artefactDefaults.getDisplayName());
                            publishData.setType(genericType);
                        }
                    }
                    
                    // Only interactive runs open the dialog. Cancelling it throws
                    // OperationCanceledException, which the catch turns into a "Publish
                    // Cancelled!" message before moving to the next file.
                    if (!autoPublish && !isSilent()) {                        
                        dialog = getPublishGenericArtefactDialog(publishData,artefactId);
                    }
                                                            
                    // A resource that does not exist yet is published without any overwrite
                    // question.
                    if (resourceValueObj == null) {
                        executeCommand(file, progressMonitor, resourceTypes, publishData);
                    } else {
                        // Null when the existing resource's type is not among the configured ones.
                        artefactTypeDisplayName = getArtefactTypeDisplayName(artefactTypesMap, resourceValueObj
                                .getType());

                        // Interactive runs ask before overwriting; silent and auto-publish runs
                        // consult the OverwriteArtefacts property instead.
                        if (!autoPublish && !isSilent()) {
                            selectedArtefactType = getArtefactTypeDisplayName(artefactTypesMap, publishData.getType());

                            if (republish) {
                                if (!publishData.getType().equals(resourceValueObj.getType())) {
                                    message = "Generic Artefact with resource id \"" + artefactId
                                            + "\" already exists with type \"" + artefactTypeDisplayName
                                            + "\". Do you want to overwrite with type \"" + selectedArtefactType
                                            + "\"?";
                                }
                            } else {
                                if (!publishData.getType().equals(resourceValueObj.getType())) {
                                    message = "Generic Artefact with resource id \"" + artefactId
                                            + "\" already exists with type \"" + artefactTypeDisplayName
                                            + "\". Do you want to overwrite with type \"" + selectedArtefactType
                                            + "\"?";
                                } else {
                                    message = "Generic Artefact of " + artefactTypeDisplayName + " type"
                                            + " with resource id \"" + artefactId + "\" already exists! Overwrite?";
                                }
                            }

                            // Re-publishing with an unchanged type asks nothing. updateInstruction
                            // is reset to -1 for each file, so such a file is published.
                            updateInstruction = -1;
                            // A plain publish always asks; a re-publish asks only when the
                            // selected type differs from the existing one.
                            if (!republish || (republish && !publishData.getType().equals(resourceValueObj.getType()))) {
                                updateInstruction = new OverwriteDialog(shell, messageTitle, message).open();
                            }
                            // Any answer other than NO or NO_ALL publishes, including -1 when no
                            // question was asked. NO_ALL skips only this file, so later files are
                            // still asked.
                            if (updateInstruction != OverwriteDialog.NO && updateInstruction != OverwriteDialog.NO_ALL) {
                                executeCommand(file, progressMonitor, resourceTypes, publishData);
                            }
                        } else {
                            // Only the exact value "N" blocks overwriting; an unset property or
                            // any other value overwrites.
                            if (System.getProperty("OverwriteArtefacts") != null
                                    && System.getProperty("OverwriteArtefacts").equals("N")) {
                                getFeedbackProvider().provideErrorMessage("Publish failed", "OverwriteArtefacts is N");
                                continue;
                            } else {
                                executeCommand(file, progressMonitor, resourceTypes, publishData);
                            }
                            
                        }
                    }
                    Thread.yield();
                }
            } catch (OperationCanceledException opExp) {
                getFeedbackProvider().provideInformationMessage(messageTitle, "Publish Cancelled!");                                                               
            } catch (Exception e) {
                // In auto-publish the first failure ends the whole loop, propagating as
                // BankFusionException without calling done.
                if (autoPublish) {
                    throw new BankFusionException(e);
                }
                LOG.error(e.getMessage());
                getFeedbackProvider().provideInformationMessage(messageTitle, "Publish Failed!");                                                               
            }
        }
        progressMonitor.done();
    }

    /**
     * @param resourceValueObj
     * @param artefactId
     * @param artefactTypes
     * @return
     */
    private DialogData setDialogDetails(BusinessProcessValueObject resourceValueObj, String artefactId, List artefactTypes) {
        // For a new resource the type is left unset here, to be filled from defaults or the
        // dialog; the configured types array feeds the dialog's choices.
        DialogData publishData = new DialogData();
        publishData.setResourceId(artefactId);
        if (resourceValueObj != null) {
            publishData.setDisplayName(resourceValueObj.getDisplayName());
            publishData.setDescirption(resourceValueObj.getDescription());
            publishData.setType(resourceValueObj.getType());
        } else {
            publishData.setDisplayName("");
            publishData.setDescirption("");
        }
        publishData.setArtefactTypes(artefactTypes.toArray());
        return publishData;
    }

    /**
     * This method gets the file objects serialised to load to server
     * 
     * @param file
     * @return
     * @throws CoreException
     * @throws IOException
     */
    private byte[] getSerialisedFile(Object file) throws CoreException, IOException {
        // Reads the whole file into memory. A closing failure is only logged, so it never hides
        // the content that was already read.
        InputStream inputStream = null;
        byte[] fileContent = null;
        try {
            if (autoPublish) {
                inputStream = new FileInputStream((File) file);
            } else {
                // getContents(false) does not force reading a resource that is out of sync with
                // the file system.
                inputStream = ((IFile) file).getContents(false);
            }
            fileContent = inputStream.readAllBytes();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                LOG.error(ex.getMessage());
            }
        }
        return fileContent;
    }

    /**
     * This method returns the artefact type display name
     * 
     * @param artefactTypesMap
     * @param artefactType
     * @return
     */
    private String getArtefactTypeDisplayName(Map<Integer, String> artefactTypesMap, String artefactType) {
        String artefactTypeDisplayName = null;
        // Returns null for a type that is not configured; a type that is not a number throws
        // NumberFormatException.
        if (artefactTypesMap.containsKey(Integer.valueOf(artefactType))) {
            artefactTypeDisplayName = artefactTypesMap.get(Integer.valueOf(artefactType));
        }
        return artefactTypeDisplayName;
    }

    /**
     * This method executes the Execute Command
     * 
     * @param file
     * @param progressMonitor
     * @param artefactTypes
     * @param publishData
     */
    private void executeCommand(Object file, IProgressMonitor progressMonitor, List<Integer> artefactTypes, DialogData publishData) {
    	// Sends the publish command synchronously; building the data, which includes reading the
    	// file, happens inside the try, so those errors are handled here too.
    	CommandHelper cmd = new CommandHelper(142);
        try {
            cmd.setData(createCommandData(file, progressMonitor, artefactTypes, publishData));
            MessagingManager.getInstance().executeCommandSync(cmd);
        } catch (Exception e) {
            String msg = null;
            // Auto-publish failures propagate with the file name prefixed. Interactive failures
            // are shown with the exception message when it has one; otherwise with the file name alone.
            if (autoPublish) {
                // For example, this produces "Failed to publish generic artefact \"loan.bfg\":"
                // followed by the cause message, thrown with code 1.
                msg = "Failed to publish generic artefact \"" + ((File) file).getName() + "\"";
                throw new BankFusionException(1, new StringBuilder(msg).append(":").append(
                        e.getMessage()).toString());
            } else {
                msg = "Failed to publish generic artefact \"" + ((IFile) file).getName() + "\"";
                if (e.getMessage() != null) {
                    getFeedbackProvider().provideErrorMessage("Publishing", new StringBuilder(msg).append(":").append(
                        e.getMessage()).toString());
                } else {
                    getFeedbackProvider().provideErrorMessage("Publishing", msg);
                }
            }
        }
    }

    /**
     * This methos created the Command data which needs to be passed to the Server
     * 
     * @param file
     * @param progressMonitor
     * @param artefactTypes
     * @param publishData
     * @return
     * @throws Exception
     */
    private HashMap createCommandData(Object file, IProgressMonitor progressMonitor, List<Integer> artefactTypes,
            DialogData publishData) throws Exception {
        HashMap data = new HashMap();
        data.put("CONFIGUREDTYPES", artefactTypes);
        // The type travels as a string in DialogData and is parsed here, so a null or non-numeric
        // type fails the publish.
        data.put("TYPE", Integer.valueOf(publishData.getType()));
        byte[] fileContent = getSerialisedFile(file);
        data.put("ID", publishData.getResourceId());
        data.put("DISPLAYNAME", publishData.getDisplayName());
        data.put("DESCRIPTION", publishData.getDescirption());
        data.put("Resource", fileContent);
        // IS_REPUBLISH is added only for re-publish; plain publishes omit the key.
        if (republish) {
            data.put("IS_REPUBLISH", Boolean.TRUE);
        }
        // Workspace files send source-control location and version (null becomes "") and a
        // local-modification flag as the string "true" or "false".
        if (file instanceof IFile) {

            String location = BankFusionTeamAPIProvider.getSourceLocation((IFile) file, progressMonitor);
            String version = BankFusionTeamAPIProvider.getVersionNumberWithModificationCheck((IFile) file,
                    progressMonitor);
            data.put("SCMLOCATION", location == null ? "" : location);
            data.put("SCMVERSION", version == null ? "" : version);
            if (BankFusionTeamAPIProvider.isFileModifiedLocally((IFile) file, progressMonitor)) {
                data.put("MODIFIEDLOCALLY", Boolean.TRUE.toString());
            } else {
                data.put("MODIFIEDLOCALLY", Boolean.FALSE.toString());
            }
        } else if(file instanceof File && !republish){        	
 
        	String location = ((File)file).getAbsolutePath();            
            data.put("SCMLOCATION", location == null ? "" : location);
            data.put("MODIFIEDLOCALLY", Boolean.TRUE.toString());
        	
            // The configuration directory comes from the AutoPublishConfLocation property; if it
            // is unset the concatenation yields a path starting with "null".
            InputStream applicationDetailsStream = BankFusionResourceSupport.getResourceLoader().getInputStreamResource(System.getProperty("AutoPublishConfLocation")+ "/configuration/conf/ApplicationDetails.xml");
        	InputStream applicationDetailsMappingStream = BankFusionResourceSupport.getResourceLoader().getInputStreamResource(System.getProperty("AutoPublishConfLocation")+ "/configuration/conf/ApplicationDetailsMapping.xml"); 
 
        	// Loads the application profile from the details XML using the mapping XML.
        	ApplicationProfile application = (ApplicationProfile)BankFusionCastorSupport.loadProfile(applicationDetailsMappingStream,applicationDetailsStream);
        	data.put("APPLICATIONID", application.getApplicationId());
        	data.put("APPLICATIONVERSION", application.getApplicationVersion());

        	ApplicationCategoriesProfile categoriesVector = application.getCategories();
        	Vector categories = categoriesVector.getCategory();
        	// Copies the category vector into a String array in iteration order.
        	String [] selectedCategories = new String[categories.size()];
        	Iterator it = categories.iterator();
        	int index=0;
        	while(it.hasNext()){
        		selectedCategories[index] = (String)it.next();
        		index++;
        	}

        	data.put("APPLICATIONCATEGORIES", selectedCategories);
        }
        data.put("CATEGORYLIST", null);
        data.put("IS_OVERWRITE", Boolean.TRUE);

        // When a dialog was opened, its application id, version and categories replace any values
        // set above.
        if (dialog != null){
        	DialogData dialogData = dialog.getData();
        	data.put("APPLICATIONID", dialogData.getApplicationID());
        	data.put("APPLICATIONVERSION", dialogData.getApplicationVersion());
        	data.put("APPLICATIONCATEGORIES", dialogData.getApplicationCategory());
        } 
        return data;
    }

    /**
     * This method is used to determine if the run method call can be executed
     * 
     * @return
     */
    private boolean canRun() {
        // A connection is attempted only while not yet connected, and the result is cached.
        if (!connected) {
            connected = BpdesignerPlugin.connectToServer(false);
        }

        if (!connected) {
            getFeedbackProvider().provideInformationMessage("Cannot proceed", "Connection to server required to proceed.");
            return false;
        }
        return true;
    }
    
    /**
     * This method gets the Publish Description 
     * 
     * @param publishData
     * @param artefactId
     * @return
     */
    private PublishGenericArtefactDialog getPublishGenericArtefactDialog(DialogData publishData, String artefactId) {

    	// The dialog opens modally with the current data; CANCEL aborts this file through
    	// OperationCanceledException.
    	PublishGenericArtefactDialog publishGenericArtefactDialog=new PublishGenericArtefactDialog(shell,messageTitle);
        publishGenericArtefactDialog.setData(publishData);
        int choice = 0;
    	choice = publishGenericArtefactDialog.open("Generic Artefact", artefactId);
    	
    	if (choice == Window.CANCEL) {
            throw new OperationCanceledException("Operation Cancelled...");
        }
    	
    	return publishGenericArtefactDialog;
    }
    

    /**
     * This method gets the resource details from the Server
     * 
     * @param artefactTypes
     * @param artefactId
     * @return
     */
    private BusinessProcessValueObject getPublishedResourceDetails(List<Integer> artefactTypes, String artefactId) {
        BusinessProcessValueObject valueObj = null;
        // Looks up the published resource by id. With no configured types the server is not asked
        // and null is returned, so the resource is treated as unpublished.
        CommandHelper cmd = new CommandHelper(144);
        HashMap data = new HashMap();
        data.put("ID", artefactId);
        if (!artefactTypes.isEmpty()) {
            data.put("CONFIGUREDTYPES", artefactTypes);
            cmd.setData(data);
            valueObj = (BusinessProcessValueObject) MessagingManager.getInstance().executeCommandSync(cmd);
        }
        return valueObj;
    }
}
