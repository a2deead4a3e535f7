/*
 * Wizard that creates a BankFusion project: a generic project page collects the name and location,
 * a NewProjectMainPage collects BankFusion settings, and a JDT Java page configures the Java
 * project built from the first page. On finish, the Java page's runnable first creates the Java
 * project inside the wizard container. The resulting project is then handed to the BankFusion
 * page, and the new project is selected and revealed. The configuration element supplied by the
 * platform through setInitializationData is kept so that finishing can switch perspective.
 */
package com.fennomex.framework.pde.wizards;

import com.fennomex.bankfusion.utils.Tracer;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Creates a new BankFusion Java project.
 */
public class NewTFProjectWizard extends BasicNewResourceWizard implements IExecutableExtension {

    public static final String cvsRevision = "$Revision: 1.5 $"; //$NON-NLS-1$
    static {
        Tracer.register(cvsRevision);
    }
    
    /**
     * Holds the generic page (name and location), the BankFusion page and the Java page; the last
     * two are built from the generic page, so it must exist first.
     */
    private static final transient Log logger = LogFactory.getLog(NewTFProjectWizard.class.getName());
    private NewJavaProjectWizardPage  fJavaPage;
    private NewProjectMainPage        fTFSPage;
    private WizardNewProjectCreationPage  fMainPage;
    private IConfigurationElement fConfigElement;
	

	/**
	 * Constructor for NewTFProjectWizard.
	 */
	public NewTFProjectWizard() {
		super();
		setDefaultPageImageDescriptor(JavaPluginImages.DESC_WIZBAN_NEWJPRJ);
		// Window title, banner image and dialog settings are set before any page is created or
		// added.
		setDialogSettings(getDialogSettings());
		setWindowTitle("New BankFusion Project");
        fMainPage = new WizardNewProjectCreationPage("id"); //$NON-NLS-1$
        fMainPage.setTitle("Generic Project Details");
        fMainPage.setDescription("Specify the generic project details");
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // The Java page takes the workspace root and the generic page, from which it derives the
        // new project's name and location.
        fJavaPage = new NewJavaProjectWizardPage(root, fMainPage);
        // Gets both the generic and the Java page so it can work with the other pages' input.
        fTFSPage = new NewProjectMainPage(fMainPage,fJavaPage);
        

	}
	
	/*
	 * @see Wizard#addPages
	 */
	@Override
	public void addPages() {
		super.addPages();
		// Pages appear in the order generic details, BankFusion details, Java settings, which is
		// also the Next-button order.
		addPage(fMainPage);
		addPage(fTFSPage);
		addPage(fJavaPage);
		
	}	

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
          
		  // create a Java project
          IRunnableWithProgress op= new WorkspaceModifyDelegatingOperation(fJavaPage.getRunnable());
          try {
              // Runs in the UI thread (fork false) and can be cancelled; the delegating operation
              // wraps the Java page's runnable as one workspace modification.
              getContainer().run(false, true, op);
          } catch (InvocationTargetException e) {
              // A failure inside the runnable arrives wrapped, so the dialog shows the cause's
              // message and the wizard stays open.
              String title= "Error Creating New Project";
              MessageDialog.openError(getShell(), title, e.getTargetException().getMessage());
              logger.error("", e);
              return false;
          } catch (InterruptedException e) {
              // Cancellation closes nothing and shows no message; returning false keeps the wizard
              // open.
              return false;
          }
		  // create a BankFusion Project
          try {
              // Only reached once the Java project exists; it is passed on for BankFusion-specific
              // setup.
              fTFSPage.setTFSProject(fJavaPage.getNewJavaProject());
          }catch(Exception e) {
                  // A BankFusion setup failure is reported and logged, but finish still continues
                  // and returns true, so the Java project remains.
                  String title= "Error Creating New Project";
                  MessageDialog.openError(getShell(), title, e.getMessage());
                  logger.error("", e);
          }
          // Uses the element stored by setInitializationData; if that was never called the element
          // is null.
          BasicNewProjectResourceWizard.updatePerspective(fConfigElement);
          selectAndReveal(fJavaPage.getNewJavaProject().getProject());

          return true;
        
		
		

	}

    /**
     * Called by the platform with the wizard's extension element before the wizard is used.
     */
    public void setInitializationData(IConfigurationElement cfig, String propertyName, Object data) {
        fConfigElement= cfig;
    }

}
