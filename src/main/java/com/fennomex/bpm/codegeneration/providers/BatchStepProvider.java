package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.List;

/**
 * This Step Provider is created to create code for Batch Steps. This Provider
 * dynamically adds a property step-name to the class.
 */
public class BatchStepProvider extends SimpleStepProvider {

	/**
	 * Passed to Tracer.register once, when the class is loaded.
	 */
	public static final String cvsRevision = "$Revision: 1.4 $";

    static {
        Tracer.register(cvsRevision);
    }

    /**
     * constructor
     * 
     * @param resourceNamesHelper
     */
    public BatchStepProvider(IResourceNamesHelper resourceNamesHelper) {
        super(resourceNamesHelper);
       
    }

    public BatchStepProvider() {
     
    }

    /**
     * 
     * @return String
     */
    public String getSuperClass(Wrapper activityStep) {
        // Generated batch steps extend this class. The name is emitted as source text, so it is
        // not checked at code generation time.
        return "com.fennomex.bankfusion.batch.fatom.AbstractBatchFatom"; //$NON-NLS-1$
        
    }
    
    public List getSuperInterfaces(Wrapper activityStep) {
        // Returning null declares no extra interfaces for batch steps.
        return null;
    }

    /**
     * @param activityStep
     * @return String
     */
    public String getInitCode(Wrapper activityStep, String asVar, String thisVar) {
        // Emits one statement. For example, thisVar step with property "004" = Load gives
        // step.setStepName("Load");. The value is copied between the quotes as it stands, and a
        // null property yields the text null.
        StringBuffer initCode = new StringBuffer();
        initCode.append("\n");
        initCode.append(thisVar);
        initCode.append(".setStepName(\"");//$NON-NLS-1$
        initCode.append(activityStep.getProperty("004"));//$NON-NLS-1$
        initCode.append("\");");//$NON-NLS-1$
        return initCode.toString();
    }

    /**
     * Returns an empty placeholder method instead of a process implementation.
     * 
     * @return String
     */
    public String getProcessMethodImplementation(Wrapper activityStep) {
        // Emitted as a method fragment whose empty body does nothing.
        return "nullProcess() {}" ;//$NON-NLS-1$
    }
    
    public String getInterfaceInitCode(Wrapper activityStep) {
        StringBuffer initCode = new StringBuffer();
        // Declares the setter that getInitCode emits a call to. The two must keep the same name
        // and signature.
        initCode.append(LINESEP).append("public void setStepName(String name);"); //$NON-NLS-1$
        return initCode.toString();
    }

}
