/*
 * Dialog that asks for a user ID, a masked password and a server chosen from a supplied list, then
 * copies the three values into fields that stay readable after the widgets are gone. The
 * constructor stores the server list. createDialogArea builds three label/input rows and fills a
 * read-only combo. okPressed snapshots the widget texts and sets the OK flag, and cancelPressed
 * clears it. The three getters return null until OK has been pressed.
 */
package com.fennomex.framework.internal.ui.dialogs;

import com.fennomex.bankfusion.utils.Tracer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SWTLoginDialog extends Dialog {
	public static final String cvsRevision = "$Revision: 1.4 $";
    static { Tracer.register(cvsRevision); }

	private String title;
	private Text fUserid;
	private Text fPassword;
	/**
	 * These three strings are written only in okPressed, so they are the only values that survive
	 * disposal of the widgets.
	 */
	private String userID;
	private String server;
	private String password;
	private Combo fServer;
	/**
	 * Must be non-null when the dialog area is built; its order becomes the combo order, and entry
	 * 0 is the default choice.
	 */
	private String [] activeServerList;
	private boolean isOkPressed = false;
	
	// when set, the server combo shows this value and is disabled
	private String forcedDefaultServer = "";
	
  /**
   * No widgets exist yet here, so setUserid and setServer cannot be called until createDialogArea
   * has run; before then the widget fields are null.
   */
  public SWTLoginDialog(Shell parentShell, String title, String [] activeServerList) {
    super(parentShell);
    this.title = title;
    this.activeServerList = activeServerList;
  }
  
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(title);
  }
  
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    GridLayout gl = new GridLayout();
    gl.numColumns = 2; 
    // Each control gets its own GridData instance, because SWT layout data must not be shared
    // between controls; that is why gd is re-created for the password and server fields.
    GridData gd = new GridData (GridData.FILL_HORIZONTAL);
    Label lbluid = new Label(composite, SWT.NONE);
    lbluid.setText("User ID   ");
    fUserid = new Text(composite, SWT.BORDER);
    fUserid.setLayoutData(gd);
    Label lblpwd = new Label(composite, SWT.NONE);
    lblpwd.setText("Password   ");
    fPassword = new Text(composite, SWT.BORDER);
    gd = new GridData (GridData.FILL_HORIZONTAL);
    fPassword.setLayoutData(gd);
	fPassword.setEchoChar("*".toCharArray()[0]);
    Label lblserver = new Label(composite, SWT.NONE);
    lblserver.setText("Server   ");
    fServer = new Combo (composite, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    fServer.setLayoutData(gd);    
    for (int i=0; i < activeServerList.length; i++){
    	fServer.add(activeServerList[i]);
    }
	// The value is read only while the dialog area is being built, so setForcedDefaultServer must
	// be called before open. The empty string means "not forced", and a null value would throw
	// here, so clear it with "" rather than null.
	if (!forcedDefaultServer.equals("")) {
		fServer.setText(forcedDefaultServer);
		// Disabled, so the user cannot change it; okPressed still reads the forced text as the
		// server.
		fServer.setEnabled(false);
	} else {
		// With an empty server list there is no item 0, and the combo is left with no selection.
		fServer.select(0);
	}	
	
	// Two columns pair each label with the input created after it.
	composite.setLayout(gl);
	composite.layout(true);
    return composite;
  }
  
  protected void okPressed() {
    userID = fUserid.getText();
    password = fPassword.getText();
    // Reads the combo's current text, which is either the user's choice or the forced default.
    server = fServer.getText();
    isOkPressed = true;
    super.okPressed();
  }
  
  protected void cancelPressed() {  
	// Resetting explicitly means a dialog reopened after an earlier OK still reports false when
	// cancelled.
	isOkPressed = false;  	
  	super.cancelPressed();  	
  }
  
public boolean getIsOkPressed() {
    return isOkPressed;
}

/**
 * @return the password
 */
public String getPassword() {
	return password;
}

/**
 * @return the server
 */
public String getServer() {
	return server;
}

/**
 * @return the userid
 */
public String getUserid() {
	return userID;
}

/**
 * @param server the server to set
 */
public void setServer(String server) {
	// Writes to the widget, not to the server field; getServer changes only after okPressed.
	fServer.setText(server);
}

/**
 * @param userid the userid to set
 */
public void setUserid(String userid) {
	// Likewise updates only the text box; getUserid keeps its old value until okPressed.
	fUserid.setText(userid);
}

public String getForcedDefaultServer() {
	return forcedDefaultServer;
}

public void setForcedDefaultServer(String forcedDefaultServer) {
	this.forcedDefaultServer = forcedDefaultServer;
}

}
