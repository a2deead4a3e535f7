package com.fennomex.bankfusion.categorisation.actions;

import com.fennomex.bankfusion.categorisation.CategoryManager;
import com.fennomex.bankfusion.utils.Tracer;
import com.oblatro.bankfusion.common.runtimeworkbench.CategoryDT;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;

/**
 * "Add Category": asks for a name and adds a category below the selected one, which must not be
 * mandatory.
 */
public class AddCategoryAction extends Action {

    public static final String cvsRevision = "$Revision: 1.1 $";
    static {
        Tracer.register(cvsRevision);
    }

    private TreeViewer viewer;

    private CategoryDT selected;

    public AddCategoryAction() {
        super("Add Category");
        setEnabled(false);
    }

    /**
     * @param viewer the category tree the action works on
     */
    public void setViewer(TreeViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Enables the action when the first selected element is a category that is not mandatory.
     */
    public void update(StructuredSelection selection) {
        Object first = selection == null ? null : selection.getFirstElement();
        selected = first instanceof CategoryDT && !((CategoryDT) first).isMandatory() ? (CategoryDT) first : null;
        setEnabled(selected != null);
    }

    public void run() {
        if (selected == null) {
            return;
        }
        InputDialog dialog = new InputDialog(viewer.getControl().getShell(), "Add Category",
                "Name of the new category below \"" + selected.getDisplayName() + "\":", "", new IInputValidator() {
                    public String isValid(String newText) {
                        return newText.trim().length() == 0 ? "Enter a name" : null;
                    }
                });
        if (dialog.open() != Window.OK) {
            return;
        }
        CategoryDT category = CategoryManager.getInstance().addCategory(selected, dialog.getValue().trim());
        viewer.refresh(selected);
        viewer.setExpandedState(selected, true);
        viewer.setSelection(new StructuredSelection(category), true);
    }
}
