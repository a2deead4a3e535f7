package com.fennomex.support.tools.bpd.actions.publishing;

import java.util.ArrayList;

/**
 *  Interface describing a provider of Category strings for the publishing
 *  process.  The getCategories method is called to find the categories for the 
 *  current resource being published.
 * 
 *  
 */
public interface CategoryProvider {
	
    /**
     * Method called by the publisher to obtain the categories of the current
     * resource it is trying to publish.
     * 
     * @param resourceID Unique resource ID for the current resource.
     * @param resourceTypeID ID representing the type of the current resource.
     * @return ArrayList containing any categories associated with the current resource.  May be empty.
     */
	public ArrayList getCategories(String resourceID, Integer resourceTypeID);
}
