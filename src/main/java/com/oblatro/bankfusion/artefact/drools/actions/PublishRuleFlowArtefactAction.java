/*
 * Publishes the selected rule flow files to the server as one batch of commands. selectionChanged
 * keeps the selected files with the rf extension. run checks the server connection through canRun,
 * then builds one command per file, inside a cancellable progress dialog or, in silent mode,
 * directly with a logging monitor. It hands the list to a PublishProgressMonitor and opens that
 * monitor afterwards. Each command carries the file bytes, an identifier taken from the file name,
 * and the file's source control location, version and local modification state. A failure on a
 * single file is reported through the lazily created feedback provider, and that file is left out
 * of the batch.
 */
package com.oblatro.bankfusion.artefact.drools.actions;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.LoggerProgressMonitor;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.framework.pde.util.PublishProgressMonitor;
import com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.InteractiveFeedbackProvider;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class PublishRuleFlowArtefactAction implements IObjectActionDelegate {

	private static final transient Log LOG = LogFactory.getLog(PublishRuleFlowArtefactAction.class.getName()); //$NON-NLS-1$

	private IFile[] files;

	public boolean republish;

	/**
	 * Only a successful connection is cached; while this is false, canRun tries to connect again
	 * on every run.
	 */
	private boolean connected;

	private FeedbackProvider feedbackProvider = null;

	private Shell shell;

	private static final String RuleFlow_EXTENSION = "rf";

	public String appID = "BankFusion";

	/**
	 * Creates the action and, when not silent, captures the active shell.
	 */
	public PublishRuleFlowArtefactAction() {
		initialise();
	}

	private void initialise() {
		if (isSilent()) {
			LOG.info("Silent is used"); //$NON-NLS-1$
		} else {
			Display.getCurrent();
			shell = Display.getCurrent().getActiveShell();
		}
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction arg0, IWorkbenchPart arg1) {

		// do nothing ...
	}

	/*
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction arg0) {

		if (canRun() == false) {
			return;
		}
		// Created here on the calling thread, because the forked worker has no current Display.
		getFeedbackProvider();
		PublishProgressMonitor pubProgMon = new PublishProgressMonitor();
		pubProgMon.setType("Rule FLow File");
		// The runnable captures pubProgMon and fills it with the commands it builds; monitor.done
		// is called even when building fails.
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					pubProgMon.setPublishCommands(createPublishCommands(monitor));
				} finally {
					monitor.done();
				}
			}
		};

		try {
			if (isSilent()) {
				runnable.run(new LoggerProgressMonitor(PublishRuleFlowArtefactAction.LOG));
			} else {
				// The first true forks the runnable onto a worker thread, and the second lets the
				// user cancel it.
				new ProgressMonitorDialog(Display.getCurrent().getActiveShell()).run(true, true, runnable);
			}
		} catch (InterruptedException e) {
			LOG.error(e.getMessage());
		} catch (InvocationTargetException e) {
			displayError("Cannot publish, failed to create commands for publishing");
			return;
		}
		pubProgMon.open();
	}

	/*
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {

		if (selection instanceof IStructuredSelection) {
			files = BPDUtil.getListStructuredSelection((IStructuredSelection) selection, RuleFlow_EXTENSION);
		}
	}

	protected boolean isSilent() {
		return BpdesignerPlugin.getDefault().isSilent();
	}

	protected boolean canRun() {

		if ((files == null) || (files.length < 1)) {
			return false;
		}
		if (connected == false) {
			connected = BpdesignerPlugin.connectToServer(false);
		}
		if (connected == false) {
			getFeedbackProvider()
					.provideInformationMessage("Cannot proceed", "Connection to server required to proceed.");
			return false;
		}
		return true;
	}

	protected FeedbackProvider getFeedbackProvider() {

		if (feedbackProvider == null) {
			// In silent mode messages go to LOG; otherwise they open as dialogs on the active
			// shell of the current display.
			if (isSilent()) {
				feedbackProvider = new SilentFeedbackProvider(LOG);
			} else {
				feedbackProvider = new InteractiveFeedbackProvider(Display.getCurrent().getActiveShell());
			}
		}
		return feedbackProvider;
	}

	protected List createPublishCommands(IProgressMonitor monitor) throws InvocationTargetException {

		List commands = new ArrayList();
		IFile file = null;
		Object command = null;
		// Work is counted as one unit per file, so the bar advances by one as each file is
		// reached.
		monitor.beginTask("Generating commands for publishing", files.length);
		for (int i = 0; i < files.length; i++) {
			monitor.setTaskName("Generating publish command " + (i + 1) + " of " + files.length);
			// Checked before each file; because the exception discards the list, commands already
			// built for earlier files are dropped too.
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
				// A failure on one file is reported and the loop continues; only non-null commands
				// reach the batch.
				getFeedbackProvider().provideErrorMessage("Publishing", exception.getLocalizedMessage());
			}
			if (command != null) {
				commands.add(command);
			}
		}
		monitor.done();
		return commands;
	}

	private Object createCommand(IFile file, IProgressMonitor monitor) throws Exception {

		// An IOException while reading the file becomes a warning and a null command; other
		// exceptions propagate to createPublishCommands, which reports them as errors.
		CommandHelper cmd = new CommandHelper(162);
		try {
			cmd.setData(createCommandData(file, monitor));
			return cmd;
		} catch (java.io.IOException e) {

			StringBuffer msg = new StringBuffer("Failed to create publish command for Rule Flow file \"");
			msg.append(file.getName()).append('"');
			if (e.getMessage() != null) {
				msg.append(": ").append(e.getMessage());
			}
			getFeedbackProvider().provideWarningMessage("Warning", msg.toString());
			return null;
		}
	}

	protected HashMap createCommandData(IFile file, IProgressMonitor monitor) throws Exception {

		final HashMap data = new HashMap();
		data.put("TYPE", 29);
		// ID and DISPLAYNAME both hold the file name without its extension, as produced by
		// createResourceID.
		data.put("ID", createResourceID(file.getName()));
		data.put("DISPLAYNAME", createResourceID(file.getName()));
		data.put("HAS_CLASS_DATA", Boolean.FALSE);
		data.put("IS_REPUBLISH", Boolean.FALSE);

		data.put("RESOURCEDATA", getSerialisedObject(file));
		final String location = BankFusionTeamAPIProvider.getSourceLocation(file, monitor);
		final String version = BankFusionTeamAPIProvider.getVersionNumberWithModificationCheck(file, monitor);
		// Missing source control data is sent as empty strings rather than null.
		data.put("SCMLOCATION", location == null ? "" : location);
		data.put("SCMVERSION", version == null ? "" : version);
		if (BankFusionTeamAPIProvider.isFileModifiedLocally(file, monitor)) {
			// Stored as the text "true" or "false", not as a Boolean like the other flags in this
			// map.
			data.put("MODIFIEDLOCALLY", Boolean.TRUE.toString());
		} else {
			data.put("MODIFIEDLOCALLY", Boolean.FALSE.toString());
		}
		return data;
	}

	private static String createResourceID(String fileName) {
		// Cuts the name at the first ".rf", e.g. "loanFlow.rf" gives "loanFlow"; a name without
		// ".rf" makes indexOf return -1, and substring then throws.
		return fileName.substring(0, fileName.indexOf("." + RuleFlow_EXTENSION));
	}

	private Object getSerialisedObject(IFile file) throws CoreException, java.io.IOException, MarshalException,
			ValidationException {

		// The whole file is read into a byte array and the stream is closed in every case; with
		// false, getContents fails if the workspace copy is out of sync with the file system.
		InputStream inputStream = file.getContents(false);
		try {
			return inputStream.readAllBytes();
		} finally {
			inputStream.close();
		}
	}

	private void displayError(String message) {

		getFeedbackProvider().provideErrorMessage("Error", message);
	}

}
