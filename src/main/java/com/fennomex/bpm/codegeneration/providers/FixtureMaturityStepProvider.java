package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * 
 * Custom code provider for the FixtureMaturityFatom.
 */
public class FixtureMaturityStepProvider extends DynamicTagProvider
{

    /**
     * Version control attribute.
     */
    public static final String cvsRevision = "$Revision: 1.4 $";
    /**
     * Registers the revision string with Tracer once, when the class is first loaded.
     */
    static
    {
        Tracer.register(cvsRevision);
    }
    
    /**
     * Empty constructor.
     */
    public FixtureMaturityStepProvider()
    {
        super();
    }

    /**
     * Constructor. 
     * 
     * @param pHelper Resource provider.
     */
    public FixtureMaturityStepProvider(IResourceNamesHelper pHelper)
    {
        super(pHelper);
    }
    
    /**
     * Indicates whether the step provider can be used with the supplied activity step. 
     * 
     * @param pActivityStep The activity step to check.
     * 
     * @return Returns true if the supplied activity step uses the FixtureMaturityFatom.
     */
    public boolean initCodeProvider(Wrapper pActivityStep)
    {
        // The literal is the receiver of equals, so a missing (null) property value gives false
        // rather than an exception.
        Object lResourceId = pActivityStep.getProperty("300");
        if ("FixtureMaturityFatom".equals(lResourceId))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Only these three tag names count as known; the match is exact and case-sensitive.
     */
    protected boolean isKnownTag(Attribute pTag)
    {
        String lName = pTag.getName();
        if ("BUSINESSPROCESSID".equals(lName) || 
                "MODE".equals(lName) || 
                "ACCOUNTID".equals(lName))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
