package com.fennomex.support.tools.bpd.actions;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.util.DescriptorAnalizer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class AnalyseDescriptor implements IObjectActionDelegate {
    public final static String cvsRevision = "$Revision: 1.2 $";

    private ISelection fCurrentSelection;

    private String type;

    static {
        Tracer.register(cvsRevision);
    }

    /**
     * Accessor method to get the current selection to analyse
     */
    protected ISelection getfCurrentSelection() {
        return fCurrentSelection;
    }

    /**
     * method to set the current selection to analyse
     */
    protected void setfCurrentSelection(ISelection fCurrentSelection) {
        this.fCurrentSelection = fCurrentSelection;
    }

    /**
     * Setter method to set the type of descriptor
     */
    protected void setType(String type) {
        this.type = type;
    }

    /**
     * Getter method to get the type of descriptor
     */
    protected String getType() {
        return type;
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    /**
     * Analyses the selected descriptors of the type given by the action id
     * 
     * @param action
     *            the action in the menu
     */
    public void run(IAction action) {
        if (action.getId().endsWith("AnalyseProductFeature")) {
            setType("Feature");
        } else if (action.getId().endsWith("AnalyseActivityStep")) {
            setType("Step");
        } else if (action.getId().endsWith("AnalyseAttributeType")) {
            setType("AttributeType");
        } else if (action.getId().endsWith("AnalyseCompositeBO")) {
            setType("CompositeBO");
        } else if (action.getId().endsWith("AnalyseRelationship")) {
            setType("Relationship");
        } else if (action.getId().endsWith("AnalyseFilter")) {
            setType("Filter");
        } else if (action.getId().endsWith("AnalyseExpression")) {
            setType("Expression");
        }
        DescriptorAnalizer da = new DescriptorAnalizer();
        da.analizeSelection(getType(), (IStructuredSelection) getfCurrentSelection());
    }

    /**
     * Selection changed event handler to handle when the selection has changed in the menu
     * 
     * @param action
     *            the action in the menu
     * @param selection
     *            the selection of the action
     */
    public void selectionChanged(IAction action, ISelection selection) {
        fCurrentSelection = selection;
    }
}
