/*
 * Generates Java source for serialized business-process diagram files and tallies the errors and
 * warnings found along the way. In Eclipse, the files come from selectionChanged or setFiles.
 * run(IAction) checks the preferences and then drives run(IProgressMonitor) through either a
 * progress dialog or a logging monitor. Each file is deserialized into a BPDiagram, getWrapper
 * turns it into a Wrapper, and a BPCodeGenerator writes its code, after which the project gets one
 * incremental build. runNonEclipse repeats the loop for plain java.io files and stops at the first
 * failure. The counters are static and are reset at the start of every run.
 */
package com.fennomex.support.tools.bpd.actions;

import com.oblatro.bankfusion.cache.impl.BPDCacheFactoryImpl;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.PublishHelper;
import com.fennomex.bankfusion.bpdesigner.model.BPDiagram;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.LoggerProgressMonitor;
import com.fennomex.bankfusion.bpdesigner.util.ResourceNamesHelper;
import com.fennomex.bankfusion.core.MetaDataWrapper;
import com.fennomex.bankfusion.core.SimpleWrappableImpl;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.BPDiagramSyncObject;
import com.fennomex.bankfusion.utils.Utils;
import com.fennomex.bpm.codegeneration.BPCodeGenerator;
import com.fennomex.bpm.codegeneration.BPDiagramChecker;
import com.fennomex.bpm.codegeneration.CodeGenUtil;
import com.fennomex.bpm.codegeneration.NonEclipseBPCodeGeneratorDependencies;
import com.fennomex.bpm.codegeneration.StandardBPCodeGeneratorDependancies;
import com.fennomex.bpm.codegeneration.factory.TypeFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class GenerateBPCode implements IObjectActionDelegate, IRunnableWithProgress {

	private static final String WARNING = " warnings.";

	private static final String SERIOUS_ERROR = "Serious Error Generating Code: ";

	public static final String MARKER_TYPE_PROBLEM = "com.fennomex.framework.pde.codegenerationproblem";

	/**
	 * Static, so it is shared by every instance; each run resets it to zero, and getErrorCount
	 * reports the total of the most recent run.
	 */
	private static transient int errorCount = 0;

	private static transient int warningCount = 0;

	private static final transient Log LOG = LogFactory.getLog(GenerateBPCode.class);

	/**
	 * Must be set before either run method is called, because the progress loop reads files.length
	 * without a null check.
	 */
	private IFile[] files;

	private TypeFactory typeFactory = null;

	public void setFiles(IFile[] files) {
		this.files = files;
	}

	/**
	 * @return the errors of the last run: microflows whose code could not be generated and
	 *         problems found in the generated code
	 */
	public int getErrorCount() {
		return errorCount;
	}

	/**
	 * Stays null in headless or silent mode; dialogs opened in those modes then get no parent
	 * shell.
	 */
	private Shell shell = null;

	/**
	 * Per-file state that createDiagramAndWrapper fills in and the loop reads; it is cleared in
	 * each iteration's finally block so that nothing carries over to the next file.
	 */
	private BPDiagram bpDiagram;

	private Wrapper wrapper;

	public GenerateBPCode() {
		this(TypeFactory.getDefaultValue());
	}

	public GenerateBPCode(TypeFactory typeFactory) {
		// Display.getCurrent returns null off the UI thread, so in interactive Eclipse mode this
		// constructor must run on that thread.
		if (!BpdesignerPlugin.isNonEclipse() && !BpdesignerPlugin.getDefault().isSilent()) {
			this.shell = Display.getCurrent().getActiveShell();
		}
		this.typeFactory = typeFactory;

	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		try {
			// Falls to the error branch when the preferences are invalid; in silent mode the error
			// is logged and thrown instead of being shown.
			if (CodeGenUtil.isReadyForCodeGen(false)) {
				IRunnableWithProgress runnableWithProgress = this;
				if (BpdesignerPlugin.getDefault().isSilent()) {
					run(new LoggerProgressMonitor(LOG));
				} else {
					final ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
					pmd.setCancelable(true);
					// The arguments are fork=false and cancelable=true: the work runs on the UI
					// thread and the dialog's Cancel button sets the monitor's cancel flag, which
					// the file loop checks.
					pmd.run(false, true, runnableWithProgress);
				}
			} else {
				final String message = "Please set valid prefrences for BankFusion PDE ";
				if (!BpdesignerPlugin.getDefault().isSilent()) {
					MessageDialog.openError(shell, "Code Generation", message);
				} else {
					BPDUtil.logAndThrowEclipseError(message, null, LOG);
				}
			}
		} catch (InterruptedException e) {
			// Cancelling or interrupting the dialog lands here and is only logged at debug level.
			LOG.debug(e.getCause());
		} catch (Exception e) {
			BPDUtil.logAndThrowEclipseError("Error while generating code", e, LOG);
		}
	}

	/**
	 * @see IRunnableWithProgress#run(IProgressMonitor)
	 */
	@Override
	public void run(final IProgressMonitor progMonitor) {
		BpdesignerPlugin.connectToServer(false);
		LOG.info("Code generation start time: " + new Date(System.currentTimeMillis()));
		// One unit of work is counted per file; worked(1) after each iteration advances the bar.
		progMonitor.beginTask("Generating Code ", this.files.length);
		String bpID = "";
		InputStream inputStream = null;
		ObjectInputStream ois = null;
		int bfgWarnings = 0;
		boolean useCache = false;
		errorCount = 0;
		warningCount = 0;
		BPCodeGenerator bpcodegen = null;

		// Cached wrappers are offered only for multi-file runs and are never used in silent mode.
		// For such runs the shared BPD cache stays disabled until the matching enableCaching call
		// after the build.
		if (this.files.length > 1) {
			BPDCacheFactoryImpl.getInstance().disableCaching();
			useCache = BpdesignerPlugin.getDefault().isSilent() ? false : MessageDialog.openQuestion(this.shell,
					"Code Generation", "Do you want to use cached wrappers ?");
		}

		long startTime = System.currentTimeMillis();
		for (int i = 0; i < this.files.length && !progMonitor.isCanceled(); i++) {
			ICompilationUnit unit = null;
			IFile file = this.files[i];
			try {
				String fileName = file.getName();
				String fileExtension = file.getFileExtension();
				// For a file named "Pay.bfg" with extension "bfg", bpID becomes "Pay".
				bpID = extractBpId(fileName, fileExtension);
				// Clears this class's own markers from the earlier run so that only fresh problems
				// remain on the file.
				file.deleteMarkers(MARKER_TYPE_PROBLEM, true, IResource.DEPTH_ZERO);
				if (!useCache) {
					inputStream = file.getContents(false);
					ois = new ObjectInputStream(inputStream);
					Object obj = ois.readObject();

					if (!(obj instanceof BPDiagram)) {
						// Anything that is not a BPDiagram is skipped without being counted; the
						// finally block still closes the streams.
						continue;
					}
					createDiagramAndWrapper(obj);
					String publishID = (String) this.bpDiagram.getPropertyValue("publishid");
					if (publishID != null && !publishID.equals(bpID)) {
						// The severity passed is 2, the value of IMarker.SEVERITY_ERROR. The check
						// is skipped when the diagram has no publishid.
						BPDUtil.addTasks(MARKER_TYPE_PROBLEM, "Publish ID does not match with the file name ", file.getName(),
								file, 2);
					}
				} else {
					// need to use caching
					if (!typeFactory.getJavaProject().getProject().getFile("workcache/" + file.getName() + ".bfb").exists()) {
						// load again and save in wrapper format
						savePublishWrapper(file, progMonitor);
					}
					// For "Pay.bfg" this reads workcache/Pay.bfg.bfb, which savePublishWrapper
					// creates on demand; the stream holds a Wrapper rather than a diagram.
					inputStream = typeFactory.getJavaProject().getProject().getFile("workcache/" + file.getName() + ".bfb")
							.getContents(false);
					ois = new ObjectInputStream(inputStream);
					this.wrapper = (Wrapper) ois.readObject();
					try {
						ois.close();
					} catch (IOException ioe) {
						LOG.error(ioe.getMessage());
					}
				}
				// Example task text: "Processing Pay(2/5) Errors 1 Warnings 3", where the counts
				// are the totals from the earlier files.
				progMonitor.setTaskName("Processing " + bpID + "(" + (i + 1) + "/" + this.files.length + ")" + " Errors "
						+ errorCount + " Warnings " + warningCount);
				if (LOG.isDebugEnabled()) {
					LOG.debug("Generating BP Code " + bpID);
				}
				bpcodegen = new BPCodeGenerator(this.wrapper, bpID, progMonitor,
						StandardBPCodeGeneratorDependancies.INSTANCE, ResourceNamesHelper.getInstance(), MessagingManager
								.getInstance(), typeFactory);
				bpcodegen.setBfgResource(file);
				bpcodegen.generateCode(progMonitor);
				// Counts every problem marker on the file, subtypes included, after generation has
				// run.
				bfgWarnings = file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE).length;

				if (LOG.isDebugEnabled()) {
					LOG.debug("Code Generated for " + bpID + " with " + bpcodegen.getErrorCount() + " errors and "
							+ bpcodegen.getWarningCount() + WARNING);
					LOG.debug("BFG " + bpID + " has " + bfgWarnings + WARNING);
				}
				errorCount = errorCount + bpcodegen.getErrorCount();
				// The warning total adds the generator's warnings to the file's problem markers.
				warningCount = warningCount + bpcodegen.getWarningCount() + bfgWarnings;
				if (!BpdesignerPlugin.getDefault().isSilent()) {
					Runtime runTime = Runtime.getRuntime();
					runTime.gc();
					Thread.yield();
				}

			} catch (Exception e) {
				// A StreamCorruptedException means the file is not a Java-serialized diagram. It
				// is reported as an unsupported EMF microflow, adds no marker and does not count
				// as an error.
				if (!(e instanceof StreamCorruptedException)) {
					BPDUtil.addTasks(MARKER_TYPE_PROBLEM, SERIOUS_ERROR + e.getMessage(), file.getName(), file,
							IMarker.SEVERITY_ERROR);
					LOG.error(SERIOUS_ERROR, e);
					errorCount++;
					String errorMessage = null;
					if (e.getMessage() != null && !"".equals(e.getMessage()))
						errorMessage = e.getMessage().replaceFirst("_MF", "").replaceAll(".java$", "");
					if (!BpdesignerPlugin.getDefault().isSilent()) {
						MessageDialog msgDlg = new MessageDialog(Display.getCurrent().getActiveShell(), "Error", null,
								errorMessage, MessageDialog.ERROR, new String[] { "OK" }, 0);
						msgDlg.open();
					}
				} else if (!BpdesignerPlugin.getDefault().isSilent()) {
					MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error",
							"Not Supported for EMF based Microflows");

				}
			} catch (OutOfMemoryError meme) {
				BPDUtil.addTasks(MARKER_TYPE_PROBLEM, SERIOUS_ERROR + meme.getMessage(), file.getName(), file,
						IMarker.SEVERITY_ERROR);
				errorCount++;
				// The marker and count are recorded first, then the error is rethrown, which ends
				// the whole run after this finally block executes.
				throw meme;
			} finally {
				try {
					if (unit != null) {
						unit.getCorrespondingResource().clearHistory(progMonitor);
						unit = null;
						this.wrapper = null;
					}
				} catch (Exception e1) {
					LOG.error(e1.getMessage());
				}
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (ois != null) {
						ois.close();
					}
					if (this.bpDiagram != null) {
						this.bpDiagram = null;
					}

					if (bpcodegen != null) {
						bpcodegen = null;
					}

					// Nulling the file, wrapper and diagram here lets the collection below reclaim
					// the previous microflow before the next one is read.
					file.clearHistory(progMonitor);
					this.wrapper = null;
					file = null;
				} catch (IOException e) {
					LOG.error(e.getMessage());
				} catch (CoreException e) {
					LOG.error(e.getMessage());
				}

				if (!BpdesignerPlugin.getDefault().isSilent()) {
					Runtime runTime = Runtime.getRuntime();
					runTime.gc();
					runTime.gc();
					Thread.yield();
				}
			}

			progMonitor.worked(1);
		}
		progMonitor.setTaskName("Building ... ");
		try {
			// A single incremental build compiles all the sources generated in the loop, and it
			// runs even if the loop was cancelled.
			typeFactory.getJavaProject().getProject().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, progMonitor);
		} catch (CoreException e) {
			BPDUtil.logAndThrowEclipseError("Error while building ", e, LOG);
		}
		LOG.info("Code generation finish time :" + new Date(System.currentTimeMillis()));
		LOG.info("Process took " + Utils.getDurationText(startTime));
		// The summary dialog appears only in interactive mode and only when something was found.
		if ((errorCount > 0 || warningCount > 0) && (!BpdesignerPlugin.getDefault().isSilent())) {
			String message = "Found " + errorCount + " Errors " + "and " + warningCount + " Warnings " + "in the generated code.";
			MessageDialog.openWarning(this.shell, "BP Code Generator", message);
		}

		// Uses the same condition as the disableCaching call, so caching is restored only for runs
		// that turned it off.
		if (this.files.length > 1) {
			// enable the cache again if disabled
			BPDCacheFactoryImpl.getInstance().enableCaching();
		}

		progMonitor.done();
	}

	/**
	 * Also runs BPDiagramChecker.review on the new pair, so both fields must be set before the
	 * generator reads this.wrapper.
	 */
	private void createDiagramAndWrapper(Object obj) {
		this.bpDiagram = (BPDiagram) obj;
		this.wrapper = getWrapper(this.bpDiagram);
		BPDiagramChecker bpDiagramChecker = new BPDiagramChecker(this.bpDiagram, this.wrapper);
		bpDiagramChecker.review();
	}

	private String extractBpId(String fileName, String fileExtension) {
		String bpID;

		// With an empty extension, as runNonEclipse passes, this searches for the last "."; a name
		// without it gives -1, and substring then throws StringIndexOutOfBoundsException.
		int nameLastPosition = fileName.lastIndexOf('.' + fileExtension);
		bpID = fileName.substring(0, nameLastPosition);

		return bpID;
	}

	private void savePublishWrapper(IFile file, IProgressMonitor progMonitor) {
		ObjectInputStream ois = null;
		ObjectOutputStream oos = null;
		try {
			if (!typeFactory.getJavaProject().getProject().getFolder("workcache").exists()) {
				// create work folder
				typeFactory.getJavaProject().getProject().getFolder("workcache").create(true, true, null);
			}
			InputStream iStream = file.getContents(false);
			ois = new ObjectInputStream(iStream);
			Object obj = ois.readObject();
			// A file that is not a BPDiagram throws ClassCastException here and is handled by the
			// generic catch.
			BPDiagram bpDiagram = (BPDiagram) obj;
			Wrapper wrapper = getWrapper(bpDiagram);
			wrapper.getMetaData().put("200", bpDiagram.getPropertyValue("version"));
			// The file is written with java.io at the folder's raw location, outside the workspace
			// API, and is only visible to Eclipse after the refresh below.
			oos = new ObjectOutputStream(new FileOutputStream(typeFactory.getJavaProject().getProject()
					.getFolder("workcache").getRawLocation()
					+ "/" + file.getName() + "." + "bfb"));
			oos.writeObject(wrapper);

		} catch (CoreException ce) {
			MessageDialog.openError(this.shell, "Create Work Folder", "Error while creating work folder " + ce.getMessage());
			LOG.error(ce.getMessage());
		} catch (Exception ex) {
			MessageDialog.openError(this.shell, "Save wrapper", "Error occured while creating Wrapper object" + ex.getMessage());
			LOG.error(ex.getMessage());
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
				if (oos != null) {
					oos.close();
				}
				// Without this refresh, getContents(false) on the new .bfb file would fail because
				// the workspace sees it as out of sync with the file system.
				typeFactory.getJavaProject().getProject().refreshLocal(IResource.DEPTH_INFINITE, progMonitor);
			} catch (Exception ex) {
				LOG.error(ex.getMessage());
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			// Keeps the files that pass the "bfg" filter; a selection that is not structured
			// leaves the previous files unchanged.
			this.files = BPDUtil.getListStructuredSelection((IStructuredSelection) selection, "bfg");
		}
	}

	/**
	 * Shared by both the normal and cached paths. The diagram's steps are placed in a wrappable
	 * under property "039", wrapped recursively and prepared for publishing, and then the
	 * diagram's version, optimised mode, default option and workflow flag are stored in the
	 * metadata under their keys.
	 */
	public static Wrapper getWrapper(BPDiagram bpDiagram) {
		ArrayList bpSteps = new ArrayList();
		bpDiagram.getBpSteps(bpSteps);

		SimpleWrappableImpl wrappable = new SimpleWrappableImpl();
		wrappable.setProperty("039", bpSteps);

		Wrapper wrapper = MetaDataWrapper.recursiveWrap(wrappable);
		wrapper = PublishHelper.prepareForPublish(wrapper);
		wrapper.getMetaData().put("200", bpDiagram.getPropertyValue("version"));
		/**
		 * Save the optimised mode flag in the wrapper.
		 */
		wrapper.getMetaData().put("435", bpDiagram.getOptimisedMode());

		/**
		 * Save the default option in the wrapper.
		 */
		wrapper.getMetaData().put("461", bpDiagram.getDefaultOption());

		/**
		 * Save the WorkFlow option in the wrapper.
		 */
		wrapper.getMetaData().put("460", bpDiagram.isWorkFlow());

		return wrapper;
	}

	/**
	 * Reads a single serialized object from a workspace file. Only the underlying stream is
	 * closed; exceptions from the read propagate after that close.
	 */
	protected Object getFileContents(IFile file) throws IOException, ClassNotFoundException, CoreException {
		Object obj;
		InputStream inputStream = file.getContents(false);
		try {
			ObjectInputStream ois = new ObjectInputStream(inputStream);
			obj = ois.readObject();
		} finally {
			try {
				inputStream.close();
			} catch (IOException ioe) {
				LOG.error(ioe.getMessage());
			}
		}
		return obj;
	}

	/**
	 * Headless counterpart of the progress loop. Diagrams are read through BPDiagramSyncObject and
	 * no markers or dialogs are used. Unlike the Eclipse loop, the first exception or
	 * OutOfMemoryError is counted and rethrown, so the remaining files are not processed.
	 */
	public void runNonEclipse(NullProgressMonitor nullProgressMonitor, File[] mfFile) throws Exception {

		LOG.info("Code generation start time: " + new Date(System.currentTimeMillis()));
		String bpID = "";
		FileInputStream iStream = null;
		ObjectInputStream ois = null;
		File file = null;
		int bfgWarnings = 0;
		errorCount = 0;
		warningCount = 0;

		long startTime = System.currentTimeMillis();
		for (int i = 0; i < mfFile.length && !nullProgressMonitor.isCanceled(); i++) {
			file = mfFile[i];
			try {
				String fileName = file.getName();
				String fileExtension = "";
				bpID = extractBpId(fileName, fileExtension);

				iStream = new FileInputStream(file);
				Object obj = null;

				BPDiagram bpDiagram1 = BPDiagramSyncObject.getBPDiagram(file.getAbsolutePath().toString());
				// The diagram registered for the file's absolute path is passed along with the
				// stream, and the returned object replaces a direct deserialization.
				obj = BPDiagramSyncObject.readBpDiagram(iStream, bpDiagram1, file.getAbsolutePath().toString());

				try {
					if (ois != null) {
						ois.close();
					}
				} catch (IOException ioe) {
					LOG.error(ioe.getMessage());
					throw ioe;
				}

				if (!(obj instanceof BPDiagram)) {
					continue;
				}
				createDiagramAndWrapper(obj);

				if (LOG.isDebugEnabled()) {
					LOG.debug("Generating BP Code " + bpID);
				}

				BPCodeGenerator bpcodegen = new BPCodeGenerator(this.wrapper, bpID, nullProgressMonitor,
						NonEclipseBPCodeGeneratorDependencies.INSTANCE, ResourceNamesHelper.getInstance(), MessagingManager
								.getInstance(), typeFactory);
				// Uses the non-Eclipse generation entry point, and no incremental build follows in
				// this path.
				bpcodegen.generateCodeInNonEclipseMode(nullProgressMonitor);
				errorCount = errorCount + bpcodegen.getErrorCount();
				warningCount = warningCount + bpcodegen.getWarningCount() + bfgWarnings;

				if (LOG.isDebugEnabled()) {
					LOG.debug("Code Generated for " + bpID + " with " + bpcodegen.getErrorCount() + " errors and "
							+ bpcodegen.getWarningCount() + WARNING);
					LOG.debug("BFG " + bpID + " has " + bfgWarnings + WARNING);
				}
			} catch (Exception e) {
				LOG.error(SERIOUS_ERROR, e);
				errorCount++;
				throw e;
			} catch (OutOfMemoryError meme) {
				errorCount++;
				throw meme;
			} finally {

				try {
					if (iStream != null) {
						iStream.close();
					}
					if (ois != null) {
						ois.close();
					}
					if (this.bpDiagram != null) {
						this.bpDiagram = null;
					}
					this.wrapper = null;
					file = null;
				} catch (IOException e) {
					LOG.error(e.getMessage());
					throw e;
				}

				// Unlike the Eclipse path, garbage collection here runs after every file, whatever
				// the silent setting.
				Runtime runTime = Runtime.getRuntime();
				runTime.gc();
				runTime.gc();
				Thread.yield();

			}
			nullProgressMonitor.worked(1);
		}
		LOG.info("Code generation finish time :" + new Date(System.currentTimeMillis()));
		LOG.info("Process took " + Utils.getDurationText(startTime));
		nullProgressMonitor.done();
	}

}
