/*
 * Sends each selected rule logic file to the server for parsing and turns the problems it reports
 * into error markers on that file. selectionChanged records the matching files. run then checks
 * the server connection through canRun and, for each file, builds a command with
 * createParseCommands, executes it synchronously, clears the file's old markers and adds one
 * marker per returned error string. The messaging manager and feedback provider are created lazily
 * and kept on the instance. One information message is shown after all files are processed.
 */
package com.oblatro.bankfusion.artefact.drools.actions;

import com.oblatro.bankfusion.common.util.BankFusionPropertySupport;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.core.CommonConstants;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.IMessagingManager;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.framework.utils.FrameworkUtils;
import com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.InteractiveFeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.SilentFeedbackProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ParseRulesLogicArtefactAction implements IObjectActionDelegate {

    private static final transient Log LOG = LogFactory.getLog(ParseRulesLogicArtefactAction.class.getName()); //$NON-NLS-1$
	
    /**
     * Read once at class load from the server startup properties and split on '|', so every
     * instance shares this array; selectionChanged uses it only when it holds exactly one entry.
     */
    private static String[] ruleLogicType = BankFusionPropertySupport.getProperty("conf/serverstartup.properties",
    		"RuleLogicFile", "").split("\\|");
    
	private IFile[] files;

	/**
	 * Only a successful connection is cached; while this is false, canRun tries to connect again
	 * on each run.
	 */
	private boolean connected;

	private FeedbackProvider feedbackProvider = null;

	private IMessagingManager messagingManager;
	
	/**
	 * Static, so the extension stored by one instance's selectionChanged is seen by every instance
	 * and kept across later calls.
	 */
	private static String ruleLogicExtension = null;
	
	private static final String RULECOMPILATION_PROBLEM_MARKER_TYPE = "com.fennomex.framework.pde.rulecompilationproblem"; //$NON-NLS-1$
	
	private static final String RULE_COMPILATION_INFO_MSG = "Rules have been parsed. Check Marker view for errors if any!";

	private void initialise() {
		if (isSilent()) {
			LOG.info("Silent is used"); //$NON-NLS-1$
		} else {
			Display.getCurrent();
		}
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction arg0, IWorkbenchPart arg1) {

		// do nothing ...
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction arg0) {

		if (canRun() == false) {
			return;
		}
	
		IFile file = null;
		for (int i = 0; i < files.length; i++) {
			file = files[i];
			final CommandHelper command = createParseCommands(file);
			final Object result = executeCommand(command);
			// executeCommand returns either the server reply or the exception it caught, so only a
			// List reply is read as error strings.
			final List<String> parseErrors = result instanceof List ? (List<String>) result : null;
			// Markers are removed before the result is checked, so a failed parse still clears the
			// file's earlier problems.
			FrameworkUtils.deleteMarkers(file);
			// A null or error result leaves the file without markers; each returned string becomes one
			// error marker.
			if (parseErrors != null) {
				for (String error: parseErrors) {
					BPDUtil.addTasks(RULECOMPILATION_PROBLEM_MARKER_TYPE, error, "", file, IMarker.SEVERITY_ERROR);
				}
			}
		}		
		
		// Shown once after the loop, whatever the outcome for each file.
		getFeedbackProvider().provideInformationMessage(CommonConstants.RULE_COMPILATION_INFO_TITLE, RULE_COMPILATION_INFO_MSG);
		
	}


	/**
	 * Any exception from building the command is reported as an error and becomes a null command,
	 * so run still moves on to the next file.
	 */
	protected CommandHelper createParseCommands(IFile file) {
		
		CommandHelper command = null;
		try {
			command = createCommand(file);
		} catch (Exception exception) {
			getFeedbackProvider().provideErrorMessage("Error while creating parsing command",
					exception.getLocalizedMessage());
		}
		return command;
	}

	private CommandHelper createCommand(IFile file) throws Exception {

		// An IOException while reading the file is reported as a warning and yields null; any
		// other exception propagates to createParseCommands.
		CommandHelper cmd = new CommandHelper(199);
		try {
			cmd.setData(createCommandData(file));
			return cmd;
		} catch (java.io.IOException e) {

			StringBuffer msg = new StringBuffer("Failed to create parse command for rules file \"");
			msg.append(file.getName()).append('"');
			if (e.getMessage() != null) {
				msg.append(": ").append(e.getMessage());
			}
			getFeedbackProvider().provideWarningMessage("Warning", msg.toString());
			return null;
		}
	}

	private HashMap<String, Object> createCommandData(IFile file) throws CoreException, java.io.IOException {

		final HashMap<String, Object> data = new HashMap<String, Object>();

		data.put("ruleLogicFile", getSerialisedObject(file));
		// The segment after the first dot is sent as the extension, e.g. "pricing.drl" gives
		// "drl"; a name with no dot has no second segment, and the resulting exception is reported
		// by createParseCommands.
		String[] drlID = file.getName().split("\\.");
		data.put("ruleLogicFileExtension",drlID[1]);

		return data;
	}

	private Object getSerialisedObject(IFile file) throws CoreException, java.io.IOException {

		// With false, getContents fails with a CoreException if the workspace copy is out of sync
		// with the file system; the whole file comes back as a byte array and the stream is closed
		// in every case.
		InputStream inputStream = file.getContents(false);
		try {
			return inputStream.readAllBytes();
		} finally {
			inputStream.close();
		}
	}

	private Object executeCommand(CommandHelper cmd) {
		Object result = null;
		try {
			// Blocks until the server replies; any exception is returned as the result instead of
			// being thrown, so the loop in run keeps going.
			result = getMessagingManager().executeCommandSync(cmd);
		} catch (Exception e) {
			result = e;
			LOG.error("Error in deleting command execution." + e.getMessage());
		}
		return result;
	}

	private IMessagingManager getMessagingManager() {

		if (messagingManager == null) {
			messagingManager = MessagingManager.getInstance();
		}
		return messagingManager;
	}

	protected boolean canRun() {

		// An empty or absent selection ends run silently, before any connection attempt.
		if ((files == null) || (files.length < 1)) {
			return false;
		}
		if (connected == false) {
			connected = BpdesignerPlugin.connectToServer(false);
		}
		if (connected == false) {
			getFeedbackProvider().provideInformationMessage("Cannot proceed", "Connection to server required to proceed.");
			return false;
		}
		return true;
	}

	protected FeedbackProvider getFeedbackProvider() {

		// In silent mode messages go to LOG; otherwise they open as dialogs on the active shell,
		// so the first call must come from the UI thread, where Display.getCurrent() is not null.
		if (feedbackProvider == null) {
			if (isSilent()) {
				feedbackProvider = new SilentFeedbackProvider(LOG);
			} else {
				feedbackProvider = new InteractiveFeedbackProvider(Display.getCurrent().getActiveShell());
			}
		}
		return feedbackProvider;
	}

	private boolean isSilent() {
		return BpdesignerPlugin.getDefault().isSilent();
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {

		if (selection instanceof IStructuredSelection) {
			// With exactly one configured extension it becomes the filter; otherwise the stored
			// value, null until first set, is passed on.
			if(ruleLogicType.length==1)
				ruleLogicExtension = ruleLogicType[0];
			files = BPDUtil.getListStructuredSelection((IStructuredSelection) selection,ruleLogicExtension );
		}
	}

}
