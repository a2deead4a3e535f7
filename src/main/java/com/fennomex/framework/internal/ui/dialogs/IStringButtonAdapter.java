/*
 * Callback that receives the DialogField whose change control was pressed.
 */
package com.fennomex.framework.internal.ui.dialogs;

public interface IStringButtonAdapter {
  public abstract void changeControlPressed(DialogField field);
}
