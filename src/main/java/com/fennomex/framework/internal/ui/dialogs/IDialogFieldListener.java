/*
 * Single-method callback that receives the DialogField reporting a change.
 */
package com.fennomex.framework.internal.ui.dialogs;

public interface IDialogFieldListener {
  public abstract void dialogFieldChanged(DialogField field);
}
