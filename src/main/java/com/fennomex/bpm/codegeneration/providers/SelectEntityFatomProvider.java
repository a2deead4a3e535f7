/*
 * Generates code fragments for steps whose resource ID is "SelectEntityFatom". The init code is
 * the inherited init code followed by one addBoIDName call per business object named in the step's
 * BOName input tag. Each call pairs the object's name with the name of its BOID attribute, found
 * through BOSWrapperFactory. Only the BOName and Id tags are reported as known; all others are
 * left to the inherited dynamic handling.
 */
package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.syncutils.BOSWrapperFactory;
import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * StepProvider for SelectEntityFatom.
 */
public class SelectEntityFatomProvider extends DynamicTagProvider {
	/** CVS Revision. **/
	public static final String cvsRevision = "$Revision: 1.4 $";  //$NON-NLS-1$

	static {
		Tracer.register(cvsRevision);
	}
	/**
	 * Constructor
	 */
	public SelectEntityFatomProvider(IResourceNamesHelper resourceNamesHelper) {
		super(resourceNamesHelper);
	}
	/**
	 * Constructor
	 */
	public SelectEntityFatomProvider() {
	}
	/**
	 * @param activityStep
	 * @return boolean
	 */
	public boolean initCodeProvider(Wrapper activityStep) {
		// The constant is on the left, so a step with a null resource ID is rejected instead of
		// failing.
		if ("SelectEntityFatom".equals(activityStep.getResourceID())) { //$NON-NLS-1$
			return true;
		} else {
			return false;
		}
	}
	/**
	 * @param activityStep
	 * @param asVar
	 * @param thisVar
	 * @return String
	 */
	public String getInitCode(Wrapper activityStep, String asVar, String thisVar) {
		StringBuffer initCode = new StringBuffer();
		// The inherited init code comes first and the addBoIDName calls are appended after it.
		initCode = initCode.append(super.getInitCode(activityStep, asVar, thisVar));
		initCode.append(getBoIdInitCode(activityStep, thisVar));
		return initCode.toString();
	}
	/**
	 * @param activityStep
	 * @param thisVar
	 * @return String
	 */
	private String getBoIdInitCode(Wrapper activityStep, String thisVar) {
		String code = "";
		// Requires a Hashtable under property "019" with a "BOName" entry; if either is missing,
		// the next lines throw a NullPointerException.
		Hashtable inTags = (Hashtable) activityStep.getProperty("019");
		Attribute boNameAttr = (Attribute) inTags.get("BOName");
		String boNames = (String) boNameAttr.getProperty("011");
		// Splits on commas without trimming, and StringTokenizer skips empty tokens: "A,,B" yields
		// "A" and "B", while "A, B" yields "A" and " B".
		StringTokenizer stBOName = new StringTokenizer(boNames, ",");
		// build code to add boid names
		while (stBOName.hasMoreTokens()) {
			String boName = stBOName.nextToken();
			Wrapper boWrapper = BOSWrapperFactory.getBOWrapper(boName);
			// The BOID attribute is looked up in the Hashtable that the business object's wrapper
			// holds under property "006".
			String name = ((Attribute) ((Hashtable) boWrapper.getProperty("006")).get("BOID")).getName();
			// For thisVar "this", boName "Account" and BOID name "ACCOUNTID", this appends
			// this.addBoIDName("Account", "ACCOUNTID"); with no separator between calls.
			code += thisVar + ".addBoIDName(\"" + boName + "\", \"" + name + "\");";
		}
		return code;
	}
	/**
	 * @param attr
	 * @return boolean
	 */
	protected boolean isKnownTag(Attribute attr) {

		String attrName = attr.getName();
		// Every other tag name returns false.
		if ("BOName".equals(attrName) || "Id".equals(attrName)) {
			return true;
		}
		return false;
	}
}
