package com.fennomex.framework.pde.util;

import com.fennomex.bankfusion.categorisation.CategoryManager;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Tracer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Un-publishes the extension BO ("UDFEXT" + BO name) of a BO that is no longer UDF enabled, with
 * the same un-publish command as a BO XML (40, "254" = XML), and drops it from the categories.
 */
public class ExtensionBOUnPublisher {

    public static final String cvsRevision = "$Revision: 1.1 $";
    static {
        Tracer.register(cvsRevision);
    }

    private static final Log LOG = LogFactory.getLog(ExtensionBOUnPublisher.class.getName());

    private final String extensionBOName;

    private final String boPackageName;

    private final boolean autoPublish;

    /**
     * @param extensionBOName the extension BO's id, e.g. "UDFEXTAccount"
     * @param boPackageName the package of the generated BO classes
     * @param autoPublish true when run without a user: a failure is thrown instead of shown
     */
    public ExtensionBOUnPublisher(String extensionBOName, String boPackageName, boolean autoPublish) {
        this.extensionBOName = extensionBOName;
        this.boPackageName = boPackageName;
        this.autoPublish = autoPublish;
    }

    /**
     * Sends the un-publish command. A server error is logged and shown to the user, or thrown as a
     * BankFusionException in auto-publish mode.
     */
    public void unPublishExtensionBO() {
        CommandHelper command = new CommandHelper(40);
        command.getData().put("BOID", extensionBOName);
        command.getData().put("254", "XML");
        command.getData().put("PACKAGENAME", boPackageName);
        Object reply;
        try {
            reply = MessagingManager.getInstance().executeCommandSync(command);
        } catch (BankFusionException e) {
            reply = e;
        }
        if (reply instanceof BankFusionException) {
            String message = "Error un-publishing the extension BO " + extensionBOName + ": "
                    + ((BankFusionException) reply).getLocalisedMessage();
            LOG.error(message);
            if (autoPublish) {
                throw new BankFusionException(1, message);
            }
            MessageDialog.openError(Display.getCurrent().getActiveShell(), "Un-publish Extension BO", message);
            return;
        }
        CategoryManager.getInstance().deleteArtefactsfromCategories(extensionBOName);
    }
}
