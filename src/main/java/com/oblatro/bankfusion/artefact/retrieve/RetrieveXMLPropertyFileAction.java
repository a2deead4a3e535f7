/*
 * Retrieves the published copy of a selected XML property file from the server and, if the user
 * agrees, writes it over the file in the workspace. selectionChanged keeps the selection, and run
 * checks it and the connection through canRun. It then builds one retrieve command per file inside
 * a progress runnable, runs the first command synchronously, and, if the reply carries
 * RESOURCEDATA bytes, asks Yes/No before updateXMLFile writes them. Every message goes through one
 * feedback provider that is created on first use. The fields files, connected, commands and
 * feedbackProvider carry state from one call to the next.
 */
package com.oblatro.bankfusion.artefact.retrieve;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.LoggerProgressMonitor;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.framework.pde.util.PublishProgressMonitor;
import com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.InteractiveFeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.SilentFeedbackProvider;

import java.io.ByteArrayInputStream;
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The raw List and HashMap used for commands and for the command reply need these suppressions.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class RetrieveXMLPropertyFileAction implements IObjectActionDelegate {

	/**
	 * log
	 */
	private static final transient Log LOG = LogFactory.getLog(RetrieveXMLPropertyFileAction.class.getName());

	private static final String XML_EXTENSION = "xml";
	private static final String MESSAGE_TITLE = "Retrive XML Propety File";

	// Replaced on each structured selection and null until the first one; canRun refuses to run
	// while it is null or empty.
	private IFile[] files;
	// Cached result of the last connection attempt; once it is true, canRun no longer tries to
	// reconnect.
	private boolean connected;
	// Created lazily by getFeedbackProvider and then reused for every message from this action.
	private FeedbackProvider feedbackProvider = null;

	// Rebuilt from scratch by each createRetrieveCommands call; run executes only element 0.
	private List commands;

	/** The constructor. */
	public RetrieveXMLPropertyFileAction() {

	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {

	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */

	public void run(IAction action) {
		// canRun has already shown the connection message when it returns false for a failed
		// connection.
		if (!canRun()) {
			return;
		}
		if (!BpdesignerPlugin.isConnected()) {
			connected = BpdesignerPlugin.connectToServer(false);
		}

		if (!BpdesignerPlugin.isConnected()) {
			getFeedbackProvider().provideInformationMessage("Cannot proceed", "Connection to server required to proceed.");
		}

		// Created here on the calling thread, because the forked worker has no current Display.
		getFeedbackProvider();
		PublishProgressMonitor pubProgMon = new PublishProgressMonitor();
		pubProgMon.setType("XML Property File");

		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					createRetrieveCommands(monitor);
				}
				finally {
					monitor.done();
				}
			}
		};

		try {
			// In silent mode the runnable runs inline on this thread with a logging monitor;
			// otherwise the dialog forks it and allows cancelling (true, true).
			if (isSilent()) {
				runnable.run(new LoggerProgressMonitor(LOG));
			}
			else {
				new ProgressMonitorDialog(Display.getCurrent().getActiveShell()).run(true, true, runnable);
			}
		}
		catch (InterruptedException e) {
			displayError("Cannot retrieve, failed to create commands for retrieval");
			return;
		}
		catch (InvocationTargetException e) {
			displayError("Cannot retrieve, failed to create commands for retrieval");
			return;
		}

		// Get the Response Message
		MessageDialog warning = null;
		String[] buttons = {"Yes", "No"};
		String message = "Do you want to Overwrite the existing file?";

		// Only the first command is sent, and its reply is read as a HashMap keyed by
		// "RESOURCEDATA".
		Object cmdOutput = pubProgMon.getMessagingManager().executeCommandSync((CommandHelper) commands.get(0));
		if (BpdesignerPlugin.isConnected()) {
			// Here, we get the ResourceData
			byte[] resourceData = (byte[]) ((HashMap) cmdOutput).get("RESOURCEDATA");
			if (resourceData != null) {
				warning = new MessageDialog(Display.getCurrent().getActiveShell(), MESSAGE_TITLE, null, message, MessageDialog.WARNING,
						buttons, 0);
				int choice = warning.open();
				// open returns the index of the pressed button, and 0 is "Yes"; "No" or closing
				// the dialog leaves the file untouched.
				if (choice == 0) {
					updateXMLFile(cmdOutput);
				}
			}
			else
				getFeedbackProvider().provideErrorMessage("Cannot retrieve ", "XML file is not published to database");
		}
	}

	private void updateXMLFile(Object cmdOutput) {
		byte[] resourceData = (byte[]) ((HashMap) cmdOutput).get("RESOURCEDATA");
		InputStream source = new ByteArrayInputStream(resourceData);
		IFile file = files[0];
		try {
			// Flags 0 means no FORCE, so Eclipse refuses the write if the file is out of sync with
			// the file system; a CoreException is reported, not rethrown.
			file.setContents(source, 0, null);
		}
		catch (CoreException exception) {
			getFeedbackProvider().provideErrorMessage("Error while retrieving ", exception.getLocalizedMessage());
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			files = BPDUtil.getListStructuredSelection((IStructuredSelection) selection, XML_EXTENSION);
		}
	}

	/*
	 * Checks if the run action can be executed
	 */
	protected boolean canRun() {
		if (files == null || files.length < 1) {
			return false;
		}
		if (!connected) {
			connected = BpdesignerPlugin.connectToServer(false);
		}
		if (!connected) {
			getFeedbackProvider().provideInformationMessage("Cannot proceed", "Connection to server required to proceed.");
			return false;
		}
		return true;
	}

	// Uses one work tick per file and checks for cancel before each file; an exception from
	// createCommand is reported and the loop moves on to the next file.
	protected void createRetrieveCommands(IProgressMonitor monitor) throws InvocationTargetException {
		commands = new ArrayList();

		IFile file = null;
		Object command = null;

		monitor.beginTask("Generating commands for retrieving", files.length);
		for (int i = 0; i < files.length; i++) {
			monitor.setTaskName("Generating retrieve command " + (i + 1) + " of " + files.length);
			if (monitor.isCanceled()) {
				throw new InvocationTargetException(new OperationCanceledException());
			}

			file = files[i];
			monitor.worked(1);
			monitor.subTask("Processing \"" + file.getName() + "\"");

			try {
				command = createCommand(file, monitor);
			}
			catch (Exception exception) {
				getFeedbackProvider().provideErrorMessage("Error while retrieving ", exception.getLocalizedMessage());
			}

			if (command != null) {
				commands.add(command);
			}
		}
		monitor.done();
	}

	// The command is built even when createCommandData throws IOException; that case only raises a
	// warning, and the command is returned without data.
	private Object createCommand(IFile file, IProgressMonitor monitor) throws Exception {

		CommandHelper cmd = new CommandHelper(43);
		try {
			cmd.setData(createCommandData(file, monitor));
		}
		catch (IOException e) {
			StringBuffer msg = new StringBuffer("Failed to create retrieve command for xml property file \"");
			msg.append(file.getName()).append('"');
			if (e.getMessage() != null) {
				msg.append(": ").append(e.getMessage());
			}
			getFeedbackProvider().provideWarningMessage("Warning", msg.toString());
		}
		return cmd;
	}

	protected HashMap createCommandData(IFile file, IProgressMonitor monitor) throws Exception {
		HashMap data = new HashMap();

		data.put("TYPE", Integer.valueOf(26));
		data.put("ID", createResourceID(file.getName()));

		return data;
	}

	// Keeps the text before the first ".xml"; for example "rates.xml" gives "rates" and
	// "a.xml.xml" gives "a".
	private static String createResourceID(String fileName) {
		return fileName.substring(0, fileName.indexOf(".xml"));
	}

	// The silent or interactive choice is fixed on the first call, and the interactive provider
	// needs a current Display on the calling thread.
	protected FeedbackProvider getFeedbackProvider() {
		if (feedbackProvider == null) {
			if (isSilent()) {
				feedbackProvider = new SilentFeedbackProvider(LOG);
			}
			else {
				feedbackProvider = new InteractiveFeedbackProvider(Display.getCurrent().getActiveShell());
			}
		}
		return feedbackProvider;
	}

	protected boolean isSilent() {
		return BpdesignerPlugin.getDefault().isSilent();
	}

	private void displayError(String message) {
		getFeedbackProvider().provideErrorMessage("Error", message);
	}

}
