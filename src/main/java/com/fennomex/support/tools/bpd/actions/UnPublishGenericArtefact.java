/*
 * Removes published generic artefacts from the server by sending an unpublish command for each
 * file, carrying the artefact types configured for that file's extension. unPublishGeneric serves
 * batch use with java.io.File objects: it sets autoPublish and runs with a NullProgressMonitor, so
 * failures throw BankFusionException. run(IAction) serves workbench use: it first needs a server
 * connection and reports failures through a feedback provider. Both load the configured artefact
 * types into artefactListFromCache before run(IProgressMonitor) reads it, and autoPublish decides
 * throughout whether files are File or IFile.
 */
package com.fennomex.support.tools.bpd.actions;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.LoggerProgressMonitor;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.framework.pde.util.ConfiguredArtefactTypesRetriever;
import com.fennomex.support.tools.bpd.ArtefactConfigValueObject;
import com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.InteractiveFeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.SilentFeedbackProvider;
import com.fennomex.support.tools.pma.ConfigurationProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class UnPublishGenericArtefact implements IObjectActionDelegate,
		IRunnableWithProgress {

	private static final transient Log LOG = LogFactory
			.getLog(UnPublishGenericArtefact.class.getName());

	private Shell shell;

	private IFile[] files;

	private File[] autoPublishFiles;

	private boolean autoPublish;

	private boolean connected;

	private FeedbackProvider feedbackProvider;

	/**
	 * Configured artefact type rows, filtered per file extension to get the type codes sent with
	 * each command.
	 */
	private List<Object[]> artefactListFromCache;

	/**
	 * Latest workbench selection, used once by the next run and then cleared, so later runs fall
	 * back to files.
	 */
	private IStructuredSelection structuredSelection = null;

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	private boolean isSilent() {
		return BpdesignerPlugin.getDefault().isSilent();
	}

	public boolean isAutoPublish() {
		return autoPublish;
	}

	public void setAutoPublish(boolean autoPublish) {
		this.autoPublish = autoPublish;
	}

	/**
	 * Created once and reused; the silent provider logs rather than showing dialogs. The shell
	 * field is only assigned here, in the interactive branch.
	 */
	private FeedbackProvider getFeedbackProvider() {
		if (feedbackProvider == null) {
			if (BpdesignerPlugin.isNonEclipse() || isSilent()) {
				feedbackProvider = new SilentFeedbackProvider(LOG);
			} else {
				shell = Display.getCurrent().getActiveShell();
				feedbackProvider = new InteractiveFeedbackProvider(shell);
			}
		}
		return feedbackProvider;
	}

	/**
	 * @param files
	 *            File[]
	 * @param configProperties
	 *            ConfigurationProperties
	 * @throws BankFusionException
	 *             on error unpublishing generic artefact
	 */
	public void unPublishGeneric(File[] files,
			ConfigurationProperties configProperties) throws BankFusionException {
		// autoPublish stays true after this call, so later runs on this instance also treat their
		// files as java.io.File.
		autoPublishFiles = files;
		setAutoPublish(true);
		try {
			artefactListFromCache = ConfiguredArtefactTypesRetriever
					.getConfiguredArtefactTypes();
		} catch (Exception exception) {
			LOG.error(exception.getMessage());
			// If the configured types fail to load, the batch stops before any file is processed.
			throw new BankFusionException(1,
					exception.getMessage());
		}
		run(new NullProgressMonitor());
	}

	@Override
	public void run(IAction action) {

		// Without a server connection the user is told so and nothing runs.
		if (!canRun()) {
			return;
		}

		try {
			artefactListFromCache = ConfiguredArtefactTypesRetriever
					.getConfiguredArtefactTypes();
			IRunnableWithProgress runWithProgress = this;
			if (!isSilent()) {
				ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
				pmd.setCancelable(true);
				pmd.run(false, // not fork
						true, // cancelable
						runWithProgress);
			} else {
				run(new LoggerProgressMonitor(LOG));
			}
		} catch (InterruptedException e) {
			// Cancelling the dialog arrives as InterruptedException and is only debug-logged;
			// other failures are logged and shown as an error.
			LOG.debug(e.getCause());
		} catch (Exception e) {
			LOG.error(e.getMessage());
			getFeedbackProvider().provideErrorMessage("Failed to unpublish",
					e.getLocalizedMessage());
		}
	}

	/**
	 * A successful connection is remembered, so this instance makes no further connection attempts
	 * once one succeeds.
	 */
	private boolean canRun() {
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

	@Override
	public void run(IProgressMonitor progressMonitor) {
		Object file = null;
		Object[] filesList = null;
		String fileExtension = null;
		List<ArtefactConfigValueObject> artefactTypes = null;
		List<Integer> artefactTypesList = null;
		// Batch mode uses the list as given, with no empty check and no task begun on the monitor.
		// Interactive mode reports an empty selection as an error and returns.
		if (autoPublish) {
			filesList = autoPublishFiles;
		} else {
			if (structuredSelection != null) {
				filesList = ConfiguredArtefactTypesRetriever.getSelectionList(
						structuredSelection, null);
				structuredSelection = null;
			} else {
				filesList = files;
			}
			if (filesList == null || filesList.length == 0) {
				getFeedbackProvider().provideErrorMessage(
						"Un Publish Generic Artefact ",
						"Un Publish Failed ");
				return;
			}

			progressMonitor.beginTask("Unpublishing generic artefacts ",
					filesList.length);
		}

		for (int i = 0; i < filesList.length
				&& !progressMonitor.isCanceled(); i++) {
			artefactTypesList = new ArrayList<Integer>();
			file = filesList[i];
			try {
				// Batch mode takes the text after the last dot, so "Rates.xsd" gives "xsd".
				// Interactive mode uses the IFile extension and reports progress for each file.
				if (autoPublish) {
					String fullName = ((File) file).getName();
					fileExtension = fullName.substring(fullName.lastIndexOf('.') + 1,
									fullName.length());
				} else {
					progressMonitor.worked(1);
					progressMonitor.subTask("Unpublish artefact  \""
							+ ((IFile) file).getName() + "\"");
					fileExtension = ((IFile) file).getFileExtension();
				}

				artefactTypes = ConfiguredArtefactTypesRetriever
						.filterConfiguredTypesBasedOnExtension(
								artefactListFromCache, fileExtension);

				for (ArtefactConfigValueObject artefactConfObj : artefactTypes) {
					artefactTypesList.add(Integer.valueOf(artefactConfObj.getType()));
				}
				executeCommand(file, artefactTypesList);
			} catch (Exception e) {
				LOG.error(e.getMessage());
				getFeedbackProvider().provideInformationMessage(
						"Unpublish generic artefact", "Unpublish failed!");
				if (autoPublish) {
					throw new BankFusionException(e);
				}
			}
		}
		progressMonitor.done();
	}

	/**
	 * In batch mode a failed command is rethrown as BankFusionException with the cause's message
	 * appended, and run wraps it again. In interactive mode the error is shown and processing
	 * continues; the cause's message is appended only when it is not null.
	 */
	private void executeCommand(Object file, List artefactTypesList) {
		CommandHelper cmd = new CommandHelper(143);
		try {
			cmd.setData(createCommandData(file, artefactTypesList));
			MessagingManager.getInstance().executeCommandSync(cmd);
		} catch (Exception e) {
			String msg = null;
			if (autoPublish) {
				msg = "Failed to execute un-publish command for  \""
						+ ((File) file).getName() + "\"";
				throw new BankFusionException(
						1,
						new StringBuilder(msg).append(":")
								.append(e.getMessage()).toString());
			} else {
				msg = "Failed to execute un-publish command for  \""
						+ ((IFile) file).getName() + "\"";
				if (e.getMessage() != null) {
					msg = new StringBuilder(msg).append(": ").append(
							e.getMessage()).toString();
				}
			}
			getFeedbackProvider().provideErrorMessage("Unpublishing", msg);
		}
	}

	/**
	 * Command payload: the unpublish flag, the list of configured type codes and the resource ID
	 * taken from the file name.
	 */
	private HashMap createCommandData(Object file, List artefactTypesList)
			throws Exception {
		HashMap data = new HashMap();
		data.put("IS_UNPUBLISH", Boolean.TRUE);
		data.put("CONFIGUREDTYPES", artefactTypesList);
		data.put("ID", createResourceID(file));
		return data;
	}

	/**
	 * Both branches strip the extension. For "Rates.xsd" the File branch cuts at lastIndexOf('.')
	 * = 5 and the IFile branch at lastIndexOf("xsd") - 1 = 5, both giving "Rates". A File name
	 * without a dot makes substring throw, and any other object type gives null.
	 */
	private static String createResourceID(Object file) {
		String resourceId = null;
		String fileName = null;
		if (file instanceof File) {
			fileName = ((File) file).getName();
			resourceId = fileName.substring(0, fileName.lastIndexOf('.'));
		} else if (file instanceof IFile) {
			fileName = ((IFile) file).getName();
			resourceId = fileName.substring(0, fileName.lastIndexOf(((IFile) file).getFileExtension()) - 1);
		}
		return resourceId;
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {

		// The selection is kept for the next run and files is refreshed only when connected; the
		// action is enabled either way.
		if (selection instanceof IStructuredSelection) {
			structuredSelection = (IStructuredSelection) selection;
			if (!BpdesignerPlugin.isConnected()) {
				action.setEnabled(true);
				return;
			}
			action.setEnabled(true);
			files = ConfiguredArtefactTypesRetriever
					.getSelectionList((IStructuredSelection) selection, action);
		}
	}

}
