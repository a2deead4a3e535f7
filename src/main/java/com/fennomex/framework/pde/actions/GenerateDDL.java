/*
 * Object-contribution action that writes DDL for the selected descriptor files into a folder the
 * user picks. run(IAction) shows a progress dialog that calls back into run(IProgressMonitor) on
 * the UI thread. That method makes sure the plugin has a server connection, asks for the output
 * folder, then hands each BOS descriptor in the selection to DDLHelper. The workbench supplies the
 * selection through selectionChanged, which must happen before run. Per-file failures are reported
 * in error dialogs and the loop moves on to the next file.
 */
package com.fennomex.framework.pde.actions;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.framework.pde.util.DDLHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class GenerateDDL implements IObjectActionDelegate, IRunnableWithProgress {
	public static final String cvsRevision = "$Revision: 1.3 $";

    static {
        Tracer.register(cvsRevision);
    }

	private ISelection fCurrentSelection;
	private Object display;
	private IWorkbenchPart targetPart;
	/**
	 * Set when the progress dialog reports cancellation; nothing resets it, so it stays true for
	 * the life of this delegate and stops the file loop of every later run.
	 */
	private boolean cancelled = false;
	private Shell shell = null;
	private ArrayList log = new ArrayList();

	public GenerateDDL() {
		super();
		Display display = Display.getCurrent();
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
	}

	public void selectionChanged(IAction action, ISelection selection) {
		fCurrentSelection = selection;
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {

		log.clear();

		try {
			IRunnableWithProgress op = this; //this contains the run(IprogressMonitor pm) method.
			ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
			pmd.setCancelable(true);

			// fork=false runs the operation on the calling UI thread, which lets it open the
			// login, folder and error dialogs directly; cancelable=true enables the dialog's
			// cancel button.
			pmd.run(false, true, op);
		} catch (InterruptedException ice) {
			cancelled = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void run(IProgressMonitor pm) {
		pm.beginTask("Getting Server Connection ", 1);
		// published attribute types are read from the server
		if (!FennomexPDEPlugin.gotConnection) {
			FennomexPDEPlugin.login(shell);
		}
		pm.done();
		if (!FennomexPDEPlugin.gotConnection) {
			return;
		}

		if (fCurrentSelection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) fCurrentSelection;
			Iterator iter = structuredSelection.iterator();
			pm.beginTask("Generating DDL", structuredSelection.size());
			int fileCount = 0;

			Hashtable descriptorlist = new Hashtable();
			DirectoryDialog dd = new DirectoryDialog(shell);
			dd.setMessage("Select folder to store DDLs");
			dd.setText("Generate DDL");
			String folder = dd.open();
			// Cancelling the folder dialog returns before any file is processed.
			if (folder == null) {
				return;
			}

			boolean getBPList = true;
			while (iter.hasNext() && cancelled == false && !pm.isCanceled()) {
				Object res = iter.next();
				// Non-file elements are skipped but still count as one unit of work, so progress
				// reaches the selection size.
				if (res instanceof IFile) {

					IFile file = (IFile) res;
					try {
						// An IOException from the descriptor check reaches the outer catch and is
						// shown as a read error; failures from generateDDL itself are caught
						// inside and shown as generation errors.
						if (DDLHelper.isBOSXml(res)) {
							try {
								DDLHelper.generateDDL(file, folder);
							} catch (IOException ioe) {
								ioe.printStackTrace();
								MessageDialog.openError(
									shell,
									"Generate DDL",
									"Error Generating DDL " + file.getName());
							} catch (Exception e) {
								System.out.println("Error Generating DDL " + file.getName());
								e.printStackTrace();
								MessageDialog.openError(
									shell,
									"Generate DDL",
									"Error Generating DDL " + file.getName());
							}
						} else {
							MessageDialog.openError(
								shell,
								"Generate DDL",
								file.getName() + " is not a valid BOS Descriptor");
						}

					} catch (IOException ioe) {
						ioe.printStackTrace();
						MessageDialog.openError(
							shell,
							"Generate DDL",
							"Error Reading Descriptor " + file.getName());
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				fileCount++;
				pm.worked(1);
			}
		}
		pm.done();
	}
}
