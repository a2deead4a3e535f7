package com.oblatro.framework.compare.views;

import com.fennomex.bankfusion.core.MetaData;
import com.fennomex.bankfusion.core.MetaDataEnum;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The <code>ComparatorMetaDataParser</code> parses the metadata of an artefact based upon the ClassPathId specified
 * in the metadata comparator xml file
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class ComparatorMetaDataParser {
	/**
	 * CVS revision  of this class 
	 */
	public final static String cvsRevision = "$Revision: 1.2 $";
	static{
		Tracer.register(cvsRevision);
	}	

    /**
     * This method iterates recursively over the entire object tree through the specified classPath and stores the resulting node in an 
     * ArrayList. 
     * @param obj a bean containing metadata for an artefact
     * @param pathId the classPath for the bean that holds the required metadata
     * @return an ArrayList of dynaclass objects that hold the values that are retrieved from classPath
     */
    public ArrayList parseMetaData(Object obj, String pathId){
    	
    	// Each path segment replaces the list with the children of every current node, e.g. "a/b"
    	// goes root, then all "a" children, then all "b" children of those. A null pathId returns
    	// just [obj].
    	ArrayList nodeList = new ArrayList();
    	nodeList.add(obj);
			
    	if(pathId != null) {
    		String [] path = pathId.split("/");
    		for (String nodeId : path) {
	    	    nodeList = getNodeList(nodeList, nodeId);
	    	}
    	}
    	
        return nodeList;
    }

    /**
     * This method returns an ArrayList of nodes denoting the hierarchy of objects through which the metadata is to be retrieved
     * @param nodeList where the children objects of parent node are added to create a new node list. 
     * @param nextToken the child object whose metadata is to be retrieved
     * @return an ArrayList containing the children of the parent
     */
    private ArrayList getNodeList(ArrayList nodeList, String nextToken) {
    	// An empty segment, e.g. from "a//b", leaves the list unchanged.
    	if (nextToken != null && !nextToken.equalsIgnoreCase("")) {
    		ArrayList tempList = new ArrayList();
	    	
    		for (Iterator nodeItr = nodeList.iterator(); nodeItr.hasNext();) {
	    	    Object object = nodeItr.next();
	    	    Object objChildren = getChildren(object, nextToken);
	    	    if (objChildren instanceof Attribute) {
	    	    	tempList.add(objChildren);
	    	    }  
	    	    else if (objChildren instanceof MetaData) {
	    	    	tempList.add(objChildren);
	    	    }
	    	    else if (objChildren instanceof ArrayList) {
	    	    	tempList.addAll((ArrayList) objChildren);
	    	    }
	    	    else if (objChildren instanceof Hashtable) {
	    	    	ArrayList elements = new ArrayList();
	    	    	if (iterateHashTable((Hashtable) objChildren, elements)) {
	    	    		tempList.addAll(elements);
	    	    	} 
	    	    	else {
	    	    		tempList.add(objChildren);
	    	    	}
	    	    }
	    	    else if (objChildren instanceof Object[]) {
	    	    	Object [] objArray = (Object []) objChildren;
	    	    	for (Object obj : objArray) {
	    	    	    tempList.add(obj);	
	    	    	}
	    	    }
	    	    else {
	    	    	tempList.add(objChildren);
	    	    }
	    	}
	    	return tempList;
    	} else {
    	    return nodeList;
    	}
    }

    /**
     * This method returns the children of the object specified
     * @param object parent node
     * @param nextToken child node name
     * @return child object of the specified parent object
     */
    private Object getChildren(Object object, String nextToken){
    	
    	if (object instanceof Attribute) {
    		return ((Attribute) object).getProperty(MetaDataEnum.getMetaDataID(nextToken));
    	} else if (object instanceof MetaData) {
    		return ((MetaData) object).getProperty(MetaDataEnum.getMetaDataID(nextToken));
    	} else if (object instanceof Hashtable) {
    		ArrayList elements = new ArrayList();
    		// A list-like table yields all its values and ignores nextToken.
    		if (iterateHashTable((Hashtable) object, elements)) {
    			return elements;
    		} else {
    			return ((Hashtable)object).get(MetaDataEnum.getMetaDataID(nextToken));
    		}
    	}
    	// Any other type is returned as is, so segments past a leaf keep yielding the same object.
    	return object;
    }
    
    /**
     * This method iterates through the hashtable provided and analyses the objects contained within it
     * @param hashtable Hashtable to be iterated through
     * @param elements Arraylist that will contain all the objects, if the hashtable has similar objects in it.
     * @return true if the objects within the hashtable have a structure that can be iterated through
     */
    private boolean iterateHashTable(Hashtable hashtable, ArrayList elements) {
    	// Sorting the keys gives a fixed order; keys must be mutually comparable or sort throws
    	// ClassCastException. The table counts as a list unless two neighbouring values differ in
    	// class or are both Strings, so one String gives a list and two Strings give a keyed
    	// table. An empty table gives true and no elements. On false, elements may be partly
    	// filled; callers then ignore it.
    	boolean iterate = true;
    	ArrayList keyList = Collections.list(hashtable.keys());
		Collections.sort(keyList);
		
    	Object prevObj = null;
    	Object currObj = null;
		for (Iterator keys = keyList.iterator(); keys.hasNext();) {
	    	prevObj = currObj;
	    	currObj = hashtable.get(keys.next());
	    	if((prevObj != null && currObj != null && (!currObj.getClass().getName().equals(prevObj.getClass().getName()))) ||
	    			((currObj instanceof String) && (prevObj instanceof String))) {
	    		iterate = false;
	    		break;
	    	} else {
	    		elements.add(currObj);
	    	}
		}
		return iterate;
    }
}
