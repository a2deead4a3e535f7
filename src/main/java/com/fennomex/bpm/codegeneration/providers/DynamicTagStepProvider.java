package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * Step provider for Extending the base class <code>DynamicTagProvider</code>. 
 * Use this class if you have a step which will use the variable names for accessing the tags.  
 * No tag is treated as known, so all tags are accessed through the dynamic tag holders.
 */
public class DynamicTagStepProvider extends DynamicTagProvider {
    
    public static final String cvsRevision = "$Revision: 1.4 $"; //$NON-NLS-1$
	
    static {
		
        Tracer.register(cvsRevision);
    }

    /**
     * 
     * @param resourceNamesHelper
     */
    public DynamicTagStepProvider(IResourceNamesHelper resourceNamesHelper) {
        super(resourceNamesHelper);
    }

    public DynamicTagStepProvider() {
        super();
    }

    /**
	 * @see com.fennomex.bpm.codegeneration.providers.DynamicTagProvider#initCodeProvider(com.fennomex.bankfusion.core.Wrapper)
	 * DynamicTag Provider is always used.
	 */
	public boolean initCodeProvider(Wrapper activityStep) {
		// Accepts every step, whatever its type or properties.
		return true;
	}

	/**
	 * @see com.fennomex.bpm.codegeneration.providers.DynamicTagProvider#isKnownTag(Attribute)
	 */
	protected boolean isKnownTag(Attribute attr) {
    	// No tag is known, so every get and set goes through the dynamic tag maps. getInitCode
    	// also considers every tag.
    	return false;
    }
}
