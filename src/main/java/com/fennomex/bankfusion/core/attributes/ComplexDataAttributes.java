package com.fennomex.bankfusion.core.attributes;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One element of a complex type read from a schema (the list "431" of a complex attribute type):
 * its name, its type as written in the schema ("tns:Order", "xs:string"), its occurrences and
 * default value and, for an anonymous complex type, its own elements and generated classes.
 */
public class ComplexDataAttributes implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    /** source of a default value given in the schema */
    public static final String DEFAULT_FROM_XSD = "XSD";

    private String name;

    private String type;

    private String lookupKey;

    private String defaultValue;

    private String defaultValueSource;

    private String descriptorClassName;

    private boolean isComplexAnonymous;

    private ArrayList complexDataAttributes;

    private int minOccurs = 1;

    private int maxOccurs = 1;

    /** @return the element name */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the element's type as written in the schema, e.g. "tns:Order"; for an anonymous
     *         complex type the name of the class generated for it
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** @return the lookup key: declaring type and element name, "Order:line" */
    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    /** @return the default value, or null */
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** @return where the default value comes from ("XSD" for the schema), or null */
    public String getDefaultValueSource() {
        return defaultValueSource;
    }

    public void setDefaultValueSource(String defaultValueSource) {
        this.defaultValueSource = defaultValueSource;
    }

    /** @return the Castor descriptor class generated for an anonymous complex type */
    public String getDescriptorClassName() {
        return descriptorClassName;
    }

    public void setDescriptorClassName(String descriptorClassName) {
        this.descriptorClassName = descriptorClassName;
    }

    /** @return true for an element with an anonymous complex type */
    public boolean getIsComplexAnonymous() {
        return isComplexAnonymous;
    }

    public void setIsComplexAnonymous(boolean isComplexAnonymous) {
        this.isComplexAnonymous = isComplexAnonymous;
    }

    /** @return the elements of an anonymous complex type, or null */
    public ArrayList getComplexDataAttributes() {
        return complexDataAttributes;
    }

    public void setComplexDataAttributes(ArrayList complexDataAttributes) {
        this.complexDataAttributes = complexDataAttributes;
    }

    public int getMinOccurs() {
        return minOccurs;
    }

    public void setMinOccurs(int minOccurs) {
        this.minOccurs = minOccurs;
    }

    /** @return the most occurrences, -1 for unbounded */
    public int getMaxOccurs() {
        return maxOccurs;
    }

    public void setMaxOccurs(int maxOccurs) {
        this.maxOccurs = maxOccurs;
    }

    public String toString() {
        return name + " : " + type;
    }
}
