/*
 * Eclipse view that shows business-process components in a BPComponentViewer and offers a context
 * menu acting on the shared FennomexPDEPlugin.currentSteps map. From that menu, selected nodes can
 * be removed, the map cleared, or the matching workspace resources selected in the Resource
 * Navigator. createPartControl must build the viewer first, because the actions and the menu both
 * use it. The view listens to the viewer's selection and enables or disables the remove and select
 * actions from the names and parents of the selected nodes.
 */
package com.fennomex.support.tools.bpd.ui;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.support.tools.bpd.BPComponent;
import com.fennomex.support.tools.bpd.BPComponentViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.navigator.ResourceNavigator;

/**
 * Workbench view showing analysed business process components, with context
 * menu actions to remove nodes, clear the view and select the matching
 * resources in the resource navigator.
 */

public class BPAnalyseView extends ViewPart implements ISelectionChangedListener {

    public static final String cvsRevision = "$Revision: 1.9 $";
    /**
     * Registers the CVS revision with the tracer.
     */
    static {
        Tracer.register(cvsRevision);
    }

    /**
     * Only exposed through the getter and setter; the actions below work on
     * FennomexPDEPlugin.currentSteps.
     */
    private HashMap steps = new HashMap();
    /**
     * Null until createPartControl runs, so the actions and getBpCompView depend on that call
     * having happened.
     */
    BPComponentViewer bpCompView = null;

    /**
     * Built by makeActions. selectionChanged toggles all three, and removeAll disables all three
     * after clearing.
     */
    Action removeAction, selectionAction, removeAll;

    /**
     * The constructor.
     */
    public BPAnalyseView() {
    }

    /**
     * This is a callback that will allow us to create the viewer and initialise
     * it.
     */
    public void createPartControl(Composite parent) {
        bpCompView = new BPComponentViewer(parent);
        bpCompView.addSelectionChangedListener(this);
        makeActions();

        hookContextMenu();
    }

    public void setFocus() {
    }

    /**
     * Workbench-part selections are ignored; only the viewer's SelectionChangedEvent overload
     * below updates the actions.
     */
    public void selectionChanged(IWorkbenchPart part, ISelection sel) {

    }

    public HashMap getSteps() {
        return steps;
    }

    public void setSteps(HashMap steps) {
        this.steps = steps;
    }

    public BPComponentViewer getBpCompView() {
        return bpCompView;
    }

    private void makeActions() {
        removeAction = new Action() {
            public void run() {
                // The cast and the per-element cast below expect a structured selection holding
                // only BPComponent nodes.
                ISelection selection = bpCompView.getSelection();
                Iterator i = ((IStructuredSelection) selection).iterator();
                while (i.hasNext()) {
                    BPComponent node = (BPComponent) i.next();
                    // Top-level nodes are keyed by id in currentSteps; a child is removed by name
                    // from the Hashtable stored under its parent's id, if that entry is still present.
                    if (node.getParent() == null) {
                        FennomexPDEPlugin.currentSteps.remove(node.getId());
                    } else {
                        Hashtable children = (Hashtable) FennomexPDEPlugin.currentSteps.get(((BPComponent) node.getParent()).getId());
                        if (children != null) {
                            children.remove(node.getName());
                        }
                    }
                    // The node is also taken out of the viewer, so it leaves the display as well
                    // as currentSteps.
                    bpCompView.remove(node);
                }
            }
        };
        removeAction.setText("Remove From View");
        removeAction.setToolTipText("Remove selected node");
        removeAction.setEnabled(false);
        removeAll = new Action() {
            public void run() {
                // Clearing the shared map and refreshing leaves the viewer empty. All three
                // actions then stay disabled until a non-empty selection re-enables them.
                FennomexPDEPlugin.currentSteps.clear();
                bpCompView.refresh();
                removeAll.setEnabled(false);
                removeAction.setEnabled(false);
                selectionAction.setEnabled(false);
            }
        };
        removeAll.setText("Clear View");
        removeAll.setToolTipText("Clears All");

        removeAll.setEnabled(true);
        selectionAction = new Action() {
            public void run() {
                ISelection selection = bpCompView.getSelection();
                Iterator i = ((IStructuredSelection) selection).iterator();
                ArrayList al = new ArrayList();
                while (i.hasNext()) {
                    BPComponent node = (BPComponent) i.next();
                    // Node names are used as workspace paths. selectionChanged enables this action
                    // only when every name starts with "/" and ends in .bfg or .bpc, for example
                    // "/proj/flows/a.bfg".
                    IPath path = new Path(node.getName());
                    // findMember returns null when nothing exists at the path, and that null is
                    // still added to the list.
                    IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
                    al.add(resource);

                }
                try {
                    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    // showView opens or activates the Resource Navigator; the cast expects the
                    // view with this id to be a ResourceNavigator.
                    ResourceNavigator vPart = (ResourceNavigator) page.showView("org.eclipse.ui.views.ResourceNavigator");
                    vPart.selectReveal(new StructuredSelection(al));
                } catch (PartInitException e) {

                    // If the navigator cannot be opened, the error is only printed to standard
                    // error and nothing is selected.
                    e.printStackTrace();
                }
            }
        };
        selectionAction.setText("Select Resource");
        selectionAction.setToolTipText("Select Resources");
        selectionAction.setEnabled(false);
    }

    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // The menu is emptied before each showing, so fillContextMenu rebuilds it from the current
        // actions every time it opens.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);

            }
        });
        Menu menu = menuMgr.createContextMenu(bpCompView.getControl());
        bpCompView.getControl().setMenu(menu);
        // Registering with the site lets other plug-ins contribute entries to this menu, in the
        // Additions group that fillContextMenu adds.
        getSite().registerContextMenu(menuMgr, bpCompView);
    }

    void fillContextMenu(IMenuManager manager) {
        manager.add(removeAction);
        manager.add(selectionAction);
        manager.add(removeAll);
        // Other plug-ins can contribute their actions here
        manager.add(new Separator("Additions"));
    }

    public void selectionChanged(SelectionChangedEvent event) {
        ISelection sel = event.getSelection();
        Iterator i = ((IStructuredSelection) sel).iterator();
        // Both flags start true and can only be switched off; the loop stops as soon as both are
        // false.
        boolean removeEnabled = true;
        boolean selectEnabled = true;
        // A non-empty selection re-enables removeAll after a clear. An empty selection disables
        // remove and select but leaves removeAll unchanged.
        if (!sel.isEmpty()) {
            removeAll.setEnabled(true);
            while ((removeEnabled || selectEnabled) && i.hasNext()) {
                BPComponent node = (BPComponent) i.next();
                if (selectEnabled) {
                    // Select stays enabled only while every name starts with "/" and ends in .bfg
                    // or .bpc: "/p/a.bpc" passes, while "a.bpc" or "/p/a.xml" turns it off.
                    if (!(node.getName().endsWith(".bfg") || node.getName().endsWith(".bpc"))
                            || !node.getName().startsWith("/")) {
                        selectEnabled = false;
                    }
                }
                if (removeEnabled) {
                    // Remove stays enabled for top-level nodes, and for child nodes only when
                    // their name passes the same path test; a child named "x" disables it for the
                    // whole selection.
                    if (node.getParent() == null
                            || ((node.getName().endsWith(".bfg") || node.getName().endsWith(".bpc")) && node.getName().startsWith(
                                    "/"))) {

                    } else {
                        removeEnabled = false;
                    }
                }
            }
        } else {
            removeEnabled = false;
            selectEnabled = false;
        }
        selectionAction.setEnabled(selectEnabled);
        removeAction.setEnabled(removeEnabled);
    }

}
