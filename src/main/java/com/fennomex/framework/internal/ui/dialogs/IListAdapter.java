/*
 * Callbacks for a list field: one reports a custom button press with its index, the other a
 * selection change.
 */
package com.fennomex.framework.internal.ui.dialogs;

public interface IListAdapter {
  public abstract void customButtonPressed(DialogField field, int index);
  public abstract void selectionChanged(DialogField field);
}
