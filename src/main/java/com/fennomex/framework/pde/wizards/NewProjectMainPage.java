/*
 * Builds a wizard page on which a new project chooses between two setups. In the exclusive setup
 * the project is its own environment; in the shared setup it points at an existing environment
 * project picked from a combo. The two radio buttons and the combo share one listener, which
 * enables or disables the combo and revalidates, and shared mode is complete only once a combo
 * item is selected. setTFSProject reads the radio state, so it needs the controls to exist. It
 * adds the project nature, writes the settings through ProjectConfigurationManager, and extends
 * the raw classpath with configured entries plus a class folder of unpacked jars.
 */
package com.fennomex.framework.pde.wizards;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.FennomexPDEPlugin;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;

public class NewProjectMainPage extends WizardPage {

    public static final String                    cvsRevision         = "$Revision: 1.6 $";

    private static final transient Log            logger;

    public static final String                    NEW_PROJECT_WIZARD_ID        = "org.eclipse.jdt.ui.wizards.NewProjectCreationWizard";

    private IClasspathEntry[]                     tfsClasspath;

    // which kind of properties it uses, either use projects in workspace or
    // local properties

    private org.eclipse.swt.widgets.Label               fPropertyLocation;

    private org.eclipse.swt.widgets.Button              fPropLocBrowse;

    private org.eclipse.swt.widgets.Button              fPropExtDir;

    private org.eclipse.swt.widgets.Button              fPropExtProj;

    private org.eclipse.swt.widgets.Button              fPropLocal;

    private org.eclipse.swt.widgets.Combo               fPropProjList;

    private org.eclipse.swt.widgets.Text                fPropLocText;

    private WizardNewProjectCreationPage              mainPage;

    private NewJavaProjectWizardPage                  javaPage;

    static {
        Tracer.register(cvsRevision);
        logger = LogFactory.getLog(NewProjectMainPage.class.getName());
    }

    public NewProjectMainPage(WizardNewProjectCreationPage mainPage, NewJavaProjectWizardPage javaPage) {
        super("TFSPage");
        this.mainPage = mainPage;
        this.javaPage = javaPage;
        setDescription("Bankfusion Environment details");
        setTitle("Bankfusion Project");
    }

    /**
     * Both radios sit in the same parent composite grp1, so SWT keeps at most one of them
     * selected. Exclusive starts selected and the combo starts disabled, and a WizardPage is
     * complete by default, so the page can finish without any input.
     */
    public void createControl(Composite parent) {

        Composite mainComposite = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        mainComposite.setLayout(gl);
        gl = (GridLayout) mainComposite.getLayout();
        gl.numColumns = 1;
        // create radio button group
        Composite composite1 = new Composite(mainComposite, SWT.NONE);
        composite1.setLayout(new GridLayout());
        Composite grp1 = new Composite(composite1, SWT.NONE);
        GridLayout grp1Grid = new GridLayout();
        grp1Grid.numColumns = 3;
        grp1.setLayout(grp1Grid);

        // create a local radio button
        fPropLocal = new Button(grp1, SWT.RADIO);
        fPropLocal.setText("Exclusive ");
        fPropLocal.setSelection(true);
        fPropLocal.addSelectionListener(new PropListener());

        // create a shared environment radio button
        fPropExtProj = new Button(grp1, SWT.RADIO);
        fPropExtProj.setText("Shared Environment");
        fPropExtProj.setSelection(false);
        fPropExtProj.addSelectionListener(new PropListener());

        Composite composite2 = new Composite(mainComposite, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        composite2.setLayout(layout);
        fPropertyLocation = new Label(composite2, SWT.NONE);
        fPropertyLocation.setText("TFS Environment");
        fPropertyLocation.setEnabled(false);

        // The combo is read-only, so only names from getTFSEnvProjList can be chosen. The list is
        // filled once here and is not refreshed while the page is open.
        fPropProjList = new Combo(composite2, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
        fPropProjList.setEnabled(false);
        fPropProjList.setItems(getTFSEnvProjList());
        fPropProjList.addSelectionListener(new PropListener());

        mainComposite.layout(true);
        setControl(mainComposite);
    }

    private GridData getGridDataforText() {
        GridData spec = new GridData(GridData.FILL_HORIZONTAL);
        spec.widthHint = 350;
        return spec;
    }

    /**
     * Each widget gets its own instance, but every instance does the same thing: the state is
     * recomputed from the exclusive radio alone, whichever widget fired. SWT also sends a
     * selection event to the radio being deselected, so one click can run the handler twice, with
     * the same outcome both times.
     */
    private class PropListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent event) {
            fPropertyLocation.setEnabled(!fPropLocal.getSelection());
            fPropProjList.setEnabled(!fPropLocal.getSelection());
            if (fPropLocal.getSelection()) {
                fPropProjList.setText("");
                fPropProjList.setEnabled(false);
            }
            setPageComplete(validatePage());
        }
    }

    private boolean validatePage() {
        // Shared mode with no item chosen (selection index -1) sets an error and leaves the page
        // incomplete. Exclusive mode always passes, and passing clears both the error and the
        // message line.
        if (!fPropLocal.getSelection() && fPropProjList.getSelectionIndex() < 0) {
            setErrorMessage("Must Select the Project Name!");
            return false;
        }
        setErrorMessage(null);
        setMessage(null);
        return true;
    }

    /**
     * Runs three steps in order, and the nature change is saved first, so it stays even if the
     * later steps fail. Settings failures (IOException) and classpath failures are each shown in a
     * dialog and logged rather than thrown; the declared exceptions can still come from the nature
     * step.
     */
    public void setTFSProject(IJavaProject tfsProject) throws FileNotFoundException, CoreException {

        IProjectDescription description = tfsProject.getProject().getDescription();
        String[] natures = description.getNatureIds();
        // Copies the existing nature ids into an array one slot longer and puts the project nature
        // last; for example, [javanature] becomes [javanature, project nature].
        String[] newNatures = new String[natures.length + 1];
        System.arraycopy(natures, 0, newNatures, 0, natures.length);
        newNatures[natures.length] = "com.fennomex.framework.pde.FennomexProjectNature";
        description.setNatureIds(newNatures);
        tfsProject.getProject().setDescription(description, null);

        try {
            com.fennomex.framework.pde.util.ProjectConfigurationManager pcm = new com.fennomex.framework.pde.util.ProjectConfigurationManager(tfsProject);
            if (fPropLocal.getSelection()) {
                // In exclusive mode the project is its own default environment, with the settings
                // the environment wizard gives one. In shared mode the default is the project
                // picked in the combo.
                pcm.setVariable("isLocal", "true");
                pcm.setVariable("DefaultEnvironment", tfsProject.getElementName());
                NewTFEnvironmentProject.setEnvironmentDefaults(pcm);
            } else {
                pcm.setVariable("isLocal", "false");
                pcm.setVariable("DefaultEnvironment", fPropProjList.getText());
            }
            pcm.saveSettings();
        } catch (IOException e) {
            String title = "Error Creating New Project"; //$NON-NLS-1$
            String message = "Error creating metafile tfsmeta.xml"; //$NON-NLS-1$
            MessageDialog.openError(getShell(), title, message + e.getMessage());
            logger.error("", e);
        }

        // Exclusive projects get the combined import jars and classpath entries, while shared ones
        // get only the PROJECT set.
        try {
            com.fennomex.framework.pde.util.ConfigurationManager cnf = com.fennomex.framework.pde.util.ConfigurationManager
                    .getConfigurationManager();
            String impjars[] = new String[0];
            if (fPropLocal.getSelection())
                impjars = cnf.getCombinedImportEntries();
            else
                impjars = cnf.getImportJars(com.fennomex.framework.pde.util.ConfigurationManager.PROJECT);
            for (int i = 0; i < impjars.length; i++)
                if (logger.isDebugEnabled())
                	logger.debug("importjars[" + i + "] -> " + impjars[i]); //$NON-NLS-1$ //$NON-NLS-2$
            IClasspathEntry newclasspath[];
            if (fPropLocal.getSelection())
                newclasspath = cnf.getCombinedClassPathEntires();
            else
               newclasspath = cnf.getClassPathEntires(com.fennomex.framework.pde.util.ConfigurationManager.PROJECT);

            IClasspathEntry existingClasspaths[] = tfsProject.getRawClasspath();
            // Existing entries come first, then the configured ones, then one slot for the
            // imported-jars folder, added only when there are jars to import. With 2 existing
            // entries, 3 configured entries and 4 jars, the array has 6 slots: 0-1 existing, 2-4
            // configured, and 5 for the folder.
            IClasspathEntry classpaths[] = new IClasspathEntry[newclasspath.length + existingClasspaths.length
                    + (impjars.length <= 0 ? ((0)) : (1))];
            if (logger.isDebugEnabled())
                logger.debug(classpaths.length + "," + existingClasspaths.length); //$NON-NLS-1$
            System.arraycopy(existingClasspaths, 0, classpaths, 0, existingClasspaths.length);
            System.arraycopy(newclasspath, 0, classpaths, existingClasspaths.length, newclasspath.length);
            if (impjars.length > 0) {
                // An existing folder is reused. Otherwise it is created with force true, so it is
                // made even if the file system is out of sync, and local true.
                IFolder impfolder = tfsProject.getProject().getFolder("importedjars");
                if (!impfolder.exists())
                    impfolder.create(true, true, null);
                importJars(impfolder.getFullPath(), impjars, tfsProject);
                // The folder itself becomes a library entry, which puts the unpacked class files
                // inside it on the classpath; no source attachment is set.
                classpaths[classpaths.length - 1] = JavaCore.newLibraryEntry(impfolder.getFullPath(), null, null);
            }
            if (logger.isDebugEnabled())
                for (int i = 0; i < classpaths.length; i++)
                    logger.debug("classpaths[" + i + "] = " + classpaths[i].toString()); //$NON-NLS-1$ //$NON-NLS-2$
            // The classpath is written last, so any earlier failure in this block leaves the raw
            // classpath as it was, although the folder and unpacked files may already exist.
            tfsProject.setRawClasspath(classpaths, null);
        } catch (Exception e) {
            String title = "Error Creating New Project"; //$NON-NLS-1$
            String message = "Error setting project classpath "; //$NON-NLS-1$
            MessageDialog.openError(getShell(), title, message + e.getMessage());
            logger.error("", e); //$NON-NLS-1$
        }
    }

    /**
     * Unpacks each jar, given as a file-system path, into the workspace folder at path. Each jar
     * is handled on its own: a failure is shown with the jar's name and a request to import it
     * manually, and the loop moves on to the next jar. The finally block closes the zip either
     * way.
     */
    private void importJars(IPath path, String importfiles[], IJavaProject tfsProject) {
        for (int i = 0; i < importfiles.length; i++) {
            ArrayList filesToImport = new ArrayList();
            java.util.zip.ZipFile zip = null;
            try {

                zip = new java.util.zip.ZipFile(importfiles[i]);
                org.eclipse.ui.wizards.datatransfer.ZipFileStructureProvider istp = new org.eclipse.ui.wizards.datatransfer.ZipFileStructureProvider(zip);
                // Importing from the archive root copies the whole jar. Answering ALL to the
                // overwrite query, together with setOverwriteResources(true), lets later jars
                // replace same-named files from earlier ones without prompting.
                ImportOperation impo = new org.eclipse.ui.wizards.datatransfer.ImportOperation(path, istp.getRoot(), istp,
                        new IOverwriteQuery() {
                            public String queryOverwrite(String pathString) {
                                return ALL;
                            }
                        });
                impo.setOverwriteResources(true);
                impo.run(null);
                // path is a full workspace path, hence the lookup through the workspace root.
                // Removing META-INF after each jar keeps the jars' META-INF content out of the
                // class folder.
                IFolder impfolder = tfsProject.getProject().getWorkspace().getRoot().getFolder(path.append("/META-INF"));
                if (impfolder.exists())
                    impfolder.delete(true, null);
            } catch (Exception e) {
                String title = "Error Creating New Project"; //$NON-NLS-1$
                String message = "Error importing jar file" + importfiles[i] + ", please import it manually! \n"; //$NON-NLS-1$//$NON-NLS-2$
                MessageDialog.openError(getShell(), title, message + e.getMessage());
                logger.error("", e); //$NON-NLS-1$
            } finally {
                if (zip != null) {
                    try {
                        zip.close();
                    } catch (IOException e) {
                        logger.error("", e); //$NON-NLS-1$
                    }
                }
            }
        }
    }

    /**
     * Returns the environment project names for the combo. If getTFSEnvProjects throws, the error
     * is logged and an empty array comes back, which leaves shared mode impossible to complete.
     */
    private String[] getTFSEnvProjList() {
        ArrayList projects = new ArrayList();
        String projNames[] = new String[0];
        try {
            projects = FennomexPDEPlugin.getTFSEnvProjects();
            projNames = new String[projects.size()];
            for (int i = 0; i < projects.size(); i++) {
                projNames[i] = ((IJavaProject) projects.get(i)).getElementName();
            }
        } catch (Exception e) {
            logger.error("", e);
        }
        return projNames;
    }
}
