/*
 * Adapts the step provider to features. Generated classes extend AbstractFeature, init code is
 * empty, and getFeature is the name supplied to the inherited repository lookup. IFeature is added
 * to the interfaces that SimpleStepProvider returns.
 */
package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.List;

public class SimpleFeatureProvider extends SimpleStepProvider {

	public static final String	cvsRevision	= "$Revision: 1.5 $";	//$NON-NLS-1$

	static {
		Tracer.register(cvsRevision);
	}

	/**
	 * Constructor.
	 */
	public SimpleFeatureProvider(IResourceNamesHelper resourceNamesHelper) {
		super(resourceNamesHelper);
	}
	
	public SimpleFeatureProvider() {
		super();
	}

	/*
	 * 
	 * @see com.fennomex.bpm.codegeneration.providers.SimpleStepProvider#getSuperClass(com.fennomex.bankfusion.core.Wrapper)
	 */
	public String getSuperClass(Wrapper activityStep) {
		return "com.fennomex.bankfusion.servercommon.features.AbstractFeature";
	}

	/*
	 * 
	 * @see com.fennomex.bpm.codegeneration.providers.SimpleStepProvider#getInitCode(com.fennomex.bankfusion.core.Wrapper, java.lang.String, java.lang.String)
	 */
	public String getInitCode(Wrapper feature, String asVarName, String thisVarName) {
		// default
		return "";
	}
	/*
	 * 
	 * @see com.fennomex.bpm.codegeneration.providers.SimpleStepProvider#getRepositoryServiceGetImplementationMethodName()
	 */
	protected String getRepositoryServiceGetImplementationMethodName() {
		return "getFeature";
	}

	public List getSuperInterfaces(Wrapper activityStep) {
		// The inherited list may be null, so a new list is created so that IFeature can still be
		// added.
		List faces = super.getSuperInterfaces(activityStep);
		if (faces == null) {
			faces = new ArrayList();
		}
		faces.add("com.fennomex.bankfusion.servercommon.features.IFeature");
		return faces;
	}
}
