/*
 * Generates Java source fragments for a process step whose code comes from its repository
 * resource. getDeclareCode and getCreateCode turn the resource ID from getResourceId into an
 * interface name through the shared IResourceNamesHelper. If that fails, they report it through
 * handleResourceNotFoundException and return null. getSetCode and getGetCode build accessor calls
 * such as thisVar.setF_<field>(...) or thisVar.getF_<field>(). For complex attributes they call
 * the static getComplexTypeSetterCode and getComplexTypeGetterCode, which walk a ':'-delimited
 * attribute path one child at a time. The process-method, init and super-type methods return fixed
 * text or values taken from step properties.
 */
package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.bpdesigner.util.ResourceNamesHelper;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bpm.codegeneration.CodeGenUtil;
import com.fennomex.bpm.codegeneration.factory.TypeFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class SimpleStepProvider implements IStepCodeProvider {

	private static final transient Log LOG = LogFactory.getLog(SimpleStepProvider.class.getName());

    /** The new line character */
    public final static String LINESEP = System.getProperty("line.separator");

	/**
	 * Resolves a resource ID to the fully qualified interface name that getDeclareCode and
	 * getCreateCode emit; a constructor sets it once.
	 */
	private final IResourceNamesHelper iResourceNamesHelper ;
	
    /**
     * Placed after "set" only when getSetCode emits the setter for a complex input tag with no
     * value; every other setter uses "F_" plus CodeGenUtil's generated field name.
     */
    private static final String F_IN = "F_IN_";
    
    /**
     * Constructor 
     * @param iResourceNamesHelper
     */
    public SimpleStepProvider(IResourceNamesHelper iResourceNamesHelper){
    	this.iResourceNamesHelper = iResourceNamesHelper;
    }
    
    /**
     * Constructor using the default resource names helper
     */
    public SimpleStepProvider(){
        // Uses the ResourceNamesHelper singleton when no helper is passed in.
        this.iResourceNamesHelper = ResourceNamesHelper.getInstance();
    }

    /**
     * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#initCodeProvider(com.fennomex.bankfusion.core.Wrapper)
     */
    public boolean initCodeProvider(@SuppressWarnings("unused") Wrapper activityStep) {
        // Accepts every step; the subclasses in this package override it to accept a single
        // resource ID.
        return true;
    }

    /**
     * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getDeclareCode(com.fennomex.bankfusion.core.Wrapper, java.lang.Object)
     */
    public String getDeclareCode(Wrapper activityStep, Object artefactType) {
        // Any exception here, including a failed cast in getResourceId, is reported to the user or
        // the log and becomes a null result.
        try {
			return iResourceNamesHelper.
			         getInterfaceFQCN(getResourceId(activityStep),artefactType);
        } catch (Exception e) {
            handleResourceNotFoundException(e, activityStep);
            return null;
        }
    }

    /**
     * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getCreateCode(com.fennomex.bankfusion.core.Wrapper, java.lang.Object)
     */
    public String getCreateCode(Wrapper activityStep, Object artefactType) {
        try {
			StringBuffer objectCreator =
				new StringBuffer(30);
			objectCreator.append("repositoryService.");
			// Goes through an overridable method so a subclass can fetch the step with a different
			// repository call; the default gives repositoryService.getActivityStep("<id>", env).
			objectCreator.append(getRepositoryServiceGetImplementationMethodName());
			objectCreator.append("(\"");
			objectCreator.append(getResourceId(activityStep));
			objectCreator.append("\", env)");
			// For resource ID "Foo" resolving to a.b.IFoo, the result is
			// (a.b.IFoo)repositoryService.getActivityStep("Foo", env); which casts the repository
			// result to the step interface and carries its own semicolon.
			StringBuffer createCode =new StringBuffer();
			createCode.append('(');
			createCode.append(iResourceNamesHelper.getInterfaceFQCN(getResourceId(activityStep),artefactType));
			createCode.append(')').append(objectCreator).append(';');
			return createCode.toString();
        } catch (Exception e) {
            handleResourceNotFoundException(e, activityStep);
            return null;
        }
    }

    /**
     * Default is getActivityStep("activityStepName", env)
     * @return The methodname of the Repository for retrieving the (activity-) step wrapper
     */
    protected String getRepositoryServiceGetImplementationMethodName(){
    	return "getActivityStep";
    }
    
    /**
     * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getInitCode(com.fennomex.bankfusion.core.Wrapper, java.lang.String, java.lang.String)
     */
    public String getInitCode(@SuppressWarnings("unused") Wrapper activityStep, @SuppressWarnings("unused") String asVar, @SuppressWarnings("unused") String thisVar) {
        // A plain step needs no initialisation statements, and callers get null rather than an
        // empty string.
        return null;
    }

    /**
     * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getProcessMethodCall(com.fennomex.bankfusion.core.Wrapper, java.lang.String, java.lang.String)
     */
    public String getProcessMethodCall(@SuppressWarnings("unused") Wrapper activityStep, @SuppressWarnings("unused") String asVar, @SuppressWarnings("unused") String thisVar) {
        // Every simple step is invoked the same way, so the step and variable names are ignored.
        return "process(env)";
    }

    /**
     * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getProcessMethodImplementation(com.fennomex.bankfusion.core.Wrapper)
     */
    public String getProcessMethodImplementation(@SuppressWarnings("unused") Wrapper activityStep) {
        return "process(BankFusionEnvironment env) throws BankFusionException {}";
    }

    /**
     * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getProcessMethodDeclaration(com.fennomex.bankfusion.core.Wrapper)
     */
    public String getProcessMethodDeclaration(@SuppressWarnings("unused") Wrapper activityStep) {
        return "process(BankFusionEnvironment env) throws BankFusionException;";
    }

    /**
     * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getSetCode(com.fennomex.bankfusion.core.attributes.Attribute, java.lang.String, boolean, boolean, java.lang.String, java.lang.String)
     */
    public String getSetCode(Attribute attr,
        String valueCode,
        boolean isObject,
        boolean isTypeGiven,
        String asVar,
        String thisVar) {
        // The buffer starts with thisVar so the common path at the end only appends
        // .setF_<field>(value); the complex branches replace it with a fresh buffer.
        StringBuffer code = new StringBuffer(thisVar);
        String statFldName = CodeGenUtil.generateFieldNameForTag(attr);
        String mthdName = "F_"+statFldName;
        
        String complexVarName = null;
        
        // Primitive value code is boxed first, so every later branch works on an object
        // expression.
        if (!isObject) {
            valueCode = CodeGenUtil.convertToObject(attr.getDataType(), valueCode);
        }
        // A complex attribute whose value equals the string representation of "" has no source
        // value, so a new instance is built instead of assigning one.
        if(DataType.COMPLEX.equals(attr.getDataType()) && valueCode.equals(CodeGenUtil.getStringRepresentaion("")))
        {
        	complexVarName = CodeGenUtil.getVarName(attr.getUniqueKey());
        	code = new StringBuffer();
        	//only for an input tag the variable is declared, initialized and set
        	if("019".equals(attr.getProperty("080"))){
        		code.append("\n");
        		// Property "393" is emitted as both the declared type and the constructor, e.g. T
        		// v = new T(); then CodeGenUtil's init code, then thisVar.setF_IN_<name> ( v ).
        		code.append((String) attr.getProperty("393"));
        		code.append(" ");
				code.append(complexVarName);
				code.append("=");
				code.append(" new ");
				code.append((String) attr.getProperty("393"));
				code.append("();");
				code.append(CodeGenUtil.getComplexTypeInitCode(attr, complexVarName, true));
				code.append(thisVar).append(".set").append(F_IN).append(attr.getName()).append(" ( ").append(complexVarName).append(" ) ");			
        	}
            // A non-input complex tag with no value yields an empty string, so no statement is
            // generated for it.
            return code.toString();
        }
		else if (DataType.COMPLEX.equals(attr.getDataType()))
		{
			// A complex attribute with a value is handled by getComplexTypeSetterCode, which
			// expects valueCode to contain a quoted ':' path.
			code = new StringBuffer();
			code.append(
				getComplexTypeSetterCode(attr, valueCode, asVar, thisVar));
			return code.toString();
		}            

        // Untyped object expressions are converted to the attribute's type. OBJECT gets a
        // BankFusionObject cast, and JAVA_OBJECT with property "004" equal to RESULTCOLLECTION
        // passes unchanged. Everything else is wrapped in Utils.get<type>Value(...).
        if(isObject && !isTypeGiven)
		{
			if (DataType.OBJECT.equals(attr.getDataType()))
			{
				valueCode = "(BankFusionObject)" + valueCode;
			}
			else if (!(DataType.JAVA_OBJECT.equals(
				attr.getDataType()) && (attr.getProperty("004")).equals("RESULTCOLLECTION"))) {
				valueCode =
					"Utils.get" + BPDUtil.getExpressionlessDataType(attr) + "Value(" + valueCode + ")";
			}
		}
        // No semicolon is added, unlike getCreateCode; e.g. thisVar s, field X and value v give
        // s.setF_X(v).
        code.append('.').append("set").append(mthdName).append('(').append(valueCode).append(')');

        return code.toString();
    }
    /**
     * @param attr
     * @param valueCode This valueCode represents the complete path along with the root parent, delimited by ':' 
     * @param activityStepVarName
     * @param thisVar
     * @return String The return String will provide a Java statement. 
     */
    public static String getComplexTypeSetterCode(Attribute attr, String valueCode,String activityStepVarName,String thisVar) {
		// Builds a setter chain for a nested field of a complex attribute, and returns an empty
		// string unless valueCode contains a double quote. The text between the first and last
		// quote is the path; its first three ':' segments are skipped, leaving child names. The
		// chain starts from (T)thisVar.getF_IN_<name>(), or OUT_ when the attribute is not an
		// input tag. Each complex child before the last adds a cast and getter. The last complex
		// child, or any non-complex child, adds a setter taking valueCode.
		StringBuffer tmpStrBfr = new StringBuffer();	
		if(valueCode.indexOf('"') != -1)
		{
	        boolean isInputTag = "019".equals(attr.getProperty("080"));
	        String statFldName = (isInputTag ? "IN_" : "OUT_") + attr.getName();
	        String mthdName = "F_"+statFldName;
	        
			tmpStrBfr.append('(').append(attr.getProperty("393")).append(')').append(thisVar).append(".get");
			tmpStrBfr.append(mthdName);
			tmpStrBfr.append("()");
			
			String complexAttrPath = "";
			complexAttrPath = valueCode.substring(valueCode.indexOf('"')+1,valueCode.lastIndexOf('"'));
			
			// For a quoted path "p:q:r:Addr:City", tokens has five entries and the loop below
			// copies only Addr and City.
			String tokens[] = complexAttrPath.split(":");
			String token[] = new String[tokens.length-3];
			//Get only child attribute path for recursion.
			int count = 0;
			for(int compCount = 3;compCount < tokens.length;compCount++){
				String cmplxAttrToken = tokens[compCount];
				token[count] = cmplxAttrToken ;
				count++;
			}
			int tokenCount = 0;
			for (String string : token) {				
				tokenCount++;
				// attr is reassigned to each child in turn, so casts and setter names come from
				// the child, while mthdName still names the root field.
				attr = BPDUtil.getChildComplexAttribute(attr,attr.getName()+ ":" + string);
				
				if(DataType.COMPLEX.equals(attr.getDataType())){	
					if(tokenCount == token.length){
						// If the last complex child has no "051" property, the getter chain is
						// discarded and the root setter is called with valueCode cast to the
						// child's type.
						if(attr.getProperty("051") == null)
						{
							tmpStrBfr.setLength(0);
							tmpStrBfr.append(thisVar).append(".set");
							tmpStrBfr.append(mthdName);
							tmpStrBfr.append("(("+attr.getProperty("393")+")");
							tmpStrBfr.append(valueCode);
							tmpStrBfr.append(')');
						}else
						{				
							tmpStrBfr.insert(0,"(");
							tmpStrBfr.append(").set");
							// A maxOccurs of at most one, other than -1, takes a single cast; -1
							// or more than one casts to an array of the type.
							if (attr.getMaxOccurs() <= 1 && attr.getMaxOccurs() != -1) {								
								tmpStrBfr.append((attr.getName()).substring(0, 1)
										.toUpperCase()).append(
												(attr.getName()).substring(1)).append(
														"((").append(attr.getProperty("393")).append(')').append(
																valueCode).append(')');
							} else{
								tmpStrBfr.append((attr.getName()).substring(0, 1)
										.toUpperCase()).append(
												(attr.getName()).substring(1)).append("((").append(
														attr.getProperty("393")).append(
																"[])").append(valueCode).append(')');
							}
						}
					}else{
						// Inserted in reverse order so the text reads (A)(<chain>). For root Acct
						// on s and complex child Addr of type A, (T)s.getF_IN_Acct() becomes
						// (A)((T)s.getF_IN_Acct()).getAddr().
						tmpStrBfr.insert(0,")(");
						tmpStrBfr.insert(0,attr.getProperty("393"));
						tmpStrBfr.insert(0,"(");
						tmpStrBfr.append(").get").append((attr.getName()).substring(0, 1).toUpperCase()).append((attr.getName()).substring(1)).append("()");
					}
				}else{
					// A simple child gets a setter wherever it appears in the path. Continuing the
					// example with City gives
					// ((A)((T)s.getF_IN_Acct()).getAddr()).setCity(Utils.get<type>Value(v)).
					tmpStrBfr.insert(0,"(");
					tmpStrBfr.append(").set");
					if (attr.getMaxOccurs() <= 1 && attr.getMaxOccurs() != -1) {					
						tmpStrBfr.append((attr.getName()).substring(0,	1).toUpperCase()).append((attr.getName()).substring(1)).append(
							"(Utils.get").append(BPDUtil.getExpressionlessType(attr)).append(
									"Value(").append(valueCode).append("))");
					} 
					else{					
						// Repeating simple values are cast to an array of the class of the data
						// type's initial value.
						tmpStrBfr.append((attr.getName()).substring(0, 1).toUpperCase()).append((attr.getName()).substring(1)).append("((").append(
								attr.getDataType().
								getInitialValue().getClass().getName()).append(
										"[])").append(valueCode).append(')');
					}
				}
			}
		}
		return tmpStrBfr.toString();
    }
    /**
     * @param attr
     * @param valueCode This valueCode represents the complete path along with the root parent, delimited by ':' 
     * @param activityStepVarName
     * @return String The return String will provide a Java statement. 
     */
    public static String getComplexTypeGetterCode(Attribute attr, String valueCode,String activityStepVarName) {
		// Builds a getter chain that reads a nested field of a complex attribute. Unlike the
		// setter, valueCode is the bare path with no quotes, and it is also passed to
		// BPDUtil.getChildComplexAttribute. The first three ':' segments are skipped, and each
		// remaining child adds a leading ( and a trailing ).get<Child>(). Root Acct on s with
		// children Addr and City gives (((T)s.getF_IN_Acct()).getAddr()).getCity().
		StringBuffer tmpStrBfr = new StringBuffer();	
		{
	        boolean isInputTag = "019".equals(attr.getProperty("080"));
	        String statFldName = (isInputTag ? "IN_" : "OUT_") + attr.getName();
	        String mthdName = "F_"+statFldName;
	        
			tmpStrBfr.append('(').append(attr.getProperty("393")).append(')').append(activityStepVarName).append(".get");
			tmpStrBfr.append(mthdName);
			tmpStrBfr.append("()");
			
			String complexAttrPath = "";
			complexAttrPath = valueCode;
			
			String tokens[] = complexAttrPath.split(":");
			String token[] = new String[tokens.length-3];
			//Get only child attribute path for recursion.
			int count = 0;
			for(int compCount = 3;compCount < tokens.length;compCount++){
				String cmplxAttrToken = tokens[compCount];
				token[count] = cmplxAttrToken ;
				count++;
			}
			for (String string : token) {				
				attr = BPDUtil.getChildComplexAttribute(attr,attr.getName()+ ":" + string,complexAttrPath);
				
				if(DataType.COMPLEX.equals(attr.getDataType())){	
					// With exactly one child that is complex and has no "051" property, the result
					// is the root getter activityStepVarName.getF_<IN|OUT>_<name>() with no cast.
					if(token.length == 1){
						if(attr.getProperty("051") == null)
						{
							tmpStrBfr.setLength(0);
							tmpStrBfr.append(activityStepVarName).append(".get");
							tmpStrBfr.append(mthdName);
							tmpStrBfr.append("()");
						}else
						{
							tmpStrBfr.insert(0,"(");
							tmpStrBfr.append(").get").append((attr.getName()).substring(0, 1).toUpperCase()).append((attr.getName()).substring(1)).append("()");
						}
					}else{
						tmpStrBfr.insert(0,"(");
						tmpStrBfr.append(").get").append((attr.getName()).substring(0, 1).toUpperCase()).append((attr.getName()).substring(1)).append("()");
					}
				}else{
					tmpStrBfr.insert(0,"(");
					tmpStrBfr.append(").get").append((attr.getName()).substring(0, 1).toUpperCase()).append((attr.getName()).substring(1)).append("()");
				}
			}
		}
		return tmpStrBfr.toString();
    }    
    /**
     * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getGetCode(com.fennomex.bankfusion.core.attributes.Attribute, java.lang.String, java.lang.String)
     */
    public String getGetCode(Attribute attr, @SuppressWarnings("unused") String asVar, String thisVar) {
		String statFldName = CodeGenUtil.generateFieldNameForTag(attr);
		String mthdName = "F_"+statFldName;
		StringBuffer code = new StringBuffer(thisVar);	
		// Booleans use an is-prefixed getter. The leading space gives s. isF_X() or s. getF_X(),
		// which is still valid Java because whitespace may follow the dot.
		code
		    .append('.')
			.append(attr.getDataType().equals(DataType.BOOLEAN) ? " is" : " get")
			.append(mthdName)
			.append("()");
		
        return code.toString();
    }
    
    /**
     * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getGetCode(com.fennomex.bankfusion.core.attributes.Attribute, java.lang.String, java.lang.String, java.lang.String)
     */
    public String getGetCode(Attribute attr, @SuppressWarnings("unused") String asVar, String thisVar, String valueCode) {
        // Complex attributes go through getComplexTypeGetterCode with valueCode as the path; all
        // others produce the same text as the three-argument getGetCode.
        if(DataType.COMPLEX.equals(attr.getDataType()))
        {
    		StringBuffer code = new StringBuffer(thisVar);
    		code = new StringBuffer();
			code.append(
				getComplexTypeGetterCode(attr, valueCode, thisVar));
        	
            return code.toString();
        }else{
			String statFldName = CodeGenUtil.generateFieldNameForTag(attr);
			String mthdName = "F_"+statFldName;
			StringBuffer code = new StringBuffer(thisVar);	
			code
			    .append('.')
				.append(attr.getDataType().equals(DataType.BOOLEAN) ? " is" : " get")
				.append(mthdName)
				.append("()");
			
	        return code.toString();
        }
    }    
	/* (non-Javadoc)
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getSuperClass(com.fennomex.bankfusion.core.Wrapper)
	 */
	public String getSuperClass(Wrapper activityStep) {
		// Property "307" names the parent step resource, and a missing or empty value means no
		// generated superclass. "Base" gives <package>.AbstractBase, where the package is
		// TypeFactory's descriptor package for "Step".
		String superResourceID = (String)activityStep.getProperty("307");
		if(superResourceID == null || superResourceID.equals("")) return null;
		String pName = TypeFactory.getDefaultValue().getDescriptorPackageName("Step");
		return pName + ".Abstract"+superResourceID;
	}
	/* (non-Javadoc)
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getSuperInterfaces(com.fennomex.bankfusion.core.Wrapper)
	 */
	public List getSuperInterfaces(Wrapper activityStep) {
		String superResourceID = (String)activityStep.getProperty("307");
		if(superResourceID == null || superResourceID.equals("")) return null;
		String pName = TypeFactory.getDefaultValue().getDescriptorPackageName("Step");
		// Pairs with getSuperClass by returning a one-element list: "Base" gives
		// [<package>.IBase].
		List faces = new ArrayList();
		faces.add(pName + ".I"+superResourceID);
		return faces;
	}
	
    /**
     * @param exception
     */
    private void handleResourceNotFoundException(Exception exception,Wrapper wrapper) {
        // The single OK button is index 0, which is also passed as the default button.
        String buttons[] = { "OK" };
        if(LOG.isInfoEnabled()) LOG.info("Exception" + exception);
        // Outside Eclipse, or in silent mode, the error is only logged and no dialog is shown.
        if (BpdesignerPlugin.isNonEclipse() || BpdesignerPlugin.getDefault().isSilent()) {
            LOG.error("Code Generation for " + wrapper.getName() + ": " + exception.getMessage());
            return;
        }
         // The modal dialog uses Display.getCurrent(), which SWT returns only on a thread that
         // owns a display, and blocks until it is dismissed.
         MessageDialog msg = new MessageDialog(
                               Display.getCurrent().getActiveShell(),
                               "Code Generation for " + wrapper.getName(),
                               Dialog.getImage("dialog_message_error_image"),
                               exception.getMessage(),
                               MessageDialog.ERROR,
                               buttons,
                               0);
        msg.open();
    }

    /**
     * Gets ResourceID Property
     * @param wrapper
     * @return ResourceID Property
     */
    private String getResourceId(Wrapper wrapper){
        // The resource ID is property "300" of the wrapper; a non-String value makes the cast
        // throw, and the callers catch that.
        return (String) wrapper.getProperty("300");
    }

        /**
         * Returns null, like getInitCode, so no interface initialisation code is emitted.
         */
        public String getInterfaceInitCode(@SuppressWarnings("unused") Wrapper activityStep) {
        	return null;
        }

}
