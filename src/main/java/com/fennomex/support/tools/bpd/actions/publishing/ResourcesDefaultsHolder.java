package com.fennomex.support.tools.bpd.actions.publishing;

import com.oblatro.bankfusion.common.runtimeworkbench.CategoryDT;
import com.oblatro.bankfusion.common.util.BankFusionCastorSupport;
import com.fennomex.bankfusion.bpd.publishing.RegistryItemResourceDefaults;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.categorisation.CategoryManager;
import com.fennomex.bankfusion.registry.Registry;
import com.fennomex.bankfusion.registry.RegistryItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;

/**
 *
 * The holder of all categories, menus, icon files and permissions defaults which
 * are to be associated with the published resources, loaded from an xml file.
 * Resources without registered defaults get their categories based on the
 * resource type.
 */
public class ResourcesDefaultsHolder implements CategoryProvider, MenuProvider, IconProvider, PermissionProvider {

	// the proper Log from commons-logging
	private static final transient Log LOG = LogFactory
			.getLog(ResourcesDefaultsHolder.class.getName());
    /**
     * Its map is keyed by resource id, with RegistryItemResourceDefaults values.
     */
    private Registry resourcesDefaults;
	
    /**
	 * Creates a ResourcesDefaultsHolder out of a xml file containing resources
	 * defaults
	 * 
	 * @param resourcesDefaultsFileName
	 */
	public ResourcesDefaultsHolder(String resourcesDefaultsFileName) {
		// Inside a running Eclipse platform the mapping file comes from the plugin's config
		// folder; otherwise from config/ on the classpath.
		if (Platform.isRunning()) {
			String mappingfileRoot = "";
			
			final String remainingPath = "/";
			mappingfileRoot = BPDUtil.getPath("com.fennomex.framework.pde",
					"com.fennomex.framework.pde", remainingPath);
			setResourcesDefaults((Registry) BankFusionCastorSupport
					.loadProfile(mappingfileRoot,
							"config/resourcesDefaults_mapping.xml", "",
							resourcesDefaultsFileName));
		} else {
			URL url = getClass().getClassLoader().getResource(
					"config/resourcesDefaults_mapping.xml");
			InputStream inputStream = null;

			// An IOException is only logged at debug level, and loadProfile is then given a null
			// stream.
			try {
				inputStream = url.openStream();
			} catch (IOException e) {
				if (LOG.isDebugEnabled())
					LOG.debug(e);
			}
			setResourcesDefaults((Registry) BankFusionCastorSupport.loadProfile(
					inputStream, "", resourcesDefaultsFileName));
				
		}
	}
    private void setResourcesDefaults(Registry resourcesDefaults) {
        this.resourcesDefaults = resourcesDefaults;
    }
    
    private Registry getResourcesDefaults() {
        return resourcesDefaults;
    }
    
    /**
     * Returns null for an id without registered defaults; every public lookup checks for that.
     */
    private RegistryItemResourceDefaults getRegistryItemResourceDefaults(
            String resourceId){
        return (RegistryItemResourceDefaults)getResourcesDefaults().getMap().get(resourceId);
    }
    
    /**
     * Using the resourceId Gets the Icon File name for the resource from the Map populated from xml
     */
    public String getIconFileName(String resourceId) {
        RegistryItemResourceDefaults registryItemResourceDefaults =
            getRegistryItemResourceDefaults(resourceId);
        // An unregistered resource gets "" rather than null.
        if (registryItemResourceDefaults == null) {
            return "";
        }
        return registryItemResourceDefaults.getIconFileName();
    }

    /**
     * Using the resourceId Retrieves registered categories from map populated from xml
     */
    public ArrayList getCategories(String resourceId, Integer resourceType) {
        RegistryItemResourceDefaults registryItemResourceDefaults =
            getRegistryItemResourceDefaults(resourceId);
        // Only unregistered resources fall back to categories by type. A registered entry with no
        // categories yields null from getIds.
        if (registryItemResourceDefaults == null) {
            return getDefaultCategories(resourceType);
        }
        return getIds(registryItemResourceDefaults.getValue());
    }

    /**
     * Using the resourceId Retrieves registered menus from map populated from xml
     */
    public ArrayList getMenus(String resourceId) {
        RegistryItemResourceDefaults registryItemResourceDefaults =
            getRegistryItemResourceDefaults(resourceId);
        // Unlike categories, menus have no fallback.
        if (registryItemResourceDefaults == null) {
            return null;
        }
        return getIds(registryItemResourceDefaults.getMenus());
    }

    /**
     * Using the resourceId Retrieves the permissions for that resource
     */
    public ArrayList getPermissions(String resourceId) {
        // The one-argument form behaves as silent mode, so registered permissions are returned.
        return getPermissions(resourceId, true);
    }

    /**
     * Using the resourceId Retrieves the permissions for that resource.
     * Registered permissions are only returned in silent mode; otherwise the
     * list is empty.
     */
    public ArrayList getPermissions(String resourceId, boolean silent) {
    	// Outside silent mode the result is always a new empty list, whatever is registered.
    	if (silent) {
    		RegistryItemResourceDefaults registryItemResourceDefaults =
                getRegistryItemResourceDefaults(resourceId);
	        if (registryItemResourceDefaults == null) {
	            return new ArrayList();
	        }
	        return getIds(registryItemResourceDefaults.getPermissions());
    	} else {
    		return new ArrayList();
    	}
    }
    
    /**
     * Utility method used to retrieve the ids of all the elements in a collection
     * @param registryItems
     * @return ids of all the elements in the collection
     */
    private ArrayList getIds(Collection registryItems){
        // A null collection gives null; an empty one gives an empty list.
        if (registryItems == null) {
            return null;
        }
        Iterator iterator = registryItems.iterator();
        ArrayList ids = new ArrayList();
        RegistryItem registryItem = null;
        while (iterator.hasNext()) {
            registryItem = (RegistryItem)iterator.next();
            ids.add(registryItem.getId());
        }
        return ids;
    }
    
    /**
     * Collects, as strings, the ids of children of top-level ("-1" parent) mandatory categories
     * whose display name matches the type name, ignoring case. For example, type 1 matches a child
     * named "microflow". An unmapped type gives "" and matches only an empty display name.
     */
    private ArrayList getDefaultCategories(Integer resourceType) {
        ArrayList categories = new ArrayList();
        ArrayList catList = CategoryManager.getInstance().getCategoryList();
        for (int i = 0; i < catList.size(); i++) {
            CategoryDT category = (CategoryDT)catList.get(i);
            if (category.getParentId().equals("-1") && category.isMandatory()) {
                ArrayList children = category.getCategoryList();

                for (int j = 0; j < children.size(); j++) {
                    CategoryDT child = (CategoryDT)children.get(j);
                    if (child.getDisplayName()
                            .equalsIgnoreCase(getTypeFactoryType(resourceType))) {
                        categories.add(String.valueOf(child.getId()));
                    }
                }
            }
        }
        return categories;
    }

    /**
     * Types 1 and 13 both give "Microflow"; 10, 11 and any other value give "".
     */
    private String getTypeFactoryType(Integer resourceType) {
        switch (resourceType.intValue()){
            case 1:
                return "Microflow";
            case 2:
                return "Step";
            case 3:
                return "BO";
            case 4:
                return "Feature";
            case 5:
                return "Filter";
            case 6:
                return "AttributeType";
            case 7:
                return "Relationship";
            case 8:
                return "CompositeBO";
            case 9:
                return "Expression";
            case 12:
                return "ByteStream Messages";
            case 13:
                return "Microflow";
            case 14:
                return "XML Messages";
            case 15:
                return "WSDL Messages";
            case 16:
                return "EMAIL Messages";
        }
        return "";
    }
}
