/*
 * Turns an ordered list of process steps into the Java source of one group class named "_MF" +
 * process ID + "_" + counter that extends ActivityGroup, then puts that source into an Eclipse
 * compilation unit or writes it to a file. generateGroupCode calls getFullCode, which loops over
 * the steps, collects each step's init code through StepDelta and its process code through
 * generateProcessCode, then appends helper methods, imports and the package line. Converter
 * methods are numbered through counters and held in maps, some static and some in CodeGenUtil,
 * which are reset around each group; MAPPING_INFO keeps paging data across calls. Compiler
 * problems come back through the IProblemRequestor methods, which update the error and warning
 * counts.
 */
package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.IBpdesignerPluginServerConnection;
import com.fennomex.bankfusion.bpdesigner.IProductHelper;
import com.fennomex.bankfusion.bpdesigner.messaging.IMessageDescriptorWrapper;
import com.fennomex.bankfusion.bpdesigner.messaging.MessageDescriptorWrapper;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.bpdesigner.util.MappingAnalyser;
import com.fennomex.bankfusion.bpdesigner.util.ResourceNamesHelper;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.ExtensionPointHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import com.fennomex.bankfusion.messaging.core.IMessagingManager;
import com.fennomex.bankfusion.querybuilder.Query;
import com.fennomex.bankfusion.utils.Utils;
import com.fennomex.bpm.codegeneration.factory.TypeFactory;
import com.fennomex.bpm.codegeneration.providers.IStepCodeProvider;
import com.oblatro.bankfusion.bpdesigner.alternateflows.AltFlowEventData;
import com.oblatro.bankfusion.common.eventcode.EventHolder;
import com.oblatro.bankfusion.common.runtimeworkbench.ResourceID;
import com.oblatro.bankfusion.common.service.ISubsystemFactoryRegistry;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IProblemRequestor;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.compiler.IProblem;

public class GroupCodeGenerator implements IProblemRequestor {
	/**
	 * Process ID used in three places: the generated class name prefix "_MF" + bpID, the generated
	 * execution point references such as "_MF" + bpID + ".GRP_" + end step ID, and acceptProblem,
	 * which ignores errors whose message starts with "_MF" + bpID + " ".
	 */
	private String bpID;

	/**
	 * Source attribute of the most recent input mapping in generateProcessCode whose destination
	 * has a different data type. It is not cleared between steps, so generateAnyTypeEISTagCode
	 * reads whatever the latest such mapping left here.
	 */
	private Attribute mappedParentAttr;
	/**
	 * Progress monitor; getFullCode calls subTask on it for the group and for every step, so it
	 * must not be null.
	 */
	private IProgressMonitor monitor = null;
	/**
	 * Supplies the mappers input table (destination unique key to list of source attributes) and
	 * the tree helper whose executedBefore result decides whether generated reads need a null
	 * check.
	 */
	private MappingAnalyser mappingAnalyser;
	private final BPCodeGeneratorDependancies bpCodeGeneratorDependancies;

	/**
	 * Iteration the steps being generated belong to, set from outside through
	 * setCurrentIterationScope. When it is non-null, mapped values are peeked rather than popped
	 * from state; iteration start, continue and break steps read its scope ID and end step ID, so
	 * it must be set for those steps.
	 */
	private IterationScope currentIterationScope;
	/**
	 * Compile errors reported through acceptProblem; a JavaModelException in generateGroupCode
	 * also adds one. Reset to zero at the end of getFullCode and in beginReporting, so it only
	 * covers the most recent compile.
	 */
	private int errorCount = 0;
	/**
	 * Compile warnings reported through acceptProblem; generateGroupCode subtracts the number of
	 * problems the quick fix resolved.
	 */
	private int warningCount = 0;

	/**
	 * True while a generated try block opened by a BeginTransaction step is still open; closeTxn
	 * or the last-step handling in generateProcessCode emits the matching catch and clears it.
	 */
	private boolean closeTxnVar = false;
	private IResource bfgResource;
	/**
	 * When true, each step's init code is emitted as its own init<step>() method that init() calls
	 * in step order; when false, all steps share one init() body.
	 */
	private boolean splitInit;

	/**
	 * Generated method bodies captured in getFullCode for the StartFatom and EndFatom steps and
	 * exposed through getters. generateGroupCode resets the first two to null before each group.
	 */
	private String methodGetStartFatomCode ;
	private String methodGetEndFatomCode ;
	private String populateAndGetEndFatom ;  
	 /**
	  * Per-step buffer, replaced at the start of generateProcessCode, collecting the input-mapping
	  * code for values that come from other steps. For an EndFatom step it is emitted inside the
	  * generated endFatomPreRequisit method rather than inline in process().
	  */
	 private StringBuilder externalInput = new StringBuilder();

	/**
	 * When set, the next step that is not a start step begins with a pickupSubProcessData(env,
	 * state) call and the flag is cleared; getFullCode also clears it once the class is built.
	 */
	private boolean pickData ; 
	/**
	 * Body of the generated pickupSubProcessData method; reset to "" after each group is built so
	 * it applies to one group only.
	 */
	private String subProcessData = "";

	/**
	 * Warnings that CodeGenUtil.isFixableProblem accepts, gathered during compilation and later
	 * passed to CodeGenUtil.quickFixFixableProblems.
	 */
	private final ArrayList<IProblem> fixableProblems = new ArrayList<IProblem>();

	public static final String LINESEP = System.getProperty("line.separator");

	private final IResourceNamesHelper resourceNamesHelper;

	private IBpdesignerPluginServerConnection serverConnection;
	private IProductHelper productHelper;
	private CodeGenPluginsProvider codeGenPluginsProvider;
	private ISubsystemFactoryRegistry registry;
	private final IMessagingManager messagingManager;
	
	private static final String IN_STRING = "In";
	private static final String OUT = "Out";
	private static final String MICROFLOW_CLASS_NAME_PREFIX = "_MF";
	private static final String NULL_STRING = "null";
	private static final String STATE_SET = " state.setExecutionPoint(";
	private TypeFactory typeFactory = null;
	/**
	 * Counter for this instance's convertVectorToCollection_N methods; each conversion increments
	 * it and stores the method body under the new value in vectorToCollCodeList.
	 */
	private int vectToCollMethodCount = 0 ;
	/**
	 * Static, so the numbering of convertCollectionToVector_N methods is shared by every instance;
	 * generateGroupCode sets it back to zero before each group so numbering restarts at 1.
	 */
	private static int collToVectMethodCount = 0;
	/**
	 * Maps the Integer counter value N to the body of convertVectorToCollection_N; getFullCode
	 * looks up every value from 1 to the counter, so each number must have an entry.
	 */
	private HashMap vectorToCollCodeList = new HashMap();
	/**
	 * Static map from counter value N to the complete source, header included, of
	 * convertCollectionToVector_N; an entry written again under the same number replaces the
	 * earlier body.
	 */
	private static HashMap collToVectorCodeList = new HashMap();
	private boolean mapEisCollectionBftcVector;
	/**
	 * Static flag set when an input of the current step is converted with
	 * convertCollectionToVector_N. Cleared at the start of each step and in generateGroupCode's
	 * finally block; while set, createCollectionToVectorMethod copies every leaf child into the
	 * row table.
	 */
	private static boolean hiddenTagFlag = false;
	/**
	 * Maps the unique key of a JAVA_OBJECT destination to the complex collection attribute mapped
	 * into it, so converters can find the element class and child list for an any-type value.
	 */
	private final HashMap<String, Attribute> anyTypeDataTypeMap = new HashMap<String, Attribute>();
	/**
	 * When false, generated getters and setters are wrapped in null checks and optional values get
	 * BFUndefined entries; changed through setDefaultOptionValue and passed on to most CodeGenUtil
	 * calls.
	 */
	private boolean supportDefaultDataTypeElements = true;
	public static final int ARTEFACT_NOT_PUBLISHED_ERROR_CODE = -2633;
	public static final String COLON_SPACE = ": ";
	public static final String NOT_PUBLISHED = " not published!";
	private static final String NOT_REGISTERED = " not registered.";
	private static final String ALTERNATE_FLOW_SUBSYTEM = "Alternate Flow Event Subsytem ";
	/**
	 * Static map from an input's unique key to the counter value of the
	 * convertCollectionToVector_N method generated for it in the current step; rebuilt at the
	 * start of every generateProcessCode call.
	 */
	private static HashMap<String, Integer> collToVecMapInfo = null;
	/**
	 * Generated class name of the extension-schema type being processed, set only while any-type
	 * converter code is generated and reset to "" afterwards.
	 */
	private static String anyTypeComplexTypeName = "";
	/**
	 * Names of any-type children flagged with property "517" that getVectorToCollectionMethodBody
	 * filled from the UserDefinedFields object.
	 */
	private static ArrayList<String> udfAnyTypeName = new ArrayList<String>();
	private static final transient Log LOG = LogFactory.getLog(GroupCodeGenerator.class);
	private static final String OPEN_BRACKET = "(";
	private static final String CLOSED_BRACKET = ")";
	private static final String BRACKETS_SEMICOLON = "();";
	private static final String QUOTE = "\"";
	private static final String COMMA_SPACE = ", ";
	private static final String QUOTE_COMMA_SPACE = "\", ";
	private static final String QUOTE_COMMA = "\",";
	private static final String CUSTOM_KEY = "customKey";
	private static final String VECTOR_TABLE = "VectorTable";
	private static final String CONVERT_COLLECTION_TO_VECTOR_UNDERSCORE = "convertCollectionToVector_";
	private static final String STATE_STORE_DYNAMIC_DATA = "state.storeDynamicData(\"";
	private static final String QUOTE_BRACKET = "\")";
	private static final String PEEK = "peek";
	private static final String POP = "pop";
	private static final String DYNAMIC_DATA_QUOTE = "DynamicData(\"";
	private static final String DOUBLE_RIGHT_BRACKET_SEMICOLON = "));";
	private static final String UTILS_DOT_GET = "Utils.get";
	private static final String VALUE_BRACKET = "Value(";
	private static final String DOT = ".";
	private static final String DOT_SET = ".set";
	private static final String IF_BRACKET = "if(";
	private static final String GET = "get";
	private static final String DOT_GET = ".get";
	private static final String BOID = "BOID";
	private static final String DOT_GRP = ".GRP_";
	private static final String QUOTE_BRACKET_QUOLON = "\"):";
	private static final String NOT_EQUALTO_NULL_THEN = " != null ? ";
	private static final String ELSE_CURLYBRACKET = "else {";
	private static final String ROW_MAP_DOT_GET = "rowMap.get(\"";
	private static final String JAVA_OBJECT = "JAVA_OBJECT";
	private static final String TAG = "Tag";
	private static final String DOT_PUT = ".put(";
	private static final String END_TAGCOLL = "var_1_019_EndtagColl[row]";
	/**
	 * Static paging data keyed by destination unique key: a two-element array holding an optional
	 * sub-process step ID expression and the step ID. It is copied along mappings and read to emit
	 * getPagingStep calls.
	 */
	private static final HashMap<String, Object[]> MAPPING_INFO = new HashMap<String, Object[]>();
	
	/**
	 * Keeps the collaborators and pulls the server connection, product helper and plugin provider
	 * out of the dependencies object, so that object must already hold them.
	 */
	public GroupCodeGenerator(String bpID, IProgressMonitor monitor, MappingAnalyser analyser,
			BPCodeGeneratorDependancies bpCodeGeneratorDependancies, 
			IResourceNamesHelper resourceNamesHelper,
			ISubsystemFactoryRegistry subsystemFactoryRegistry, IMessagingManager messagingManager, TypeFactory typeFactory) {
		super();
		this.bpID = bpID;
		this.monitor = monitor;
		mappingAnalyser = analyser;
		this.bpCodeGeneratorDependancies = bpCodeGeneratorDependancies;
		splitInit = false;
		this.resourceNamesHelper = resourceNamesHelper;

		this.serverConnection = bpCodeGeneratorDependancies.getBpdesignerPluginServerConnection();
		this.productHelper = bpCodeGeneratorDependancies.getProductHelperImpl();
		this.codeGenPluginsProvider = bpCodeGeneratorDependancies.getCodeGenPluginsProvider();
		this.registry = subsystemFactoryRegistry;
		this.messagingManager = messagingManager;
		this.typeFactory = typeFactory;
	}
	
	protected GroupCodeGenerator(String bpID, IProgressMonitor monitor,
			MappingAnalyser analyser, BPCodeGeneratorDependancies bpCodeGeneratorDependancies,
			IResourceNamesHelper resourceNamesHelper,
			ISubsystemFactoryRegistry subsystemFactoryRegistry, IMessagingManager messagingManager) {
		// Same as the public constructor but uses the default TypeFactory.
		this(bpID, monitor, analyser, bpCodeGeneratorDependancies, resourceNamesHelper, subsystemFactoryRegistry, messagingManager, TypeFactory.getDefaultValue());
	}
	/**
	 * Builds the group class and stores it. With bpID "P1" and counter 3 the class is "_MFP1_3".
	 * Inside Eclipse the source goes into a compilation unit with this object as problem
	 * requestor, is committed, and fixable warnings are quick-fixed; otherwise it is written to
	 * <project>src/<package path>/<class>.java. A JavaModelException is logged and counted as an
	 * error instead of thrown; any other exception is rethrown after the working copy is dropped.
	 * The finally block resets shared converter state for the next group.
	 */
	public void generateGroupCode(ArrayList<Wrapper> steps, int counter, String populateStateCode,
			HashMap<Object, Wrapper> groupStepsbyID, HashMap<Object, Wrapper> allStepsByID, String returnGrpVar)
			throws CodeBytesLimitBurstException,Exception {
		ICompilationUnit unit = null;
		methodGetStartFatomCode = null;
		methodGetEndFatomCode = null;
		StringBuffer fullCode = null;
		File file = null;
		try {
			String bpClassName = MICROFLOW_CLASS_NAME_PREFIX + bpID + '_' + counter;
			// Converter numbering restarts at 1 for each class, so method names such as
			// convertCollectionToVector_1 never depend on earlier groups.
			vectToCollMethodCount = 0;
			collToVectMethodCount = 0;
			fullCode = getFullCode(steps, counter, populateStateCode, groupStepsbyID, allStepsByID, returnGrpVar, bpClassName);

			if (!BpdesignerPlugin.isNonEclipse()) {
				// Passing this object makes the compilation unit report its problems to
				// acceptProblem, which fills errorCount, warningCount and fixableProblems.
				unit = bpCodeGeneratorDependancies.getGroupCompilationUnit(bpClassName, this, typeFactory);
				unit.getBuffer().setContents(fullCode.toString());
				unit.commitWorkingCopy(true, null);
				unit.discardWorkingCopy();
				// quickFixFixableProblems returns a count that is subtracted, so warnings it fixes
				// are not reported. fixableProblems was cleared inside getFullCode, so the list
				// only holds this unit's problems.
				warningCount -= CodeGenUtil.quickFixFixableProblems(fixableProblems
						.toArray(new IProblem[fixableProblems.size()]), unit);
				unit.getCorrespondingResource().clearHistory(null);	
			}else{
				// Outside Eclipse the generated source is written straight into the project's src folder
				String bpPackageName = typeFactory.getBpPackageName().replace('.', '/')
						+ "/"; 
				// The project name is joined directly to "src/", so it must already end with a
				// path separator to name a directory.
				file = new File(typeFactory.getProjectName() + "src/"
						+ bpPackageName + bpClassName + ".java");

				FileWriter fstream = new FileWriter(file);
				BufferedWriter out = new BufferedWriter(fstream);

				try {
					out.write(fullCode.toString());
				} finally {
					// Closing the writer in finally flushes and releases the file even when the
					// write fails.
					out.close();
				}
			}
			

		} 
		
		catch (JavaModelException e) {
			
			// The stack trace array is what is logged; the failure only shows up through
			// errorCount.
			LOG.debug(e.getStackTrace());
			errorCount++;
			if (unit != null)
				unit.discardWorkingCopy();

		} catch (Exception e1) {
			if (unit != null)
				unit.discardWorkingCopy();
			throw e1;
		}
		finally{
			// These resets run on success and failure alike; hiddenTagFlag and the CodeGenUtil
			// counters are static, so leaving them set would carry into the next group.
			CodeGenUtil.setVectToCollMethodCount(0);
			CodeGenUtil.setVectorToCollCodeList(new HashMap());
			hiddenTagFlag = false;
			if(fullCode!= null){
			// The buffer is emptied before being dropped so its large character array can be
			// reclaimed at once.
			fullCode.delete(0, fullCode.length());
			}
			fullCode = null;
			unit = null;
			Runtime runTime = Runtime.getRuntime();
			// An explicit garbage collection is requested after every group.
			runTime.gc();

		}
	}

    

    /**
     * Builds the complete source of the generated group class from its steps.
     *
     * @param steps
     * @param counter
     * @param populateStateCode
     * @param groupStepsbyID
     * @param allStepsByID
     * @param returnGrpVar
     * @param bpClassName
     * @return
     * @throws CodeProviderException
     * @throws CoreException
     * @throws Exception
     * @throws BankFusionException
     */
    private StringBuffer getFullCode(ArrayList<Wrapper> steps, int counter, String populateStateCode,
            HashMap<Object, Wrapper> groupStepsbyID, HashMap<Object, Wrapper> allStepsByID, String returnGrpVar,
            String bpClassName) throws CodeProviderException, CoreException, Exception, BankFusionException {
        // Stay the text "null" until a StartFatom or EndFatom step is seen; then they hold that
        // step's activity variable, so getStartFatom and getEndFatom return it. endFatomVar also
        // decides whether error-response code is generated.
        String startFatomVar = "null";
        String endFatomVar = "null";
        Wrapper fatom = null;
        // Only the class header is written here; the package, type comment, file comment and
        // imports are inserted at the front once the body is complete.
        StringBuffer fullCode = new StringBuffer(1000);
        fullCode.append(LINESEP).append("public class " + bpClassName + " extends ActivityGroup  {").append(LINESEP);
        String parentTask = "Generating Group Code " + bpClassName;
        monitor.subTask(parentTask);
        StringBuffer codeBlock = new StringBuffer(2000);
        StringBuffer udfEisTagsCode = new StringBuffer(2000);
        StringBuffer udfCodeBlock = new StringBuffer(2000);
        StringBuffer stepData = new StringBuffer(2000);
        StringBuffer handleBusinessEventMethodBody = new StringBuffer();
        Stack<String> codeStack = null;
        Stack<Object> declCodeStack = null;
        Map<Object, Object> imports = new HashMap<Object, Object>();
        addImportsPackage(imports);
        StringBuffer incomingMsgCode = new StringBuffer(1000);
        // One StepDelta collects declaration, init and tag-property code; it is shared by all
        // steps unless splitInit replaces it after each step.
        StepDelta delta = new StepDelta(serverConnection, productHelper, codeGenPluginsProvider);
        // Index of the incoming message found in a step's message list; it is not reset per step.
        // If it stays -1 the generated getIncomingMsgDescriptor returns null.
        int foundincmsg = -1;

        String lastFatom = "";
        String lastActivityStep = "";
        boolean lastStep = false;
        closeTxnVar = false;
        StringBuffer declcodeSB = new StringBuffer();
        StringBuffer codeSB = new StringBuffer();
        StringBuffer initSB = new StringBuffer();
        StringBuffer inTagPropCodeSB = new StringBuffer();
        IStepCodeProvider provider = null;
        Object resourceID = null;
        StringBuffer errorMsgCodeBlock = new StringBuffer();
        ErrorResponseCodeGenerator errorResponseCodeGenerator = new ErrorResponseCodeGenerator();
        // Declares the repositoryService field the generated setEisTagMappings calls pass along.
        fullCode.append(createRepositoryServiceReference());
        for (int i = 0; i < steps.size(); i++) {
            fatom = steps.get(i);
            // createVarName with prefixes "step" and "activityStep" gives the two field names for
            // the step; after the loop they hold the last step's names, and process() returns the
            // last activity step.
            lastFatom = CodeGenUtil.createVarName("step", fatom, false);
            lastActivityStep = CodeGenUtil.createVarName("activityStep", fatom, false);

            lastStep = i == steps.size() - 1;
            monitor.subTask(new StringBuilder().append(parentTask).append("\n").append("Generating init code for ")
                    .append(fatom.getName()).toString());
            provider = CodeGenUtil.getCodeProvider(fatom, "Step", resourceNamesHelper);
            // The text values "2" and "4" are passed as the type list to getDeclareCode for the
            // step field's declaration.
            ArrayList types = new ArrayList();
            types.add(Integer.toString(2));
            types.add(Integer.toString(4));
            fullCode.append(LINESEP).append(provider.getDeclareCode(fatom, types)).append(' ').append(lastFatom).append(
                    ';');
            fullCode.append(LINESEP).append("ActivityStep ").append(lastActivityStep).append(';');
            fullCode.append(LINESEP);
            // Property "300" holds the resource ID; it selects the special handling for the
            // StartFatom and EndFatom steps here and in generateProcessCode.
            resourceID = fatom.getProperty("300");
            if (("StartFatom").equals(resourceID)) {
                //----code to add for  getStartFatom
                StringBuffer buffer5 = new StringBuffer(30);
                // The generated getStartFatom body fetches the static instance of this class by
                // its fully qualified name through StaticMFFactory, initialises it and returns its
                // start step.
                buffer5.append(LINESEP).append(
                        "ActivityGroup grp = (new StaticMFFactory()).getStaticGroup(\""
                                + bpCodeGeneratorDependancies.getBpPackageName(typeFactory) + '.' + bpClassName
                                + "\", env);");
                buffer5.append(LINESEP).append(" grp.init(env);");
                buffer5.append(LINESEP).append(" return grp.getStartFatom();");
                methodGetStartFatomCode = buffer5.toString();

                startFatomVar = lastActivityStep;
            }
            else if (("EndFatom").equals(resourceID)) {
                //----code to add for  getEndFatom
                StringBuffer buffer5 = new StringBuffer();
                buffer5.append(LINESEP).append(
                        "ActivityGroup grp = (new StaticMFFactory()).getStaticGroup(\""
                                + bpCodeGeneratorDependancies.getBpPackageName(typeFactory) + '.' + bpClassName
                                + "\", env);");
                buffer5.append(LINESEP).append(" grp.init(env);");
                buffer5.append(LINESEP).append(" return grp.getEndFatom();");
                methodGetEndFatomCode = buffer5.toString();
                endFatomVar = lastActivityStep;
                //----code to add for  populateAndGetEndFatom
                buffer5 = new StringBuffer();
                buffer5.append(LINESEP).append(
                        "ActivityGroup grp = (new StaticMFFactory()).getStaticGroup(\""
                                + bpCodeGeneratorDependancies.getBpPackageName(typeFactory) + '.' + bpClassName
                                + "\", env);");
                buffer5.append(LINESEP).append(" grp.init(env);");
                buffer5.append(LINESEP).append("grp.createErrorResponse(ei, getStateObject(), env);");
                buffer5.append(LINESEP).append("return grp.getEndFatom();");
                populateAndGetEndFatom = buffer5.toString();

            }
            StringBuffer extpCode = new StringBuffer();
            // This is appended inside the step loop, so the field declaration is emitted only for
            // the first step that carries UDF data.
            if (BPDUtil.isEIWithUDFData(fatom) && fullCode.indexOf(" udfInfo = new HashMap") < 0) {
                fullCode
                        .append(
                                "private static HashMap<String, UDFTagInformation> udfInfo = new HashMap<String, UDFTagInformation>();")
                        .append(LINESEP);
            }
            //Check if the step contain branching and retrive data delta accordingly
            if (BPDUtil.isEIWithBreakFatom(fatom)) {
                ArrayList list = (ArrayList) fatom.getProperty("101");
                if ((list != null) && (list.isEmpty() == false)) {
                    for (int j = 0; j < list.size(); j++) {
                        MessageDescriptorWrapper descriptor = (MessageDescriptorWrapper) list.get(j);
                        if ((descriptor.isIncoming() == false) && (descriptor.isRequest() == true)
                                && (descriptor.getTimeOutPeriod() < 0) && (j + 1 < list.size())) {
                            // getIncomingMsgCodeFromPlugins message
                            getIncomingMsgCodeFromPlugins((MessageDescriptorWrapper) list.get(j + 1), descriptor, fatom,
                                    incomingMsgCode, imports);
                            foundincmsg = j + 1;
                            if (descriptor.getDataRepresentation().equalsIgnoreCase("DEVICE")) {
                                generateExtPointsCode((Map) fatom.getProperty("021"), extpCode,
                                        imports);
                            }
                        }
                    }
                }
                Object removedObj = null;
                if (foundincmsg > -1) {
                    // The incoming message is taken out of the list while the delta is detected
                    // and then added back, at the end of the list rather than its old position.
                    removedObj = list.remove(foundincmsg);
                }
                // Extension point code is handed to the delta only when more than one character
                // was produced.
                if (extpCode.length() > 1) {
                    delta.setExtensionPoint(extpCode.toString());

                }
                // The branching path uses ResourceNamesHelper.getInstance() instead of the
                // injected helper.
                delta.detectDelta(fatom, ResourceNamesHelper.getInstance(), supportDefaultDataTypeElements, bpClassName);
                if (removedObj != null) {
                    list.add(removedObj);
                }
            }
            else {
                delta.detectDelta(fatom, resourceNamesHelper, supportDefaultDataTypeElements, bpClassName);
            }
            //retriving the output from Delta
            codeStack = delta.getCodeStack();
            declCodeStack = delta.getDeclCodeStack();
            Stack<String> inTagPropStack = delta.getTagPropertyStack();
            imports.putAll(delta.getImports());
            
           
            // Popping the stacks emits their entries in the reverse of the order StepDelta pushed
            // them.
            while (!declCodeStack.empty()) {
                declcodeSB.append(declCodeStack.pop().toString());
            }
            while (!codeStack.empty()) {
                codeSB.append(codeStack.pop().toString());
            }
            while (!inTagPropStack.empty()) {
                inTagPropCodeSB.append(inTagPropStack.pop());
            }

            // With splitInit, a step variable stepA yields a method initstepA() holding
            // declarations, code and tag-property code, and init() gets the call " initstepA();".
            // The buffers and StepDelta are renewed so the next step starts empty.
            if (splitInit) {
                declcodeSB.append(codeSB.toString());
                declcodeSB.append(inTagPropCodeSB.toString());
                fullCode.append(LINESEP).append("public void init").append(lastFatom).append("(){").append(LINESEP);
                fullCode.append(CodeGenUtil.formatCode(declcodeSB.toString()));
                fullCode.append(LINESEP).append('}').append(LINESEP);
                initSB.append(LINESEP).append(" init").append(lastFatom).append("();");
                declcodeSB = new StringBuffer();
                codeSB = new StringBuffer();
                inTagPropCodeSB = new StringBuffer();
                delta = new StepDelta(serverConnection, productHelper, codeGenPluginsProvider);
            }
            generateProcessCode(fatom, codeBlock, lastStep, groupStepsbyID, allStepsByID, provider, stepData,
                    errorResponseCodeGenerator, udfCodeBlock, udfEisTagsCode, handleBusinessEventMethodBody);
            // endFatomVar is set in the same iteration, so error-response code is added for the
            // EndFatom step itself and every step after it.
            if ((!endFatomVar.equals("null"))) {
                errorResponseCodeGenerator.addErrorResponseCode(fatom, errorMsgCodeBlock, endFatomVar);
            }
            provider = null;
            fatom = null;
        }
        // Without splitInit, init() holds all declarations first, then all code, then all
        // tag-property code.
        if (!splitInit) {
            declcodeSB.append(codeSB.toString());
            declcodeSB.append(inTagPropCodeSB.toString());
            initSB = declcodeSB;
        }
        // process() ends by setting the execution point to the caller's return-group expression
        // and the last execution point to the group counter, then returns the last step's activity
        // variable.
        codeBlock.append(LINESEP).append(" state.setExecutionPoint(" + returnGrpVar + ");");
        codeBlock.append(LINESEP).append(" state.setLastExecutionPoint(" + counter + ");");
        codeBlock.append(LINESEP).append(" return " + lastActivityStep + ';');
        fullCode.append(LINESEP).append("public void init(BankFusionEnvironment env) throws BankFusionException {")
                .append(LINESEP);
        fullCode.append(CodeGenUtil.formatCode(initSB.toString()));
        fullCode.append(LINESEP).append('}').append(LINESEP);
        fullCode
                .append(LINESEP)
                .append("public Object process(MFState state, BankFusionEnvironment env) throws BankFusionException {")
                .append(LINESEP);
        fullCode.append(CodeGenUtil.formatCode(codeBlock.toString()));
        

        fullCode.append(LINESEP).append('}').append(LINESEP);
        fullCode.append(CodeGenUtil.formatCode(udfCodeBlock.toString()));

        // Emits convertVectorToCollection_1 up to convertVectorToCollection_N from this instance's
        // map, wrapping each stored body in a method header.
        if (getVectToCollCount() > 0 && !vectorToCollCodeList.isEmpty()) {
            for (int i = 1; i <= getVectToCollCount(); i++) {
                fullCode.append(LINESEP).append("private Object convertVectorToCollection_").append(i).append(
                        "(VectorTable table) {").append(LINESEP);
                fullCode.append(CodeGenUtil.formatCode(vectorToCollCodeList.get(i).toString()));
                fullCode.append(LINESEP).append('}').append(LINESEP);
            }
        }
        // The "Pop" converters come from CodeGenUtil's own counter and map, which
        // generateGroupCode resets in its finally block.
        if (CodeGenUtil.getVectToCollMethodCount() > 0 && CodeGenUtil.getVectorToCollCodeList().size() > 0) {
            for (int i = 1; i <= CodeGenUtil.getVectToCollMethodCount(); i++) {
                fullCode.append(LINESEP).append("private Object convertVectorToCollectionPop_").append(i).append(
                        "(VectorTable table) {").append(LINESEP);
                fullCode.append(CodeGenUtil.formatCode(CodeGenUtil.getVectorToCollCodeList().get(i).toString()));
                fullCode.append(LINESEP).append('}').append(LINESEP);
            }
        }
        // Sub-process converters are emitted here and their counter and map are cleared at once,
        // so they appear in exactly one class.
        if (CodeGenUtil.getVectToCollMethodSubProcessCount() > 0
                && CodeGenUtil.getVectorToCollCodeSubProcs().size() > 0) {
            for (int i = 1; i <= CodeGenUtil.getVectToCollMethodSubProcessCount(); i++) {
                fullCode.append(LINESEP).append("private Object convertVectorToCollectionSubProcess_").append(i)
                        .append("(VectorTable table) {").append(LINESEP);
                fullCode.append(CodeGenUtil.formatCode(CodeGenUtil.getVectorToCollCodeSubProcs().get(i).toString()));
                fullCode.append(LINESEP).append('}').append(LINESEP);
            }
            CodeGenUtil.setVectToCollMethodSubProcessCount(0);
            CodeGenUtil.setVectorToCollCodeSubProcs(new HashMap());
        }

        // Collection-to-vector bodies already include their method header and return statement, so
        // they are appended as they are.
        if (getCollToVectCount() > 0 && !collToVectorCodeList.isEmpty()) {
            for (int i = 1; i <= getCollToVectCount(); i++) {
                fullCode.append(CodeGenUtil.formatCode(collToVectorCodeList.get(i).toString()));
            }
        }
        if (CodeGenUtil.getCollToVectMethodSubProcessCount() > 0
                && CodeGenUtil.getCollToVectCodeSubProcessList().size() > 0) {
            for (int i = 1; i <= CodeGenUtil.getCollToVectMethodSubProcessCount(); i++) {
                fullCode.append(CodeGenUtil.formatCode(CodeGenUtil.getCollToVectCodeSubProcessList().get(i).toString()));
            }
            CodeGenUtil.setCollToVectMethodSubProcessCount(0);
            CodeGenUtil.setCollToVectCodeSubProcessList(new HashMap());
        }

        // stepData holds the setStepData method built for a start step with a BS message.
        fullCode.append(CodeGenUtil.formatCode(stepData.toString()));
        fullCode.append(LINESEP).append(
                "public void populateStateObject(Map dataMap, MFState state) throws BankFusionException {").append(
                LINESEP);
        fullCode.append(CodeGenUtil.formatCode(populateStateCode));
        fullCode.append(LINESEP).append('}').append(LINESEP);
        fullCode
                .append(LINESEP)
                .append(
                        "public void pickupSubProcessData(BankFusionEnvironment env, MFState stateObject) throws BankFusionException {")
                .append(LINESEP);
        fullCode.append(CodeGenUtil.formatCode(subProcessData));
        fullCode.append(LINESEP).append('}').append(LINESEP);
        fullCode.append(LINESEP).append("public ActivityStep getStartFatom() {").append(LINESEP);
        fullCode.append(CodeGenUtil.formatCode("\n return " + startFatomVar + ';'));
        fullCode.append(LINESEP).append('}').append(LINESEP);

        fullCode.append(LINESEP).append("public ActivityStep getEndFatom() {").append(LINESEP);
        fullCode.append(CodeGenUtil.formatCode("\n return " + endFatomVar + ';'));
        fullCode.append(LINESEP).append('}').append(LINESEP);
        // Without an incoming message the generated getIncomingMsgDescriptor returns null.
        if (foundincmsg == -1) {
            incomingMsgCode = new StringBuffer("return null;");
        }
        fullCode.append(LINESEP);
        fullCode
                .append(
                        "public MessageDescriptor getIncomingMsgDescriptor(BankFusionEnvironment env) throws BankFusionException {")
                .append(LINESEP);
        fullCode.append(CodeGenUtil.formatCode(incomingMsgCode.toString()));
        fullCode.append(LINESEP).append('}').append(LINESEP);
        fullCode.append(LINESEP).append("public int determineBranchingNo(HandleableException ex) {").append(LINESEP);
        // The branching method gets the alternate-flow switch built during the steps, or returns
        // -1 when no step had alternate flows.
        if ((handleBusinessEventMethodBody != null) && (handleBusinessEventMethodBody.length() > 0)) {
            fullCode.append(CodeGenUtil.formatCode(handleBusinessEventMethodBody.toString()));
            handleBusinessEventMethodBody = null;
        }
        else {
            fullCode.append(LINESEP).append("return -1;");
        }
        fullCode.append(LINESEP).append('}').append(LINESEP);
        fullCode.append(errorResponseCodeGenerator.getXmlResponseCodeBlock());
        fullCode.append(errorMsgCodeBlock);
        // resourceID still holds the last step's ID here, so endFatomPreRequisit is generated only
        // when the group ends with an EndFatom step; its body is the input code collected for that
        // step.
        if (("EndFatom").equals(resourceID)) {
            fullCode.append("private void endFatomPreRequisit(MFState state, BankFusionEnvironment env){");
            fullCode.append(externalInput);
            fullCode.append('}');
        }
        fullCode.append(LINESEP).append('}');
        // Counts and fixable problems are cleared before compilation so acceptProblem counts only
        // problems of this class.
        errorCount = 0;
        warningCount = 0;
        fixableProblems.clear();
        pickData = false;
        subProcessData = "";
        StringBuffer importsSB = new StringBuffer();

        // The imports come from a HashMap, so their order in the file is not fixed.
        Iterator importsIter = imports.keySet().iterator();
        while (importsIter.hasNext()) {
            importsSB.append(LINESEP).append("import ").append(importsIter.next().toString()).append(';');
        }

        //addding import statements to the final output
        fullCode.insert(0, importsSB.toString());
        StringBuffer packageName = new StringBuffer();
        packageName.append(LINESEP).append("package ").append(
                bpCodeGeneratorDependancies.getBpPackageName(typeFactory)).append(';');
        fullCode.insert(0, packageName.toString());
        fullCode.insert(0, CodeGenUtil.getTypeComment());

        fullCode.insert(0, CodeGenUtil.getFileComment());

        codeStack = null;
        declCodeStack = null;

        return fullCode;
    }

    /**
     * Asks every code generation plugin for incoming-message code. A plugin that writes nothing is
     * skipped; the others' code is appended in plugin order between "CODE GEN BY PLUGIN" marker
     * comments naming the plugin.
     */
    private void getIncomingMsgCodeFromPlugins(MessageDescriptorWrapper inMsg, MessageDescriptorWrapper outMsg,
            Wrapper fatom, StringBuffer code, Map imports) throws CoreException {
        final List<CodeGenerator> plugins = bpCodeGeneratorDependancies.getCodeGenPluginsProvider().getCodeGenPlugins();
        Iterator<CodeGenerator> iterator = plugins.iterator();
        CodeGenerator codeGen = null;
        StringBuffer pluginCode = null;
        while (iterator.hasNext()) {
            codeGen = iterator.next();
            StringBuffer initCode = new StringBuffer();
            codeGen.generateIncomingMsgCode(inMsg, outMsg, fatom, initCode, imports, supportDefaultDataTypeElements);
            if (initCode.length() < 1) {
                continue;
            }
            pluginCode = new StringBuffer();
            pluginCode.append(CodeGenerator.LINESEP);
            pluginCode.append("//CODE GEN BY PLUGIN \"").append(codeGen.getName()).append('"');
            pluginCode.append(initCode);
            pluginCode.append(CodeGenerator.LINESEP);
            pluginCode.append("//END CODE GEN BY PLUGIN \"").append(codeGen.getName()).append('"');
            code.append(pluginCode.toString());
        }
    }

    /**
     * Builds a setStepData method that returns early when the environment has no passed data. For
     * each complex in-tag it casts the value stored under the parent attribute name, applies init
     * code for every mapping key with the same parent, and stores it back. The "019" and "022"
     * tables must both exist.
     */
    private String getSetCodeForStepData(Wrapper fatom) {
        StringBuffer buffer = new StringBuffer(216);
        buffer.append("\n").append("  private void setStepData(BankFusionEnvironment env, ActivityStep step) {")
                .append("\n").append("Map passedData = env.getPassedData();").append("\n").append(
                        "if (passedData == null)").append("\n").append("return ; //Nothing To Do").append("\n").append(
                        "Map stepInputTags = step.getInTags();").append("\n").append("\n");
        Hashtable inTags = (Hashtable) fatom.getProperty("019");
        Hashtable mapping = (Hashtable) fatom.getProperty("022");
        Iterator itr = inTags.keySet().iterator();
        Object key = null;
        Attribute attr = null;
        String complexVarName = null;
        String parentName = null;
        String mapperKey = null;
        while (itr.hasNext()) {
            key = itr.next();
            attr = (Attribute) inTags.get(key);
            parentName = (String) attr.getProperty("004");
            if (DataType.COMPLEX.equals(attr.getDataType()))
            {
                Iterator keyItr = mapping.keySet().iterator();
                complexVarName = CodeGenUtil.getVarName(attr.getUniqueKey());
                buffer.append(attr.getProperty("393")).append(" ").append(complexVarName).append("=")
                        .append('(').append(attr.getProperty("393")).append(')').append(" ")
                        .append("stepInputTags.get(").append("\"").append(BPCodeGenHelper.getParentAttrName(parentName))
                        .append("\"").append(");");
                while (keyItr.hasNext()) {
                    mapperKey = (String) keyItr.next();
                    if (parentName.equals(BPCodeGenHelper.getParentAttrName(mapperKey))) {
                        buffer.append(CodeGenUtil.getComplexTypeInitCodeForBS(attr, complexVarName,
                                getQualifiedPath(mapperKey)));
                    }
                }
                buffer.append("stepInputTags.put(\"" + BPCodeGenHelper.getParentAttrName(parentName) + "\",").append(
                        complexVarName).append(");");
            }

        }
        buffer.append('}').append("\n");
        return buffer.toString();

    }

    /**
     * Drops the first two ':'-separated tokens and rejoins the rest, so "a:b:c:d" gives "c:d".
     * With fewer than three tokens the buffer is empty and deleteCharAt(-1) throws
     * StringIndexOutOfBoundsException.
     */
    private String getQualifiedPath(String path) {
        String[] arr = path.split(":");
        StringBuffer buffer = new StringBuffer();
        for (int i = 2; i < arr.length; i++) {
            buffer.append(arr[i]).append(":");
        }
        return buffer.deleteCharAt(buffer.length() - 1).toString();
    }

    /**
     * @task-param fatom - the block to be generated
     * @task-param codeBlock - where the java code is to be appended
     * @task-param lastStep - indicates whether this fatom is the last in the
     * group
     * @task-param codeProvider - an IStepCodeProvider instance
     */
    protected void generateProcessCode(Wrapper fatom, StringBuffer codeBlock, boolean lastStep, HashMap<? extends Object, ? extends Wrapper> groupStepsbyID,
            HashMap<? extends Object, ? extends Wrapper> allStepsByID, IStepCodeProvider codeProvider, StringBuffer stepData,
            ErrorResponseCodeGenerator errorResponseCodeGenerator, StringBuffer udfCodeBlock, StringBuffer udfEisTagsCode,
            StringBuffer handleBusinessEventMethodBody) throws BankFusionException {
        StringBuffer valueCode = new StringBuffer();
        StringBuffer anyTypeCode1 = new StringBuffer(48);
        StringBuffer anyTypeCode2 = new StringBuffer();
        boolean pagingSupport = false;
        // Rebuilt per step so only this step's inputs can reuse a recorded converter number in
        // generateSetEISTagValueCode.
        this.collToVecMapInfo = new HashMap<String, Integer>();
        hiddenTagFlag = false;
        // Remembers null-check lines already emitted for this step so repeated paths do not emit
        // them twice.
        List<String> prevList = new ArrayList<String>();
        List<String> fetchList = new ArrayList<String>();
        // Get the activity attributes
        String resourceID = (String) fatom.getProperty("300");
        // With paging, output vectors get their step ID set and storePagingStep is called after
        // the step runs.
        if (CodeGenUtil.doesActivityStepContainVectorWithPagingEnabled(fatom)) {
            pagingSupport = true;
        }
        boolean isEIStep = BPDUtil.isEIWithBreakFatom(fatom);
        HashMap mappersInput = mappingAnalyser.getMappersInput();
        String stepVarName = CodeGenUtil.createVarName("step", fatom, false);
        String activityStepVarName = CodeGenUtil.createVarName("activityStep", fatom, false);
        // Writing data to the Context manager
        boolean isStartFatom = false;
        // The start step reads its inputs from the passed data: setStepData for BS messages,
        // pickData, then setter code for each visible complex in-tag. Its process call is emitted
        // here because the later call logic skips start steps.
        if (resourceID.equals("StartFatom")) {
            isStartFatom = true;
            List msgList = (List) fatom.getProperty("101");
            if (null != msgList && !msgList.isEmpty()) {
                IMessageDescriptorWrapper messageDescriptorWrapper = (IMessageDescriptorWrapper) msgList.get(0);
                if (messageDescriptorWrapper.getDataRepresentation().equals("BS")) {
                    codeBlock.append(" setStepData(env, ").append(activityStepVarName).append(");");
                    stepData.append(getSetCodeForStepData(fatom));
                }
            }
            codeBlock.append(LINESEP + " pickData(env, " + activityStepVarName + "); Map stepInputTags =");
            codeBlock.append(activityStepVarName).append(".getInTags();");
            Hashtable tags = (Hashtable) fatom.getProperty("019");
            codeBlock.append(LINESEP);
            Enumeration inputTagsEnum = tags.keys();
            // Iterate input of start atom
            String generatedClassName = null;
            while (inputTagsEnum.hasMoreElements()) {
                String attrKey = (String) inputTagsEnum.nextElement();
                Attribute attr = (Attribute) tags.get(attrKey);
                if (attr != null && DataType.COMPLEX.equals(attr.getDataType()) && !attr.isHidden()) {
                    StringBuffer getCode = new StringBuffer();
                    generatedClassName = (String) attr.getProperty("393");
                    codeBlock.append(getComplexTypeSetterCode(getCode, generatedClassName, activityStepVarName, attr));
                }
            }
            codeBlock.append(LINESEP).append(' ').append(stepVarName).append('.').append(
                    codeProvider.getProcessMethodCall(fatom, activityStepVarName, stepVarName)).append(';');
        }

        else if (pickData) {
            codeBlock.append(LINESEP).append(" pickupSubProcessData(env, state);");
            pickData = false;
        }
        Hashtable inputTags = (Hashtable) fatom.getProperty("019");
        Hashtable outputTags = (Hashtable) fatom.getProperty("020");

        Hashtable mapping = (Hashtable) fatom.getProperty("022");
        Hashtable altFlows = (Hashtable) fatom.getProperty("369");
        Vector vQueryParameters = null;
        boolean isBosConnector = false;
        // For a BOSConnector step the query parameters of the "QueryObject" input are kept and
        // later turned into code through getBOSConnectorCode.
        if ("BOSConnector".equals(fatom.getProperty("300"))) {
            isBosConnector = true;
            Attribute attrTemp = (Attribute) inputTags.get("QueryObject");
            if (null != attrTemp) {
                Query objQuery = (Query) attrTemp.getProperty("111");
                vQueryParameters = objQuery.getQueryParameters();
            }
        }

        // Stores the code block for mappings to later steps.
        StringBuffer mapFurtherCode = new StringBuffer();
        // Stores the code blocks for same step mappings
        StringBuilder otherCode = new StringBuilder();
        StringBuffer priorityCode = new StringBuffer();
        // Reset per step; an EndFatom step's code reaches the class through this field when
        // getFullCode writes endFatomPreRequisit.
        externalInput = new StringBuilder();
        Enumeration inputTagKeysEnum = inputTags.keys();
        DataType exprRtnType = null;
        // loop for input
        Hashtable msgMappings = null;
        Attribute msgInAttr = null;
        HashMap defaultValuesMap = new HashMap();
        String respCode = "";
        boolean isIncomingMsg = false;
        String className = null;

        boolean isMsgTypeRequestResponse = false;
        Hashtable reqRespMsgMappings = null;
        Attribute reqRespMsgInAttr = null;
        Hashtable reqRespMsgInTags = null;
        MessageDescriptorWrapper reqRespMsgDescriptor = null;
        ArrayList stepKeys = new ArrayList();
        boolean isASDAnyTypeCodeRequired = false;

        StringBuffer xmlMsgCodeBlock = new StringBuffer();
        ArrayList list = (ArrayList) fatom.getProperty("101");
        // For XML messages a two-entry list means request-response: the first descriptor supplies
        // the response mappings and in-tag, and the second becomes the main wrapper. With [req,
        // resp], reqResp* come from req and msgMappings from resp.
        if (list != null && !list.isEmpty()) {

            MessageDescriptorWrapper wrapper = (MessageDescriptorWrapper) list.get(0);
            if ("XML".equals(wrapper.getDataRepresentation())) {
                if (list.size() == 2) {
                    isMsgTypeRequestResponse = true;
                    reqRespMsgDescriptor = (MessageDescriptorWrapper) list.get(0);
                    reqRespMsgMappings = (Hashtable) reqRespMsgDescriptor.getProperty("022");
                    reqRespMsgInTags = (Hashtable) reqRespMsgDescriptor.getProperty("019");
                    if (reqRespMsgInTags != null && reqRespMsgInTags.size() > 0) {
                        reqRespMsgInAttr = (Attribute) reqRespMsgInTags.elements().nextElement();
                    }
                    wrapper = (MessageDescriptorWrapper) list.get(1);
                }
                msgMappings = (Hashtable) wrapper.getProperty("022");
                Hashtable msgInTags = (Hashtable) wrapper.getProperty("019");
                if (msgInTags != null && msgInTags.size() > 0) {
                    // Only the first element the Hashtable enumeration yields is used as the
                    // message attribute.
                    msgInAttr = (Attribute) msgInTags.elements().nextElement();
                    className = (String) msgInAttr.getProperty("393");
                    // For an incoming or request-response message, code builds the request object
                    // through getPopulatedCmplxObj into "<activityStepVar>_req", for example
                    // activityStepA_req, typed with the generated class when one is known.
                    if (wrapper.isIncoming() || isMsgTypeRequestResponse) {
                        isIncomingMsg = true;
                        String reqMsgVarName = activityStepVarName + "_req";
                        if (className != null) {
                            xmlMsgCodeBlock.append(className + " " + reqMsgVarName + "= (" + className + ")getPopulatedCmplxObj(env, ");
                            xmlMsgCodeBlock.append(className).append(".class);");
                        }
                        else {
                            xmlMsgCodeBlock.append("Object  " + reqMsgVarName + " = " + "getPopulatedCmplxObj(env, null);");
                        }
                    }
                }
            }
            if (BPDUtil.isEIWithUDFData(fatom)) {
                // wrapper may be the second message of a request-response pair at this point, so
                // its name is the one passed.
                codeBlock.append(LINESEP).append("setEisUDFTagMappings(\"").append(wrapper.getName()).append("\", udfInfo, ");
                codeBlock.append(activityStepVarName).append(',').append(stepVarName).append(", state, env, repositoryService );");
            }

        }

        StringBuffer tempCodeBlock = new StringBuffer();

        // For query and BOS connector steps the "mode" and "method" inputs must exist. Find
        // operations outside Create/Update pass the stored UDF query object to the step;
        // Create/Update copy every stored user-defined field into the step inputs, cutting names
        // at "#", so "F1#2" becomes "F1".
        if (resourceID.equals("QueryActivityStep") || resourceID.equals("BOSConnector")) {
            String mode = ((Attribute) inputTags.get("mode")).getValue().toString();
            String method = ((Attribute) inputTags.get("method")).getValue().toString();
            if (!mode.startsWith("Create") && !mode.startsWith("Update")) {
                if (method.startsWith("findByPrimaryKey") || method.startsWith("findByQuery")) {
                    codeBlock.append(LINESEP).append("String ").append(stepVarName).append("customKey=").append(stepVarName).append(
                            ".getF_IN_BOTYPEID().toUpperCase() + CommonConstants.CUSTOM_PROP;");
                    codeBlock.append(LINESEP).append("if (state.peekUdfData(").append(stepVarName).append("customKey)!=null) {");
                    codeBlock.append(LINESEP).append("UserDefinedFields res=(UserDefinedFields)state.peekUdfData(").append(stepVarName)
                            .append("customKey").append(");");
                    codeBlock.append(LINESEP).append(activityStepVarName).append(".setInTag(CommonConstants.UDF_QUERY_OBJECT, res);");
                    codeBlock.append(LINESEP).append('}');
                }
            }
            else {
                codeBlock.append(LINESEP).append("String ").append(stepVarName).append("customKey=").append(stepVarName).append(
                        ".getF_IN_BOTYPEID().toUpperCase() + CommonConstants.CUSTOM_PROP;");
                codeBlock.append(LINESEP).append("if (state.peekUdfData(").append(stepVarName).append("customKey)!=null) {");
                codeBlock.append(LINESEP).append("UserDefinedFields res=(UserDefinedFields)state.peekUdfData(").append(stepVarName)
                        .append("customKey").append(");");
                codeBlock.append(LINESEP).append("\tfor (UserDefinedFld data : res.getUserDefinedField()) {");
                codeBlock.append(LINESEP).append("String fieldName=data.getFieldName();");
                codeBlock.append(LINESEP).append("if(fieldName.contains(\"#\")){");
                codeBlock.append(LINESEP).append("\tfieldName=fieldName.substring(0,fieldName.indexOf(\"#\"));");
                codeBlock.append(LINESEP).append('}');
                codeBlock.append(LINESEP).append(stepVarName).append(".getInputTags().put(fieldName,data.getFieldValue());");
                codeBlock.append(LINESEP).append('}');
                codeBlock.append(LINESEP).append('}');
            }
        }
        // Scans the whole group once: one flag marks a table-loop start, the other any step whose
        // resource ID is not in ResourceID.getIDs().
        boolean isTableLoopInGroupFlag = false;
        boolean isactivityInGroupFlag = false;
        for (Object obj : groupStepsbyID.keySet()) {
            if (groupStepsbyID.get(obj).getResourceID().equals("StartComplexIterator")) {
                isTableLoopInGroupFlag = true;
            }
            else if (!ResourceID.getIDs().contains(groupStepsbyID.get(obj).getResourceID()))
                isactivityInGroupFlag = true;
        }
        // Opens the UDF lookup block for an activity step. The outer if stays open here; it is
        // closed where anyTypeCode2 is finished, after the any-type setters using res are
        // appended.
        if (!ResourceID.getIDs().contains(resourceID) && isactivityInGroupFlag) {
            anyTypeCode2.append(LINESEP).append("if (state.peekUdfData(").append(stepVarName).append("customKey)!=null) {");
            anyTypeCode2.append(LINESEP).append("UserDefinedFields res=(UserDefinedFields)state.peekUdfData(").append(stepVarName)
                    .append("customKey").append(");");
            anyTypeCode2.append(LINESEP).append("for (UserDefinedFld data : res.getUserDefinedField()) {");
            anyTypeCode2.append(LINESEP).append("String fieldName=data.getFieldName();");
            anyTypeCode2.append(LINESEP).append("if(fieldName.contains(\"#\")){");
            anyTypeCode2.append(LINESEP).append("fieldName=fieldName.substring(0,fieldName.indexOf(\"#\"));");
            anyTypeCode2.append(LINESEP).append('}');
            anyTypeCode2.append(LINESEP).append('}');
        }
        while (inputTagKeysEnum.hasMoreElements()) {
            Object key = inputTagKeysEnum.nextElement();
            // get the Attribute object for the key (subSystemName:modelName:name)
            Attribute baseAttr = (Attribute) inputTags.get(key);
            Attribute attr = baseAttr;
            String uniqueKey = attr.getUniqueKey();
            String stateKey = attr.getStepID() + "_" + attr.getName();

            // mapping table
            ArrayList inputMap = null;
            ArrayList<String> pathList = new ArrayList<String>();
            pathList.add(uniqueKey);
            // The any-type table is cleared so getAllComplexTypePath refills it for this attribute
            // alone.
            BPDUtil.getAnyType().clear();
            if (DataType.COMPLEX.equals(attr.getDataType()) && !attr.isHidden()) {
                BPDUtil.getAllComplexTypePath(pathList, attr);
            }
            if (DataType.EXPRESSION.equals(attr.getDataType())) {
                // The part after the first '-' of the expression return type is taken as the class
                // name: "x - a.b.C" gives "a.b.C". A complex return type also adds its child
                // paths.
                String retType = (String) attr.getProperty("089");
                String qualifiedName = null;
                if (retType != null && retType.indexOf('-') > 0) {
                    qualifiedName = retType.substring(retType.indexOf('-') + 1).trim();
                }
                else {
                    qualifiedName = retType;
                }
                if (null != qualifiedName) {
                    attr.setProperty("393", qualifiedName);
                    exprRtnType = Utils.convertExpReturnTypeToDataType(retType);
                    if (exprRtnType.equals(DataType.COMPLEX)) {
                        BPDUtil.getAllComplexTypePath(pathList, attr);
                    }
                }
            }
            Iterator<String> pathListItr = pathList.iterator();

            pathListItr = pathList.iterator();
            while (pathListItr.hasNext()) {
                uniqueKey = pathListItr.next().toString();
                // For each path, incoming messages get XML-to-attribute code; otherwise the
                // response code is computed, and respCode keeps the result for the path equal to
                // the first key in the first mapping list.
                if (isIncomingMsg) {
                    if (msgMappings != null && msgMappings.size() > 0) {
                        String strCode = getXMLMsgCode(attr, msgInAttr, msgMappings, uniqueKey, codeProvider, activityStepVarName,
                                stepVarName);
                        xmlMsgCodeBlock.append(strCode);
                    }
                }
                else {
                    if (msgMappings != null && msgMappings.size() > 0) {
                        String strCode = getXMLMsgResponseCode(attr, msgInAttr, msgMappings, uniqueKey, codeProvider, activityStepVarName,
                                stepVarName, defaultValuesMap);
                        String mappedMFMsgUniqueKey = (String) ((ArrayList) msgMappings.elements().nextElement()).get(0);
                        if (uniqueKey.equals(mappedMFMsgUniqueKey)) {
                            respCode = strCode == null ? "" : strCode;
                        }
                    }
                }
                // req-resp
                if (isMsgTypeRequestResponse && reqRespMsgMappings != null && reqRespMsgMappings.size() > 0) {

                    String strCode = getXMLMsgResponseCode(attr, reqRespMsgInAttr, reqRespMsgMappings, uniqueKey, codeProvider,
                            activityStepVarName, stepVarName, defaultValuesMap);
                    String mappedMFMsgUniqueKey = (String) ((ArrayList) reqRespMsgMappings.elements().nextElement()).get(0);
                    if (uniqueKey.equals(mappedMFMsgUniqueKey)) {
                        respCode = strCode == null ? "" : strCode;
                    }

                }

                // A mapped input other than QUERY is read from the state store written by its
                // sources.
                if (mappersInput.containsKey(uniqueKey) && !attr.getDataType().equals(DataType.QUERY)) {
                    boolean doPeek = false;
                    IterationScope correctScope = currentIterationScope;
                    // Inside an iteration values are peeked so later iterations still find them;
                    // outside they are popped. correctScope starts at the outermost enclosing
                    // scope.
                    if (currentIterationScope != null) {
                        correctScope = currentIterationScope.getOuterMost();
                        doPeek = true;
                    }
                    StringBuilder tmpBuffer = externalInput;
                    Iterator itr1 = ((ArrayList) mappersInput.get(uniqueKey)).iterator();

                    boolean hasSameStepMap = false;
                    boolean alwaysMapped = false;
                    boolean hasExprMapping = false;
                    while (itr1.hasNext()) {
                        Attribute srcAttr = (Attribute) itr1.next();
                        if (DataType.EXPRESSION.equals(srcAttr.getDataType())) {
                            hasExprMapping = true;
                        }
                        // A source on the same step needs no null check, and its code goes to
                        // otherCode; scanning stops at that source.
                        if (srcAttr.getStepID().equals(attr.getStepID())) {
                            hasSameStepMap = true;
                            alwaysMapped = true;
                            break;
                        }

                        // An any-type input fed by a complex collection is recorded for the
                        // converters.
                        if (DataType.JAVA_OBJECT.equals(attr.getDataType()) && DataType.COMPLEX.equals(srcAttr.getDataType())
                                && srcAttr.isCollection()) {
                            anyTypeDataTypeMap.put(attr.getUniqueKey(), srcAttr);
                        }

                        if (currentIterationScope != null) {
                            // A source outside the current scope moves correctScope to the first
                            // scope, walking outward, whose parent contains the source step and
                            // which descends from the outermost scope.
                            if (!currentIterationScope.hasStep(srcAttr.getStepID())) {
                                for (IterationScope tmpIterationScope = currentIterationScope; tmpIterationScope != null; tmpIterationScope = tmpIterationScope
                                        .getParentIteration()) {
                                    if ((tmpIterationScope.getParentIteration() != null)
                                            && tmpIterationScope.getParentIteration().hasStep(srcAttr.getStepID())
                                            && tmpIterationScope.isDescendent(correctScope)) {
                                        correctScope = tmpIterationScope;
                                        break;
                                    }
                                }
                            }

                        }
                        else {
                            if (!alwaysMapped) {
                                // Outside iterations, a source whose step the tree helper reports
                                // as 1 for executedBefore, with no property "051", counts as
                                // always mapped, so the read needs no null check.
                                if ((mappingAnalyser.getMFTreeHelper().executedBefore(srcAttr.getStepID(), attr.getStepID()) == 1)) {
                                    if (srcAttr.getProperty("051") == null) {
                                        alwaysMapped = true;
                                    }
                                }
                            }
                        }
                    }
                    if (correctScope != null) {
                        // The key is added to the chosen scope's descope list.
                        correctScope.addToDescopeList(uniqueKey);
                    }
                    if (hasSameStepMap) {
                        tmpBuffer = otherCode;
                    }
                    // Only use the state value when it is available
                    if (isAttributeNullCheckRequired(attr, alwaysMapped)) {
                        tmpBuffer.append(LINESEP).append("  if (state.peekDynamicData(\"").append(uniqueKey).append("\") != null) {");
                    }

                    // Activity steps record each key's prefix up to
                    // BPCodeGenHelper.getSecondColonPos; the first one later builds the boName
                    // lookup for UDF data.
                    if (!ResourceID.getIDs().contains(resourceID)
                            && !stepKeys.contains(uniqueKey.substring(0, BPCodeGenHelper.getSecondColonPos(uniqueKey)))) {
                        stepKeys.add(uniqueKey.substring(0, BPCodeGenHelper.getSecondColonPos(uniqueKey)));
                    }

                    // With a JAVA_OBJECT source, code checks the stored value's type: non-null
                    // values of the wrong class, or arrays longer than maxOccurs, raise a
                    // technical event naming the source step. Complex types use class "393",
                    // others their initial value's class, with "[]" added when maxOccurs is above
                    // 1 or -1.
                    Attribute mappedJavaAttr = getMappedJavaAttr((ArrayList) mappersInput.get(uniqueKey));
                    if (mappedJavaAttr != null) {
                        Attribute mappedAttr = attr;
                        if (DataType.COMPLEX.equals(attr.getDataType())) {
                            mappedAttr = BPDUtil.getChildComplexAttribute(attr, uniqueKey);
                            mappedAttr = (mappedAttr == null) ? attr : mappedAttr;
                        }
                        String genretaedClassName = null;
                        if (DataType.COMPLEX.equals(mappedAttr.getDataType())) {
                            genretaedClassName = mappedAttr.getProperty("393").toString();
                        }
                        else {
                            genretaedClassName = mappedAttr.getDataType().getInitialValue().getClass().getName();
                        }
                        // Array types
                        if (mappedAttr.getMaxOccurs() > 1 || mappedAttr.getMaxOccurs() == -1) {
                            genretaedClassName = genretaedClassName.concat("[]");
                        }

                        tmpBuffer.append(LINESEP).append("  if ( (null != state.peekDynamicData(\"").append(uniqueKey).append("\")) && ");
                        tmpBuffer.append("(!(state.peekDynamicData(\"").append(uniqueKey).append("\") instanceof ").append(genretaedClassName)
                                .append(')');
                        if (mappedAttr.getMaxOccurs() > 1) {
                            tmpBuffer.append(" && ((").append(genretaedClassName).append(") state.peekDynamicData(\"").append(uniqueKey).append(
                                    "\")).length <= ").append(mappedAttr.getMaxOccurs());
                        }
                        // code for raising technical event on stage error..(data reading)
                        Wrapper warpper = getFatomByStepID(allStepsByID, mappedJavaAttr.getStepID());
                        tmpBuffer.append(")) {" + LINESEP + "raiseTechnicalEvent(env, \"" + warpper.getName() + "\", \"" + genretaedClassName
                                + "\");" + LINESEP).append('}');
                    }

                    valueCode = new StringBuffer();
                    Attribute srcAttrTableLoop = null;
                    boolean tableLoopFlag = false;

                    if (!this.anyTypeDataTypeMap.isEmpty()) {
                        // A RESULTCOLLECTION input with a recorded any-type source is cast to the
                        // table loop return type and read through its getter.
                        if (attr.getProperty("004").equals("RESULTCOLLECTION")) {
                            srcAttrTableLoop = this.anyTypeDataTypeMap.get(uniqueKey);

                            if (srcAttrTableLoop != null) {
                                valueCode.append("((").append(CodeGenUtil.getTableLoopReturnType(srcAttrTableLoop)).append(')');
                                tableLoopFlag = true;
                            }

                        }
                    }

                    /*
                     * Incoming value of attribute on binding
                     * side is collection, in this case we should not give
                     * collectionToVector call if the corresponding attribute on
                     * expression side.
                     */
                    Set tagSet = inputTags.keySet();
                    Iterator ite = tagSet.iterator();
                    Attribute expressionInputAttr = null;
                    while (ite.hasNext()) {
                        String inputTagKey = (String) ite.next();
                        Attribute inputAttr = (Attribute) inputTags.get(inputTagKey);
                        if (DataType.EXPRESSION.equals(inputAttr.getDataType())) {
                            expressionInputAttr = inputAttr;
                            break;
                        }
                    }
                    // When the first expression input already maps this key, the raw value is used
                    // without converting a collection to a vector.
                    boolean isCollectionMappedToExp = false;
                    if (expressionInputAttr != null) {
                        Hashtable mappedFrom = (Hashtable) expressionInputAttr.getProperty("022");
                        if (null != mappedFrom) {
                            if (mappedFrom.containsKey(BPDUtil.parseUniqueKey(uniqueKey, "044"))) {
                                isCollectionMappedToExp = true;
                            }
                        }
                    }
                    // A complex collection input flagged by "041" becomes a converter call. With
                    // the counter at 2, the call is convertCollectionToVector_3 on the stored
                    // array, its body is generated under 3, and 3 is recorded for the key.
                    if (!isCollectionMappedToExp && attr.isCollection() && CodeGenUtil.isComplex(attr) && CodeGenUtil.isValidCollection(attr)
                            && attr.getProperty("041") != null
                            && (Boolean) attr.getProperty("041")) {
                        int count = getCollToVectCount();
                        count++;
                        setCollToVectCount(count);
                        String qualifiedClassName = attr.getProperty("393").toString();
                        valueCode.append('(').append("VectorTable").append(')').append("convertCollectionToVector_").append(
                                getCollToVectCount()).append("((").append(qualifiedClassName).append("[])state.");
                        valueCode.append(doPeek ? "peek" : "pop").append("DynamicData(\"").append(uniqueKey).append("\"))");

                        this.hiddenTagFlag = true;
                        createCollectionToVectorMethod(attr, attr, uniqueKey);

                        if (!this.collToVecMapInfo.containsKey(uniqueKey)) {
                            this.collToVecMapInfo.put(uniqueKey, count);
                        }
                    }
                    else {
                        valueCode.append("state.").append(doPeek ? "peek" : "pop").append("DynamicData(\"").append(uniqueKey).append("\")");
                    }

                    // The CodeGenUtil flag is set only around the setter calls for this input and
                    // cleared afterwards.
                    CodeGenUtil.setHasExprMapping(hasExprMapping);

                    // For a table-loop value the cast setter runs only when the stored object has
                    // the loop's return type; the matching else further down sets the raw value.
                    if (tableLoopFlag) {
                        valueCode.append(')').append(CodeGenUtil.getTableLoopGetterCode(srcAttrTableLoop, uniqueKey));
                        tmpBuffer.append(LINESEP + "\t" + "\t").append("if(state.").append(doPeek ? "peek" : "pop").append("DynamicData(\"")
                                .append(uniqueKey).append("\") instanceof ").append(CodeGenUtil.getTableLoopReturnType(srcAttrTableLoop)).append(
                                        "){");
                    } 
                    // Without default support, null-check lines come first, deduplicated through
                    // prevList; user attributes are checked against the activity step variable and
                    // others against the step variable.
                    if(!supportDefaultDataTypeElements) {
                    	if(!attr.isUser())
                    	 fetchList = (List<String>) CodeGenUtil.generateComplexTypeNullCheckCode(attr,codeProvider,uniqueKey,stepVarName,supportDefaultDataTypeElements,true);
                    	else
                    	 fetchList = (List<String>) CodeGenUtil.generateComplexTypeNullCheckCode(attr,codeProvider,uniqueKey,activityStepVarName,supportDefaultDataTypeElements,true);
                    	Iterator<String> iter = fetchList.iterator();
	                    String iterval = "";
	                    while(iter.hasNext())
	                    {
	                    	iterval = iter.next();
	            			if(!prevList.contains(iterval))
	                    	{
	            				tmpBuffer.append(LINESEP).append(iterval);
	            				prevList.add(iterval);
	                		}
	                	}
	                tmpBuffer.append(LINESEP).append(CodeGenUtil.getSetCode(attr, codeProvider, valueCode.toString(), true, false, activityStepVarName, stepVarName,(!supportDefaultDataTypeElements))).append(';');
                    }
                    else
        				tmpBuffer.append(LINESEP).append("  ").append(CodeGenUtil.getSetCode(attr, codeProvider, valueCode.toString(), true, false, activityStepVarName, stepVarName,supportDefaultDataTypeElements)).append(';');
                    
                    if (tableLoopFlag) {
                        StringBuffer tableLoopCode = new StringBuffer();
                        tmpBuffer.append(LINESEP + '}' + LINESEP + "\t" + " else {" + LINESEP);
                        tableLoopCode.append("state.").append(doPeek ? "peek" : "pop").append("DynamicData(\"").append(uniqueKey).append("\")");
                        tmpBuffer.append(CodeGenUtil.getSetCode(attr, codeProvider, tableLoopCode.toString(), true, false, activityStepVarName,
                                stepVarName,supportDefaultDataTypeElements)).append(";" + LINESEP + "\t" + '}');
                    }
                    CodeGenUtil.setHasExprMapping(false);
                    // External-interaction steps also emit setEisTagMappings calls for this
                    // attribute's message mappings.
                    if (BPDUtil.isExternalInteractionStep(fatom)) {
                        String eisToMessageCode = getEISToMessageCode(stepVarName, attr, fatom);
                        if (eisToMessageCode != null) {
                            tmpBuffer.append(eisToMessageCode);
                        }
                    }
                    if (isAttributeNullCheckRequired(attr, alwaysMapped)) {
                        tmpBuffer.append('}');
                    }

                    // hiddenTagFlag is static and is cleared at the start of each step. Once this
                    // step has generated a collection-to-vector call, every later attribute of the
                    // step with MAPPING_INFO also gets paging-state code.
                    if (MAPPING_INFO.get(attr.getUniqueKey()) != null && this.hiddenTagFlag) {
                        tmpBuffer.append(generateGetPagingState(MAPPING_INFO.get(attr.getUniqueKey()), BPDUtil.parseUniqueKey(attr
                                .getUniqueKey(), "394"), activityStepVarName));
                    }
                }

                // A hidden input of a branching step, for which the tree helper reports 2, copies
                // its value from the first other source: a same-step getter, or a peek from state
                // with a null check unless that source runs first.
                if (attr.isHidden() && isEIStep
                        && (mappingAnalyser.getMFTreeHelper().executedBefore(BPDUtil.parseUniqueKey(key.toString(), "027"),
                                attr.getStepID()) == 2)) {
                    if (mappersInput.containsKey(key)) {
                        Iterator itr1 = ((ArrayList) mappersInput.get(key)).iterator();
                        // only the first source other than the attribute itself is used
                        while (itr1.hasNext()) {
                            Attribute srcAttr = (Attribute) itr1.next();
                            if (srcAttr.equals(attr)) {
                                continue;
                            }
                            if (srcAttr.getStepID().equals(attr.getStepID())) {
                                valueCode = new StringBuffer();
                                if (DataType.COMPLEX.equals(srcAttr.getRootDataType())) {
                                    valueCode.append(CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName,
                                    		supportDefaultDataTypeElements));
                                }
                                else {
                                    valueCode.append(CodeGenUtil.getGetCode(srcAttr, codeProvider, activityStepVarName, stepVarName,
                                    		supportDefaultDataTypeElements));
                                }
                                otherCode.append(LINESEP).append("  ").append(
                                        CodeGenUtil.getSetCode(attr, codeProvider, valueCode.toString(), true, true, activityStepVarName,
                                                stepVarName,supportDefaultDataTypeElements)).append(';');
                            }
                            else {
                                if (!(mappingAnalyser.getMFTreeHelper().executedBefore(srcAttr.getStepID(), attr.getStepID()) == 1)) {
                                    otherCode.append(LINESEP).append("  if (state.peekDynamicData(\"").append(key).append("\") != null)");
                                }

                                valueCode = new StringBuffer();
                                valueCode.append("state.peekDynamicData(\"").append(key).append("\"");
                                otherCode.append(LINESEP).append("  ").append(
                                        CodeGenUtil.getSetCode(attr, codeProvider, valueCode.toString(), true, false, activityStepVarName,
                                                stepVarName,supportDefaultDataTypeElements)).append(");");
                            }
                            break;
                        }
                    }
                }
                // Outgoing mappings of this path: same-step destinations go to priorityCode, which
                // runs before the step; others go to mapFurtherCode, which runs after it.
                inputMap = (ArrayList) mapping.get(uniqueKey);

                if (inputMap != null) {
                    // loop through all mapped attributes for the input
                    Iterator itr = inputMap.iterator();
                    while (itr.hasNext()) {
                        Attribute destAttr = (Attribute) itr.next();
                        StringBuffer tmpBuffer = mapFurtherCode;
                        // Add to same step mapping to priorityCode
                        if (destAttr.getStepID().equals(attr.getStepID())) {
                            tmpBuffer = priorityCode;
                        }
                        Attribute mappedSrcAttr = BPDUtil.getChildComplexAttribute(attr, uniqueKey);
                        // A scalar child mapped to a destination of the same simple type is
                        // skipped when it belongs to a collection element found in the input tags.
                        if ((mappedSrcAttr != null) && mappedSrcAttr.getDataType().equals(destAttr.getDataType())
                                && !DataType.COMPLEX.equals(destAttr.getDataType()) && !DataType.JAVA_OBJECT.equals(destAttr.getDataType())
                                && !destAttr.isCollection()) {
                            if (mappedSrcAttr.getProperty("422") != null) {
                                Attribute mappedColle = BPDUtil.getCollectionElement(inputTags, mappedSrcAttr
                                        .getProperty("422").toString());
                                if (mappedColle != null) {
                                    continue;
                                }
                            }
                        }
                        if (!supportDefaultDataTypeElements) {               	
                            fetchList = (List<String>) CodeGenUtil.generateComplexTypeNullCheckCode(attr,codeProvider,uniqueKey,activityStepVarName,supportDefaultDataTypeElements,true);
                            Iterator<String> iter = fetchList.iterator();
                            String iterval = "";
                            while(iter.hasNext())
                            {
                            	iterval = iter.next();
                            	if(!prevList.contains(iterval))
                            	{
                            		tmpBuffer.append(iterval).append(LINESEP);
                            		prevList.add(iterval);
                            	}
                            }
                        }    
                            // Writes the destination value to the state store. Matching types use
                            // the getter; complex values may go through a collection-to-vector
                            // converter; expressions and other simple types go through
                            // Utils.get<Type>Value; a vector feeding a complex type goes through a
                            // vector-to-collection converter.
                            tmpBuffer.append(LINESEP).append("state.storeDynamicData(\"").append(destAttr.getUniqueKey()).append("\", ");
                            // Convert as required
                            if (CodeGenUtil.isSameDataType(destAttr, attr)) {
                                if (DataType.COMPLEX.equals(attr.getDataType())) {
                                    // Paging data on the source is copied to the destination so
                                    // later reads of the destination emit getPagingStep calls.
                                    if (MAPPING_INFO.get(uniqueKey) != null) {
                                        MAPPING_INFO.put(destAttr.getUniqueKey(), MAPPING_INFO.get(uniqueKey));
                                    }
                                    tmpBuffer.append(CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, uniqueKey,supportDefaultDataTypeElements))
                                            .append(");");
                                }

                                else if (DataType.EXPRESSION.equals(attr.getDataType()) && exprRtnType.equals(DataType.COMPLEX)) {
                                    tmpBuffer.append(CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, uniqueKey,supportDefaultDataTypeElements))
                                            .append(");");
                                }

                                else {
                                    tmpBuffer.append(CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName,supportDefaultDataTypeElements)).append(
                                            ");");
                                }

                            }
                            else {
                                mappedParentAttr = attr;
                                if (DataType.COMPLEX.equals(attr.getDataType())) {
                                    mappedParentAttr = attr;
                                    // Check if the array attributes are global mapped.
                                    if (MAPPING_INFO.get(uniqueKey) != null) {
                                        MAPPING_INFO.put(destAttr.getUniqueKey(), MAPPING_INFO.get(uniqueKey));
                                    }

                                    if (DataType.VECTOR.equals(destAttr.getDataType())) {

                                        tmpBuffer.append(convertCollectionToVector(attr, destAttr, codeProvider, activityStepVarName, stepVarName,
                                                uniqueKey));
                                        if (MAPPING_INFO.get(destAttr.getUniqueKey()) != null) {
                                            tmpBuffer.append(generateGetPagingState(MAPPING_INFO.get(destAttr.getUniqueKey()), destAttr
                                                    .getUniqueKey(), null));
                                        }
                                    }
                                    else {
                                        tmpBuffer.append(CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, uniqueKey,supportDefaultDataTypeElements))
                                                .append(");");
                                    }

                                }
                                else if (DataType.EXPRESSION.equals(attr.getDataType())) {
                                    if (exprRtnType.equals(DataType.COMPLEX)) {
                                        tmpBuffer.append("Utils.get").append(BPDUtil.getExpressionlessDataType(destAttr)).append("Value(").append(
                                                CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, uniqueKey,supportDefaultDataTypeElements))
                                                .append("));");
                                    }
                                    else {
                                        tmpBuffer.append("Utils.get").append(BPDUtil.getExpressionlessType(destAttr)).append("Value(").append(
                                                CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName,supportDefaultDataTypeElements))
                                                .append("));");
                                    }
                                }
                                else if (DataType.JAVA_OBJECT.equals(attr.getDataType()) && DataType.VECTOR.equals(destAttr.getDataType())
                                        && anyTypeDataTypeMap.get(attr.getUniqueKey()) != null) {
                                    tmpBuffer.append(convertAnyTypeCollToVector(attr, destAttr, activityStepVarName, uniqueKey));
                                }
                                else if (DataType.JAVA_OBJECT.equals(attr.getDataType())) {
                                    tmpBuffer.append(CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName,supportDefaultDataTypeElements)).append(");");
                                }
                                else {
                                    if (MAPPING_INFO.get(uniqueKey) != null) {
                                        MAPPING_INFO.put(destAttr.getUniqueKey(), MAPPING_INFO.get(uniqueKey));
                                    }
                                    // VECTOR TO COMPLEX
                                    if (DataType.VECTOR.equals(attr.getDataType()) && DataType.COMPLEX.equals(destAttr.getDataType())) {
                                        tmpBuffer.append(convertVectorToCollection(attr, destAttr, codeProvider, activityStepVarName, stepVarName));
                                    }
                                    else {
                                        tmpBuffer.append("Utils.get").append(BPDUtil.getExpressionlessType(destAttr)).append("Value(").append(
                                                CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName,supportDefaultDataTypeElements)).append(
                                                "));");

                                    }
                                }
                            }
                        }
                }

                // set code for collection to anyType mapped attributes
                if ((BPDUtil.getAnyType().containsKey(uniqueKey)) && !ResourceID.getIDs().contains(resourceID)) {
                    Attribute anyTypeAttr = BPDUtil.getAnyType().get(uniqueKey); // getting the complextype attribute which in turn provide the dataType of anyType
                    if (attr.getName().equals(BPDUtil.getSuperParentAttr(anyTypeAttr).getName())
                            && (BPDUtil.getParentCollectionAttribute(anyTypeAttr) == null)) { // anyType not inside a collection
                        isASDAnyTypeCodeRequired = true;
                        String getCode = CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, uniqueKey,
                        		supportDefaultDataTypeElements);
                        if ((!supportDefaultDataTypeElements) && ( BPDUtil.checkIfComplexTypeHoldsOptionalChildAttr(attr))) {
                                anyTypeCode2.append("if(").append(getCode.substring(0, getCode.indexOf('?'))).append("){");
                                anyTypeCode2.append(getCode.substring(getCode.indexOf('?') + 1, getCode.lastIndexOf('.'))).append(".set").append(getAttrNameInCamelCase(anyTypeAttr.getName())).append(
                                        "(").append("res);").append(LINESEP);
                                anyTypeCode2.append('}');
                          
                        } 
                        else {
                        anyTypeCode2.append(getCode.substring(0, getCode.lastIndexOf('.'))).append(".set").append(getAttrNameInCamelCase(anyTypeAttr.getName())).append(
                                "(").append("res);").append(LINESEP);
                        }

                    }
                }
                // Vector inputs also pass their selected row values to mapped destinations.
                if (attr.getDataType().equals(DataType.VECTOR)) {
                    tempCodeBlock.append(processVectorMappings(attr, key, pagingSupport, codeProvider, activityStepVarName, mapping, stepVarName,
                            fatom));
                }
            }
        }

        if ((stepKeys != null) && (!stepKeys.isEmpty())) {
            // The first recorded key builds "<step>customKey" from the stored boName plus
            // ":customProperties", which the UDF block in anyTypeCode2 then reads.
            anyTypeCode1.append("  if(state.peekUdfData(\"").append(stepKeys.get(0)).append("boName\")!= null){").append(LINESEP);
            anyTypeCode1.append("String ").append(stepVarName).append("customKey").append(" = state.popUdfData(\"").append(stepKeys.get(0))
                    .append("boName\")+\":customProperties\";");
            stepKeys.clear();
        }
        // These braces close the if left open in anyTypeCode2 and the if opened in anyTypeCode1;
        // the blocks are emitted only when both exist and an any-type setter was produced.
        if (!anyTypeCode2.toString().isEmpty()) {
            anyTypeCode2.append('}').append(LINESEP);
        }
        if (!anyTypeCode1.toString().isEmpty()) {
            anyTypeCode2.append('}').append(LINESEP);
        }
        if (!anyTypeCode1.toString().isEmpty() && !anyTypeCode2.toString().isEmpty() && isASDAnyTypeCodeRequired) {
            externalInput.append(anyTypeCode1);
            externalInput.append(anyTypeCode2);
        }

        if (isBosConnector && vQueryParameters != null) {
            otherCode.append(LINESEP).append(CodeGenUtil.getBOSConnectorCode(vQueryParameters, activityStepVarName));
        }

        // For EndFatom only a call is emitted; externalInput, including expression code added
        // below, becomes the endFatomPreRequisit body.
        if (resourceID.equals("EndFatom")) {
            codeBlock.append("endFatomPreRequisit(state, env);");
        }
        else {
            codeBlock.append(externalInput.toString());
        }

        if (tempCodeBlock != null && tempCodeBlock.length() != 0) {
            codeBlock.append(LINESEP).append(tempCodeBlock);
            tempCodeBlock = null;
        }

        // Conditional steps are skipped here because generateConditionalStepCode evaluates their
        // expressions and rules itself.
        if (!resourceID.equals("ConditionalFatom")) {
            // Evaluate the expression
            StringBuffer expressionGeneratedCode = new StringBuffer();
            CodeGenUtil.evaluateExpressions(fatom, expressionGeneratedCode, currentIterationScope, codeProvider, activityStepVarName, stepVarName,
                    messagingManager,supportDefaultDataTypeElements);

            if (expressionGeneratedCode.length() > 0) {
                if (resourceID.equals("EndFatom")) {
                    externalInput.append(expressionGeneratedCode);
                }
                else {
                    codeBlock.append(expressionGeneratedCode);
                }
            }
        }
        // Evaluate the rule
        if (!resourceID.equals("ConditionalFatom")) {
            StringBuffer ruleGenCode = new StringBuffer();
            CodeGenUtil.evaluateRuleCode(fatom, ruleGenCode, currentIterationScope, codeProvider, activityStepVarName, stepVarName,
                    messagingManager,supportDefaultDataTypeElements);
            if (ruleGenCode != null && ruleGenCode.length() > 0) {
                codeBlock.append(ruleGenCode);
            }
        }
        // Same-step mappings run after expressions and rules and before the step is called.
        codeBlock.append(priorityCode.toString());
        codeBlock.append(otherCode.toString());
        // A step with property "087" returns early when its CONTINUE in-tag is true, jumping to
        // GRP_ of the iteration end step; currentIterationScope must be set.
        if (fatom.getProperty("087") != null) {
            codeBlock.append(LINESEP).append(" if (((Boolean) ").append(activityStepVarName).append(".getInTag(CommonConstants.CONTINUE)).booleanValue()) {");
            codeBlock.append(LINESEP).append(" state.setExecutionPoint(").append("_MF").append(bpID).append(".GRP_").append(
                    currentIterationScope.getIterationEndStepID()).append(");");
            codeBlock.append(LINESEP).append(" state.setContinueIteration(").append("_MF").append(bpID).append(".GRP_").append(
                    currentIterationScope.getIterationEndStepID()).append(");");
            codeBlock.append(LINESEP).append(" return null;");
            codeBlock.append(LINESEP).append(" }");
        }
        // A step with property "088" leaves the iteration when its BREAK in-tag is true, jumping
        // to NXTGRP_ of the end step with breakOut set.
        if (fatom.getProperty("088") != null) {
            codeBlock.append(LINESEP).append(" if (((Boolean) ").append(activityStepVarName).append(".getInTag(CommonConstants.BREAK)).booleanValue()) {");
            codeBlock.append(LINESEP).append(" state.setExecutionPoint(").append("_MF").append(bpID).append(".NXTGRP_").append(
                    currentIterationScope.getIterationEndStepID()).append(");");
            codeBlock.append(LINESEP).append(" state.setContinueIteration(").append("_MF").append(bpID).append(".GRP_").append(
                    currentIterationScope.getIterationEndStepID()).append(");");
            codeBlock.append(LINESEP).append(" state.setBreakOut(true);");
            codeBlock.append(LINESEP).append(" return null;");
            codeBlock.append(LINESEP).append(" }");
        }
        if (!isStartFatom) {
            // A begin step that is not last in the group opens a try block; commit and rollback
            // steps close it through closeTxn, and otherwise the last step closes it.
            if (resourceID.equals("BeginTransactionFatom")) {
                this.closeTxnVar = false;
                if (!lastStep) {
                    codeBlock.append(LINESEP).append(" beginTransaction(); ");
                    codeBlock.append(LINESEP).append(" try { ");
                    this.closeTxnVar = true;
                }
            }

            else if (resourceID.equals("RollbackTransactionFatom")) {
                codeBlock.append(LINESEP).append(" rollbackTransaction(); ");
                closeTxn(codeBlock);
            }

            else if (resourceID.equals("CommitTransactionFatom")) {
                codeBlock.append(LINESEP).append(" commitTransaction(); ");
                closeTxn(codeBlock);
            }

            else {
                boolean isItrStart = resourceID.equals("StartSimpleIterator")
                        || resourceID.equals("StartComplexIterator");
                // Before an iteration start runs, the current iteration count stored under
                // "ITRDEPTH_<scope>_CURRENTITERATION" is copied back into its CURRENTITERATION
                // output.
                if (isItrStart) {
                    codeBlock.append(LINESEP).append(" Integer currIteration = (Integer) state.peekDynamicData(\"ITRDEPTH_").append(
                            currentIterationScope.getScopeID()).append('_').append("CURRENTITERATION").append("\");");
                    codeBlock.append(LINESEP).append(" if ( currIteration != null ) {");
                    codeBlock.append(LINESEP).append("  ").append(
                            codeProvider.getSetCode((Attribute) outputTags.get("CURRENTITERATION"), "currIteration", true, true,
                                    activityStepVarName, stepVarName)).append(';');
                    codeBlock.append(LINESEP).append(" }");
                }

                // call the step
                if (resourceID.equals("ConditionalFatom") || ((altFlows != null) && (altFlows.size() > 0))) {
                    // Check for alternate flows/conditional fatoms and generate the code of steps to be executed
                    if ((altFlows != null) && (altFlows.size() > 0)) {
                        generateAlternateFlowCode(fatom, codeBlock, codeProvider, stepVarName,
                                activityStepVarName, altFlows, handleBusinessEventMethodBody);
                    }
                    else {
                        generateConditionalStepCode(fatom, codeBlock, codeProvider, valueCode, stepVarName,
                                activityStepVarName);
                    }
                }
                else {
                    codeBlock.append(LINESEP).append(' ').append(stepVarName).append('.').append(
                            codeProvider.getProcessMethodCall(fatom, activityStepVarName, stepVarName)).append(';');
                    // store the user defined field output into the state
                    if (!ResourceID.getIDs().contains(resourceID) && !((Hashtable) fatom.getMetaData().get("020")).isEmpty()) {
                        codeBlock.append("storeActivityStepUDFDataInState(").append(stepVarName).append(
                                ".getOutDataMap(),state);").append(LINESEP);
                    }
                    // In case of request response store the response to the env after populateXMLmessage have been called
                    if (isMsgTypeRequestResponse) {
                        StringBuffer envSetCode = new StringBuffer("populateXMLMessage(env,");
                        envSetCode.append(activityStepVarName).append(");");
                        // Do not generate code for incoming of response type
                        isIncomingMsg = false;
                        codeBlock.append(envSetCode).append(xmlMsgCodeBlock);
                        xmlMsgCodeBlock = new StringBuffer("");
                        msgMappings = reqRespMsgMappings;
                        msgInAttr = reqRespMsgInAttr;
                    }
                }
                /**
                 * breaking an iteration to two step (one to call & another for mapping for simpleTable and complexTable loop)
                 */
                if (isItrStart) {
                    // append the number of iterations / the size of the table
                    codeBlock.append(LINESEP).append("state.storeDynamicData(\"ITRDEPTH_").append(currentIterationScope.getScopeID()).append('_')
                            .append("CURRENTITERATION").append("\", ").append(
                                    CodeGenUtil.getGetCode((Attribute) outputTags.get("CURRENTITERATION"), codeProvider,
                                            activityStepVarName, stepVarName,supportDefaultDataTypeElements)).append(");");
                    // A simple iterator reads NUMBEROFITERATIONS from its inputs, a complex one
                    // from its outputs.
                    Map numOfIterContainer = (resourceID.equals("StartSimpleIterator")) ? inputTags
                            : outputTags;
                    codeBlock.append(LINESEP).append("state.storeDynamicData(\"ITRDEPTH_").append(currentIterationScope.getScopeID()).append('_')
                            .append("NUMBEROFITERATIONS").append("\", ").append(
                                    CodeGenUtil.getGetCode((Attribute) numOfIterContainer.get("NUMBEROFITERATIONS"), codeProvider,
                                            activityStepVarName, stepVarName,supportDefaultDataTypeElements)).append(");");

                    // at the beginning of the iteration we determine whether we need to run it or not
                    // for example, if we are running the iteration with no data then we can skip it
                    codeBlock.append(LINESEP).append("if(").append(
                            CodeGenUtil.getGetCode((Attribute) numOfIterContainer.get("NUMBEROFITERATIONS"), codeProvider,
                                    activityStepVarName, stepVarName,supportDefaultDataTypeElements)).append(".intValue()==0){");
                    codeBlock.append(LINESEP).append(" state.setExecutionPoint(").append("_MF").append(bpID).append(".NXTGRP_").append(
                            currentIterationScope.getIterationEndStepID()).append(");");

                    codeBlock.append(LINESEP).append(" state.setContinueIteration(").append("_MF").append(bpID).append(".GRP_").append(
                            currentIterationScope.getIterationEndStepID()).append(");");
                    codeBlock.append(LINESEP).append(" state.setBreakOut(true);");
                    // also we have to pass the results to the output
                    getLoopMappings(fatom, codeBlock, codeProvider, stepVarName, activityStepVarName, outputTags, mapping, mapFurtherCode);

                    codeBlock.append(LINESEP).append(" return null;");
                    codeBlock.append(LINESEP).append(" }");

                }
            }
        }
        // mappings to later steps
        codeBlock.append(LINESEP).append(mapFurtherCode);
        if (pagingSupport) {
            codeBlock.append(LINESEP).append("storePagingStep(state, \"").append(fatom.getProperty("027")).append("\",").append(
                    stepVarName).append(");");
        }
        inputTagKeysEnum = outputTags.keys();
        Attribute tableLoopattr = null;
        StringBuffer tableLoopCodeBlock = new StringBuffer();
        // A complex iterator without an OutputType output opens an if that stores its
        // CustomProperties UDF data; the block is finished and appended after the output loop.
        if (resourceID.equals("StartComplexIterator")) {
            tableLoopattr = (Attribute) outputTags.get("OutputType");
            if (tableLoopattr == null) {
                tableLoopCodeBlock.append("if(" + stepVarName + ".getOutputTags().containsKey(\"CustomProperties\")){").append(LINESEP);
                tableLoopCodeBlock.append("UserDefinedFields userfld=(UserDefinedFields)" + stepVarName + ".getOutputTags().get(\"CustomProperties\");")
                        .append(LINESEP);
                tableLoopCodeBlock
                        .append(
                                "state.storeUdfData(userfld.getAssociatedBoName().toUpperCase()+CommonConstants.CUSTOM_PROP,userfld);")
                        .append(LINESEP);
            }
        }

        // A find-by-primary-key query stores the UDF output found under the step's customKey.
        if ((resourceID.equals("QueryActivityStep") || resourceID.equals("BOSConnector"))
                && ((Attribute) inputTags.get("method")).getValue().toString().startsWith("findByPrimaryKey")) {
            codeBlock.append(LINESEP).append("if(").append(stepVarName).append(".getOutputTags().containsKey(").append(stepVarName).append(
                    "customKey)) {");
            codeBlock.append(LINESEP).append("state.storeUdfData(").append(stepVarName).append("customKey,").append(stepVarName).append(
                    ".getOutputTags().get(").append(stepVarName).append("customKey));");
            codeBlock.append(LINESEP).append('}');
        }

        // Loop through all the output step attributes
        while (inputTagKeysEnum.hasMoreElements()) {
            Object key = inputTagKeysEnum.nextElement();
            // get the Attribute object for the key (subSystemName:modelName:name)
            Attribute attr = (Attribute) outputTags.get(key);

            String uniqueKey = attr.getUniqueKey();
            ArrayList<String> pathList = new ArrayList<String>();
            pathList.add(uniqueKey);
            if (DataType.COMPLEX.equals(attr.getDataType())) {
                BPDUtil.setAnyType(new HashMap<String, Attribute>());
                BPDUtil.getAllComplexTypePath(pathList, attr);
            }

            int anyTypeIndex = 0;
            StringBuffer varName = null;

            // Unmapped any-type children of a table loop's output are stored as UDF data when they
            // hold fields; boName is also set when the group has both a table loop and an
            // activity.
            for (String anyTypeKey : BPDUtil.getAnyType().keySet()) {
                anyTypeIndex++;
                if (mapping.get(anyTypeKey) == null) {
                    // Added handling for anyType attribute inside table loop
                    if (resourceID.equals("StartComplexIterator") && attr.equals(tableLoopattr)) {
                        StringBuffer code1 = new StringBuffer();
                        varName = new StringBuffer();
                        varName = varName.append(stepVarName).append("_udf").append(anyTypeIndex);
                        code1.append(CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, anyTypeKey,supportDefaultDataTypeElements)).append(';');
                        codeBlock.append(LINESEP).append("Object ").append(varName).append('=').append(code1);
                        codeBlock.append(LINESEP).append("if(").append(varName).append(
                                " instanceof UserDefinedFields && ((UserDefinedFields)").append(varName).append(").getUserDefinedFieldCount() > 0){");
                        codeBlock.append(LINESEP).append("state.storeUdfData(((UserDefinedFields)").append(varName).append(
                                ").getAssociatedBoName().concat(CommonConstants.CUSTOM_PROP), (UserDefinedFields)").append(varName).append(");");
                        // set the boName for table loop to further use
                        if (isTableLoopInGroupFlag && isactivityInGroupFlag)
                            codeBlock.append("boName = ((UserDefinedFields)").append(varName).append(").getAssociatedBoName();").append(LINESEP);
                        codeBlock.append(LINESEP).append('}');
                    }
                }
            }

            BPDUtil.setAnyType(new HashMap<String, Attribute>());
            Iterator<String> pathListItr = pathList.iterator();
            while (pathListItr.hasNext()) {
                attr = (Attribute) outputTags.get(key);
                uniqueKey = pathListItr.next().toString();
                // build the state key
                String stateKey = new StringBuffer().append((fatom.getProperty("027"))).append('_').append(key).toString();
                // get the mapping table entry

                ArrayList outputMap = (ArrayList) mapping.get(uniqueKey);
                if (outputMap == null) {
                    stateKey = new StringBuffer().append((fatom.getProperty("027"))).append('_').append(attr.getName()).toString();
                    outputMap = (ArrayList) mapping.get(stateKey);
                }
                if (outputMap != null) {
                    // loop for output
                    Iterator itr = outputMap.iterator();
                    while (itr.hasNext()) {
                        Attribute destAttr = (Attribute) itr.next();
                        // check for anyType attribute
                        if (resourceID.equals("StartComplexIterator")
                                && BPCodeGenHelper.checkParentForUDFMarkedAnyType(destAttr)) {
                            if (!stepKeys.contains(destAttr.getUniqueKey().substring(0,
                                    BPCodeGenHelper.getSecondColonPos(destAttr.getUniqueKey())))) {
                                stepKeys.add(destAttr.getUniqueKey()
                                        .substring(0, BPCodeGenHelper.getSecondColonPos(destAttr.getUniqueKey())));
                            }
                        }
                        // Date and time outputs are stored through getCodeForBFUndefined so
                        // BFUndefined values are kept as they are; the generic store below is
                        // skipped.
                        if (attr.getDataType().equals(DataType.DATE) || DataType.STATIC_DATE.equals(attr.getDataType())
                                || attr.getDataType().equals(DataType.TIME) || attr.getDataType().equals(DataType.TIMESTAMP)) {
                            // handle date conversion here
                            codeBlock.append(getCodeForBFUndefined(attr, destAttr, codeProvider, activityStepVarName, stepVarName));
                            continue;
                        }

                        if (resourceID.equals("BOSConnector") && pagingSupport) {
                            addMappingInfo(mapping, attr, null);
                        }
                        else if (resourceID.equals("QueryActivityStep")) {

                            // For a query step's Result output, an if without braces guards only
                            // the store statement that follows.
                            if (attr != null && attr.getName() != null && attr.getName().equals("Result")) {

                                codeBlock.append(LINESEP).append("if(");
                                codeBlock.append(codeProvider.getGetCode(attr, "", stepVarName));
                                codeBlock.append(" != null)");

                                if (pagingSupport) {
                                    addMappingInfo(mapping, attr, null);
                                }
                            }
                        }
                        codeBlock.append(LINESEP).append("state.storeDynamicData(\"").append(destAttr.getUniqueKey()).append("\", ");
                        String ruleDisplayName = (String) attr.getMetaData().get("018");

                        if (DataType.COMPLEX.equals(attr.getDataType())) {
                            if (DataType.VECTOR.equals(destAttr.getDataType())) {

                                codeBlock.append(convertCollectionToVector(attr, destAttr, codeProvider, activityStepVarName, stepVarName, uniqueKey));

                                if (MAPPING_INFO.get(destAttr.getUniqueKey()) != null) {
                                    codeBlock.append(generateGetPagingState(MAPPING_INFO.get(destAttr.getUniqueKey()), destAttr.getUniqueKey(), null));
                                }
                            }
                            else {
                                // Complex outputs of rule steps, whose metadata "018" starts with
                                // "RULE_", are read through retrieveRuleOutputTags.
                                if (ruleDisplayName != null && ruleDisplayName.length() > 0 && ruleDisplayName.startsWith("RULE_")) {
                                    codeBlock.append(
                                            CodeGenUtil.retrieveRuleOutputTags(attr, destAttr, codeProvider, activityStepVarName, stepVarName,
                                                    uniqueKey, supportDefaultDataTypeElements)).append(
                                            ");");
                                }
                                else {
                                    codeBlock.append(CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, uniqueKey,supportDefaultDataTypeElements))
                                            .append(");");
                                }

                            }
                        }
                        else {
                            if (DataType.JAVA_OBJECT.equals(attr.getDataType())) {
                                codeBlock.append(CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName,supportDefaultDataTypeElements))
                                        .append(");");
                            }
                            else if (CodeGenUtil.isSameDataType(destAttr, attr)) {
                                codeBlock.append(CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName,supportDefaultDataTypeElements))
                                        .append(");");
                            }
                            else if (DataType.VECTOR.equals(attr.getDataType()) && DataType.COMPLEX.equals(destAttr.getDataType())) {
                                codeBlock.append(convertVectorToCollection(attr, destAttr, codeProvider, activityStepVarName, stepVarName));
                            }
                            else {
                                codeBlock.append("Utils.get").append(BPDUtil.getExpressionlessType(destAttr)).append("Value(").append(
                                        CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName,supportDefaultDataTypeElements)).append("));");
                            }
                        }
                    }
                }

                // vector and paginated data mappings
                if (attr.getDataType().equals(DataType.VECTOR) || (pagingSupport && attr.getDataType().equals(DataType.JAVA_OBJECT)
                        && attr.getProperty("004").equals("PaginatedData"))) {
                    codeBlock.append(processVectorMappings(attr, key, pagingSupport, codeProvider, activityStepVarName, mapping, stepVarName, fatom));
                }
            }

        }
        // Each recorded key prefix gets the boName stored inside the open table-loop block.
        if ((stepKeys != null) && (!stepKeys.isEmpty()) && tableLoopCodeBlock != null && tableLoopCodeBlock.length() > 0) {
            for (int i = 0; i < stepKeys.size(); i++) {
                tableLoopCodeBlock.append("state.storeUdfData(\"").append(stepKeys.get(i)).append("boName").append("\",").append(
                        "userfld.getAssociatedBoName().toUpperCase());").append(LINESEP);
            }
        }
        stepKeys.clear();
        if (tableLoopCodeBlock.length() > 0) {
            tableLoopCodeBlock.append('}').append(LINESEP);
            codeBlock.append(tableLoopCodeBlock.toString());
        }
        // Outgoing XML response: a complex message with default values builds a new object and
        // fills it; otherwise the mapped getter in respCode is used. Non-complex messages take the
        // default value of the first mapping key. createXMLResponse gets the tag name from lookup
        // "416" or "303" and namespace "420".
        if (!isIncomingMsg && msgMappings != null && msgMappings.size() > 0 && msgInAttr != null) {

            String complexVarName = CodeGenUtil.getVarName(msgInAttr.getUniqueKey());

            boolean isMsgComplex = false;
            if (DataType.COMPLEX.equals(msgInAttr.getDataType())) {
                isMsgComplex = true;

                if (defaultValuesMap != null && !defaultValuesMap.isEmpty()) {
                    xmlMsgCodeBlock.append("\n");
                    xmlMsgCodeBlock.append((String) msgInAttr.getProperty("393")).append(" ").append(complexVarName).append("=");
                    xmlMsgCodeBlock.append(" new " + (String) msgInAttr.getProperty("393") + "();");
                    xmlMsgCodeBlock.append(CodeGenUtil.getComplexTypeInitCode(msgInAttr, complexVarName, defaultValuesMap, true));
                }
                else {
                    complexVarName = respCode;
                }
            }
            else {
                if (defaultValuesMap != null) {
                    String msgMappingKey = (String) msgMappings.keys().nextElement();
                    xmlMsgCodeBlock.append("\n");
                    complexVarName = (String) defaultValuesMap.get(msgMappingKey);
                }

            }
            String msgAttrName = (String) msgInAttr.getProperty("004");
            String attrTgtNS = null;
            xmlMsgCodeBlock.append("\n");
            Attribute tmpattr = null;
            String lookupKey = (String) msgInAttr.getProperty("416");
            if (lookupKey != null) {
                tmpattr = AttributeTypeFactory.getAttribute(lookupKey);
                attrTgtNS = (String) tmpattr.getProperty("420");
            }
            else {
                lookupKey = (String) msgInAttr.getProperty("303");
                tmpattr = AttributeTypeFactory.getAttribute(lookupKey);
                attrTgtNS = (String) msgInAttr.getProperty("420");
            }
            xmlMsgCodeBlock.append("createXMLResponse(" + activityStepVarName + ", " + complexVarName + ", \"" + tmpattr.getName() + "\"").append(
                    new StringBuilder().append(", \"").append(attrTgtNS).append("\", ").append(isMsgComplex).append(", \"").append(msgAttrName)
                            .append("\"").append(");").toString());

        }
        // The message code is placed before this step's process call, or handed over as the XML
        // response for the last step.
        if (null != xmlMsgCodeBlock && xmlMsgCodeBlock.length() > 0) {
            insertXMLMessageCodeBlock(codeBlock, xmlMsgCodeBlock, activityStepVarName, lastStep, errorResponseCodeGenerator);
        }
        if (lastStep) {
            // Only the last step generates EIS tag code for non-XML, non-DEVICE messages; when
            // that code maps an EIS collection to a vector, the process call is emitted again.
            if (fatom.getProperty("101") != null) {
                ArrayList msgList = (ArrayList) fatom.getProperty("101");
                if (msgList != null && !msgList.isEmpty()) {

                    MessageDescriptorWrapper wrapper = (MessageDescriptorWrapper) list.get(0);
                    if (!"XML".equals(wrapper.getDataRepresentation()) && !"DEVICE".equals(wrapper.getDataRepresentation())) {
                        // Call the common method to generate the code for MessageVariable mapping and EIS input tag assignment.
                        Map msgAttrMapTable = getMappedAttributes(msgList);
                        generateEISTagCode(codeBlock, msgAttrMapTable, (Hashtable) fatom.getProperty("019"), activityStepVarName, wrapper,
                                stepVarName);
                        if (mapEisCollectionBftcVector) {
                            mapEisCollectionBftcVector = false;
                            codeBlock.append(LINESEP).append(' ').append(stepVarName).append('.').append(
                                    codeProvider.getProcessMethodCall(fatom, activityStepVarName, stepVarName)).append(';');
                        }
                    }

                }
            }
            // close the transaction try block opened by a begin transaction step
            if (this.closeTxnVar) {
                codeBlock.append(LINESEP).append("} catch(BankFusionException e) {");
                codeBlock.append(LINESEP).append(" try { ");
                codeBlock.append(LINESEP).append(" rollbackTransaction(); ");
                codeBlock.append(LINESEP).append(" } catch(Exception e1) {");
                codeBlock.append(LINESEP).append(" }");
                codeBlock.append(LINESEP).append(" throw e;");
                codeBlock.append(LINESEP).append(" }");
            }
            // Marking the activity as completed and setting it's output
            if (resourceID.equals("BusinessProcess")) {
                codeBlock.append(LINESEP).append(" String mfID = (String) ").append(
                        codeProvider.getGetCode((Attribute) inputTags.get("MICROFLOW_ID"), activityStepVarName, stepVarName))
                        .append(';');
                codeBlock.append(LINESEP).append(" state.setSubProcessID(mfID);");
                boolean substitionRequired = true;
                if (inputTags.containsKey("SUBSTITUTION_REQUIRED")) {
                    substitionRequired = ((Boolean) ((Attribute) inputTags.get("SUBSTITUTION_REQUIRED")).getValue()).booleanValue();
                }
                codeBlock.append(LINESEP).append(" state.setSubstitutionRequiredForSubProcess(").append(substitionRequired).append(");");
                codeBlock.append(LINESEP).append(" StaticMicroFlow.passData(env,  ").append(
                        activityStepVarName).append(");");
            }

            else if (resourceID.equals("EndFatom")) {
                codeBlock.append(LINESEP).append(" state.setFinished(true);");
                Hashtable tags = (Hashtable) fatom.getProperty("019");
                codeBlock.append(LINESEP);
                Enumeration inputTagsEnum = tags.keys();
                // Iterate input of end atom
                String generatedClassName = null;
                while (inputTagsEnum.hasMoreElements()) {
                    String attrKey = (String) inputTagsEnum.nextElement();
                    Attribute endStepAttr = (Attribute) tags.get(attrKey);
                    DataType tagType = endStepAttr.getDataType();
                    if (DataType.EXPRESSION.equals(tagType)) {
                        tagType = Utils.convertExpReturnTypeToDataType(endStepAttr.getProperty("089").toString());
                    }
                    if (endStepAttr != null && DataType.COMPLEX.equals(tagType) && !endStepAttr.isHidden()) {
                        StringBuffer getCode = new StringBuffer();
                        generatedClassName = endStepAttr.getProperty("393").toString();
                        codeBlock.append(getComplexTypeEndStepGetterCode(endStepAttr.getUniqueKey(), getCode, generatedClassName, activityStepVarName,
                                endStepAttr, endStepAttr));
                    }
                }
                codeBlock.append(LINESEP).append(" StaticMicroFlow.passData(env,  ").append(
                        activityStepVarName).append(");");

                codeBlock.append(LINESEP).append(" state.setWithUI(").append(BPDUtil.isEIWithBreakFatom(fatom)).append(");");
            }
            else {
                // Set iterate value
                if (!isEIStep) {
                    // Any other last step, unless it is a branching external-interaction step,
                    // lets the controller iterate.
                    codeBlock.append(LINESEP).append(" getController().setIterate(true);");
                }
            }
        }
    }

    // stores the paging info (sub-process step id expression and step id)
    // for every attribute the given attribute or its children are mapped to
    public static void addMappingInfo(Hashtable mapping, Attribute attr, String subProcess) {

        Hashtable propAttrs = new Hashtable();
        // This hashtable is used so that the sub-process level attributes are
        // mapped properly as well.
        propAttrs.put(attr.getName(), attr);
        // Only an attribute with children in "006" records anything; without them not even the
        // attribute's own destinations get paging data. Each mapped destination of the attribute
        // or a child gets the same paging array.
        if (attr.getProperty("006") != null) {
            // add sub-process level child attributes, if found
            propAttrs.putAll((Hashtable) attr.getProperty("006"));
            Enumeration propAttrsEnum = propAttrs.keys();
            String newKey;
            Attribute newAttr;

            while (propAttrsEnum.hasMoreElements()) {

                newKey = (String) propAttrsEnum.nextElement();
                newAttr = (Attribute) propAttrs.get(newKey);
                String newAttrUniqueKey = newAttr.getUniqueKey();
                ArrayList<Attribute> mappedAttributes = (ArrayList) mapping.get(newAttrUniqueKey);

                if (mappedAttributes != null) {
                    for (Attribute destinatnAttr : mappedAttributes) {
                        // store info regarding paging
                        MAPPING_INFO.put(destinatnAttr.getUniqueKey(), getPagingInfoObj(attr, subProcess));
                    }
                }
            }

        }
    }

    // returns array containing required paging info
    private static Object[] getPagingInfoObj(Attribute attr, String subPro) {
        Object[] pagingData = new Object[2];
        // Slot 0 is filled only for a non-empty sub-process ID: "7" gives
        // state.peekDynamicData("SubProcessStepId7"); slot 1 always holds the step ID.
        if (subPro != null && !subPro.isEmpty()) {
            pagingData[0] = "state.peekDynamicData(\"SubProcessStepId" + subPro + "\")";
        }
        pagingData[1] = attr.getStepID();
        return pagingData;
    }

    /**
     * Builds an if that calls getPagingStep for a VectorTable value. The value is read from state
     * by name, or from the activity step's in-tag when a variable name is given. The sub-process
     * expression is the step ID when present and non-null, otherwise the quoted step ID.
     */
    private String generateGetPagingState(Object[] pagingInfo, String vectorName, String eisActivityStepVarName) {
        StringBuilder pagingState = new StringBuilder();
        StringBuilder vectTable = new StringBuilder();
        Object stepId = pagingInfo[1];
        pagingState.append("if (");

        if (eisActivityStepVarName == null) {
            vectTable.append("state.peekDynamicData(").append("\"").append(vectorName).append("\"").append(")");
        } else {
            vectTable.append(eisActivityStepVarName).append(".get").append("InTag(\"").append(vectorName).append(
                    "\")");
        }

        if (pagingInfo[0] != null) {
            pagingState
                    .append(vectTable)
                    .append(" instanceof VectorTable && ").append(pagingInfo[0]).append(" != null )").append("{")
                    .append("getPagingStep(").append(pagingInfo[0]).append(", ").append("(VectorTable)").append(
                            vectTable).append(" , state );}");
        } else {
            pagingState.append(vectTable).append(" instanceof VectorTable").append(") {").append("getPagingStep(")
                    .append("\"").append(stepId.toString()).append("\"").append(", ").append("(VectorTable)").append(
                            vectTable).append(" , state );}");
        }
        return pagingState.toString();
    }

    /**
     * Method to get the loop mapping for the atom with given parameters.
     */
    private void getLoopMappings(Wrapper fatom, StringBuffer codeBlock, IStepCodeProvider codeProvider,
            String stepVarName, String activityStepVarName, Hashtable outputTags, Hashtable mapping,
            StringBuffer mapFurtherCode) {
        // Pending later-step mappings are emitted first so they also run when the iteration is
        // skipped.
        codeBlock.append(LINESEP).append(mapFurtherCode);
        List<String> params = new ArrayList<String>();
        params.add("CURRENTITERATION");
        params.add("NUMBEROFITERATIONS");
        // CURRENTITERATION and NUMBEROFITERATIONS outputs are stored for their mapped
        // destinations, converted through Utils.get<Type>Value when the types differ; outputs with
        // no mapping are skipped.
        for (String key : params) {
            Attribute attr = (Attribute) outputTags.get(key);
            if (attr == null) {
                continue;
            }
            // get the attribute that it maps to
            String uniqueKey = attr.getUniqueKey();
            String stateKey = new StringBuffer().append(fatom.getProperty("027")).append('_')
            .append(key).toString();
            ArrayList<Attribute> outputMap = (ArrayList) mapping.get(uniqueKey);
            if (outputMap == null) {
                stateKey = new StringBuffer().append(fatom.getProperty("027")).append('_')
                .append(attr.getName()).toString();
                outputMap = (ArrayList) mapping.get(stateKey);
            }
            if (outputMap == null) {
                continue;
            }
            // if found then map it to the further attributes

            for (Attribute destAttr : outputMap) {
                codeBlock.append(LINESEP).append( "state.storeDynamicData(\"").append(destAttr.getUniqueKey()).append("\", ");
                if(CodeGenUtil.isSameDataType(destAttr, attr)) {
                    codeBlock.append(CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, supportDefaultDataTypeElements)).append(");");
                }else {
                    codeBlock.append("Utils")
                            .append(".get").append(BPDUtil.getExpressionlessType(destAttr)).append("Value(")
                            .append(CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName,supportDefaultDataTypeElements)).append(")").append(");");
                }
            }

        }
    }

    /**
     * With default support every read that is not always mapped is null-checked. Without it only
     * optional, single-occurrence attributes are: maxOccurs 1 qualifies, 2 or -1 does not.
     */
    private boolean isAttributeNullCheckRequired(Attribute attr, boolean alwaysMapped) {
        if (supportDefaultDataTypeElements) {
            return !alwaysMapped;
        }
        return !alwaysMapped && attr.isOptional() && attr.getMaxOccurs() <= 1;
    }

    /**
     * Increments the vector-to-collection counter, emits a cast to the parent class of
     * convertVectorToCollection_N applied to the vector getter followed by get<Dest>(), and stores
     * the method body under the same N.
     */
    private StringBuffer convertVectorToCollection(Attribute attr, Attribute destAttr, IStepCodeProvider codeProvider,
            String activityStepVarName, String stepVarName) {
        StringBuffer tmpBuffer = new StringBuffer(40);
        Attribute parentAttr = (Attribute) destAttr.getProperty("394");
        // method will be typed cast
        int count = getVectToCollCount();
        count++;
        setVectToCollCount(count);
        String vecTable = "(VectorTable)";

        tmpBuffer.append("((").append(parentAttr.getProperty("393")).append(
                ") convertVectorToCollection_").append(getVectToCollCount()).append('(').append(vecTable).append(
                CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, supportDefaultDataTypeElements)).append("))")
                .append(".get").append(getAttrNameInCamelCase(destAttr.getName())).append("(")
                .append("));");
        createVectorToCollectionMethod(attr, destAttr);
        return tmpBuffer;
    }

    /**
     * Increments the shared counter, emits convertCollectionToVector_N on the complex getter cast
     * to the destination's vector class, and generates the body under N.
     */
    private StringBuffer convertCollectionToVector(Attribute attr, Attribute destAttr, IStepCodeProvider codeProvider,
            String activityStepVarName, String stepVarName, String uniqueKey) {
        StringBuffer tmpBuffer = new StringBuffer();
        String vectorObj = CodeGenUtil
                .getClassName(BPDUtil.getExpressionlessType(destAttr).getInitialValue());
        int count = getCollToVectCount();
        count++;
        setCollToVectCount(count);
        tmpBuffer.append("(").append(vectorObj).append(")").append("convertCollectionToVector_").append(
                getCollToVectCount()).append("(").append(
                        CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, uniqueKey, supportDefaultDataTypeElements))
                        .append("));");
        createCollectionToVectorMethod(attr, destAttr, uniqueKey);
        return tmpBuffer;
    }

    /**
     * Like convertCollectionToVector, but the any-type getter is cast to an array of the recorded
     * source collection's class.
     */
    private StringBuffer convertAnyTypeCollToVector(Attribute attr, Attribute destAttr, String activityStepVarName,
            String uniqueKey) {
        StringBuffer tmpBuffer = new StringBuffer();
        int count = getCollToVectCount();
        count++;
        setCollToVectCount(count);
        tmpBuffer.append("convertCollectionToVector_").append(getCollToVectCount()).append("(").append("(")
                .append(anyTypeDataTypeMap.get(attr.getUniqueKey()).getProperty("393").toString()).append(
                        "[])").append(CodeGenUtil.getAnyTypeCollGetterCode(attr, uniqueKey, activityStepVarName)).append("));");
        createCollectionToVectorMethod(attr, destAttr, uniqueKey);
        return tmpBuffer;
    }

    /**
     * Method to generate method body for vector to collection.
     */
    public static StringBuffer getVectorToCollectionMethodBody(Attribute vectorTable, Attribute collAttribute) {
        String collAttrName = null;
        // The destination's parent attribute, property "394", supplies the object that is built
        // and returned.
        Attribute parentAttr = (Attribute) collAttribute.getProperty("394");
        // variable name as parentattribute name
        String varParentAttrName = parentAttr.getProperty("393").toString();
        // Variable names use the last part of the class name: "a.b.Row" gives "var_Row".
        varParentAttrName = "var_" + varParentAttrName.substring(varParentAttrName.lastIndexOf('.') + 1,
                varParentAttrName.length());
        StringBuffer vectorToCollCode = new StringBuffer(2000);
        Attribute primaryKeyAttr = null;

        // object creation for parent
        vectorToCollCode.append(LINESEP).append("\t").append(parentAttr.getProperty("393").toString())
                .append(" ").append(varParentAttrName).append(" ").append("=").append(" ").append("new").append(
                        " ").append(parentAttr.getProperty("393").toString()).append("()").append(";").append(
                                LINESEP).append("\t");
        // variable name for attribute object
        String varAttrName = collAttribute.getProperty("393").toString();
        collAttribute.getProperty("393").toString();

        // A hidden collection's name is the last ':' segment of its parsed "044" key; otherwise
        // property "004" is used.
        if (collAttribute.isHidden()) {
            collAttrName = BPDUtil.parseUniqueKey(collAttribute.getName(), "044");
            if (collAttribute.isCollection() && collAttrName != null) {
                String[] collAttr = collAttrName.split(":");
                if (collAttr.length >= 2) {
                    collAttrName = collAttr[collAttr.length - 1];
                }
            }
        } else {
            collAttrName = collAttribute.getProperty("004").toString();
        }

        varAttrName = "var_" + varAttrName.substring(varAttrName.lastIndexOf('.') + 1, varAttrName.length());

        // The generated loop creates one element per table row from that row's fields and fills a
        // UserDefinedFields object from the same row.
        vectorToCollCode.append("\t").append("HashMap rowMap = null;").append("\t")
                .append("for(int row=0; row < table.size(); row++){").append(LINESEP).append("\t").append(
                        "rowMap = table.getRowTagsAsFields(row);");
        vectorToCollCode.append(collAttribute.getProperty("393").toString()).append(" ").append(varAttrName)
                .append(" ").append("=").append(" ").append("new").append(" ").append(
                        collAttribute.getProperty("393")).append("()").append(";").append(LINESEP)
                .append(LINESEP);
        String primaryKey = null;
        vectorToCollCode.append(
                "UserDefinedFields userDefinedFields = new UserDefinedFields();populateUserDefinedFields(userDefinedFields, rowMap);");
        // The primary key is the name of the vector's BOID child; only without a vector table does
        // the collection metadata "455" supply it.
        if (vectorTable != null) {
            Hashtable vectorAttr = (Hashtable) vectorTable.getProperty("006");
            if (vectorAttr != null) {
                if (vectorAttr.containsKey("BOID")) {
                    primaryKeyAttr = (Attribute) vectorAttr.get("BOID");
                    primaryKey = (String) primaryKeyAttr.getProperty("004");
                }
            }

        } else if (null == primaryKey && collAttribute.isCollection()) {
            primaryKey = (String) collAttribute.getMetaData().get("455");
        }

        Hashtable collAttr = (Hashtable) collAttribute.getProperty("006");
        // creating setter methods
        Attribute coDataAttributes = null;
        String dataType = "";
        boolean flag = false;
        for (Object key : collAttr.keySet()) {
            Object value = collAttr.get(key);
            if (value instanceof Attribute) {
                coDataAttributes = (Attribute) value;
                dataType = coDataAttributes.getDataType().toString().toLowerCase();
                // The data type text is lower-cased with its first letter capitalised, so "STRING"
                // gives "String"; big decimal and currency become BigDecimal, image becomes
                // byte[], and collections add "[]".
                dataType = dataType.replaceFirst(dataType.charAt(0) + "", (dataType.charAt(0) + "").toUpperCase());
                // Need to typecast as value is received as object
                if (DataType.BIGDECIMAL.toString().equalsIgnoreCase(dataType)
                        || "CURRENCY".equalsIgnoreCase(dataType)) {
                    // treat a big decimal and currency as same
                    dataType = "BigDecimal";
                }
                if (DataType.IMAGE.toString().equalsIgnoreCase(dataType)) {
                    // treat image as a byte array
                    dataType = "byte[]";
                }
                if (coDataAttributes.isCollection()) {
                    dataType = dataType.concat("[]");
                }
                // versionNum is read from "f_versionNum" when present, otherwise from
                // "versionNum".
                if (coDataAttributes.getName().equalsIgnoreCase("versionNum")) {
                    vectorToCollCode
                            .append(LINESEP)
                            .append("\t")
                            .append(
                                    varAttrName
                                            + ".set"
                                            + CodeGenUtil.getMethodNameFromColumn(coDataAttributes.getName())
                                            + "(rowMap.get(\"f_" + coDataAttributes.getName() + "\")").append(" != null ? ")
                                            .append("(" + dataType + ")").append("rowMap.get(\"").append("f_").append(
                                                    coDataAttributes.getName()).append("\"):").append(
                                                            "(" + dataType + ")").append("rowMap.get(\"").append(
                                                                    "versionNum").append("\")").append(");");
                    continue;
                }

                // The first child matching the primary key, as written or upper-cased, takes
                // "boID" when the row has it and otherwise its own column.
                if (!flag && primaryKey != null
                        && (primaryKey.equals(coDataAttributes.getName()) || primaryKey.equals(coDataAttributes
                                .getName().toUpperCase()))) {
                    vectorToCollCode.append(LINESEP).append("\t").append(" if( rowMap.containsKey(\"boID\")").append(
                            "){").append(
                                    varAttrName
                                            + ".set"
                                            + CodeGenUtil.getMethodNameFromColumn(coDataAttributes.getName())
                                            + "(("
                                            + dataType
                                            + ") rowMap.get(\"boID\"));").append(LINESEP).append("\t").append('}')
                                    .append("else {").append(new StringBuilder().append(varAttrName).append(".set").append(
                                            CodeGenUtil.getMethodNameFromColumn(coDataAttributes.getName())).append("((")
                                            .append(dataType).append(")").append("rowMap.get(\"").append("f_")
                                            .append(coDataAttributes.getName()).append("\") != null ? (")
                                            .append(dataType)
                                            .append(")").append("rowMap.get(\"").append("f_").append(
                                                    coDataAttributes.getName())
                                                    .append("\") : (").append(dataType).append(")").append("rowMap.get(\"")
                                                    .append(coDataAttributes.getName()).append("\"").append("));")
                                                    .toString()).append(LINESEP).append("\t").append('}');

                    flag = true;
                    continue;
                }

                Attribute collatr = (Attribute) collAttr.get(coDataAttributes.getName());
                if (collatr != null) {
                    // Complex children first create their nested objects, then set each leaf from
                    // its upper-cased column, falling back to the "f_" column.
                    if (DataType.COMPLEX.equals(collatr.getDataType())) {
                        Hashtable<String, Attribute> collectionAttributes = new Hashtable<String, Attribute>();
                        getChildren(collatr, collectionAttributes, "");
                        initializeInnerComplexTypes(vectorToCollCode, varAttrName, collatr);
                        Iterator iter = collectionAttributes.keySet().iterator();
                        while (iter.hasNext()) {
                            String name = (String) iter.next();
                            String methodName = getSetterCodeForVector(name);
                            Attribute attr = collectionAttributes.get(name);
                            dataType = attr.getDataType().toString().toLowerCase();
                            dataType = getAttrNameInCamelCase(dataType);
                            if (DataType.BIGDECIMAL.toString().equalsIgnoreCase(dataType)
                                    || "CURRENCY".equalsIgnoreCase(dataType)) {
                                // treat a big decimal and currency as same
                                dataType = "BigDecimal";
                            }
                            if (DataType.IMAGE.toString().equalsIgnoreCase(dataType)) {
                                // treat image as a byte array
                                dataType = "byte[]";
                            }
                            if (attr.isCollection()) {
                                dataType = dataType.concat("[]");
                            }
                            // Need to typecast as value is received as object

                            if (!flag && primaryKey != null
                                    && (primaryKey.equals(name) || primaryKey.equals(name.toUpperCase()))) {

                                vectorToCollCode.append(LINESEP).append("\t").append(
                                        " if( rowMap.containsKey(\"boID\")").append("){").append(LINESEP).append("\t")
                                        .append(new StringBuilder().append(varAttrName).append('.').append(methodName).append("((").append(
                                                dataType).append(")").append("").append("rowMap.get(\"").append(
                                                        "boID\")")
                                                        .append(");").toString()).append(LINESEP).append("\t")
                                                        .append('}').append("else {").append(LINESEP).append("\t")
                                                        .append(new StringBuilder().append(varAttrName).append('.').append(methodName).append("(")
                                                        .append("rowMap.get(\"")
                                                        .append(name.toUpperCase()).append("\")").toString())
                                                        .append(" != null ? ");
                                if (DataType.JAVA_OBJECT.toString().equalsIgnoreCase(dataType)) {
                                    vectorToCollCode.append("rowMap.get(\"" + name.toUpperCase() + "\")")
                                    .append(":").append(new StringBuilder().append("rowMap.get(\"f_").append(
                                            name.toUpperCase()).append("\"").append("));").toString()).append(
                                            LINESEP).append("\t").append('}');
                                } else {

                                    vectorToCollCode
                                    .append(new StringBuilder().append("(").append(dataType)
                                            .append(")").append("rowMap.get(\"").append(
                                                    name.toUpperCase())
                                                    .append("\")").append(":").toString())
                                                    .append(

                                                            new StringBuilder().append("(").append(dataType)
                                                                    .append(")").append("rowMap.get(\"").append(
                                                                            "f_")
                                                                            .append(name.toUpperCase()).append("\"")
                                                                            .append("));").toString())
                                                                            .append(LINESEP).append("\t").append('}');
                                }
                                flag = true;

                                continue;
                            }

                            // any-type fields flagged as user defined fields get the populated
                            // UserDefinedFields object, other any-type fields the raw row value
                            if (DataType.JAVA_OBJECT.toString().equalsIgnoreCase(dataType)) {
                                // Any-type leaves flagged by "517" receive the UserDefinedFields
                                // object and are recorded in udfAnyTypeName; other any-types take
                                // the raw row value.
                                if (attr.getProperty("517") != null && ((Boolean) attr.getProperty("517"))) {
                                    vectorToCollCode.append(LINESEP).append("\t").append(
                                            varAttrName + '.' + methodName + "(userDefinedFields);");
                                    udfAnyTypeName.add(coDataAttributes.getName());
                                } else {
                                    vectorToCollCode.append(LINESEP).append("\t").append(
                                            new StringBuilder().append(varAttrName).append('.').append(methodName)
                                            .append("(").append("rowMap.get(\"").append(name.toUpperCase())
                                            .append("\")").toString())
                                            .append(" != null ? ");
                                    vectorToCollCode
                                    .append("rowMap.get(\"" + name.toUpperCase() + "\")")
                                    .append(":").append(
                                            new StringBuilder().append("rowMap.get(\"f_").append(
                                                    name.toUpperCase()).append("\"").append("));").toString());
                                }
                            } else {
                                vectorToCollCode
                                .append(LINESEP)
                                .append("\t")
                                .append(
                                        new StringBuilder().append(varAttrName).append('.').append(methodName)
                                        .append("(").append("rowMap.get(\"").append(name.toUpperCase())
                                        .append("\")").toString())
                                        .append(" != null ? ");

                                vectorToCollCode.append(new StringBuilder().append("(").append(dataType)
                                        .append(")").append("rowMap.get(\"").append(
                                                name.toUpperCase()).append("\")").append(":").toString()).append(

                                                        new StringBuilder().append("(").append(dataType).append(")")
                                                        .append("rowMap.get(\"").append("f_").append(
                                                                name.toUpperCase()).append("\"").append("));")
                                                                .toString());
                            }
                        }
                    } else {
                        if (DataType.JAVA_OBJECT.equals(collatr.getDataType())) {
                            if (collatr.getProperty("517") != null && ((Boolean) collatr.getProperty("517"))) {
                                vectorToCollCode.append(LINESEP).append("\t").append(
                                        varAttrName
                                        + ".set"
                                        + CodeGenUtil.getMethodNameFromColumn(coDataAttributes.getName())
                                        + "(userDefinedFields);");
                                udfAnyTypeName.add(coDataAttributes.getName());
                            } else {
                                vectorToCollCode.append(LINESEP)
                                .append("\t")
                                .append(
                                        new StringBuilder().append(varAttrName).append(".set")
                                        .append(
                                                CodeGenUtil
                                                .getMethodNameFromColumn(coDataAttributes
                                                        .getName())).append("(").append(
                                                                "rowMap.get(\"").append(
                                                                        coDataAttributes.getName()
                                                                                .toUpperCase())
                                                                                .append("\")").toString())
                                                                                .append(" != null ? ")
                                                                                .append(

                                                                                        " rowMap.get(\"" + coDataAttributes.getName().toUpperCase() + "\")").append(
                                                                                                ":").append(
                                                                                                        " rowMap.get(\"f_"
                                                                                                                + coDataAttributes.getName().toUpperCase()
                                                                                                                + "\") != null ? rowMap.get(\"f_"
                                                                                                                + coDataAttributes.getName().toUpperCase()
                                                                                                                + "\") : rowMap.get(\"f_"
                                                                                                                + coDataAttributes.getName() + "\") );");
                            }
                        } else {

                            vectorToCollCode.append(LINESEP)
                            .append("\t")
                            .append(
                                    new StringBuilder().append(varAttrName).append(".set")
                                    .append(
                                            CodeGenUtil
                                            .getMethodNameFromColumn(coDataAttributes
                                                    .getName())).append("(").append("rowMap.get(\"").append(
                                                            coDataAttributes.getName().toUpperCase()).append(
                                                                    "\")").toString())
                                                                    .append(" != null ? ").append(
                                                                            new StringBuilder().append("(").append(dataType).append(")").append(
                                                                                    "rowMap.get(\""+ coDataAttributes.getName().toUpperCase()+ "\"):")
                                                                                    .toString()).append(

                                                                                            new StringBuilder().append("(").append(dataType).append(")")
                                                                                            .append("rowMap.get(\"")
                                                                                            .append("f_").append(coDataAttributes.getName().toUpperCase())
                                                                                            .append("\") != null ? (").append(dataType).append(")")
                                                                                            .append("rowMap.get(\"").append("f_").append(coDataAttributes
                                                                                                    .getName().toUpperCase())
                                                                                                    .append("\") : (").append(dataType).append(")")
                                                                                                    .append("rowMap.get(\"").append("f_").append(
                                                                                                            coDataAttributes.getName()).append("\") );")
                                                                                                            .toString());
                        }

                    }
                }
            }
        }
        // The first letter is capitalised for the add method: "rows" gives addRows(row, var_X).
        collAttrName = collAttrName.replaceFirst(collAttrName.charAt(0) + "", (collAttrName.charAt(0) + "")
                .toUpperCase());
        vectorToCollCode.append(LINESEP).append("\t").append(
                varParentAttrName + ".add" + collAttrName + "(row, " + varAttrName + "); }");
        vectorToCollCode.append(LINESEP).append("\t").append("return " + varParentAttrName + ';');
        return vectorToCollCode;
    }

    private static void initializeInnerComplexTypes(StringBuffer vectorToCollCode, String varAttrName, Attribute collAttribute) {

        // A sorted map keeps a prefix such as "a_" ahead of "a_b_", so outer objects are created
        // before the inner ones assigned to them.
        TreeMap complexTypeToClassMap = new TreeMap();
        Object childAttributes = collAttribute.getProperty("006");
        if (childAttributes != null) {
            String parentAttrName = (String) collAttribute.getProperty("004") + '_';
            complexTypeToClassMap.put(parentAttrName, collAttribute.getProperty("393"));
            populateComplexTypeClassNames(childAttributes, complexTypeToClassMap, parentAttrName);
        }
        String type = null;
        String methodName = null;
        String className = null;
        for (Iterator compToCollectionItr = complexTypeToClassMap.keySet().iterator(); compToCollectionItr.hasNext();) {
            type = (String) compToCollectionItr.next();
            methodName = getSetterCodeForVector(type);
            className = (String) complexTypeToClassMap.get(type);
            vectorToCollCode.append(LINESEP).append("\t").append(varAttrName + '.' + methodName + "(new " + className + "(").append("));");
        }

    }

    /**
     * Collects "<prefix><name>_" keys for every nested complex child with children, paired with
     * its class. After the recursive call the last segment is removed: "a_b_" becomes "a_", and
     * "a_" becomes "".
     */
    private static void populateComplexTypeClassNames(Object attrs, TreeMap complexTypeToClassMap, String parentAttrName) {
        if (attrs instanceof Hashtable) {
            Hashtable childAttrs = (Hashtable) attrs;
            Enumeration childEnum = childAttrs.elements();
            Attribute childAttr = null;
            while (childEnum.hasMoreElements()) {
                childAttr = (Attribute) childEnum.nextElement();
                if (DataType.COMPLEX.equals(childAttr.getDataType())) {
                    Object childAttributes = childAttr.getProperty("006");
                    if (childAttributes != null) {
                        parentAttrName += (String) childAttr.getProperty("004") + "_";
                        complexTypeToClassMap.put(parentAttrName, childAttr.getProperty("393"));
                        populateComplexTypeClassNames(childAttributes, complexTypeToClassMap, parentAttrName);

                        // step back to the enclosing prefix before the next sibling
                        if (parentAttrName.indexOf("_") > 0) {
                            parentAttrName = parentAttrName.substring(0, parentAttrName.lastIndexOf("_"));
                            if (parentAttrName.indexOf("_") > 0) {
                                parentAttrName = parentAttrName.substring(0, parentAttrName.lastIndexOf("_") + 1);
                            } else {
                                parentAttrName = "";
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Every segment but the last becomes a getter and the last a setter: "a_b" gives
     * "getA().setB".
     */
    private static String getSetterCodeForVector(String name) {
        StringBuffer methodName = new StringBuffer();
        String[] names = name.split("_");
        int count = 0;
        String localName = null;
        for (; count < names.length - 1; count++) {
            localName = names[count];
            methodName.append("get").append(getAttrNameInCamelCase(localName)).append("().");
        }
        localName = names[count];
        methodName.append("set").append(localName.substring(0, 1).toUpperCase() + localName.substring(1));

        return methodName.toString();
    }

    private static void getChildren(Attribute childAttr, Hashtable<String, Attribute> baseAttributes, String parentAttrName) {
        Object childAttributes = childAttr.getProperty("006");
        if (childAttributes != null) {
            // Children are collected with the prefix "<name>_" taken from property "004".
            parentAttrName = (String) childAttr.getProperty("004") + '_';
            BPDUtil.getChildren(childAttributes, baseAttributes, parentAttrName);
            parentAttrName = "";
        }
    }

    private void createVectorToCollectionMethod(Attribute vectorTable, Attribute collAttribute) {
        // Stored under the current counter, so callers increment the counter first to match the N
        // in the emitted call.
        this.vectorToCollCodeList.put(getVectToCollCount(), getVectorToCollectionMethodBody(vectorTable, collAttribute));
    }

    /**
     * This will generate code which sets collection elements in vector
     * 
     * @param attr -
     *                Attribute which has source DataType
     * @param destAttr -
     *                Attribute which has destination DataType
     */
	protected void createCollectionToVectorMethod(Attribute attr,
			Attribute destAttr, String mappedKey) throws BankFusionException {
		// Uses this instance's any-type map and default setting, the plain
		// convertCollectionToVector name, and the class-level counter.
		createCollectionToVectorMethod(attr, destAttr, mappedKey,
				this.anyTypeDataTypeMap, "convertCollectionToVector", false, this.supportDefaultDataTypeElements); 
	}    

	/**
	 * Builds "<methodName>_N(<Class>[] var_1_019_EndtagColl)", which turns each array element into
	 * a Hashtable row and adds it to a new VectorTable. N is the sub-process counter or the class
	 * counter as already incremented, and the source is stored in the matching map under N.
	 */
	protected static void createCollectionToVectorMethod(Attribute attr,
			Attribute destAttr, String mappedKey,
			HashMap<String, Attribute> anyTypeDataTypeMap, String methodName,
			boolean isSubProcess, boolean supportDefaultDataTypeElements) throws BankFusionException {

		String vectorTableClass = "VectorTable";
		String vectorTableObj = "vectorTable";
		String rowTable = "rowTable";
		String IDValue = "";
		Attribute mappedAttr;
		HashMap extensionSchemaMap = new HashMap();
		StringBuffer collToVectorFirstLineCode;
		StringBuffer collToVectorBodyCode;
		StringBuffer collToVectorCode;

		if(destAttr.getProperty("502")!= null){
			extensionSchemaMap = (HashMap) destAttr.getProperty("502");
		}
		Hashtable destAttrList = (Hashtable) destAttr.getProperty("006");
		String attrPath = BPCodeGenHelper.getAttrOnlyPath(mappedKey);
		// A mapped path starting with " :" loses everything up to the second colon and one more
		// segment before the matching child is looked up.
		if (attrPath != null && attrPath.startsWith(" :")) {
			attrPath = attrPath.substring(BPCodeGenHelper
					.getSecondColonPos(attrPath));
			attrPath = attrPath.substring(attrPath.indexOf(':') + 1);
		}
		mappedAttr = BPDUtil.getMatchingComplexAttribute(attr, attrPath);
		if (mappedAttr == null || !mappedAttr.getDataType().equals(DataType.COMPLEX)) {
			mappedAttr = attr;
		}
		Hashtable srcAttrChildList = (Hashtable) mappedAttr
				.getProperty("006");

		// The parameter class is the mapped attribute's "393" class, or, for an any-type, the
		// class of its recorded collection source.
		String varParamName = mappedAttr.getProperty("393") != null ? mappedAttr
				.getProperty("393").toString()
				: anyTypeDataTypeMap.get(mappedAttr.getUniqueKey()).getProperty(
						"393").toString();

		collToVectorFirstLineCode = new StringBuffer(1000);
		collToVectorBodyCode = new StringBuffer(1000);
		collToVectorCode = new StringBuffer(2000);

		collToVectorBodyCode.append("\n").append(LINESEP).append(LINESEP).append(vectorTableClass)
				.append(" ").append(vectorTableObj).append("=").append("new")
				.append(" ").append(vectorTableClass).append("();").append("\n").append(LINESEP).append(LINESEP);

		// Without default support the loop only runs when the array is not null.
		if (!supportDefaultDataTypeElements) {
			collToVectorBodyCode.append(
					"if ( null != var_1_019_EndtagColl ){").append("\n");
		}
		
		collToVectorBodyCode.append(
						"for(int row = 0; row < var_1_019_EndtagColl.length ;"
								+ " row++) {").append("\n").append("\t").append("Hashtable ")
				.append(rowTable).append("=").append("new Hashtable();");
		if (destAttrList != null) {
			// The destination's BOID child name marks the source column copied under "BOID" as
			// well.
			if (destAttrList.containsKey("BOID")) {
				IDValue = ((Attribute) destAttrList.get("BOID")).getName();
			}
		}
		
		if (srcAttrChildList == null
				&& DataType.JAVA_OBJECT.equals(attr.getDataType())) {
			srcAttrChildList = (Hashtable) anyTypeDataTypeMap.get(attr.getUniqueKey())
					.getProperty("006");
		}
		
		if (srcAttrChildList != null) {
			Attribute elementAttr;
			Hashtable srcAttrChild;
			boolean uppercase;

			for (Iterator iterator = srcAttrChildList.keySet().iterator(); iterator
					.hasNext();) {
				elementAttr = null;
				Object key = iterator.next();
				Object value = srcAttrChildList.get(key);
				if (value instanceof Attribute) {
					elementAttr = (Attribute) value;
					srcAttrChild = (Hashtable) elementAttr.getProperty("006");

					uppercase = false;

					if (srcAttrChild == null) {
						String propertyName = key.toString();
						boolean isAnyTypeMapping = isAnyTypeMapping(
								key.toString(), extensionSchemaMap);
						// A leaf is copied when the destination has the same or upper-cased key,
						// when it is the ID, while hiddenTagFlag is set, or when an extension
						// schema key ends with it. Upper-case keys are used when the destination
						// has them or for the ID.
						if (((destAttrList != null) && (destAttrList
								.containsKey(key) || destAttrList
								.containsKey(propertyName.toUpperCase())))
								|| propertyName.equals(IDValue)
								|| propertyName.equalsIgnoreCase(IDValue)
								|| (hiddenTagFlag) || isAnyTypeMapping) {
							if((destAttrList != null && destAttrList.containsKey(propertyName.toUpperCase())) || propertyName.equalsIgnoreCase(IDValue)) {
								uppercase = true;
							}
							if(elementAttr.getDataType().toString().equals("JAVA_OBJECT") && !extensionSchemaMap.isEmpty()){
								if(extensionSchemaMap != null){
									getCodeForCustomizedComplexAttribute(
											extensionSchemaMap,
											collToVectorBodyCode, elementAttr,
											propertyName);
								}								
							}else{
							getCodeForComplexAttribute(supportDefaultDataTypeElements, rowTable, IDValue,
									collToVectorBodyCode, elementAttr,
									propertyName, uppercase);
							}
							uppercase = false;
						} else {
							// Leaves left out above are still copied when they are UDF-flagged
							// any-types.
							if (elementAttr.getDataType().toString().equals("JAVA_OBJECT") &&
									(elementAttr.getProperty("517") != null && (Boolean)elementAttr.getProperty("517"))) {
									getCodeForComplexAttribute(supportDefaultDataTypeElements, rowTable, IDValue,
										collToVectorBodyCode, elementAttr,propertyName, uppercase);
							}
							
						}

					}else {
						for (Iterator subIterator = srcAttrChild.keySet()
								.iterator(); subIterator.hasNext();) {
							String propertyName = subIterator.next().toString();
							Attribute temp = (Attribute) srcAttrChild
									.get(propertyName);
							// Grandchildren of complex children: any-types not flagged by "517" go
							// through extension schema handling, everything else through the plain
							// inner generator.
							if(temp.getDataType().toString().equals("JAVA_OBJECT") && 
									( temp.getProperty("517")== null || !(Boolean)temp.getProperty("517"))){
								genCodeForCustomizedInnerComplexAttr(destAttrList, temp,
										collToVectorBodyCode, rowTable, IDValue, (String)mappedAttr.getProperty("018"),
										extensionSchemaMap);
							}else{
								genCodeForInnerComplexAttr(destAttrList, temp,
										collToVectorBodyCode, rowTable, IDValue, (String)mappedAttr.getProperty("018"),
										extensionSchemaMap);
							}
							collToVectorBodyCode.append(LINESEP).append("\t");
						}
					}

				}
			}
		}
		 
		int count = -1;
		if(isSubProcess) {
			count = CodeGenUtil.getCollToVectMethodSubProcessCount();
		} else {
			count = getCollToVectCount();
		}

		collToVectorFirstLineCode.append(LINESEP).append("private Object "
				+ methodName + '_').append(count).append("(").append(
				varParamName).append("[] var_1_019_EndtagColl){");

		collToVectorCode.append(collToVectorFirstLineCode).append(
				collToVectorBodyCode);
		collToVectorCode.append("\n").append(vectorTableObj).append(
				".addAll(new ").append(vectorTableClass).append("(").append(
				rowTable).append("));");
		if (!supportDefaultDataTypeElements) {
			collToVectorCode.append("\n").append('}');
		}
		collToVectorCode.append("\n").append('}');
		collToVectorCode.append(LINESEP).append(" return " + vectorTableObj + ';');
		collToVectorCode.append(LINESEP).append('}').append(LINESEP);

		if(isSubProcess) {
			HashMap prcessMap = CodeGenUtil.getCollToVectCodeSubProcessList();
			prcessMap.put(count,collToVectorCode);
			CodeGenUtil.setCollToVectCodeSubProcessList(prcessMap);
		} else {
			collToVectorCodeList.put(count, collToVectorCode);
		}
	}

	/**
	 * Emits a put of the element's getter into the row guarded by a null check; the ID goes in
	 * under "BOID" and its own name. UDF any-types copy their fields instead. An else branch puts
	 * BFUndefined for optional fields without default support, or for mandatory date and time
	 * fields flagged by "358".
	 */
	private static void getCodeForComplexAttribute(boolean supportDefaultDataTypeElements, String rowTable, String IDValue,
			StringBuffer collToVectorCode, Attribute temp, String propertyName,
			boolean uppercase) {
		collToVectorCode.append(LINESEP).append("\t").append(
				"if(var_1_019_EndtagColl[row].get").append(
				CodeGenUtil.getMethodNameFromColumn(propertyName))
				.append("() != null){");
		if(temp.getDataType().equals(DataType.JAVA_OBJECT) && temp.getProperty("517") != null && (Boolean)temp.getProperty("517")){
			collToVectorCode.append(LINESEP).append("Object columnData=var_1_019_EndtagColl[row].get")
			.append(CodeGenUtil.getMethodNameFromColumn(propertyName)).append("();");
			collToVectorCode.append(LINESEP).append("if (columnData instanceof UserDefinedFields) {");
			collToVectorCode.append(LINESEP).append("\tsetUDFFieldDataInVectorTable((UserDefinedFields)columnData, rowTable);");
			collToVectorCode.append(LINESEP).append("}else{");	
		}

		collToVectorCode.append(rowTable).append(".put(\"");

		// The ID field is never given the BFUndefined else branch.
		if (propertyName.equalsIgnoreCase(IDValue)) {
			collToVectorCode.append("BOID").append("\", ").append(
					"var_1_019_EndtagColl[row].get").append(
					CodeGenUtil.getMethodNameFromColumn(propertyName)).append(
					"(").append("));").append(rowTable).append(".put(\"")
					.append(propertyName).append("\", ").append(
							"var_1_019_EndtagColl[row].get").append(
							CodeGenUtil.getMethodNameFromColumn(propertyName))
					.append("(").append("));");
		} else {

			if (uppercase) {
				collToVectorCode.append((propertyName).toUpperCase());
			} else {
				collToVectorCode.append(propertyName);
			}

			collToVectorCode.append("\", ").append(
					"var_1_019_EndtagColl[row].get").append(
					CodeGenUtil.getMethodNameFromColumn(propertyName)).append(
					"(").append("));");
		}
		
		if(temp.getDataType().equals(DataType.JAVA_OBJECT) && temp.getProperty("517") != null && (Boolean)temp.getProperty("517")){
			collToVectorCode.append('}');
		}
		
		collToVectorCode.append('}');
		boolean pUndefined = temp.getProperty("358") != null ? (Boolean) temp.getProperty("358") : false; 
		
		if(!(propertyName.equals(IDValue)) &&  
				((temp.isOptional() && !supportDefaultDataTypeElements) 
					||
				(!temp.isOptional() && pUndefined && isValidType(temp.getDataType())))) {
			collToVectorCode.append(LINESEP).append("\t").append(
                    "else {").append(rowTable).append(".put(\"");
			if (uppercase) {
				collToVectorCode.append(propertyName.toUpperCase());
			} else {
				collToVectorCode.append(propertyName);
			}
			
			collToVectorCode.append("\", ").append(
                    "BFUndefined.getInstance());}");
		}
	
	}
	
	/**
	 * For each extension schema entry whose key equals the element's "416" property, builds the
	 * mapped type's children and emits row code with that type's class as the any-type class, then
	 * clears the class name.
	 */
	private static void getCodeForCustomizedComplexAttribute(HashMap extensionSchemaMap,
			StringBuffer collToVectorCode, Attribute temp, String propertyName) {
		Attribute mappedattr;
		Iterator itr = extensionSchemaMap.keySet().iterator();
		while(itr.hasNext()){
			Object keyvar = itr.next();
			if(keyvar.toString().equals(temp.getProperty("416")))
			{
				mappedattr = AttributeTypeFactory.getAttribute(extensionSchemaMap.get(keyvar).toString());
				String rootComplexTypeName = mappedattr.getName();
				rootComplexTypeName = rootComplexTypeName.substring(rootComplexTypeName.indexOf(':')+1, rootComplexTypeName.length());
				AttributeTypeFactory.createComplexChildAttribute(mappedattr, extensionSchemaMap.get(keyvar).toString());
				if("".equals(anyTypeComplexTypeName)){
					anyTypeComplexTypeName = mappedattr.getMetaData().get("393").toString();
				}				
				generateAnyTypeRootLevelCode(mappedattr,collToVectorCode,propertyName,rootComplexTypeName);
				anyTypeComplexTypeName = "";
			}
		}		
	}

	/**
	 * For each leaf of the mapped type, recursing into complex children, emits code that casts the
	 * any-type value to the extension class and puts the leaf under "<MAPPED>_<leaf>". A "422" of
	 * "S:a:b" gives "A_B_" plus the leaf name.
	 */
	private static void generateAnyTypeRootLevelCode(Attribute mappedattr,
			StringBuffer collToVectorCode,String propertyName,String rootComplexTypeName) {

		Attribute tempAttr;
		Hashtable attributeList = (Hashtable)mappedattr.getProperty("006");
		String complexTypeName = mappedattr.getName().toString().substring(mappedattr.getName().toString().indexOf(":")+1,mappedattr.getName().toString().length());
		if(null != attributeList){
		 for(Object attributekey : attributeList.keySet()){
			tempAttr = (Attribute)attributeList.get(attributekey);	
			if(tempAttr.getDataType().equals(DataType.COMPLEX)){
				generateAnyTypeRootLevelCode(tempAttr,collToVectorCode,propertyName,rootComplexTypeName);
				continue;
			}
			String mappedAttrFullName = "";
			String mappedAttrName = "";
			if(mappedattr.getProperty("422") != null){
				mappedAttrFullName = mappedattr.getProperty("422").toString();
				mappedAttrName = mappedAttrFullName.substring(mappedAttrFullName.indexOf(':')+1, mappedAttrFullName.length());
				mappedAttrName = mappedAttrName.replace(":", "_");
			}else{
				mappedAttrName = complexTypeName;
			}			
			collToVectorCode.append(LINESEP).append("\t").append(
			"if(")
			.append("var_1_019_EndtagColl[row].get").append(
			CodeGenUtil.getMethodNameFromColumn(propertyName))
			.append("() != null){");
			collToVectorCode.append("Object varName = var_1_019_EndtagColl[row].get");
			collToVectorCode.append(CodeGenUtil.getMethodNameFromColumn(propertyName)).append("();").append(LINESEP);
			collToVectorCode.append(mappedattr.getMetaData().get("393").toString()).append(' ').
						append(complexTypeName.toLowerCase()).append(" = new ").
						append(mappedattr.getMetaData().get("393").toString()).append("();");
			collToVectorCode.append(LINESEP);
			collToVectorCode.append("if( varName instanceof ").append(anyTypeComplexTypeName).append(") {").append(LINESEP);
			
			collToVectorCode.append(anyTypeComplexTypeName).append(" complexVar = (").append(
					anyTypeComplexTypeName).append(")").append("varName;").append(LINESEP);
		
			String getcode = generateGetCode(rootComplexTypeName,mappedattr); 
			
			collToVectorCode.append(complexTypeName.toLowerCase()).append(" = (")
			.append(mappedattr.getMetaData().get("393").toString()).append(") complexVar").append(getcode).append(";}")
			.append(LINESEP);
			
			String getCode = BPCodeGenHelper.getCustomizeGetObjCode(complexTypeName+":"+tempAttr.getName());
			collToVectorCode.append("if(").append(getCode).append("!= null){").append(LINESEP);
			collToVectorCode.append("rowTable.put(\"").append(
					(mappedAttrName).toUpperCase()).append('_').append(tempAttr.getName()).append("\", ").append(
					getCode).append(");}}").append(LINESEP);			
		  }	
		}			
	}
	

	/**
	 * Matches by suffix: key "amt" matches a schema key "x:amt".
	 */
	private static boolean isAnyTypeMapping(String key, HashMap extensionSchemaMap) {
		boolean flag =false;
		Set keySet = extensionSchemaMap.keySet();
		for (Object obj : keySet) {
			if(obj.toString().endsWith(key)){	
				flag = true;
				break;
			}
			
		}
		return flag;
	}

	/**
	 * When the "394" key ends with the root name the result is ".get<Name>()". Otherwise, for
	 * "R:Root:a:b" with root "Root", the tokens "a" and "b" give ".getA().getB().get<X>()", where
	 * X is the part of "416" after its first ':'.
	 */
	private static String generateGetCode(String rootComplexTypeName,Attribute attr) {

			String getCode = "";
			if(attr.getProperty("394") != null){
				String key = attr.getProperty("394").toString();				
				if (key.endsWith(rootComplexTypeName)) {
					getCode = ".get" + getAttrNameInCamelCase(attr.getName())
							+ "()";
					return getCode;
				} else {
					String getPath = key.substring(key.indexOf(rootComplexTypeName)
							+ rootComplexTypeName.length() + 1, key.length());
					StringTokenizer tokens = new StringTokenizer(getPath, ":");
					while (tokens.hasMoreTokens()) {
						getCode = getCode.concat(
								"get" + getAttrNameInCamelCase(tokens.nextToken())
										+ "().");
					}
					String lookUp = attr.getProperty("416").toString();
					String currentObj = lookUp.substring(lookUp.indexOf(':')+1, lookUp.length());
					getCode = '.'+ getCode.concat("get"
							+ getAttrNameInCamelCase(currentObj) + "()");
					return getCode;
				}
			}				
		
		return getCode;
	}

    /**
     * Any-type counterpart of genCodeForInnerComplexAttr: for each leaf of the mapped type it
     * emits a null-checked read that puts BFUndefined for null values, or the leaf value, under
     * "<PARENT_><MAPPED>_<leaf>".
     */
    private static void generateAnyTypeToComplexTypeCode(Attribute mappedAttr, Attribute srcChildAttr,
            StringBuffer collToVectorCode, String rowTable, String IDValue, String parentAttrFullName, String rootComplexTypeName) {
        Hashtable mappedAttributes = (Hashtable) mappedAttr.getProperty("006");
        if (null != mappedAttributes) {
            Object[] keySet = mappedAttributes.keySet().toArray();
            for (Object attributekey : keySet) {
                Attribute tempAttr = (Attribute) mappedAttributes.get(attributekey);
                if (tempAttr.getDataType().equals(DataType.COMPLEX)) {
                    //call recursive again to get All simple attribute for complex type
                    generateAnyTypeToComplexTypeCode(tempAttr, srcChildAttr, collToVectorCode, rowTable, IDValue, parentAttrFullName, rootComplexTypeName);
                } else {
                    //start coding for set anytype values here
                    String fullChildAttrName = (String) srcChildAttr.getProperty("018");
                    int secondColon = BPCodeGenHelper.getSecondColonPos(fullChildAttrName);
                    if (secondColon > -1) {
                        fullChildAttrName = fullChildAttrName.replace(parentAttrFullName, "");
                        fullChildAttrName = BPCodeGenHelper.getModifiedChildAttributeName(srcChildAttr, fullChildAttrName, secondColon);
                        fullChildAttrName = fullChildAttrName.substring(1, fullChildAttrName.length());
                        String vectorAttrName = fullChildAttrName.replaceAll(":", "_");
                        String parentName = vectorAttrName.substring(0, vectorAttrName
                                .indexOf('_') + 1);
//                      Adding mapped attr for anyType
                        String mappedAttrFullName = "";
                        String mappedAttrName= "";
                        String complexTypeName = mappedAttr.getName().toString().substring(mappedAttr.getName().toString().indexOf(":") + 1,
                                mappedAttr.getName().toString().length());

                        if (mappedAttr.getProperty("422") != null) {
                            mappedAttrFullName = mappedAttr.getProperty("422").toString();                            
                            mappedAttrName = mappedAttrFullName.substring(mappedAttrFullName.indexOf(':') + 1,
                                    mappedAttrFullName.length());
                            mappedAttrName = mappedAttrName.replace(":", "_");
                        }
                        else{
                            mappedAttrName = complexTypeName;
                        }
                        
                        String getCode = BPCodeGenHelper.getGetObjCode(fullChildAttrName);
                        collToVectorCode.append(LINESEP);                        
                        collToVectorCode.append(getNullChkForInnerComplexAttrOfCollections(getCode));
                        collToVectorCode.append(LINESEP).append("\t");
                        collToVectorCode.append("Object varName=var_1_019_EndtagColl[row].get").append(getCode).append(';');
                        collToVectorCode.append(LINESEP).append(" if(null == varName){").append(rowTable).append(".put(\""); 
                        if (vectorAttrName.equals(IDValue)) { 
                            collToVectorCode.append("BOID").append("\","); 
                        } else { 
                            collToVectorCode.append(vectorAttrName.toUpperCase()).append("\","); 
                        } 
                        collToVectorCode.append("BFUndefined.getInstance());} else {");
                        collToVectorCode.append(mappedAttr.getMetaData().get("393").toString()).append(' ').append(complexTypeName.toLowerCase()).append(" = new ").append(mappedAttr.getMetaData().get("393").toString()).append("();");
                        collToVectorCode.append(LINESEP);
                        collToVectorCode.append("if( varName instanceof "+anyTypeComplexTypeName+") {").append(LINESEP);
                        collToVectorCode.append(anyTypeComplexTypeName).append(" complexVar = (").append(anyTypeComplexTypeName).append(")").append("varName;").append(LINESEP);
                        String getcode="";
                        getcode = generateGetCode(rootComplexTypeName, mappedAttr);
                        collToVectorCode.append(complexTypeName.toLowerCase()).append(" = (").append(mappedAttr.getMetaData().get("393").toString()).append(") complexVar").append(getcode).append(";}");
                        getCode = BPCodeGenHelper.getCustomizeGetObjCode(complexTypeName+":"+tempAttr.getName());
                        collToVectorCode.append("if(").append(getCode).append("!= null){").append(LINESEP);
                        collToVectorCode.append("rowTable.put(\"").append(parentName.toUpperCase()).append(mappedAttrName.toUpperCase()).append('_').append(tempAttr.getName()).append("\", ").append(getCode).append(");}}");
                        collToVectorCode.append(LINESEP).append('}');
                    }
                }
            }
        }
    }

    /**
     * Walks complex children, sending any-types here and others to the plain generator; an
     * any-type leaf uses each extension schema entry whose key equals its "416" property.
     */
    private static void genCodeForCustomizedInnerComplexAttr(Hashtable destAttrList, Attribute srcChildAttr,
            StringBuffer collToVectorCode, String rowTable, String IDValue, String parentAttrFullName,
            HashMap extensionSchemaMap) {

        if (DataType.COMPLEX.equals(srcChildAttr.getDataType())) {
            Hashtable srcChilderns = (Hashtable) srcChildAttr
            .getProperty("006");
            for (Object attrKey : srcChilderns.keySet()) {
                String attrName = attrKey.toString();
                Attribute temp = (Attribute) srcChilderns.get(attrName);
                if (temp.getDataType().toString().equals("JAVA_OBJECT")) {
                    genCodeForCustomizedInnerComplexAttr(destAttrList, temp, collToVectorCode, rowTable, IDValue, parentAttrFullName, extensionSchemaMap);
                } else {
                    genCodeForInnerComplexAttr(destAttrList, temp, collToVectorCode, rowTable, IDValue, parentAttrFullName, extensionSchemaMap);
                }
            }
        } else {    
            Iterator itr = extensionSchemaMap.keySet().iterator();
            while(itr.hasNext())
            {
                Object keyvar = itr.next();
                if(keyvar.toString().equals(srcChildAttr.getProperty("416")))
                {
                    Attribute mappedattr = AttributeTypeFactory.getAttribute(extensionSchemaMap.get(keyvar).toString());
                    String rootComplexTypeName =  mappedattr.getName();
                    rootComplexTypeName = rootComplexTypeName.substring(rootComplexTypeName.indexOf(':')+1, rootComplexTypeName.length());
                    AttributeTypeFactory.createComplexChildAttribute(mappedattr, extensionSchemaMap.get(keyvar).toString());
//                  This is for complex type
                    if("".equals(anyTypeComplexTypeName)){
                        anyTypeComplexTypeName = mappedattr.getMetaData().get("393").toString();
                    }
                    generateAnyTypeToComplexTypeCode(mappedattr, srcChildAttr, collToVectorCode, rowTable, IDValue, parentAttrFullName, rootComplexTypeName);
                    anyTypeComplexTypeName = "";
                }
            }
        }
    }


    
    private static boolean isValidType(DataType dataType) {
        if (DataType.DATE.equals(dataType) || DataType.STATIC_DATE.equals(dataType) || DataType.TIME.equals(dataType) || DataType.TIMESTAMP.equals(dataType)) {
            return true;
        } else
            return false;
    }

    /**
     * A leaf's path comes from its "018" name with the parent part removed, the first character
     * dropped and ':' replaced by '_'. A null value puts BFUndefined under "BOID" for the ID or
     * the upper-cased path; otherwise the value goes under the upper-cased path.
     */
    private static void genCodeForInnerComplexAttr(Hashtable destAttrList, Attribute srcChildAttr,
            StringBuffer collToVectorCode, String rowTable, String IDValue, String parentAttrFullName,
            HashMap extensionSchemaMap) {
        if (DataType.COMPLEX.equals(srcChildAttr.getDataType())) {
            Hashtable srcChilderns = (Hashtable) srcChildAttr
            .getProperty("006");
            for (Object attrKey : srcChilderns.keySet()) {
                String attrName = attrKey.toString();
                Attribute temp = (Attribute) srcChilderns.get(attrName);
                if (temp.getDataType().toString().equals("JAVA_OBJECT") && (temp.getProperty("517") == null || !((Boolean) temp.getProperty("517")).booleanValue())) {
                    genCodeForCustomizedInnerComplexAttr(destAttrList, temp, collToVectorCode, rowTable, IDValue, parentAttrFullName, extensionSchemaMap);
                } else {
                    genCodeForInnerComplexAttr(destAttrList, temp, collToVectorCode, rowTable, IDValue, parentAttrFullName,extensionSchemaMap);
                }
            }

        } else {
            String fullChildAttrName = (String) srcChildAttr.getProperty("018");
            int secondColon = BPCodeGenHelper.getSecondColonPos(fullChildAttrName);
            if (secondColon > -1) {
                fullChildAttrName = fullChildAttrName.replace(parentAttrFullName, "");
                fullChildAttrName = BPCodeGenHelper.getModifiedChildAttributeName(srcChildAttr, fullChildAttrName, secondColon);
                fullChildAttrName = fullChildAttrName.substring(1, fullChildAttrName.length());
                String vectorAttrName = fullChildAttrName.replaceAll(":", "_");
                String getCode = BPCodeGenHelper.getGetObjCode(fullChildAttrName);
                collToVectorCode.append(LINESEP); 
                collToVectorCode.append(getNullChkForInnerComplexAttrOfCollections(getCode));
                collToVectorCode.append(LINESEP).append("\t");
                collToVectorCode.append("Object varName=var_1_019_EndtagColl[row].get").append(getCode).append(';');
                collToVectorCode.append(LINESEP).append(" if(null == varName){").append(rowTable).append(".put(\""); 
                if (vectorAttrName.equals(IDValue)) { 
                    collToVectorCode.append("BOID").append("\","); 
                } else { 
                    collToVectorCode.append(vectorAttrName.toUpperCase()).append("\","); 
                } 
                collToVectorCode.append("BFUndefined.getInstance());} else {");
                
                if(srcChildAttr.getDataType().equals(DataType.JAVA_OBJECT) && srcChildAttr.getProperty("517")!=null && ((Boolean)srcChildAttr.getProperty("517")).booleanValue()){
                    collToVectorCode.append(LINESEP).append("if (varName instanceof UserDefinedFields) {");
                    collToVectorCode.append(LINESEP).append("\tsetUDFFieldDataInVectorTable((UserDefinedFields)varName, rowTable);");
                    collToVectorCode.append(LINESEP).append("}else{");
                }
                collToVectorCode.append(LINESEP).append(rowTable).append(".put(\"").append(vectorAttrName.toUpperCase()).append("\",").append("varName);");
                collToVectorCode.append(LINESEP).append('}');
                
                if(srcChildAttr.getDataType().equals(DataType.JAVA_OBJECT) && srcChildAttr.getProperty("517")!=null && ((Boolean)srcChildAttr.getProperty("517")).booleanValue()){
                    collToVectorCode.append(LINESEP).append('}');
                }

                collToVectorCode.append(LINESEP).append('}');
            }
        }
    }

/**
 * Chains null checks over all but the last getter: "X().getY().getZ()" yields "if ( ...getX()!=
 * null && ...getX().getY()!= null) {". With a single token nothing is produced and the substring
 * call throws.
 */
private static String getNullChkForInnerComplexAttrOfCollections(String getCode) {
        StringBuffer code = new StringBuffer();
        StringBuffer tempCode = new StringBuffer(40);
        String[] tokens = getCode.split("\\.");
        tempCode.append("var_1_019_EndtagColl[row].get").append(tokens[0]).append(".");
        for (int i = 0; i < tokens.length - 1; i++) {
            if (i == 0) {
                code.append("if ( var_1_019_EndtagColl[row].get").append(tokens[i]).append("!= null && ");
            } else {
                String temp = tempCode + tokens[i];
                tempCode.append(tokens[i]).append(".");
                code.append(temp).append("!= null && ");
            }
        }
        return code.toString().substring(0, code.toString().lastIndexOf("&&") - 1)
                .trim() + ") {" + LINESEP;
    }



    /**
     * Inserts the XML message code block before the process call of the given step.
     * For the last step, the block is handed to the error response generator and a
     * call to createXmlResponse() is inserted instead.
     */
    private void insertXMLMessageCodeBlock(StringBuffer codeBlock, StringBuffer xmlMessageCodeBlock,
            String activityStepVarName, boolean lastStep, ErrorResponseCodeGenerator errorResponseCodeGenerator) {
        // The step variable comes from the activity variable: "activityStepA" gives "StepA", then
        // "stepA".
        String stepVarName = activityStepVarName.substring("activity".length());
        stepVarName=stepVarName.replaceFirst(stepVarName.substring(0,1),stepVarName.substring(0,1).toLowerCase());
        if (lastStep) {
            errorResponseCodeGenerator.setXmlResponse(xmlMessageCodeBlock);
            // The insert position is the first "stepA.process(env, activityStepA)" text, so the
            // provider's call must have exactly that form; if it is missing, indexOf returns -1
            // and insert throws.
            codeBlock.insert(codeBlock.indexOf(stepVarName + ".process(env, " + activityStepVarName + ")"),
                    "createXmlResponse();");
        }
        else {
            codeBlock.insert(codeBlock.indexOf(stepVarName + ".process(env, " + activityStepVarName + ")"),
                    xmlMessageCodeBlock);
        }
    }

    /**
     * This method gets the Java Class Attribute. This attribute acts as source
     * @param mapping
     * @return
     */
    private Attribute getMappedJavaAttr(ArrayList mapping) {
        // Returns the first JAVA_OBJECT source in the list, or null when there is none.
        if (null == mapping || mapping.isEmpty())
            return null;
        Attribute attr = null;
        Iterator itr = mapping.iterator();
        while (itr.hasNext()) {
            attr = (Attribute) itr.next();
            if (DataType.JAVA_OBJECT.equals(attr.getDataType())) {
                return attr;
            }
        }
        return null;

    }


    /**
     * Linear search by step ID; returns null when the ID is absent.
     */
    private Wrapper getFatomByStepID(HashMap allStepByID, String stepId) {
        Wrapper wrapper = null;
        Iterator itr = allStepByID.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry) itr.next();
            if (entry.getKey().equals(stepId)) {
                wrapper = (Wrapper) entry.getValue();
                return wrapper;
            }
        }
        return null;
    }

    /**
     * This method read the mapped attribute for input message
     * @param msgList
     * @return Returns the map contains the mapped attribute
     */
    private Map getMappedAttributes(ArrayList msgList) {
        // Every destination key mapped from the first message, and from the second when present,
        // becomes a key with a null value; only the keys are read later.
        Map msgAttrMap = new HashMap();
        Hashtable table =  (Hashtable) ((MessageDescriptorWrapper) msgList.get(0)).getProperty("022");

        Hashtable table2;
        if (table != null) {
            Enumeration mapEnum = table.elements();
            putIntoHashTable(msgAttrMap, mapEnum);

            if (msgList.size() > 1) {
                table2 = ((Hashtable) ((MessageDescriptorWrapper) msgList.get(1)).getProperty("022"));

                mapEnum = table2.elements();
                putIntoHashTable(msgAttrMap, mapEnum);

            }
        }
        return msgAttrMap;
    }

    /**
     * This method puts the mapped attributes into the table as keys
     * @param msgAttrMapTable, mapEnum
     */
    private void putIntoHashTable(Map msgAttrMapTable, Enumeration mapEnum) {
        ArrayList destAttrList = null;
        while (mapEnum.hasMoreElements()) {
            destAttrList = (ArrayList) mapEnum.nextElement();
            for (Object object2 : destAttrList) {
                msgAttrMapTable.put(object2, null);
            }
        }
    }

    /**
     * Generate the code to set Input Tag
     * @param stepName
     * @param attribute
     * @param fatom
     * @return
     */
    protected String getEISToMessageCode(String stepName, Attribute attribute, Wrapper fatom) {
        StringBuilder eisToMessageCode = new StringBuilder();

        if (this.fatomHasMessage(fatom)) {
            MessageDescriptorWrapper outMsg = getAssociatedMessage(fatom);
            String messageId = outMsg.getName();
            Map mapData = (Map) outMsg.getProperty("022");
            if (mapData != null) {
                Iterator mapKeys = mapData.keySet().iterator();
                ArrayList screenInputTagPrevious = new ArrayList();
                while (mapKeys.hasNext()) {
                    String msgTagUKey = (String) mapKeys.next();
                    // Each message key maps to a screen tag: the hidden tag found for it, or the
                    // last segment when that starts with "_HiddenVector". The first repeated tag
                    // ends the whole scan.
                    String screenInputTag = BPDUtil.parseUniqueKey(msgTagUKey, "044");
                    String bftcHiddenVectorTag = "";
                    bftcHiddenVectorTag =  CodeGenUtil.getScreenInputHiddenTag(msgTagUKey, (Hashtable) outMsg
                            .getProperty("019"));
                    if (bftcHiddenVectorTag.length() > 0) {
                        screenInputTag = bftcHiddenVectorTag;
                    }
                    String hiddenVectorTag = screenInputTag.substring(screenInputTag.lastIndexOf(':') + 1);
                    if (hiddenVectorTag.startsWith("_HiddenVector")) {
                        screenInputTag = hiddenVectorTag;
                    }
                    if (screenInputTagPrevious.contains(screenInputTag)) {
                        //We need to run this loop only first time
                        //For Hidden Vector, we get same screenInputTag, but we are interested only in one mapping
                        break;
                    }
                    screenInputTagPrevious.add(screenInputTag);
                    List mapList = (List) mapData.get(msgTagUKey);
                    for (int i = 0; i < mapList.size(); i++) {
                        String bpTagUKey = (String) mapList.get(i);
                        String eisTag = BPDUtil.parseUniqueKey(bpTagUKey, "394");
                        // A BP tag whose "394" part names this attribute, or any tag while the
                        // collection flag is set, gets a setEisTagMappings call; the flag is
                        // cleared after the first one.
                        if(eisTag.equals(attribute.getName()) || mapEisCollectionBftcVector)
                        {
                        eisTag = BPDUtil.parseUniqueKey(bpTagUKey, "044");
                        String eisToMessageCodeBlock = buildEISToMessageCode(stepName, messageId, screenInputTag, eisTag);
                        eisToMessageCode.append(eisToMessageCodeBlock);
                        mapEisCollectionBftcVector=false;
                        }
                    }
                }
            }
        }
        return eisToMessageCode.toString();
    }

    /**
     * @param fatom
     * @return
     */
    protected MessageDescriptorWrapper getAssociatedMessage(Wrapper fatom) {
        MessageDescriptorWrapper outMsg = null;
        // The first entry of the "101" message list is taken as the associated message; null when
        // the list is missing or empty.
        if (fatom.getProperty("101") != null) {
            List msgList = (List) fatom.getProperty("101");
            if (!msgList.isEmpty()) {
                outMsg = (MessageDescriptorWrapper) msgList.get(0);
            }
        }
        return outMsg;
    }

    /**
     * Gets whether the specified fatom has message or not.
     * It does not consider the task or any other attributes.
     * It just handles the existence of message (whether in or out).
     * @param fatom
     * @return
     */
    protected boolean fatomHasMessage(Wrapper fatom) {
        boolean fatomHasMessages = false;
        MessageDescriptorWrapper outMsg = getAssociatedMessage(fatom);
        if (outMsg == null) {
            fatomHasMessages = false;
        } else {
            fatomHasMessages = true;
        }
        return fatomHasMessages;
    }

    /**
     * Produces a call such as setEisTagMappings("M", "T", "E", stepA, repositoryService, env);
     * relying on the repositoryService field.
     */
    protected String buildEISToMessageCode(String stepName, String messageId, String messageInputTag, String eisTag) {
        StringBuilder mappingBuffer = new StringBuilder();
        mappingBuffer.append("setEisTagMappings(");
        mappingBuffer.append("\"");
        mappingBuffer.append(messageId);
        mappingBuffer.append("\", ");
        mappingBuffer.append("\"");
        mappingBuffer.append(messageInputTag);
        mappingBuffer.append("\", ");
        mappingBuffer.append("\"");
        mappingBuffer.append(eisTag);
        mappingBuffer.append("\", ");
        mappingBuffer.append(stepName);
        mappingBuffer.append(", ");
        mappingBuffer.append(getRepositoryServiceVariable());
        mappingBuffer.append(", env);");
        return mappingBuffer.toString();
    }

    private void generateEISTagCode(StringBuffer codeBlock, Map msgAttrMap, Hashtable tags,
            String activityStepVarName, MessageDescriptorWrapper wrapper, String stepVarName) {
        if (tags != null) {
            Enumeration tagEnum = tags.keys();
            while (tagEnum.hasMoreElements()) {
                Attribute attr = (Attribute) tags.get(tagEnum.nextElement());
                // Complex and unknown-type tags map child by child; JAVA_OBJECT tags go through
                // the any-type path; other tags produce nothing.
                if (this.isValidComplexType(attr)) {
                    generateComplexTypeEISTags(codeBlock, msgAttrMap, activityStepVarName, wrapper, stepVarName, attr);
                } else if (DataType.JAVA_OBJECT.equals(attr.getDataType())) {
                    generateAnyTypeEISTagCode(codeBlock, msgAttrMap, activityStepVarName, wrapper, stepVarName, attr);
                }

            }
        }
    }


    private boolean isValidComplexType(Attribute bpAttr){

        DataType dataType = BPDUtil.getExpressionlessType(bpAttr);
        if(DataType.COMPLEX.equals(dataType) || DataType.UNKNOWN.equals(dataType)){
            return true;
        }
        return false;


    }
    private void generateComplexTypeEISTags(StringBuffer codeBlock, Map msgAttrMap, String activityStepVarName,
    		MessageDescriptorWrapper wrapper, String stepVarName, Attribute attr) {
    	boolean isRootLevelMapping=false;
    	if(msgAttrMap.containsKey(attr.getUniqueKey()))
    	{
    		isRootLevelMapping=true;
    	}

    	Attribute superAttr = BPDUtil.getSuperParentAttr(attr);
    	String attrGeneratedClassName;
        // Hidden tags use their own generated class, others the class of their top-level parent.
        if(attr.isHidden()){
            attrGeneratedClassName = attr.getProperty("393").toString();

        }else{
            attrGeneratedClassName = superAttr.getProperty("393").toString();
        }
        generateSetEISTagValueCode(msgAttrMap, attr,attrGeneratedClassName, codeBlock, activityStepVarName, isRootLevelMapping, attr, wrapper, stepVarName);
	}

	private void generateAnyTypeEISTagCode(StringBuffer codeBlock, Map msgAttrMap, String activityStepVarName,
			MessageDescriptorWrapper mdWrapper, String stepVarName, Attribute attrCurrentActivity) {
		boolean isRootLevelMapping = false;
		if (msgAttrMap.containsKey(attrCurrentActivity.getUniqueKey())) {
			isRootLevelMapping = true;
		}
		// Hidden any-types without a class are skipped. Visible ones reuse mappedParentAttr when
		// it is complex and has no collection child, passing the current attribute as the extra
		// argument.
		if (attrCurrentActivity.isHidden()) {
			if (attrCurrentActivity.getProperty("393") == null) {
				return;
			}
			String attrGeneratedClassName = attrCurrentActivity.getProperty("393").toString();
			generateSetEISTagValueCode(msgAttrMap, attrCurrentActivity, attrGeneratedClassName, codeBlock, activityStepVarName,
					isRootLevelMapping, attrCurrentActivity, mdWrapper, stepVarName);
		} else if (mappedParentAttr != null && DataType.COMPLEX.equals(mappedParentAttr.getDataType())) {
			mappedParentAttr.getProperty("293");
			Hashtable attrs = (Hashtable) mappedParentAttr.getProperty("006");
			Enumeration enumeration = attrs.keys();
			boolean flag = false;
			while (enumeration.hasMoreElements()) {
				Object key = enumeration.nextElement();
				Attribute srcAttr = (Attribute) attrs.get(key);
				if (srcAttr.isCollection()) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				String attrGeneratedClassName = mappedParentAttr.getProperty("393").toString();
				generateSetEISTagValueCode(msgAttrMap, mappedParentAttr, attrGeneratedClassName, codeBlock, activityStepVarName,
						isRootLevelMapping, mappedParentAttr, mdWrapper, stepVarName, attrCurrentActivity);
			}
		}
	}

	/**
	 * The varargs array holds the current activity attribute when one was passed.
	 */
	private Attribute getCurrentActivityAttribute(Attribute... attr) {
		if (attr.length > 0) {
			return attr[0];
		}
		return null;
	}

	private void generateSetEISTagValueCode(Map msgAttrMapTable, Attribute attr, String generatedClassName, StringBuffer codeBlock,
			String activityStepVarName, boolean isRootLevelMapping, Attribute attrParent, MessageDescriptorWrapper wrapper,
			String stepVarName, Attribute... attrCurrent) {
		String toAppend = "";
		boolean tempHiddenFlag = false;
		DataType dataType = BPDUtil.getExpressionlessType(attr);
		// non-collection complex types are descended into child by child
		if (dataType.equals(DataType.COMPLEX) && (!dataType.equals(DataType.COMPLEX) || attr.getMaxOccurs() <= 1 && attr.getMaxOccurs() != -1)) {
			if (msgAttrMapTable.containsKey(attr.getUniqueKey())) {
				isRootLevelMapping = true;
			}
		} else {
			Attribute currentActivityAttr = getCurrentActivityAttribute(attrCurrent);
			String key = attr.getUniqueKey();
			String parsedMessageInputTag = mappedParsedKeyValue(wrapper, key);
			Attribute destAttr = null;
			Hashtable bfVectorInputTag = (Hashtable) wrapper.getProperty("019");
			if (null != parsedMessageInputTag) {
				String screenInputTag = null;
				screenInputTag = CodeGenUtil.getScreenInputHiddenTag(parsedMessageInputTag, (Hashtable) wrapper
						.getProperty("019"));

				if (screenInputTag.length() > 0) {
					destAttr = (Attribute) bfVectorInputTag.get(screenInputTag);
				} else {
					String parsedValue = BPDUtil.parseUniqueKey(parsedMessageInputTag, "044");
					destAttr =(Attribute)bfVectorInputTag.get(parsedValue);
				}
			}
			// A recorded converter number means the input step already emitted a conversion call
			// for this key.
			if (collToVecMapInfo.containsKey(key)) {
				tempHiddenFlag = true;
			} else {
				tempHiddenFlag = false;
			}
			// In that case the body is rebuilt for the first input tag of the message under the
			// recorded number, replacing the earlier one; the counter is restored and the method
			// returns without a setter.
			if (hiddenTagFlag && destAttr != null && destAttr.getDataType().equals(DataType.VECTOR) && tempHiddenFlag) {
				Hashtable BFVectorInputTag = (Hashtable) wrapper.getProperty("019");
				Iterator iterator = BFVectorInputTag.keySet().iterator();
				Object destKey = null;
				while (iterator.hasNext()) {
					destKey = iterator.next();
					Attribute destAttribute = (Attribute) BFVectorInputTag.get(destKey);
					int tempCount = getCollToVectCount();
					setCollToVectCount(collToVecMapInfo.get(key).intValue());
					createCollectionToVectorMethod(attr, destAttribute, key);
					setCollToVectCount(tempCount);
					hiddenTagFlag = false;
					codeBlock.append(LINESEP);
					return;
				}
			}

			// Mapped values become setInTag or setOutTag calls on the activity step, named by the
			// full key for hidden parents, by "<current>:<tag>" for an any-type source, and by the
			// "394" part otherwise.
			if (msgAttrMapTable.containsKey(key) || isRootLevelMapping == true) {
				codeBlock.append(LINESEP);
				codeBlock.append(activityStepVarName).append(".").append("set");

				if ("019".equals(attr.getProperty("080")) || attrParent.isHidden()) {
					codeBlock.append("In");
				} else {
					codeBlock.append("Out");
				}
				codeBlock.append("Tag(\"");
				if (attrParent.isHidden()) {
					codeBlock.append((currentActivityAttr != null) ? currentActivityAttr.getUniqueKey() : attr.getUniqueKey());
				} else {
					if (currentActivityAttr != null) {
						String temp = BPDUtil.parseUniqueKey(attr.getUniqueKey(), "044");
						toAppend = currentActivityAttr.getName() + ":" + temp;
						codeBlock.append(toAppend);
					} else {
						codeBlock.append(BPDUtil.parseUniqueKey(attr.getUniqueKey(), "394"));
					}
				}
				codeBlock.append("\", ");
				if (attrParent.isHidden()) {
					if (parsedMessageInputTag == null && isRootLevelMapping == true && attr.getDataType().equals(DataType.COMPLEX)) {
						parsedMessageInputTag = CodeGenUtil.getScreenInputHiddenTagFromMap(key, (Hashtable) wrapper.getProperty("022"),
								(Hashtable) wrapper.getProperty("019"), true, MAPPING_INFO);
						if (parsedMessageInputTag != null && parsedMessageInputTag.length() > 0) {
							destAttr = (Attribute) bfVectorInputTag.get(parsedMessageInputTag);
						}
						// A complex root with a hidden vector destination gets a new converter
						// number; the getter's trailing ';' is dropped so the call can be closed
						// around it.
						if (destAttr != null) {
							int count = getCollToVectCount();
							count++;
							setCollToVectCount(count);
							codeBlock.append("(").append("VectorTable").append(")").append("convertCollectionToVector_").append(
									getCollToVectCount()).append("(");
							codeBlock.append(getComplexTypeHiddenGetterCode(attr.getUniqueKey(), generatedClassName,
									activityStepVarName, attrParent));
							// Drop the getter's trailing ';'
							codeBlock.deleteCharAt(codeBlock.length() - 1);
							codeBlock.append(");");
							codeBlock.append(LINESEP);
							createCollectionToVectorMethod(attr, destAttr, key);
							if (MAPPING_INFO.get(parsedMessageInputTag) != null) {
								codeBlock.append(generateGetPagingState(MAPPING_INFO.get(parsedMessageInputTag),
										(currentActivityAttr != null ? currentActivityAttr.getUniqueKey() : attr.getUniqueKey()),
										activityStepVarName));
							}
						} else {
							codeBlock.append(getComplexTypeHiddenGetterCode(attr.getUniqueKey(), generatedClassName,
									activityStepVarName, attrParent));
						}
					} else {
						codeBlock.append(getComplexTypeHiddenGetterCode(attr.getUniqueKey(), generatedClassName,
								activityStepVarName, attrParent));
					}
				} else {
					// A complex collection mapped to a vector goes through
					// eisCollectiontoBftcVectorMapping, which also emits the mapping call.
					if (destAttr != null && attr.getDataType().equals(DataType.COMPLEX) && (attr.getMaxOccurs() > 1 || attr.getMaxOccurs() == -1) && destAttr.getDataType().equals(DataType.VECTOR)) {

						eisCollectiontoBftcVectorMapping(attr, generatedClassName, codeBlock, activityStepVarName, wrapper,
								stepVarName, key);
					} else if (parsedMessageInputTag == null && isRootLevelMapping == true && attr.getDataType().equals(DataType.COMPLEX)) {
						parsedMessageInputTag = CodeGenUtil.getScreenInputHiddenTagFromMap(key, (Hashtable) wrapper.getProperty("022"),
								(Hashtable) wrapper.getProperty("019"), false, MAPPING_INFO);
						if (parsedMessageInputTag != null && parsedMessageInputTag.length() > 0) {
							destAttr = (Attribute) bfVectorInputTag.get(parsedMessageInputTag);
						}
						if (destAttr != null) {
							int count = getCollToVectCount();
							count++;
							setCollToVectCount(count);
							codeBlock.append("(").append("VectorTable").append(")").append("convertCollectionToVector_").append(
									getCollToVectCount()).append("(");
							codeBlock.append(getComplexTypeGetterCode(attr.getUniqueKey(), generatedClassName, activityStepVarName));
							// Drop the getter's trailing ';'
							codeBlock.deleteCharAt(codeBlock.length() - 1);
							codeBlock.append(");");
							codeBlock.append(LINESEP);
							createCollectionToVectorMethod(attr, destAttr, key);
							if (MAPPING_INFO.get(parsedMessageInputTag) != null) {
								codeBlock.append(generateGetPagingState(MAPPING_INFO.get(parsedMessageInputTag),
										(currentActivityAttr != null) ? toAppend : BPDUtil.parseUniqueKey(attr.getUniqueKey(), "394"),
										activityStepVarName));
							}
						} else {
							codeBlock.append(getComplexTypeGetterCode(attr.getUniqueKey(), generatedClassName, activityStepVarName));
						}
					} else if (currentActivityAttr != null) {

						StringBuffer uniqueID = new StringBuffer();
						uniqueID.append(attr.getProperty("027")).append(":").append(attr.getProperty("080")).append(":").append(
								toAppend);
						codeBlock.append(getComplexTypeGetterCode(uniqueID.toString(), generatedClassName, activityStepVarName));
					} else {
						codeBlock.append(getComplexTypeGetterCode(attr.getUniqueKey(), generatedClassName, activityStepVarName));
					}
				}
				// Non-complex attributes with no message tag fall back to the name of their "394"
				// attribute.
				if ((parsedMessageInputTag == null || "".equalsIgnoreCase(parsedMessageInputTag))
						&& !(attr.getDataType().equals(DataType.COMPLEX))) {
					parsedMessageInputTag = (attr.getProperty("394") != null) ? ((Attribute) attr.getProperty("394")).getName()
							: "";
				}

				if (!"".equalsIgnoreCase(parsedMessageInputTag)) {
					String eisTag = BPDUtil.parseUniqueKey(attr.getUniqueKey(), "394");
					if (attrParent.isHidden()) {
						eisTag = attr.getUniqueKey();
					}
					if (currentActivityAttr != null) {
						codeBlock.append("\n");
						codeBlock.append(buildEISToMessageCode(stepVarName, (String) wrapper.getProperty("004"), currentActivityAttr.getName(),
								currentActivityAttr.getName() + ":" + BPDUtil.parseUniqueKey(attr.getUniqueKey(), "044")));
					} else {
						codeBlock.append("\n");
						codeBlock.append(buildEISToMessageCode(stepVarName, (String) wrapper.getProperty("004"), parsedMessageInputTag,
								eisTag));
					}
					// A mapping call was emitted, so the last step repeats its process call
					// afterwards.
					mapEisCollectionBftcVector = true;
				}

				codeBlock.append(LINESEP);
				return;
			}
		}
		// Attributes that produced no setter continue with their children; leaves without children
		// end here.
		Hashtable childAttrs = (Hashtable) attr.getProperty("006");
		if (childAttrs == null || childAttrs.isEmpty()) {
			return;
		}
		Enumeration enumeration = childAttrs.keys();
		while (enumeration.hasMoreElements()) {
			Attribute child = (Attribute) childAttrs.get(enumeration.nextElement());
			generateSetEISTagValueCode(msgAttrMapTable, child, generatedClassName, codeBlock, activityStepVarName,
					isRootLevelMapping, attrParent, wrapper, stepVarName, attrCurrent);
		}
	}

	private void eisCollectiontoBftcVectorMapping(Attribute attr, String generatedClassName, StringBuffer codeBlock,
			String activityStepVarName, MessageDescriptorWrapper mdWrapper, String stepVarName, String key) {
		Attribute destAttr = null;
		// Emits the conversion call, marks the process call for repetition, adds paging code, and
		// emits the mapping call; the converter body is generated only when a destination tag is
		// found.
		convertComplexTypeCollectionToVector(attr, activityStepVarName, generatedClassName, codeBlock);
		mapEisCollectionBftcVector = true;
		if (MAPPING_INFO.get(attr.getUniqueKey()) != null) {
			codeBlock.append(generateGetPagingState(MAPPING_INFO.get(attr.getUniqueKey()), (String) attr.getProperty("422"),
					activityStepVarName));
		}
		String parsedMessageInputTag = mappedParsedKeyValue(mdWrapper, key);
		Hashtable bfVectorInputTag = (Hashtable) mdWrapper.getProperty("019");
		String eisTag = BPDUtil.parseUniqueKey(attr.getUniqueKey(), "394");
		codeBlock.append(buildEISToMessageCode(stepVarName, (String) mdWrapper.getProperty("004"), parsedMessageInputTag, eisTag));
		if (parsedMessageInputTag != null) {
			String screenInputTag = CodeGenUtil
			.getScreenInputHiddenTag(parsedMessageInputTag, (Hashtable) mdWrapper.getProperty("019"));
			if (screenInputTag.length() > 0) {
				destAttr = (Attribute) bfVectorInputTag.get(screenInputTag);
			} else {
				String parsedValue = BPDUtil.parseUniqueKey(parsedMessageInputTag, "044");
				destAttr =(Attribute)bfVectorInputTag.get(parsedValue);
			}
		}

		if (destAttr != null) {
			createCollectionToVectorMethod(attr, destAttr, key);
		}
	}

	/**
	 * Finds the message key whose list contains the given key, trying keys containing
	 * "_HiddenVector_" after the first character before all others; null when none match.
	 */
	private String mappedParsedKeyValue(MessageDescriptorWrapper mdWrapper, String key) {
		Hashtable mappingTable = (Hashtable) mdWrapper.getProperty("022");
		Set<String> keys = mappingTable.keySet();
		final String HIDDEN_VECTOR = "_HiddenVector_";
		Set<String> hiddenkeys = mappingTable.keySet();
		String messageInputkey = null;
		for (String htKey : hiddenkeys) {
			if (htKey.indexOf(HIDDEN_VECTOR) > 0) {
				ArrayList<String> mappingValues = (ArrayList) mappingTable.get(htKey);
				if (mappingValues.contains(key)) {
					messageInputkey = htKey;
					break;
				}
			}
		}
		if (messageInputkey == null) {
			for (Iterator keyIterator = keys.iterator(); keyIterator.hasNext();) {
				String htKey = (String) keyIterator.next();
				ArrayList<String> mappingValues = (ArrayList) mappingTable.get(htKey);
				if (mappingValues.contains(key)) {
					messageInputkey = htKey;
					break;
				}
			}
		}
		return messageInputkey;
	}

	/**
	 * Builds a getter on the activity step's in-tag or out-tag, chosen by whether the second ':'
	 * token is "019". An empty third token reads the fourth token directly. Otherwise each later
	 * token adds get<Token>(); without default support the chain is guarded by null checks and
	 * yields null when a link is missing.
	 */
	private String getComplexTypeGetterCode(String uniqueKey, String generatedClassName, String activityStepVarName) {

		String complexAttrPath = uniqueKey;

		String[] tokens = complexAttrPath.split(":");
		boolean isInputTag = "019".equals(tokens[1]);
		StringBuffer getCode = new StringBuffer();
		StringBuffer firstVal = null;
		getCode.append("((").append(generatedClassName).append(")").append(activityStepVarName).append(".").append("get");
		if (isInputTag) {
			getCode.append("In");
		} else {
			getCode.append("Out");
		}
		getCode.append("Tag(\"");

		if ("".equals(tokens[2].trim())) {
			getCode.append(tokens[3]).append("\")");
			getCode.append("));");
			return getCode.toString();
		}
		getCode.append(tokens[2]).append("\")");

		getCode.append(")");
		StringBuffer tempVal = null;
		firstVal = new StringBuffer(getCode);

		getCode.insert(0, "(");
		for (int i = 3; i < tokens.length; i++) {
			tempVal = new StringBuffer();
			tempVal.append(".get").append(getAttrNameInCamelCase(tokens[i])).append("()");
			// Without default support, the last token of a four-token key adds no getter to the
			// condition, and for longer keys the condition's last two characters are removed.
			if (supportDefaultDataTypeElements == false && i == tokens.length - 1 && tokens.length == 4)
				break;
			if (supportDefaultDataTypeElements == false && i == tokens.length - 1) {
				getCode.deleteCharAt(getCode.length() - 1);
				getCode.deleteCharAt(getCode.length() - 1);
				break;
			}
			if (supportDefaultDataTypeElements == false) {
				firstVal.append(tempVal);
				if (i == 3) {
					getCode.insert(0, "(");
					getCode.append(tempVal).append("!=null)&&");
				} else {
					getCode.append("\n").append("(").append(firstVal).append("!=null)&&");

				}
			} else {
				getCode.append(tempVal);
			}
		}
		if (supportDefaultDataTypeElements == false) {
			if (tokens.length == 4)
				getCode.append("!=null");
			getCode.append(" ?(((").append(generatedClassName).append(")").append(activityStepVarName).append(".").append("get").append(
					"In").append("Tag(\"").append(tokens[2]).append("\")");
			getCode.insert(0, "(");
			getCode.append(")");
			for (int i = 3; i < tokens.length; i++) {
				getCode.append(".get").append(getAttrNameInCamelCase(tokens[i])).append("()");
			}
			getCode.append(") :  null)");
		}
		getCode.append("));");
		return getCode.toString();
	}

	/**
	 * Emits setter code for each child, skipping invalid collections; non-collection children
	 * recurse into their own children.
	 */
	private String getComplexTypeSetterCode(StringBuffer getCode, String generatedClassName, String activityStepVarName,
			Attribute attrParent) {
		Hashtable childAttrs = (Hashtable) attrParent.getProperty("006");
		if (childAttrs == null || childAttrs.isEmpty()) {
			return getCode.toString();
		}

		Enumeration enumeration = childAttrs.keys();
		while (enumeration.hasMoreElements()) {
			Attribute childAttr = (Attribute) childAttrs.get(enumeration.nextElement());
			if (childAttr.isCollection() && BPDUtil.isInvalidCollection(childAttr)) {
				continue;
			}
			getComplexTypeChildSetterCode(childAttr.getUniqueKey(), getCode, generatedClassName, activityStepVarName, childAttr);
			getCode.append(LINESEP);
		}

		return getCode.toString();
	}

	private String getComplexTypeChildSetterCode(String uniqueKey, StringBuffer getCode, String generatedClassName,
			String activityStepVarName, Attribute childAttr) {
		String complexAttrPath = uniqueKey;
		String[] tokens = complexAttrPath.split(":");
		boolean isInputTag = "019".equals(tokens[1]);
		// A collection child is set only when stepInputTags holds a vector under its "394" name;
		// the value is converted back into a collection.
		if (childAttr.isCollection()) {
			getCode.append("if(null != stepInputTags.get(\"").append(BPDUtil.parseUniqueKey(childAttr.getUniqueKey(), "394")).append(
					"\")){(((");
			getCode.append(generatedClassName).append(")").append(activityStepVarName).append(".").append("get");
			if (isInputTag) {
				getCode.append("In");
			} else {
				getCode.append("Out");
			}
			getCode.append("Tag(\"");
			getCode.append(tokens[2]).append("\")");
			getCode.append("))");
			int loop = 3;
			for (; loop < tokens.length - 1; loop++) {
				getCode.append(".get").append(getAttrNameInCamelCase(tokens[loop])).append("()");
			}

			getCode.append(".set").append(getAttrNameInCamelCase(tokens[loop])).append("(");
			if (childAttr.isCollection()) {
				getCode.append(convertVectorToCollection(childAttr, childAttr));
			} else {
				getCode.append("Utils.get").append(BPDUtil.getExpressionlessType(childAttr)).append("Value(");
				getCode.append("(stepInputTags.get(\"");
				if (childAttr.isHidden()) {
					getCode.append(childAttr.getUniqueKey());
				} else {
					getCode.append(BPDUtil.parseUniqueKey(childAttr.getUniqueKey(), "394"));
				}
				getCode.append("\"))))");
			}
			getCode.append(";}");
		} else {
			getComplexTypeSetterCode(getCode, generatedClassName, activityStepVarName, childAttr);
		}
		return getCode.toString();
	}

  /**
   * Like the five-argument form, but reads the VectorTable straight from stepInputTags by the
   * attribute's "394" name.
   */
  private StringBuffer convertVectorToCollection(Attribute attr, Attribute destAttr) {
    StringBuffer tmpBuffer = new StringBuffer(90);
    Attribute parentAttr = (Attribute) destAttr.getProperty("394");
    int count = getVectToCollCount();
    setVectToCollCount(++count);
    tmpBuffer.append("(((").append(parentAttr.getProperty("393"));
    tmpBuffer.append(") convertVectorToCollection_").append(getVectToCollCount()).append("((VectorTable)stepInputTags.get(\"");
    tmpBuffer.append(BPDUtil.parseUniqueKey(attr.getUniqueKey(), "394")).append("\")))").append(".get")
        .append(getAttrNameInCamelCase(destAttr.getName())).append("()))");
    createVectorToCollectionMethod(attr, destAttr);
    return tmpBuffer;
  }

  /**
   * Returns the getter code for a hidden complex type attribute, reading the parent tag from the activity step.
   * @param uniqueKey unique key of the attribute, tokens separated by ':'
   * @param generatedClassName class the activity step is cast to
   * @param activityStepVarName variable name of the activity step
   * @param attrParent parent attribute holding the tag
   * @return the generated getter code
   */
  private String getComplexTypeHiddenGetterCode(final String uniqueKey, final String generatedClassName, final String activityStepVarName, final Attribute attrParent) {
    String complexAttrPath = "";
    complexAttrPath = uniqueKey;
    String strParentUniqueKey = attrParent.getID();
    // The parent's own name is the last ':' segment of its ID; getters are added for every token
    // after the first one that matches it, ignoring case.
    strParentUniqueKey = strParentUniqueKey.substring(strParentUniqueKey.lastIndexOf(':') + 1);
    String[] tokens = complexAttrPath.split(":");
    final boolean isInputTag = "019".equals(attrParent.getProperty("080"));
    final StringBuffer getCode = new StringBuffer();
    getCode.append("((").append(generatedClassName).append(")").append(activityStepVarName).append(".").append("get");
    if (isInputTag) {
      getCode.append("In");
    } else {
      getCode.append("Out");
    }
    getCode.append("Tag(\"");
    if ("".equals(tokens[2].trim())) {
      getCode.append(tokens[3]).append("\")");
      getCode.append("));");
      return getCode.toString();
    }

    getCode.append(attrParent.getID()).append("\")");
    getCode.insert(0, "(");
    getCode.append(")");
    boolean isFound = false;
    for (int i = 2; i < tokens.length; i++) {
      if (strParentUniqueKey.equalsIgnoreCase(tokens[i]) && (!isFound)) {
        isFound = true;
        // Without default support the chain becomes "chain != null ? (chain...) : null" so a
        // missing intermediate object yields null.
        if (!supportDefaultDataTypeElements) {

          for (int j = i + 1; j < (tokens.length - 1); j++) {
            getCode.append(".get").append(getAttrNameInCamelCase(tokens[j])).append("()");
          }
          getCode.append("!= null ? (((");
          getCode.append(generatedClassName).append(")").append(activityStepVarName).append(".").append("get");
          if (isInputTag) {
            getCode.append("In");
          } else {
            getCode.append("Out");
          }
          getCode.append("Tag(\"").append(attrParent.getID()).append("\")");
          getCode.insert(0, "(");
          getCode.append(")");
        }

      } else if (isFound) {
        getCode.append(".get").append(getAttrNameInCamelCase(tokens[i])).append("()");
      }
    }
    if (!supportDefaultDataTypeElements) {
      getCode.append(") : ").append(" null)");
    }
    getCode.append("));");

    return getCode.toString();
  }

  private void closeTxn(StringBuffer codeBlock) {
    // Emits the catch that rolls back and rethrows only when a try is open, then marks it closed.
    if (closeTxnVar) {
      codeBlock.append(LINESEP).append(" } catch(BankFusionException e) {");
      codeBlock.append(LINESEP).append(" try { ");
      codeBlock.append(LINESEP).append(" rollbackTransaction(); ");
      codeBlock.append(LINESEP).append(" } catch(Exception e1) {").append(LINESEP).append(" }");
      codeBlock.append(LINESEP).append(" throw e;").append(LINESEP).append(" }");
      closeTxnVar = false;
    }
  }

  private void generateConditionalStepCode(Wrapper fatom, StringBuffer codeBlock, IStepCodeProvider codeProvider, StringBuffer valueCode,
      String stepVarName, String activityStepVarName) {
    String conditionalLogic = (String) fatom.getProperty("488");
    Attribute resultAttr = (Attribute) ((Hashtable) fatom.getProperty("020")).get("RESULT");
    StringBuffer parameterBlock = new StringBuffer();
    StringBuffer ifBlock = new StringBuffer();
    // RESULT starts at 0.
    codeBlock.append(LINESEP).append(' ').append(
        CodeGenUtil.getSetCode(resultAttr, codeProvider, "new Integer(0)", true, true, activityStepVarName, stepVarName,
            supportDefaultDataTypeElements)).append(';');

    // Expression logic emits an if/else-if chain with one branch per expression that loads; the
    // first true branch sets its in-tag and RESULT. Unpublished-artefact failures are rethrown;
    // other failures are logged and the entry skipped.
    if (!"RuleLogic".equalsIgnoreCase(conditionalLogic)) {
      ArrayList expBuilderAL = (ArrayList) ((Attribute) ((Hashtable) fatom.getProperty("019"))
          .get("ExpressionBuilderArrayList")).getProperty("011");
      int index = 0;
      for (int idx = 0; idx < expBuilderAL.size(); idx++) {
        Attribute stepAttr = (Attribute) expBuilderAL.get(idx);
        String expressionID = (String) stepAttr.getProperty("344");
        Wrapper expression = null;
        try {
          expression = bpCodeGeneratorDependancies.getExpressionProvider().getExpression(expressionID, messagingManager);
          CodeGenUtil.getMainAttribute(expression);
        } catch (BankFusionException e) {
          LOG.error(e.getStackTrace());
          if (e.getMessageNumber() == -2633) {
            throw new BankFusionException(e.getMessageNumber(), e.getMessage());
          }
          continue;
        }
        parameterBlock.append(LINESEP).append(
            CodeGenUtil.createExpressionParameters(fatom, expression, stepAttr, codeProvider, activityStepVarName, stepVarName,
                supportDefaultDataTypeElements));

        valueCode = new StringBuffer();
        valueCode.append(CodeGenUtil.getExpressionHelper(expression.getResourceID(), stepAttr.toString()));

        ifBlock.append(LINESEP).append((index == 0) ? "if" : "else if").append(" (((Boolean)").append(valueCode).append(").booleanValue()) {");
        ifBlock.append(LINESEP).append(activityStepVarName).append(".setInTag(\"").append(stepAttr.getName()).append("\", ((Boolean)").append(valueCode).append(
            ").booleanValue());");
        ifBlock.append(LINESEP).append(' ').append(
            CodeGenUtil.getSetCode(resultAttr, codeProvider, "new Integer(" + index + ")", true, true, activityStepVarName, stepVarName,
                supportDefaultDataTypeElements)).append(';');
        ifBlock.append(LINESEP).append(" }");
        // The index counts only expressions that loaded, so if entries 0 and 2 load they set
        // RESULT to 0 and 1.
        index++;
      }
    } else {
      // Rule logic runs the rule helper and sets RESULT from condResult.getResult().
      Attribute stepAttr = (Attribute) ((Hashtable) fatom.getProperty("019")).get("RuleTag");

      parameterBlock.append(LINESEP).append(
          CodeGenUtil.createRuleParameters(fatom, stepAttr, codeProvider, activityStepVarName, stepVarName, supportDefaultDataTypeElements));

      valueCode = new StringBuffer();
      ifBlock.append(LINESEP);

      ifBlock.append(CodeGenUtil.getRuleHelper(stepAttr.toString()));

      ifBlock.append(LINESEP).append(' ').append(
          CodeGenUtil.getSetCode(resultAttr, codeProvider, "condResult.getResult()", true, true, activityStepVarName, stepVarName,
              supportDefaultDataTypeElements)).append(';');
    }
    codeBlock.append(parameterBlock).append(ifBlock);
  }


  /**
   * Generates the try/catch code around the step's process call that registers the handleable events of the
   * alternate flows, and appends the branching number logic to the business event handler body.
   * @param altFlows alternate flows of the step
   * @param handleBusinessEventMethodBody buffer receiving the branching number method body
   */
  protected void generateAlternateFlowCode(Wrapper fatom, StringBuffer codeBlock, IStepCodeProvider codeProvider, String stepVarName,
      String activityStepVarName, Hashtable altFlows, StringBuffer handleBusinessEventMethodBody ) {
    Enumeration altFlowsEnum;
    String notRegistered = null;
    String severity;
    altFlowsEnum = altFlows.elements();
    ArrayList altFlowList = new ArrayList();

    while (altFlowsEnum.hasMoreElements()) {
      altFlowList.add(altFlowsEnum.nextElement());
    }
    // Sorting fixes the flow order, and therefore the branch numbers returned by
    // determineBranchingNo.
    Collections.sort(altFlowList);
    codeBlock.append(LINESEP).append(" try {");
    for (int i = 0; i < altFlowList.size(); i++) {
      AltFlowEventData flowtable = (AltFlowEventData) altFlowList.get(i);
      AltFlowEventData[] eventsList = flowtable.getChildren();
      for (int j = 0; j < eventsList.length; j++) {
        AltFlowEventData event = eventsList[j];
        String eventSubSystem = event.getEventSubSystem();
        // Events from unregistered subsystems are collected as "12, 15" and, after all flows are
        // scanned, reported in one BankFusionException.
        if (!registry.getSubsystemFactory().containsKey(Integer.valueOf(eventSubSystem))) {
          notRegistered = (notRegistered != null && !notRegistered.equals("")) ? notRegistered.concat(", " + eventSubSystem) : eventSubSystem;
          continue;
        }
        String subSystemEventClass = registry.getEventsClass(Integer.valueOf(eventSubSystem));

        String eventId = event.getEventID();
        severity = event.getSeverity();
        String eventFqn = subSystemEventClass + '.' + eventId;
        // Events without a severity are registered with severity "E".
        if (severity == null) {
          severity = "E";
        }
        codeBlock.append(LINESEP).append(
            new StringBuilder().append(" env.addHandleableEvent(getController().getMfRuntimeId(), ").append(eventFqn).append(",").append(
                "\"").append(severity).append("\"").append(");").toString());
      }
    }
    if ((notRegistered != null) && (!notRegistered.equals(""))) {
      throw new BankFusionException(-2633, "Alternate Flow Event Subsytem : " + notRegistered
          + " not registered.");
    }

    codeBlock.append(LINESEP).append(' ').append(stepVarName).append('.').append(
        codeProvider.getProcessMethodCall(fatom, activityStepVarName, stepVarName)).append(';');
    // Add catch block 
    StringBuffer buffer2 = new StringBuffer(120);
    // A handleable event rolls back, starts a new transaction and sets the step's branching
    // number.
    buffer2.append(LINESEP).append("} catch (HandleableException e) {");
    buffer2.append(LINESEP).append("rollbackTransaction();");
    buffer2.append(LINESEP).append("beginTransaction();");
    buffer2.append(LINESEP).append(activityStepVarName).append(".setBranchingNo(determineBranchingNo(e));");
    buffer2.append(LINESEP).append('}');
    codeBlock.append(CodeGenUtil.formatCode(buffer2.toString()));
    // The branching method body is appended once per step with alternate flows.
    handleBusinessEventMethodBody.append(generateBranchinNoMethodBody(altFlowList,registry));
  }

  /**
   * @return Returns the currentIterationScope.
   */
  public IterationScope getCurrentIterationScope() {
    return currentIterationScope;
  }

  /**
   * @param currentIterationScope
   *          The currentIterationScope to set.
   */
  public void setCurrentIterationScope(IterationScope currentIterationScope) {
    this.currentIterationScope = currentIterationScope;
  }

  /**
   * @return Returns the errorCount.
   */
  public int getErrorCount() {
    return errorCount;
  }

  /**
   * @return Returns the warningCount.
   */
  public int getWarningCount() {
    return warningCount;
  }

  /**
   * @return Returns the bfgResource.
   */
  public IResource getBfgResource() {
    return bfgResource;
  }

  /**
   * @param bfgResource
   *          The bfgResource to set.
   */
  public void setBfgResource(IResource bfgResource) {
    this.bfgResource = bfgResource;
  }

  /**
   * @return Returns the splitInit.
   */
  public boolean isSplitInit() {
    return splitInit;
  }

  /**
   * @param bool
   *          The splitInit to set.
   */
  public void setSplitInit(boolean bool) {
    splitInit = bool;
  }

  /*
   * (non-Javadoc)
   *  @see org.eclipse.jdt.core.IProblemRequestor#acceptProblem(org.eclipse.jdt.core.compiler.IProblem)
   */
  public void acceptProblem(IProblem problem) {
    // Errors whose message starts with "_MF" + bpID + " " are not counted; every other error is.
    // Warnings are counted, and fixable ones are kept for the quick fix.
    if (problem.isError()) {
      // Increment the error count, but not for the error whose message
      // starts with "_MF" followed by the process id.
      if (!problem.getMessage().startsWith("_MF" + bpID + ' ')) {
        errorCount++;
      }
    } else {
      warningCount++;
      if (CodeGenUtil.isFixableProblem(problem)) {
        fixableProblems.add(problem);
      }
    }
  }

  /*
   * (non-Javadoc)
   *  @see org.eclipse.jdt.core.IProblemRequestor#beginReporting()
   */
  public void beginReporting() {
    // Each reporting round starts from zero.
    errorCount = 0;
    warningCount = 0;
    fixableProblems.clear();
  }

  /*
   * (non-Javadoc)
   *  @see org.eclipse.jdt.core.IProblemRequestor#endReporting()
   */
  public void endReporting() {
  }

  /*
   * (non-Javadoc)
   *  @see org.eclipse.jdt.core.IProblemRequestor#isActive()
   */
  public boolean isActive() {
    return true;
  }

  /**
   * @return the methodGetEndFatomCode
   */
  public String getMethodGetEndFatomCode() {
    return methodGetEndFatomCode;
  }

  public String getPopulateAndGetEndFatom() {
    return populateAndGetEndFatom;
  }

  /**
   * @return the methodGetStartFatomCode
   */
  public String getMethodGetStartFatomCode() {
    return methodGetStartFatomCode;
  }

  /**
   * @return the pickData
   */
  public boolean isPickData() {
    return pickData;
  }

  /**
   * @param pickData
   *          the pickData to set
   */
  public void setPickData(boolean pickData) {
    this.pickData = pickData;
  }

  /**
   * @return the subProcessData
   */
  public String getSubProcessData() {
    return subProcessData;
  }

  /**
   * @param subProcessData
   *          the subProcessData to set
   */
  public void setSubProcessData(String subProcessData) {
    this.subProcessData = subProcessData;
  }

  /**
   * Standard imports for every generated class; only the keys are used, as import lines.
   */
  private void addImportsPackage(Map imports) {
    imports.put("java.awt.Color", null);
    imports.put("java.awt.Font", null);
    imports.put("com.fennomex.bankfusion.bpd.*", null);
    imports.put("java.sql.*", null);
    imports.put("com.fennomex.bankfusion.servercommon.expression.ExpressionHelper", null);
    imports.put("com.oblatro.bankfusion.common.runtime.toolkit.rules.IRuleExecutor", null);
    imports.put("com.fennomex.bankfusion.querybuilder.Query", null);
    imports.put("com.fennomex.bankfusion.validator.ValidatorHelper", null);
    imports.put("com.fennomex.bankfusion.core.attributes.Attribute", null);
    imports.put("com.fennomex.bankfusion.core.*", null);
    imports.put("com.fennomex.bankfusion.servercommon.*", null);
    imports.put("java.util.HashMap", null);
    imports.put("java.util.Hashtable", null);
    imports.put("java.util.Map", null);
    imports.put("java.util.ArrayList", null);
    imports.put("java.util.Vector", null);
    imports.put("com.fennomex.bankfusion.microflow.*", null);
    imports.put("com.fennomex.bankfusion.servercommon.microflow.*", null);
    imports.put("com.fennomex.bankfusion.utils.Utils", null);
    imports.put("java.math.BigDecimal", null);
    imports.put("com.fennomex.bankfusion.servercommon.commands.AbstractCommand", null);
    imports.put("com.fennomex.bankfusion.servercommon.commands.BankFusionEnvironment", null);
    imports.put("com.fennomex.bankfusion.messaging.core.*", null);
    imports.put("com.fennomex.bankfusion.messaging.transformations.*", null);
    imports.put("com.fennomex.bankfusion.messaging.transformations.email.*", null);
    imports.put("com.fennomex.bankfusion.messaging.transformations.xml.*", null);
    imports.put("com.fennomex.bankfusion.persistence.services.repository.IRepositoryService", null);
    imports.put("com.fennomex.bankfusion.servercommon.services.ServiceManager", null);
    imports.put("com.fennomex.bankfusion.servercommon.eventcodes.ServerCommonEventCodes", null);
    imports.put("com.oblatro.bankfusion.common.Wrapper", null);
    imports.put("com.fennomex.bankfusion.core.attributes.AttributeTypeFactory", null);
    imports.put("java.util.List", null);
    imports.put("com.fennomex.bankfusion.core.attributes.ComplexDataAttributes", null);
    imports.put("java.util.Iterator", null);
    imports.put("bf.com.oblatro.bankfusion.attributes.UserDefinedFld", null);
    imports.put("bf.com.oblatro.bankfusion.attributes.UserDefinedFields", null);
    imports.put("com.oblatro.bankfusion.common.UDFTagInformation",null);
  }
  private StringBuffer createRepositoryServiceReference(){
		   StringBuffer buffer = new StringBuffer(120);
		   buffer.append(LINESEP).append("IRepositoryService repositoryService = (IRepositoryService)ServiceManager.getService(ServiceManager.REPOSITORY_SERVICE);");
		   buffer.append(LINESEP);
		   return buffer;
	   }
  
  /**
   * Emits one switch per severity, in the order Error, Warning, Info, then returns -1 when none
   * matches.
   */
  private StringBuffer generateBranchinNoMethodBody(List altFlowList,ISubsystemFactoryRegistry registry) {
    StringBuffer buffer = new StringBuffer();
    generateBranchinNoMethodBodyForSeverity(altFlowList,registry, buffer, EventHolder.EventSeverity.Error);
    generateBranchinNoMethodBodyForSeverity(altFlowList, registry, buffer, EventHolder.EventSeverity.Warning);
    generateBranchinNoMethodBodyForSeverity(altFlowList,registry, buffer, EventHolder.EventSeverity.Info);
    buffer.append(LINESEP).append("  return -1;");
  
    return buffer;
  }

  private void generateBranchinNoMethodBodyForSeverity(List altFlowList, ISubsystemFactoryRegistry registry,StringBuffer buffer,
      EventHolder.EventSeverity severity) {
    String severityString = severity.getSeverityString();
    // Cases apply only when the exception's severity string equals this severity.
    buffer.append(LINESEP).append("if(\"" + severityString + "\".equals(ex.getSeverityString())) {");
    
	  buffer.append(LINESEP).append("switch (ex.getMessageNumber()) {");
    int defaultFlowIndex = -1;
    // Each flow with matching events returns its position plus one: with flows sorted as F0 and
    // F1, F1's cases return 2.
    for (int i = 0; i < altFlowList.size(); i++) {
      AltFlowEventData flowtable = (AltFlowEventData) altFlowList.get(i);
      AltFlowEventData[] eventsList = flowtable.getChildren();
      boolean casesAdded=false;
      for (int index = 0; index < eventsList.length; index++) {
        AltFlowEventData currentEvent =  eventsList[index];
        if (!severity.equals(EventHolder.EventSeverity.fromString(currentEvent.getSeverity()))) {
          continue;
        }
        // This event marks the flow taken by default
        if (10300082 == currentEvent.getEventNumber()) {
          defaultFlowIndex = i;
          continue;
        }
        casesAdded=true;
        String subSystemEventClass = registry.getEventsClass(Integer.valueOf(currentEvent.getEventSubSystem()));
        buffer.append(LINESEP).append("case "+subSystemEventClass+'.');
        buffer.append(currentEvent.getEventID());
        buffer.append(':');
      }
      if(casesAdded) {
	      buffer.append('{');
	      buffer.append(LINESEP).append("  return "+(i+1)+';');
	      buffer.append(LINESEP).append(
		'}');     
      }
    }
    buffer.append(LINESEP);
    // The default returns the default flow's position plus one, or -1 when no default flow has
    // this severity.
    buffer.append("default : {"); 	
    buffer.append(LINESEP).append(
	"  return "+(defaultFlowIndex==-1 ? defaultFlowIndex : defaultFlowIndex+1)+';');
    buffer.append(LINESEP).append(
	'}');
    buffer.append(LINESEP).append(
    '}');    
    buffer.append(LINESEP).append(
    '}');    
  }

  /**
   * Returns the java code corresponding to getting the XML data mapped to the input DCea of the Business Process 
   * @param attr Input attribute of the Update Instance Fatom to which XML tag data is being mapped.
   * @param msgInAttr XML attribute which is being mapped. 
   * @param msgMappings All the XML mappings of the instance action group
   * @param uniqueKey Unique key of the attribute which is getting mapped to
   * @param codeProvider Code generated for getting set the XML attribute to the instance
   * @param activityStepVarName The variable name of Activity instance
   * @param stepVarName The variable name of the step
   * @return the generated set code for the mapped attributes
   */
  private String getXMLMsgCode(Attribute attr, Attribute msgInAttr, Hashtable msgMappings, String uniqueKey, 
		 IStepCodeProvider codeProvider, String activityStepVarName,String stepVarName) {
	  
	  final StringBuffer codeBlock = new StringBuffer();
	  String msgMappedUniqueKey = null;
	  String reqMsgVarName = activityStepVarName + "_req";
	  // For each message key whose mapping list contains the path, emits a setter reading from the
	  // "_req" object: complex messages through their getter code, simple values through
	  // Utils.get<Type>Value when the attribute is complex, or directly otherwise.
	  if(msgMappings != null) {
		  Enumeration enumMapKeys = msgMappings.keys();
		  while(enumMapKeys.hasMoreElements()) {
			  String msgMappingKey = (String)enumMapKeys.nextElement();
			  ArrayList list = (ArrayList)msgMappings.get(msgMappingKey);
			  if(list != null && list.contains(uniqueKey)) {
				   msgMappedUniqueKey = msgMappingKey;
			  		if(DataType.COMPLEX.equals(msgInAttr.getDataType())) {
				  		final String strGetCode = CodeGenUtil.getComplexTypeGetterCodeForXML(msgInAttr,msgMappedUniqueKey,reqMsgVarName);
				  		final String strSetCode = CodeGenUtil.getSetCode(attr, codeProvider, "state.popDynamicData(\"" + uniqueKey +"\")",  true, false,
								activityStepVarName, stepVarName,true,strGetCode,supportDefaultDataTypeElements);
						codeBlock.append(strSetCode);
					  	codeBlock.append(';');
			  		} else {
						 String strCode = "";
						if(DataType.COMPLEX.equals(attr.getDataType())) {
						String strGetCode = "Utils.get" + BPDUtil.getExpressionlessType(msgInAttr) + "Value(" + reqMsgVarName + ")" ;
						strCode = CodeGenUtil.getSetCode(attr, codeProvider, "state.popDynamicData(\"" + uniqueKey +"\")",  true, false, activityStepVarName,
								stepVarName,true,strGetCode,supportDefaultDataTypeElements) + ';'; 
							
						}else{
						strCode = CodeGenUtil.getSetCode(attr ,codeProvider, reqMsgVarName, true, false, activityStepVarName,
						stepVarName,true,reqMsgVarName,supportDefaultDataTypeElements) + ';';
						}
					  	codeBlock.append(strCode);
			  		}
			  }
		  }
	  }
	  return codeBlock.toString();
  }

	/* code for processing xmlMsgResponse identifier */
	@SuppressWarnings("unused")
	private String getXMLMsgResponseCode(Attribute attr, Attribute msgInAttr, Hashtable msgMappings, String uniqueKey,
			IStepCodeProvider codeProvider, String activityStepVarName, String stepVarName, HashMap defaultValuesMap) {

		String msgMappedUniqueKey = null;

		// Records the attribute's getter in defaultValuesMap under each message key mapping it;
		// returns the getter directly only when a complex attribute is mapped to the complex
		// message root; otherwise returns null.
		if (msgMappings != null) {
			Enumeration enumMapKeys = msgMappings.keys();
			while (enumMapKeys.hasMoreElements()) {

				String msgMappingKey = (String) enumMapKeys.nextElement();

				ArrayList list = (ArrayList) msgMappings.get(msgMappingKey);
				if (list != null) {
					if (list.contains(uniqueKey)) {
						msgMappedUniqueKey = msgMappingKey;
						String getCode="";
						if(!DataType.COMPLEX.equals(attr.getDataType()) && !DataType.COMPLEX.equals(attr.getRootDataType())) {
							getCode = CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, supportDefaultDataTypeElements);
						} else {
							getCode = CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, uniqueKey, supportDefaultDataTypeElements);
						}
						if (DataType.COMPLEX.equals(msgInAttr.getDataType())
								&& msgInAttr.getUniqueKey().equals(msgMappedUniqueKey)) {
							
							if (DataType.COMPLEX.equals(attr.getDataType())) {

								// complex attribute mapped to a complex attribute: return its getter code directly
								if((attr.getRootDataType() == null || attr.isHidden())
										&& getComplexTypePaths(attr).contains(uniqueKey)) {
									return getCode;
								}

							}

						}

						defaultValuesMap.put(msgMappingKey, getCode);

					}
				}

			}
		}

		return null;
	}

	/**
	 * Returns the attribute's own key followed by all its child paths.
	 */
	private ArrayList getComplexTypePaths(Attribute attr) {
		ArrayList<String> pathList = new ArrayList<String>();
		pathList.add(attr.getUniqueKey());
		BPDUtil.getAllComplexTypePath(pathList, attr);
		return pathList;
	}

	private String getRepositoryServiceVariable() {
		return "repositoryService";

	}
	/**
	 * This methods generates code that support extension points
	 *  
	 * @param extPoints
	 * @param implCodeFlds
	 * @param imports
	 */
	@SuppressWarnings("unchecked")
	private void generateExtPointsCode(Map extPoints, StringBuffer implCodeFlds, Map imports){
		// Only the "PayLoadGeneratorEP" entry is used; a non-empty map must contain it. Its name,
		// class and escaped description become a constructor call, and the needed imports are
		// added.
		if(extPoints == null || extPoints.isEmpty()){
			return;
		}
		ExtensionPointHelper extensionPoint = (ExtensionPointHelper)extPoints.get("PayLoadGeneratorEP");
		Object extPointName = extensionPoint.getName();
		Object extPointClassName = extensionPoint.getClassName();
		Object extPointDescription = DescriptorCodeGenerator.escapeForLiteral(extensionPoint.getDescription());
		
			implCodeFlds.append(" new ExtensionPointHelper(\""
				+ extPointName + "\", " + "\"" + extPointClassName
				+ "\", \"" + extPointDescription + "\")");
		

		if (!extPoints.isEmpty()) {

			imports.put("com.fennomex.bankfusion.core.ExtensionPointHelper",
					null);

			imports.put("java.util.Iterator", null);
			imports.put("java.util.List", null);
			imports.put("java.util.ArrayList", null);

		}

	}

	public int getVectToCollCount() {
		return vectToCollMethodCount;
	}

	public void setVectToCollCount(int vectToCollCount) {
		vectToCollMethodCount = vectToCollCount;
	}

	private static int getCollToVectCount() {
		return collToVectMethodCount;
	}

	private void setCollToVectCount(int collToVectCount) {
		GroupCodeGenerator.collToVectMethodCount = collToVectCount;
	}

	@SuppressWarnings("boxing")
	public String getComplexTypeEndStepGetterCode(String uniqueKey, StringBuffer getCode, String generatedClassName,
			String activityStepVarName, Attribute attrParent, Attribute attr) {
		Hashtable childAttrs = (Hashtable) attr.getProperty("006");
		if ((childAttrs != null) && (!childAttrs.isEmpty())) {
			Enumeration enumeration = childAttrs.keys();
			while (enumeration.hasMoreElements()) {
				Attribute child = (Attribute) childAttrs.get(enumeration.nextElement());
				if (child.isCollection() && BPDUtil.isInvalidCollection(child)) {
					continue;
				}
				getComplexTypeEndStepChildGetterCode(child.getUniqueKey(), getCode, generatedClassName,
						activityStepVarName, attrParent, child,uniqueKey);
				getCode.append(LINESEP);
			}
		}
		return getCode.toString();

	}

 
	private String getComplexTypeEndStepChildGetterCode(String uniqueKey, StringBuffer getCode,
			String generatedClassName, String activityStepVarName, Attribute attrParent, Attribute attr,String parentUniqueKey) {
		String complexAttrPath = "";
		complexAttrPath = uniqueKey;
		String[] tokens = complexAttrPath.split(":");
		// A collection child, once each link of its path is non-null, is set on the end step's
		// in-tag as a VectorTable, with paging code when the parent has paging data; otherwise the
		// in-tag takes the getter value.
		if (attr.isCollection()) {
			getCode.append("if  \t (").append(activityStepVarName).append(".getInTag(\"").append(tokens[2]).append("\")!=null &&  ")
					.append(getChildNullChk(tokens, activityStepVarName, generatedClassName)).append(" )\t");
			getCode.append(activityStepVarName).append(".setInTag(\"").append(
					BPDUtil.parseUniqueKey(attr.getUniqueKey(), "394"))
					.append("\",");
			if (attr.isCollection() && (attr.getProperty("393") != null)) {			
					convertCollectionToVector(attr, activityStepVarName, generatedClassName, getCode,complexAttrPath);
					if(MAPPING_INFO.get(parentUniqueKey)!=null){
						getCode.append(generateGetPagingState(MAPPING_INFO.get(parentUniqueKey), BPDUtil
								.parseUniqueKey(attr.getUniqueKey(), "394"),activityStepVarName));
					}
				
			} else {
				getCode.append("((").append(generatedClassName).append(")");
				getCode.append(activityStepVarName).append(".getInTag(\"").append(tokens[2]).append("\"))");
				int tokenIndex;
				for (tokenIndex = 3; tokenIndex < tokens.length - 1; tokenIndex++) {
					getCode.append(".get").append(getAttrNameInCamelCase(tokens[tokenIndex]))
							.append("()");
				}
				getCode.append(".get").append(getAttrNameInCamelCase(tokens[tokenIndex])).append("());");
			}
		} else {
			getComplexTypeEndStepGetterCode(attr.getUniqueKey(), getCode, generatedClassName, activityStepVarName,
					attrParent, attr);
		}
		return getCode.toString();

	}



	private StringBuffer convertComplexTypeCollectionToVector(Attribute attr, String activityStepVarName,
			String generatedClassName, StringBuffer codeBlock) {

		// Increments the shared counter and emits the conversion call around the getter with its
		// trailing ';' removed; callers generate the body.
		int count = getCollToVectCount();
		count++;
		setCollToVectCount(count);
		codeBlock.append("(").append("VectorTable").append(")").append("convertCollectionToVector_")
				.append(getCollToVectCount()).append("(");

		codeBlock.append(getComplexTypeGetterCode(attr.getUniqueKey(), generatedClassName, activityStepVarName));
		codeBlock.deleteCharAt(codeBlock.length() - 1);
		codeBlock.append(");");
		codeBlock.append(LINESEP);
		return codeBlock;
	}

	private StringBuffer convertCollectionToVector(Attribute attr, String activityStepVarName,
			String generatedClassName, StringBuffer codeBlock,String key) {

		// Emits the call and generates the body under the same number, using the attribute as its
		// own destination.
		convertComplexTypeCollectionToVector(attr, activityStepVarName, generatedClassName, codeBlock);
		createCollectionToVectorMethod(attr, attr,key);

		return codeBlock;
	}

	public HashMap getVectorToCollCodeList() {
		return vectorToCollCodeList;
	}

	public void setVectorToCollCodeList(HashMap vectorToCollCodeList) {
		this.vectorToCollCodeList = vectorToCollCodeList;
	}

	@SuppressWarnings({ "unused", "boxing" })
	private StringBuffer getCodeForBFUndefined(Attribute attr, Attribute destAttr, IStepCodeProvider codeProvider,
			String activityStepVarName, String stepVarName) {
		StringBuffer codeForBFUndefined = new StringBuffer();
		int index;

		String tmpBuffer;
		String str = tmpBuffer = CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, supportDefaultDataTypeElements);

		// For a getter "(Cast)expr", the text after the first ')' is the raw expression. When the
		// runtime cast appears before that point, the raw value is stored as BFUndefined if it is
		// one, otherwise the typed getter is stored.
		index = tmpBuffer.indexOf(')');
		tmpBuffer = tmpBuffer.substring(index + 1).trim();
		if (tmpBuffer.length() > 0 && str.indexOf(CodeGenUtil.getRuntimeCast(attr)) < index
				&& str.indexOf(CodeGenUtil.getRuntimeCast(attr)) != -1) {
			
			codeForBFUndefined.append("if (").append(tmpBuffer);
			codeForBFUndefined.append(" instanceof com.fennomex.bankfusion.core.BFUndefined ) {").append(LINESEP);
			codeForBFUndefined.append(LINESEP).append("state.storeDynamicData(\"").append(destAttr.getUniqueKey())
					.append("\", ");
			codeForBFUndefined.append("( com.fennomex.bankfusion.core.BFUndefined )").append(tmpBuffer).append(");");
			codeForBFUndefined.append(LINESEP).append(" } else { ");
			codeForBFUndefined.append(LINESEP).append("state.storeDynamicData(\"").append(destAttr.getUniqueKey())
					.append("\", ");
			codeForBFUndefined.append(str).append(");");
			codeForBFUndefined.append(LINESEP).append('}');
		} else {

			codeForBFUndefined.append("state.storeDynamicData(\"").append(destAttr.getUniqueKey())
					.append("\", ");
			codeForBFUndefined.append(str).append(");");
		}
		return codeForBFUndefined;
	}


	private static String getChildNullChk(String[] tokens, String activityStepVarName, String generatedClassName) {
		StringBuilder sBuilder = new StringBuilder();
		int tokenIndex = 3;
		StringBuilder tempBuilder = new StringBuilder();
		tempBuilder.append("((").append(generatedClassName).append(")");
		tempBuilder.append(activityStepVarName).append(".getInTag(\"").append(tokens[2]).append("\"))");
		// With tokens ["S","019","p","a","b"] this yields "base.getA()!=null &&
		// base.getA().getB()!=null"; the last "&&" is cut off.
		for (tokenIndex = 3; tokenIndex <= (tokens.length - 1); tokenIndex++) {
			sBuilder.append(getNullChk(tempBuilder, tokens, tokenIndex));
		}
		return sBuilder.substring(0, sBuilder.lastIndexOf("&&") - 1);
	}

	private static String getNullChk(StringBuilder tempBuilder, String[] tokens, int lastIndex) {
		StringBuilder sBuilder = new StringBuilder(tempBuilder);
		int i = 3;
		// Adds getters for tokens 3 up to lastIndex, then a null check on that token's getter.
		for (; i < (tokens.length - 1) && (i < lastIndex); i++) {
			sBuilder.append(".get").append(getAttrNameInCamelCase(tokens[i])).append("()");
		}
		sBuilder.append(".get").append(getAttrNameInCamelCase(tokens[i])).append("()!=null  && ");
		return sBuilder.toString();
	}

	private static String getAttrNameInCamelCase(String attrName) {
		// Capitalises the first letter only: "amount" gives "Amount"; an empty string throws.
		return attrName.substring(0, 1).toUpperCase() + attrName.substring(1);
	}


	// set the default option value
	public void setDefaultOptionValue(boolean defaultOptionSettings) {
		supportDefaultDataTypeElements = defaultOptionSettings;
	}

	@SuppressWarnings("unchecked")
	private StringBuffer processVectorMappings(Attribute attr, Object key, boolean pagingSupport,
			IStepCodeProvider codeProvider, String activityStepVarName, Hashtable mapping, String stepVarName,
			Wrapper fatom) {
		Attribute destAttr = null;
		StringBuffer tempCodeBlock = new StringBuffer();
		// The row map variable name is the step variable plus the rectified tag key.
		String vectVarName = new StringBuffer().append(stepVarName).append(
				CodeGenUtil.rectifyVarName(key.toString())).toString();
        boolean firstTimeVect = true;
		if (pagingSupport) {
			tempCodeBlock.append(LINESEP).append(" ((VectorTable)").append(
					CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, supportDefaultDataTypeElements)).append(").setStepID(\"").append(
							fatom.getProperty("027")).append("\");");
		}
		Hashtable vectAttrs = (Hashtable) attr.getProperty("006");
		StringBuilder tempBuffer = new StringBuilder();
		if (vectAttrs != null) {
			Enumeration vectAttrKeys = vectAttrs.keys();
			ArrayList destAttrs = null;
			Iterator itr;
			while (vectAttrKeys.hasMoreElements()) {
				Object attrKey = vectAttrKeys.nextElement();
				Attribute vectAttr = (Attribute) vectAttrs.get(attrKey);
				// SRNO and SELECT columns are never passed on.
				if ("SRNO".equals(attrKey) || "SELECT".equals(attrKey)) {
					continue;
				} else {
					destAttrs = (ArrayList) mapping.get(vectAttr.getUniqueKey());
					if (destAttrs != null) {
						for (itr = destAttrs.iterator(); itr.hasNext();) {
							destAttr = (Attribute) itr.next();
							// read the selected row map only once. 
							if(firstTimeVect){
								tempCodeBlock.append(LINESEP).append(" Map ").append(vectVarName).append(" = (").append(
										CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, supportDefaultDataTypeElements)).append(").getSelectedRowTags();");
								firstTimeVect = false;
								tempCodeBlock.append(LINESEP).append("if (").append(vectVarName).append(" != null) { ");
								tempBuffer.append(LINESEP).append("else {");
							}
							tempCodeBlock.append(LINESEP).append("state.storeDynamicData(\"").append(destAttr.getUniqueKey()).append(
							"\", ");
							tempBuffer.append(LINESEP).append("state.storeDynamicData(\"").append(destAttr.getUniqueKey()).append(
							"\" ").append(',').append("null");					

							if (CodeGenUtil.isSameDataType(destAttr, vectAttr)) {
								tempCodeBlock.append(vectVarName).append(".get(\"").append(attrKey).append("\"));");
								tempBuffer.append(" );");
							} else {
								tempCodeBlock.append("Utils.").append("get").append(BPDUtil.getExpressionlessType(destAttr)).append(
										"Value(").append(vectVarName).append(".get(\"").append(attrKey).append("\")));");
								tempBuffer.append(" );");
							}
						}
					}
				}
			}
		}
		// When any column was mapped, the selected row's UDF fields are stored in state, and the
		// if is closed before the else branch.
		if(!firstTimeVect){
			tempCodeBlock.append("UserDefinedFields userDefinedFields = new UserDefinedFields();");
			tempCodeBlock.append(LINESEP).append("populateUserDefinedFields(userDefinedFields,").append(vectVarName).append(");");
			tempCodeBlock.append(LINESEP).append("if(userDefinedFields.getUserDefinedFieldCount()>0){");
			tempCodeBlock.append(LINESEP).append("state.storeUdfData(userDefinedFields.getAssociatedBoName().toUpperCase()+CommonConstants.CUSTOM_PROP,userDefinedFields); }");
			tempCodeBlock.append(LINESEP);
			tempCodeBlock.append(LINESEP).append(" }");
			tempBuffer.append(LINESEP).append(" }");
			tempCodeBlock.append(tempBuffer);
			tempBuffer = null;
		}
		return tempCodeBlock;
	}
}
