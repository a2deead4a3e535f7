/*
 * Generates tag reads for steps whose resource ID property "300" is "StartComplexIterator". The
 * five loop-control tags named in isKnownTag use the inherited getGetCode. Every other tag is read
 * from the step's input or output tag map by attribute ID, with a runtime cast added for complex,
 * expression, array or MessageDescriptorWrapper values.
 */
package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.messaging.MessageDescriptorWrapper;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bpm.codegeneration.CodeGenUtil;

public class TableLoopProvider extends DynamicTagProvider {

    public TableLoopProvider(IResourceNamesHelper resourceNamesHelper) {
		super(resourceNamesHelper);
	}

	public TableLoopProvider() {
		super();
	}

	/**
     * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#initCodeProvider(com.fennomex.bankfusion.core.Wrapper)
     */
    public boolean initCodeProvider(Wrapper activityStep) {
        Object resourceID = activityStep.getProperty("300");
        if ("StartComplexIterator".equals(resourceID)) {
            return true;
        }
        return false;       
    }
    
    protected boolean isKnownTag(Attribute attr){
    	
    	String attrName = attr.getName();
    	if(   "NUMBEROFITERATIONS".equals(attrName) 
    	   || "RESULTVECTOR".equals(attrName)
    	   || "CURRENTITERATION".equals(attrName)
    	   || "LOOPSELECTEDITEMSONLY".equals(attrName)
    	   || "RESULTCOLLECTION".equals(attrName)) 
    		return true;
    	return false;	
    }

    /**
     * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getGetCode(com.fennomex.bankfusion.core.attributes.Attribute, java.lang.String, java.lang.String)
     */
    public String getGetCode(Attribute attr, String asVar, String thisVar) {
    	if(isKnownTag(attr)) return super.getGetCode(attr, asVar, thisVar);

        // Property "080" equal to "019" selects the input tag map; any other value selects the
        // output map.
        boolean isInputTag = "019".equals(attr.getProperty("080"));
        String attributeID = getAttributeID(attr);
        StringBuffer getCode = new StringBuffer();
        
        // The cast decision uses the initial value of the expressionless type: array values and
        // MessageDescriptorWrapper instances need a cast, as do COMPLEX and EXPRESSION attributes.
        Object value = BPDUtil.getExpressionlessType(attr).getInitialValue();
        if(attr.getDataType().equals(DataType.COMPLEX)
        	|| attr.getDataType().equals(DataType.EXPRESSION)
        	|| value.getClass().isArray()
        	|| value instanceof MessageDescriptorWrapper
            )
        	getCode.append(CodeGenUtil.getRuntimeCast(attr)).append(thisVar).append(".get");
        else
            getCode.append(thisVar).append(".get");
        
        if(isInputTag) 
            getCode.append("Input");
        else 
            getCode.append("Output");
        // E.g. an uncast output tag with ID X on s gives s.getOutputTags().get("X").
        getCode.append("Tags().get(\"").append(attributeID).append("\")");
        return getCode.toString();
    }
}
