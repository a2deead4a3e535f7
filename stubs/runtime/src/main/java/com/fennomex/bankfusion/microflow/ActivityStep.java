/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.microflow;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One step of a running microflow: the step object, its input and output tags and their properties.
 */
public class ActivityStep implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String resourceID;

    private final Object step;

    private final String name;

    private final Map inTags = new HashMap();

    private final Map outTags = new HashMap();

    private Map inProps = new HashMap();

    private int branchingNo = -1;

    /**
     * @param resourceID the published step's resource id
     * @param step the step object
     * @param name the step's name in the diagram
     */
    public ActivityStep(String resourceID, Object step, String name) {
        this.resourceID = resourceID;
        this.step = step;
        this.name = name;
    }

    /** @return the step object */
    public Object getStep() {
        return step;
    }

    /** @return the input tags, by tag name */
    public Map getInTags() {
        return inTags;
    }

    /** @return the input tag's value */
    public Object getInTag(String tag) {
        return inTags.get(tag);
    }

    /** Sets an input tag. */
    public void setInTag(String tag, Object value) {
        inTags.put(tag, value);
    }

    /** @return the output tag's value */
    public Object getOutTag(String tag) {
        return outTags.get(tag);
    }

    /** Sets an output tag. */
    public void setOutTag(String tag, Object value) {
        outTags.put(tag, value);
    }

    /** Sets one property (e.g. a MetaDataEnum key) of an input tag. */
    public void setInTagProperty(String tag, Object key, Object value) {
        Map props = (Map) inProps.get(tag);
        if (props == null) {
            props = new HashMap();
            inProps.put(tag, props);
        }
        props.put(key, value);
    }

    /** @return the properties of the input tags, by tag name */
    public Map getInProps() {
        return inProps;
    }

    /** @param inProps the properties of the input tags, by tag name */
    public void setInTagProps(Map inProps) {
        this.inProps = inProps;
    }

    /** @return the alternate flow chosen for this step, -1 for none */
    public int getBranchingNo() {
        return branchingNo;
    }

    /** @param branchingNo the alternate flow chosen for this step */
    public void setBranchingNo(int branchingNo) {
        this.branchingNo = branchingNo;
    }

    /** @return the resource id and the name */
    public String toString() {
        return name + " (" + resourceID + ")";
    }
}
