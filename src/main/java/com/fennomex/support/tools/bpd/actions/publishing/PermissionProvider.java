package com.fennomex.support.tools.bpd.actions.publishing;

import java.util.ArrayList;

/**
 *  Interface describing a provider of Permissions for the publishing
 *  process.  The getPermissions method is called to find the permissions for the 
 *  current resource being published.
 * 
 *  
 */
public interface PermissionProvider {
	
    /**
     *
     * @param resourceID Unique resource ID for the current resource.
     * @return ArrayList containing any permissions associated with the current resource.  May be empty.
     *
     */
	public ArrayList getPermissions(String resourceID);
}
