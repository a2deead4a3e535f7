/*
 * Shows a tree of components in a workbench view, with a context menu and a toolbar refresh
 * button. createPartControl builds the TFSComponentViewer and a MenuManager that is emptied and
 * refilled by menuAboutToShow each time it opens. It also registers the menu with the site so
 * other plug-ins can add items, and puts a BankFusionViewRefresh action, given this view, on the
 * toolbar. refreshview passes the request to the viewer's fullRefresh.
 */
package com.fennomex.framework.pde.views;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.TFSComponentTreeItem;
import com.fennomex.framework.pde.actions.BankFusionViewRefresh;
import com.fennomex.framework.pde.actions.LaunchBPDAction;
import com.fennomex.framework.pde.actions.PublishTFSComponent;
import com.fennomex.framework.pde.actions.TestTFSComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.part.ViewPart;

/**
 * BankfusionView is the class associated with show view 'BankFusion'
 * 
 */
public class BankFusionView extends ViewPart implements ISetSelectionTarget, IMenuListener {
    public static final String cvsRevision = "$Revision: 1.7 $";

    static {
        Tracer.register(cvsRevision);

    }

    private static final transient Log logger = LogFactory.getLog(BankFusionView.class.getName());

    /**
     * Created in createPartControl; menuAboutToShow and refreshview use it without a null check,
     * so they rely on the part control having been built first.
     */
    private TFSComponentViewer fTFSCompView;

    private Menu fContextMenu;

    public void setFocus() {
    }

    public void createPartControl(Composite parent) {
        fTFSCompView = new TFSComponentViewer(parent);
        MenuManager menuMgr = new MenuManager("#PopupMenu", getSite().getId());
        // The menu is cleared before each showing, so menuAboutToShow must add every item again,
        // including the "additions" marker, or items would pile up across openings.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(this);
        fContextMenu = menuMgr.createContextMenu(fTFSCompView.getTree());
        fTFSCompView.getTree().setMenu(fContextMenu);
        // The viewer is registered as the selection provider, so contributed menu actions see the
        // tree selection.
        getSite().registerContextMenu(menuMgr.getId(), menuMgr, fTFSCompView);
        IToolBarManager tbmanager = getViewSite().getActionBars().getToolBarManager();
        BankFusionViewRefresh bfv = new BankFusionViewRefresh(this);
        tbmanager.add(bfv);
        // Needed so the newly added toolbar action is actually shown.
        getViewSite().getActionBars().updateActionBars();
    }

    public void menuAboutToShow(IMenuManager menu) {

        // Added first on every showing because the menu was just cleared; contributions from other
        // plug-ins are placed in this group.
        menu.add(new GroupMarker("additions"));
        IStructuredSelection selection = (IStructuredSelection) fTFSCompView.getSelection();
        boolean selectionHasElements = !selection.isEmpty();
        Object element = selection.getFirstElement();
        // Component actions appear only for a single leaf TFSComponentTreeItem. With two items
        // selected, an expandable node, or an empty selection (getFirstElement gives null, which
        // fails instanceof), only the additions group is offered.
        if ((selection.size() == 1) && (fTFSCompView.isExpandable(element) == false)
                && (element instanceof TFSComponentTreeItem)) {
            TFSComponentTreeItem tfscomp = (TFSComponentTreeItem) element;
            menu.add(new GroupMarker("TFS"));
            // This action and the BFTC one below differ only in the class name passed as the third
            // argument.
            TestTFSComponent testFatomAction = new TestTFSComponent(tfscomp.getCompProjet(), tfscomp
                    .getClassWithPackage(), "com.fennomex.framework.pde.tester.SWTFatomTester");
            testFatomAction.setText("Test In Default Environment");
            TestTFSComponent launchBFTCAction = new TestTFSComponent(tfscomp.getCompProjet(), tfscomp
                    .getClassWithPackage(), "com.fennomex.bankfusion.bftc.BFTCFrame");
            launchBFTCAction.setText("Launch BFTC" );
            PublishTFSComponent pubAction = new PublishTFSComponent(tfscomp.getCompProjet(), tfscomp
                    .getClassWithPackage(), getSite().getShell());
            pubAction.setText("Publish to Default Environment");
            LaunchBPDAction launchBPDAction = new LaunchBPDAction(tfscomp.getCompProjet(), "");
            launchBPDAction.setText("Launch Micro-flow");
            // The menu follows the append order: test, publish, BFTC, micro-flow. That order is
            // not the order in which the actions are created above.
            menu.appendToGroup("TFS", testFatomAction);
            menu.appendToGroup("TFS", pubAction);
            menu.appendToGroup("TFS", launchBFTCAction);
            menu.appendToGroup("TFS", launchBPDAction);
        }
    }

    public void selectReveal(ISelection selection) {
    }

    private class TestTFSComp extends Action {

        String comp;

        public TestTFSComp(String comp) {
            this.comp = comp;
        }

        public void run() {
            if (comp.compareToIgnoreCase("Fatom") == 0) {

            }
        }

    }

    public void refreshview() {
        if (logger.isDebugEnabled()) logger.debug("Refresh Called from the toolbar");
        fTFSCompView.fullRefresh();
    }
}
