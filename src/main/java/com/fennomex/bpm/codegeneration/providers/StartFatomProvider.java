/*
 * Generates tag access for steps whose resource ID property "300" is "StartFatom". Values are kept
 * in the map returned by getInputTags() on the step variable instead of in per-field accessors.
 * getSetCode boxes primitive value code and emits a put keyed by the attribute name. getGetCode
 * emits the matching get with CodeGenUtil's runtime cast, so both sides rely on the same key.
 */
package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.bpm.codegeneration.CodeGenUtil;

public class StartFatomProvider extends EISProvider {

    public StartFatomProvider(IResourceNamesHelper resourceNamesHelper) {
		super(resourceNamesHelper);
	}

	public StartFatomProvider() {
		super();
	}

	public boolean initCodeProvider(Wrapper activityStep) {
        Object resourceID = activityStep.getProperty("300");
        if ("StartFatom".equals(resourceID)) {
            return true;
        }
        return false;
    }

    
    /**
     * code for the input tags
     */
    public String getSetCode(Attribute attr,
            String valueCode,
            boolean isObject,
            boolean isTypeGiven,
            String asVar,
            String thisVar) {

        if (!isObject) {
            valueCode = CodeGenUtil.convertToObject(attr.getDataType(), valueCode);
        }
        // E.g. attribute AMT, thisVar s and value v give s.getInputTags().put("AMT", v), with no
        // trailing semicolon.
        return thisVar + ".getInputTags().put(\"" + attr.getName() + "\", " + valueCode + ")";
   
    }
    
    public String getGetCode(Attribute attr, String asVar, String thisVar) {
        
        return CodeGenUtil.getRuntimeCast(attr) + thisVar + ".getInputTags().get(\"" + attr.getName() + "\")";
    }
    
    public static final String cvsRevision = "$Revision: 1.3 $";

    static {
        // Registers the revision string with Tracer once, when the class is loaded.
        Tracer.register(cvsRevision);
    }

}
