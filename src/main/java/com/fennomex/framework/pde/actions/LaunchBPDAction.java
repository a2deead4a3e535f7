package com.fennomex.framework.pde.actions;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.util.ConfigurationManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class LaunchBPDAction extends Action {
	public static final String cvsRevision = "$Revision: 1.7 $";

    static {
        Tracer.register(cvsRevision);
    }
	private static final transient Log logger = LogFactory.getLog(LaunchBPDAction.class.getName());
	private IJavaProject javaProject;
	private String tfsComponentName;

	/**
	 * Keeps the project and component name. This constructor sets no label or icon for the action.
	 */
	public LaunchBPDAction(IJavaProject javaProject, String tfsComponentName) {
		this.javaProject = javaProject;
		this.tfsComponentName = tfsComponentName;
	}

	protected LaunchBPDAction() {
		super();
	}

	protected LaunchBPDAction(String name) {
		super(name);
	}

	protected LaunchBPDAction(String name, ImageDescriptor image) {
		super(name, image);
	}

	/*
	 * @see IAction#run()
	 */
	public void run() {
		try {
			ConfigurationManager cm = ConfigurationManager.getConfigurationManager();
			if (logger.isDebugEnabled())
				logger.debug("Launching Eclipse Runtime : " + cm.getLocationOfEclipseRuntime());
			Runtime rt = Runtime.getRuntime();
			// Starts the configured runtime as a separate process with the inherited environment
			// and this Eclipse's working directory. The process is not waited on, and any failure
			// is only logged.
			rt.exec(new String[] { cm.getLocationOfEclipseRuntime() },null,null);
		} catch (Exception e) {
			logger.error("", e);
		}
	}
}
