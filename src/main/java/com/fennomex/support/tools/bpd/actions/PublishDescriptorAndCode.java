package com.fennomex.support.tools.bpd.actions;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.LoggerProgressMonitor;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.FennomexPDEPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * 
 * Action class for publishing descriptors of persistent business objects (Filters, Relationships and Composite BOs).
 */
public class PublishDescriptorAndCode extends AbstractPublishDescriptorAndCode implements IObjectActionDelegate {

	public static final String cvsRevision = "$Revision: 1.5 $"; // $NON-NLS-1$

	static {
		Tracer.register(cvsRevision);
	}

	private static final transient Log logger = LogFactory.getLog(PublishDescriptorAndCode.class.getName());
	private ISelection fCurrentSelection; // the selected descriptor in the
											// package explorer

	public PublishDescriptorAndCode() {
		super();
		// Packages are initialised once per action instance, at construction; outside Eclipse the
		// caller gives them with initialisePackages(ConfigurationProperties).
		if (!BpdesignerPlugin.isNonEclipse()) {
			initialisePackages();
		}
	}

	/**
	 * To change what is selected
	 * 
	 * 
	 */
	public void selectionChanged(IAction action, ISelection selection) {

		fCurrentSelection = selection;
	}

	/**
	 * Nop
	 * 
	 * 
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {

	}

	public void run(IAction action) {

		// Unlike PublishDescriptor, this class has no non-Eclipse path, so the login check always
		// applies.
		if (!FennomexPDEPlugin.gotConnection) {
			FennomexPDEPlugin.login(shell);
			// abort if still not logged in
			if (!FennomexPDEPlugin.gotConnection) {
				return;
			}
		}

		initialise();
		String id = action.getId();
		// An id with none of these suffixes leaves type as it already was.
		if (id.endsWith("PublishFilter")) {
			type = "Filter";
		} else if (id.endsWith("PublishRelationship")) {
			type = "Relationship";
		} else if (id.endsWith("PublishCompositeBO")) {
			type = "CompositeBO";
		}

		try {
			if (isSilent()) {
				run(new LoggerProgressMonitor(logger));
			} else {
				IRunnableWithProgress op = this;
				ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
				pmd.setCancelable(true);
				// The publish runs on the UI thread and can be cancelled. Cancelling sets the
				// inherited flag, while any other exception is reported to the user.
				pmd.run(false, true, op);
			}
		} catch (InterruptedException ie) {
			cancelled = true;
		} catch (Exception e) {
			e.printStackTrace();
			Throwable cause = (e instanceof InvocationTargetException && e.getCause() != null) ? e.getCause() : e;
			getFeedbackProvider().provideErrorMessage("Publish", "Publishing failed: " + cause);
		}
	}

	/**
	 * Carry out publication of one or more descriptors. Uses the selection, so
	 * if more than one selected the same type should be selected in each one.
	 * 
	 * 
	 */
	@Override
	public void run(IProgressMonitor pm) {

		// This reads the field directly, so it uses the last selection reported. A selection that
		// is null or not structured publishes nothing.
		if (fCurrentSelection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) fCurrentSelection;
			List list = structuredSelection.toList();
			// type of list will not be what we want (i.e. IDescriptor object)
			// but the superclass can cope with that
			publishList(list, pm);
		}
	}

}
