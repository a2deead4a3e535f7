/*
 * Exports the workbench's selected files as database-loader artefacts. The constructor publishes
 * configuration as system properties and builds a map from type name to type number, and
 * selectionChanged records the selected files. run(IAction) opens a progress dialog that calls
 * back into run(IProgressMonitor). That method rebuilds Resources.xml under the configured
 * location (header, one resource element per recognised file, footer) and then starts the loader's
 * export controller. Failures are reported in error dialogs run through the display.
 */
package com.fennomex.support.tools.bpd.actions;

import com.oblatro.bankfusion.subsystem.dbloader.DBLoaderExportController;
import com.oblatro.bankfusion.subsystem.dbloader.common.resource.impl.ArtefactType;
import com.oblatro.bankfusion.subsystem.dbloader.common.util.GetArtefactsExtensions;
import com.oblatro.bankfusion.subsystem.dbloader.dbimport.impl.ArtefactImportLoaderImpl;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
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
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ExportArtefact implements IObjectActionDelegate, IRunnableWithProgress {

	private IFile[] files;

	/**
	 * When non-null, the processor's file list is used instead of the selection-derived files.
	 */
	private IBackGroundJobProcessor processor;

	public ExportArtefact() {
		// The preference stored under the key CONFIG_LOCATION becomes the JVM-wide configLocation
		// property, which run(IProgressMonitor) later reads to build the Resources.xml path.
		String configLocation = BpdesignerPlugin.getStore().getString(CONFIG_LOCATION);
		System.setProperty("configLocation", configLocation);
		System.setProperty("max.records.persist", "50000");

		// if the tool is written from eclipse and does not run silently then
		// only pick up the current shell
		// For non - eclipse , the shell will be null and this is ok
		if (!BpdesignerPlugin.isNonEclipse()) {
			// The shell stays null for non-Eclipse or silent runs, and the progress dialog then
			// has no parent shell.
			if (!BpdesignerPlugin.getDefault().isSilent())
				shell = Display.getCurrent().getActiveShell();
		}

		populateArtefactMap();
	}

	private Shell shell = null;

	/**
	 * Keyed by artefact type name and valued by the type number as a string. run looks entries up
	 * by the dotted file extension, and a miss gives null, which StringBuffer appends as the text
	 * "null".
	 */
	private final Map<String, String> artefactTypeNoMap = new HashMap<String, String>();

	private static final String ERROR_WHILE_EXPORTING_ARTEFACT = "Error while exporting artefact";

	private static final String CONFIG_LOCATION = "Configuration Location: ";

	public void setActivePart(IAction arg0, IWorkbenchPart arg1) {
	}

	public void run(IAction action) {
		try {
			IRunnableWithProgress iWithProgress = this;
			ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(shell);
			progressMonitorDialog.setCancelable(true);
			// fork=false runs the operation in the calling UI thread; cancelable=true lets the
			// monitor's cancel flag end the file loop.
			progressMonitorDialog.run(false, true, iWithProgress);
		} catch (final InterruptedException ex) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialog msgDlg = new MessageDialog(Display.getCurrent().getActiveShell(),
							ERROR_WHILE_EXPORTING_ARTEFACT, null, ex.getMessage(), MessageDialog.ERROR,
							new String[] { "OK" }, 0);
					msgDlg.open();
				}
			});
		} catch (final Exception ex) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					String message = ex.getMessage();
					// Falls back to the cause's text when the exception carries no message.
					if (null == message || message.isEmpty()) {
						message = ex.getCause().toString();
					}
					MessageDialog msgDlg = new MessageDialog(Display.getCurrent().getActiveShell(),
							ERROR_WHILE_EXPORTING_ARTEFACT, null, message, MessageDialog.ERROR,
							new String[] { "OK" }, 0);
					msgDlg.open();
				}
			});
		}
	}

	public void run(IProgressMonitor progMonitor) {
		IFile[] files = null;
		if (processor != null) {
			files = processor.getFiles();
		} else {
			files = this.files;
		}
		// One work unit per file, matching the worked(1) call after each loop pass.
		progMonitor.beginTask("Exporting Artefact ", files.length);
		String property = System.getProperty("configLocation");
		String resourcesFile = new String(property + "/conf/dbloader/export/" + "Resources.xml");
		// The parent folder of Resources.xml, i.e. configLocation + "/conf/dbloader/export",
		// created below if absent.
		File destinationFilePath = new File(resourcesFile.substring(0, resourcesFile.lastIndexOf('/')));

		try {
			File resourceFile = new File(resourcesFile);
			// Removes entries from an earlier export. The header write also opens the file without
			// append, so it starts empty either way.
			if (resourceFile.exists()) {
				FileUtils.forceDelete(resourceFile);
			}

			if (!destinationFilePath.exists()) {
				destinationFilePath.mkdirs();
			}
			List<String> extnList = GetArtefactsExtensions.getExtnList();
			this.writeHeaderToFile(resourcesFile);
			// Cancelling stops the loop, but the footer is still written and the export runs with
			// the entries written so far.
			for (int i = 0; i < files.length && !progMonitor.isCanceled(); i++) {
				final IFile file = files[i];
				try {
					String fileName = file.getName();
					String fileExtension = "." + file.getFileExtension();
					// Example: Payment.bfg gives ".bfg" and artefactID "Payment"; a.b.bfg gives
					// "a.b". A file with no extension gives ".null", which is normally not found
					// in the name, so artefactID is null and the file is skipped.
					int nameLastPosition = fileName.lastIndexOf(fileExtension);
					String artefactID = nameLastPosition < 0 ? null : fileName.substring(0, nameLastPosition);
					// Files whose extension is not in the loader's extension list are skipped
					// without a message.
					if (artefactID != null && extnList.contains(fileExtension)) {
						writeToFile(resourcesFile, fileExtension, artefactID, artefactTypeNoMap.get(fileExtension));
					}
				} catch (final Exception ex) {
					Display.getDefault().syncExec(new Runnable() {

						public void run() {
							String message = ex.getMessage();
							if (null == message || message.isEmpty()) {
								message = ex.getCause().toString();
							}
							MessageDialog msgDlg = new MessageDialog(Display.getCurrent().getActiveShell(),
									ERROR_WHILE_EXPORTING_ARTEFACT, null, message, MessageDialog.ERROR,
									new String[] { "OK" }, 0);
							msgDlg.open();
						}
					});
					// The first failing file ends the whole export: no footer is written and the
					// controller is not started.
					return;
				} catch (OutOfMemoryError outofmem) {
					throw outofmem;
				}
				progMonitor.worked(1);
			}
			this.writeFooterToFile(resourcesFile);
			String[] arguments = new String[] { String.valueOf(false) };
			// The controller receives the single argument "false".
			DBLoaderExportController.main(arguments);
		} catch (final IOException ioException) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					String message = ioException.getMessage();
					if (null == message || message.isEmpty()) {
						message = ioException.getCause().toString();
					}
					MessageDialog msgDlg = new MessageDialog(Display.getCurrent().getActiveShell(),
							ERROR_WHILE_EXPORTING_ARTEFACT, null, message, MessageDialog.ERROR,
							new String[] { "OK" }, 0);
					msgDlg.open();
				}
			});
		}

	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			setFiles(BPDUtil.getListStructuredSelection((IStructuredSelection) selection));
		}
	}

	private void setFiles(IFile[] listStructuredSelection) {
		files = listStructuredSelection;
	}

	private void writeToFile(String destinationFilePath, String extension, String artefactID, String type) {
		try {
			// Each entry reopens the file in append mode and closes it again, so entries follow
			// the header in loop order.
			BufferedWriter out = new BufferedWriter(new FileWriter(destinationFilePath, true));
			try {
				StringBuffer stringBuffer = new StringBuffer(130);
				// Only the name is XML-escaped; the extension and type number are inserted as they
				// are.
				stringBuffer.append("\n<tns:resource>\n<tns:name>").append(escapeXml(artefactID)).append("</tns:name>\n<tns:type>")
						.append(extension).append("</tns:type>\n<tns:artefactType>").append(type)
						.append("</tns:artefactType>\n</tns:resource>\n");

				out.write(stringBuffer.toString());
			} finally {
				out.close();
			}
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static String escapeXml(String text) {
		// Ampersands are replaced first so that the ones introduced by &lt; and &gt; are not
		// escaped a second time.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void writeHeaderToFile(String destinationFilePath) throws IOException {
		StringBuffer buffer = new StringBuffer();
		String resourcesHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><tns:ResourceElement xmlns:tns=\"http://www.example.org/ExportResource\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.example.org/ExportResource ExportResource.xsd\">";
		buffer.append(resourcesHeader);
		BufferedWriter out = null;

		try {
			// Without the append flag the file is truncated, so the header always begins it.
			out = new BufferedWriter(new FileWriter(destinationFilePath));
			out.write(buffer.toString());

		} catch (final IOException e) {
			throw e;
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (final IOException e) {
					throw e;
				}
			}
		}
	}

	private void writeFooterToFile(String destinationFilePath) throws IOException {
		BufferedWriter out = null;
		String resourecesFooter = "</tns:ResourceElement>";

		StringBuffer buffer = new StringBuffer(25);
		buffer.append(resourecesFooter);

		try {

			// Appends the closing root element after all resource entries.
			out = new BufferedWriter(new FileWriter(destinationFilePath, true));
			out.write(buffer.toString());

		} catch (final IOException e) {
			throw new RuntimeException(e);
		} finally {

			if (null != out) {
				try {
					out.close();
				} catch (final IOException e) {
					throw e;
				}
			}
		}

	}

	private void populateArtefactMap() {
		// Each configured type adds name → number; a later type with the same name overwrites an
		// earlier one.
		ArtefactImportLoaderImpl artefactImportLoader = new ArtefactImportLoaderImpl();
		Map<String, ArtefactType> artefactConfig = artefactImportLoader.getArtefactConfig();
		Iterator<String> iterator = artefactConfig.keySet().iterator();
		while (iterator.hasNext()) {
			ArtefactType artefactType = artefactConfig.get(iterator.next());
			artefactTypeNoMap.put(artefactType.getName(), String.valueOf(artefactType.getArtefactTypeNumber()));
		}
	}

}
