/*
 * Removes published rule logic resources from the server for the files picked in the workbench.
 * selectionChanged filters the selection by the single configured rule logic extension and stores
 * the result in files. run(IAction) then drives run(IProgressMonitor), either inline with a
 * logging monitor in silent mode or inside a cancelable progress dialog. The worker logs in if
 * there is no connection, derives each resource ID from the file name and sends one unpublish
 * command per file through a shared CommandHelper. Command failures go to the feedback provider
 * chosen at construction, and the remaining files are still processed.
 */
package com.oblatro.bankfusion.artefact.drools.actions;

import com.oblatro.bankfusion.subsystem.persistence.common.impl.BOConfig;
import com.oblatro.bankfusion.common.util.BankFusionPropertySupport;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.LoggerProgressMonitor;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Utils;
import com.fennomex.framework.pde.FennomexPDEPlugin;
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

public class UnPublishRuleLogicArtefactAction implements IObjectActionDelegate,
IRunnableWithProgress {

	private static final transient Log LOGGER = LogFactory.getLog(
			UnPublishRuleLogicArtefactAction.class.getName());

	private IFile[] files;
	private IFile[] drlFiles;
	private IFile[] ruleFlowFiles;
	private Shell shell = null;
	private FeedbackProvider feedbackProvider;

	/**
	 * Read once when the class loads and split on a literal pipe, which the backslashes escape as
	 * a regex metacharacter; selectionChanged uses the result only when exactly one entry comes
	 * out.
	 */
	private static String[] ruleLogicType = BankFusionPropertySupport.getProperty(
			"conf/serverstartup.properties", "RuleLogicFile", "").split("\\|");
	/**
	 * Used to filter the selection and shown in the start log line; it stays null until
	 * selectionChanged sees a single configured type.
	 */
	private String ruleLogicExtension = null;

	/**
	 * Method UnPublishRuleLogicArtefactAction
	 *
	 */
	public UnPublishRuleLogicArtefactAction() {
		initialise();
	}

	/**
	 * Method initialise
	 */
	private void initialise() {
		// The feedback mode is fixed here for the life of the instance. Interactive mode needs the
		// active shell, so the constructor must run on the UI thread, where Display.getCurrent()
		// is non-null.
		if (isSilent()) {
			setFeedbackProvider(new SilentFeedbackProvider(LOGGER));
		} else {
			shell = Display.getCurrent().getActiveShell();
			setFeedbackProvider(new InteractiveFeedbackProvider(shell));
		}
	}

	/**
	 * Method isSilent
	 *
	 * @return boolean
	 */
	private boolean isSilent() {
		return BpdesignerPlugin.getDefault().isSilent();
	}

	/**
	 * Method getFeedbackProvider
	 *
	 * @return FeedbackProvider
	 */
	private FeedbackProvider getFeedbackProvider() {
		return feedbackProvider;
	}

	/**
	 * Method setFeedbackProvider
	 *
	 * @param feedbackProvider
	 */
	private void setFeedbackProvider(final FeedbackProvider feedbackProvider) {
		this.feedbackProvider = feedbackProvider;
	}

	/**
	 * Method run.
	 *
	 * @param action
	 */
	public void run(final IAction action) {

		// Silent mode runs the worker inline. Otherwise the dialog runs it on the UI thread (fork
		// false) with cancel enabled, and the file loop checks that through isCanceled.
		try {
			if (isSilent()) {
				this.run(new LoggerProgressMonitor(LOGGER));
			} else {
				final ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);

				pmd.setCancelable(true);
				pmd.run(false, true, this);
			}
		} catch (InvocationTargetException e) {
			// Failures from the worker arrive wrapped and are only logged, not shown to the user.
			final StringBuffer errorDetails = new StringBuffer();
			errorDetails.append("run(): Unpublish Resource threw exception with message: "
					+ e.getLocalizedMessage());

			LOGGER.error(errorDetails);
		} catch (InterruptedException e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Method run.
	 *
	 * @param pm
	 * @see IRunnableWithProgress#run(IProgressMonitor)
	 */
	public void run(final IProgressMonitor pm) {

		final long start = System.currentTimeMillis();

		String xmlfileAsString = null;
		BufferedReader reader = null;
		InputStreamReader isr = null;
		ByteArrayInputStream bais = null;
		InputStream iStream = null;
		BOConfig boConfig = null;

		pm.beginTask("Un-Publishing ", files.length); //$NON-NLS-1$
		if (LOGGER.isInfoEnabled()) {
			String type = "?"; //$NON-NLS-1$
			LOGGER.info("Un-Publishing " + ruleLogicExtension + ", start time : " + new Date(System.currentTimeMillis())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// A single helper is built once and reused for every file; each call to
		// unPublishRuleLogicFile replaces its data before sending.
		final CommandHelper cmdHpr = new CommandHelper(163);

		// Login is attempted once; if the connection is still missing, the method returns before
		// any file is processed.
		if (!FennomexPDEPlugin.gotConnection) {
			FennomexPDEPlugin.login(shell);

			if (!FennomexPDEPlugin.gotConnection) { // connection failed
				return;
			}
		}
		IFile file = null;
		String fileExtension = null;
		String resourceID = null;
		// Cancellation is checked only between files, so the file in progress is always finished
		// first.
		for (int fileCount = 0; fileCount < files.length && !pm.isCanceled(); fileCount++) {
			file = files[fileCount];
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(file.getFullPath());
			}
			// The resource ID is the name without the last occurrence of the extension and its
			// preceding dot: for Loans.drl, lastIndexOf("drl") is 6, so substring(0, 5) gives
			// Loans.
			fileExtension = file.getFileExtension();

			// file name without the extension
			resourceID = file.getName().substring(0, file.getName().lastIndexOf(fileExtension) - 1);

			pm.setTaskName("Un-Publishing " + resourceID + " (" + (fileCount + 1) + " of "
					+ files.length + ")");

			unPublishRuleLogicFile(cmdHpr, resourceID);
			// Each file counts as one unit against the total of files.length set in beginTask.
			pm.worked(1);
		}
		LOGGER.info("Un-Publish finish time : " + new Date(System.currentTimeMillis())); //$NON-NLS-1$
		LOGGER.info("Process took " + Utils.getDurationText(start)); //$NON-NLS-1$
		pm.done();

	}

	/**
	 * Method unPublishRuleLogicFile.
	 *
	 * @param cmdHpr
	 * @param resourceID
	 */
	private void unPublishRuleLogicFile(final CommandHelper cmdHpr, final String resourceID) {

		try {
			// The command data flags an unpublish and names the resource by the ID derived in the
			// loop.
			final HashMap data = new HashMap();
			data.put("IS_UNPUBLISH", Boolean.TRUE);
			data.put("TYPE", 28);
			data.put("ID", resourceID);
			cmdHpr.setData(data);
			MessagingManager.getInstance().executeCommandSync(cmdHpr);

		} catch (final Exception e) {
			// Any exception becomes an error message, with the cause text appended when there is
			// one; the caller then moves on to the next file.
			String msg = "Failed to execute un-publish command for  \"" + resourceID + "\"";

			if (e.getMessage() != null) {
				msg = new StringBuilder(msg).append(": ").append(e.getMessage()).toString();
			}

			getFeedbackProvider().provideErrorMessage("Unpublishing", msg);
		}
	}

	/**
	 * Method setActivePart.
	 *
	 * @param action
	 * @param targetPart
	 */
	public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
	}

	/*
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(final IAction action, final ISelection selection) {
		// A non-structured selection leaves files unchanged. With more than one configured type,
		// ruleLogicExtension keeps its previous value, which is null until a single type has been
		// seen.
		if (selection instanceof IStructuredSelection) {
			if (ruleLogicType.length == 1) {
				ruleLogicExtension = ruleLogicType[0];
			}
			files = BPDUtil.getListStructuredSelection((IStructuredSelection) selection,
					ruleLogicExtension);

		}
	}
}
