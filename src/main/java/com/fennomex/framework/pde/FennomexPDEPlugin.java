package com.fennomex.framework.pde;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.bpm.codegeneration.IBOMetaModelCodeGenerator;
import com.fennomex.framework.internal.ui.dialogs.SWTLoginDialog;
import com.fennomex.framework.pde.util.ProjectConfigurationManager;
import com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider;
import com.fennomex.support.tools.team.IBankFusionTeamAPIProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the bundle com.fennomex.framework.pde. It owns the preference store of the
 * code-generation settings (the keys of {@link PDEPreferencePage}), the plug-in's images, the
 * providers other plug-ins contribute, the login to the server and the steps shown by the analyse
 * view. Its start also creates the designer's {@link BpdesignerPlugin}, which lives in this bundle.
 */
public class FennomexPDEPlugin extends AbstractUIPlugin {

    public static final String cvsRevision = "$Revision: 1.1 $";
    static {
        Tracer.register(cvsRevision);
    }

    private static final Log LOG = LogFactory.getLog(FennomexPDEPlugin.class.getName());

    /** The bundle's symbolic name. */
    public static final String PLUGIN_ID = "com.fennomex.framework.pde";

    /** Extension point of the BO meta-model code generators (element "provider", attribute "class"). */
    public static final String BO_META_MODEL_POINT = PLUGIN_ID + ".bometamodel";

    /** Extension point of the team (SCM) information providers (element "provider", attribute "class"). */
    public static final String TEAM_API_POINT = PLUGIN_ID + ".teamapi";

    /** Nature of the projects that are TFS environments. */
    public static final String ENVIRONMENT_NATURE = PLUGIN_ID + ".FennomexEnvironmentNature";

    /** Resource type of a business object on the server. */
    private static final int BO_TYPE = 3;

    private static FennomexPDEPlugin plugin;

    /**
     * The analysed artefacts shown by the analyse view: name → Hashtable of what was found for it.
     * Replaced by the view when its viewer is disposed.
     */
    public static HashMap currentSteps = new HashMap();

    /** True once {@link #login(Shell)} has connected to the server. */
    public static boolean gotConnection = false;

    private BpdesignerPlugin designerPlugin;

    private IBOMetaModelCodeGenerator[] providers;

    private IPreferenceStore headlessStore;

    private IBankFusionTeamAPIProvider[] teamApiProviders;

    /**
     * Called by the framework when the bundle is activated.
     */
    public FennomexPDEPlugin() {
        synchronized (FennomexPDEPlugin.class) {
            plugin = this;
        }
    }

    /**
     * Starts the plug-in and the designer plug-in that shares this bundle.
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        designerPlugin = new BpdesignerPlugin();
        designerPlugin.start(context);
        getLog().log(new Status(IStatus.INFO, PLUGIN_ID, "activated " + PLUGIN_ID + " " + getBundle().getVersion()));
    }

    /**
     * Stops the designer plug-in, saves the preferences and closes the server connection.
     */
    public void stop(BundleContext context) throws Exception {
        try {
            if (designerPlugin != null) {
                designerPlugin.stop(context);
            }
            if (gotConnection) {
                MessagingManager.getInstance().disconnect();
                gotConnection = false;
            }
        } finally {
            plugin = null;
            super.stop(context);
        }
    }

    /**
     * @return the running plug-in; outside Eclipse (headless API) one is made on first use
     */
    public static FennomexPDEPlugin getDefault() {
        synchronized (FennomexPDEPlugin.class) {
            if (plugin == null && BpdesignerPlugin.isNonEclipse()) {
                new FennomexPDEPlugin();
            }
            return plugin;
        }
    }

    /**
     * The code-generation preferences: the bundle's instance scope inside Eclipse, an in-memory store
     * outside, where the headless API passes its settings in ConfigurationProperties.
     */
    public synchronized IPreferenceStore getPreferenceStore() {
        if (BpdesignerPlugin.isNonEclipse()) {
            if (headlessStore == null) {
                headlessStore = new PreferenceStore();
            }
            return headlessStore;
        }
        return super.getPreferenceStore();
    }

    /**
     * @param name the file name of an image in the plug-in's icons folder, e.g. "refresh.gif"
     * @return its descriptor; the descriptor of the missing image when there is no such file
     */
    public static ImageDescriptor getImageDescriptor(String name) {
        ImageDescriptor descriptor = imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + name);
        return descriptor != null ? descriptor : ImageDescriptor.getMissingImageDescriptor();
    }

    /**
     * @return the BO meta-model code generators contributed to {@link #BO_META_MODEL_POINT}; empty
     *         when none is contributed
     */
    public synchronized IBOMetaModelCodeGenerator[] getProviders() {
        if (providers == null) {
            ArrayList list = createContributions(BO_META_MODEL_POINT, IBOMetaModelCodeGenerator.class);
            providers = (IBOMetaModelCodeGenerator[]) list.toArray(new IBOMetaModelCodeGenerator[list.size()]);
        }
        return providers;
    }

    /**
     * @return the team providers contributed to {@link #TEAM_API_POINT}; empty when none is
     *         contributed
     */
    public synchronized IBankFusionTeamAPIProvider[] getTeamApiProviders() {
        if (teamApiProviders == null) {
            ArrayList list = createContributions(TEAM_API_POINT, IBankFusionTeamAPIProvider.class);
            teamApiProviders = (IBankFusionTeamAPIProvider[]) list.toArray(new IBankFusionTeamAPIProvider[list.size()]);
        }
        return teamApiProviders;
    }

    /**
     * Creates the "class" of every contribution to the extension point; a contribution that can't
     * be created, or is not of the expected type, is logged and left out.
     */
    private ArrayList createContributions(String pointId, Class expected) {
        ArrayList list = new ArrayList();
        if (BpdesignerPlugin.isNonEclipse()) {
            return list;
        }
        IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(pointId);
        for (int i = 0; i < elements.length; i++) {
            try {
                Object contribution = elements[i].createExecutableExtension("class");
                if (expected.isInstance(contribution)) {
                    list.add(contribution);
                } else {
                    LOG.error(contribution.getClass().getName() + " contributed to " + pointId + " is not a " + expected.getName());
                }
            } catch (CoreException e) {
                LOG.error("Cannot create the contribution of " + elements[i].getContributor().getName() + " to " + pointId, e);
            }
        }
        return list;
    }

    /**
     * @return the open Java projects of the workspace that have the environment nature
     */
    public static ArrayList getTFSEnvProjects() {
        ArrayList projects = new ArrayList();
        IProject[] all = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (int i = 0; i < all.length; i++) {
            try {
                if (all[i].isOpen() && all[i].hasNature(JavaCore.NATURE_ID) && all[i].hasNature(ENVIRONMENT_NATURE)) {
                    projects.add(JavaCore.create(all[i]));
                }
            } catch (CoreException e) {
                LOG.error("Cannot read the natures of " + all[i].getName(), e);
            }
        }
        return projects;
    }

    /**
     * The environment a project works with: an environment project is its own; any other project
     * names it under "DefaultEnvironment" in its metafile.
     *
     * @throws IOException when the metafile can't be read or names no open project
     */
    public static IJavaProject getDefaultEnvProject(IJavaProject javaProject) throws IOException {
        IProject project = javaProject.getProject();
        try {
            if (project.hasNature(ENVIRONMENT_NATURE)) {
                return javaProject;
            }
        } catch (CoreException e) {
            throw new IOException("Cannot read the natures of " + project.getName() + ": " + e.getMessage(), e);
        }
        String envName = new ProjectConfigurationManager(javaProject).getVariable("DefaultEnvironment");
        if (envName == null || envName.length() == 0) {
            throw new IOException("No default environment is set for " + project.getName());
        }
        IProject envProject = ResourcesPlugin.getWorkspace().getRoot().getProject(envName);
        if (!envProject.isOpen()) {
            throw new IOException("The default environment " + envName + " of " + project.getName() + " is not an open project");
        }
        return JavaCore.create(envProject);
    }

    /**
     * The display names of the published business objects the workspace holds: for each BO file
     * (*.bod) the server's record of the BO of that name is read (command 43, TYPE 3). BOs the server
     * doesn't have are left out; outside a running workspace the table is empty.
     *
     * @return BO name → display name
     */
    public static Hashtable getBOList(FeedbackProvider feedbackProvider) {
        Hashtable boList = new Hashtable();
        if (!Platform.isRunning()) {
            return boList;
        }
        final ArrayList names = new ArrayList();
        try {
            ResourcesPlugin.getWorkspace().getRoot().accept(new IResourceProxyVisitor() {
                public boolean visit(IResourceProxy proxy) {
                    if (proxy.getType() == IResource.FILE && proxy.getName().endsWith(".bod")) {
                        IFile file = (IFile) proxy.requestResource();
                        String name = file.getName();
                        names.add(name.substring(0, name.length() - ".bod".length()));
                    }
                    return true;
                }
            }, IResource.NONE);
        } catch (CoreException e) {
            feedbackProvider.provideErrorMessage("BO List", "Cannot list the BO files of the workspace: " + e.getMessage());
            return boList;
        }
        for (int i = 0; i < names.size(); i++) {
            String boName = (String) names.get(i);
            CommandHelper command = new CommandHelper(43);
            command.getData().put("ID", boName);
            command.getData().put("TYPE", Integer.valueOf(BO_TYPE));
            Object reply;
            try {
                reply = MessagingManager.getInstance().executeCommandSync(command);
            } catch (BankFusionException e) {
                reply = e;
            }
            if (reply instanceof Map) {
                Object displayName = ((Map) reply).get("DISPLAYNAME");
                boList.put(boName, displayName != null ? displayName : boName);
            } else if (reply instanceof BankFusionException) {
                // not published (or not readable): the caller derives the name from the file
                if (LOG.isDebugEnabled()) {
                    LOG.debug(boName + " not read from the server: " + ((BankFusionException) reply).getLocalisedMessage());
                }
            }
        }
        return boList;
    }

    /**
     * Connects to the server. An existing connection is kept; in silent or non-Eclipse mode the
     * connection comes from the settings (see MessagingManager); otherwise the login dialog asks
     * for user, password and server until the login succeeds or the user cancels.
     *
     * @return whether there is a connection now; {@link #gotConnection} is set to the same
     */
    public static boolean login(Shell shell) {
        MessagingManager messagingManager = MessagingManager.getInstance();
        if (messagingManager.isConnected()) {
            gotConnection = true;
            return true;
        }
        if (BpdesignerPlugin.isNonEclipse() || BpdesignerPlugin.getDefault().isSilent()) {
            gotConnection = messagingManager.connectFromSettings();
            if (!gotConnection) {
                LOG.error("Login to the server with the configured settings failed");
            }
            return gotConnection;
        }
        gotConnection = false;
        while (!gotConnection) {
            SWTLoginDialog dialog = new SWTLoginDialog(shell, "Login to the BankFusion Server", MessagingManager.getServerList());
            dialog.open();
            if (!dialog.getIsOkPressed()) {
                break;
            }
            gotConnection = messagingManager.connect(dialog.getServer(), dialog.getUserid(), dialog.getPassword());
            if (!gotConnection) {
                MessageDialog.openError(shell, "Login Failed", "Cannot log in to " + dialog.getServer() + " as " + dialog.getUserid());
            }
        }
        return gotConnection;
    }
}
