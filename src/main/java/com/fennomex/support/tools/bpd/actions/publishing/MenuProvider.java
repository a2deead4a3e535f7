package com.fennomex.support.tools.bpd.actions.publishing;

import java.util.ArrayList;

/**
 *  Interface describing a provider of Menu strings for the publishing
 *  process.  The getMenus method is called to find the menus for the 
 *  current resource being published.
 * 
 *  
 */
public interface MenuProvider {
	
    /**
     *
     * @param resourceID Unique resource ID for the current resource.
     * @return ArrayList containing any menus associated with the current resource.  May be empty.
     *
     */
	public ArrayList getMenus(String resourceID);
}
