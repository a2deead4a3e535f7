package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * This Provider should be used for DeleteEntityFatom. At Runtime DeleteEntityFatom will be changed
 * into a MicroFlow. These properties BoName name will be dynamically added in to the in tags
 * of the DeleteEntityFatom.  
 *
 */
public class DeleteEntityFatomProvider extends DynamicTagProvider {

    public static final String cvsRevision = "$Revision: 1.3 $"; //$NON-NLS-1$

    static {

        Tracer.register(cvsRevision);
    }
    
    /**
     * 
     * @param resourceNamesHelper
     */
    public DeleteEntityFatomProvider(IResourceNamesHelper resourceNamesHelper) {
        super(resourceNamesHelper);
    }
    
    public DeleteEntityFatomProvider() {
        super();
    }
    
    /* (non-Javadoc)
     * @see com.fennomex.bpm.codegeneration.providers.DynamicTagProvider#initCodeProvider(com.fennomex.bankfusion.core.Wrapper)
     */
    public boolean initCodeProvider(Wrapper activityStep) {
        // Matches on the resource ID rather than on property "300". Comparing from the literal
        // makes a null ID return false.
        if ("DeleteEntityFatom".equals(activityStep.getResourceID())) { //$NON-NLS-1$
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * @see com.fennomex.bpm.codegeneration.providers.DynamicTagProvider#isKnownTag
     */
    protected boolean isKnownTag(Attribute attr) {
        String tagName = attr.getName();
        // BOName and Id keep the regular generated accessors, and all other tags go to the dynamic
        // tag maps. The names are compared case-sensitively.
        if ("BOName".equals(tagName) || "Id".equals(tagName)) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        } else {
            return false;
        }
    }
}
