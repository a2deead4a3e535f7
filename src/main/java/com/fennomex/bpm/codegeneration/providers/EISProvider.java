/*
 * Generates code for ExternalInteractionStep, EndFatom and SavePoint steps. No tag is known, so
 * every tag goes through the dynamic tag holder. Set and get code overrides the base class and
 * always uses the input tags, keyed by the attribute name rather than by getAttributeID.
 */
package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.bpm.codegeneration.CodeGenUtil;

public class EISProvider extends DynamicTagProvider {

    public static final String cvsRevision = "$Revision: 1.7 $"; //$NON-NLS-1$

    static {

        Tracer.register(cvsRevision);
    }

    /**
     * @param resourceNamesHelper
     */
    public EISProvider(IResourceNamesHelper resourceNamesHelper) {
        super(resourceNamesHelper);
    }

    public EISProvider() {
        super();
    }

    /**
     * Property "300" must equal one of the three step types; a null or any other value makes this
     * provider decline the step.
     */
    public boolean initCodeProvider(Wrapper activityStep) {
        Object resourceID = activityStep.getProperty("300");
        if (!("ExternalInteractionStep".equals(resourceID) || "EndFatom".equals(resourceID) || "SavePoint".equals(resourceID))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returning false makes the inherited init code treat every input and output tag as dynamic.
     */
    public boolean isKnownTag(Attribute attr) {

        return false;
    }

    public String getInterfaceInitCode(Wrapper activityStep) {
        Object resourceID = activityStep.getProperty("300");
        // EndFatom and SavePoint steps get null here, so they add no interface methods.
        if (!"ExternalInteractionStep".equals(resourceID)) {
            return null;
        }
        StringBuffer initCode = new StringBuffer();
		
        initCode.append(LINESEP).append("public java.util.List getMessageDescriptors();");
        initCode.append(LINESEP).append("public void setMessageDescriptors(java.util.List messageDescriptors);");
        initCode.append(LINESEP).append("public com.fennomex.bankfusion.messaging.core.MessageDescriptor getOutgoingASyncRequestMsgDesc();");
        return initCode.toString();
		
    }

    /**
     * @see com.fennomex.bpm.codegeneration.providers.DynamicTagProvider#getSetCode
     * (com.fennomex.bankfusion.core.attributes.Attribute, java.lang.String, boolean, boolean, java.lang.String,
     * java.lang.String)
     */
    public String getSetCode(Attribute attr, String valueCode, boolean isObject, boolean isTypeGiven, String asVar,
            String thisVar) {
        if (!isObject) {
            valueCode = CodeGenUtil.convertToObject(attr.getDataType(), valueCode);
        }
        // Output and complex tags are also put into the input tags, by name. For example, name
        // "Amt", thisVar "h" and value "v" give h.getInputTags().put("Amt", v).
        return thisVar + ".getInputTags().put(\"" + attr.getName() + "\", " + valueCode + ")";
    }

    /**
     * @see com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper#getAttrAccessorCode
     */
    public String getGetCode(Attribute attr, String asVar, String thisVar) {

        // Reads by the same name key used in getSetCode, so a value written there is found here.
        return CodeGenUtil.getRuntimeCast(attr) + thisVar + ".getInputTags().get(\"" + attr.getName() + "\")";
    }
}
