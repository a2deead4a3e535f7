/*
 * Generates the Java source of a runtime product class named _ProdRun plus the product ID, writes
 * it into a JDT working copy, commits it, and then counts the error and warning markers on the
 * saved resource. generateCode drives everything: it gets the compilation unit from the default
 * TypeFactory and passes this object as the problem requestor, so acceptProblem and beginReporting
 * act on the same errorCount and warningCount that the marker scan adds to. Each step wrapper from
 * property 066 adds entries to four generated methods, each built in its own buffer, and the
 * helpers add optional initFeature methods. importCode is shared state: generateCode resets it,
 * initCodeForCreate appends BO imports to it, and it is put in front of the class body only after
 * the step loop ends.
 */
package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.productcomposer.ProductComposerHelper;
import com.fennomex.bpm.codegeneration.factory.TypeFactory;
import com.fennomex.bpm.codegeneration.providers.IStepCodeProvider;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IProblemRequestor;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Serves as the JDT problem requestor for the unit it generates, so compiler problems for that
 * unit are counted by this object.
 */
public class ProductCodeGenerator implements IProblemRequestor {

	private static final transient Log LOG = LogFactory.getLog(ProductCodeGenerator.class.getName());
	private static final String LINESEP = System.getProperty("line.separator");
	private Wrapper productWrapper;
	private String productID;
	private IProgressMonitor pm;
	/**
	 * The counters are not reset by generateCode itself; they accumulate until beginReporting is
	 * called.
	 */
	private int errorCount = 0;
	private int warningCount = 0;
	/**
	 * Null until generateCode creates it; initCodeForCreate appends to it, so that method is only
	 * usable during a generateCode call.
	 */
	private StringBuffer importCode = null;

	/**
	 * Parametrized  constructor
	 * @param productWrapper 
	 * @param productID
	 * @param pm
	 */
	public ProductCodeGenerator(Wrapper productWrapper, String productID, IProgressMonitor pm) {
		super();
		this.productWrapper = productWrapper;
		this.productID = productID;
		// pm must be non-null, because generateCode calls subTask on it once for each step.
		this.pm = pm;
	}

	/** 
	 * Generates the Code for the product
	 * @param resourceNamesHelper resourceNamesHelper
	 * @throws Exception 
	 */
	public void generateCode(IResourceNamesHelper resourceNamesHelper) throws Exception {
		// A fresh buffer on each call keeps imports from an earlier run out of this one.
		importCode = new StringBuffer();
		// For example, product ID ABC gives the class name _ProdRunABC, which also names the
		// compilation unit.
		String runProdClassName = "_ProdRun" + productID;
		ICompilationUnit runTimeProduct = null;
		try {
		// Passing this as the requestor routes problems found in the unit to acceptProblem.
		runTimeProduct = TypeFactory.getDefaultValue().getRuntimeProductCompilationUnit(runProdClassName, this);
		} catch(JavaModelException e) {
			e.printStackTrace();
			// A failed lookup counts as an error even though nothing was generated.
			errorCount++;
			String errorMessage = null;
			// The message shown drops the first _ProdRun and a trailing .java, so a message ending
			// in _ProdRunABC.java ends in ABC; errorMessage stays null when the exception has no
			// message.
			if(e.getMessage() != null && e.getMessage()!= ""){
				errorMessage = e.getMessage().replaceFirst("_ProdRun", "");
				errorMessage = errorMessage.replaceAll(".java$", "");
			}
			// The dialog uses the current display's active shell, so this path needs the UI
			// thread; the exception is rethrown after the dialog is closed.
			MessageDialog md = 
				new MessageDialog(Display.getCurrent().getActiveShell(), "Error", null, errorMessage, MessageDialog.ERROR, new String[]{"OK"}, 0);
            md.open();
			throw e;
		}

		// Generation and commit run inside try so the working copy is discarded even when they
		// fail.
		try {
		StringBuffer fullCode = new StringBuffer(1000);
		// Package and imports go into importCode, not fullCode, because BO imports can still be
		// added while the steps are processed.
		addImportsPackage(importCode);
		fullCode.append(LINESEP).append("public class " + runProdClassName + " extends RunTimeAccountProduct {");

		fullCode.append(LINESEP).append("public static final String PRODUCTID = \"" + productID + "\";");
		fullCode.append(createRepositoryServiceReference());

		fullCode.append(LINESEP).append("public String getProductID() {");
		fullCode.append(LINESEP).append("return PRODUCTID;").append(LINESEP).append("}");
		// Both primary feature values come from product property 306 read as a String, and each is
		// placed between quotes as returned.
		String link = ProductComposerHelper.getPrimaryFeatureLink((String) productWrapper.getProperty("306"));
		fullCode.append(LINESEP).append("public String getPrimaryFeatureLink() {");
		fullCode.append(LINESEP).append("return \"").append(link).append("\";").append(LINESEP).append("}");

		String primaryFeature = ProductComposerHelper.getPrimaryFeature((String) productWrapper.getProperty("306"));
		fullCode.append(LINESEP).append("public String getPrimaryFeature() {");
		fullCode.append(LINESEP).append("return \"").append(primaryFeature).append("\";").append(LINESEP).append("}");

		// The generated method returns early when transaction logging is off; otherwise it
		// registers a holder under the runtime class name.
		fullCode.append(LINESEP).append("public void registerWithUpdateLoggerManager(UpdateAuditLoggerManager manager) {");
		fullCode.append(LINESEP).append("if (!manager.isTransactionLoggingEnabled())");
		fullCode.append(LINESEP).append("return;");
		fullCode.append(LINESEP).append("manager.addNewUpdateHolder(new UpdateAuditLoggerHolder(");
		fullCode.append("getClass().getName(), \"Revision: UNKNOWN, Auto generated class\"));");
		fullCode.append(LINESEP).append("}");
		// Property 066 must be a non-null ArrayList of step Wrappers. The generated HashMap
		// capacity is the size minus one, so 5 steps give new HashMap(4).
		ArrayList alSteps = (ArrayList) productWrapper.getProperty("066");
		// Four generated methods are built side by side: each is opened here, filled once per
		// step, closed after the loop, and appended in the order getBONames,
		// setNewInstanceDefaults, getAllFeatures, getFeature.
		StringBuffer boNamesCode = new StringBuffer(200);
		boNamesCode.append(LINESEP).append("public Map getBONames() {");
		boNamesCode.append(LINESEP).append("HashMap boNames = new HashMap(" + (alSteps.size() - 1) + ");");
		StringBuffer defaultCode = new StringBuffer(400);
		defaultCode.append(LINESEP).append("public void setNewInstanceDefaults(SimplePersistentObject persObj, String featureID) {");
		StringBuffer getAllFtrsCode = new StringBuffer(400);
		getAllFtrsCode.append(LINESEP).append("public Map getAllFeatures(BankFusionEnvironment env) {").append(LINESEP).append(
		 		"Map allFtrs = new HashMap();").append(LINESEP);
		StringBuffer getFtrCode = new StringBuffer(400);
		getFtrCode.append(LINESEP).append("public IFeature getFeature(BankFusionEnvironment env, String resourceID) {");

		Wrapper ftr = null;
		String ftrVarName = null;
		String boName = null;
		String initCodeBO = "";
		String initCodeFTR = "";
		IStepCodeProvider codeProvider = null;
		Attribute boTypeId = null;
		Iterator itr = alSteps.iterator();
		while (itr.hasNext()) {
			ftr = (Wrapper) itr.next();
			// In generated code, a step's local variable is step plus the rectified feature name.
			ftrVarName = "step" + CodeGenUtil.rectifyVarName(ftr.getName());
			codeProvider = CodeGenUtil.getCodeProvider(ftr, "Feature", resourceNamesHelper);
			pm.subTask("\nGenerating init code for " + ftr.getName());
			// Property 006 is read as a Hashtable of attributes, in which BOTYPEID may be absent.
			boTypeId = (Attribute) ((Hashtable) ftr.getProperty("006")).get("BOTYPEID");
			// These are reset for each step so a previous step's BO name or init code does not
			// carry over.
			boName = null;
			initCodeBO = "";
			initCodeFTR = "";
			// Only a step whose BOTYPEID attribute has property 189 gets a BO name. Such a step
			// gets a getBONames entry, and, if initCodeForCreate produced a method, a branch in
			// setNewInstanceDefaults that calls it.
			if (boTypeId != null && (boName = (String) boTypeId.getProperty("189")) != null) {
			    boNamesCode.append(LINESEP).append("boNames.put(\"" + ftr.getName() + "\", \"" + boName + "\");");
			    initCodeBO = initCodeForCreate(ftr, boName);
			    if (initCodeBO.length() > 0) {
				    defaultCode.append(LINESEP).append("if (featureID.equals(\"" + ftr.getName() + "\")) {");
				    defaultCode.append(LINESEP).append("initFeature" + ftr.getName() + "(persObj);");
					defaultCode.append(LINESEP).append("return;").append(LINESEP).append("}");
				    fullCode.append(initCodeBO);
			    }
			}
			// getAllFeatures creates every step, using the provider's declared type and creation
			// expression.
			getAllFtrsCode.append(LINESEP).append(codeProvider.getDeclareCode(ftr, Integer.toString(4))).append(" ").append(ftrVarName);
			getAllFtrsCode.append(" = ").append(codeProvider.getCreateCode(ftr, Integer.toString(4)));
			// getFeature gets one if-block per step, matched on the step's property 300, that
			// creates only that step and returns it; if no block matches, the generated method
			// returns null.
			getFtrCode.append("if (\"").append(ftr.getProperty("300")).append("\".equals(resourceID)) {");
			getFtrCode.append(LINESEP).append(codeProvider.getDeclareCode(ftr, Integer.toString(4))).append(" ").append(ftrVarName);
			getFtrCode.append(" = ").append(codeProvider.getCreateCode(ftr, Integer.toString(4)));
			// The BO name found above, or null, is passed on. This initFeature method and the one
			// from initCodeForCreate share a name and are told apart by parameter type.
			initCodeFTR = initCodeForPE(ftr, boName, codeProvider);
			if (initCodeFTR.length() > 0) {
				getAllFtrsCode.append(LINESEP).append("initFeature").append(ftr.getName()).append("(").append(ftrVarName).append(");");
				getFtrCode.append(LINESEP).append("initFeature").append(ftr.getName()).append("(").append(ftrVarName).append(");");
				fullCode.append(initCodeFTR);
			}
			// The map returned by getAllFeatures is keyed by step name.
			getAllFtrsCode.append("allFtrs.put(\"").append(ftr.getName()).append("\", ").append(ftrVarName).append(");");
			getFtrCode.append("return ").append(ftrVarName).append(";").append(LINESEP).append("}");
		}

		boNamesCode.append(LINESEP).append("return boNames;");
		boNamesCode.append(LINESEP).append("}");

		defaultCode.append(LINESEP).append("}");
		getAllFtrsCode.append(LINESEP).append("return allFtrs;");
		getAllFtrsCode.append(LINESEP).append("}");
		getFtrCode.append(LINESEP).append("return null;");
		getFtrCode.append(LINESEP).append("}");

		// The four methods come after all per-step init methods already in fullCode.
		fullCode.append(boNamesCode.toString());
		fullCode.append(defaultCode.toString());
		fullCode.append(getAllFtrsCode.toString());
		fullCode.append(getFtrCode.toString());

		fullCode.append(LINESEP).append("}").append(LINESEP);
		// importCode is put in front only now, after the loop may have added BO imports; the
		// joined text is formatted and then placed in the working copy's buffer.
		runTimeProduct.getBuffer().setContents(CodeGenUtil.formatCode(importCode.append(fullCode.toString()).toString(), 0));
		// The true argument forces the commit even if the underlying resource has changed in the
		// meantime.
		runTimeProduct.commitWorkingCopy(true, null);
		} finally {
		// Runs on success and on failure, so the working copy obtained from TypeFactory is always
		// released.
		runTimeProduct.discardWorkingCopy();
		}
		runTimeProduct.getCorrespondingResource().clearHistory(null);
		// A null type with no subtypes at depth zero collects markers of every type on this file
		// only.
		IMarker[] markers = runTimeProduct.getCorrespondingResource().findMarkers(null, false, IResource.DEPTH_ZERO);
		IMarker marker = null;
		for (int i = 0; i < markers.length; i++) {
			marker = markers[i];
			// A marker without a severity defaults to info and is counted in neither total.
			int severity = marker.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);
			if (severity == IMarker.SEVERITY_ERROR) {
				errorCount++;
			} else if (severity == IMarker.SEVERITY_WARNING) {
				warningCount++;
			}
		}
		//Keep the code version with the compilation unit as a property.
		Object ver = productWrapper.getProperty("200");
		// Falls back to "0" when product property 200 is absent.
		runTimeProduct.getCorrespondingResource().setPersistentProperty(
				new QualifiedName("BankFusion", "VERSION"),
				ver == null ? "0" : ver.toString());
	}

	/** 
	 * @return errorCount
	 */
	public int getErrorCount() {
		// Includes a failed unit lookup, problems passed to acceptProblem and error markers from
		// the last generation.
		return errorCount;
	}

	/** 
	 * @return warningCount
	 */
	public int getWarningCount() {
		return warningCount;
	}

	/** 
	 * Counts the problem as an error or a warning.
	 * @param problem
	 */
	public void acceptProblem(IProblem problem) {
		// Any problem not flagged as an error counts as a warning.
		if (problem.isError()) {
			errorCount++;
		} else {
			warningCount++;
		}
	}

	/** 
	 * Resets the error and warning counts.
	 */
	public void beginReporting() {
		// JDT calls this at the start of a reporting pass, so counts gathered before it, including
		// marker counts from an earlier generation, are discarded.
		errorCount  = 0;
		warningCount = 0;
	}

	public void endReporting() { 
		//Nothing todo here
	}

	/** 
	 * @return true
	 */
	public boolean isActive() {
		// Always true, so problem reporting to this requestor stays enabled.
		return true;
	}

	/**
	 * Appends the package declaration and imports of the generated class.
	 * @param sb
	 */
	private void addImportsPackage(StringBuffer sb) {
		// The package name comes from the default TypeFactory. These fixed imports cover the types
		// the generated code names, and initCodeForCreate appends any IBO imports after them.
		sb.append("package ").append(TypeFactory.getDefaultValue().getProdPackageName()).append(";");
		sb.append(LINESEP).append("import com.fennomex.bankfusion.servercommon.products.SimpleRuntimeProductImpl;");
		sb.append(LINESEP).append("import java.util.Map;");
		sb.append(LINESEP).append("import java.util.HashMap;");
		sb.append(LINESEP).append("import java.sql.Date;");
		sb.append(LINESEP).append("import java.sql.Timestamp;");
		sb.append(LINESEP).append("import java.sql.Time;");
		sb.append(LINESEP).append("import java.math.BigDecimal;");
		sb.append(LINESEP).append("import com.fennomex.bankfusion.core.VectorTable;");
		sb.append(LINESEP).append("import com.fennomex.bankfusion.core.SimplePersistentObject;");
		sb.append(LINESEP).append("import com.fennomex.bankfusion.servercommon.commands.BankFusionEnvironment;");
		sb.append(LINESEP).append("import com.fennomex.bankfusion.servercommon.features.IFeature;");
		sb.append(LINESEP).append("import com.fennomex.bankfusion.products.RunTimeAccountProduct;");
		sb.append(LINESEP).append("import com.fennomex.bankfusion.servercommon.core.UpdateAuditLoggerManager;");
		sb.append(LINESEP).append("import com.fennomex.bankfusion.servercommon.core.UpdateAuditLoggerHolder;");
		sb.append(LINESEP).append("import com.fennomex.bankfusion.utils.Utils;");
		sb.append(LINESEP).append("import com.fennomex.bankfusion.persistence.services.repository.IRepositoryService;");
		sb.append(LINESEP).append("import com.fennomex.bankfusion.servercommon.services.ServiceManager;");
	}
	/**
	 * Builds the initFeature method for the feature instance, or an empty string if nothing is to be set.
	 * @param ftr
	 * @param boName
	 * @param codeProvider
	 * @return
	 */
	private String initCodeForPE(Wrapper ftr, String boName, IStepCodeProvider codeProvider) {
		// hasCode tracks whether the method header has been written, so getMethodCode's header is
		// emitted once before the first statement and the closing brace only when some statement
		// was written.
		boolean hasCode = false;
		StringBuffer code = new StringBuffer(100);
		Map attrs = (Map) ftr.getProperty("006");

		// The BO name is set only when BOTYPEID exists and the name is not blank; generateCode
		// passes null when property 189 is missing.
		Attribute botypeid = (Attribute) attrs.get("BOTYPEID");
		if (botypeid != null) {
			if (boName != null && boName.trim().length() > 0) {
				code.append(getMethodCode(ftr, codeProvider));
				code.append(LINESEP).append("ftr.setBOName(\"").append(boName).append("\");");
				hasCode = true;
			}
		}

		// Only a Boolean true in property 084 adds the posting engine call; null or false adds
		// nothing.
		Boolean b = (Boolean) ftr.getProperty("084");
		if (b != null && b.booleanValue()) {
			if (!hasCode) {
				code.append(getMethodCode(ftr, codeProvider));
			}
			code.append(LINESEP).append("ftr.setPostingEngineFeature(").append(true).append(");");
			hasCode = true;
		}
		// Tag maps from properties 019 and 020 are handled alike. Both must be non-null, since
		// getInitCodeForPE iterates their keys.
		Map tags = (Map) ftr.getProperty("019");
		String initCode = getInitCodeForPE(tags, codeProvider, ftr);
		if (initCode.length() > 0) {
			if (!hasCode) {
				code.append(getMethodCode(ftr, codeProvider));
			}
			code.append(initCode);
			hasCode = true;
		}
		tags = (Map) ftr.getProperty("020");
		initCode = getInitCodeForPE(tags, codeProvider, ftr);
		if (initCode.length() > 0) {
			if (!hasCode) {
				code.append(getMethodCode(ftr, codeProvider));
			}
			code.append(initCode);
			hasCode = true;
		}
		if (hasCode) {
			// For example, a step with only property 084 true yields the header, one setter line
			// and this brace, while a step with nothing to set yields an empty string, and
			// generateCode then adds no call.
			code.append(LINESEP).append("}");
		}
		return code.toString();
	}

	/**
	 * @param ftr
	 * @param codeProvider
	 * @return the opening of the initFeature method
	 */
	private String getMethodCode(Wrapper ftr, IStepCodeProvider codeProvider) {
		StringBuffer code = new StringBuffer();
		// The header is left open; the caller appends the statements and the closing brace.
		code.append(LINESEP).append("private void initFeature").append(ftr.getName());
		code.append("(").append(codeProvider.getDeclareCode(ftr, Integer.toString(4))).append(" ftr) {");
		return code.toString();
	}

	/**
	 * Generates setter calls for the tags whose values differ from their initial values.
	 * @param tags
	 * @param codeProvider
	 * @param ftr
	 * @return
	 */
	private String getInitCodeForPE(Map tags, IStepCodeProvider codeProvider, Wrapper ftr) {
		StringBuffer code = new StringBuffer();
		// Setter lines follow the map's key iteration order.
		Iterator itr = tags.keySet().iterator();
		Object key = null, value = null;
		Attribute tag = null;
		String valueCode = null;
		while (itr.hasNext()) {
			key = itr.next();
			tag = (Attribute) tags.get(key);
			try {
				// A value equal to its data type's initial value is skipped. The value must be
				// non-null, and a BankFusionException is logged and skips only that tag.
				value = tag.getUnmanupulatedValue();
				if (!value.equals(tag.getDataType().getInitialValue())) {
					valueCode = CodeGenUtil.getStringRepresentaion(value);
					// The setter targets the variable ftr, the parameter name that getMethodCode
					// declares.
					code.append(LINESEP).append(codeProvider.getSetCode(tag, valueCode, true, true, null, "ftr")).append(";");
				}
			} catch (BankFusionException bfe) {
				LOG.error(bfe.getMessage());
			}
		}
		return code.toString();
	}

	/**
	 * Builds the initFeature method that sets the non-default BO attributes on a new instance.
	 * @param ftr
	 * @param boName
	 * @return
	 */
	private String initCodeForCreate(Wrapper ftr, String boName) {
		StringBuffer code = new StringBuffer(100);
		boolean hasCode = false;
		Map attributes = (Map) ftr.getProperty("006");
		Iterator itr = attributes.keySet().iterator();
		Object key = null, value = null;
		Attribute tag = null;
		while (itr.hasNext()) {
			key = itr.next();
			// These three keys never get setters in the generated method.
			if (key.equals("BOTYPEID") || key.equals("VERSIONNUM") || key.equals("BOID")) {
				continue;
			}
			tag = (Attribute) attributes.get(key);
			try {
				value = tag.getUnmanupulatedValue();
				if (!value.equals(tag.getDataType().getInitialValue())) {

					// The first attribute that differs from its initial value adds the IBO import
					// and the header that casts persObj. For example, boName Account gives an
					// import of IBOAccount from the BO package and a cast to IBOAccount.
					if (!hasCode) {
						importCode.append(LINESEP).append("import ").append(TypeFactory.getDefaultValue().getBoPackageName()).append(".").append(
								"IBO" + boName + ";");
						code.append(LINESEP).append("private void initFeature" + ftr.getName() + "(SimplePersistentObject persObj) {");
						code.append(LINESEP).append("IBO" + boName + " boObject = (IBO" + boName + ")persObj;");
						hasCode = true;
					}
					// Each setter is setF_ plus the attribute key, with the value converted by
					// CodeGenUtil according to the attribute's data type.
					code.append(LINESEP).append("boObject.setF_" + key + "(").append(
							CodeGenUtil.convertToPrimitive(tag.getDataType(), CodeGenUtil.getStringRepresentaion(value), false))
							.append(");");
				}
			} catch (BankFusionException bfe) {
				LOG.error(bfe.getMessage());
			}
		}
		if (hasCode) {
			code.append(LINESEP).append("}");
		}
		return code.toString();
	}
	
	/**
	 * Produces a field initialiser in the generated class, so the repository service is looked up
	 * once for each runtime product instance.
	 */
	private StringBuffer createRepositoryServiceReference(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(LINESEP).append("IRepositoryService repositoryService = (IRepositoryService)ServiceManager.getService(ServiceManager.REPOSITORY_SERVICE);");
		buffer.append(LINESEP);
		return buffer;
	}
}
