/*
 * Four-button message dialog whose open() returns the index of the pressed button. For that reason
 * NO, NO_ALL, YES and YES_ALL must stay equal to the positions of their labels in BUTTONS.
 * openOverwriteDialog builds a dialog and opens it in one call. Closing the shell without pressing
 * a button returns SWT.DEFAULT rather than one of the four codes.
 */
package com.fennomex.framework.internal.ui.dialogs;

import com.fennomex.bankfusion.utils.Tracer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A simple message dialog with 4 options
 *
 */
public class OverwriteDialog extends MessageDialog implements IOverwriteDialog {
    public static final String cvsRevision = "$Revision: 1.6 $";
    static { Tracer.register(cvsRevision); }

    
    public static final int NO = 0;
    public static final int NO_ALL = 1;
    public static final int YES = 2;
    public static final int YES_ALL = 3;

    /**
     * Order is significant: index 0 is "No" and index 3 is "Yes to all", matching the constants
     * above.
     */
    private static final String[] BUTTONS = { "No", "No to All", "Yes", "Yes to all" };    
    
  public OverwriteDialog(
            Shell parentShell, 
            String dialogTitle, 
            String dialogMessage
        ) {
        // The null image and MessageDialog.NONE give no icon. The final 0 makes "No" the default
        // button, so pressing Enter answers NO.
        super(
            parentShell, 
            dialogTitle,
            null,
            dialogMessage, // dialogMessage
            MessageDialog.NONE, 
            BUTTONS,
            0); // default button index 
  }

    /**
     * This method opens the dialog, and returns either of
     * YES, YES_ALL, NO, NO_ALL;
     */
    public static int openOverwriteDialog(Shell shell, String title, String message) {        
        OverwriteDialog od = new OverwriteDialog(shell, title, message);
        return od.open();
    }
    
    /**
     * Delegates unchanged; the result is the button index described above.
     */
    public int open() {
        return super.open();
    }
	   
}
