/*
 * Handles activity steps whose property "300" is "PostingEngineFatom". getInitCode takes the
 * inherited init code and appends two blocks. The first constructs the posting-engine flavour
 * chosen by the step's extension point and sets it on the extension object. The second builds a
 * list of the names of the mandatory input tags and passes it to the same object. isKnownTag
 * accepts a single tag name.
 */
package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.ExtensionPointHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bpm.codegeneration.CodeGenUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * Basic DynamicTagProvider for Posting Engine Fatoms.
 */
public class PostingEngineProvider extends DynamicTagProvider
{

    /**
     * Default constructor.
     */
    public PostingEngineProvider()
    {
        super();
    }

    /**
     * Constructor.
     * 
     * @param pHelper Helper class for accessing resources.
     */
    public PostingEngineProvider(IResourceNamesHelper pHelper)
    {
        super(pHelper);
    }

    public boolean initCodeProvider(Wrapper pActivityStep)
    {
        // A non-String property value throws ClassCastException here. A null value gives false.
        String lResourceId = (String) pActivityStep.getProperty("300");
        if ("PostingEngineFatom".equals(lResourceId))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public String getInitCode(Wrapper pActivityStep, String pActivityStepVarName, String pAtomExtVarName)
    {
        StringBuffer sb = new StringBuffer();
        // The inherited statements are emitted first, so the flavour and mandatory-tag statements
        // always come after them in the generated method.
        sb.append(super.getInitCode(pActivityStep, pActivityStepVarName, pAtomExtVarName));

        sb.append(getFlavourInitCode(pActivityStep, pAtomExtVarName));
        sb.append(getMandatoryTagInitCode(pActivityStep, pAtomExtVarName));

        return sb.toString();
    }

    /**
     * Generates code that creates the flavour of the posting engine atom and sets it on the extension object.
     * 
     * @param pActivityStep activity step
     * @param pAtomExtVarName var name of the extension object
     */
    private String getFlavourInitCode(Wrapper pActivityStep, String pAtomExtVarName)
    {
        StringBuffer sb = new StringBuffer(140);

        // The same name is used in the declaration and in the later setFlavour call.
        String lFlavourVarName = CodeGenUtil.createVarName("flavour", pActivityStep, false);

        // The statement is completed by the branch below; for example "FinancialPostingPrep"
        // yields "= new
        // com.fennomex.bankfusion.postingengine.extensionpoints.FinancialPosting(env);". The
        // generated code expects a variable named env in scope.
        sb.append(LINESEP).append("com.fennomex.bankfusion.steps.refimpl.AbstractPostingEngineFatom " + lFlavourVarName
                + " = new com.fennomex.bankfusion.postingengine.extensionpoints.");

        // Property "021" must be a Map holding an ExtensionPointHelper under key "171". If either
        // is absent, generation stops with a NullPointerException.
        Map lExtensionPoints = (Map) pActivityStep.getProperty("021");
        ExtensionPointHelper lHelper = (ExtensionPointHelper) lExtensionPoints.get("171");
        String lFlavourType = lHelper.getName();

        // Most names map to the class name without the "Prep" suffix, as "FXPostingPrep" gives
        // "FXPosting(env);". Three differ: BatchPostingsPrep gives BatchFilePostings,
        // InterestAdjustmentPrep gives InterestAdjustments and TieredRateChangePrep gives
        // TieredInterestRateChange.
        if ("FinancialPostingPrep".equals(lFlavourType))
        {
            sb.append("FinancialPosting(env);");
        }
        else if ("AccountLimitChangePrep".equals(lFlavourType))
        {
            sb.append("AccountLimitChange(env);");
        }
        else if ("AccountRateChangePrep".equals(lFlavourType))
        {
            sb.append("AccountRateChange(env);");
        }
        else if ("BaseRateChangePrep".equals(lFlavourType))
        {
            sb.append("BaseRateChange(env);");
        }
        else if ("BatchPostingsPrep".equals(lFlavourType))
        {
            sb.append("BatchFilePostings(env);");
        }
        else if ("InterestAdjustmentPrep".equals(lFlavourType))
        {
            sb.append("InterestAdjustments(env);");
        }
        else if ("InterestApplicationPrep".equals(lFlavourType))
        {
            sb.append("InterestApplication(env);");
        }
        else if ("TieredRateChangePrep".equals(lFlavourType))
        {
            sb.append("TieredInterestRateChange(env);");
        }
        else if ("ChargeAdjustmentPrep".equals(lFlavourType))
        {
            sb.append("ChargeAdjustment(env);");
        }
        else if ("AccountClosurePrep".equals(lFlavourType))
        {
            sb.append("AccountClosure(env);");
        }
        else if ("FixtureBreakagePrep".equals(lFlavourType))
        {
            sb.append("FixtureBreakage(env);");
        }
        else if ("BlockingPostingPrep".equals(lFlavourType))
        {
            sb.append("BlockingPosting(env);");
        }
        else if ("FinancialMessageCollectionPostingPrep".equals(lFlavourType))
        {
            sb.append("FinancialMessageCollectionPosting(env);");
        }
        else if ("CurrencyPositionUpdatePrep".equals(lFlavourType))
        {
            sb.append("CurrencyPositionUpdate(env);");
        }
        else if ("FXPostingPrep".equals(lFlavourType))
        {
            sb.append("FXPosting(env);");
        }
        else
        {
            // An unknown flavour throws nothing here. The error text is written into the generated
            // source after the unfinished "new ...extensionpoints." statement, so the problem
            // shows when the generated class is compiled.
            sb.append(LINESEP).append(LINESEP).append("ERROR: UNKNOWN POSTING ENGINE TYPE '" + lFlavourType + "'").append(LINESEP).append(LINESEP);
        }

        // The flavour object is built before it is set, so this statement must follow the
        // declaration above.
        sb.append(LINESEP).append(pAtomExtVarName).append(".setFlavour(").append(lFlavourVarName).append(");");

        return sb.toString();
    }

    private String getMandatoryTagInitCode(Wrapper pActivityStep, String pExtensionVarName)
    {
        StringBuffer sb = new StringBuffer(60);

        String lMandTagVarName = CodeGenUtil.createVarName("mandatoryTags", pActivityStep, false);

        // The generated code names ArrayList without a package, so the generated class needs
        // java.util.ArrayList in scope.
        sb.append(LINESEP).append("ArrayList ").append(lMandTagVarName).append(" = new ArrayList();");

        // Property "019" must be a Hashtable of Attribute values. Hashtable enumeration order is
        // unspecified, so the add statements may not follow the tags' declared order.
        Hashtable lInTags = (Hashtable) pActivityStep.getProperty("019");
        Enumeration lElements = lInTags.elements();
        Attribute lTag = null;
        while (lElements.hasMoreElements())
        {
            lTag = (Attribute) lElements.nextElement();
            if (lTag.isMandatory())
            {
                // For example, a mandatory tag named ACCOUNTID produces an add call with the
                // literal "ACCOUNTID".
                sb.append(LINESEP).append(lMandTagVarName).append(".add(\"").append(lTag.getName()).append("\");");
            }
        }

        // This call is emitted even when no tag is mandatory, which passes an empty list.
        sb.append(LINESEP).append(pExtensionVarName).append(".setMandatoryInTags(").append(lMandTagVarName).append(");");
        sb.append(LINESEP);

        return sb.toString();
    }

    protected boolean isKnownTag(Attribute pTag)
    {
        // The match is exact and case-sensitive. Every other tag name returns false.
        String lTagName = pTag.getName();
        if ("PostingRequestMessageType".equals(lTagName))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

}
