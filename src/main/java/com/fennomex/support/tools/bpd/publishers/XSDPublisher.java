/*
 * Runs the XSD publish action without user interaction for one workspace file. publish builds an
 * XSDPublishDescriptor with the given categories and a bare Action carrying the descriptor's id.
 * publishXSDFile then resolves the path in the workspace, hands the file to the descriptor as a
 * one-element selection and runs it, with the designer plug-in held in silent mode only for that
 * run. A publishing failure is logged and rethrown as IllegalStateException, while a path that
 * does not resolve to an existing file is only logged.
 */
package com.fennomex.support.tools.bpd.publishers;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.support.tools.bpd.actions.XSDPublishDescriptor;
import com.fennomex.support.tools.bpd.actions.publishing.ResourcePublisher;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Publish Method
 * <p>
 * $Id$
 */

public class XSDPublisher {

    public final static String cvsRevision = "$Revision: 1.1 $";
    /**
     * Registers the CVS revision with the tracer.
     */
    static {
        Tracer.register(cvsRevision);
    }
    /**
     * Uses ResourcePublisher's class name as the log category, so these messages share that
     * logger's configuration rather than having one of their own.
     */
    private final static transient Log logger = LogFactory.getLog(ResourcePublisher.class.getName());

    private static final String ACTION_ID = "com.fennomex.support.tools.bpd.actions.XSDPublishDescriptor";
    public static void publish(String filePath, ArrayList<String> publishCategories) {

        XSDPublishDescriptor pubDesc = new XSDPublishDescriptor();
        pubDesc.setPublishCategories(publishCategories);
        // Action is abstract, so an empty anonymous subclass is needed; it has no behaviour of its
        // own and only serves as the invoking action passed to the descriptor.
        Action action = new Action() {
        };

        action.setText("Execute: " + ACTION_ID);
        action.setId(ACTION_ID);
        publishXSDFile(pubDesc, action, filePath);

    }

    /**
     * Publishes the given workspace XSD file, logging an error if it does not exist.
     */
    private static void publishXSDFile(XSDPublishDescriptor pubDesc, Action action, String fileName) {
        boolean filefound = false;
        Path filLocPath = new Path(fileName);
        // A workspace file path needs a project segment and a file segment: "/proj/a.xsd" has two
        // and is looked up, while "a.xsd" has one and falls through to the invalid-path error.
        if (filLocPath.segmentCount() > 1) {
            IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(filLocPath);
            if (file.exists()) {
                filefound = true;
                logger.info("Publishing " + file.getName());
                // Silent mode is switched on for the run and back to what it was after it.
                boolean silent = BpdesignerPlugin.getDefault().isSilent();
                BpdesignerPlugin.getDefault().setSilent(true);
                try {
                    // The selection must be set before run, because it is the only way the file
                    // reaches the descriptor.
                    pubDesc.selectionChanged(action, new StructuredSelection(file));
                    pubDesc.run(action);
                } catch (Exception e) {
                    logger.error("Error publishing XSD " + file.getName(), e);
                    throw new IllegalStateException("Error publishing XSD " + file.getName(), e);
                } finally {
                    BpdesignerPlugin.getDefault().setSilent(silent);
                }

            }
        }
        if (!filefound) {
            logger.error("Invalid file path: " + fileName);
        }
    }
}
