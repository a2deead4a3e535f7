package com.fennomex.bankfusion.bpdesigner;

import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.FennomexPDEPlugin;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;

/**
 * The business process designer's singleton. It lives in the bundle of the PDE plug-in, whose
 * activator creates and starts it; outside Eclipse (headless API) {@link #getDefault()} creates it on
 * first use. It holds the silent flag (no dialogs), the designer settings (namespace, artefact
 * scope, background processing, read from Java system properties) and its own preference store,
 * and it is the entry point for the connection to the server.
 */
public class BpdesignerPlugin extends AbstractUIPlugin {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final Log LOG = LogFactory.getLog(BpdesignerPlugin.class.getName());

    /** Qualifier of the designer's own preferences. */
    public static final String PREFERENCE_QUALIFIER = "com.fennomex.bankfusion.bpdesigner";

    /** Preference: location of the fatom documentation site. */
    public static final String DOCUMENT_PATH = "Document path";

    /** Preference: configuration folder of the DB loader export. */
    public static final String CONFIGURATION_LOCATION = "Configuration Location: ";

    /** Setting giving the default of {@link #DOCUMENT_PATH}. */
    public static final String DOCUMENT_PATH_SETTING = "fennomex.document.path";

    /** Setting giving the default of {@link #CONFIGURATION_LOCATION}. */
    public static final String CONFIGURATION_LOCATION_SETTING = "fennomex.configuration.location";

    /** Setting: the namespace artefacts are published in. */
    public static final String NAMESPACE_SETTING = "fennomex.namespace";

    /** Setting: "true" checks artefact namespaces against the current namespace. */
    public static final String ARTEFACT_SCOPE_SETTING = "fennomex.artefactScope.enabled";

    /** Setting: "true" runs publishing in the foreground instead of as background jobs. */
    public static final String BACKGROUND_DISABLED_SETTING = "fennomex.backgroundProcess.disabled";

    private static BpdesignerPlugin plugin;

    private volatile boolean silent;

    private IPreferenceStore store;

    /**
     * Creates the designer plug-in and makes it the one {@link #getDefault()} returns.
     */
    public BpdesignerPlugin() {
        super();
        synchronized (BpdesignerPlugin.class) {
            plugin = this;
        }
    }

    /**
     * @return the designer plug-in; outside Eclipse one is made on first use
     */
    public static BpdesignerPlugin getDefault() {
        synchronized (BpdesignerPlugin.class) {
            if (plugin == null) {
                new BpdesignerPlugin();
            }
            return plugin;
        }
    }

    /**
     * Saves the designer's preferences when the bundle stops.
     */
    public void stop(BundleContext context) throws Exception {
        try {
            if (store instanceof IPersistentPreferenceStore && store.needsSaving()) {
                ((IPersistentPreferenceStore) store).save();
            }
        } catch (IOException e) {
            LOG.error("Could not save the designer preferences", e);
        } finally {
            super.stop(context);
        }
    }

    /**
     * @return true when dialogs must not be shown (messages go to the log)
     */
    public boolean isSilent() {
        return silent;
    }

    /**
     * @param silent true to run without dialogs
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * @return true when no Eclipse platform is running (the headless API on a plain class path)
     */
    public static boolean isNonEclipse() {
        try {
            return !Platform.isRunning();
        } catch (LinkageError e) {
            return true;
        }
    }

    /**
     * The designer's own preferences ({@link #DOCUMENT_PATH}, {@link #CONFIGURATION_LOCATION}): the
     * instance scope of {@value #PREFERENCE_QUALIFIER} inside Eclipse, an in-memory store outside.
     * Their defaults come from the settings {@value #DOCUMENT_PATH_SETTING} and
     * {@value #CONFIGURATION_LOCATION_SETTING}; without the latter the configuration location is the
     * workspace folder (outside Eclipse the working directory).
     */
    public synchronized IPreferenceStore getPreferenceStore() {
        if (store == null) {
            IPreferenceStore newStore = isNonEclipse() ? new PreferenceStore()
                    : new ScopedPreferenceStore(InstanceScope.INSTANCE, PREFERENCE_QUALIFIER);
            newStore.setDefault(DOCUMENT_PATH, System.getProperty(DOCUMENT_PATH_SETTING, ""));
            newStore.setDefault(CONFIGURATION_LOCATION, System.getProperty(CONFIGURATION_LOCATION_SETTING,
                    isNonEclipse() ? System.getProperty("user.dir") : Platform.getLocation().toOSString()));
            store = newStore;
        }
        return store;
    }

    /**
     * @return the designer's preference store (see {@link #getPreferenceStore()})
     */
    public static IPreferenceStore getStore() {
        return getDefault().getPreferenceStore();
    }

    /**
     * Makes sure there is a connection to the server. An open connection is kept. Without a
     * workbench, in silent mode or when asked for a silent login the user and password come from
     * the settings; otherwise the login dialog is shown.
     *
     * @param silentLogin true to log in with the settings, without a dialog
     * @return true when connected
     */
    public static boolean connectToServer(boolean silentLogin) {
        final MessagingManager messagingManager = MessagingManager.getInstance();
        if (messagingManager.isConnected()) {
            return true;
        }
        if (silentLogin || isNonEclipse() || getDefault().isSilent()) {
            return messagingManager.connectFromSettings();
        }
        final boolean[] loggedIn = new boolean[1];
        final Display display = Display.getDefault();
        display.syncExec(new Runnable() {
            public void run() {
                Shell shell = display.getActiveShell();
                loggedIn[0] = FennomexPDEPlugin.login(shell);
            }
        });
        return loggedIn[0] && messagingManager.isConnected();
    }

    /**
     * @return true while connected to the server
     */
    public static boolean isConnected() {
        return MessagingManager.getInstance().isConnected();
    }

    /**
     * @return the user logged in to the server, null before a login
     */
    public static String getUserName() {
        return MessagingManager.getInstance().getUserName();
    }

    /**
     * @return the namespace of the setting {@value #NAMESPACE_SETTING}, null when not set
     */
    public static String getCurrentNameSpace() {
        String nameSpace = System.getProperty(NAMESPACE_SETTING);
        return nameSpace == null || nameSpace.trim().length() == 0 ? null : nameSpace.trim();
    }

    /**
     * @return true when the setting {@value #ARTEFACT_SCOPE_SETTING} is "true": artefacts may then
     *         only be published in the current namespace
     */
    public static boolean isArtefactScopeEnabled() {
        return Boolean.getBoolean(ARTEFACT_SCOPE_SETTING);
    }

    /**
     * @return true when the setting {@value #BACKGROUND_DISABLED_SETTING} is "true"
     */
    public static boolean isBackgroundProcessDisabled() {
        return Boolean.getBoolean(BACKGROUND_DISABLED_SETTING);
    }
}
