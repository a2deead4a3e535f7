/*
 * Runs a wizard that creates a Java project and turns it into an environment project. Only the
 * generic project page is shown. The JDT Java project page, chained to it, is kept to supply the
 * runnable that creates the project on finish. After creation, performFinish attaches the
 * environment nature and then calls setTFSEnvProject, which writes the environment settings, adds
 * the project nature and extends the classpath with configured entries and unpacked jars. Finally
 * it switches perspective and selects the project. setEnvironmentDefaults is shared with the
 * project page, which uses it for exclusive projects.
 */
package com.fennomex.framework.pde.wizards;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.util.ConfigurationManager;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Wizard that creates a new Java project set up as a TFS Environment.
 */
public class NewTFEnvironmentProject extends BasicNewResourceWizard implements IOverwriteQuery, IExecutableExtension {

    public static final String                   cvsRevision = "$Revision: 1.7 $";

    private static final transient Log           logger;

    private NewJavaProjectWizardPage             fJavaPage;

    private WizardNewProjectCreationPage         fMainPage;

    private IConfigurationElement                fConfigElement;

    static {
        Tracer.register(cvsRevision);
        logger = LogFactory.getLog(NewTFEnvironmentProject.class.getName());
    }

    public NewTFEnvironmentProject() {
        setDefaultPageImageDescriptor(JavaPluginImages.DESC_WIZBAN_NEWJPRJ);
        setDialogSettings(getDialogSettings());
        setWindowTitle("New TFS Environment Project");
        // The Java page takes the project name and location from this page, which lets it create
        // the project without being shown itself.
        fMainPage = new WizardNewProjectCreationPage("id"); //$NON-NLS-1$
        fMainPage.setTitle("Generic Project Details");
        fMainPage.setDescription("Specify the generic project details");
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        fJavaPage = new NewJavaProjectWizardPage(root, fMainPage);
    }

    /**
     * Only fMainPage is added. fJavaPage stays off the page list and serves only as the source of
     * the runnable in performFinish.
     */
    public void addPages() {
        super.addPages();
        addPage(fMainPage);
    }

    public boolean performFinish() {
        // Runs without forking, with cancel allowed, and the delegating operation makes the JDT
        // runnable one workspace change. A creation error is shown and the finish returns false; a
        // cancel returns false with no message.
        IRunnableWithProgress op = new WorkspaceModifyDelegatingOperation(fJavaPage.getRunnable());
        try {
            getContainer().run(false, true, op);
        } catch (InvocationTargetException e) {
            String title = "Error Creating Project"; //$NON-NLS-1$
            MessageDialog.openError(getShell(), title, e.getTargetException().getMessage());
            logger.error("", e);
            return false;
        } catch (InterruptedException e) {
            return false;
        }
        // Runs only after the project exists. Because attachNature comes first, a plain Java
        // project's natures [javanature] become [javanature, environment nature], and then
        // [javanature, environment nature, project nature] after setTFSEnvProject. Neither step
        // throws, so the finish still returns true when they fail.
        attachNature(fJavaPage.getNewJavaProject().getProject());
        setTFSEnvProject(fJavaPage.getNewJavaProject());
        // Uses the configuration element saved by setInitializationData to switch to the
        // perspective that the wizard's extension declares.
        BasicNewProjectResourceWizard.updatePerspective(fConfigElement);
        selectAndReveal(fJavaPage.getNewJavaProject().getProject());
        return true;
    }

    /**
     * Eclipse calls this when it builds the wizard from its extension. Only the element is kept,
     * for updatePerspective.
     */
    public void setInitializationData(IConfigurationElement cfig, String propertyName, Object data) {
        fConfigElement = cfig;
    }

    /**
     * The settings a new environment gets: the server its components go to, the folder there and
     * the script that sends them. An exclusive BankFusion project, its own environment, gets them too.
     */
    static void setEnvironmentDefaults(com.fennomex.framework.pde.util.ProjectConfigurationManager cm) {
        // These are fixed literals, the same for every project; nothing entered on the wizard
        // pages feeds into them.
        cm.setVariable("Server", "server.example");
        cm.setVariable("AppServerClassesLocation", "/opt/WebSphere/AppServer/lib/app");
        cm.setVariable("FTPScriptName", "C:\\PROGRA~1\\IBM\\APPLIC~1\\plugins\\COMTRA~1.PDE\\tfsftp.bat");
    }

    /**
     * Uses two separate try blocks, so if storing the settings fails the error is shown and the
     * nature and classpath are still set. Within the second block any failure skips the remaining
     * steps; for example, a failed nature change leaves the classpath untouched.
     */
    public void setTFSEnvProject(IJavaProject tfsProject) {
        try {
            com.fennomex.framework.pde.util.EnvConfigurationManager ecm = new com.fennomex.framework.pde.util.EnvConfigurationManager(tfsProject);
            ecm.setVariable("isLocal", "false");
            setEnvironmentDefaults(ecm);
            ecm.saveSettings();
        } catch (Exception e) {
            String title = "Error Creating New Project"; //$NON-NLS-1$
            String message = "Error storing meta information for the TFS Project ! n"; //$NON-NLS-1$
            logger.error(message, e);
            MessageDialog.openError(getShell(), title, message + e.getMessage());
        }
        try {

            IProjectDescription description = tfsProject.getProject().getDescription();
            String[] natures = description.getNatureIds();
            String[] newNatures = new String[natures.length + 1];
            System.arraycopy(natures, 0, newNatures, 0, natures.length);
            newNatures[natures.length] = "com.fennomex.framework.pde.FennomexProjectNature";
            description.setNatureIds(newNatures);
            tfsProject.getProject().setDescription(description, null);

            ConfigurationManager cnf = ConfigurationManager.getConfigurationManager();
            String impjars[] = new String[0];
            impjars = cnf.getImportJars(ConfigurationManager.ENVIRONMENT);
            if (logger.isDebugEnabled())
                for (int i = 0; i < impjars.length; i++)
                    logger.debug("importjars[" + i + "] -> " + impjars[i]);
            IClasspathEntry newclasspath[] = cnf.getClassPathEntires(ConfigurationManager.ENVIRONMENT);
            IClasspathEntry existingClasspaths[] = tfsProject.getRawClasspath();
            // Uses the same layout as the project page: existing entries, then the ENVIRONMENT
            // entries, then one last slot for the imported-jars library folder, added only if jars
            // are listed.
            IClasspathEntry classpaths[] = new IClasspathEntry[newclasspath.length + existingClasspaths.length + (impjars.length <= 0 ? ((0)) : (1))];
            if (logger.isDebugEnabled())
                logger.debug(classpaths.length + "," + existingClasspaths.length);
            System.arraycopy(existingClasspaths, 0, classpaths, 0, existingClasspaths.length);
            System.arraycopy(newclasspath, 0, classpaths, existingClasspaths.length, newclasspath.length);
            if (impjars.length > 0) {
                IFolder impfolder = tfsProject.getProject().getFolder("importedjars");
                if (!impfolder.exists())
                    impfolder.create(true, true, null);
                importJars(impfolder.getFullPath(), impjars, tfsProject);
                classpaths[classpaths.length - 1] = JavaCore.newLibraryEntry(impfolder.getFullPath(), null, null);
            }
            if (logger.isDebugEnabled())
                for (int i = 0; i < classpaths.length; i++)
                    logger.debug("classpaths[" + i + "] = " + classpaths[i].toString());
            // The classpath is written last, so an error earlier in this block leaves the raw
            // classpath unchanged.
            tfsProject.setRawClasspath(classpaths, null);
        } catch (Exception e) {
            String title = "Error Creating New Project"; //$NON-NLS-1$
            String message = "Error setting project classpath "; //$NON-NLS-1$
            MessageDialog.openError(getShell(), title, message + e.getMessage());
            logger.error("", e); //$NON-NLS-1$
        }
    }

    /**
     * Unpacks each jar into the folder at path, as on the project page, but passes this wizard as
     * the overwrite query. A failing jar is reported and logged, and the remaining jars are still
     * imported.
     */
    private void importJars(IPath path, String importfiles[], IJavaProject tfsProject) {
        for (int i = 0; i < importfiles.length; i++) {
            java.util.zip.ZipFile zip = null;
            try {

                zip = new java.util.zip.ZipFile(importfiles[i]);
                org.eclipse.ui.wizards.datatransfer.ZipFileStructureProvider istp = new org.eclipse.ui.wizards.datatransfer.ZipFileStructureProvider(zip);
                org.eclipse.ui.wizards.datatransfer.ImportOperation impo = new org.eclipse.ui.wizards.datatransfer.ImportOperation(path, istp.getRoot(), istp,
                        this);
                impo.setOverwriteResources(true);
                impo.run(null);
                IFolder impfolder = tfsProject.getProject().getWorkspace().getRoot().getFolder(path.append("/META-INF"));
                if (impfolder.exists())
                    impfolder.delete(true, null);
            } catch (Exception e) {
                String title = "Error Creating New Project"; //$NON-NLS-1$
                String message = "Error importing jar file" + importfiles[i] + ", please import it manually! \n"; //$NON-NLS-1$//$NON-NLS-2$
                MessageDialog.openError(getShell(), title, message + e.getMessage());
                logger.error("", e); //$NON-NLS-1$
            } finally {
                if (zip != null)
                    try {
                        zip.close();
                    } catch (java.io.IOException e) {
                        logger.error("", e); //$NON-NLS-1$
                    }
            }
        }
    }

    /**
     * Appends the environment nature after the existing nature ids. Errors are shown and logged,
     * not thrown, so performFinish goes on to setTFSEnvProject.
     */
    private void attachNature(IProject tfsProject) {

        try {
            IProjectDescription description = tfsProject.getProject().getDescription();
            String[] natures = description.getNatureIds();
            String[] newNatures = new String[natures.length + 1];
            System.arraycopy(natures, 0, newNatures, 0, natures.length);
            newNatures[natures.length] = "com.fennomex.framework.pde.FennomexEnvironmentNature";
            description.setNatureIds(newNatures);
            tfsProject.getProject().setDescription(description, null);
        } catch (Exception e) {
            String title = "Error Creating New Project"; //$NON-NLS-1$
            String message = "Error attaching project nature "; //$NON-NLS-1$
            MessageDialog.openError(getShell(), title, message + e.getMessage());
            logger.error("", e); //$NON-NLS-1$
        }
    }

    /**
     * Answers ALL for every path, which tells the import to overwrite this file and every later
     * one without asking.
     */
    public String queryOverwrite(String pathString) {
        return ALL;
    }
}
