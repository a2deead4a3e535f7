package com.fennomex.bankfusion.categorisation.actions;

import com.fennomex.bankfusion.categorisation.CategoryManager;
import com.fennomex.bankfusion.utils.Tracer;
import com.oblatro.bankfusion.common.runtimeworkbench.CategoryDT;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * "Delete Category": after confirmation removes the selected category and those below it. Root and
 * mandatory categories can't be deleted.
 */
public class DeleteCategoryAction extends Action {

    public static final String cvsRevision = "$Revision: 1.1 $";
    static {
        Tracer.register(cvsRevision);
    }

    private TreeViewer viewer;

    private CategoryDT selected;

    public DeleteCategoryAction() {
        super("Delete Category");
        setEnabled(false);
    }

    /**
     * @param viewer the category tree the action works on
     */
    public void setViewer(TreeViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Enables the action when the first selected element is a category that is neither a root nor
     * mandatory.
     */
    public void update(StructuredSelection selection) {
        Object first = selection == null ? null : selection.getFirstElement();
        selected = first instanceof CategoryDT && !((CategoryDT) first).isMandatory()
                && !CategoryDT.ROOT_PARENT_ID.equals(((CategoryDT) first).getParentId()) ? (CategoryDT) first : null;
        setEnabled(selected != null);
    }

    public void run() {
        if (selected == null || !MessageDialog.openConfirm(viewer.getControl().getShell(), "Delete Category",
                "Delete the category \"" + selected.getDisplayName() + "\" and the categories below it?")) {
            return;
        }
        CategoryManager.getInstance().deleteCategory(selected);
        selected = null;
        setEnabled(false);
        viewer.refresh();
    }
}
