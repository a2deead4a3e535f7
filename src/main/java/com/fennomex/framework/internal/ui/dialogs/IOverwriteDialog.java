/*
 * Dialog abstraction whose open() hands back the user's choice as an int code.
 */
package com.fennomex.framework.internal.ui.dialogs;

public interface IOverwriteDialog {
    public int open();
}
