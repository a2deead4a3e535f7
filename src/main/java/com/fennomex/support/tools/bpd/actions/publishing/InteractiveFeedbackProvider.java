package com.fennomex.support.tools.bpd.actions.publishing;

import com.fennomex.bankfusion.utils.Tracer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Feedback provider for the GUI.  Shows the publishing feedback as Dialog
 * message boxes.
 * 
 *  
 */
public class InteractiveFeedbackProvider implements FeedbackProvider {
	
    /** CVS Revision comment for source control compatibility */
    public static final String cvsRevision = "$Revision: 1.3 $";
    
    /** Register with Tracer class */
    static {
        
        Tracer.register(cvsRevision);
    }
	
    /** Shell in which feedback boxes are displayed */
	private Shell shell;
	
	/** Constructor method.  Takes the shell in which feedback boxes should be displayed */
	public InteractiveFeedbackProvider(Shell shell) {
		setShell(shell);
	}

	/** Retrieve the shell */
	private Shell getShell() {
		return shell;
	}

	/** Set the shell */
	private void setShell(Shell shell) {
		this.shell = shell;
	}

	/**
	 * @see com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider#provideErrorMessage(java.lang.String,
	 *      java.lang.String)
	 */
	public void provideErrorMessage(final String title, final String message) {
		// syncExec runs the dialog on the UI thread, so publishing code on a background thread may
		// call this. The caller blocks until the dialog is closed.
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				MessageDialog.openError(getShell(), title, message);
				
			}
			});
		
	}

	/**
	 * @see com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider#provideWarningMessage(java.lang.String,
	 *      java.lang.String)
	 */
	public void provideWarningMessage(final String title, final String message) {
		// Same UI-thread handling as provideErrorMessage.
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				MessageDialog.openWarning(getShell(), title, message);
				
			}
			});
		
	}

	/**
	 * @see com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider#provideInformationMessage(java.lang.String,
	 *      java.lang.String)
	 */
	public void provideInformationMessage(final String title, final String message) {
		// Same UI-thread handling as provideErrorMessage.
		Display.getDefault().syncExec(new Runnable() {
		
			public void run() {
				MessageDialog.openInformation(getShell(), title, message);
				
			}
			});

	}

}
