package com.fennomex.support.tools.bpd.ui;

import com.fennomex.bankfusion.core.MetaDataEnum;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.Arrays;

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

/**
 * 
 * $Id$
 */

public class BPSearchDialog extends Dialog {

    public static final String cvsRevision = "$Revision: 1.6 $";
    private String title;
    private Text fParent;
    private Text fValue;
    /**
     * "*" is shown initially unless a value was preset, and is what the getters return if OK was
     * never pressed and nothing was preset; cancel keeps the previous values.
     */
    private String parent = "*";
    private String key = "*";
    private String value = "*";
    private Combo fKey;
    private boolean isOkPressed = false;
    /**
     * Only stored and returned; the dialog itself never reads it.
     */
    private String forcedDefaultServer = "";

    /**
     * Registers the CVS revision with the tracer.
     */
    static {
        Tracer.register(cvsRevision);
    }

    public BPSearchDialog(Shell parentShell) {
        super(parentShell);
        this.title = "Search Parameters ";
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
    }

    /**
     * Creates the dialog area with the parent, value and key search fields.
     */
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout gl = new GridLayout();
        // Two columns, so each label sits beside its field.
        gl.numColumns = 2;
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        Label lblParent = new Label(composite, SWT.NONE);
        lblParent.setText("Parent   ");
        fParent = new Text(composite, SWT.BORDER);

        fParent.setLayoutData(gd);
        fParent.setText(this.parent);
        Label lblValue = new Label(composite, SWT.NONE);
        lblValue.setText("Value   ");
        fValue = new Text(composite, SWT.BORDER);
        fValue.setText(value);
        // Each control gets its own GridData, since SWT layout data must not be shared between
        // controls.
        gd = new GridData(GridData.FILL_HORIZONTAL);
        fValue.setLayoutData(gd);

        Label lblserver = new Label(composite, SWT.NONE);
        lblserver.setText("Key   ");
        // Without READ_ONLY the combo is editable, so the key can be any typed text, not only a
        // listed name.
        fKey = new Combo(composite, SWT.BORDER | SWT.DROP_DOWN);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        fKey.setLayoutData(gd);
        // NAMES must hold at least one entry; its first entry is replaced by "*" and the rest are
        // copied.
        String[] tmpArray = new String[MetaDataEnum.NAMES.length];
        tmpArray[0] = "*";
        for (int i = 1; i < MetaDataEnum.NAMES.length; i++) {
            tmpArray[i] = MetaDataEnum.NAMES[i];
        }
        // Sorting is by char code, so "*" (code 42) comes before any name starting with a letter
        // or digit.
        Arrays.sort(tmpArray);
        fKey.setItems(tmpArray);
        fKey.setText(key);
        composite.setLayout(gl);
        composite.layout(true);
        return composite;
    }

    protected void okPressed() {
        // Widget text is copied here because the widgets are disposed once the dialog closes; the
        // getters return these copies.
        parent = fParent.getText();
        value = fValue.getText();
        key = fKey.getText();
        isOkPressed = true;
        super.okPressed();
    }

    protected void cancelPressed() {
        isOkPressed = false;
        super.cancelPressed();
    }

    public boolean getIsOkPressed() {
        return this.isOkPressed;
    }

    /**
     * @return Returns the value.
     */
    public String getValue() {
        return value;
    }

    /**
     * @return Returns the key.
     */
    public String getKey() {
        return key;
    }

    /**
     * @return Returns the parent.
     */
    public String getparent() {
        return parent;
    }

    /**
     * @param server
     *            The key text to set.
     */
    public void setServer(String server) {
        // This writes to the widget only, so it works only while the dialog area exists, and the
        // key is taken only when OK is pressed.
        fKey.setText(server);
    }

    /**
     * @param parent
     *            The parent to set.
     */
    public void setparent(String parent) {
        this.parent = parent;
        if (fParent != null && !fParent.isDisposed()) {
            fParent.setText(parent);
        }
    }

    /**
     * @return Returns the forcedDefaultServer.
     */
    public String getForcedDefaultServer() {
        return forcedDefaultServer;
    }

    /**
     * @param forcedDefaultServer
     *            The forcedDefaultServer to set.
     */
    public void setForcedDefaultServer(String forcedDefaultServer) {
        this.forcedDefaultServer = forcedDefaultServer;
    }

}
