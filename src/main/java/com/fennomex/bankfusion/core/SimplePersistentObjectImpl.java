package com.fennomex.bankfusion.core;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.bankfusion.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of the BO implementations the plug-in generates (<code>BO&lt;id&gt;Impl</code>): the key,
 * version number, composite key, the user defined fields (<code>customProperties</code>) and the
 * extension points of the object. The generated <code>updateFromMap</code> calls the value
 * conversions of {@link Utils} unqualified, so this class inherits them.
 */
public abstract class SimplePersistentObjectImpl extends Utils implements SimplePersistentObject {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    /** key of the BO id in {@link #getDataMap()} */
    public static final String BOID = "boID";

    /** key of the version number in {@link #getDataMap()} */
    public static final String VERSIONNUM = "versionNum";

    private String boID;

    private Object compositeBOID;

    private int versionNum;

    private Map customProperties = new HashMap();

    /** extension point name to implementing class name; filled by generated constructors */
    protected Map extensionPoints = new HashMap();

    public SimplePersistentObjectImpl() {
    }

    /**
     * @param attributeName a BO attribute id
     * @return the name of the field generated for it
     */
    public static String getFieldName(String attributeName) {
        return CommonConstants.getFieldName(attributeName);
    }

    public String getBoID() {
        return boID;
    }

    public void setBoID(String boID) {
        this.boID = boID;
    }

    public Object getCompositeBOID() {
        return compositeBOID;
    }

    public void setCompositeBOID(Object compositeBOID) {
        this.compositeBOID = compositeBOID;
    }

    public int getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(int versionNum) {
        this.versionNum = versionNum;
    }

    /**
     * @return the user defined fields: field name to value
     */
    public Map getCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(Map customProperties) {
        this.customProperties = customProperties;
    }

    /**
     * @return extension point name to implementing class name
     */
    public Map getExtensionPoints() {
        return extensionPoints;
    }

    /**
     * @return a new map with the key and version number; generated subclasses add their fields
     */
    public Map getDataMap() {
        Map dataMap = new HashMap();
        dataMap.put(BOID, boID);
        dataMap.put(VERSIONNUM, Integer.valueOf(versionNum));
        return dataMap;
    }

    /**
     * @return a new map to which generated subclasses add their finder methods
     */
    public Map getFinderMethods() {
        return new HashMap();
    }
}
