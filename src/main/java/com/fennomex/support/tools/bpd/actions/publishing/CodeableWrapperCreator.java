package com.fennomex.support.tools.bpd.actions.publishing;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/** Class responsible for creating the XfsObject's Hashmap for resources
 *  that can be encapsulated as Runtime Class code.
 *  
 *  
 */
public class CodeableWrapperCreator extends ResourceWrapperCreator {
	
	/** Forwards CVS revision compatibility */
	public static final String cvsRevision = "$Revision: 1.4 $";
	
	/** Register with tracer */
	static {
		Tracer.register(cvsRevision);
	}
	
	/** Commons logger */
	private static final transient Log logger = LogFactory.getLog(CodeableWrapperCreator.class.getName());

	
	
	/** Constructor method */
	public CodeableWrapperCreator(CodeProvider resourceProvider) {
		super(resourceProvider);
	}
	
	/** Retrieve code provider */
	protected CodeProvider getCodeProvider() {
		// The cast holds because the constructor only accepts a CodeProvider.
		return (CodeProvider)getResourceProvider();
	}

	
	/**
	 * @see com.fennomex.support.tools.bpd.actions.publishing.ResourceWrapperCreator#createPublishWrapper(org.eclipse.core.resources.IFile,
	 *      org.eclipse.core.runtime.IProgressMonitor)
	 */
	public HashMap createPublishWrapper(IFile resourceFile, IProgressMonitor monitor) {
		// The base entries come first, so DATA and RESOURCEDATA written afterwards replace any
		// entries with those keys.
		HashMap wrapper = super.createPublishWrapper(resourceFile, monitor);
		addToPublishWrapper(wrapper);
		return wrapper;
	}

	/**
	 * @see com.fennomex.support.tools.bpd.actions.publishing.ResourceWrapperCreator#createPublishWrapper(java.io.File,
	 *      org.eclipse.core.runtime.IProgressMonitor)
	 */
	public HashMap createPublishWrapper(File resourceFile, IProgressMonitor monitor) {
		HashMap wrapper = super.createPublishWrapper(resourceFile, monitor);
		addToPublishWrapper(wrapper);
		return wrapper;
	}

	/**
	 * Adds package and code information to the publish wrapper.
	 *
	 * @param wrapper
	 */
	private void addToPublishWrapper(HashMap wrapper) {
		// DATA holds the package name. RESOURCEDATA holds the map from package name to a map of
		// class name to class code.
		wrapper.put("DATA", getCodeProvider().getPackageName());
		wrapper.put("RESOURCEDATA", getCodeProvider().getCodeArray());
	}
}
