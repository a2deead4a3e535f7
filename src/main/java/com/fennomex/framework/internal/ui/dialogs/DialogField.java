package com.fennomex.framework.internal.ui.dialogs;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * A field of a dialog: a labelled value holder that tells its listener when its value changes.
 * The field itself is passed to the listener and adapter callbacks.
 */
public class DialogField {

    public static final String cvsRevision = "$Revision: 1.1 $";
    static {
        Tracer.register(cvsRevision);
    }

    private String labelText = "";

    private IDialogFieldListener dialogFieldListener;

    /**
     * @param labelText the text of the field's label
     */
    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public String getLabelText() {
        return labelText;
    }

    /**
     * @param listener told of every change of the field's value; replaces an earlier listener
     */
    public void setDialogFieldListener(IDialogFieldListener listener) {
        dialogFieldListener = listener;
    }

    /**
     * Tells the listener, if any, that the field's value has changed.
     */
    public void dialogFieldChanged() {
        if (dialogFieldListener != null) {
            dialogFieldListener.dialogFieldChanged(this);
        }
    }
}
