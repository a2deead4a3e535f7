/*
 * Shows a modal chooser of application IDs and blocks the caller until one is picked, the window
 * is closed or the progress monitor is canceled. setApps must be called before run, because
 * createContents iterates that array. getSelectedValue then returns the confirmed choice, or null
 * when none was confirmed.
 */
package com.oblatro.bankfusion.artefact.property.actions;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Blocking application chooser. It opens its own shell, modal over the currently active one, and runs
 * the event loop until a valid choice, disposal or cancellation.
 */
public class ApplicationDialog {

	private String[] apps;
	/**
	 * Set only by a confirmed valid choice, so null after run means the window was closed or the
	 * monitor canceled.
	 */
	private String retVal = null;
	private boolean flagOKButtonClicked = false;
	
	public void setApps(String[] app) {
		this.apps = app;
	}

	public String getSelectedValue() {
		return retVal;
	}

	public void run(final IProgressMonitor monitor) {

		Display display = Display.getCurrent();
		Shell shell = new Shell(Display.getCurrent().getActiveShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Select an application");
		createContents(shell);
		shell.pack();
		shell.open();

		
		// Pumps the SWT event loop itself. Cancellation is checked after each dispatch and
		// disposes the shell, which ends the loop at the next condition check.
		while (!this.flagOKButtonClicked && !shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
			if(monitor.isCanceled()){ 
				shell.dispose();
			}
		}

	}

	private void createContents(final Shell shell) {
		shell.setLayout(new GridLayout(2, false));

		Label label = new Label(shell, SWT.NONE);
		label.setText("Applications:");

		final Combo app = new Combo(shell, SWT.DROP_DOWN | SWT.READ_ONLY);

		// add the values in the dropdown
		app.add("Select");
		for (String application : this.apps) {
			app.add(application);
		}
		// Index 0 is the placeholder entry, so the real IDs occupy index 1 onward.
		app.select(0);
		app.setEnabled(true);

		// Put the ok button
		final Button button = new Button(shell, SWT.PUSH);
		button.setText("OK");
		button.setEnabled(true);
		button.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				int index = app.getSelectionIndex();
				app.getItem(index);
				String selected = app.getItem(index);
				// Confirming the placeholder only retitles the window and keeps the loop running.
				if ("Select".equals(selected)) {
					shell.setText("Please select a valid Application ID");
				} else {
					ApplicationDialog.this.retVal = selected;
					// Closing disposes the shell, so the loop in run ends on either condition.
					shell.close();
					ApplicationDialog.this.flagOKButtonClicked = true;
				}
			}

			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

	}
	
}
