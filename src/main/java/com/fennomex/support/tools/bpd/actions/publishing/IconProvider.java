package com.fennomex.support.tools.bpd.actions.publishing;

/**
 *  Interface describing a provider of icon file names for the publishing
 *  process.  The getIconFileName method is called to find the icon for the 
 *  current resource being published.
 * 
 *  
 */
public interface IconProvider {
    
	
    /**
     *
     * @param resourceID Unique resource ID for the current resource.
     * @return File name of the icon associated with the current resource.
     *
     */
	public String getIconFileName(String resourceID);
}
