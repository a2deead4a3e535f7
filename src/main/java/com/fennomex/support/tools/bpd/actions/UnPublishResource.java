/*
 * Removes published products, business object definitions or expressions from the BankFusion
 * server, one file at a time, over the messaging layer. An Eclipse selection is stored per action
 * id in selectionChanged, and run(IAction) later picks the matching array, sets a kind flag and
 * drives run(IProgressMonitor) through a dialog, a logging monitor or a null monitor. The per-file
 * loop derives a resource id from the file name and hands it to unPublishProd, unPublishXML or
 * unPublishExpression, which send a command and clear category links on success. The second
 * constructor followed by autoUnPublishBO runs the same path headlessly over plain java.io.File
 * objects, with failures thrown instead of shown.
 */
package com.fennomex.support.tools.bpd.actions;

import com.oblatro.bankfusion.subsystem.persistence.common.impl.BOConfig;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.LoggerProgressMonitor;
import com.fennomex.bankfusion.categorisation.CategoryManager;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Utils;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.InteractiveFeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.SilentFeedbackProvider;
import com.fennomex.support.tools.pma.ConfigurationProperties;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action that un-publishes the selected products, business objects or expressions.
 */
public class UnPublishResource implements IObjectActionDelegate, IRunnableWithProgress {

    /**
     * Logger used for progress, info and error output and handed to the silent feedback provider
     * and the logging progress monitor; LOG below is a second logger for read and debug errors.
     */
    private static final transient Log LOGGER = LogFactory.getLog(UnPublishResource.class.getName());
    // Arrays of selections.
    private Object[] files;

    /**
     * Filled by selectionChanged for the product action and copied into files by run(IAction).
     */
    private IFile[] prodFiles;

    private IFile[] xmlFiles;

    /**
     * Used only in auto mode and set by autoUnPublishBO; elements are java.io.File, not IFile,
     * which is why the loop casts by autoPublish.
     */
    private File[] autoPublishXmlFiles;

    private IFile[] expressionFiles;

    private Shell shell = null;

    private String bpPackageName;

    private ConfigurationProperties configurationProperties;

    /**
     * Set by run(IAction) to pick the log label and to gate the extension check in the loop.
     */
    private boolean isUnPublishProduct = false;

    private boolean isUnPublishXML = false;

    private boolean isUnPublishExpression = false;

    // If auto publish invoke this class it is true otherwise it is false
    private boolean autoPublish = false;

    private static final String UNPUBLISH_PROD_ACTION = "com.fennomex.support.tools.bpd.actions.UnPublishProduct";

    private static final String UNPUBLISH_XML_ACTION = "com.fennomex.support.tools.bpd.actions.UnPublishXML";

    private static final String UNPUBLISH_EXPRESSION_ACTION = "com.fennomex.support.tools.bpd.actions.UnPublishExpression";

    private static final String PROD_EXTENSION = "bpc";

    private static final String XML_EXTENSION = "bod";

    private static final String EXPRESSION_EXTENSION = "exd";

    private static final String ERROR_UN_PUBLISHING_BUSINESS_OBJECT = "Error un-publishing Business Object: ";

    private static final String ERROR_LITERAL_STRING = ", Error: ";

    private static final String ERROR_STRING = "Error";

    /**
     * Chosen once by initialise: silent when auto or silent mode applies, otherwise a dialog-based
     * provider bound to the active shell.
     */
    private FeedbackProvider feedbackProvider;

    /**
     * The location of the expression package generated in BankFusion.
     */
    private String expPackageName;

    /**
     * The location of the product package generated in BankFusion.
     */
    private String prodPackageName;

    /**
     * The location of the BO package generated in BankFusion.
     */
    private String boPackageName;

    /**
     * Only set by the auto-publish constructor; autoUnPublishBO puts it on a throwaway Action so
     * run(IAction) can branch on it.
     */
    private String actionId;

    /**
     * Title of the messages in the dialog
     */
    public static final String MESSAGE_TITLE = "BO UNPublish";

    private static final transient Log LOG = LogFactory.getLog(UnPublishResource.class);

    // default constructor
    public UnPublishResource() {

        // Package names come from the PDE preference store; each unPublish method sends its own
        // one as PACKAGENAME.
        bpPackageName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PKG_MF");

        expPackageName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PKG_EXPRESSION");

        boPackageName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PKG_BO");

        prodPackageName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PKG_PRODUCT");

        // Runs after the preferences are read; in interactive mode it needs the SWT UI thread,
        // because Display.getCurrent() has no display on other threads.
        initialise();
    }

    // constructor for auto publish
    public UnPublishResource(boolean autoPublish, String actionId) {
        // This constructor reads no preferences and does not call initialise; autoUnPublishBO does
        // the setup, so it must be called before any run.
        this.autoPublish = autoPublish;
        this.actionId = actionId;
    }

    /**
     * Only the BO action id sends run(IAction) to autoPublishXmlFiles; with the product or
     * expression id the run uses arrays this instance never filled. Any BankFusionException thrown
     * while unpublishing reaches the caller, because run(pm) is called directly here rather than
     * through the dialog.
     */
    public void autoUnPublishBO(ConfigurationProperties configurationProperties, File[] filesList)
            throws BankFusionException {
        this.autoPublishXmlFiles = filesList;
        this.configurationProperties = configurationProperties;
        // An empty anonymous Action only carries the id into run(IAction).
        Action action = new Action() {
        };
        action.setId(actionId);
        // BO package name comes from the configuration instead of the preference store.
        this.boPackageName = configurationProperties.getBoPackageName();
        initialise();
        run(action);
    }

    private void initialise() {
        // Auto mode wins over the plugin's silent flag, so a headless run never opens a shell.
        if (autoPublish || isSilent()) 
        {
            setFeedbackProvider(new SilentFeedbackProvider(LOGGER));
        } 
        else
        {
            shell = Display.getCurrent().getActiveShell();
            setFeedbackProvider(new InteractiveFeedbackProvider(shell));
        }
    }

    /**
     * This method returns an indication whether this Business Process Designer is
     * running in a silent mode or not.  Such mode means that no user interaction is
     * expected and that any relevant feedback is to be done via alternative means.
     * @return true if the system is to execute in a silent mode, false otherwise
     */
    private boolean isSilent() 
    {
        return BpdesignerPlugin.getDefault().isSilent();
    }

    private FeedbackProvider getFeedbackProvider() {

        return this.feedbackProvider;
    }

    private void setFeedbackProvider(FeedbackProvider feedbackProvider) {

        this.feedbackProvider = feedbackProvider;
    }
    
    public void run(IAction action) {

        try {

            // Picks the file array and kind flag from the action id; an unknown id returns before
            // any progress UI or server work.
            if (UNPUBLISH_PROD_ACTION.equals(action.getId())) {
                this.files = this.prodFiles;
                this.isUnPublishProduct = true;

            } else if (UNPUBLISH_XML_ACTION.equals(action.getId())) {

                if (this.autoPublish) {

                    this.files = this.autoPublishXmlFiles;
                } else {

                    this.files = this.xmlFiles;
                }

                this.isUnPublishXML = true;

            } else if (UNPUBLISH_EXPRESSION_ACTION.equals(action.getId())) {

                this.files = this.expressionFiles;
                this.isUnPublishExpression = true;

            } else {

                return;
            }

            // Auto mode uses a NullProgressMonitor, so cancellation is never requested and every
            // file is processed.
            if (this.autoPublish) {

                run(new NullProgressMonitor());
            } 
            else if(isSilent())
            {
                run(new LoggerProgressMonitor(LOGGER));
            }
            else
            {
                ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
                pmd.setCancelable(true);
                // Runs in the UI thread (fork false) with cancel allowed, calling back into
                // run(IProgressMonitor) with the dialog's monitor.
                pmd.run(false, true, this);
            }
        } catch (InvocationTargetException e) {
            // Failures wrapped by the dialog are logged only; nothing is shown to the user here.
            StringBuffer errorDetails = new StringBuffer();
            errorDetails.append("run(): Unpublish Resource threw exception with message: " + e.getLocalizedMessage());
            LOGGER.error(errorDetails);
        } catch (InterruptedException e) {
            LOG.debug(e.getCause());
        }
    }

    /**
     * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public void run(IProgressMonitor pm) {

        long startTime = System.currentTimeMillis();

        String xmlfileAsString = null;

        BufferedReader reader = null;
        InputStreamReader isr = null;
        ByteArrayInputStream bais = null;
        InputStream iStream = null;
        BOConfig boConfig = null;

        // Total work equals the array length, and the loop reports one unit per file, including
        // files whose extension does not match the chosen kind.
        pm.beginTask("Un-Publishing ", this.files.length);

        if (LOGGER.isInfoEnabled()) {
            String type = "?";

            if (this.isUnPublishProduct) {
                type = "Products";
            } else if (this.isUnPublishXML) {
                type = "BO XMLs ";
            } else if (this.isUnPublishExpression) {
                type = "Expressions ";
            }

            LOGGER.info("Un-Publishing " + type + ", start time : " + new Date(System.currentTimeMillis()));
        }
        // One helper is reused for every file; each unPublish method replaces its data with
        // setData before sending.
        CommandHelper cmdHpr = new CommandHelper(40);

        // Without a connection a login is tried; if it still fails, run returns before any file is
        // touched.
        if (!FennomexPDEPlugin.gotConnection) {
            FennomexPDEPlugin.login(shell);

            if (!FennomexPDEPlugin.gotConnection) {
                return;
            }
        }

        Object file = null;
        String fileExtension = null;
        String filePath = null;
        String fileName = null;

        // The cancel check is made once per file, so cancelling stops after the current file
        // finishes.
        for (int fileCount = 0; fileCount < this.files.length && !pm.isCanceled(); fileCount++) {

            file = this.files[fileCount];

            if (this.autoPublish) {

                filePath = ((File) file).getPath();
                fileName = ((File) file).getName();
                // Extension is the text after the last dot, so "Customer.bod" gives "bod".
                fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            } else {
                filePath = ((IFile) file).getFullPath().toString();
                fileName = ((IFile) file).getName();
                fileExtension = ((IFile) file).getFileExtension();
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(filePath);
            }
            // Strips the extension and its dot: for "Customer.bod", lastIndexOf("bod") is 9, minus
            // 1 gives 8, so the id is "Customer".
            String resourceID = fileName.substring(0, fileName.lastIndexOf(fileExtension) - 1);
            pm.setTaskName("Un-Publishing " + resourceID + " (" + (fileCount + 1) + " of " + this.files.length + ")");

            // Extensions compare case-insensitively; a file of another kind is skipped but still
            // counted as worked.
            if (this.isUnPublishProduct && PROD_EXTENSION.equalsIgnoreCase(fileExtension)) {
                unPublishProd(cmdHpr, resourceID);
            } else if (this.isUnPublishXML && XML_EXTENSION.equalsIgnoreCase(fileExtension)) {

                /*
                 * Read the BO definition to warn about UDF loss and to skip BOs outside the current namespace.
                 */
                try {

                    // The whole definition is read into a string with the platform default
                    // charset, then re-encoded with the same default for BOConfig to parse.
                    char[] buffer = new char[2048];

                    if (this.autoPublish)
                        iStream = new FileInputStream((File) file);
                    else
                        iStream = ((IFile) file).getContents(false);

                    isr = new InputStreamReader(iStream);
                    reader = new BufferedReader(isr);
                    StringBuffer stringBuffer = new StringBuffer();

                    int readLen;
                    while ((readLen = reader.read(buffer, 0, 2048)) != -1) {
                        stringBuffer.append(new String(buffer, 0, readLen));
                    }

                    xmlfileAsString = stringBuffer.toString();
                    bais = new ByteArrayInputStream(xmlfileAsString.getBytes());
                    isr = new InputStreamReader(bais);
                    boConfig = BOConfig.getBOConfig(isr);

                    // The UDF warning is informational only; unpublishing goes ahead.
                    if (boConfig.isUDFEnabledFlag()) {
                        getFeedbackProvider().provideInformationMessage("Information",
                                "Unpublishing will result in loss of UDF Inforamtion.");

                    } 
                    
                    // With artefact scoping on, a BO whose namespace is set and differs, ignoring
                    // case, from the current one is reported and skipped; a null or empty
                    // namespace always passes.
                    if (BpdesignerPlugin.isArtefactScopeEnabled()) 
                    {
                    	String currNmspc = boConfig.getNamespace() != null ? boConfig.getNamespace() : ""; 
                    	if(!currNmspc.equals("") && !currNmspc.equalsIgnoreCase(BpdesignerPlugin.getCurrentNameSpace())) 
                    	{
                    		String message = "Artifact \"" + fileName + "\" is not in current namespace \""
                                                    + BpdesignerPlugin.getCurrentNameSpace() + 
                    												"\"";
                    		getFeedbackProvider().provideInformationMessage(MESSAGE_TITLE,message);
                    		// Moves to the next file after the finally block closes the streams,
                    		// so neither unPublishXML nor pm.worked runs for this BO.
                    		continue;
                    	} 
                    }

                } catch (Exception ioe) {

                    // In interactive mode a read or parse failure is only logged and the BO is
                    // still unpublished below; auto mode stops the whole run.
                    LOG.error("Error Reading File", ioe);

                    if (this.autoPublish)
                        throw new BankFusionException(1, "Error Reading File " + ioe.getMessage());
                } finally {
                    try {
                        iStream.close();

                        if (reader != null)
                            reader.close();

                        if (isr != null)
                            isr.close();

                        if (bais != null)
                            bais.close();

                        if (isr != null)
                            isr.close();
                    } catch (Exception e) {
                        LOG.error("", e);

                        if (this.autoPublish)
                            throw new BankFusionException(1, e.getMessage());
                    }
                }

                // Reached for every BO file except those skipped by the namespace check.
                unPublishXML(cmdHpr, resourceID);

            } else if (this.isUnPublishExpression && EXPRESSION_EXTENSION.equalsIgnoreCase(fileExtension)) {
                unPublishExpression(cmdHpr, resourceID);
            }

            pm.worked(1);
        }

        LOGGER.info("Un-Publish finish time : " + new Date(System.currentTimeMillis()));
        LOGGER.info("Process took " + Utils.getDurationText(startTime));
        pm.done();
    } // run

    /**
     * This method will unpublish the selected expression.
     * @param cmdHpr
     * @param resourceID
     */
    private void unPublishExpression(CommandHelper cmdHpr, String resourceID) {
        try {
            HashMap publishWrapper = new HashMap();
            publishWrapper.put("BOID", resourceID);
            // The three unPublish methods build the same map and differ only in the value under
            // "254" and the package name.
            publishWrapper.put("254", "EXPR");
            publishWrapper.put("PACKAGENAME", expPackageName);
            cmdHpr.setData(publishWrapper);
            Object retObj = MessagingManager.getInstance().executeCommandSync(cmdHpr);
            // The server reports failure by returning the exception object rather than throwing
            // it; both paths are handled.
            if (retObj instanceof BankFusionException) {

                String errorMsg = ERROR_UN_PUBLISHING_BUSINESS_OBJECT + resourceID + ERROR_LITERAL_STRING
                        + ((BankFusionException) retObj).getLocalisedMessage();
                getFeedbackProvider().provideErrorMessage(ERROR_STRING, errorMsg);
                LOGGER.error(errorMsg);

            } else {
                // Category links are removed only after a successful unpublish.
                CategoryManager.getInstance().deleteArtefactsfromCategories(resourceID);
            }

        } catch (BankFusionException e) {
            // Thrown failures are logged only; the expression is not reported to the user and the
            // loop continues.
            LOGGER.error(ERROR_UN_PUBLISHING_BUSINESS_OBJECT + resourceID + ERROR_LITERAL_STRING + e.getLocalisedMessage());
        }
    }

    private void unPublishProd(CommandHelper cmdHpr, String productID) {
        try {
            HashMap publishWrapper = new HashMap();
            publishWrapper.put("BOID", productID);
            publishWrapper.put("254", "PR");
            publishWrapper.put("PACKAGENAME", prodPackageName);
            cmdHpr.setData(publishWrapper);
            Object retObj = MessagingManager.getInstance().executeCommandSync(cmdHpr);
            if (retObj instanceof BankFusionException) {

                String errorMsg = "Error un-publishing Product: " + productID + ERROR_LITERAL_STRING
                        + ((BankFusionException) retObj).getLocalisedMessage();
                getFeedbackProvider().provideErrorMessage(ERROR_STRING, errorMsg);
                LOGGER.error(errorMsg);

            } else {

                CategoryManager.getInstance().deleteArtefactsfromCategories(productID);

            }

        } catch (BankFusionException e) {
            LOGGER.error("Error un-publishing Product: " + productID + ERROR_LITERAL_STRING + e.getLocalisedMessage());
        }
    }

    private void unPublishXML(CommandHelper cmdHpr, String boName) {
        try {

            HashMap publishWrapper = new HashMap();
            publishWrapper.put("BOID", boName);
            publishWrapper.put("254", "XML");
            publishWrapper.put("PACKAGENAME", boPackageName);
            cmdHpr.setData(publishWrapper);
            // A separate command is sent first with the BO name; the unpublish command prepared
            // above is sent only after its answer.
            CommandHelper filterCommandHelper = new CommandHelper(153);
            filterCommandHelper.getData().put("BONAME", boName);
            Object returnedObject = MessagingManager.getInstance().executeCommandSync(filterCommandHelper);
            boolean isDelete = false;
            // A non-Boolean answer means neither the question nor the unpublish happens for this
            // BO.
            if (returnedObject instanceof Boolean) {

                Boolean flag = (Boolean) returnedObject;
                if (flag) {
                    // In auto mode no question is asked, so a BO with access filters is left
                    // published without an error.
                    isDelete = !this.autoPublish && MessageDialog
                            .openQuestion(
                                    this.shell,
                                    "Unpublish BO",
                                    "Unable to Unpublish the BO as there are Access Filters associated. Do you want to delete the BO Access Filters and Unpublish?");
                }
                // Unpublishes when the check returned false or the user agreed to drop the access
                // filters.
                if (!flag || isDelete) {

                    Object retObj = MessagingManager.getInstance().executeCommandSync(cmdHpr);
                    if (retObj instanceof BankFusionException) {

                        String errorMsg = ERROR_UN_PUBLISHING_BUSINESS_OBJECT + boName + ERROR_LITERAL_STRING
                                + ((BankFusionException) retObj).getLocalisedMessage();
                        getFeedbackProvider().provideErrorMessage(ERROR_STRING, errorMsg);
                        LOGGER.error(errorMsg);
                        if (this.autoPublish)
                            throw (BankFusionException) retObj;

                    } else {

                        CategoryManager.getInstance().deleteArtefactsfromCategories(boName);
                    }
                }
            }

        } catch (BankFusionException e) {
            LOGGER.error(ERROR_UN_PUBLISHING_BUSINESS_OBJECT + boName + ERROR_LITERAL_STRING + e.getLocalisedMessage());
            // Only auto mode turns the failure into an exception that ends the run; interactive
            // runs log it and move to the next file.
            if (this.autoPublish)
                throw new BankFusionException(1, ERROR_UN_PUBLISHING_BUSINESS_OBJECT + boName + ERROR_LITERAL_STRING + e.getLocalisedMessage());
        }
    }

    /**
     * Not yet implemented
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {

        // Non-structured selections leave the previously stored arrays untouched.
        if (selection instanceof IStructuredSelection) {

            if (UNPUBLISH_PROD_ACTION.equals(action.getId())) {

                // BPDUtil filters the selection by extension; the result is kept until
                // run(IAction) copies it into files.
                this.prodFiles = BPDUtil.getListStructuredSelection((IStructuredSelection) selection, PROD_EXTENSION);

            } else if (UNPUBLISH_XML_ACTION.equals(action.getId())) {

                this.xmlFiles = BPDUtil.getListStructuredSelection((IStructuredSelection) selection, XML_EXTENSION);

            } else if (UNPUBLISH_EXPRESSION_ACTION.equals(action.getId())) {

                this.expressionFiles = BPDUtil.getListStructuredSelection((IStructuredSelection) selection, EXPRESSION_EXTENSION);

            }

        }

    } // selectionChanged()

} // UnPublishResource
