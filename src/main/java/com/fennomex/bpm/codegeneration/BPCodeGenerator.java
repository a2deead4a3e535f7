/*
 * Generates the Java source of one static micro-flow class for a business process and saves it,
 * either into an Eclipse compilation unit or into a file under the project's src folder. A
 * StepTraversor walks the process and calls the visit methods here. They batch consecutive steps
 * into numbered groups, hand each group to a GroupCodeGenerator, and build up execution-point
 * checks for the forward method and per-route branching for determineAlternateFlow. getFullCode
 * then assembles the package, imports, constants and methods into one string. As an
 * IProblemRequestor the class also counts compiler errors and warnings and keeps the fixable ones.
 * Traversal state is only initialised in the constructor, so an instance is set up for a single
 * generation run.
 */
package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.traversal.AllConditionalRoutesDone;
import com.fennomex.bankfusion.bpdesigner.traversal.BusinessProcessStep;
import com.fennomex.bankfusion.bpdesigner.traversal.ComplexIterationEndStep;
import com.fennomex.bankfusion.bpdesigner.traversal.ComplexIterationStartStep;
import com.fennomex.bankfusion.bpdesigner.traversal.ConditionalRouteEnd;
import com.fennomex.bankfusion.bpdesigner.traversal.ConditionalStep;
import com.fennomex.bankfusion.bpdesigner.traversal.ConditonalRouteStart;
import com.fennomex.bankfusion.bpdesigner.traversal.DoStep;
import com.fennomex.bankfusion.bpdesigner.traversal.EndStep;
import com.fennomex.bankfusion.bpdesigner.traversal.NextStep;
import com.fennomex.bankfusion.bpdesigner.traversal.PairedStep;
import com.fennomex.bankfusion.bpdesigner.traversal.SimpleIterationEndStep;
import com.fennomex.bankfusion.bpdesigner.traversal.SimpleIterationStartStep;
import com.fennomex.bankfusion.bpdesigner.traversal.Step;
import com.fennomex.bankfusion.bpdesigner.traversal.StepTraversor;
import com.fennomex.bankfusion.bpdesigner.traversal.StepVisitorAdaptor;
import com.fennomex.bankfusion.bpdesigner.traversal.UserTransactionBeginStep;
import com.fennomex.bankfusion.bpdesigner.traversal.WhileStep;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.bpdesigner.util.MappingAnalyser;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.gateway.SubsystemFactory;
import com.fennomex.bankfusion.messaging.core.IMessagingManager;
import com.fennomex.bankfusion.utils.Utils;
import com.fennomex.bpm.codegeneration.factory.TypeFactory;
import com.fennomex.support.tools.pma.GenerateCodeMFException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IProblemRequestor;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.compiler.IProblem;

/**
 * Visits each step in traversal order and keeps the shared grouping state. A group is closed and
 * its code generated whenever a visit leaves generatedGroupCode set, or the step is an
 * EI-with-break step.
 */
public class BPCodeGenerator extends StepVisitorAdaptor implements IProblemRequestor {
	private static final transient Log LOG = LogFactory.getLog(BPCodeGenerator.class);
	/**
	 * The whole business-process model. Its "200" property becomes both the generated getVersion
	 * value and the persisted VERSION property of the unit.
	 */
	private Wrapper bpWrapper;
	private String bpID;
	private IProgressMonitor pmonitor;
	private final BPCodeGeneratorDependancies bpCodeGeneratorDependancies;
	/**
	 * Produces each group's code. After each group, any start, end or populate-end method bodies
	 * it exposes are captured into the fields below.
	 */
	private GroupCodeGenerator gcc;
	/**
	 * Body of the generated forward(Map) method. The constructor seeds it, traversal appends to it
	 * through currentCodeBlock, and getFullCode closes it with the return statement.
	 */
	private StringBuffer forwardMethodBlock;
	/**
	 * Every recorded step, keyed by its "027" property. It is never cleared during traversal, so
	 * DoStep and WhileStep can look up their partner here to tell a loop head from a loop tail.
	 */
	private HashMap<Object, Wrapper> allStepsByStepID = new HashMap();
	/**
	 * Number of the next group to be generated. It is incremented once per generateGroupCode call,
	 * and its values are the execution points that the generated code compares with
	 * currentExecutionPoint.
	 */
	private int groups = 0;
	/**
	 * Code built from a UI step's mappings. It is passed to the next group's generator and
	 * replaced with a new buffer every time a group is generated.
	 */
	private StringBuffer populateScreenIP = new StringBuffer();
	private MappingAnalyser mapAnalyser;
	/**
	 * Innermost open iteration, linked to the enclosing ones through setParentIteration. It is
	 * null outside any loop.
	 */
	private IterationScope currentIterationScope;
	private int errorCount = 0;
	private int warningCount = 0;
	/**
	 * Buffer that receives iteration-end checks. getFullCode points it at forwardMethodBlock
	 * before the traversal starts.
	 */
	private StringBuffer currentCodeBlock;
	/**
	 * Steps collected since the last group was generated. This map and groupedSteps are both
	 * cleared after every generateGroupCode call.
	 */
	private HashMap<Object, Wrapper> groupStepsByStepID = new HashMap();
	private ArrayList<Wrapper> groupedSteps = new ArrayList();
	/**
	 * Set by visitAllOther when the step is an EI-with-break step. It makes generateGroupCode emit
	 * populate-state code after the group.
	 */
	private boolean uiStep = false;
	private boolean hasDevMsg = false;
	private boolean iterationStarted = false;
	/**
	 * When true, the next step handled by visitAllOther closes the current group. visit(NextStep)
	 * resets it and then sets it again for the cases that need a new group.
	 */
	private boolean generatedGroupCode = false;
	private boolean iterationEnded = false;
	private boolean dowhileloop = false;
	/**
	 * One holder per open conditional step; nested conditionals stack. The generated variable
	 * iNextStep<n> uses the stack depth n, so an inner conditional's variable cannot clash with an
	 * outer one's.
	 */
	private Stack<ConditionalRouteHolder> conditinalRouteStack;
	private boolean manageOwnTxn;
	/**
	 * Becomes public static final int constants of the generated class. Each iteration end adds a
	 * GRP_ key holding its group number and an NXTGRP_ key holding the group that follows it.
	 */
	private HashMap<String, Serializable> iteratorNextGroup;
	private IResource bfgResource;
	/**
	 * Group number at which each step was first recorded, keyed by "027". A second arrival at a
	 * merge point skips the route, and route starts at a merge point jump back to the stored
	 * group.
	 */
	private HashMap<Object, Integer> mergeSteps;
	private StepTraversor stepTraversor = null;
	private String mergeStepID;
	/**
	 * Method bodies taken from the group generator, with the last non-null value winning. While a
	 * body is null, getFullCode emits no override for that method.
	 */
	private String methodGetStartFatomCode = null;
	private String methodGetEndFatomCode = null;
	private String populateAndGetEndFatom = null;
	/**
	 * Set after a BusinessProcessStep's own group is generated. The next generateGroupCode call
	 * consumes it, so it affects the following group only.
	 */
	private boolean pickData = false;
	private List<IProblem> fixableProblems = new ArrayList<IProblem>();
	/**
	 * Errors and warnings from group generation, kept apart from the compiler counts. They are
	 * added to errorCount and warningCount only after the unit has been written.
	 */
	private int grpErrorCount, grpWarningCount;
	/**
	 * One buffer per conditional step, in visit order. getFullCode concatenates them into
	 * determineAlternateFlow, and a non-empty list also adds the alternate-flow dispatch to
	 * forward.
	 */
	private List<StringBuffer> condCode = new ArrayList<StringBuffer>();
	private TypeFactory typeFactory = null;
	private boolean supportDefaultDataTypeElements = true;
	private static final String LINESEP = System.getProperty("line.separator");
	private static final String QUOTERIGHTPARANTHESIS = "\")";
	private static final String QUOTECOMMA = "\", ";
	private static final String UTILS_GET = "Utils.get";
	private static final String LEFTCURLYWITHPARANTHESIS = ") {";
	private static final String RIGHTCURLYBRACKET = "}";
	private static final String SEMICOLONSTRING = ";";
	private static final String UNDERSCORE = "_";

	/**
	 * Builds the mapping analyser and the group generator for this process and seeds the forward
	 * method body. The progress monitor must not be null, since subTask is called on it at once.
	 */
	public BPCodeGenerator(Wrapper bpWrapper, String bpID, IProgressMonitor pmonitor,
			BPCodeGeneratorDependancies bpCodeGeneratorDependancies, IResourceNamesHelper resourceNamesHelper,
			IMessagingManager messagingManager, TypeFactory typeFactory) {
		this.bpWrapper = bpWrapper;
		this.bpID = bpID;
		this.pmonitor = pmonitor;
		this.bpCodeGeneratorDependancies = bpCodeGeneratorDependancies;
		pmonitor.subTask("Creating Mapper Chart");

		mapAnalyser = new MappingAnalyser(bpWrapper);
		gcc = new GroupCodeGenerator(bpID, pmonitor, mapAnalyser, bpCodeGeneratorDependancies, resourceNamesHelper,
				SubsystemFactory.getInstance().getFactoryRegistry(), messagingManager, typeFactory);
		// Sets the group generator's default-element option from property "461". The same call
		// also stores that option in supportDefaultDataTypeElements for the sub-process and
		// populate-state code below.
		gcc.setDefaultOptionValue(getDefaultOptionSettings(bpWrapper));
		forwardMethodBlock = new StringBuffer();

		// Every generated forward method starts with these statements. The group checks appended
		// later compare against currentExecutionPoint and assign returnStep.
		forwardMethodBlock.append(LINESEP).append(" Object returnStep = null;");
		forwardMethodBlock.append(LINESEP)
				.append(" int currentExecutionPoint = getStateObject().getExecutionPoint();");
		forwardMethodBlock.append(LINESEP).append(" returnStep = executeGroupCode(dataMap);");
		conditinalRouteStack = new Stack();
		currentIterationScope = null;
		manageOwnTxn = false;
		mergeSteps = new HashMap<Object, Integer>();
		iteratorNextGroup = new HashMap<String, Serializable>();
		this.typeFactory = typeFactory;

		// Fills static data in CodeGenUtil before any group code is generated.
		CodeGenUtil.populateUDFEnabledBOs();

	}
	/**
	 * Returns the option and stores it in supportDefaultDataTypeElements. A missing "461" gives
	 * true, 0 gives false, and any other integer, for example 2, gives true.
	 */
	private boolean getDefaultOptionSettings(Wrapper bpWrapper) {
		Integer defaultOptionValue = (Integer) bpWrapper.getProperty("461");
		if (null == defaultOptionValue) {
			return supportDefaultDataTypeElements = Boolean.valueOf("TRUE");
		} else {
			return supportDefaultDataTypeElements = (defaultOptionValue == 0) ? false : true;
		}
	}
	/**
	 * Same as the main constructor, with TypeFactory.getDefaultValue() as the type factory.
	 */
	public BPCodeGenerator(Wrapper bpWrapper, String bpID, IProgressMonitor pmonitor,
			BPCodeGeneratorDependancies bpCodeGeneratorDependancies, IResourceNamesHelper resourceNamesHelper,
			IMessagingManager messagingManager) {
		this(bpWrapper, bpID, pmonitor, bpCodeGeneratorDependancies, resourceNamesHelper, messagingManager, TypeFactory
				.getDefaultValue());
	}

	/**
	 * Writes the generated class into an Eclipse compilation unit and returns the unit.
	 * setBfgResource must be called first, because the mapper chart and the group generator both
	 * take that resource here. The unit is requested with this object passed in, which is also the
	 * IProblemRequestor that counts problems.
	 */
	public ICompilationUnit generateCode(IProgressMonitor monitor) throws Exception {
		grpErrorCount = 0;
		grpWarningCount = 0;
		// populate mapperchart of this bp
		mapAnalyser.setBfgResource(getBfgResource());
		mapAnalyser.setMapperChart();
		gcc.setBfgResource(getBfgResource());
		String typeID = "_MF" + bpID;
		// Clears any earlier type registered under the same name before the compilation unit is
		// requested.
		bpCodeGeneratorDependancies.cleanupTypeFactory(typeID, typeFactory);
		ICompilationUnit unit = null;
		IProblem[] fixableProblemArray = null;
		StringBuffer fullCode;
		try {
			unit = bpCodeGeneratorDependancies.getBPCompilationUnit(typeID, this, typeFactory);
			fullCode = null;
		} catch (JavaModelException e) {
			if (LOG.isInfoEnabled()) {
				LOG.info("Exception in generating code." + e.getMessage());
			}

			throw e;
		}

		try {
			// Runs the whole traversal, so every visit method executes inside this call.
			fullCode = getFullCode(typeID);
			unit.getBuffer().setContents(fullCode.toString());
			// save file
			unit.commitWorkingCopy(true, null);
			unit.discardWorkingCopy();
			fixableProblemArray = fixableProblems.toArray(new IProblem[fixableProblems.size()]);
			// The number of problems the quick fix resolves is subtracted from warningCount, so
			// fixed problems no longer count as warnings.
			warningCount -= CodeGenUtil.quickFixFixableProblems(fixableProblemArray, unit);
			unit.getCorrespondingResource().clearHistory(null);
			// Group-generation counts are added only after the commit and quick fix, so they are
			// kept as they are when acceptProblem's counts change.
			errorCount += grpErrorCount;
			warningCount += grpWarningCount;
			unit.getCorrespondingResource().setPersistentProperty(
					new QualifiedName("BankFusion", "VERSION"), bpWrapper.getProperty("200")
							.toString());
			return unit;
		} catch (JavaModelException e1) {
			if (LOG.isInfoEnabled()) {
				LOG.info("Exception in generating code." + e1.getMessage());
			}
			errorCount++;

			if (unit != null)
				unit.discardWorkingCopy();
			return unit;
		} catch (Exception e) {
			if (unit != null)
				unit.discardWorkingCopy();
			throw e;
		} finally {
			if (null != fullCode && fullCode.length() > 0) {
				fullCode.delete(0, fullCode.length());
				fullCode = null;
			}

			fixableProblemArray = null;
			Runtime rt = Runtime.getRuntime();
			rt.gc();
			System.gc();
		}

	}

	/**
	 * Builds the full class source. The header comes first, then the traversal fills
	 * forwardMethodBlock, condCode and the constants. After that come forward, the optional start
	 * and end methods, getVersion, determineAlternateFlow, isMFOptimized and isWorkFlow. For bpID
	 * "P1" the class is named "_MFP1".
	 */
	private StringBuffer getFullCode(String typeID) throws Exception {
		StringBuffer fullCode = new StringBuffer(2000);

		// imports and package
		addImportsPackage(fullCode);

		// class definition
		fullCode.append(LINESEP).append("public class " + typeID + " extends StaticMicroFlow {");

		// Must be set before the traversal, because generateGroupCode appends iteration checks to
		// currentCodeBlock.
		currentCodeBlock = forwardMethodBlock;

		// traverse the BP
		stepTraversor = new StepTraversor(bpWrapper);
		stepTraversor.accept(this);
		// Emitted only when the process has a conditional step. After a group runs,
		// determineAlternateFlow may return a route's group, and any value of 0 or more replaces
		// the execution point. -1 means keep the normal order.
		if (!condCode.isEmpty()) {
			currentCodeBlock.append(LINESEP).append(
					"int nextExecutionPoint = " + "determineAlternateFlow(currentExecutionPoint, "
							+ "(ActivityStep)returnStep);");
			currentCodeBlock.append(LINESEP).append("if (nextExecutionPoint > -1) {");
			currentCodeBlock.append(LINESEP).append("getStateObject().setExecutionPoint(nextExecutionPoint);");
			currentCodeBlock.append(LINESEP).append('}');
		}
		StringBuffer code = null;
		// write out the dynamic code in forward method
		forwardMethodBlock.append(LINESEP).append(" return returnStep;");

		// keys
		Iterator itr1 = iteratorNextGroup.keySet().iterator();
		while (itr1.hasNext()) {
			String key = (String) itr1.next();
			fullCode.append(LINESEP).append("public static final int ").append(key).append(" = ").append(
					iteratorNextGroup.get(key)).append(";").append(LINESEP);
		}

		// own trans
		if (manageOwnTxn) {
			StringBuffer consCode = new StringBuffer();
			consCode.append(LINESEP).append(" super();");
			consCode.append(LINESEP).append(" managingOwnTxns = true;");

			fullCode.append(LINESEP).append("public ").append(typeID).append("() {").append(LINESEP);
			fullCode.append(CodeGenUtil.formatCode(consCode.toString()));
			fullCode.append(LINESEP).append("}").append(LINESEP);
		}
		// forward method
		fullCode.append(LINESEP).append("public Object forward(Map dataMap) throws BankFusionException {").append(
				LINESEP);
		fullCode.append(CodeGenUtil.formatCode(forwardMethodBlock.toString()));
		fullCode.append(LINESEP).append("}").append(LINESEP);

		// getStartFatom
		if (methodGetStartFatomCode != null) {
			fullCode.append(LINESEP).append(
					"public ActivityStep getStartFatom(BankFusionEnvironment env) throws BankFusionException {")
					.append(LINESEP);
			fullCode.append(CodeGenUtil.formatCode(methodGetStartFatomCode));

			fullCode.append(LINESEP).append("}").append(LINESEP);
		}

		// getEndFatom
		if (methodGetEndFatomCode != null) {
			fullCode.append(LINESEP).append(
					"public ActivityStep getEndFatom(BankFusionEnvironment env) throws BankFusionException {").append(
					LINESEP);
			fullCode.append(CodeGenUtil.formatCode(methodGetEndFatomCode));

			fullCode.append(LINESEP).append("}").append(LINESEP);
		}

		// populateAndGetEndFatom
		if (populateAndGetEndFatom != null) {
			fullCode
					.append(LINESEP)
					.append(
							"public ActivityStep populateAndGetEndFatom(BankFusionEnvironment env, ExceptionInfo ei) throws BankFusionException {")
					.append(LINESEP);
			fullCode.append(CodeGenUtil.formatCode(populateAndGetEndFatom));

			fullCode.append(LINESEP).append("}").append(LINESEP);
		}

		// get version
		code = new StringBuffer();
		// The "200" property is written as a long literal: a value of 7 produces "return 7L;".
		code.append("return ").append(bpWrapper.getProperty("200").toString()).append("L;");
		fullCode.append(LINESEP).append("public long getVersion() {").append(LINESEP);
		fullCode.append(CodeGenUtil.formatCode(code.toString()));
		fullCode.append(LINESEP).append("}").append(LINESEP);

		// determineAlternateFlow is always generated. With no conditional steps its body is only
		// "return -1;".
		StringBuffer condMethodBody = new StringBuffer();
		String returnString = "return -1;";
		Iterator<StringBuffer> itr = condCode.iterator();
		while (itr.hasNext()) {
			condMethodBody.append(itr.next());
		}
		condMethodBody.append(LINESEP).append(returnString);
		fullCode.append(LINESEP).append(
				"public int determineAlternateFlow(int currentExecutionPoint, ActivityStep lastStep) {").append(
				LINESEP);
		fullCode.append(LINESEP).append(CodeGenUtil.formatCode(condMethodBody.toString()));
		fullCode.append(LINESEP).append("}").append(LINESEP);

		fullCode.append(LINESEP).append("public boolean isMFOptimized() {").append(LINESEP);
		// Property "435" is cast and unboxed, so it must be present. 0 produces "return false;"
		// and any other value produces "return true;".
		int mfOptimizedMode = (Integer) bpWrapper.getProperty("435");
		String returnValue = (mfOptimizedMode == 0) ? "false" : "true";
		StringBuffer optimizedModeMethodBody = new StringBuffer();
		optimizedModeMethodBody.append("return ").append(returnValue).append(";");
		fullCode.append(CodeGenUtil.formatCode(optimizedModeMethodBody.toString()));
		fullCode.append(LINESEP).append("}").append(LINESEP);
		
		fullCode.append(LINESEP).append("public boolean isWorkFlow() {").append(LINESEP);
		// A missing or false "460" produces "return false;".
		Boolean isWorkFlow = (Boolean)bpWrapper.getProperty("460");
		StringBuffer workFlowModeMethodBody = new StringBuffer();
		String workFlowValue = (isWorkFlow != null && isWorkFlow) ? "true" : "false";
		workFlowModeMethodBody.append("return ").append(workFlowValue).append(";");
		fullCode.append(CodeGenUtil.formatCode(workFlowModeMethodBody.toString()));
		fullCode.append(LINESEP).append("}").append(LINESEP);

		// end of the class
		fullCode.append(LINESEP).append("}").append(LINESEP);

		return fullCode;
	}

	/**
	 * A step whose "299" code provider ends with BatchStepProvider forces a group to close at that
	 * step.
	 */
	public void visit(Step step) {
		Wrapper stepWrapper = step.getStepWrapper();
		String codeProvider = (String) stepWrapper.getProperty("299");
		if (codeProvider != null && codeProvider.endsWith("BatchStepProvider")) {
			generatedGroupCode = true;
		}
		visitAllOther(step);
	}

	/**
	 * Records that the generated class must manage its own transactions. getFullCode then emits
	 * the extra constructor.
	 */
	public void visit(UserTransactionBeginStep step) {
		manageOwnTxn = true;
		visitAllOther(step);
	}

	/**
	 * A conditional step always closes a group, so after visitAllOther its group is groups - 1.
	 * For example, if groups was 4, it becomes 5 and the branching code tests
	 * currentExecutionPoint == 4. If the traversor has marked the route to be skipped, no holder
	 * is pushed.
	 */
	public void visit(ConditionalStep step) {
		generatedGroupCode = true;
		visitAllOther(step);
		if (stepTraversor.isSkipRoute()) {
			return;
		}

		ConditionalRouteHolder crh = new ConditionalRouteHolder();
		crh.iterationScope = currentIterationScope;
		conditinalRouteStack.push(crh);
		condCode.add(crh.codeBlock);
		// A non-empty "369" metadata table makes the route number come from
		// lastStep.getBranchingNo(). Otherwise it comes from the IConditionalFatom result of the
		// step.
		Hashtable altFlows = (Hashtable) step.getStepWrapper().getMetaData().get("369");
		crh.codeBlock.append(LINESEP).append("if (currentExecutionPoint == ").append(groups - 1).append(" ) {");
		if (altFlows != null && altFlows.size() > 0) {
			crh.codeBlock.append(LINESEP).append(" int iNextStep").append(conditinalRouteStack.size()).append(" = ")
					.append("lastStep").append(".getBranchingNo();");
		} else {

			crh.codeBlock.append(LINESEP).append(" int iNextStep").append(conditinalRouteStack.size()).append(
					" = ((IConditionalFatom) ").append("lastStep").append(".getStep()).getF_OUT_RESULT().intValue();");
		}
	}

	/**
	 * Emits "return <group>" for this route number. The target is groups, the group the route's
	 * first step will end up in. For a merge point that was already recorded, it is that step's
	 * existing group instead.
	 */
	public void visit(ConditonalRouteStart step) {
		ConditionalRouteHolder crh = conditinalRouteStack.peek();
		crh.codeBlock.append(LINESEP).append(" if (iNextStep").append(conditinalRouteStack.size()).append(" == ")
				.append(step.getRouteNumber()).append(") {");
		int execPoint = groups;// for matching steps put the same group code
		if (step.isMergePoint()) {
			Integer existingGroup = mergeSteps.get(step.getStepWrapper().getProperty("027"));
			if (existingGroup != null) {
				execPoint = existingGroup.intValue();
			}
		}
		crh.codeBlock.append(LINESEP).append(" \treturn ").append(execPoint).append(";");
		// Restores the iteration scope that was in force at the conditional, because an earlier
		// route may have opened or closed scopes.
		currentIterationScope = crh.iterationScope;
		crh.firstStep = true;// reset for every route
	}

	/**
	 * Closes this route's if-block in the holder's code.
	 */
	public void visit(ConditionalRouteEnd step) {

		ConditionalRouteHolder crh = conditinalRouteStack.peek();
		crh.codeBlock.append(LINESEP).append(" } //// Route ends ").append(step.getRouteID());
	}

	/**
	 * Pops the holder and closes its outer execution-point if-block. Nested conditionals must
	 * complete before the outer one does.
	 */
	public void visit(AllConditionalRoutesDone step) {
		ConditionalRouteHolder crh = conditinalRouteStack.pop();

		crh.codeBlock.append(LINESEP).append(" } //// All routes ends ").append(step.getRouteID());
	}

	/**
	 * Decides whether the step that follows must start a new group. mergeStepID and
	 * generatedGroupCode are reset first, then set again for each rule that applies.
	 */
	public void visit(NextStep step) {
		Wrapper nextStep = step.getStepWrapper();
		mergeStepID = null;
		generatedGroupCode = false;
		String resourceID;

		if (nextStep != null) {
			resourceID = (String) nextStep.getProperty("300");

			// Iterator starts always close a group so that the loop body gets its own start group.
			if (resourceID.equals("StartSimpleIterator") || resourceID.equals("StartComplexIterator")) {
				iterationStarted = true;
				generatedGroupCode = true;
			}
			if (resourceID.equals("DoFatom") || resourceID.equals("WhileFatom")) {

				// The partner of a Do or While step is found through the current step's "030",
				// "023" and "027" properties. If the partner has not been recorded yet, this is
				// the loop head.
				Object stepID = ((Wrapper) ((Wrapper) step.getBpStep().getProperty("030")).getProperty("023"))
						.getProperty("027");
				if (!allStepsByStepID.containsKey(stepID)) {
					iterationStarted = true;
					generatedGroupCode = true;
				}
			}
			// More than one entry in the step's "043" list makes the next step a merge target.
			// getReturnVar then routes to its recorded group.
			if (((ArrayList) step.getBpStep().getProperty("043")).size() > 1) {
				generatedGroupCode = true;
				mergeStepID = (String) nextStep.getProperty("027");
			}

			String codeProvider = (String) nextStep.getProperty("299");

			if (codeProvider != null && codeProvider.endsWith("BatchStepProvider")) {
				generatedGroupCode = true;
			}
		}

	}

	/**
	 * dowhileloop chooses the form of the loop-end check: breakOut only for do/while, a counter
	 * comparison for counted iterations.
	 */
	public void visit(ComplexIterationStartStep step) {
		dowhileloop = false;
		processStartIteration(step);
	}

	public void visit(SimpleIterationStartStep step) {
		dowhileloop = false;
		processStartIteration(step);
	}

	/**
	 * Do and While steps serve as both loop start and loop end. The first visit, when the partner
	 * is not yet recorded, opens the loop and the later one closes it.
	 */
	public void visit(DoStep step) {
		dowhileloop = true;
		if (!allStepsByStepID.containsKey(step.getPairStepID())) {
			processStartIteration(step);
		} else {
			processEndIteration(step);
		}
	}

	public void visit(WhileStep step) {
		dowhileloop = true;
		if (!allStepsByStepID.containsKey(step.getPairStepID())) {
			processStartIteration(step);
		} else {
			processEndIteration(step);
		}
	}

	public void visit(ComplexIterationEndStep step) {
		dowhileloop = false;
		processEndIteration(step);
	}

	public void visit(SimpleIterationEndStep step) {
		dowhileloop = false;
		processEndIteration(step);
	}

	/**
	 * The end step always closes its own group.
	 */
	public void visit(EndStep step) {
		generatedGroupCode = true;
		visitAllOther(step);
	}

	/**
	 * Closes the group for the sub-process step, then builds the code that copies passed data into
	 * state. The group generator receives this code, and pickData makes the following group use
	 * it.
	 */
	public void visit(BusinessProcessStep step) {
		generatedGroupCode = true;
		visitAllOther(step);
		// passdata
		pickData = true;
		StringBuffer subProcessData = new StringBuffer(0);
		generatePickSubprocessData(step.getStepWrapper(), subProcessData);
		gcc.setSubProcessData(subProcessData.toString());
	}

	/**
	 * Opens a new iteration scope whose start group is the current groups value. The generated end
	 * check jumps back to that value. An unpaired step adds a task in Eclipse mode and calls
	 * setExit(true).
	 */
	private void processStartIteration(PairedStep step) {
		if (step.getPairStepID() == null) {
			if (!BpdesignerPlugin.isNonEclipse()) {
				BPDUtil.addTasks("com.fennomex.framework.pde.codegenerationproblem", "Iteration is not paired "
						+ step.getStepWrapper().getName(), "", getBfgResource(), 2);
			}
			setExit(true);
		}
		IterationScope newIterationScope = new IterationScope(step.getStepWrapper().getProperty("027").toString());
		newIterationScope.setParentIteration(currentIterationScope);
		currentIterationScope = newIterationScope;
		currentIterationScope.setIterationStartGroup(groups);
		// Scope end ID is the partner's name, "_" and its "027" property, passed through
		// rectifyVarName.
		currentIterationScope.setIterationEndStepID(CodeGenUtil.rectifyVarName(step.getPartner().getName() + "_"
				+ step.getPartner().getProperty("027")));
		visitAllOther(step);
	}

	/**
	 * Closes the innermost scope. The GRP_ constant gets the group this end step closes, and
	 * NXTGRP_ gets the group after it. The scope is restored to its parent only after
	 * visitAllOther, because generateGroupCode still reads the scope's ID and start group.
	 */
	private void processEndIteration(PairedStep step) {
		if (step.getPairStepID() == null) {
			if (!BpdesignerPlugin.isNonEclipse()) {
				BPDUtil.addTasks("com.fennomex.framework.pde.codegenerationproblem", "Iteration is not paired "
						+ step.getStepWrapper().getName(), "", getBfgResource(), 2);
			}
			setExit(true);
		}
		// A merge point reached a second time skips the route before any constants are recorded.
		if (step.isMergePoint() && mergeSteps.containsKey(step.getStepWrapper().getProperty("027"))) {
			stepTraversor.setSkipRoute(true);
			return;
		}
		generatedGroupCode = true;
		iterationEnded = true;
		// save group no of this group
		iteratorNextGroup.put("GRP_" + step.getStepWrapper().getName() + "_"
				+ step.getStepWrapper().getProperty("027"), new Integer(groups));
		iteratorNextGroup.put("NXTGRP_" + step.getStepWrapper().getName() + "_"
				+ step.getStepWrapper().getProperty("027"), getReturnVar());
		visitAllOther(step);
		currentIterationScope = currentIterationScope.getParentIteration();

	}

	/**
	 * Common handling for every step. It skips repeated merge points, records the step in the
	 * lookup maps, the current group and the open scope, and closes the group when needed.
	 */
	public void visitAllOther(Step step) {
		Wrapper fatom = step.getStepWrapper();

		// hasDevMsg is refreshed for each step. It later changes how populateStateObjectForTags
		// reads dataMap.
		hasDevMsg = BPDUtil.isDeviceMessage(fatom);

		if (step.isMergePoint() && mergeSteps.containsKey(fatom.getProperty("027"))) {
			stepTraversor.setSkipRoute(true);
			return;
		}
		// The group number is recorded for every step, not only merge points. Later route starts
		// and getReturnVar can therefore jump to any recorded step.
		mergeSteps.put(fatom.getProperty("027"), new Integer(groups));
		allStepsByStepID.put(fatom.getProperty("027"), fatom);
		groupStepsByStepID.put(fatom.getProperty("027"), fatom);
		groupedSteps.add(fatom);
		if (currentIterationScope != null) {
			currentIterationScope.addStep(fatom);
		}
		uiStep = false;

		if (BPDUtil.isEIWithBreakFatom(fatom)) {
			uiStep = true;
			generateGroupCode(fatom);

		} else if (generatedGroupCode) {
			generateGroupCode(fatom);
		}
	}

	/**
	 * Returns, as a string, the group to run after the one being generated. It is "0" when the
	 * last grouped step is an EndFatom, the recorded group of a merge target when there is one,
	 * and otherwise groups + 1. For example, with groups 3 and neither case it returns "4".
	 */
	private String getReturnVar() {
		int groupedStepsSize = groupedSteps.size();
		String emptyString = "";
		if (!groupedSteps.isEmpty()
				&& groupedSteps.get(groupedStepsSize - 1).getProperty("300").equals("EndFatom")) {
			return "0";
		} else if (mergeStepID != null && mergeSteps.containsKey(mergeStepID)) {
			return emptyString + mergeSteps.get(mergeStepID);
		}
		return emptyString + (groups + 1);
	}

	/**
	 * Generates one group from the collected steps, then appends the iteration-end check if a loop
	 * ends here. Afterwards it advances groups and, for UI steps, builds populate-state code.
	 */
	private void generateGroupCode(Wrapper fatom) {
		if (pickData) {
			pickData = false;
			gcc.setPickData(true);
		} else {
			gcc.setPickData(false);
		}
		gcc.setCurrentIterationScope(currentIterationScope);
		generatedGroupCode = false;
		try {

			// Uses the populate-state code from the previous UI step and the group's return
			// target.
			gcc.generateGroupCode(groupedSteps, groups, populateScreenIP.toString(), groupStepsByStepID, allStepsByStepID, getReturnVar());

		} catch (CodeBytesLimitBurstException excp1) {
			// Try in split mode.
			pmonitor.subTask("Spliting init method per step");
			try {
				gcc.setSplitInit(true);
				gcc.generateGroupCode(groupedSteps, groups, populateScreenIP.toString(), groupStepsByStepID, allStepsByStepID,
						getReturnVar());
				gcc.setSplitInit(false);
			} catch (CodeBytesLimitBurstException excp2) {
				// No hope :-(
				grpErrorCount++;
			} catch (Exception e) {
				grpErrorCount++;
				if (LOG.isInfoEnabled()) {
					LOG.info("Exception in generating group code." + e.getMessage());
				}
			}
		} catch (Exception e) {
			if (!BpdesignerPlugin.isNonEclipse()) {
				try {
					BPDUtil.addTasks("com.fennomex.framework.pde.codegenerationproblem", "Serious Error Generating Code: "
							+ e.getMessage(), getBfgResource().getName() + " group " + groups, getBfgResource(),
							2);
				} catch (Exception e1) {
					if (LOG.isInfoEnabled()) {
						LOG.info("Exception in adding tasks." + e1.getMessage());
					}
				}
			}

			grpErrorCount++;
			if (LOG.isInfoEnabled()) {
				LOG.info("Exception in generating group code." + e.getMessage());
			}
		}
		// Only non-null bodies replace the stored ones, so a later group cannot erase an earlier
		// start or end method.
		if (gcc.getMethodGetStartFatomCode() != null) {
			methodGetStartFatomCode = gcc.getMethodGetStartFatomCode();
		}
		if (gcc.getMethodGetEndFatomCode() != null) {
			methodGetEndFatomCode = gcc.getMethodGetEndFatomCode();
		}
		if (gcc.getPopulateAndGetEndFatom() != null) {
			populateAndGetEndFatom = gcc.getPopulateAndGetEndFatom();
		}
		groupStepsByStepID.clear();
		groupedSteps.clear();
		// generate if for conditional routes
		boolean inConditionalRoute = false;
		ConditionalRouteHolder crh = null;
		if (!conditinalRouteStack.empty()) {
			crh = conditinalRouteStack.peek();
			inConditionalRoute = crh.firstStep;
		}

		// The check runs when this group's number equals the current execution point or the
		// pending continue-iteration point. It clears the pending point. While the loop continues,
		// the execution point goes back to the scope's start group. Otherwise the scope's dynamic
		// data is popped and breakOut is cleared, then setIterate(true) and a return end this
		// call.
		if (iterationEnded) {
			currentCodeBlock.append(LINESEP).append(" if (currentExecutionPoint == ").append(groups).append(
					" || getStateObject().getContinueIteration() == ").append(groups).append(") {");

			currentCodeBlock.append(LINESEP).append(" getStateObject().setContinueIteration(-1);");

			if (dowhileloop) {
				currentCodeBlock.append(LINESEP).append(" if (!getStateObject().isBreakOut()) { //// Check End Iteration -- ");
			} else {

				// For counted loops, the generated condition peeks
				// ITRDEPTH_<scope>_CURRENTITERATION and pops ITRDEPTH_<scope>_NUMBEROFITERATIONS,
				// and also requires no breakOut.
				currentCodeBlock.append(LINESEP).append(" if (((Integer)getStateObject().peekDynamicData(\"ITRDEPTH_")
						.append(currentIterationScope.getScopeID()).append(UNDERSCORE).append(
								"CURRENTITERATION").append(
								"\")).intValue() < ((Integer)getStateObject().popDynamicData(\"ITRDEPTH_").append(
								currentIterationScope.getScopeID()).append(UNDERSCORE).append(
								"NUMBEROFITERATIONS").append("\")).intValue() && !getStateObject().isBreakOut()) { //// Check End Iteration -- ");

			}
			currentCodeBlock.append(LINESEP).append(" \tgetStateObject().setExecutionPoint(").append(
					currentIterationScope.getIterationStartGroup()).append(");");

			currentCodeBlock.append(LINESEP).append(" } else {");
			Iterator itr = currentIterationScope.getDescopeRef().iterator();

			while (itr.hasNext()) {
				currentCodeBlock.append(LINESEP).append(" getStateObject().popDynamicData(\"").append(itr.next())
						.append("\");");
			}
			if (!dowhileloop) {
				currentCodeBlock.append(LINESEP).append(" getStateObject().popDynamicData(\"ITRDEPTH_").append(
						currentIterationScope.getScopeID()).append(UNDERSCORE).append(
						"CURRENTITERATION").append("\");");
			}
			currentCodeBlock.append(LINESEP).append(" if (getStateObject().isBreakOut())");
			currentCodeBlock.append(LINESEP).append("   getStateObject().setBreakOut(false);");

			currentCodeBlock.append(LINESEP).append(" } //// Check End Iteration -- ");

			currentCodeBlock.append(LINESEP).append(" setIterate(true); //// 01");
			currentCodeBlock.append(LINESEP).append(" return returnStep; //// 01");
			iterationEnded = false;

			currentCodeBlock.append(LINESEP).append(" } //// Executional point ends For iteration");
		}

		// Marks that the current route's first group has been generated.
		if (inConditionalRoute) {
			crh.firstStep = false;
		}
		// Advances to the next group number only after the checks above have used the old value.
		groups++;
		if (iterationStarted) {
			iterationStarted = false;
		}
		// ui step start a new group
		populateScreenIP = new StringBuffer();
		// After a UI step, its input mappings become populate-state code for the next group. The
		// code is also appended to an existing merge-point class if one was already generated.
		// groups is already advanced and the group lists are cleared, so with groups now 4 and no
		// merge the file checked is "_MF<bpID>_5.java".
		if (uiStep) {
			try {
				populateStateObject(fatom, populateScreenIP);
				String mergePoint = getMergePoint(getReturnVar());
				if (mergePoint != null && populateScreenIP.length() > 0) {
					appendToMergePoint(mergePoint, populateScreenIP.toString());
				}
			} catch (Exception e) {
				if (!BpdesignerPlugin.isNonEclipse()) {
					BPDUtil.addTasks("com.fennomex.framework.pde.codegenerationproblem", "Serious Error Generating Code: "
							+ e.getMessage(), getBfgResource().getName() + " group " + groups, getBfgResource(),
							2);
				}
				grpErrorCount++;
				if (LOG.isInfoEnabled()) {
					LOG.info("Exception in generating group code." + e.getMessage());
				}
			}
		}

		groupStepsByStepID.clear();
		groupedSteps.clear();

		// The group generator's error and warning counts are added after every group.
		grpErrorCount += gcc.getErrorCount();
		grpWarningCount += gcc.getWarningCount();

	} // end generateGroupCode

	/**
	 * Appends statements to the populateStateObject method of an existing generated class. Outside
	 * Eclipse it edits the file text. Inside Eclipse it replaces the method through the JDT model.
	 */
	private void appendToMergePoint(String mergePointName, String populateStateObjectCode) throws JavaModelException {
		if (BpdesignerPlugin.isNonEclipse()) {
			File file = new File(typeFactory.getProjectName() + "src/"
					+ this.typeFactory.getBpPackageName().replace('.', '/') + "/" + mergePointName);
			String contentsFromFile = getContentsFromFile(file).toString();
			// Locates the method body's opening brace, then counts braces until the count returns
			// to zero to find the matching close. For "{ a(); { b(); } }", the count goes 1, 2, 1,
			// 0 at the last brace. If the signature is absent, substring(-1) throws.
			int startBraces = contentsFromFile
					.indexOf("public void populateStateObject(Map dataMap, MFState state)");
			String subString = contentsFromFile.substring(startBraces);
			int substringStartBraces = subString.indexOf("{");
			startBraces = startBraces + substringStartBraces;
			int count = 1;

			int finalbraceindex = 0;
			for (int index = startBraces + 1; index < contentsFromFile.length(); index++) {
				if (contentsFromFile.charAt(index) == '{') {
					count++;
				} else if (contentsFromFile.charAt(index) == '}') {
					count--;
				}
				if (count == 0) {
					finalbraceindex = index;
					break;
				}

			}
			StringBuilder builder = new StringBuilder(contentsFromFile.substring(0, finalbraceindex));
			builder.append(populateStateObjectCode);
			builder.append(contentsFromFile.charAt(finalbraceindex));
			builder.append(contentsFromFile.substring(finalbraceindex + 1, contentsFromFile.length()));
			// The file was read without line separators, so the result is reformatted before it is
			// written back.
			String finalCode = CodeGenUtil.formatCode(builder.toString());
			writeToFile(file, finalCode);
		} else {
			IPackageFragment bpPackage = getBPPackage();

			ICompilationUnit testSourceFile = bpPackage.getCompilationUnit(mergePointName);

			IType type = testSourceFile.getType(mergePointName.split("\\.")[0]);
			// The parameters are given as unresolved JDT type signatures for Map and MFState,
			// matching the method as written in the source.
			IMethod method = type.getMethod("populateStateObject", new String[] { "QMap;", "QMFState;" });
			String modifiedPopulateStateMethod = insertStatement(method.getSource(), populateStateObjectCode);
			method.delete(true, null);
			// The method is deleted and recreated with the new source. The Utils import is added
			// first when the inserted code uses it.
			addNecessaryImport(populateStateObjectCode, testSourceFile);

			type.createMethod(modifiedPopulateStateMethod, null, true, null);
		}
	}

	/**
	 * Reads the file line by line, joining the lines with no separator. A missing or unreadable
	 * file prints a stack trace and returns whatever was read, possibly an empty buffer.
	 */
	private StringBuffer getContentsFromFile(File file) {

		StringBuffer buffer = new StringBuffer();
		BufferedReader breader = null;

		try {

			breader = new BufferedReader(new FileReader(file));

			String line = null;
			while ((line = breader.readLine()) != null) {
				buffer.append(line);
			}

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (breader != null) {
					breader.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		}
		return buffer;

	}

	/**
	 * Overwrites the file. I/O errors only print a stack trace.
	 */
	private void writeToFile(File file, String contents) {
		BufferedWriter out = null;

		try {
			out = new BufferedWriter(new FileWriter(file));
			out.write(contents);

			out.flush();

		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ex) {

				ex.printStackTrace();
			}

		}
		return;
	}

	/**
	 * Adds the Utils import only when the code contains "Utils.get" after its first character and
	 * the import does not already exist.
	 */
	private void addNecessaryImport(String populateStateObjectCode, ICompilationUnit testSourceFile)
			throws JavaModelException {

		if (populateStateObjectCode.indexOf(UTILS_GET) > 0) {
			String importName = "com.fennomex.bankfusion.utils.Utils";
			IImportDeclaration importDecl = testSourceFile.getImport(importName);
			if (importDecl != null && !importDecl.exists()) {
				testSourceFile.createImport(importName, null, null);
			}
		}
	}

	/**
	 * Drops the last character of the method source, its closing brace, then appends the
	 * statements, a line separator and a new brace. "void m() {x;}" with "y;" becomes "void m()
	 * {x;y;" plus a line break and "}".
	 */
	private String insertStatement(String method, String additionalStatements) {
		StringBuilder modifiedMethodSource = new StringBuilder(method.substring(0, method.length() - 1));
		modifiedMethodSource.append(additionalStatements);
		modifiedMethodSource.append(LINESEP);
		modifiedMethodSource.append(RIGHTCURLYBRACKET);
		return modifiedMethodSource.toString();

	}

	/**
	 * Builds the class file name for a group and returns it only if that class already exists. For
	 * bpID "P1" and group "5" the name is "_MFP1_5.java"; otherwise it returns null.
	 */
	private String getMergePoint(String groupName) throws JavaModelException {
		String mergePointName = null;
		boolean sourceFileExists;
		mergePointName = "_MF" + bpID + "_" + groupName + ".java";
		if (!BpdesignerPlugin.isNonEclipse()) {
			IPackageFragment bpPackage = getBPPackage();
			ICompilationUnit testSourceFile = bpPackage.getCompilationUnit(mergePointName);
			sourceFileExists = testSourceFile.exists();
		} else {
			File file = new File(typeFactory.getProjectName() + "src/"
					+ this.typeFactory.getBpPackageName().replace('.', '/') + "/" + mergePointName);

			sourceFileExists = file.exists();
		}
		if (!sourceFileExists) {
			mergePointName = null;
		}
		return mergePointName;

	}

	/**
	 * Returns the first package fragment of the default type factory's Java project whose name
	 * equals its process package name, or null if none matches.
	 */
	private IPackageFragment getBPPackage() throws JavaModelException {

		IJavaProject javaProject = TypeFactory.getDefaultValue().getJavaProject();
		IPackageFragment[] packages = javaProject.getPackageFragments();
		boolean found = false;
		IPackageFragment bpPackage = null;
		for (int i = 0; i < packages.length && !found; i++) {
			if (packages[i].getElementName().toString().equals(
					TypeFactory.getDefaultValue().getBpPackageName())) {
				bpPackage = packages[i];
				found = true;
			}
		}
		return bpPackage;
	}

	/**
	 * Generate the input attribute tags pick data code
	 */
	private void generatePickSubprocessData(Wrapper fatomWrapper, StringBuffer codeBlock) {
		// Emits code that copies a sub-process's passed data into state. Each "020" output tag is
		// expanded into attribute paths, and each "022" mapping target of a path gets a
		// storeDynamicData guarded by passedData.containsKey. One outer check that passedData is
		// non-empty wraps everything. It is opened at the first mapping and closed at the end.
		Hashtable outputTags = (Hashtable) fatomWrapper.getProperty("020");
		Hashtable mappings = (Hashtable) fatomWrapper.getProperty("022");
		Iterator itr = outputTags.keySet().iterator();
		Attribute complexTag = null;
		boolean firstTime = true;
		DataType exprRtnType = null;

		// reset count to ZERO
		CodeGenUtil.setVectToCollMethodSubProcessCount(0);
		CodeGenUtil.setVectorToCollCodeSubProcs(new HashMap<String, String>());

		CodeGenUtil.setCollToVectMethodSubProcessCount(0);
		CodeGenUtil.setCollToVectCodeSubProcessList(new HashMap<String, String>());

		while (itr.hasNext()) {
			Object originalKey = itr.next();
			Attribute outputTag = (Attribute) outputTags.get(originalKey);
			ArrayList<String> pathList = new ArrayList<String>();
			pathList.add(outputTag.getUniqueKey());
			if (DataType.COMPLEX.equals(outputTag.getDataType())) {
				complexTag = outputTag;
				BPDUtil.getAllComplexTypePath(pathList, outputTag);
			}
			if (DataType.EXPRESSION.equals(outputTag.getDataType())) {
				complexTag = outputTag;
				String retType = (String) outputTag.getProperty("089");
				String qualifiedName = null;
				// The qualified type is whatever follows the first "-" when that "-" is not at
				// index 0, trimmed. "Type - com.x.Y" gives "com.x.Y".
				if (null != retType && retType.indexOf("-") > 0) {
					qualifiedName = retType.substring(retType.indexOf("-") + 1).trim();
				} else {
					qualifiedName = retType;
				}
				// Create a property of qualified name to be used in code
				// generation.
				if (null != qualifiedName)
					outputTag.setProperty("393", qualifiedName);
				exprRtnType = Utils.convertExpReturnTypeToDataType(qualifiedName);
				if (exprRtnType.equals(DataType.COMPLEX)) {
					BPDUtil.getAllComplexTypePath(pathList, outputTag);
				}
			}
			Iterator<String> pathListItr = pathList.iterator();
			while (pathListItr.hasNext()) {
				Object key = pathListItr.next();
				outputTag = BPDUtil.locateAttribute(key.toString(), fatomWrapper);

				ArrayList alist = (ArrayList) mappings.get(outputTag.getUniqueKey());
				if (alist != null) {
					Iterator itr2 = alist.iterator();
					while (itr2.hasNext()) {
						Attribute destAttr = (Attribute) itr2.next();
						if (firstTime) {
							codeBlock.append(LINESEP).append(" Map passedData = env.getPassedData();");
							codeBlock.append(LINESEP).append("if (passedData != null && !passedData.isEmpty()) { ")
									.append(LINESEP);
							firstTime = false;
						}

						codeBlock.append("if (passedData.containsKey(\"").append(originalKey).append(QUOTERIGHTPARANTHESIS).append(") {").append(LINESEP);
						codeBlock.append(LINESEP).append(" stateObject.storeDynamicData(\"").append(
								destAttr.getUniqueKey()).append("\", ");
						// no mapping required, same types
						if (CodeGenUtil.isSameDataType(destAttr, outputTag)) {
							// if source is complex or child of complex then
							// call
							// get method for child attribute
							if (DataType.COMPLEX.equals(outputTag.getRootDataType())
									|| DataType.COMPLEX.equals(outputTag.getDataType())) {
								codeBlock.append(getComplexTypeGetterCodeforSubProcess(complexTag, key.toString()));
								codeBlock.append(";");
							} else {
								codeBlock.append(" passedData.get(\"").append(originalKey).append("\")").append(");");
							}
						} else if (DataType.VECTOR.equals(outputTag.getDataType())
								&& DataType.COMPLEX.equals(destAttr.getDataType()) && destAttr.isCollection()
								&& CodeGenUtil.isValidCollection(destAttr)) {
							// for input on
							// the other side
							// table
							codeBlock.append("((").append(CodeGenUtil.getTableLoopReturnType(destAttr)).append(')')
									.append(CodeGenUtil.convertVectorToCollectionForSubProcess(outputTag, destAttr))
									.append(" passedData.get(\"").append(originalKey).append("\")))").append(
											CodeGenUtil.getTableLoopGetterCode(destAttr, key.toString())).append(");");
						} else if (DataType.COMPLEX.equals(outputTag.getDataType()) && outputTag.isCollection()
								&& CodeGenUtil.isValidCollection(outputTag)
								&& DataType.VECTOR.equals(destAttr.getDataType())) {
							// The child attribute is named from the output tag's name and the
							// fourth ':'-separated token of the key.
							Attribute childAattr = BPDUtil.getChildComplexAttribute(outputTag,
									(outputTag.getName() + ":" + key.toString().split(":")[3]));
							codeBlock.append(
									CodeGenUtil.convertCollectinToVectForSubProcess(outputTag, destAttr, supportDefaultDataTypeElements)).append(
									"((").append(CodeGenUtil.getTableLoopReturnType(outputTag)).append(')').append(
									" passedData.get(\"").append(originalKey).append("\")).get").append(
									getAttrNameInCamelCase(childAattr.getName())).append("()").append("));");

						} else {
							codeBlock.append("Utils.get").append(destAttr.getDataType().toString()).append("Value(");

							if (DataType.COMPLEX.equals(outputTag.getRootDataType())
									|| DataType.COMPLEX.equals(outputTag.getDataType())) {
								codeBlock.append(getComplexTypeGetterCodeforSubProcess(complexTag, key.toString()));
								codeBlock.append(");");
							} else {
								codeBlock.append(" passedData.get(\"").append(originalKey).append("\")").append("));");
							}
						}
						codeBlock.append(RIGHTCURLYBRACKET);
					} // end while mappings
				}
			}
		} // end while tags

		if (!firstTime) {
			codeBlock.append(LINESEP).append(RIGHTCURLYBRACKET);
		}
	}

	/**
	 * Builds a cast read of the attribute from passedData, followed by a getter for each child
	 * named in the key. With a blank third token, no getters are added. For key "a:b:c:d:e",
	 * tokens 3 and 4 add two getters. The trailing ')' closes the call the caller opened before
	 * this code.
	 */
	private String getComplexTypeGetterCodeforSubProcess(Attribute attr, String uniqueKey) {
		char rightParanthesis = ')';
		String attrId = attr.getID();
		StringBuffer getCode = new StringBuffer();

		getCode.append(CodeGenUtil.getRuntimeCast(attr)).append("passedData.get(\"").append(attrId).append(QUOTERIGHTPARANTHESIS);
		String complexAttrPath = "";
		complexAttrPath = uniqueKey;

		String[] tokens = complexAttrPath.split(":");

		if ("".equals(tokens[2].trim())) {
			getCode.append(rightParanthesis);
			return getCode.toString();
		} else {
			getCode.insert(0, "(");
			getCode.append(rightParanthesis);
		}
		for (int i = 3; i < tokens.length; i++) {

			attr = BPDUtil.getChildComplexAttribute(attr, (attr.getName() + ":" + tokens[i]));

			getCode.append(".get").append(getAttrNameInCamelCase(attr.getName())).append("()");
		}
		getCode.append(rightParanthesis);
		return getCode.toString();
	}

	/**
	 * Asks each code-generation plugin for its state-object tags, then emits mapping code for the
	 * step's own "022" mappings.
	 */
	private void populateStateObjectForPlugins(Wrapper fatomWrapper, StringBuffer codeBlock)
			throws BankFusionException, CoreException {
		List plugins = bpCodeGeneratorDependancies.getCodeGenPluginsProvider().getCodeGenPlugins();
		Iterator iter = plugins.iterator();
		CodeGenerator codeGen = null;
		Map allTags = new HashMap();
		Map<? extends Object, ? extends Object> tags = null;
		while (iter.hasNext()) {
			codeGen = (CodeGenerator) iter.next();
			tags = codeGen.getStateObjectTags(fatomWrapper);
			if (tags != null) {
				allTags.putAll(tags);
			}
		}
		populateStateObjectForTags(fatomWrapper, codeBlock);
	}

	/**
	 * Plugin and mapping code comes first. Then, for each VECTOR or COMPLEX input tag in "019", it
	 * emits code that copies the selected UI-table row's values into state.
	 */
	private void populateStateObject(Wrapper fatomWrapper, StringBuffer codeBlock) throws BankFusionException,
			CoreException {
		populateStateObjectForPlugins(fatomWrapper, codeBlock);
		Hashtable inputTags = (Hashtable) fatomWrapper.getProperty("019");
		Hashtable mapping = (Hashtable) fatomWrapper.getProperty("022");
		Iterator itr = inputTags.keySet().iterator();
		while (itr.hasNext()) {
			Object key = itr.next();
			Attribute tag = (Attribute) inputTags.get(key);
			if (!tag.getDataType().equals(DataType.VECTOR) && !tag.getDataType().equals(DataType.COMPLEX)) {
				continue;
			}
			boolean firstTime = true;
			Attribute tagSrc;
			Wrapper wrp;
			// A key containing ':' belongs to another step. It is skipped if that attribute cannot
			// be found, or if executedBefore returns 2 for its step and this tag's step.
			if (key.toString().indexOf(":") > 0) {
				tagSrc = BPDUtil.locateAttributeForPopulateStateObject(key.toString(), allStepsByStepID);
				if (tagSrc == null
						|| mapAnalyser.getMFTreeHelper().executedBefore(tagSrc.getStepID(), tag.getStepID()) == 2) {
					continue;
				}
				wrp = allStepsByStepID.get(tagSrc.getStepID());
			} else {
				tagSrc = tag;
				wrp = fatomWrapper;
			}
			Hashtable vectMapping = (Hashtable) wrp.getProperty("022");
			Hashtable attribs = (Hashtable) tagSrc.getProperty("006");
			// wrapper could be of the same Fatom or of another Fatom
			// if vector and has ":" then the complete vector need not be
			// processed
			if (attribs != null) {

				Iterator itr2 = attribs.keySet().iterator();

				while (itr2.hasNext()) {
					Object vectKey = itr2.next();
					Attribute vectTag = (Attribute) attribs.get(vectKey);

					if (mapping != null) {
						if (tag.getDataType().equals(DataType.COMPLEX) && vectTag.isCollection()) {

							// For complex tags, only the first key of the mapping table is checked
							// against the collection child's unique key. Then each mapping whose
							// first target is not a JAVA_OBJECT, a collection or a VECTOR is
							// emitted.
							Iterator vectItr = vectMapping.keySet().iterator();
							if (vectItr.hasNext() && vectItr.next().toString().indexOf(vectTag.getUniqueKey()) > -1) {
								for (Object keyColl : vectMapping.keySet()) {
									if (!(((Attribute) ((ArrayList) vectMapping.get(keyColl)).get(0)).getDataType()
											.equals(DataType.JAVA_OBJECT))
											&& !(((Attribute) ((ArrayList) vectMapping.get(keyColl)).get(0))
													.isCollection())
											&& !(((Attribute) ((ArrayList) vectMapping.get(keyColl)).get(0))
													.getDataType().equals(DataType.VECTOR))) {
										key = BPDUtil.parseUniqueKey(vectTag.getUniqueKey(), "394");
										firstTime = populateSelectedItemsFromGrid(codeBlock, key, tag, firstTime, vectMapping, vectKey,
												vectTag, keyColl.toString());
									}
								}
							}
						} else if (tag.getDataType().equals(DataType.VECTOR)) {
							firstTime = populateSelectedItemsFromGrid(codeBlock, key, tag, firstTime, vectMapping, vectKey,
									vectTag, vectTag.getUniqueKey());
						}
					}
				} // end while for vectors
			}
			// These close the two if-blocks that populateSelectedItemsFromGrid opened at the first
			// mapping.
			if (!firstTime) {
				codeBlock.append(LINESEP).append(" }");
				codeBlock.append(LINESEP).append(" }");
			}
		} // end while for normal tags
	}

	/**
	 * Emits storeDynamicData calls that read from the selected-row map named "selVectTags" plus
	 * the rectified key. The first call opens the containsKey and non-null checks and returns
	 * false, so the caller knows to close them.
	 */
	private boolean populateSelectedItemsFromGrid(StringBuffer codeBlock, Object key, Attribute tag, boolean firstTime,
			Hashtable vectMapping, Object vectKey, Attribute vectTag, String keyColl) {
		char space = ' ';
		String varName = "selVectTags" + CodeGenUtil.rectifyVarName(key.toString());
		ArrayList alist = (ArrayList) vectMapping.get(keyColl);
		if (alist != null) {
			String origVectKey = vectKey.toString();
			Iterator itr3 = alist.iterator();
			while (itr3.hasNext()) {
				Attribute tagDest = (Attribute) itr3.next();
				if (tag.getDataType().equals(DataType.COMPLEX)) {
					// For complex tags, the lookup key is the part of keyColl after the vector
					// key, with ':' replaced by '_'. keyColl "x:row:a:b" with vector key "row"
					// gives "a_b".
					int index = keyColl.lastIndexOf(origVectKey) + origVectKey.length() + 1;
					if (keyColl.length() > index) {
						String keyTemp = keyColl.substring(index);
						vectKey = keyTemp.replaceAll(":", "_");
					}
				}
				if (firstTime) {
					codeBlock.append(LINESEP).append(
							" if (dataMap.containsKey(MetaDataEnum.PROP_UITABLE_SELECTEDROW)) {");
					codeBlock.append(LINESEP).append(" Map ").append(varName).append(" = null;");
					codeBlock.append(LINESEP).append(space).append(
							varName + " = (Map) ((Map)dataMap.get(MetaDataEnum.PROP_UITABLE_SELECTEDROW)).get(\"")
							.append(tag.getUniqueKey()).append("\");");
					codeBlock.append(LINESEP).append(" if (").append(varName).append(" != null) {");
					firstTime = false;
				}
				codeBlock.append(LINESEP).append("  state.storeDynamicData(\"").append(tagDest.getUniqueKey()).append(
						"\", ");
				if (CodeGenUtil.isSameDataType(tagDest, vectTag)) {

					codeBlock.append(varName).append(".get(\"").append(vectKey).append(QUOTERIGHTPARANTHESIS).append(");");
				} else {
					codeBlock.append("Utils.get").append(tagDest.getDataType().toString()).append("Value(");
					codeBlock.append(varName).append(".get(\"").append(vectKey).append(QUOTERIGHTPARANTHESIS)
							.append("));");
				}
			}
		}
		return firstTime;
	}

	/**
	 * Emits a guarded storeDynamicData for each destination of each "022" mapping, over every
	 * source path derived from the mapping key. The ':'-tokens from index 2 onward decide whether
	 * the source is found directly (blank first token) or through its complex path.
	 */
	private void populateStateObjectForTags(Wrapper fatomWrapper, StringBuffer codeBlock) {
		Hashtable mapping = (Hashtable) fatomWrapper.getProperty("022");
		if (mapping != null && !mapping.isEmpty()) {
			Iterator itr = mapping.entrySet().iterator();

			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry) itr.next();
				String key = (String) entry.getKey();
				String[] tokens = key.split(":");
				String[] token = new String[tokens.length];
				int count = 0;
				for (int compCount = 2; compCount < tokens.length; compCount++) {
					token[count] = tokens[compCount];
					count++;
				}
				Attribute src = null;
				if (token[0].trim().equals("")) {
					src = BPDUtil.locateAttribute(key, fatomWrapper);
				} else {
					src = BPDUtil.locateAttributeUsingCmplxAttrPath(key, fatomWrapper);
				}
				List<String> pathList = new ArrayList<String>();
				// replacing complex and child complex attribute key with parent
				// key
				if (DataType.COMPLEX.equals(src.getDataType())) {
					key = BPDUtil.parseUniqueKey(key, "394");
				}
				// Non-collection complex sources without a device message expand to every child
				// path except collection elements. Root-complex attributes use their unique key,
				// parsed with "044" if hidden. Other keys with more than 4 tokens are parsed with
				// "044"; the rest are used as they are.
				if (DataType.COMPLEX.equals(src.getDataType()) && !hasDevMsg && !src.isCollection()) {
					BPDUtil.getAllComplexTypePathExceptCollectionElements(pathList, src);
				} else {
					if (DataType.COMPLEX.equals(src.getRootDataType())) {
						if (src.isHidden()) {
							pathList.add(BPDUtil.parseUniqueKey(src.getUniqueKey(), "044"));
						} else {
							pathList.add(src.getUniqueKey());
						}
					} else {
						StringTokenizer strTokens = new StringTokenizer(key, ":");
						if (strTokens.countTokens() > 4) {
							pathList.add(BPDUtil.parseUniqueKey(src.getUniqueKey(), "044"));
						} else {
							pathList.add(key);
						}
					}

				}
				List<Attribute> value = (List) entry.getValue();
				StringBuffer tmpBuff = new StringBuffer();
				char rightParanthesis = ')';
				char leftParanthesis = '(';
				Attribute dest;
				for (Iterator iterator = value.iterator(); iterator.hasNext();) {
					dest = (Attribute) iterator.next();
					for (Iterator iterator2 = pathList.iterator(); iterator2.hasNext();) {
						String path = (String) iterator2.next();
						tmpBuff.delete(0, tmpBuff.length());
						StringBuffer valueCode = new StringBuffer();
						String datamapGetStr = " dataMap.get(\"";
						// With a device message, dataMap is keyed by the part of the path before
						// the first ':'.
						if (!hasDevMsg) {
							tmpBuff.append(LINESEP).append(" if (dataMap.containsKey(\"").append(path).append(
									QUOTERIGHTPARANTHESIS).append(LEFTCURLYWITHPARANTHESIS);
							valueCode.append(datamapGetStr).append(path).append(QUOTERIGHTPARANTHESIS);
						} else {
							tmpBuff.append(LINESEP).append(" if (dataMap.containsKey(\"").append(
									path.split(":")[0]).append(QUOTERIGHTPARANTHESIS).append(LEFTCURLYWITHPARANTHESIS);
							valueCode.append(datamapGetStr).append(path.split(":")[0]).append(QUOTERIGHTPARANTHESIS);
						}
						if (hasDevMsg) {
							Attribute superParentAttr = BPDUtil.getSuperParentAttr(src);
							codeBlock.append(LINESEP).append(tmpBuff).append("  state.storeDynamicData(\"").append(
									dest.getUniqueKey()).append("\", ");

							if (DataType.COMPLEX.equals(superParentAttr.getDataType())) {

								codeBlock.append(
										CodeGenUtil.getComplexTypeObjectGetterCode(superParentAttr, path, "dataMap"))
										.append(");");

							} else {
								codeBlock.append(datamapGetStr).append(path).append(QUOTERIGHTPARANTHESIS).append(");");
							}
							codeBlock.append(LINESEP).append(" }");
						} else {
							// mapping of complex to single type Attributes
							if (isComplexTypeMapping(src, dest) && !DataType.JAVA_OBJECT.equals(src.getDataType())
									&& !src.isCollection()) {
								if (src.getDataType().equals(DataType.VECTOR) && dest.isCollection()) {

									tmpBuff.append(LINESEP).append("  state.storeDynamicData(\"").append(
											dest.getUniqueKey()).append("\", ");
									codeBlock.append(tmpBuff.toString());
									Attribute parent = (Attribute) dest.getProperty("394");
									String attributeName = "";
									if (!dest.isHidden()) {
										attributeName = dest.getName();
									} else {
										attributeName = BPDUtil.parseUniqueKey(dest.getName(), "044");
									}
									codeBlock.append("((").append(parent.getProperty("393")).append(
											rightParanthesis).append(CodeGenUtil.convertVectorToCollection(src, dest))
											.append(valueCode).append(")).get").append(
													getAttrNameInCamelCase(attributeName)).append("());");
									codeBlock.append(LINESEP).append(" }");
								} else if (isComplexTypeMapping(src, dest)) {
									String complexSetterCode = null;
									if (token[0].trim().equals("")) {
										complexSetterCode = CodeGenUtil.getComplexTypeSetterPopulateStateCodeForParentMapping(dest, valueCode
												.toString(), src.isHidden(), src, supportDefaultDataTypeElements);
									} else {
										complexSetterCode = CodeGenUtil.getComplexTypeSetterPopulateStateCode(dest, valueCode.toString(), src
												.isHidden(), src, supportDefaultDataTypeElements);
									}
									// When the setter code is empty, nothing is emitted for this
									// pair, not even the containsKey guard.
									if (complexSetterCode.length() != 0) {
										codeBlock.append(tmpBuff.toString());
										codeBlock.append(LINESEP).append(complexSetterCode).append(";");
										codeBlock.append(LINESEP).append(" }");
									}
								}
							} else {
								tmpBuff.append(LINESEP).append("  state.storeDynamicData(\"").append(
										dest.getUniqueKey()).append("\", ");
								codeBlock.append(tmpBuff.toString());
								if (src.isCollection() && isComplexTypeMapping(src, dest)
										&& !DataType.JAVA_OBJECT.equals(dest.getDataType())) {
									Attribute parent = (Attribute) dest.getProperty("394");
									String attributeName = "";
									if (!dest.isHidden()) {
										attributeName = dest.getName();
									} else {
										attributeName = BPDUtil.parseUniqueKey(dest.getName(), "044");
										// A hidden collection destination uses only the last ':'
										// segment of its parsed name, so "a:b:c" gives the getter
										// name "C".
										if (dest.isCollection() && attributeName != null) {

											String[] collAttr = attributeName.split(":");
											if (collAttr.length >= 2) {
												attributeName = collAttr[collAttr.length - 1];
											}
										}

									}
									codeBlock.append("((").append(parent.getProperty("393")).append(
											rightParanthesis).append(CodeGenUtil.convertVectorToCollection(src, dest)).append(valueCode)
											.append(")).get").append(getAttrNameInCamelCase(attributeName)).append("());");
								} else if (!CodeGenUtil.isSameDataType(dest, src)
										&& !DataType.JAVA_OBJECT.equals(src.getDataType())) {
									// A collection source mapped to a RESULTCOLLECTION Java object
									// is converted with the arguments reversed and cast to the
									// source's table type.
									if (src.isCollection() && DataType.JAVA_OBJECT.equals(dest.getDataType())
											&& dest.getProperty("004").equals("RESULTCOLLECTION")) {

										codeBlock.append(leftParanthesis).append(CodeGenUtil.getTableLoopReturnType(src)).append(
												rightParanthesis).append(CodeGenUtil.convertVectorToCollection(dest, src));
										codeBlock.append("( dataMap.get(\"").append(path).append("\"))));");
									} else {

										codeBlock.append("Utils.get").append(dest.getDataType().toString()).append("Value(");
										codeBlock.append(datamapGetStr).append(path).append("\")));");
									}
								} else {
									codeBlock.append(datamapGetStr).append(path).append("\")").append(");");
								}
								codeBlock.append(LINESEP).append(" }");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * True when the destination is COMPLEX, or when the destination is JAVA_OBJECT and the source
	 * is COMPLEX.
	 */
	private boolean isComplexTypeMapping(Attribute src, Attribute dest) {
		if (DataType.COMPLEX.equals(dest.getDataType())) {
			return true;
		}
		if (DataType.JAVA_OBJECT.equals(dest.getDataType()) && DataType.COMPLEX.equals(src.getDataType())) {
			return true;
		}
		return false;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public int getWarningCount() {
		return warningCount;
	}

	public IResource getBfgResource() {
		return this.bfgResource;
	}

	public void setBfgResource(IResource resource) {
		this.bfgResource = resource;
	}

	/**
	 * Every reported problem counts as either an error or a warning. Those CodeGenUtil considers
	 * fixable are also kept for the quick fix in generateCode.
	 */
	public void acceptProblem(IProblem problem) {
		if (problem.isError()) {
			errorCount++;
		} else {
			warningCount++;
		}
		if (CodeGenUtil.isFixableProblem(problem)) {
			fixableProblems.add(problem);
		}
	}

	/**
	 * Each reporting cycle starts from zero, so only the latest cycle's problems remain counted.
	 */
	public void beginReporting() {
		errorCount = 0;
		warningCount = 0;
		fixableProblems.clear();
	}

	public void endReporting() {
	}

	public boolean isActive() {
		return true;
	}

	/**
	 * The generated code relies on these imports for Utils, IConditionalFatom, MetaDataEnum,
	 * BankFusionEnvironment and the micro-flow types.
	 */
	private void addImportsPackage(StringBuffer strBuf) {
		strBuf.append("package ").append(bpCodeGeneratorDependancies.getBpPackageName(typeFactory)).append(";");
		// imports
		strBuf.append(LINESEP).append("import com.fennomex.bankfusion.core.attributes.Attribute;");
		strBuf.append(LINESEP).append("import com.fennomex.bankfusion.core.*;");
		strBuf.append(LINESEP).append("import com.fennomex.bankfusion.servercommon.steps.refimpl.IConditionalFatom;");
		strBuf.append(LINESEP).append("import java.util.*;");
		strBuf.append(LINESEP).append("import com.fennomex.bankfusion.microflow.*;");
		strBuf.append(LINESEP).append("import com.fennomex.bankfusion.servercommon.microflow.*;");
		strBuf.append(LINESEP).append("import com.fennomex.bankfusion.utils.Utils;");
		strBuf.append(LINESEP).append("import com.fennomex.bankfusion.servercommon.factory.StaticMFFactory;");
		strBuf.append(LINESEP).append("import com.fennomex.bankfusion.servercommon.commands.BankFusionEnvironment;");
	}

	/**
	 * State for one open conditional step: its branching code, whether the current route's first
	 * group is still pending, and the iteration scope to restore at each route start.
	 */
	private static class ConditionalRouteHolder {
		private StringBuffer codeBlock;
		private boolean firstStep = false;
		private IterationScope iterationScope;

		ConditionalRouteHolder() {
			codeBlock = new StringBuffer();
		}
	}

	/**
	 * Upper-cases the first character, so "amount" gives "Amount". An empty name makes substring
	 * throw.
	 */
	private static String getAttrNameInCamelCase(String attrName) {
		return attrName.substring(0, 1).toUpperCase() + attrName.substring(1);

	}

	/**
	 * Writes the generated class straight to a file under src, without a compilation unit or
	 * problem reports. Package "a.b" and bpID "P1" give "<project>src/a/b/_MFP1.java". The file is
	 * written before the counts are checked, and any error then raises GenerateCodeMFException.
	 */
	public void generateCodeInNonEclipseMode(NullProgressMonitor nullProgressMonitor) throws Exception {
		grpErrorCount = 0;
		grpWarningCount = 0;
		// populate mapperchart of this bp

		mapAnalyser.setMapperChart();

		String typeID = "_MF" + bpID;
		String bpPackageName = this.typeFactory.getBpPackageName().replace('.', '/') + "/";
		File file = new File(typeFactory.getProjectName() + "src/" + bpPackageName + typeID + ".java");

		StringBuffer fullCode;
		try {
			fullCode = getFullCode(typeID);
			FileWriter fstream = new FileWriter(file);
			BufferedWriter out = new BufferedWriter(fstream);
			try {
				out.write(fullCode.toString());
			} finally {
				out.close();
			}

			errorCount += grpErrorCount;
			warningCount += grpWarningCount;
			if (errorCount > 0) {
				throw new GenerateCodeMFException();
			}

		} catch (Exception e) {

			throw e;
		} finally {

			fullCode = null;
			Runtime rt = Runtime.getRuntime();
			rt.gc();
			System.gc();
		}

	}
}
