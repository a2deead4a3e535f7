/*
 * Runs a batch of messaging commands one after another under an Eclipse progress monitor,
 * reporting results through a feedback provider that is silent, log-based or dialog-based. open()
 * must be used, since initialise picks the provider and shell that executeTheRun then relies on.
 * executeTheRun either calls run directly or hands this object to a ProgressMonitorDialog, which
 * calls run. run sends each command through executeCommand, turns an "already exists" error into
 * an overwrite prompt or an automatic retry, adds rule-error markers and updates the category
 * catalogue. commandCounter and the overwrite flags are shared between run and executeCommand
 * across the whole batch.
 */
package com.fennomex.framework.pde.util;

import com.oblatro.bankfusion.common.runtimeworkbench.ArtefactDT;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.LoggerProgressMonitor;
import com.fennomex.bankfusion.categorisation.CategoryManager;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.IMessagingManager;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.internal.ui.dialogs.IOverwriteDialog;
import com.fennomex.framework.internal.ui.dialogs.OverwriteDialog;
import com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.InteractiveFeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.SilentFeedbackProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A multi-purpose progress monitor class that is used to execute a batch of
 * messaging commands.
 */
public class PublishProgressMonitor implements IRunnableWithProgress {

    public static final String CVSREVISION = "$Revision: 1.10 $";

    // The class logger.
    private static final transient Log LOG = LogFactory.getLog(PublishProgressMonitor.class);

    /**
     * Registers the revision.
     */
    static {
        Tracer.register(CVSREVISION);
    }

    /**
     * BankFusionException message number that run treats as "artefact already exists", sending it
     * down the overwrite path; setOverwriteException replaces it.
     */
    private int overwriteException = 10500007;
    /**
     * Checked only when artefact scope is enabled; an error with this number opens an error dialog
     * and the command is skipped with no overwrite offer.
     */
    private final int overWriteFrmOtherNS = 10500033;
    /**
     * Used in the monitor task name and the overwrite dialog's title and message.
     */
    private String type;

    /**
     * Raw list whose elements run casts to CommandHelper; it must be set before run, which reads
     * its size up front.
     */
    private List commands;
    private Shell shell;
    /**
     * Index of the command being processed; it also indexes resources, and run decrements it to
     * make the loop's increment resend the same command.
     */
    private int commandCounter;
    /**
     * One-shot overwrite request; executeCommand clears it after every send, so it covers a single
     * command.
     */
    private boolean overwrite = false;
    /**
     * Sticky overwrite request: once true, every later send carries IS_OVERWRITE true.
     */
    private boolean overwriteAll = false;
    /**
     * Once set, every later "already exists" error is skipped without a prompt.
     */
    private boolean noAll = false;
    private FeedbackProvider feedbackProvider;
    private IMessagingManager messagingManager;
    private BpdesignerPlugin designerPlugin;
    private Display display;
    private IOverwriteDialog overwriteDialog;
    private boolean autoPublish;

    /**
     * Expected to line up with commands by index; only read when a command returns rule errors.
     */
    private IFile[] resources;

    private static final String RULECOMPILATION_PROBLEM_MARKER_TYPE = "com.fennomex.framework.pde.rulecompilationproblem";

    public boolean isAutoPublish() {
        return autoPublish;
    }

    /**
     * Indicates that we should publish automatically not via an interactive
     * progress monitor.
     */
    public void setAutoPublish(boolean autoPublish) {
        this.autoPublish = autoPublish;
    }

    /**
     * Open the interactive progress monitor.
     */
    public void open() {
        this.initialise();
        this.executeTheRun();
    }

    /**
     * Auto-publish and silent mode both log feedback through LOG. Interactive mode stores the
     * active shell, which the progress dialog and the overwrite dialog later use as their parent.
     */
    private void initialise() {
        if (this.autoPublish) {
            FeedbackProvider provider = new SilentFeedbackProvider(PublishProgressMonitor.LOG);
            this.setFeedbackProvider(provider);
        } else {
            boolean silent = this.isSilent();
            if (silent) {
                FeedbackProvider provider = new SilentFeedbackProvider(PublishProgressMonitor.LOG);
                this.setFeedbackProvider(provider);
            } else {
                this.shell = this.getCurrentDisplay().getActiveShell();
                FeedbackProvider provider = new InteractiveFeedbackProvider(this.shell);
                this.setFeedbackProvider(provider);
            }
        }
    }

    private boolean isSilent() {
        return BpdesignerPlugin.getDefault().isSilent();
    }

    private FeedbackProvider getFeedbackProvider() {
        return this.feedbackProvider;
    }

    public void setFeedbackProvider(FeedbackProvider provider) {
        this.feedbackProvider = provider;
    }

    /**
     * Executes the progress monitor run code in the mode set on this monitor.
     * If cancel was pressed a user message is printed to the feedback
     * provider.
     */
    private void executeTheRun() {
        boolean cancelled = false;
        if (this.isAutoPublish()) {
            // Auto-publish runs synchronously with a monitor that reports nothing and never shows
            // the cancel summary.
            this.run(new NullProgressMonitor());
            return;
        }
        boolean silent = this.isSilent();
        if (silent) {
            // Silent mode runs directly and sends progress to the log instead of a dialog.
            this.run(new LoggerProgressMonitor(PublishProgressMonitor.LOG));
            return;
        }
        ProgressMonitorDialog monitorDialog = null;
        try {
            monitorDialog = new ProgressMonitorDialog(this.shell);
            monitorDialog.setCancelable(true);
            boolean fork = false;
            boolean cancelable = true;
            // With fork false, run executes on the UI thread, which is why run pumps the event
            // queue itself after each command.
            monitorDialog.run(fork, cancelable, this); // Will execute the run
                                                        // method below
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // An exception escaping run arrives wrapped, and only its cause's message is shown.
            this.getFeedbackProvider().provideErrorMessage("Publish Failed", "Publish failed: " + cause.getMessage());
        } catch (InterruptedException e) {
            cancelled = true;
        }
        // Check for cancel.
        if (cancelled || (monitorDialog.getReturnCode() == IDialogConstants.CANCEL_ID)) {
            String message = null;
            if (this.commandCounter > 0) {
                message = Integer.toString(this.commandCounter) + " resources were published.";
            } else {
                message = "No resources were published.";
            }
            this.getFeedbackProvider().provideInformationMessage("Publish Cancelled", message);
        }
    }

    /**
     * Run method which receives the monitor.
     */
    @Override
    public void run(IProgressMonitor monitor) {
        CommandHelper commandHelper = null;
        HashMap data = null;
        String identifier = null;
        String displayName = null;
        Integer resourceType = null;
        String nameSpace = null;
        String accessModifier = null;
        Integer deprecate = null;
        ArrayList categories = null;
        boolean isUnpublish = false;
        // Total work equals the number of commands; worked(1) is reported only for sends that did
        // not return an exception.
        monitor.beginTask("Publish " + this.type, this.commands.size());
        this.commandCounter = 0;

        // The counter is a field, so after a break it still holds the index where the loop
        // stopped.
        for (; this.commandCounter < this.commands.size(); this.commandCounter++) {
            if (monitor.isCanceled()) {
                // If a cancel was pressed then we will terminate the loop.
                break;
            }
            // Get the command and resource id. Execute it.
            commandHelper = (CommandHelper) this.commands.get(this.commandCounter);
            data = commandHelper.getData();
            // A command carrying a cross-namespace message is not sent: the message is shown and
            // the key removed, so a later pass over the same command goes down the normal branch.
            if (null != (String) data.get("ARTF_CROSS_NS_PUBLISH")) {
                this.getFeedbackProvider().provideErrorMessage("Publish failed",
                        (String) data.get("ARTF_CROSS_NS_PUBLISH"));
                data.remove("ARTF_CROSS_NS_PUBLISH");
            } else {
                identifier = (String) data.get("ID");
                displayName = (String) data.get("DISPLAYNAME");
                resourceType = (Integer) data.get("TYPE");
                nameSpace = (String) data.get("ARTFNAMESPACE");
                accessModifier = (String) data.get("ARTFACCESSMODIFIER");
                deprecate = null;
                // The deprecation value is reset per command above, so a command without the flag
                // never inherits the previous one's value.
                if (data.get("ARTFDEPRECATEDFLAG") != null) {
                    // A Boolean flag maps to 1 or 0 and an Integer is passed through unchanged.
                    // Any other type leaves deprecate null.
                    if (data.get("ARTFDEPRECATEDFLAG") instanceof Boolean) {
                        if (((Boolean) data.get("ARTFDEPRECATEDFLAG")).booleanValue()) {
                            deprecate = 1;
                        } else {
                            deprecate = 0;
                        }
                    } else if (data.get("ARTFDEPRECATEDFLAG") instanceof Integer) {
                        deprecate = (Integer) data.get("ARTFDEPRECATEDFLAG");
                    }
                }
                categories = (ArrayList) data.get("CATEGORYLIST");
                isUnpublish = data.containsKey("IS_UNPUBLISH");
                // For resource type 22 the catalogue entry shows the identifier as its display
                // name.
                if (resourceType.equals(22)) {
                    displayName = identifier;
                }
                // The position shown is zero-based, so the first of five commands reads "(0/5)".
                monitor.setTaskName("Publishing " + identifier + "(" + this.commandCounter + "/" + this.commands.size()
                        + ")");
                // executeCommand returns exceptions instead of throwing them, so failures are
                // sorted out by the result's type.
                Object result = this.executeCommand(commandHelper);
                if (result instanceof Throwable) {
                    if (result instanceof BankFusionException) {
                        BankFusionException bfe = (BankFusionException) result;
                        if (BpdesignerPlugin.isArtefactScopeEnabled()
                                && bfe.getMessageNumber() == overWriteFrmOtherNS) {
                            MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", bfe
                                    .getLocalisedMessage());
                            continue;
                        }
                        if (bfe.getMessageNumber() == this.overwriteException) {
                            // Unattended runs never prompt. A system property OverwriteArtefacts
                            // of "N" reports the error and moves on. Otherwise the one-shot flag
                            // is set and the counter is decremented, so at index 4 it drops to 3,
                            // the loop's increment brings it back to 4, and the same command is
                            // resent with IS_OVERWRITE true.
                            if (isAutoPublish() || isSilent()) {
                                if (!(System.getProperty("OverwriteArtefacts") == null)
                                        && System.getProperty("OverwriteArtefacts").equals("N")) {
                                    this.getFeedbackProvider().provideErrorMessage("", bfe.getLocalisedMessage());
                                    this.getFeedbackProvider().provideErrorMessage("Publish failed",
                                            bfe.getLocalizedMessage());
                                    continue;
                                }
                                LOG.warn("Overwritting the artefact");
                                this.overwrite = true;
                                this.commandCounter--;
                            } else {
                                // After a "No to all" answer, further conflicts are skipped
                                // without asking again.
                                if (this.noAll) {
                                    continue;
                                }
                                // An injected dialog from setOverwriteDialog is reused for every
                                // conflict; otherwise a new dialog is built for each one.
                                IOverwriteDialog dialog = this.getOverwriteDialog(this.shell, "Publish "
                                        + this.type, this.type + " with resource id \"" + identifier
                                        + "\" already exists! Overwrite?");
                                int updateInstruction = dialog.open();
                                // NO and any unlisted answer leave the command unsent and go on to
                                // the next one. NO_ALL also sets noAll. YES and YES_ALL decrement
                                // the counter to resend the same command, YES for one send only
                                // and YES_ALL for all later sends too.
                                switch (updateInstruction)
                                                        {
                                    case OverwriteDialog.NO:
                                        this.overwrite = false;
                                        break;
                                    case OverwriteDialog.NO_ALL:
                                        this.noAll = true;
                                        this.overwriteAll = false;
                                        break;
                                    case OverwriteDialog.YES:
                                        this.overwrite = true;
                                        this.commandCounter--;
                                        break;
                                    case OverwriteDialog.YES_ALL:
                                        this.overwriteAll = true;
                                        this.commandCounter--;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            // Any other BankFusion error is reported. In auto-publish mode it is
                            // rethrown, which ends run at once, so later commands are not sent and
                            // monitor.done is not reached.
                            this.getFeedbackProvider().provideErrorMessage(
                                    "Publish Failed",
                                    "Publish failed for resource id \"" + identifier + "\" with message: "
                                            + ((BankFusionException) result).getLocalisedMessage());
                            if (this.isAutoPublish()) {
                                throw bfe;
                            }
                        }
                    } else {
                        // Failures that are not BankFusion exceptions are reported, and the loop
                        // continues with the next command.
                        this.getFeedbackProvider().provideErrorMessage(
                                "Publish Failed",
                                "Publish failed for resource id \"" + identifier + "\" with message: "
                                        + ((Throwable) result).getMessage());
                    }
                } else {
                    // A List result is read as rule compilation error texts; each one becomes a
                    // marker on the resource at the same index as the command, followed by a
                    // single summary message.
                    if (result instanceof List) {
                        List ruleParseErrors = (List) result;
                        if (ruleParseErrors != null) {
                            for (String errorText : (List<String>) ruleParseErrors) {

                                BPDUtil.addTasks(
                                        RULECOMPILATION_PROBLEM_MARKER_TYPE,
                                        errorText,
                                        "",
                                        this.resources[this.commandCounter], 2);
                            }
                            this.getFeedbackProvider().provideErrorMessage(
                                    "Rule Compilation Error for " + identifier,
                                    "There are compilation errors present in the artefact. "
                                            + "Please check the Markers view for more details!");
                        }
                    }
                }
                // In auto-publish mode the catalogue is not updated and no progress is reported.
                // The same holds for a send that did not succeed.
                if (!this.isAutoPublish() && !(result instanceof Throwable)) {
                    // Update the item in the catalogue.
                    if (isUnpublish) {
                        // Unpublishing removes the identifier from the categories; publishing adds
                        // an entry built from the fields read out of the command's data.
                        CategoryManager.getInstance().deleteArtefactsfromCategories(identifier);
                    } else {
                        ArtefactDT artefactDT = new ArtefactDT(displayName, identifier,
                                resourceType.intValue());
                        artefactDT.setNameSpace(nameSpace);
                        artefactDT.setAccessModifier(accessModifier);
                        artefactDT.setDeprecatedFlag(deprecate);
                        CategoryManager.getInstance().addArtefactToCategories(artefactDT, categories);
                    }
                    monitor.worked(1);
                    // If we are not in silent mode.
                    if (!this.isSilent()) {
                        // Dispatch other events on the queue.
                        Display disp = Display.getCurrent();
                        // Because run is on the UI thread, draining pending events keeps the
                        // dialog painted and lets a Cancel press reach the monitor before the next
                        // command; the loop stops as soon as the queue is empty.
                        while ((disp != null) && (!disp.isDisposed()) && (disp.readAndDispatch())) {
                            Thread.yield();
                        }
                    }
                }
            }
        }

        monitor.done();
    }

    /**
     * Sends one command synchronously. Any Exception becomes the return value, so run must test
     * the result's type rather than catch anything.
     */
    public Object executeCommand(CommandHelper commandHelper) {
        Object result = null;
        try {
            // IS_OVERWRITE is set on every send. The single-command flag is cleared after the
            // call, whether it returns normally or throws, so it covers one command.
            commandHelper.getData().put("IS_OVERWRITE", this.overwrite || this.overwriteAll);
            result = this.getMessagingManager().executeCommandSync(commandHelper);
            this.overwrite = false;
        } catch (Exception e) {
            this.overwrite = false;
            result = e;
        }
        return result;
    }

    /**
     * Returns the dialog set by setOverwriteDialog, else a new overwrite dialog with this title and
     * message.
     */
    public IOverwriteDialog getOverwriteDialog(Shell sh, String title, String message) {
        // When a dialog has been injected, the given shell, title and message are ignored.
        if (this.overwriteDialog == null) {
            return new OverwriteDialog(sh, title, message);
        }
        return this.overwriteDialog;
    }

    public void setOverwriteDialog(IOverwriteDialog dialog) {
        this.overwriteDialog = dialog;
    }

    /**
     * Each element must be a CommandHelper whose data map holds the keys that run reads.
     */
    public void setPublishCommands(List list) {
        this.commands = list;
    }

    /**
     * @return the list of publish commands
     */
    public List getPublishCommands() {
        return this.commands;
    }

    public void setType(String string) {
        this.type = string;
    }

    /**
     * Changes which message number run treats as "already exists".
     */
    public void setOverwriteException(int overWrite) {
        this.overwriteException = overWrite;
    }

    /**
     * Sets both flags, but the one-shot flag is cleared after the first send while overwriteAll
     * lasts for the rest of the batch.
     */
    public void setOverwriteAll(boolean overwriteAll) {
        this.overwriteAll = overwriteAll;
        this.overwrite = overwriteAll;
    }

    // Accessors.

    /**
     * Returns the messaging manager, creating it on first use.
     * 
     * @return messaging manager
     */
    public IMessagingManager getMessagingManager() {
        if (this.messagingManager == null) {
            this.messagingManager = MessagingManager.getInstance();
        }
        return this.messagingManager;
    }

    public void setMessagingManager(IMessagingManager manager) {
        this.messagingManager = manager;
    }

    /**
     * Looks up the default plugin on first call unless one was set.
     */
    public BpdesignerPlugin getDesignerPlugin() {
        if (this.designerPlugin == null) {
            this.designerPlugin = BpdesignerPlugin.getDefault();
        }
        return this.designerPlugin;
    }

    public void setDesignerPlugin(BpdesignerPlugin plugin) {
        this.designerPlugin = plugin;
    }

    /**
     * Caches the calling thread's display on first call unless setCurrentDisplay supplied one;
     * initialise uses it to find the active shell.
     */
    public Display getCurrentDisplay() {
        if (this.display == null) {
            this.display = Display.getCurrent();
        }
        return this.display;
    }

    public void setCurrentDisplay(Display display) {
        this.display = display;
    }

    /**
     * Must be in the same order as the publish commands, since run indexes both with the same
     * counter.
     */
    public void setResources(IFile[] resources) {
        this.resources = resources;
    }
}
