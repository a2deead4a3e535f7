/*
 * Unpublishes DRL or rule flow files from the server; the same class serves two action IDs, one
 * for each kind. selectionChanged keeps a separate filtered file array per action ID. run(IAction)
 * picks the array and mode for the invoked action, then runs this object as the progress runnable:
 * directly with a logger monitor in silent mode, otherwise inside a progress dialog. The progress
 * method makes sure there is a connection, derives a resource ID from each file name, and sends
 * one synchronous unpublish command per file. Failures are reported through the feedback provider
 * chosen at construction, and the loop goes on to the next file.
 */
package com.oblatro.bankfusion.artefact.drools.actions;

import com.oblatro.bankfusion.subsystem.persistence.common.impl.BOConfig;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.LoggerProgressMonitor;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Utils;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.support.tools.bpd.actions.UnPublishResource;
import com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.InteractiveFeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.SilentFeedbackProvider;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Offer un-publishing of DRL and rule flow artefacts.
 */
@SuppressWarnings("unchecked")

public class UnPublishDroolsArtefactAction implements IObjectActionDelegate, IRunnableWithProgress {
    /**
     * Logs under UnPublishResource's class name, while LOG below uses this class.
     */
    private static final transient Log LOGGER = LogFactory.getLog(UnPublishResource.class.getName());

    /**
     * Set by run(IAction) to the array for the invoked action, then read by the progress method.
     */
    private IFile[] files;
	private IFile[] drlFiles;
	private IFile[] ruleFlowFiles;
    private Shell shell = null;
    /**
     * These mode flags are only ever set to true in run(IAction). The loop also checks each file's
     * extension before sending a command.
     */
    private boolean isUnPublishDRL = false;
    private boolean isUnPublishRuleFlow = false;
    /**
     * Compared with IAction.getId() in run and selectionChanged to tell the two actions apart.
     */
    private static final String UNPUBLISH_DRL_ACTION = "com.oblatro.bankfusion.artefact.drools.actions.UnPublishDRL";
    private static final String UNPUBLISH_RULEFLOW_ACTION = "com.oblatro.bankfusion.artefact.drools.actions.UnPublishRF";
	private static final String DRL_EXTENSION = "drl";
	private static final String RULEFLOW_EXTENSION = "rf";


    /**
     * Construct.
     */
    public UnPublishDroolsArtefactAction() {
        initialise();
    }

    private void initialise() {
        // Silent mode logs feedback, otherwise feedback is shown in the active shell
        if (isSilent()) {
            setFeedbackProvider(new SilentFeedbackProvider(LOGGER));
        }
        else {
            // The shell is captured once, here, and reused later for the progress dialog and the
            // login prompt.
            shell = Display.getCurrent().getActiveShell();
            setFeedbackProvider(new InteractiveFeedbackProvider(shell));
        }
    }

    private boolean isSilent() {
        return BpdesignerPlugin.getDefault().isSilent();
    }

    private FeedbackProvider feedbackProvider;

	private static final transient Log LOG = LogFactory.getLog(UnPublishDroolsArtefactAction.class);


    private FeedbackProvider getFeedbackProvider() {
        return feedbackProvider;
    }

    private void setFeedbackProvider(FeedbackProvider feedbackProvider) {
        this.feedbackProvider = feedbackProvider;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {

		try {
			// An action ID other than the two known ones returns without doing anything.
			if (UNPUBLISH_DRL_ACTION.equals(action.getId())) {
				files = drlFiles;
				isUnPublishDRL = true;
			} else if(UNPUBLISH_RULEFLOW_ACTION.equals(action.getId())){
				files = ruleFlowFiles;
				isUnPublishRuleFlow = true;
			}else{
				return;
			}

	        if (isSilent()) {
	            // In silent mode the progress method runs on the current thread with a monitor
	            // that logs.
	            run(new LoggerProgressMonitor(LOGGER));
	        }
	        else {
	            ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
	            pmd.setCancelable(true);
	            // Not forked: the progress method runs on the UI thread, and the dialog's cancel
	            // button sets the monitor's cancel flag.
	            pmd.run(false, true, this);
	        }
    	}
    	catch (InvocationTargetException e) {
    		// Failures are only logged; the user gets no message from this path.
    		StringBuffer errorDetails = new StringBuffer();
    		errorDetails.append("run(): Unpublish Resource threw exception with message: " +
    		        e.getLocalizedMessage());
    		LOGGER.error(errorDetails);
    	}catch (InterruptedException e) {
            LOG.error(e.getMessage());
    	}
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void run(IProgressMonitor pm) {
        // Kept so the total duration can be logged when the loop ends.
        long startTime = System.currentTimeMillis();
		String xmlfileAsString = null;
		BufferedReader reader = null;
		InputStreamReader isr = null;
		ByteArrayInputStream bais = null;
		InputStream iStream = null;
		BOConfig boConfig = null;
		
		// Start by setting the job to be of length equal to the total number of operations
		pm.beginTask("Un-Publishing ", files.length);


		if (LOGGER.isInfoEnabled())
		{
			// "?" is logged only when neither mode flag is set.
			String type = "?";
			if (isUnPublishDRL) {
				type = "DRL";
			} else if(isUnPublishRuleFlow){
				type = "Rule FLow";
			}
			LOGGER.info("Un-Publishing " + type + ", start time : " + new Date(System.currentTimeMillis()));
		}

        //create a unpublish generic command
        CommandHelper cmdHpr = new CommandHelper(163);

        // ensure connection
        if(!FennomexPDEPlugin.gotConnection){
            FennomexPDEPlugin.login(shell);
            // If login still gives no connection, the method returns before touching any file and
            // without calling pm.done().
            if(!FennomexPDEPlugin.gotConnection){
                return;
            }
        }

        IFile file = null;
        String fileExtension = null;
		// Cancellation is checked before each file. Files already sent stay unpublished, and the
		// remaining ones are skipped.
		for (int fileCount = 0; fileCount < files.length && !pm.isCanceled(); fileCount++) {
			file = files[fileCount];

			if(LOGGER.isDebugEnabled()){LOGGER.debug(file.getFullPath());}
			fileExtension = file.getFileExtension();

			// Removes "." plus the extension using its last occurrence: for "pricing.drl", "drl"
			// starts at 8, so substring(0, 7) gives "pricing".
			String resourceID = file.getName().substring(0, file.getName().lastIndexOf(fileExtension) - 1);
			pm.setTaskName("Un-Publishing " + resourceID + " (" + (fileCount + 1) + " of " + files.length + ")");

			// A file whose extension does not match the current mode sends no command but still
			// advances the monitor.
			if (isUnPublishDRL && DRL_EXTENSION.equalsIgnoreCase(fileExtension)) {
				unPublishDRL(cmdHpr, resourceID);
			} else if(isUnPublishRuleFlow && RULEFLOW_EXTENSION.equalsIgnoreCase(fileExtension)){
				unPublishRuleFlow(cmdHpr, resourceID);
			}

			pm.worked(1);
		}

		LOGGER.info("Un-Publish finish time : " + new Date(System.currentTimeMillis()));
		LOGGER.info("Process took " + Utils.getDurationText(startTime)); //$NON-NLS-1$

		pm.done();
	}

	/**
	 * Reuses the shared CommandHelper, replacing its data with a fresh map of type 29 before each
	 * synchronous send. An exception is reported to the user and not rethrown, so the loop
	 * continues.
	 */
	private void unPublishRuleFlow(CommandHelper cmdHpr, String resourceID) {
		try
		{
		    HashMap data = new HashMap();
		    data.put("IS_UNPUBLISH",Boolean.TRUE);
		    data.put("TYPE", Integer.valueOf(29));
		    data.put("ID",resourceID);
			cmdHpr.setData(data);

			MessagingManager.getInstance().executeCommandSync(cmdHpr);
		}
		catch ( Exception e)
		{
		    String msg = "Failed to execute un-publish command for  \"" + resourceID + "\"";
		    if (e.getMessage() != null) {
		        msg = new StringBuilder(msg).append(": ").append(e.getMessage()).toString();
		    }
		    getFeedbackProvider().provideErrorMessage("Unpublishing", msg);

		}

	}

	/**
	 * Same as the rule flow path but with type 28, the type the publish action uses for rule logic
	 * files.
	 */
	private void unPublishDRL(CommandHelper cmdHpr, String resourceID) {
		try
		{
		    HashMap data = new HashMap();
		    data.put("IS_UNPUBLISH",Boolean.TRUE);
		    data.put("TYPE", Integer.valueOf(28));
		    data.put("ID",resourceID);
			cmdHpr.setData(data);

			MessagingManager.getInstance().executeCommandSync(cmdHpr);
		}
		catch ( Exception e)
		{
		    String msg = "Failed to execute un-publish command for  \"" + resourceID + "\"";
		    if (e.getMessage() != null) {
		        msg = new StringBuilder(msg).append(": ").append(e.getMessage()).toString();
		    }
		    getFeedbackProvider().provideErrorMessage("Unpublishing", msg);

		}
	}



	/*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Only the array belonging to the action whose selection changed is replaced, so the DRL
        // and rule flow selections are kept separately.
        if (selection instanceof IStructuredSelection) {
            if (UNPUBLISH_DRL_ACTION.equals(action.getId())) {
				drlFiles = BPDUtil.getListStructuredSelection((IStructuredSelection) selection, DRL_EXTENSION);
            } else if (UNPUBLISH_RULEFLOW_ACTION.equals(action.getId())) {
            	ruleFlowFiles = BPDUtil.getListStructuredSelection((IStructuredSelection) selection, RULEFLOW_EXTENSION);
            }
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
     *      org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

}
