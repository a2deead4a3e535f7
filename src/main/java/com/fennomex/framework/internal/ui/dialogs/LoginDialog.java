/*
 * Dialog that collects a user ID and a masked password into a Hashtable supplied by the caller.
 * The constructor keeps the table. createDialogArea builds two label/text rows in a two-column
 * grid of equal-width columns. okPressed fills the table and sets the OK flag before the dialog
 * closes, so callers check getIsOkPressed after open returns to tell OK from cancel.
 */
package com.fennomex.framework.internal.ui.dialogs;

import com.fennomex.bankfusion.utils.Tracer;

import java.util.Hashtable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LoginDialog extends Dialog {
	public static final String cvsRevision = "$Revision: 1.3 $";
    static { Tracer.register(cvsRevision); }

	private String title;
	private Text username;
	private Text password;
	private Hashtable data;
	private boolean isOkPressed = false;
	
  public LoginDialog(Shell parentShell, String title, Hashtable data) {
    super(parentShell);
    this.title = title;
    this.data = data;
  }
  
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(title);
  }

  
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    GridLayout gl = new GridLayout();
    gl.numColumns = 2;
    gl.makeColumnsEqualWidth = true;
    composite.setLayout(gl);
    Label lbluid = new Label(composite, SWT.NONE);
    lbluid.setText("User ID   ");
    username = new Text(composite, SWT.BORDER);
    Label lblpwd = new Label(composite, SWT.NONE);
    lblpwd.setText("Password   ");
    password = new Text(composite, SWT.BORDER);
    // Every typed character is shown as an asterisk.
    password.setEchoChar("*".toCharArray()[0]);
    return composite;
  }
  
  protected void okPressed() {
    // Clearing first leaves the table holding exactly the "username" and "password" keys, dropping
    // anything the caller put in earlier.
    data.clear();
    data.put("username", username.getText());
    data.put("password", password.getText());
    // Set before the superclass closes the dialog; cancel is not overridden, so on cancel the flag
    // keeps its initial false.
    isOkPressed = true;
    super.okPressed();
  }

public boolean getIsOkPressed() {
    return isOkPressed;
}

public Hashtable getData() {
    return data;
}

public void setData(Hashtable hashtable) {
    data = hashtable;
}
}
