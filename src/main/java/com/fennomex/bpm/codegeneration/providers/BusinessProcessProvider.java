package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;

/*
 * This Provider should be used when your BP is calling another BP. Then you
 * will not be able to get the calling BP name. Use this class to know the
 * calling BP Name in SetIn and SetOut tags methods
 */
public class BusinessProcessProvider extends DynamicTagProvider {

    public static final String cvsRevision = "$Revision: 1.3 $"; //$NON-NLS-1$

    static {

        Tracer.register(cvsRevision);
    }

    /**
     * 
     * @param resourceNamesHelper
     */
    public BusinessProcessProvider(IResourceNamesHelper resourceNamesHelper) {
        super(resourceNamesHelper);
    }

    public BusinessProcessProvider() {
        super();
    }

    /**
     * BusinessProcess Provider is used only for BusinessProcess steps.
     * 
     * @see com.fennomex.bpm.codegeneration.providers.DynamicTagProvider#initCodeProvider(com.fennomex.bankfusion.core.Wrapper)
     */
    public boolean initCodeProvider(Wrapper activityStep) {
        // Only steps whose property "300" equals "BusinessProcess" use this provider. Because
        // equals is called on the literal, a null property returns false.
        if ("BusinessProcess".equals(activityStep.getProperty("300"))) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        } else {
            return false;
        }
    }

    /**
     * @see com.fennomex.bpm.codegeneration.providers.DynamicTagProvider#isKnownTag
     */
    protected boolean isKnownTag(Attribute attr) {
        // MICROFLOW_ID is the only tag left to the superclass accessors. Every other tag goes
        // through the dynamic tag maps.
        if ("MICROFLOW_ID".equals(attr.getName())) //$NON-NLS-1$
        {
            return true;
        } else {
            return false;
        }
    }
}
