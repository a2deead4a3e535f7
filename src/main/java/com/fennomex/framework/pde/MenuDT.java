package com.fennomex.framework.pde;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MenuDT implements Serializable{
	public static final String cvsRevision = "$Revision: 1.2 $";
	static { Tracer.register(cvsRevision); }

	// Private members
	private String id; // Id of the menu
	private String name; // The name of the menu

	/**
	 * getChildMenus returns this list itself, so callers' changes alter this menu's children.
	 */
	private ArrayList childMenus = new ArrayList(); // A list comprising contained Menu objects
	private String applicationId;
	/**
	 * Static and transient, so the logger is never serialized with a menu.
	 */
	private static final transient Log logger = LogFactory.getLog(MenuDT.class.getName());

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}
    
	

	// Constructor
	public MenuDT() {
	}
/**
 * Constructor for Menu.
 */
	public MenuDT(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public ArrayList getChildMenus() {
		return childMenus;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns null for a menu built with the no-arg constructor, since name has no setter.
	 */
	public String toString(){
		return name;
	}

	/**
	 * Method addChildMenu.
	 * @param childMenu
	 */
	public void addChildMenu(MenuDT childMenu) {
		childMenus.add(childMenu);
	}

}
