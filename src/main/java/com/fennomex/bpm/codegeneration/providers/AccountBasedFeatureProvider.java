/*
 * Feature provider that behaves as SimpleFeatureProvider, except that getSuperClass reports
 * AccountBasedFeature as the superclass for every activity step and ignores its argument; both
 * constructors only delegate to the superclass.
 */
package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

public class AccountBasedFeatureProvider extends SimpleFeatureProvider {

    public static final String cvsRevision = "$Revision: 1.2 $";

    static {
        Tracer.register(cvsRevision);
    }

    public AccountBasedFeatureProvider(IResourceNamesHelper namesHelper) {
        super(namesHelper);
    }

    public AccountBasedFeatureProvider() {
        super();
    }

    @Override
    public String getSuperClass(Wrapper activityStep) {
        return "com.fennomex.bankfusion.features.AccountBasedFeature"; 
    }
}
