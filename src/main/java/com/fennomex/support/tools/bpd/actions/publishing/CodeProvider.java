package com.fennomex.support.tools.bpd.actions.publishing;

import java.util.Map;

/**
 * Interface for a runtime Class representation.
 * 
 *  
 * 
 */
public interface CodeProvider extends ResourceProvider {

	/**
	 * Return the package name for this code provider
	 */
	public String getPackageName();

	/**
	 * Return the collection as a map of <PackageName, Map> where Map is a map
	 * containing the JavaSource files <ClassName, ClassCode>
	 */
	public Map getCodeArray();

}
