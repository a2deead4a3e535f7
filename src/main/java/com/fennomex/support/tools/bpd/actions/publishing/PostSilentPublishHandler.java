package com.fennomex.support.tools.bpd.actions.publishing;

import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.utils.Tracer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Post publish handler for a silent publication. It logs any errors
 * encountered during publication and overwrites duplicates unless told not to.
 * 
 *  
 */
public class PostSilentPublishHandler implements PostPublishHandler {
	
	/** Version for source control compatibility */
	public static final String cvsRevision = "$Revision: 1.4 $";
	
	
	/** Register with tracer */
	static {
		Tracer.register(cvsRevision);
	}
	
	/** Commons logger */
	private static final transient Log logger = LogFactory.getLog(PostSilentPublishHandler.class.getName());
	
	/**
	 * Handle messages received from the engine whilst publishing - in this case
	 * log them!
	 * 
	 * @see com.fennomex.support.tools.bpd.actions.publishing.PostPublishHandler#handlePublicationResponse(java.lang.Object,
	 *      org.eclipse.core.runtime.IProgressMonitor)
	 */
	public boolean handlePublicationResponse(Object result, IProgressMonitor progressMonitor) {
		// Only BankFusionException results are acted on. Null and any other result return false.
		if(result instanceof BankFusionException) {
			// For 10500002 the artefact is overwritten unless the OverwriteArtefacts system
			// property is exactly "N". An unset property or any other value, even "n", leads to an
			// overwrite.
			if( ((BankFusionException)result).getMessageNumber() == 10500002) {
				
				//Log the response
				logger.warn(result);

				// Overwrite existing artefacts unless the request is specifically counter-manded 
				
    			if(System.getProperty("OverwriteArtefacts")==null || !System.getProperty("OverwriteArtefacts").equals("N")) {
    				
    				// Setting forceUpdate and returning true makes the caller retry the
    				// publication as an update.
    				logger.warn("Overwritting the artefact");
    				 // Indicate that a republish is required
                    getResourceProvider().setForceUpdate(Boolean.TRUE);
                    // Return
                    return true;
    				
    			} else {
    				
    				//Update the progress monitor with the server response
    				progressMonitor.setTaskName("Republish error : " + result.toString());
    				
    			}
			} else {
				//Log the response
				logger.error(result);
			}
	    }
		// Codes other than 10500002 are logged as errors and never retried.
		return false;
	}

    /**
     * Sets the resource provider
     * @param resourceProvider
     */
    private void setResourceProvider(ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    /**
     * @return the resourceProvider
     */
    public ResourceProvider getResourceProvider() {
        return this.resourceProvider;
    }

    /** Resource provider */
    private ResourceProvider resourceProvider;

    /**
     * Constructor for PostSilentPublishHandler
     */
    public PostSilentPublishHandler(ResourceProvider resourceProvider) {
        // forceUpdate is set on this provider when a duplicate is overwritten.
        setResourceProvider (resourceProvider);
    }

	
}
