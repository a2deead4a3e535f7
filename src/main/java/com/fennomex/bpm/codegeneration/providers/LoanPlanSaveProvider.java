package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * This class encapsulates the code specific to the atom LoanPlanSave.
 */
public class LoanPlanSaveProvider extends DynamicTagProvider
{
    /**
     * Version control attribute.
     */
    public static final String cvsRevision = "$Revision: 1.8 $";

    /**
     * Registers the revision string with Tracer once, when the class is first loaded.
     */
    static
    {
        Tracer.register(cvsRevision);
    }

    /**
     * Constructs a LoanPlanSaveProvider.
     */
    public LoanPlanSaveProvider()
    {
        super();
    }

    /**
     * Constructs a LoanPlanSaveProvider.
     * 
     * @param pHelper
     *            An instance of {@link IResourceNamesHelper}.
     */
    public LoanPlanSaveProvider(IResourceNamesHelper pHelper)
    {
        super(pHelper);
    }

    /**
     * Returns true if the ActivityStep has the resource id LoanPlanSave.
     * 
     * @param pActivityStep
     *            the ActivityStep.
     * 
     * @return true if the ResourceId is LoanPlanSave else returns false.
     */
    public boolean initCodeProvider(Wrapper pActivityStep)
    {
        // A non-String or null property value simply fails the equals check below.
        Object lResourceId = pActivityStep.getProperty("300");

        if ("LoanPlanSave".equals(lResourceId))
        {

            return true;
        }
        else
        {
            return false;

        }

    }

    @Override
    protected boolean isKnownTag(Attribute pAttribute)
    {
        String lAttribName = pAttribute.getName();
        // The match is exact and case-sensitive, so "result" must stay lower case while the other
        // names are upper case. A tag name added to the atom but not listed here is not treated as
        // known.
        if ("ACCOUNTID".equals(lAttribName) || "PAYMENTPROFILE".equals(lAttribName) || "result".equals(lAttribName) || "STIUNEARNED".equals(lAttribName)
                || "ASTIUNEARNED".equals(lAttribName) || "LTIUNEARNED".equals(lAttribName) || "FINALMATURITYDATE".equals(lAttribName) || "REDUCINGPRINCIPAL".equals(lAttribName)
                || "INTERESTUNEARNED".equals(lAttribName) || "SGREASON".equals(lAttribName) || "FEESUNEARNED".equals(lAttribName) || "SGPRINCIPALAMOUNT".equals(lAttribName)
                || "SGREPAYMENTNUMBER".equals(lAttribName) || "STIEXPIRYDATE".equals(lAttribName) || "STINEXTPAYMENT".equals(lAttribName) || "STISPAN".equals(lAttribName)
                || "ASTIEXPIRYDATE".equals(lAttribName) || "ASTINEXTPAYMENT".equals(lAttribName) || "ASTISPAN".equals(lAttribName) || "LTIEXPIRYDATE".equals(lAttribName)
                || "LTINEXTPAYMENT".equals(lAttribName) || "LTISPAN".equals(lAttribName) || "NEXTDUEDATE".equals(lAttribName))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
