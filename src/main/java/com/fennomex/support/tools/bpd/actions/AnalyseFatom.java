/*
 * Eclipse object-action delegate that passes the cached structured selection to a descriptor
 * analyser. The analysis kind comes from the suffix of the invoking action's id. run relies on an
 * earlier selectionChanged call to have stored a selection.
 */
package com.fennomex.support.tools.bpd.actions;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.util.DescriptorAnalizer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class AnalyseFatom implements IObjectActionDelegate {

    public final static String cvsRevision = "$Revision: 1.5 $";

    private IStructuredSelection selection;

    static {
        Tracer.register(cvsRevision);
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {

    }

    public void run(IAction action) {
        String type;
        // An id ending in AnalyseProductFeature gives "Feature" and one ending in
        // AnalyseActivityStep gives "Step". Any other id falls through to "Filter".
        if (action.getId().endsWith("AnalyseProductFeature")) {
            type = "Feature";
        } else if (action.getId().endsWith("AnalyseActivityStep")) {
            type = "Step";
        } else {
            type = "Filter";
        }
        DescriptorAnalizer da = new DescriptorAnalizer();
        da.analizeSelection(type, selection);
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // Non-structured selections are ignored, so the previously cached selection, or null,
        // stays in place.
        if (selection instanceof IStructuredSelection) {
            this.selection = (IStructuredSelection) selection;
        }
    }

}
