/*
 * Supplies code fragments for filter steps through IStepCodeProvider. The declared and created
 * type is the implementation class that ResourceNamesHelper finds for the step's resource ID. If
 * that lookup fails, an SWT error dialog is shown and null is returned. Setters and getters call
 * F_IN_ or F_OUT_ accessors on thisVar. When property "307" is present, the superclass and the
 * single interface are named from it inside the "Step" descriptor package. Init code, interface
 * init code and the four-argument getGetCode return null.
 */
package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.ResourceNamesHelper;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bpm.codegeneration.CodeGenUtil;
import com.fennomex.bpm.codegeneration.factory.TypeFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class SimpleFilterProvider implements IStepCodeProvider {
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
	public String getDeclareCode(Wrapper activityStep, Object artefactType) {
		String resourceID = (String) activityStep.getProperty("300");
		try {
			// Any exception from the lookup, checked or unchecked, goes to the dialog branch
			// below.
			return ResourceNamesHelper.getInstance().getImplementationFQCN(resourceID);
		} catch (Exception e) {
			String[] buttons = {"OK"};
			// Display.getCurrent() gives a shell only on the SWT UI thread, so this branch expects
			// to run there; the dialog title carries the step name and the exception message is
			// its body.
			MessageDialog msg = new MessageDialog(Display.getCurrent().getActiveShell(), "Code Generation for "
							+ activityStep.getName(), Dialog.getImage(Dialog.DLG_IMG_MESSAGE_ERROR), e.getMessage(), MessageDialog.ERROR, buttons, 0);
			// A JFace MessageDialog blocks by default, so code generation pauses until the user
			// presses OK.
			msg.open();
			e.printStackTrace();
			return null;
		}
	}
	/*
	 * 
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getCreateCode(Wrapper, Object)
	 */
	public String getCreateCode(Wrapper activityStep, Object artefactType) {
		// The same lookup as getDeclareCode; for an implementation class com.example.Foo this
		// yields "new com.example.Foo(env);", with a semicolon, unlike the set and get code.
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
		// A missing "080" value gives false, so the tag is treated as an input tag.
		boolean isOutputTag = "020".equals(attr.getProperty("080"));// OUTPUT TAGS
		String name = CodeGenUtil.rectifyVarName(attr.getName());
		StringBuffer code = new StringBuffer(thisVar);

		String statFldName = (isOutputTag ? "OUT" : "IN") + "_" + name;
		String mthdName = "F" + "_" + statFldName;
		
		// Boxing for primitive code and a runtime cast for untyped object code never both apply,
		// because each depends on a different value of isObject.
		if (!isObject) {
			valueCode = CodeGenUtil.convertToObject(attr.getDataType(), valueCode);
		}
		if (isObject && !isTypeGiven) {
			valueCode = CodeGenUtil.getRuntimeCast(attr) + valueCode;
		}
		code.append(".").append("set").append(mthdName).append("(").append(valueCode).append(")");
		return code.toString();
	}
	/*
	 * 
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getGetCode(com.fennomex.bankfusion.core.attributes.Attribute, java.lang.String, java.lang.String)
	 */
	public String getGetCode(Attribute attr, String asVar, String thisVar) {
		// Builds the same F_IN_ or F_OUT_ name as getSetCode, so a getter and its setter address
		// the same field.
		boolean isOutputTag = "020".equals(attr.getProperty("080"));// OUTPUT
		// TAGS
		String name = CodeGenUtil.rectifyVarName(attr.getName());
		String statFldName = (isOutputTag ? "OUT" : "IN") + "_" + name;
		String mthdName = "F" + "_" + statFldName;
		StringBuffer code = new StringBuffer(thisVar);
		// Boolean tags use an "is" prefix, and the leading space is legal Java after the dot: a
		// boolean input tag "flag" gives this. isF_IN_flag().
		code.append(".").append(attr.getDataType().equals(DataType.BOOLEAN) ? " is" : " get").append(mthdName).append("()");
		return code.toString();
	}
	/*
	 * 
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getSuperClass(Wrapper)
	 */
	public String getSuperClass(Wrapper activityStep) {
		String superResourceID = (String) activityStep.getProperty("307");
		// Steps without property "307" get no generated superclass.
		if (superResourceID == null) {
			return null;
		}
		String pName = TypeFactory.getDefaultValue().getDescriptorPackageName("Step");
		// For a descriptor package "p" and super resource ID "Filter", the result is
		// "p.AbstractFilter".
		return pName + ".Abstract" + superResourceID;
	}
	/*
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getSuperInterfaces(Wrapper)
	 */
	public List getSuperInterfaces(Wrapper activityStep) {
		String superResourceID = (String) activityStep.getProperty("307");
		if (superResourceID == null) {
			// Returns null, not an empty list, when there is no super resource;
			// SimpleFeatureProvider shows the pattern of replacing such a null before adding to
			// it.
			return null;
		}
		String pName = TypeFactory.getDefaultValue().getDescriptorPackageName("Step");
		List faces = new ArrayList();
		// The single interface follows the superclass naming with an "I" prefix, for example
		// "p.IFilter".
		faces.add(pName + ".I" + superResourceID);
		return faces;
	}
	/*
	 * 
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getInterfaceInitCode(Wrapper)
	 */
	public String getInterfaceInitCode(Wrapper activityStep) {
		return null;
	}
	/*
	 * 
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getGetCode(com.fennomex.bankfusion.core.attributes.Attribute, java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	public String getGetCode(Attribute attr, String asVar, String thisVar, String uniqueKey) {
		return null;
	}
}
