/*
 * Keeps SimpleStepProvider's generation and extends only the interface list of the generated
 * class. It starts from the inherited list, or a new list when that is null. It adds the paging
 * interface when CodeGenUtil finds paging attributes on the step, and always adds Processable
 * last.
 */
package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.bpm.codegeneration.CodeGenUtil;

import java.util.ArrayList;
import java.util.List;

public class ProcessableStepProvider extends SimpleStepProvider
{

    /**
     * Version control attribute.
     */
    public static final String cvsRevision = "$Revision: 1.5 $";

    static
    {
        Tracer.register(cvsRevision);
    }

    public ProcessableStepProvider(IResourceNamesHelper pHelper)
    {
        super(pHelper);
    }

    public ProcessableStepProvider()
    {
        super();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getSuperInterfaces(Wrapper pActivityStep)
    {
        // Names are added to the returned list itself, so the superclass must return a mutable
        // list or null.
        List lInterfaces = super.getSuperInterfaces(pActivityStep);
        if (lInterfaces == null)
        {
            lInterfaces = new ArrayList();
        }

        if (CodeGenUtil.doesActivityStepContainPagingAttributes(pActivityStep))
        {
            lInterfaces.add("com.fennomex.bankfusion.servercommon.steps.refimpl.IPagableActivityStep");
        }

        lInterfaces.add("com.fennomex.bankfusion.servercommon.steps.refimpl.Processable");
        return lInterfaces;
    }

}
