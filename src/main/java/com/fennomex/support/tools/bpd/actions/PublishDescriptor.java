package com.fennomex.support.tools.bpd.actions;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.LoggerProgressMonitor;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.support.tools.pma.ConfigurationProperties;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * General action class for publishing descriptors of various types to a cluster. Currently used to publish Attribute
 * Types, Filters, and Expressions.
 * 
 */
@SuppressWarnings("unchecked")
public class PublishDescriptor extends AbstractPublishDescriptor implements IBackgroundJob, IObjectActionDelegate {

    public static final String cvsRevision = "$Revision: 1.14 $";
    private static final transient Log LOG = LogFactory.getLog(PublishDescriptor.class);
    protected static final String ATTRIBUTE_TYPE_WARNING = "Users logged into the BFTC will need to log out of the BFTC and log in again in order to use the newly publshed Attribute Type(s).";
    protected static final String OVERWRITE_WARNING = "An XSD file with similar contents (like namespace, types) might have been published. Accordingly following action will take place for below mentioned types:";

    static {
        Tracer.register(cvsRevision);
    }

    private ISelection fCurrentSelection; // the selected descriptor in the package explorer

    /**
     * Constructor for PublishDescriptor
     */
    public PublishDescriptor() {
        super();
    }

    /**
     * To change what is selected
     * 
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {

        fCurrentSelection = selection;
    }

    /**
     * Nop
     * 
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
     *      org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {

        // no action necessary
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {

        LoggerProgressMonitor progressMoniter = null;
        try {

            // Outside Eclipse the login step is skipped. Inside Eclipse one login attempt is made,
            // and the action stops without any message if there is still no connection.
            if (!BpdesignerPlugin.isNonEclipse() && !FennomexPDEPlugin.gotConnection) {
                FennomexPDEPlugin.login(shell);
                // abort if still not logged in
                if (!FennomexPDEPlugin.gotConnection) {
                    return;
                }
            }

            // initialise() is reached only once a connection exists, or when running outside
            // Eclipse.
            initialise();

            // find type
            if (BpdesignerPlugin.isNonEclipse()) {
                // If running in IT_TEST mode we just run the code to publish AttributeType Descriptors
                type = "AttributeType";
            } else {
                // The publish type comes from the suffix of the action id. See getType for the
                // mapping and the fallback.
                String actionID = action.getId();
                type = getType(actionID);
            }
            // There are three ways to run. Outside Eclipse the publish runs inline with no
            // progress reporting. Silent mode logs progress through LOG. Interactive mode either
            // hands the work to a background processor or blocks in a cancellable dialog.
            try {
                if (BpdesignerPlugin.isNonEclipse()) {
                    run(new NullProgressMonitor());
                } else if (isSilent()) {
                    progressMoniter = new LoggerProgressMonitor(LOG);
                    run(progressMoniter);
                } else {
                    // check if the background publish jobs have been disabled for this BPDesigner.
                    if (!BpdesignerPlugin.isBackgroundProcessDisabled()) {
                        // The current selection is given to the processor. run(IProgressMonitor)
                        // reads the selection back from the processor whenever one is set, instead
                        // of using fCurrentSelection.
                        processor = new BackGroundJobProcessorImpl(type + " Publish Descriptor", fCurrentSelection);
                        processor.setType(type);
                        processor.process(this);
                    }
                    else { // background publish jobs have been disabled for thi BPDesigner instance
                        IRunnableWithProgress progressRunnable = this;
                        ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
                        pmd.setCancelable(true);
                        // fork=false runs the publish on the UI thread. cancelable=true lets the
                        // user cancel, which arrives here as InterruptedException.
                        pmd.run(false, true, progressRunnable);
                    }
                }
            } catch (InterruptedException ie) {
                // Cancellation is recorded only in the inherited flag, and nothing is logged.
                cancelled = true;
                progressMoniter = null;
                return;
            } catch (InvocationTargetException ite) {
                // Failures thrown from inside the runnable are logged and swallowed, so this
                // action never rethrows them.
                StringBuffer errorDetails = new StringBuffer();
                errorDetails
                        .append("run(): executing a ProgressMonitorDialog threw exception with message: ")
                        .append(ite.getCause() != null ? ite.getCause().getLocalizedMessage() : ite.getLocalizedMessage());
                LOG.error(errorDetails, ite.getCause() != null ? ite.getCause() : ite);
                progressMoniter = null;
                return;
            }
        } finally {
            progressMoniter = null;
        }
    }

    /**
     * Suffixes are tested in this order. For example, an id ending in "PublishFilter" yields
     * "Filter". An id matching none of them falls back to AttributeType, and in that case the two
     * warnings below are not shown.
     */
    protected String getType(String typeID) {

        String retVal;

        if (typeID.endsWith("PublishFeatureDescriptor")) {
            retVal = "Feature";
        } else if (typeID.endsWith("PublishStepDescriptor")) {
            retVal = "Step";
        } else if (typeID.endsWith("PublishFilter")) {
            retVal = "Filter";
        } else if (typeID.endsWith("PublishRelationship")) {
            retVal = "Relationship";
        } else if (typeID.endsWith("PublishCompositeBO")) {
            retVal = "CompositeBO";
        } else if (typeID.endsWith("PublishAttributeTypeDescriptor")) {
            retVal = "AttributeType";
            // Both warnings are raised while the type is being resolved, which is before any
            // publishing starts.
            getFeedbackProvider().provideWarningMessage("Publishing Attribute Type", ATTRIBUTE_TYPE_WARNING);
            getFeedbackProvider().provideWarningMessage("Overwrite Warning", OVERWRITE_WARNING);
        } else if (typeID.endsWith("PublishExpressionDescriptor")) {
            retVal = "Expression";
        } else {
            // default if we can't find type
            retVal = "AttributeType";
        }

        return retVal;
    }

    /**
     * Run autoPublish passing the autoPublishFiles and ConfigurationProperties. this Method can be used, when the
     * caller has files that need to be auto published, rather than relying on the autoPublish folder
     * 
     * @param autoPublishFiles
     * @param configProperties
     */
    public void runNewAutoPublish(File[] autoPublishFiles, ConfigurationProperties configProperties) {

        // The files and properties must be in place before run. Outside Eclipse,
        // run(IProgressMonitor) publishes exactly the files returned by getAutoPublishFiles.
        initialiseAutoPublish(autoPublishFiles, configProperties);
        IAction action = null;
        // A null action is passed here. The action id is only read in Eclipse mode.
        run(action);
    }

    /**
     * This is Initialise Method for doing Auto publish
     * 
     * @param autoPublishFiles
     * @param configProperties
     */
    private void initialiseAutoPublish(File[] autoPublishFiles, ConfigurationProperties configProperties) {

        setAutoPublishFiles(autoPublishFiles);
        setConfigurationProperties(configProperties);

    }

    /**
     * Carry out publication of one or more descriptors or composite BOs. Uses the selection, so if more than one
     * selected the same type should be selected in each one.
     * 
     * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public void run(IProgressMonitor pMonitor) {
        // Avoid null pointer exceptions in case the processor was not set
        ISelection fCurrentSelection = null;
        // A processor, when set, takes precedence over the field. Nothing in this class clears
        // processor, so later runs keep reading its selection.
        if (processor != null) {
            // Now that we are running in the background mode, the selection should get updated correctly.
            // TODO should we set cancelled flag ?
            fCurrentSelection = processor.getSelectedResource();
        } else {
            fCurrentSelection = this.fCurrentSelection;
        }
        // This is to run on IT test, which wont have a real progress monitor
        if (BpdesignerPlugin.isNonEclipse()) {
            // Arrays.asList gives a fixed-size view over the array, so the files are published in
            // array order.
            List<File> xsdFiles = Arrays.asList(getAutoPublishFiles());
            // Call publish
            publishList(xsdFiles, pMonitor);
        } else if (fCurrentSelection instanceof IStructuredSelection) {
            // Any other kind of selection, including null, publishes nothing.
            IStructuredSelection structuredSelection = (IStructuredSelection) fCurrentSelection;
            List list = structuredSelection.toList();
            // type of list will not be what we want (i.e. IDescriptor object) but
            // the superclass can cope with that
            publishList(list, pMonitor);
        }
    }

    /**
     * Sets processor.
     * 
     * @param processor
     *            The processor to set
     */
    @Override
    public void setProcessor(final IBackGroundJobProcessor processor) {
        this.processor = processor;
    }
}
