/*
 * Supplies fixed code fragments for expression steps through the IStepCodeProvider contract, and
 * keeps no state beyond the line separator constant. The generated class extends
 * AbstractExpression, implements no extra interfaces and gets a process method with an empty body.
 * Setters are emitted as calls to F_IN_ or F_OUT_ methods on the generated object. Getters read a
 * value by tag name with var.get("name"). Init code, interface init code and the four-argument
 * getGetCode return null, so callers must accept null from them.
 */
package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bpm.codegeneration.CodeGenUtil;

import java.util.ArrayList;
import java.util.List;

public class SimpleExpressionProvider implements IStepCodeProvider {
	/**
	 * Read once, when the class loads, from the platform's line.separator property.
	 */
	public static final String LINESEP = System.getProperty("line.separator");
	/*
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#initCodeProvider(Wrapper)
	 */
	public boolean initCodeProvider(Wrapper activityStep) {
		return true;
	}
	/*
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getDeclareCode(Wrapper, Object)
	 */
	public String getDeclareCode(Wrapper expression, Object artefactType) {
		return "";
	}
	/*
	 * 
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getCreateCode(Wrapper, Object)
	 */
	public String getCreateCode(Wrapper activityStep, Object artefactType) {
		// Wraps whatever getDeclareCode returns in a constructor call that passes env.
		return "new " + getDeclareCode(activityStep, artefactType) + "(env);";
	}
	/*
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getInitCode(Wrapper, String, String)
	 */
	public String getInitCode(Wrapper activityStep, String asVar, String thisVar) {
		return null;
	}
	/*
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getProcessMethodCall(Wrapper, String, String)
	 */
	public String getProcessMethodCall(Wrapper activityStep, String asVar, String thisVar) {
		return "process(env)";
	}
	/*
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getProcessMethodImplementation(Wrapper)
	 */
	public String getProcessMethodImplementation(Wrapper activityStep) {
		return "process(BankFusionEnvironment env) throws BankFusionException {}";
	}
	/*
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getProcessMethodDeclaration(Wrapper)
	 */
	public String getProcessMethodDeclaration(Wrapper activityStep) {
		return "process(BankFusionEnvironment env) throws BankFusionException;";
	}
	/*
	 * 
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getSetCode(com.fennomex.bankfusion.core.attributes.Attribute, java.lang.String, boolean, boolean,
	 * java.lang.String, java.lang.String)
	 */
	public String getSetCode(Attribute attr, String valueCode, boolean isObject, boolean isTypeGiven, String asVar, String thisVar) {
		
		// The property is passed as the argument to equals, so a tag with no "080" value is
		// treated as an input tag.
		boolean isOutputTag = "020".equals(attr.getProperty("080"));// OUTPUT TAGS
		String name = CodeGenUtil.rectifyVarName(attr.getName());
		StringBuffer code = new StringBuffer(thisVar);
		
		// For an output tag named "rate", and if rectifyVarName leaves the name unchanged, this
		// gives "OUT_rate" and then the method name "F_OUT_rate".
		String statFldName = (isOutputTag ? "OUT" : "IN") + "_" + name;
		String mthdName = "F" + "_" + statFldName;
		// Primitive-valued code is boxed according to the attribute's data type.
		if (!isObject) {
			valueCode = CodeGenUtil.convertToObject(attr.getDataType(), valueCode);
		}
		// This is reached only when isObject is true, so the value gets either boxing or a cast,
		// never both; with isTypeGiven true it is left as it is.
		if (isObject && !isTypeGiven) {
			valueCode = CodeGenUtil.getRuntimeCast(attr) + valueCode;
		}

		// The result has no trailing semicolon, for example this.setF_OUT_rate(x).
		code.append(".").append("set").append(mthdName).append("(").append(valueCode).append(")");
		return code.toString();
	}

	/*
	 * 
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getGetCode(com.fennomex.bankfusion.core.attributes.Attribute, java.lang.String, java.lang.String)
	 */
	public String getGetCode(Attribute attr, String var, String thisVar) {
		StringBuffer code = new StringBuffer();
		// With var "inputs" and tag "rate", this yields inputs.get("rate"), with no cast added.
		return code.append(var + ".get(\"" + attr.getName() + "\")").toString();
	}
	/*
	 * 
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getGetCode(com.fennomex.bankfusion.core.attributes.Attribute, java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	public String getGetCode(Attribute attr, String asVar, String thisVar, String uniqueKey) {
		return null;
	}
	/*
	 * 
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getSuperClass(Wrapper)
	 */
	public String getSuperClass(Wrapper activityStep) {
		return "AbstractExpression";
	}
	/*
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getSuperInterfaces(Wrapper)
	 */
	public List getSuperInterfaces(Wrapper activityStep) {
		// A new mutable list is returned on every call, so callers may add to it.
		return new ArrayList();
	}
	/*
	 * 
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getInterfaceInitCode(Wrapper)
	 */
	public String getInterfaceInitCode(Wrapper activityStep) {
		return null;
	}
}
