/*
 * Holds one node of a business object's structure for display: a name, id, value object, parent
 * and repeated flag, plus a map settable by callers. toString builds the label shown for the node
 * from the name and a suffix chosen by the value's type. compareTo compares those labels, so
 * sorting orders nodes by their displayed text. The suffix methods assume object is non-null.
 */
package com.fennomex.support.tools.bpd;

import com.fennomex.bankfusion.core.MetaData;
import com.fennomex.bankfusion.core.MetaDataWrapper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.HashMap;

/**
 * This class is used to hold useful information of business object. 
 */

public class BPComponent implements Comparable {
    public static final String cvsRevision = "$Revision: 1.8 $"; //$NON-NLS-1$
    static{
    	Tracer.register(cvsRevision);
    }

    private String name = "";

    private String id = "";

    private Object object = null;

    /**
     * Defaults to an empty string rather than null, so the array-parent test in toString is false
     * until a parent is set.
     */
    private Object parent = "";

    public static String TYPE_NAME = "TYPE_NAME";

    public static String VALUE = "VALUE";

    private boolean repeated = false;
    
    private HashMap doneMap = null;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return this.object;
    }

    public Object getParent() {
        return this.parent;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        String value = "";

        // Names with this prefix always print as a String value, whatever the object's real class.
        if (name.startsWith("<112>")) {
            value = "=(java.lang.String)" + object.toString();
        }

        else if (object instanceof MetaDataWrapper) {
            Wrapper fatom = null;

            // For a wrapper holding a Wrapper under property "023" the label becomes "->" plus
            // that wrapper's name and its "027" property; otherwise only the class name is shown.
            if ((fatom = (Wrapper) ((MetaDataWrapper) object).getProperty("023")) != null) {

                value = "->" + fatom.getName() + ":" + fatom.getProperty("027");
            } else {

                value = "(" + object.getClass().getName() + ")";
            }

        }
		/**
         * @todo objects that are not of type metadata or their derivesd
         * types will need to handle toString differently
         */
        else if (!(object instanceof java.util.Hashtable) && !(object instanceof java.util.ArrayList)
                && !(object instanceof java.util.Vector) && !(object instanceof MetaData) && !object.getClass().isArray()
                && !isRepeated()) {
            value = "=(" + object.getClass().getName() + ")" + object.toString();
        }

        else if (object.getClass().isArray()) {

            // Uses the component type, so an int[] shows "=int[]"; for String[][] the component is
            // String[], whose class name is "[Ljava.lang.String;".
            value = "=" + getArrayType(object.getClass().getComponentType()) + "[]";
        } else if (this.parent != null && this.parent.getClass().isArray()) {
            // Reached for collections, MetaData or repeated values whose parent is an array; the
            // bare value text is used without a type prefix.
            value = this.object.toString();
        } else {
            // The remaining collections and MetaData show only their class name in parentheses,
            // e.g. "(java.util.Vector)".
            value = "(" + object.getClass().getName() + ")";
        }
        return name + value;
    }

    /**
     * Primitives need explicit names because their Class names are not array component syntax;
     * reference types use Class.getName.
     */
    private String getArrayType(Class clazz) {
        if (clazz.isPrimitive()) {
            if (clazz == int.class) {
                return "int";
            } else if (clazz == byte.class) {
                return "byte";
            } else if (clazz == long.class) {
                return "long";
            } else if (clazz == float.class) {
                return "float";
            } else if (clazz == double.class) {
                return "double";
            } else if (clazz == short.class) {
                return "short";
            } else if (clazz == char.class) {
                return "char";
            } else if (clazz == boolean.class) {
                return "boolean";
            } else if (clazz == void.class) {
                return "void";
            }
            return "unknown";
        } else {
            return clazz.getName();
        }
    }

	/**
	 * @return Returns the repeated.
	 */
	public boolean isRepeated() {
		return repeated;
	}
    
	/**
	 * @param repeated The repeated to set.
	 */
	public void setRepeated(boolean repeated) {
		this.repeated = repeated;
	}
    
	public HashMap getDoneMap() {
		return doneMap;
	}
	
	public void setDoneMap(HashMap map) {
		this.doneMap = map;
	}

	public int compareTo(Object other) {
		// Ordering follows toString, so two nodes with equal labels compare as 0 even if their ids
		// differ; other must be non-null.
		return this.toString().compareTo(other.toString());
	}

}
