package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * Schedular Provider. Used in runtime code generation for scehdular fatom.
 */
public class SchedularProvider extends DynamicTagProvider {
	/** CVS Revision. **/
	public static final String cvsRevision = "$Revision: 1.4 $";  //$NON-NLS-1$

	static {
		// Registers this file's revision string with the Tracer once, when the class is loaded.
		Tracer.register(cvsRevision);
	}
	/**
	 * Creates the provider with the given resource names helper.
	 */
	public SchedularProvider(IResourceNamesHelper resourceNamesHelper) {
		super(resourceNamesHelper);
	}
	/**
	 * Default constructor.
	 */
	public SchedularProvider() {
	}
	/**
	 * Returns true only for the scheduler fatom.
	 */
	public boolean initCodeProvider(Wrapper activityStep) {
		// Matches on property "300" only. A null property gives false rather than an exception.
		if ("SchedularFatom".equals(activityStep.getProperty("300"))) { //$NON-NLS-1$
			return true;
		} else {
			return false;
		}
	}
	/**
	 * All tags are unknown to this provider since it replies on dynamic methods
	 * to set/get data.
	 */
	protected boolean isKnownTag(Attribute attr) {
		// Always false, so every tag is read and written through dynamic methods.
		return false;
	}
}
