package com.fennomex.framework.pde.wizards;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.codegenerator.ICodeGenerator;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;
import org.eclipse.ui.ide.IDE;

/**
 * A wizard that creates a component class: a NewComponentPage with the platform runtime's base class as
 * superclass, then a TagsPage, from which the component's code generator writes the class's members.
 */
public abstract class NewComponentWizard extends Wizard implements INewWizard {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final transient Log logger = LogFactory.getLog(NewComponentWizard.class.getName());

    private final NewComponentPage typePage;

    private final TagsPage tagsPage;

    private IStructuredSelection selection;

    /**
     * @param title the window title
     * @param superClass the component's superclass
     * @param tagsPage the page of the component's tags
     */
    protected NewComponentWizard(String title, String superClass, TagsPage tagsPage) {
        setWindowTitle(title);
        setNeedsProgressMonitor(true);
        typePage = new NewComponentPage(ResourcesPlugin.getWorkspace().getRoot(), "type");
        typePage.setTitle(title);
        typePage.setDescription("Create a subclass of " + superClass);
        typePage.setSuperClass(superClass);
        this.tagsPage = tagsPage;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.selection = selection;
    }

    public void addPages() {
        typePage.init(selection);
        addPage(typePage);
        addPage(tagsPage);
    }

    /**
     * @return the generator of the component's members, set up from the tags page
     */
    protected abstract ICodeGenerator getCodeGenerator(TagsPage tags);

    /**
     * Creates the class with the members of the component's generator and opens it in an editor.
     */
    public boolean performFinish() {
        typePage.addCodeGenerator("component", getCodeGenerator(tagsPage));
        try {
            getContainer().run(false, true, new WorkspaceModifyDelegatingOperation(monitor -> {
                try {
                    typePage.createType(monitor);
                } catch (CoreException e) {
                    throw new InvocationTargetException(e);
                }
            }));
            IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                    (IFile) typePage.getModifiedResource());
        } catch (InvocationTargetException e) {
            MessageDialog.openError(getShell(), getWindowTitle(), e.getTargetException().getMessage());
            logger.error("", e);
            return false;
        } catch (InterruptedException e) {
            return false;
        } catch (PartInitException e) {
            logger.error("", e);
        }
        return true;
    }
}
