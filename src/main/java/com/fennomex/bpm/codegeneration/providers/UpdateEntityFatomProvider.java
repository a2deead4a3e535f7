/*
 * Generates code for steps whose resource ID, read through getResourceID(), is
 * "UpdateEntityFatom". getInitCode takes the inherited init code and appends one addBoIDName
 * statement per name listed in the BOName tag. Each statement maps that name to the name of the
 * BOID attribute in its wrapper. isKnownTag reports BOName and Id as known.
 */
package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.syncutils.BOSWrapperFactory;
import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class UpdateEntityFatomProvider extends DynamicTagProvider {

    public UpdateEntityFatomProvider(IResourceNamesHelper resourceNamesHelper) {
		super(resourceNamesHelper);
	}

	public UpdateEntityFatomProvider() {
		super();
	}

	/**
     * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#initCodeProvider(com.fennomex.bankfusion.core.Wrapper)
     */
    public boolean initCodeProvider(Wrapper activityStep) {
        Object resourceID = activityStep.getResourceID();
        if ("UpdateEntityFatom".equals(resourceID)) {
            return true;
        }
        return false;       
    }
    
    public String getInitCode(Wrapper activityStep, String asVar, String thisVar) {
        StringBuffer initCode = new StringBuffer();
        //standard stuff
        initCode.append(super.getInitCode(activityStep,asVar,thisVar));
        // The BO ID statements come after the inherited initialisation code.
        initCode.append(getBoIdInitCode(activityStep, thisVar));
        return initCode.toString();
    }
    
    private String getBoIdInitCode(Wrapper activityStep, String thisVar){
        String code = "";
        // The step's "019" property holds a Hashtable of attributes keyed by name; the "011"
        // property of the BOName entry is a comma-separated list of names.
        Hashtable inTags = (Hashtable) activityStep.getProperty("019");
        Attribute boNameAttr = (Attribute) inTags.get("BOName");
        
        String boNames = (String) boNameAttr.getProperty("011");

        // StringTokenizer skips empty tokens, so "Acc,,Cust" yields two names. On s this emits
        // s.addBoIDName("Acc", "<id>");s.addBoIDName("Cust", "<id>"); where each <id> is the name
        // of the BOID attribute in that wrapper's "006" table.
        StringTokenizer stBOName = new StringTokenizer(boNames, ",");
        while (stBOName.hasMoreTokens()) {
            String boName = stBOName.nextToken();
            Wrapper boWrapper = BOSWrapperFactory.getBOWrapper(boName);
            String name = ((Attribute) ( (Hashtable) boWrapper.getProperty("006")).get("BOID")).getName();

            code += thisVar + ".addBoIDName(\""+ boName + "\", \"" + name + "\");";
        }
        
        return code;
    }
    
    protected boolean isKnownTag(Attribute attr){
    	
    	String attrName = attr.getName();
    	if(   "BOName".equals(attrName) 
    	   || "Id".equals(attrName))
    		return true;
    	return false;	
    }
    
    public static final String cvsRevision = "$Revision: 1.4 $";

    static {
        // Registers the revision string with Tracer once, when the class is loaded.
        Tracer.register(cvsRevision);
    }

}
