/*
 * Workbench action that flips the default-option setting of each selected .bfg process diagram
 * between 1 and 0. selectionChanged collects the files, and run(IAction) drives
 * run(IProgressMonitor) through a progress dialog or, in silent mode, a logging monitor. That loop
 * deserializes each file, toggles the diagram through getWrapper, pushes the new value into
 * matching open editors and writes the diagram back with saveBP. The static bpID and resetFlag
 * carry the current process ID and new value between these steps, so getWrapper relies on bpID
 * already being set for the current file.
 */
package com.fennomex.support.tools.bpd.actions;

import com.oblatro.bankfusion.cache.impl.BPDCacheFactoryImpl;
import com.fennomex.bankfusion.bpdesigner.BPEditor;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.model.BPDiagram;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.LoggerProgressMonitor;
import com.fennomex.bankfusion.core.MetaDataWrapper;
import com.fennomex.bankfusion.core.SimpleWrappableImpl;
import com.fennomex.bankfusion.core.Wrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ToggleDefaultOptions implements IObjectActionDelegate,
		IRunnableWithProgress {

	private IFile[] files;
	protected Shell shell = null;
	private static final int MF_DEFAULT_OPTION_ENABLED = 1;
	private static final int MF_DEFAULT_OPTION_DISABLED = 0;
	/**
	 * Shared by all instances: getWrapper sets it and then reads it back, and run logs it after
	 * each file.
	 */
	private static int resetFlag = MF_DEFAULT_OPTION_DISABLED;
	private static final transient Log LOG = LogFactory
			.getLog(ToggleDefaultOptions.class.getName());
	/**
	 * Process ID (file name without its extension) of the file being processed; updateOpenEditors
	 * matches editor titles against it.
	 */
	private static String bpID = "";

	public void setFiles(IFile[] files) {
		this.files = files;
	}

	/**
	 * The shell is captured only when not silent, and this needs the UI thread, since
	 * Display.getCurrent() returns null on other threads.
	 */
	public ToggleDefaultOptions() {
		if (!(BpdesignerPlugin.getDefault().isSilent())) {
			shell = Display.getCurrent().getActiveShell();
		}
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	@Override
	public void run(IAction action) {
		try {
			IRunnableWithProgress runnableWithProgress = this;
			if (BpdesignerPlugin.getDefault().isSilent()) {
				run(new LoggerProgressMonitor(LOG));
			} else {
				ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
				pmd.setCancelable(true);
				// Runs on the UI thread (no fork) and is cancelable; cancellation surfaces as the
				// InterruptedException caught below.
				pmd.run(false, true, runnableWithProgress);
			}
		} catch (InterruptedException e) {
			if (LOG.isDebugEnabled()) {
				LOG.error(e.getMessage());
			}
		} catch (Exception e) {
			BPDUtil.logAndThrowEclipseError(
					"Error while setting default optional datatype elements", e,
					LOG);
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			files = BPDUtil.getListStructuredSelection(
					((IStructuredSelection) selection), "bfg");
		}

	}

	@Override
	public void run(IProgressMonitor progressMonitor) {
		progressMonitor.beginTask(
				"Reset default optional datatype elements", files.length);
		boolean useCache = false;
		ObjectInputStream ois = null;
		InputStream iStream = null;
		ObjectOutputStream oos = null;
		BPDiagram bpDiagram = null;

		// Caching is turned off before any file is touched. useCache decides whether to go on: it
		// is true in silent mode, otherwise it holds the user's answer. An empty selection only
		// begins and ends the task.
		if (files.length >= 1) {
			BPDCacheFactoryImpl.getInstance().disableCaching();
			useCache = BpdesignerPlugin.getDefault().isSilent() ? true
					: MessageDialog
							.openQuestion(
									shell,
									"Enable/Disable Default Optional Datatype Elements",
									"This will enable/disable default optional datatype elements. Do you want to continue ?");

		}

		if (useCache) {

			for (int i = 0; i < files.length && !progressMonitor.isCanceled(); i++) {
				IFile file = files[i];

				try {
					String fileName = file.getName();
					// The char '.' plus the extension forms a string such as ".bfg", so "Loan.bfg"
					// gives index 4 and bpID "Loan". A file with no extension yields ".null", so
					// the index is -1, substring throws and the generic catch logs it.
					int nameLastPosition = fileName.lastIndexOf('.'
							+ file.getFileExtension());
					bpID = fileName.substring(0, nameLastPosition);
					iStream = file.getContents(false);
					ois = new ObjectInputStream(iStream);
					Object obj = ois.readObject();
					// Content that does not deserialize to a BPDiagram is left as it is and not
					// saved.
					if (obj instanceof BPDiagram) {
						bpDiagram = (BPDiagram) obj;
						getWrapper(bpDiagram); // toggles the default option
						saveBP(file, bpDiagram);
					}
					progressMonitor.setTaskName("Processing " + bpID + "("
							+ (i + 1) + "/" + files.length + ")");
					if (LOG.isInfoEnabled()) {
						LOG.info("Default optional datatype element of  "
								+ bpID + " is reset to " + resetFlag);
					}

				} catch (InvocationTargetException t) {
					if (LOG.isDebugEnabled()) {
						LOG.error(t.getMessage());
					}
				} catch (InterruptedException ie) {
					if (LOG.isDebugEnabled()) {
						LOG.error(ie.getMessage());
					}
				} catch (Exception e) {
					LOG.error("Error while toggling default option of " + bpID, e);
				} finally {
					// Close failures are swallowed so that one file's problem does not stop the
					// loop.
					try {
						if (ois != null) {
							ois.close();
						}
						if (oos != null) {
							oos.close();
						}
						if (iStream != null) {
							iStream.close();
						}
					} catch (Exception e) {
						if (LOG.isDebugEnabled()) {
							LOG.error(e.getMessage());
						}
					}
				}
				progressMonitor.worked(1);
			}
		}
		progressMonitor.done();
	}

	/**
	 * A current value of 1 becomes 0 and any other value becomes 1. The new value goes to the
	 * diagram, its defaultOption property and matching open editors, then into the returned
	 * wrapper's metadata, which run discards.
	 */
	public static Wrapper getWrapper(BPDiagram bpDiagram) {
		SimpleWrappableImpl wrappable = new SimpleWrappableImpl();
		Wrapper wrapper = MetaDataWrapper.recursiveWrap(wrappable);
		if (bpDiagram.getDefaultOption().intValue() == 1) {
			bpDiagram.setDefaultOption(0);
			resetFlag = 0;
		} else {
			bpDiagram.setDefaultOption(1);
			resetFlag = 1;
		}

		bpDiagram.setPropertyValue("defaultOption", resetFlag);
		updateOpenEditors("defaultOption", resetFlag);
		wrapper.getMetaData().put("461",
				bpDiagram.getDefaultOption());
		return wrapper;
	}

	/**
	 * Serializes the diagram in memory and replaces the file contents with force set and no local
	 * history, so the write goes through even when the workspace copy is out of sync.
	 */
	public void saveBP(final IFile file, final BPDiagram bpDiagram)
			throws Exception {
		ByteArrayOutputStream out = null;
		ObjectOutputStream oos = null;
		ByteArrayInputStream bis = null;
		try {
			out = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(out);
			oos.writeObject(bpDiagram);
			bis = new ByteArrayInputStream(out.toByteArray());
			file.setContents(bis, true, false, null);
		} finally {
			if (bis != null) {
				bis.close();
			}
			if (oos != null) {
				oos.close();
			}
			if (out != null) {
				out.close();
			}
		}

	}

	/**
	 * Only editors on the active page whose title equals bpID plus ".bfg" are updated.
	 * getEditor(true) restores editors that are not yet instantiated. Any runtime failure, such as
	 * there being no active window, is swallowed and logged only when debug logging is on.
	 */
	private static void updateOpenEditors(String propertyID, int value) {

		try {
			IEditorReference[] refs = BpdesignerPlugin.getDefault()
					.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.getEditorReferences();

			for (int i = 0; i < refs.length; i++) {
				IEditorReference ref = refs[i];
				IEditorPart part = ref.getEditor(true);

				if (part instanceof BPEditor) {
					BPEditor editor = (BPEditor) part;

					if (editor.getTitle().equals(bpID + ".bfg")) {
						((BPEditor) part).getBPDiagram().setPropertyValue(
								propertyID, value);
					}
				}
			}
		} catch (RuntimeException e) {
			if (LOG.isDebugEnabled()) {
				LOG.error(e.getMessage());
			}
		}
	}
}
