/*
 * Publishes the selected property files to the server and tags each one with an application ID
 * that the user picks per file. selectionChanged stores the selected files. run(IAction) checks
 * through canRun that there are files and a server connection, then runs the worker in a
 * cancelable progress dialog or, in silent mode, with a logging monitor. The worker builds one
 * command per file from the file bytes, its name and source-control details, and hands the list to
 * a PublishProgressMonitor that is then opened. Per-file failures are reported through a lazily
 * created feedback provider, and the failing file is skipped.
 */
package com.oblatro.bankfusion.artefact.property.actions;

import com.oblatro.bankfusion.common.Application;
import com.oblatro.bankfusion.common.SchemaConfig;
import com.oblatro.bankfusion.common.SchemaConfigFactory;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.LoggerProgressMonitor;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.framework.pde.util.ConfiguredArtefactTypesRetriever;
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
import java.util.Iterator;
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

/**
 * The Class PublishPropertyArtefactAction.
 */
public class PublishPropertyArtefactAction implements IObjectActionDelegate,
		IRunnableWithProgress {

	private static final transient Log LOG = LogFactory
			.getLog(PublishPropertyArtefactAction.class.getName());

	private IFile[] files;
	/**
	 * Read by createCommandData to set the IS_REPUBLISH flag on every command.
	 */
	public boolean republish;
	/**
	 * Cached after the first successful connect, so later runs skip connectToServer.
	 */
	private boolean connected;
	private FeedbackProvider feedbackProvider = null;
	private Shell shell;
	/**
	 * Overwritten for each file in createPublishCommands, and reset to this default whenever no
	 * choice is confirmed.
	 */
	public String appID ="BankFusion";

	public void setActivePart(final IAction action,
			final IWorkbenchPart targetPart) {
	}

	/**
	 * Instantiates a new publish property artefact action.
	 */
	public PublishPropertyArtefactAction() {
		initialise();
	}

	/**
	 * Method initialise.
	 */
	private void initialise() {

		if (isSilent()) {
			LOG.info("Silent is used");
		} else {
			Display.getCurrent();
			shell = Display.getCurrent().getActiveShell();
		}
	}

	/**
	 * Method run.
	 * 
	 * @param action
	 */
	public void run(final IAction action) {
		if (!canRun()) {
			return;
		}
		// Exceptions other than interruption are both logged and shown to the user through the
		// feedback provider.
		try {
			final IRunnableWithProgress runWithProgress = this;
			if (!isSilent()) {
				final ProgressMonitorDialog pmd = new ProgressMonitorDialog(
						shell);
				pmd.setCancelable(true);

				pmd.run(false, true, runWithProgress);
			} else {
				this.run(new LoggerProgressMonitor(LOG));
			}
		} catch (InterruptedException ex) {
			LOG.error(ex.getMessage());
		} catch (Exception e) {
			LOG.error(e.getMessage());
			getFeedbackProvider().provideErrorMessage("Failed to unpublish",
					e.getLocalizedMessage());
		}
	}

	/**
	 * Method selectionChanged.
	 * 
	 * @param action
	 * @param selection
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(final IAction action,
			final ISelection selection) {
		if (selection instanceof IStructuredSelection) {

			/*
			 * the case where no BankFusion Server is connected..
			 */
			if (!BpdesignerPlugin.isConnected()) {
				// With no server connection, the action stays enabled and the retriever gets no
				// action. When connected, the action is disabled first and passed in, so its final
				// state is left to the retriever.
				action.setEnabled(true);
				this.files = ConfiguredArtefactTypesRetriever.getPropertySelectionList((IStructuredSelection) selection, null);
				return;
			}
			action.setEnabled(false);
			this.files = ConfiguredArtefactTypesRetriever
					.getPropertySelectionList(
							(IStructuredSelection) selection, action);
		}
	}

	/**
	 * Method canRun.
	 * 
	 * @return boolean
	 */
	protected boolean canRun() {

		// A missing or empty selection blocks the run without any message.
		if ((this.files == null) || (files.length < 1)) {
			return false;
		}

		// Connects only if no earlier call succeeded; a failed connect is reported and stops the
		// run.
		if (!connected) {
			connected = BpdesignerPlugin.connectToServer(false);
		}
		if (!connected) {
			getFeedbackProvider().provideInformationMessage("Cannot proceed",
					"Connection to server required to proceed.");
			return false;
		}

		return true;
	}

	/**
	 * Method createPublishCommands.
	 * 
	 * @param monitor
	 * @return List
	 * @throws InvocationTargetException
	 */
	protected List createPublishCommands(final IProgressMonitor monitor)
			throws InvocationTargetException {
		// Collects the application IDs from the schema config in iteration order. The array size
		// and the iteration both come from getApplication(), so they must describe the same
		// collection.
		SchemaConfig schemaConf = SchemaConfigFactory.getInstance();
		Iterator appDetailsList = schemaConf.getApplication().iterator();
		String [] appIdList = new String [schemaConf.getApplication().size()];
		int counter = 0;
		while(appDetailsList.hasNext()){
			Application appDetails = (Application)appDetailsList.next();
			appIdList[counter]=appDetails.getId();
			counter++;
		}
		
		final List commands = new ArrayList();
		IFile file = null;
		Object command = null;

		monitor.beginTask("Generating commands for publishing", this.files.length);

		for (int i = 0; i < this.files.length; i++) {
			// A new dialog blocks for each file, so publishing three files asks three times.
			final ApplicationDialog applicationDialog = new ApplicationDialog();
			applicationDialog.setApps(appIdList);
			// Canceling while the dialog is open disposes it and leaves a null choice, so the
			// default ID is used; the cancel check below then aborts the whole run.
			applicationDialog.run(monitor);
			// asking for the appname
			if (applicationDialog.getSelectedValue() != null) {
				this.appID = applicationDialog.getSelectedValue();
				// if window is manually closed then assuming the app is
				// BankFusion
			} else {
				this.appID = "BankFusion";
			}
			monitor.setTaskName("Generating publish command " + (i + 1)
					+ " of " + this.files.length);
			// Cancellation is wrapped to fit the InvocationTargetException signature.
			// run(IProgressMonitor) catches it and only logs it, then still opens the publish
			// monitor without setting any commands.
			if (monitor.isCanceled()) {
				throw new InvocationTargetException(
						new OperationCanceledException());
			}

			file = files[i];

			// Work is counted before the file is processed, so a failing file still advances the
			// bar.
			monitor.worked(1);
			monitor.subTask("Processing \"" + file.getName() + "\"");
			command = null;
			// Exceptions other than IOException from command creation arrive here; the error is
			// shown and the file is skipped because command stays null.
			try {
				command = createCommand(file, monitor, this.appID);

			} catch (Exception exception) {

				getFeedbackProvider().provideErrorMessage("Publishing",
						exception.getLocalizedMessage());
			}
			if (command != null) {
				commands.add(command);
			}
		}

		monitor.done();

		return commands;
	}

	/**
	 * Method createCommand.
	 * 
	 * @param file
	 * @return Object
	 * @throws Exception
	 */
	private Object createCommand(final IFile file, IProgressMonitor monitor,
			final String appID) throws Exception {

		// An IOException while building the data becomes a warning and a null command; other
		// exceptions propagate to the caller.
		CommandHelper cmd = new CommandHelper(162);
		try {
			cmd.setData(createCommandData(file, monitor, appID));
		} catch (IOException e) {

			StringBuffer msg = new StringBuffer(
					"Failed to create publish command for property file \"");
			msg.append(file.getName()).append('"');
			if (e.getMessage() != null) {
				msg.append(": ").append(e.getMessage());
			}

			final String string = msg.toString();
			getFeedbackProvider().provideWarningMessage("Warning",
					string);

			cmd = null;
		}
		return cmd;

	}

	protected HashMap createCommandData(IFile file, IProgressMonitor monitor,
			final String appID) throws Exception {

		final HashMap data = new HashMap();
		// ID and DISPLAYNAME both carry the full file name, extension included, because
		// createResourceID returns the name unchanged: for Rates.properties both are
		// Rates.properties.
		data.put("TYPE", 27);

		data.put("ID", createResourceID(file.getName()));
		data.put("APPLICATION_ID", appID);
		data.put("DISPLAYNAME",
				createResourceID(file.getName()));
		data.put("HAS_CLASS_DATA", Boolean.FALSE);

		if (this.republish) {
			data.put("IS_REPUBLISH", Boolean.TRUE);
		} else
			data.put("IS_REPUBLISH", Boolean.FALSE);

		// The payload is the raw bytes of the file.
		data.put("RESOURCEDATA",
				this.getSerialisedObject(file));

		// A missing source-control location or version is sent as an empty string.
		final String location = BankFusionTeamAPIProvider
				.getSourceLocation(file, monitor);
		final String version = BankFusionTeamAPIProvider
				.getVersionNumberWithModificationCheck(file, monitor);

		data.put("SCMLOCATION", location == null ? ""
				: location);
		data.put("SCMVERSION", version == null ? "" : version);

		// MODIFIEDLOCALLY is sent as the text true or false, not as a Boolean like the other
		// flags.
		if (BankFusionTeamAPIProvider.isFileModifiedLocally(file, monitor)) {
			data.put("MODIFIEDLOCALLY",
					Boolean.TRUE.toString());
		} else {
			data.put("MODIFIEDLOCALLY",
					Boolean.FALSE.toString());
		}

		return data;

	}

	private static String createResourceID(final String fileName) {

		if (fileName != null) {
			return fileName;
		}

		return null;
	}

	protected FeedbackProvider getFeedbackProvider() {
		// Created on first use and then kept, so the silent or interactive choice made at that
		// moment holds for the instance.
		if (feedbackProvider == null) {
			if (isSilent()) {
				feedbackProvider = new SilentFeedbackProvider(LOG);
			} else {
				feedbackProvider = new InteractiveFeedbackProvider(Display
						.getCurrent().getActiveShell());
			}
		}
		return feedbackProvider;
	}

	protected boolean isSilent() {
		return BpdesignerPlugin.getDefault().isSilent();
	}

	private Object getSerialisedObject(IFile file) throws CoreException,
			IOException, MarshalException, ValidationException {

		// With force set to false, getContents throws a CoreException if the workspace is out of
		// sync with the file system. The stream is closed in finally on every path.
		InputStream inputStream = file.getContents(false);
		try {
			return inputStream.readAllBytes();
		} finally {
			inputStream.close();
		}

	}

	/**
	 * Method run.
	 * 
	 * @param monitor
	 * @throws InvocationTargetException
	 * @throws InterruptedException
	 * @see IRunnableWithProgress#run(IProgressMonitor)
	 */
	public void run(final IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {

		final PublishProgressMonitor pubProgMon = new PublishProgressMonitor();
		pubProgMon.setType("Property Artefact Publish");
		// Any failure during generation, cancellation included, is only logged; monitor.done runs
		// regardless, and the publish monitor is opened afterwards.
		try {

			pubProgMon.setPublishCommands(createPublishCommands(monitor));
		} catch (Exception e) {
			LOG.error("Serious error has occurred in here in Command generation");
		} finally {
			monitor.done();

		}
		pubProgMon.open();
	}
}
