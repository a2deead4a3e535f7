/*
 * Toolbar action that reloads a BankFusionView: the constructor sets the label, description,
 * tooltip and refresh icon, and run() simply delegates to the view it was built with.
 */
package com.fennomex.framework.pde.actions;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.framework.pde.views.BankFusionView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * 
 * Action to refresh the BankFusion view
 *  
 *
 */
public class BankFusionViewRefresh extends Action {
	public static final String cvsRevision = "$Revision: 1.4 $";

    static {
        Tracer.register(cvsRevision);
    }
	private static final transient Log logger = LogFactory.getLog(BankFusionViewRefresh.class.getName());
	private BankFusionView fView;

	public BankFusionViewRefresh(BankFusionView viewPart) {
		super("Refresh");
		setDescription("Refresh TFS Component View");	
		setToolTipText("Reloads the view");
		// Icon lookup failures are logged and swallowed, so the action is still created, only
		// without an image; the same descriptor serves the normal, hover and disabled states.
		try {
			ImageDescriptor ids = FennomexPDEPlugin.getImageDescriptor("refresh.gif");
			setImageDescriptor(ids);
			setHoverImageDescriptor(ids);
			setDisabledImageDescriptor(ids);
		} catch (Exception e) {
			logger.error("", e);
		}
		fView = viewPart;
	}
	/*
	 * @see IAction#run()
	 */
	public void run() {
		fView.refreshview();
	}
}
