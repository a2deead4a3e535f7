package com.fennomex.framework.pde.util;

import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.support.tools.bpd.TraverseBPDiagram;
import com.fennomex.support.tools.bpd.ui.BPAnalyseView;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Finds where the selected descriptors (or fatom classes) are used: every micro-flow (*.bfg) of the
 * workspace, and for features also every product (*.bpc), is searched for metadata values that are
 * the descriptor's resource id (for a fatom's .java: values that hold its name). The result goes
 * into {@link FennomexPDEPlugin#currentSteps} under the resource id, as a Hashtable from the
 * workspace path of each file that uses it to the matching metadata, and the analyse view shows it.
 */
public class DescriptorAnalizer {

    public static final String cvsRevision = "$Revision: 1.1 $";
    static {
        Tracer.register(cvsRevision);
    }

    private static final Log LOG = LogFactory.getLog(DescriptorAnalizer.class.getName());

    /** Id of the analyse view (its class name, as registered in plugin.xml). */
    public static final String ANALYSE_VIEW_ID = BPAnalyseView.class.getName();

    /**
     * Analyses the selected files and shows the result in the analyse view.
     *
     * @param type the kind of descriptor: Step, Feature, Filter, AttributeType, CompositeBO,
     *            Relationship or Expression
     * @param selection the selected files; nothing is done when it is null or empty
     */
    public void analizeSelection(final String type, final IStructuredSelection selection) {
        if (selection == null || selection.isEmpty()) {
            return;
        }
        Runnable analysis = new Runnable() {
            public void run() {
                analyse(type, selection);
            }
        };
        Display display = Display.getCurrent();
        if (display != null) {
            BusyIndicator.showWhile(display, analysis);
            showResult();
        } else {
            analysis.run();
        }
    }

    private void analyse(String type, IStructuredSelection selection) {
        final List usingFiles = new ArrayList();
        final boolean withProducts = "Feature".equals(type);
        try {
            ResourcesPlugin.getWorkspace().getRoot().accept(new IResourceProxyVisitor() {
                public boolean visit(IResourceProxy proxy) {
                    if (proxy.getType() == IResource.FILE
                            && (proxy.getName().endsWith(".bfg") || (withProducts && proxy.getName().endsWith(".bpc")))) {
                        usingFiles.add(proxy.requestResource());
                    }
                    return true;
                }
            }, IResource.NONE);
        } catch (CoreException e) {
            LOG.error("Cannot list the micro-flows of the workspace", e);
        }
        List contents = new ArrayList();
        for (int i = 0; i < usingFiles.size(); i++) {
            contents.add(readObject((IFile) usingFiles.get(i)));
        }
        for (IFile file : BPDUtil.getListStructuredSelection(selection)) {
            String resourceId = getResourceId(file);
            Hashtable usages = new Hashtable();
            for (int i = 0; i < usingFiles.size(); i++) {
                IFile usingFile = (IFile) usingFiles.get(i);
                Object content = contents.get(i);
                if (content == null) {
                    continue;
                }
                Hashtable hits = new Hashtable();
                TraverseBPDiagram search = new TraverseBPDiagram("*", resourceId, "*");
                String name = usingFile.getName().substring(0, usingFile.getName().lastIndexOf('.'));
                try {
                    if ("bfg".equals(usingFile.getFileExtension())) {
                        hits = search.traverse(name, content);
                    } else {
                        search.displaytraverseMetaData(name, name, content, hits);
                    }
                } catch (RuntimeException e) {
                    LOG.error("Cannot search " + usingFile.getFullPath(), e);
                }
                // a descriptor is used where a value is its resource id; a fatom's class name is
                // held inside longer values (qualified names), so for a .java any value holding it counts
                if (!"java".equals(file.getFileExtension())) {
                    keepExact(hits, resourceId);
                }
                if (!hits.isEmpty()) {
                    usages.put(usingFile.getFullPath().toString(), hits);
                }
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug(type + " " + resourceId + " is used in " + usages.size() + " files");
            }
            FennomexPDEPlugin.currentSteps.put(resourceId, usages);
        }
    }

    /**
     * Drops from a tree of search hits every value that is not the resource id itself, and the
     * branches left empty.
     *
     * @return true when a hit is left
     */
    private static boolean keepExact(Hashtable hits, String resourceId) {
        for (Iterator it = hits.values().iterator(); it.hasNext();) {
            Object hit = it.next();
            if (hit instanceof Hashtable ? !keepExact((Hashtable) hit, resourceId) : !resourceId.equals(hit)) {
                it.remove();
            }
        }
        return !hits.isEmpty();
    }

    /**
     * @return the resource id of a serialized descriptor, else the file name without its extension
     */
    private String getResourceId(IFile file) {
        Object content = readObject(file);
        if (content instanceof Wrapper && ((Wrapper) content).getResourceID() != null) {
            return ((Wrapper) content).getResourceID();
        }
        String name = file.getName();
        return file.getFileExtension() == null ? name : name.substring(0, name.length() - file.getFileExtension().length() - 1);
    }

    /**
     * @return the serialized object the file holds, null if it holds none that can be read
     */
    private Object readObject(IFile file) {
        try (InputStream in = file.getContents(true); ObjectInputStream objectIn = new ObjectInputStream(in)) {
            objectIn.setObjectInputFilter(BPDUtil.DESCRIPTOR_CLASSES);
            return objectIn.readObject();
        } catch (Exception e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(file.getFullPath() + " holds no readable object: " + e);
            }
            return null;
        }
    }

    private void showResult() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window == null || window.getActivePage() == null) {
            return;
        }
        try {
            IViewPart view = window.getActivePage().showView(ANALYSE_VIEW_ID);
            if (view instanceof BPAnalyseView && ((BPAnalyseView) view).getBpCompView() != null) {
                ((BPAnalyseView) view).getBpCompView().refresh();
            }
        } catch (PartInitException e) {
            LOG.error("Cannot show the analyse view", e);
        }
    }
}
