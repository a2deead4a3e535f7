/*
 * Publishes the selected rule logic files to the server as one command per file, each queued into
 * a PublishProgressMonitor that is opened at the end. selectionChanged stores the files whose
 * extension matches the configured type, and run checks that there are files and a server
 * connection. It then gets publish defaults, or asks for them in a descriptor dialog, and builds
 * the commands inside a progress runnable. Each command carries a map with the file's raw bytes,
 * an ID derived from its name, source-control location, version and modification state, and, when
 * the dialog was shown, the application details entered there. In silent mode there is no shell,
 * feedback goes to the log, and progress is reported through a logger-backed monitor.
 */
package com.oblatro.bankfusion.artefact.drools.actions;

import com.oblatro.bankfusion.common.exception.BankFusionException;
import com.oblatro.bankfusion.common.util.BankFusionPropertySupport;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.LoggerProgressMonitor;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.framework.pde.util.PublishDescriptorDialog;
import com.fennomex.framework.pde.util.PublishProgressMonitor;
import com.fennomex.framework.utils.FrameworkUtils;
import com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.InteractiveFeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.ResourcesDefaultsHolder;
import com.fennomex.support.tools.bpd.actions.publishing.ResourcesDefaultsHolderCreator;
import com.fennomex.support.tools.bpd.actions.publishing.SilentFeedbackProvider;
import com.fennomex.support.tools.team.BankFusionTeamAPIProvider;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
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
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class PublishRuleLogicArtefactAction implements IObjectActionDelegate {

    protected static final String APPLICATIONVERSION = "APPLICATIONVERSION";
    protected static final String APPLICATIONID = "APPLICATIONID";
    protected static final String APPLICATIONCATEGORIES = "APPLICATIONCATEGORIES";
    private static final transient Log LOG = LogFactory.getLog(PublishRuleLogicArtefactAction.class.getName());
    private IFile[] files;
    public boolean republish;
    /**
     * Cached after the first successful connect, so later runs on this instance skip reconnecting.
     */
    private boolean connected;
    /**
     * Created on first use by getFeedbackProvider; silent mode logs messages, otherwise they are
     * shown in the active shell.
     */
    private FeedbackProvider feedbackProvider = null;
    private Shell shell;
    /**
     * Read once at class load and split on '|', so "drl" gives one entry and "drl|rf" gives two.
     */
    private static String[] ruleLogicType = BankFusionPropertySupport
            .getProperty("conf/serverstartup.properties", "RuleLogicFile", "").split("\\|");
    /**
     * Static, so every instance shares it; selectionChanged sets it only when the property lists
     * exactly one type.
     */
    private static String ruleLogicExtension = null;

    public String appID = "BankFusion";
	/**
	 * Stays null unless run finds no resources defaults; createCommandData adds the application
	 * entries only when it is set.
	 */
	private PublishDescriptorDialog publishDescriptorDialog = null;
    private ResourcesDefaultsHolder resourcesDefaultsHolder = null;

    public PublishRuleLogicArtefactAction() {
        initialise();
    }

    public void setActivePart(IAction arg0, IWorkbenchPart arg1) {
    }

    public void run(IAction arg0) {

        if (!canRun()) {
            return;
        }
         //create resources defaults
        try {
        	getFeedbackProvider();
        	// A null holder means no defaults are available, so the descriptor dialog is opened to
        	// collect application details. Cancelling that dialog throws, and the throw is
        	// rethrown here as a BankFusionException, so nothing is published.
        	setResourcesDefaultsHolder(ResourcesDefaultsHolderCreator.getResourcesDefaultsHolder(getShell(),
					isSilent(), false));
			
			if (getResourcesDefaultsHolder() == null) {
				initialisePublishDescriptorDialog();
			}
           
		} catch (Exception exception) {
			LOG.error(exception.getMessage());
			throw new BankFusionException(exception);			
		}

        final PublishProgressMonitor pubProgMon = new PublishProgressMonitor();  
        pubProgMon.setType(ruleLogicExtension);
        pubProgMon.setType("Rule Logic Artifact");
        IRunnableWithProgress runnable = new IRunnableWithProgress () {
            public void run(IProgressMonitor monitor) throws InvocationTargetException {
                try {
                        // The commands are built first and the selected files are attached
                        // afterwards. If the run is cancelled, the exception skips both steps.
                        pubProgMon.setPublishCommands(createPublishCommands(monitor));
                        pubProgMon.setResources(files);
                } finally {
                    // Runs even when createPublishCommands throws on cancellation, so the monitor
                    // is always closed.
                    monitor.done();
                }
            }
        };


        try {
            if (isSilent()) {
                runnable.run(new LoggerProgressMonitor(LOG));
            }
            else {
                // Forked and cancelable: command creation runs off the UI thread while the dialog
                // shows progress.
                new ProgressMonitorDialog(getShell()).run(true, true, runnable);
            }
        } catch (InterruptedException e) {
            LOG.error(e.getMessage());
        } catch (InvocationTargetException e) {
            // This also covers cancellation, which createPublishCommands reports as an
            // InvocationTargetException; the publish monitor is not opened.
            displayError("Cannot publish, failed to create commands for publishing");
            return;
        }

        pubProgMon.open();
    }


    /**
     * Replaces the stored files on every structured selection with those matching
     * ruleLogicExtension. Other selection kinds leave the previous files in place.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        if (selection instanceof IStructuredSelection) {
			if (ruleLogicType.length == 1) {
				ruleLogicExtension = ruleLogicType[0];
			}
			files = BPDUtil.getListStructuredSelection((IStructuredSelection) selection, ruleLogicExtension);
        }
    }

    private void initialise() {
        if (isSilent()) {
            LOG.info("Silent is used");
        }
        else {
            Display.getCurrent();
            // The shell is captured at construction. Later calls such as the feedback provider and
            // the dialog go through getShell() and so use whichever shell is active at that
            // moment.
            shell = getShell();
        }
    }

    private Shell getShell() {
        if (isSilent()) {
            return null;
        }
        return Display.getCurrent().getActiveShell();
    }

    protected boolean isSilent() {
        return BpdesignerPlugin.getDefault().isSilent();
    }

    /**
     * Returns false for an empty selection without contacting the server. If connecting fails, it
     * tells the user and returns false.
     */
    protected boolean canRun() {
        if (files==null||files.length < 1){
            return false;
        }

        if (! connected) {
            connected = BpdesignerPlugin.connectToServer(false);
        }
        if(!connected){
            getFeedbackProvider().provideInformationMessage("Cannot proceed", "Connection to server required to proceed.");
            return false;
        }

        return true;
    }

    protected FeedbackProvider getFeedbackProvider() {
        if (feedbackProvider == null) {
            if (isSilent()) {
                feedbackProvider=new SilentFeedbackProvider(LOG);
            }
            else {
                feedbackProvider=new InteractiveFeedbackProvider(getShell());
            }
        }
        return feedbackProvider;
    }

    /**
     * Advances the monitor by one unit per file. Cancellation is checked before each file and
     * aborts the whole batch. A failure on one file is reported and that file is skipped, so with
     * three files where the second throws, two commands are returned.
     */
    protected List createPublishCommands(IProgressMonitor monitor) throws InvocationTargetException {
        List commands = new ArrayList();
        IFile file = null;
        Object command = null;

        monitor.beginTask("Generating commands for publishing", files.length);

        for (int i = 0; i < files.length; i++) {
                monitor.setTaskName("Generating publish command " + (i+1) + " of " + files.length);
                if (monitor.isCanceled()) {
                    throw new InvocationTargetException(new OperationCanceledException());
                }
                file = files[i];

                monitor.worked(1);
                monitor.subTask("Processing \"" + file.getName() + "\"");

                command = null;
                try {
                   command = createCommand(file, monitor);
                } catch (Exception exception) {
                    getFeedbackProvider().provideErrorMessage("Publishing", exception.getLocalizedMessage());
                }

                if(command != null) {
                    commands.add(command);
                    // Markers are cleared only for files that produced a command, so failed files
                    // keep theirs.
                    FrameworkUtils.deleteMarkers(file);
                }
            }
            monitor.done();

        return commands;
    }

    /**
     * An IOException while building the data becomes a warning and returns null, so the caller
     * skips the file. Any other exception propagates to createPublishCommands, which reports it as
     * an error.
     */
    private Object createCommand(IFile file, IProgressMonitor monitor) throws Exception {
        CommandHelper cmd  = new CommandHelper(162);
        try {
            cmd.setData(createCommandData(file, monitor));
            return cmd;
        } catch (IOException e) {
            StringBuffer msg = new StringBuffer("Failed to create publish command for DRL rules file \"");
            msg.append(file.getName()).append('"');
            if (e.getMessage() != null) {
                msg.append(": ").append(e.getMessage());
            }
            getFeedbackProvider().provideWarningMessage("Warning", msg.toString());
        }
        return null;
    }


    /**
     * The keys and types of this map are what the publish command sends. IS_REPUBLISH is always
     * false, and MODIFIEDLOCALLY holds the strings "true" or "false", not a Boolean.
     */
    protected HashMap createCommandData(IFile file, IProgressMonitor monitor) throws Exception {
        HashMap data = new HashMap();
        // common properties
        data.put("TYPE", Integer.valueOf(28));
        data.put("ID", createResourceID(file));
        data.put("DISPLAYNAME", file.getName());
        data.put("HAS_CLASS_DATA", Boolean.valueOf(false));
        
        data.put("IS_REPUBLISH", Boolean.FALSE); //never re-publish rule logic artifacts
        data.put("RESOURCEDATA", getSerialisedObject(file));
        
        // The entry stored is the second dot-separated part of the name: "pricing.drl" gives
        // "drl", and "a.b.drl" gives "b". A name with no dot throws here, and the caller reports
        // that file as failed.
        final String[] drlID = file.getName().split("\\.");
        data.put("ruleLogicFileExtension", drlID[1]);


        // synchronise the file version and get location
        String location = BankFusionTeamAPIProvider.getSourceLocation(file, monitor);
        // Null location or version values are stored as empty strings so the map never holds null
        // for them.
        String version = BankFusionTeamAPIProvider.getVersionNumberWithModificationCheck(file, monitor);
        data.put("SCMLOCATION", location == null ? "" : location);
        data.put("SCMVERSION", version == null ? "" : version);

        if ( BankFusionTeamAPIProvider.isFileModifiedLocally(file, monitor) ) {
        	data.put("MODIFIEDLOCALLY", Boolean.TRUE.toString());
        } else {
        	data.put("MODIFIEDLOCALLY", Boolean.FALSE.toString());
        }

        if(publishDescriptorDialog != null){
			data.put("APPLICATION_ID", publishDescriptorDialog.getApplicationId());
			data.put(APPLICATIONVERSION, publishDescriptorDialog.getApplicationVersion());
			data.put(APPLICATIONCATEGORIES, publishDescriptorDialog.getApplicationCategories());
        }

        return data;
    }

    /**
     * Takes the name up to the first occurrence of "." plus the extension, so "pricing.drl" gives
     * "pricing".
     */
    private static String createResourceID(IFile file) {
		return file.getName().substring(0, file.getName().indexOf("." + file.getFileExtension()));
    }

    /**
     * Returns the whole file as a byte array. The stream is closed in finally even if reading
     * fails.
     */
    private Object getSerialisedObject(IFile file) throws CoreException, IOException, MarshalException, ValidationException {
    	final InputStream inputStream = file.getContents(false);
		try {
			return inputStream.readAllBytes();
		} finally {
			inputStream.close();
		}
    }

    private void displayError(String message) {
        getFeedbackProvider().provideErrorMessage("Error", message);
    }


    /**
     * Adds an 's' to the title when more than one file is selected.
     */
    private String getTitle(IFile[] files) {
        StringBuffer release =  new StringBuffer("Publish Rule Artefact");
        if (files.length > 1) {
            release.append('s');
        }
        return release.toString();
    }

	 /**
	  * Get an initialised publish descriptor dialog.
	  */
	 protected PublishDescriptorDialog getPublishDescriptorDialog() throws Exception {
	 	// Builds and opens a new dialog on every call, so each call prompts the user again.
	 	initialisePublishDescriptorDialog();

	 	return publishDescriptorDialog;
	 }

	 protected void initialisePublishDescriptorDialog() throws Exception {
		 initialisePublishDescriptorDialog(shell);
	 }

	 protected void initialisePublishDescriptorDialog(Shell shell) throws Exception {
		 // The dialog is parented on getShell(), the currently active shell, which is null in
		 // silent mode.
		 publishDescriptorDialog = new PublishDescriptorDialog(getShell(), true);
		 publishDescriptorDialog.setTitle(getTitle(files));

		 // Cancel is turned into an exception so the caller in run aborts the publish.
		 if (publishDescriptorDialog.open(getResourceTypeAsString()) == Window.CANCEL) {
			 throw new Exception("Publish Rule Logic Cancelled!");
		 }
	 }

     private String getResourceTypeAsString() {
        return "Rule";
    }

    /**
     * Holds whatever ResourcesDefaultsHolderCreator returned in the last run; null is what
     * triggers the descriptor dialog.
     */
    private ResourcesDefaultsHolder getResourcesDefaultsHolder() {
        return resourcesDefaultsHolder;
    }

    private void setResourcesDefaultsHolder(ResourcesDefaultsHolder resourcesDefaultsHolder) {
        this.resourcesDefaultsHolder = resourcesDefaultsHolder;
    }
}
