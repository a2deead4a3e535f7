package com.fennomex.bankfusion.microflow;

import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.BFUndefined;
import com.fennomex.bankfusion.core.MetaDataEnum;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * The base of the steps with dynamic tags that the plug-in generates: it keeps the input and
 * output tags by name, and the properties of each tag. {@link #process(Object, Object)} checks
 * that the mandatory input tags have a value; generated steps call it before their own work.
 */
public class DynamicTagHolder implements IDynamicTagHolder, Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    /** number of the error raised when a mandatory input tag has no value */
    public static final int MANDATORY_TAG_MISSING = 40000001;

    private final Map inputTags = new Hashtable();

    private final Map outputTags = new Hashtable();

    /** tag name to its properties */
    private final Map inTagProps = new HashMap();

    private final Map outTagProps = new HashMap();

    public DynamicTagHolder() {
    }

    public Map getInputTags() {
        return inputTags;
    }

    public Map getOutputTags() {
        return outputTags;
    }

    public void setInTagProp(String tag, Object property, Object value) {
        props(inTagProps, tag).put(property, value);
    }

    public void setOutTagProp(String tag, Object property, Object value) {
        props(outTagProps, tag).put(property, value);
    }

    /**
     * @return the property of an input tag, or null
     */
    public Object getInTagProp(String tag, Object property) {
        return props(inTagProps, tag).get(property);
    }

    /**
     * @return the property of an output tag, or null
     */
    public Object getOutTagProp(String tag, Object property) {
        return props(outTagProps, tag).get(property);
    }

    /**
     * Checks the input tags before the step does its work.
     *
     * @param env the environment of the running microflow
     * @param activityStep the activity step of this step in the microflow
     * @throws BankFusionException when an input tag whose property PROP_MANDATORY is true has no
     *             value
     */
    public void process(Object env, Object activityStep) throws BankFusionException {
        for (Iterator it = inTagProps.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Object mandatory = ((Map) entry.getValue()).get(MetaDataEnum.PROP_MANDATORY);
            Object value = inputTags.get(entry.getKey());
            if (Boolean.TRUE.equals(mandatory) && (value == null || value instanceof BFUndefined)) {
                throw new BankFusionException(MANDATORY_TAG_MISSING, "Mandatory input tag " + entry.getKey() + " has no value");
            }
        }
    }

    private static Map props(Map tagProps, String tag) {
        Map props = (Map) tagProps.get(tag);
        if (props == null) {
            props = new HashMap();
            tagProps.put(tag, props);
        }
        return props;
    }
}
