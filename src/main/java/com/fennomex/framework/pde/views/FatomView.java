/*
 * Shows the name of the file currently selected in the workbench page. createPartControl registers
 * the view as a page selection listener and applies the current selection at once. dispose removes
 * the listener. Each selection goes to getSections, which changes the label only when the first
 * element of a structured selection is an IFile. Any other selection leaves the previous text.
 */
package com.fennomex.framework.pde.views;

import com.fennomex.bankfusion.utils.Tracer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class FatomView extends ViewPart implements ISelectionListener{
	public static final String cvsRevision = "$Revision: 1.5 $";
	
	static{
		Tracer.register(cvsRevision);
		
		}

	private static final transient Log logger = LogFactory.getLog(FatomView.class.getName());

	Label label; 
	
	public void createPartControl(Composite parent) {
		label = new Label(parent, SWT.WRAP); 
		label.setText("This is new activy step view"); 
		getSite().getPage().addSelectionListener(this);
		// The part argument is not used, so null is allowed here. This makes the label reflect a
		// file chosen before the view opened.
		selectionChanged(null,getSite().getPage().getSelection());
	}
	
	public void setFocus() {
	}

	public void dispose() {
		// Removing the listener before super.dispose stops the page from calling back into a view
		// whose label is being disposed.
		getSite().getPage().removeSelectionListener(this);
		super.dispose();
	}
	/***********************************************************
	 * Methods for Selection change
	 ********************************************************************************/
	 public void getSections(ISelection sel)
    {
        if( !(sel instanceof IStructuredSelection) ) return; 
        IStructuredSelection structured = (IStructuredSelection)sel; 
        Object object = structured.getFirstElement(); 
        if ( object instanceof IFile )
        {
            IFile file = (IFile)object; 
            String fileExt = file.getFileExtension();           
            label.setText("Selected File : " + file.getName()); 
        }
    }
	
	public void selectionChanged(IWorkbenchPart p, ISelection sel)
	{
		getSections(sel); 
	}
}
