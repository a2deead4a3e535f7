/*
 * Builds the HashMap that is sent to the server when a resource is published, taking the common
 * fields from a ResourceProvider. Both createPublishWrapper overloads go through
 * addToPublishWrapper for the shared keys. The IFile overload also asks BankFusionTeamAPIProvider
 * for the source location, the version and the local modification state, and copies the
 * application id, version and categories from the provider. The File overload leaves the source
 * fields empty, sets MODIFIEDLOCALLY to false and adds no application keys, which
 * ResourcePublisher then fills in for that path.
 */
package com.fennomex.support.tools.bpd.actions.publishing;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.support.tools.team.BankFusionTeamAPIProvider;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Given something that implements ResourceProvider, which provides values
 * for the fields of the wrapper, this class creates the publish wrapper for
 * a resource file, adding its source control location and version.
 */
public class ResourceWrapperCreator implements PublishWrapperCreator {

    // Revision tracking string.
    public static final String cvsRevision = "$Revision: 1.5 $";
    
    private static final transient Log logger = LogFactory.getLog(ResourceWrapperCreator.class.getName());


    static {
        // Registers the version string when the class is loaded.
        Tracer.register(cvsRevision);
    }
    
    /**
     * Queried anew each time a wrapper is built, so each wrapper reflects the provider's state at
     * that moment.
     */
    private ResourceProvider resourceProvider;
    
    public ResourceWrapperCreator(ResourceProvider resourceProvider) {
        setResourceProvider(resourceProvider);
    }
    
    public ResourceProvider getResourceProvider() {
        return resourceProvider;
    }
    
    private void setResourceProvider(ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }
    
    

	public HashMap createPublishWrapper(IFile bpDoc,IProgressMonitor pm) {
        // Missing source control values are published as empty strings.
        HashMap publishWrapper = new HashMap();
        String sourceLocation = BankFusionTeamAPIProvider.getSourceLocation(bpDoc,pm);
        // The team provider reports the version with a modification check; a null result is stored
        // below as an empty string.
        String sourceVersionNumber = BankFusionTeamAPIProvider.getVersionNumberWithModificationCheck(bpDoc,pm);

        sourceLocation = (sourceLocation==null) ? "" : sourceLocation; 
        sourceVersionNumber = (sourceVersionNumber==null) ? "" : sourceVersionNumber;
        addToPublishWrapper(publishWrapper, sourceLocation, sourceVersionNumber);
        // The application keys may hold null values when the provider has no dialog.
        publishWrapper.put("APPLICATIONID", getResourceProvider().getApplicationId());
        publishWrapper.put("APPLICATIONVERSION", getResourceProvider().getApplicationVersion());
        publishWrapper.put("APPLICATIONCATEGORIES", getResourceProvider().getApplicationCategories());
        // The flag is stored as the string "true" or "false", not as a Boolean.
        if(BankFusionTeamAPIProvider.isFileModifiedLocally(bpDoc,pm)) {
        	publishWrapper.put("MODIFIEDLOCALLY", Boolean.TRUE.toString());
        } else {
        	publishWrapper.put("MODIFIEDLOCALLY", Boolean.FALSE.toString());
        }       
        return publishWrapper;
	}
	
	/**
	 * No team provider lookups are made here; source location and version are published as empty
	 * strings.
	 */
	public HashMap createPublishWrapper(File inputSource,IProgressMonitor pm) {
		HashMap publishWrapper = new HashMap();
		String sourceLocation = "";
		String sourceVersionNumber = "";
		addToPublishWrapper(publishWrapper, sourceLocation,sourceVersionNumber);
		publishWrapper.put("MODIFIEDLOCALLY", Boolean.FALSE.toString());
		return publishWrapper;
	}
    
	/**
	 * Puts the keys shared by both overloads, including the resource id under "BOID", which
	 * ResourcePublisher later reads back.
	 */
	private void addToPublishWrapper(HashMap publishWrapper, String sourceLocation,
			String sourceVersionNumber) {
		publishWrapper.put("BOID", getResourceProvider().getResourceId());
        publishWrapper.put("DISPLAYNAME", getResourceProvider().getDisplayName());
        publishWrapper.put("ENABLED", getResourceProvider().getResourceEnabled());
        publishWrapper.put("TYPE", getResourceProvider().getResourceType());
        publishWrapper.put("USERS_NAME", getResourceProvider().getUserName());
        
        // Read at build time, so a setForceUpdate call must come before createPublishWrapper to
        // take effect.
        publishWrapper.put("FORCEUPDATE", getResourceProvider().getForceUpdate());
        
        publishWrapper.put("SCMLOCATION", sourceLocation);
        publishWrapper.put("SCMVERSION", sourceVersionNumber);
		// Stamped with the client's current time when the wrapper is built.
		publishWrapper.put("LASTPUBLISHED", new java.util.Date());
	}
}
