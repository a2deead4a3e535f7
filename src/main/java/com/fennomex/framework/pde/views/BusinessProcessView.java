/*
 * Shows a fixed wrapping text label in a workbench view. createPartControl creates the label, and
 * setFocus does nothing.
 */
package com.fennomex.framework.pde.views;

import com.fennomex.bankfusion.utils.Tracer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

public class BusinessProcessView  extends ViewPart {
	public static final String cvsRevision = "$Revision: 1.5 $";
	
	static{
		Tracer.register(cvsRevision);
		
		}

	private static final transient Log logger = LogFactory.getLog(BusinessProcessView.class.getName());

	Label label; 
	
	public void createPartControl(Composite parent) {
		label = new Label(parent, SWT.WRAP); 
		label.setText("This is a micro-flow view"); 
	}
	public void setFocus(){
		;
	}
}
