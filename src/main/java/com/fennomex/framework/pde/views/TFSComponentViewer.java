/*
 * Tree viewer of components that implements both resource-change and type-hierarchy-change
 * listeners, forwarding each event to its content provider. Every constructor calls initViewer,
 * which builds the content provider, links it back to this viewer, installs it with a label
 * provider, and sets the provider's root as input. For change events, the provider updates first
 * and the tree then refreshes later on the display thread. fullRefresh rebuilds the provider's
 * data and refreshes straight away; partRefresh clears the tree items and refreshes.
 */
package com.fennomex.framework.pde.views;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.util.TFSComponentContentProvider;
import com.fennomex.framework.pde.util.TFSComponentLabelProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.ITypeHierarchyChangedListener;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

public class TFSComponentViewer extends TreeViewer implements ITypeHierarchyChangedListener,
        IResourceChangeListener {
    public static final String cvsRevision = "$Revision: 1.6 $";

    static {
        Tracer.register(cvsRevision);

    }

    private static final transient Log logger = LogFactory.getLog(TFSComponentViewer.class.getName());

    TFSComponentContentProvider tfsCompContProvider;

    public TFSComponentViewer(Composite parent) {
        super(parent);
        initViewer();
    }

    public TFSComponentViewer(Composite parent, int style) {
        super(parent, style);
        initViewer();
    }

    public TFSComponentViewer(Tree tree) {
        super(tree);
        initViewer();
    }

    private void initViewer() {
        tfsCompContProvider = new TFSComponentContentProvider(this);
        tfsCompContProvider.setViewer(this);
        setContentProvider(tfsCompContProvider);
        setLabelProvider(new TFSComponentLabelProvider());
        // Input is set only after the content provider is installed, because JFace hands a new
        // input to the current content provider.
        setInput(tfsCompContProvider.getRoot());
    }

    /**
     * The provider rebuilds its data first, then the viewer refreshes. The provider is not set
     * again: JFace would dispose it, which removes its resource and hierarchy listeners.
     */
    public void fullRefresh() {
        if (logger.isDebugEnabled()) logger.debug("Full refresh command received");
        tfsCompContProvider.fullRefresh();
        refresh();
    }

    public void partRefresh() {
        // Removing all items makes refresh recreate them from the provider without changing the
        // provider's data.
        getTree().removeAll();
        refresh();
    }

    /**
     * Every refresh path goes through here, including fullRefresh, partRefresh and the queued
     * event refreshes, so all are logged.
     */
    public void refresh() {
        if (logger.isDebugEnabled()) logger.debug("Refreshing Viewer");
        super.refresh();
        if (logger.isDebugEnabled()) logger.debug("Viewer Refreshed");
    }

    public void typeHierarchyChanged(org.eclipse.jdt.core.ITypeHierarchy typeHierarchy) {
        if (logger.isDebugEnabled())
                logger.debug("Type Hierachy Changed Evnent Received on "
                        + typeHierarchy.getType().getFullyQualifiedName());
        tfsCompContProvider.typeHierarchyChanged(typeHierarchy);
        // asyncExec queues the refresh on the display thread and returns at once, so the listener
        // never blocks waiting for the UI.
        getControl().getDisplay().asyncExec(this::refresh);
    }

    public void resourceChanged(IResourceChangeEvent event) {
        if (logger.isDebugEnabled()) logger.debug("Resource Changed Event Received");
        // As with hierarchy changes, the provider handles the event first, then the tree is
        // redrawn, on the UI thread as the listeners may run on any thread.
        tfsCompContProvider.resourceChanged(event);
        getControl().getDisplay().asyncExec(this::refresh);
    }
}
