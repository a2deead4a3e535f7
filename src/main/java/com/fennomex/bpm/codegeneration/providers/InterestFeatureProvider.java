/*
 * Keeps all of SimpleFeatureProvider's code generation and changes only the superclass name given
 * to the generated class. Both constructors simply delegate.
 */
package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

public class InterestFeatureProvider extends SimpleFeatureProvider
{

    /**
     * Revision tag.
     */
    public static final String cvsRevision = "$Revision: 1.2 $";
    static
    {
        Tracer.register(cvsRevision);
    }

    public InterestFeatureProvider(IResourceNamesHelper pResNamesHelper)
    {
        super(pResNamesHelper);
    }

    public InterestFeatureProvider()
    {
        super();
    }

    /**
     * The fixed name is returned whatever step is passed in.
     */
    public String getSuperClass(Wrapper pActivityStep)
    {
        return "com.fennomex.bankfusion.features.InterestFeature";
    }
}
