package com.fennomex.support.tools.bpd.actions.publishing;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provider interface that will be informed of the results from communications
 * with the server.
 * 
 */
public interface PostPublishHandler {

	/**
	 * Method to handle results returned by the server.
	 * 
	 * @param returnedObject The object returned by the server.
	 * 
	 * @return true if the publication process is to be retried, otherwise false
	 */
	public boolean handlePublicationResponse(Object returnedObject, IProgressMonitor monitor);
}
