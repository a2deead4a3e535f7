/*
 * Selects this provider only for steps whose resource ID property "300" is "StandingOrderFatom",
 * and rejects every other step. isKnownTag returns false for every attribute, so none of its tags
 * is reported as known.
 */
package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;

public class StandingOrderProvider extends DynamicTagProvider {

    public StandingOrderProvider(IResourceNamesHelper resourceNamesHelper) {
		super(resourceNamesHelper);
	}

	public StandingOrderProvider() {
		super();
	}

	/**
     * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#initCodeProvider(com.fennomex.bankfusion.core.Wrapper)
     */
    public boolean initCodeProvider(Wrapper activityStep) {
        Object resourceID = activityStep.getProperty("300");
        if ("StandingOrderFatom".equals(resourceID)) {
            return true;
        }
        return false;       
    }
    
    protected boolean isKnownTag(Attribute attr){
    	return false;	
    }
    
    public static final String cvsRevision = "$Revision: 1.5 $";

    static {
        // Registers the revision string with Tracer once, when the class is loaded.
        Tracer.register(cvsRevision);
    }

}
