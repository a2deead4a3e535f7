package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * This should be used as Step Provider for all Extract Marked Tag steps.
 */
public class EMTProvider extends DynamicTagProvider {

    public static final String cvsRevision = "$Revision: 1.7 $"; //$NON-NLS-1$

    static {

        Tracer.register(cvsRevision);
    }
    
    /** The static tag in the EMT which holds the number of selected tags */
    private static final String NO_OF_EMT_TAGS = "NOOFEMTTAGS";
    
    /** The static tag in the EMT which holds the vector for the selected tags */
    private static final String EMT_VECTOR = "EMT_VECTOR";

    /**
     * 
     * @param resourceNamesHelper
     */
    public EMTProvider(IResourceNamesHelper resourceNamesHelper) {
        super(resourceNamesHelper);
    }

    public EMTProvider() {
        super();
    }

    /**
     * @see com.fennomex.bpm.codegeneration.providers.DynamicTagProvider#initCodeProvider(com.fennomex.bankfusion.core.Wrapper)
     * EMT Provider is used only for ExtractMarkedTags steps.
     */
    public boolean initCodeProvider(Wrapper activityStep) {
        if ("ExtractMarkedTags".equals(activityStep.getProperty("300"))) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        } else {
            return false;
        }
    }

    /**
     * The EMT Provider contains code for initialisation of the total number of tags selected by the user
     * @see com.fennomex.bpm.codegeneration.providers.DynamicTagProvider#getInitCode(com.fennomex.bankfusion.core.Wrapper,
     *          java.lang.String, java.lang.String)
     */
    public String getInitCode(Wrapper activityStep, String asVar, String thisVar) {
        StringBuffer initCode = new StringBuffer();
        // The order of the generated code is fixed: tag properties first, then the order list,
        // then the tag count.
        initCode.append(super.getInitCode(activityStep, asVar, thisVar)); 
        initCode.append(LINESEP);
        initCode.append(getOrderInitCode(activityStep, thisVar));
        initCode.append(LINESEP);
        initCode.append(getNoOfTagsInitCode(activityStep, asVar, thisVar));
        return initCode.toString(); 
    }

    /**
     * Creates the code for getting the number of entries in the Vector  
     * @param activityStep the step
     * @param asVar the activity step variable
     * @param thisVar the tag holder variable
     * @return java.lang.String
     */
    private String getNoOfTagsInitCode(Wrapper activityStep, String asVar, String thisVar) {
        // The input tags must contain NOOFEMTTAGS. Otherwise noOfTagsAttr is null and getValue
        // throws.
        Map inTags = (Map) activityStep.getProperty("019"); //$NON-NLS-1$
        Attribute noOfTagsAttr = (Attribute) inTags.get(NO_OF_EMT_TAGS); //$NON-NLS-1$
        // A value of 3 gives new Integer(3), passed with isObject true so no further conversion is
        // done. NOOFEMTTAGS is a known tag, so the superclass setter code is used.
        String valueCode = "new Integer("+noOfTagsAttr.getValue()+")";
        return getSetCode(noOfTagsAttr, valueCode, true, true, asVar, thisVar) + ";";
    }

/**
 * @see com.fennomex.bpm.codegeneration.providers.DynamicTagProvider#getInterfaceInitCode
 */
    public String getInterfaceInitCode (Wrapper activityStep) {
    Object resourceID = activityStep.getProperty("300"); 
    // These declarations match the setOrder call emitted by getOrderInitCode, and only
    // ExtractMarkedTags steps get them.
    if (!"ExtractMarkedTags".equals(resourceID)) { 
    return null; 
}
StringBuffer initCode = new StringBuffer();
         
    initCode.append(LINESEP).append("public java.util.List getOrder();");
    initCode.append(LINESEP).append("public void setOrder(java.util.List orderList);");
     
return initCode.toString();
}             

    
    
    /**
     * Creates the code for specifying the order of display for all the tags in the vector
     * @param activityStep the step
     * @param thisVar the tag holder variable
     * @return java.lang.String  
     */
    private String getOrderInitCode(Wrapper activityStep, String thisVar) {
        StringBuffer initCode = new StringBuffer();
        // The saved order may be null, in which case it is rebuilt from the visible children. A
        // non-null list is modified in place below.
        ArrayList emtOrder = (ArrayList) activityStep.getProperty("226");
        Map inTags = (Map) activityStep.getProperty("019"); //$NON-NLS-1$
        Attribute vector = (Attribute) inTags.get("EMT_VECTOR");
        // EMT_VECTOR must be present in the input tags. When it has no children, no order code is
        // emitted at all.
        Hashtable attrs = (Hashtable) vector.getProperty("006");
        if (attrs == null) {
            return "";
        }
        Iterator i;
        Object tagId;
        Enumeration keys = attrs.keys();
        // Without a saved order, visible children are listed in Hashtable order, which is
        // unspecified.
        if (emtOrder == null) {
            emtOrder = new ArrayList();
            while (keys.hasMoreElements()) {
                tagId = keys.nextElement();
                Attribute attr = (Attribute) attrs.get(tagId);
                Boolean visible = (Boolean) attr.getProperty("013");
                if (visible != null && visible.booleanValue()) {
                    emtOrder.add(tagId);
                }
            }
        } else {
            // Saved IDs that are no longer present, or whose property "013" is not TRUE, are
            // dropped. They are collected first so the iterator is not disturbed by removal.
            i = emtOrder.iterator();
            ArrayList toBeRemoved = new ArrayList();
            while (i.hasNext()) {
                Attribute columnName;
                String attrId = (String) i.next();
                columnName = (Attribute) attrs.get(attrId);
                if (columnName == null) {
                    toBeRemoved.add(attrId);
                } else {
                    Boolean visible = (Boolean) columnName.getProperty("013");
                    if (visible == null || !visible.booleanValue()) {
                        toBeRemoved.add(attrId);
                    }
                }
            }
            i = toBeRemoved.iterator();
            while (i.hasNext()) {
                // remove(Object) drops only the first occurrence of each ID.
                emtOrder.remove(i.next());
            }
            // Visible children missing from the saved order are appended at the end, so existing
            // IDs keep the user's order.
            while (keys.hasMoreElements()) {
                Attribute columnName;
                tagId = keys.nextElement();
                columnName = (Attribute) attrs.get(tagId);
                // A null visibility flag counts as hidden.
                Boolean visible = (Boolean) columnName.getProperty("013");
                if (visible != null && visible.booleanValue()) {
                    if (!emtOrder.contains(columnName.getID())) {
                        emtOrder.add(columnName.getID());
                    }
                }
            }
        }

        i = emtOrder.iterator();
        // Derived from thisVar, so thisVar h gives order_h.
        final String orderVariableName = "order_" + thisVar;
        initCode.append("ArrayList "); //$NON-NLS-1$
        initCode.append(orderVariableName);
        initCode.append(" = new ArrayList();");
        tagId = null;
        // For order [A, B] and thisVar h, this emits ArrayList order_h = new ArrayList();
        // order_h.add("A"); order_h.add("B"); h.setOrder(order_h);
        while (i.hasNext()) {
            tagId = i.next();
            initCode.append(LINESEP);
            initCode.append(orderVariableName);
            initCode.append(".add(\"");
            initCode.append(tagId);
            initCode.append("\");");
        }
        initCode.append(LINESEP);
        initCode.append(thisVar);
        initCode.append(".setOrder(");
        initCode.append(orderVariableName);
        initCode.append(");");
        return initCode.toString();
    }
    /**
     * @see com.fennomex.bpm.codegeneration.providers.DynamicTagProvider#isKnownTag
     */
    protected boolean isKnownTag(Attribute attr) {
        String name = attr.getName();
        // These five tags keep the superclass accessors and get no dynamic tag properties.
        // NOOFEMTTAGS is among them, so the tag count is set through the superclass setter.
        if (EMT_VECTOR.equals(name)
                || "FILETOPRINT".equals(name)
                || "MODE".equals(name)
                || NO_OF_EMT_TAGS.equals(name)
                || "GENERATEDDATA".equals(name)) { 
            return true;
        }else {
            return false;
        }
    }
}
