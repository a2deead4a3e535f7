/*
 * Extends DynamicTagProvider with an initCodeProvider that accepts any activity step and an
 * isKnownTag that recognises only an attribute named MICROFLOW_ID; its revision string is
 * registered with Tracer when the class is loaded.
 */
package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;

public class AuditActivityStepProvider extends DynamicTagProvider {

    public AuditActivityStepProvider(IResourceNamesHelper namesHelper) {
        super(namesHelper);
    }

    public AuditActivityStepProvider() {
        super();
    }

    public boolean initCodeProvider(Wrapper activityStep) {
        return true; // decide what kind of activity step this code provider
                     // will be used for
    }

    /**
     * The name match is exact and case-sensitive, so every other attribute, including one with a
     * null name, is reported as unknown.
     */
    protected boolean isKnownTag(Attribute attr) {

        String attrName = attr.getName();
        if ("MICROFLOW_ID".equals(attrName)) {
            return true;
        }

        return false;
    }

    public static final String cvsRevision = "$Revision: 1.4 $";

    static {
        Tracer.register(cvsRevision);
    }
}
