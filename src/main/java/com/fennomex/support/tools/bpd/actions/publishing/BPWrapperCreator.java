package com.fennomex.support.tools.bpd.actions.publishing;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/** Class responsible for creating the XfsObject's Hashmap for a
 *  Business Process.
 * 
 *  
 */
public class BPWrapperCreator extends CodeableWrapperCreator {
	
	/** Version for source control compatibility */
	public static final String cvsRevision = "$Revision: 1.4 $";
	
	/** Register with tracer */
	static {
		Tracer.register(cvsRevision);
	}
	
	/** Apache commons logging */
	private static final transient Log logger = LogFactory.getLog(BPWrapperCreator.class.getName());
	
	/** Category provider that returns categories applicable to Business Processes */
	private CategoryProvider categoryProvider;
	
	/** Menu provider that returns menus applicable to Business Processes */
    private MenuProvider menuProvider;
    /** Icon provider will provide the File name of the Icon associated with the BP*/
    private IconProvider iconProvider;

	
	/** Constructor method */
	public BPWrapperCreator(BPCodeProvider bpCodeProvider, CategoryProvider categoryProvider, MenuProvider menuProvider, IconProvider iconProvider) {
		// Any of the three providers may be null; each lookup below checks for this before use.
		super(bpCodeProvider);
		setCategoryProvider(categoryProvider);
		setMenuProvider(menuProvider);
		setIconProvider(iconProvider);
	}
	
	/**
	 *  Retrieve the underlying Business Process code provider
	 */
	private BPCodeProvider getBPCodeProvider() {
		// The cast holds because the only constructor takes a BPCodeProvider and hands it to the
		// superclass as the code provider.
		return (BPCodeProvider)getCodeProvider();
	}
	
	/** Retrieve the category provider 
     */
    private CategoryProvider getCategoryProvider() {
        return categoryProvider;
    }
    
    /**
     * Set the category provider
     * @param categoryProvider The category provider for this creator.
     */
    private void setCategoryProvider(CategoryProvider categoryProvider) {
        this.categoryProvider = categoryProvider;
    }
    
    /** Retrieve the menu provider 
     */
    private MenuProvider getMenuProvider() {
        return menuProvider;
    }
    
    /**
     * Set the menu provider
     * @param menuProvider The menu provider for this creator.
     */
    private void setMenuProvider(MenuProvider menuProvider) {
        this.menuProvider = menuProvider;
    }
    /** Retrieve the Icon provider 
     */
    private IconProvider getIconProvider() {
        return iconProvider;
    }
    
    /**
     * Set the Icon provider
     * @param iconProvider The Icon provider for this creator.
     */
    private void setIconProvider(IconProvider iconProvider) {
        this.iconProvider = iconProvider;
    }

	
	
	/**
	 * Pass the resource ID and type to the category provider to get the
	 * categories.
	 * 
	 * @return The category list for the current resource, or null if there is no category provider.
	 */
	private ArrayList getCategories(String resourceID, Integer resourceTypeID) {
	    // With no category provider the wrapper simply gets no CATEGORYLIST entry.
	    if(getCategoryProvider() == null){
	        return null;
	    }
	    
	    return getCategoryProvider().getCategories(resourceID, resourceTypeID);
	}
	
	private ArrayList getMenus(String resourceID) {
        // With no menu provider the wrapper gets no menu entry.
        if(getMenuProvider() == null){
            return null;
        }
        return getMenuProvider().getMenus(resourceID);
    }
	
	 private String getIconFileName(String resourceID) {
	        // Without an icon provider the ICONIMAGE entry is still written, holding an empty
	        // string.
	        if(getIconProvider() == null){
	            return "";
	        }
	        return getIconProvider().getIconFileName(resourceID);
	    }
	
	/**
	 * @see com.fennomex.support.tools.bpd.actions.publishing.ResourceWrapperCreator#createPublishWrapper(org.eclipse.core.resources.IFile,
	 *      org.eclipse.core.runtime.IProgressMonitor)
	 */
	public HashMap createPublishWrapper(IFile resourceFile, IProgressMonitor monitor) {
		// The superclass entries are added first, so the Business Process entries below replace
		// any entries with the same key.
		HashMap wrapper = super.createPublishWrapper(resourceFile, monitor);
		
		// Add Business Process related entries
		addCategoryAndMenus(wrapper);
		
		// A failure while building class data is only logged. The wrapper is still returned, just
		// without a CLASSDATA entry.
		try {
			
			wrapper.put("CLASSDATA", getBPCodeProvider().getClassData());
			
		} catch (Exception ex) {
			
			logger.error("Error generating class data" + ex);
		}

		return wrapper;
	}

	/**
	 * @see com.fennomex.support.tools.bpd.actions.publishing.ResourceWrapperCreator#createPublishWrapper(java.io.File,
	 *      org.eclipse.core.runtime.IProgressMonitor)
	 */
	public HashMap createPublishWrapper(File resourceFile, IProgressMonitor monitor) {
		// Same steps as the IFile overload, for a plain File.
		HashMap wrapper = super.createPublishWrapper(resourceFile, monitor);
		
		// Add Business Process related entries
		addCategoryAndMenus(wrapper);
		
		try {
			
			wrapper.put("CLASSDATA", getBPCodeProvider().getClassData());
			
		} catch (Exception ex) {
			
			logger.error("Error generating class data" + ex);
		}

		return wrapper;
	}

	/**
	 * Adds category, menu and icon information to the publish wrapper.
	 *
	 * @param wrapper
	 */
	private void addCategoryAndMenus(HashMap wrapper) {
		// Retrieve category list
		ArrayList categories = getCategories(getResourceProvider().getResourceId(), getResourceProvider().getResourceType());
		ArrayList menus = getMenus(getResourceProvider().getResourceId());
		
		// Null lists are skipped so that no key maps to null. An empty list is still stored.
		if(categories != null) {
		    wrapper.put("CATEGORYLIST", categories);
		}
		
		if(menus != null) {
		    // The menu list is stored under the key CATEGORYID.
		    wrapper.put("CATEGORYID", menus);
		}
		// ICONIMAGE is always present in the wrapper, even when there is no icon provider.
		wrapper.put("ICONIMAGE", getIconFileName(getResourceProvider().getResourceId()));
	}
}
