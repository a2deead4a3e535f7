/*
 * JFace action whose constructors forward an optional name and image to Action and whose run()
 * performs no work when invoked.
 */
package com.fennomex.framework.pde.actions;

import com.fennomex.bankfusion.utils.Tracer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class ConvertToTestEnv extends Action {
	public static final String cvsRevision = "$Revision: 1.4 $";

    static {
        Tracer.register(cvsRevision);
    }
	private static final transient Log logger = LogFactory.getLog(ConvertToTestEnv.class.getName());

	/**
	 * Constructors are protected, so only subclasses or classes in this package can create the
	 * action.
	 */
	protected ConvertToTestEnv() {
		super();
	}

	protected ConvertToTestEnv(String name) {
		super(name);
	}

	protected ConvertToTestEnv(String name, ImageDescriptor image) {
		super(name, image);
	}

	/*
	 * @see IAction#run()
	 */
	public void run() {
	}
}
