/*
 * Opens a compare editor for two selected artefacts. selectionChanged stores the current selection
 * of artefacts. run passes the first two of them to GetArtefactMetadata, records their names as
 * the "leftArtefact" and "rightArtefact" properties and their full paths as the side labels, then
 * opens a CompareArtefactInput on the page. If the input reports an error after opening, run
 * closes the active editor without saving.
 */
package com.oblatro.framework.compare.views;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.utils.ArtefactUtilities;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareUI;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * This class works as Main class for the compare artefact view.
 */
public class CompareArtefactAction implements IObjectActionDelegate {
  public final static String cvsRevision =  "$Revision: 1.2 $";
  static{  Tracer.register(cvsRevision);}
  	private ISelection selection = null;
	private IWorkbenchPage workbenchPage = null;
    private IFile[] selectedArtefacts = null;

	/**
	 * Constructor for Action
	 */
	public CompareArtefactAction() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
        CompareConfiguration compareConfiguration = new CompareConfiguration();
        
        CompareArtefactInput artefactCompareInput = null;
        // At least two artefacts must be selected; any beyond the second are ignored.
        GetArtefactMetadata.setArtefacts(new IFile[] { selectedArtefacts[0], selectedArtefacts[1] });

        // Setting the names for the selected files
        compareConfiguration.setProperty("leftArtefact", selectedArtefacts[0].getName());
        compareConfiguration.setProperty("rightArtefact", selectedArtefacts[1].getName());
        
        // Setting the paths for the selected files
        compareConfiguration.setLeftLabel(selectedArtefacts[0].getFullPath().toString());
        compareConfiguration.setRightLabel(selectedArtefacts[1].getFullPath().toString());
        
        artefactCompareInput = new CompareArtefactInput(compareConfiguration);
        CompareUI.openCompareEditorOnPage(artefactCompareInput, workbenchPage);

        // The flag is read after the editor opens, and the editor closed is whichever one is
        // active at that moment.
        if (artefactCompareInput.isErrorFlag()) {
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor(),
            false);
        }
    }

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public final void selectionChanged(IAction action, ISelection selection) {
        // The result is used by run, which reads only indexes 0 and 1.
        selectedArtefacts = ArtefactUtilities.getSelectedArtefacts(selection);
    }
}
