/*
 * Decides which resources-defaults XML file to load, either by asking the user through dialogs or
 * by reading the BF.PublishDefaults system property, and builds a ResourcesDefaultsHolder from it.
 * Null is returned when republishing, when the user declines defaults, or when no file name
 * results.
 */
package com.fennomex.support.tools.bpd.actions.publishing;

import com.fennomex.bankfusion.utils.Tracer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class ResourcesDefaultsHolderCreator {

    // Revision tracking string.
    public static final String cvsRevision = "$Revision: 1.4 $";

    private static final transient Log logger = LogFactory
            .getLog(ResourcesDefaultsHolderCreator.class.getName());

    static {
        // Registers the version string when the class is loaded.
        Tracer.register(cvsRevision);
    }

    public static ResourcesDefaultsHolder getResourcesDefaultsHolder(
            final Shell shell, boolean silent, boolean republish) throws Exception {
        // Checked first, so a republish never shows a dialog or reads the property.
        if (republish) {
            return null;
        }
        String fileName = null;
        if (!silent) {
            // asked on the UI thread, also from a background publish job
            final String[] chosen = new String[1];
            // syncExec blocks until the dialogs on the UI thread finish. The one-element array
            // carries the chosen name out of the anonymous Runnable.
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    chosen[0] = getResourcesDefaultsFileName(shell);
                }
            });
            fileName = chosen[0];
        } else {
            fileName = System.getProperty("BF.PublishDefaults");
        }
        // An empty property value is treated the same as an absent one.
        if (fileName != null && fileName.length() != 0) {
            return new ResourcesDefaultsHolder(fileName);
        }
        return null;
    }

    /**
     * Repeats the "Use Defaults?" question until the user picks a non-empty file or answers No.
     */
    private static String getResourcesDefaultsFileName(Shell shell) {
        MessageDialog messageDialog = null;
        FileDialog fileDialog = null;
        String mdTitle = "Publishing";
        String mdText = "Use Defaults?";
        String fdText = "Select Resources Defaults";
        String[] mdButtons = { "Yes", "No" };
        String[] fdExtentionFilter = { "*.xml" };
        boolean tryAgain = true;
        String fileName = null;

        do {
            messageDialog = new MessageDialog(shell, mdTitle, null, mdText,
                    MessageDialog.WARNING, mdButtons, 0);
            int choice = messageDialog.open();
            // Index 1 is "No". fileName is still null, or holds the empty or null result of the
            // last file dialog, and the caller treats either as no defaults.
            if (choice == 1) {
                return fileName;
            }
            fileDialog = new FileDialog(shell, SWT.OPEN);
            fileDialog.setText(fdText);
            fileDialog.setFilterExtensions(fdExtentionFilter);
            fileName = fileDialog.open();
        } while (fileName == null || fileName.length() <= 0);
        return fileName;
    }
    

}
