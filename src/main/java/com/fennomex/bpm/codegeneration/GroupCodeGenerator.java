package com.fennomex.bpm.codegeneration;

import com.oblatro.bankfusion.common.service.ISubsystemFactoryRegistry;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.IBpdesignerPluginServerConnection;
import com.fennomex.bankfusion.bpdesigner.IProductHelper;
import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.bpdesigner.util.MappingAnalyser;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.messaging.core.IMessagingManager;
import com.fennomex.bpm.codegeneration.factory.TypeFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IProblemRequestor;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.compiler.IProblem;

/**
 * Generates and writes the Java class for one group of process steps. The instance is passed as
 * the problem requestor when the compilation unit is obtained.
 */
public class GroupCodeGenerator implements IProblemRequestor {

	private String bpID;

	private Attribute mappedParentAttr;
	private IProgressMonitor monitor = null;
	private MappingAnalyser mappingAnalyser;
	private final BPCodeGeneratorDependancies bpCodeGeneratorDependancies;

	private IterationScope currentIterationScope;
	private int errorCount = 0;
	private int warningCount = 0;

	private boolean closeTxnVar = false;
	private IResource bfgResource;
	private boolean splitInit;

	private String methodGetStartFatomCode ;
	private String methodGetEndFatomCode ;
	private String populateAndGetEndFatom = "";  
	 private StringBuilder externalInput = new StringBuilder();

	private boolean pickData ; 
	private String subProcessData = "";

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
	private int vectToCollMethodCount = 0 ;
	/**
	 * Static, so it is shared by every generator instance. It is reset at the start of each
	 * generateGroupCode call.
	 */
	private static int collToVectMethodCount = 0;
	private HashMap vectorToCollCodeList = new HashMap();
	private static HashMap collToVectorCodeList = new HashMap();
	private boolean mapEisCollectionBftcVector;
	private static boolean hiddenTagFlag = false;
	private final HashMap<String, Attribute> anyTypeDataTypeMap = new HashMap<String, Attribute>();
	private boolean supportDefaultDataTypeElements = true;
	public static final int ARTEFACT_NOT_PUBLISHED_ERROR_CODE = -2633;
	public static final String COLON_SPACE = ": ";
	public static final String NOT_PUBLISHED = " not published!";
	private static final String NOT_REGISTERED = " not registered.";
	private static final String ALTERNATE_FLOW_SUBSYTEM = "Alternate Flow Event Subsytem ";
	private static HashMap<String, Integer> collToVecMapInfo = null;
	private static String anyTypeComplexTypeName = "";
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
	private static final HashMap<String, Object[]> MAPPING_INFO = new HashMap<String, Object[]>();
	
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
	
	/**
	 * Uses TypeFactory.getDefaultValue() as the type factory.
	 */
	protected GroupCodeGenerator(String bpID, IProgressMonitor monitor,
			MappingAnalyser analyser, BPCodeGeneratorDependancies bpCodeGeneratorDependancies,
			IResourceNamesHelper resourceNamesHelper,
			ISubsystemFactoryRegistry subsystemFactoryRegistry, IMessagingManager messagingManager) {
		this(bpID, monitor, analyser, bpCodeGeneratorDependancies, resourceNamesHelper, subsystemFactoryRegistry, messagingManager, TypeFactory.getDefaultValue());
	}
	/**
	 * Call once per group, with a different counter each time. The counter is part of the class
	 * name, so reusing it with the same bpID targets the same class.
	 */
	public void generateGroupCode(ArrayList<Wrapper> steps, int counter, String populateStateCode,
			HashMap<Object, Wrapper> groupStepsbyID, HashMap<Object, Wrapper> allStepsByID, String returnGrpVar)
			throws CodeBytesLimitBurstException,Exception {
		ICompilationUnit unit = null;
		// Cleared so that code from an earlier group cannot leak into this class.
		methodGetStartFatomCode = null;
		methodGetEndFatomCode = null;
		StringBuffer fullCode = null;
		File file = null;
		try {
			// With bpID "ABC" and counter 2, this gives "_MFABC_2".
			String bpClassName = MICROFLOW_CLASS_NAME_PREFIX + bpID + '_' + counter;
			// Numbering of generated helper methods restarts for each class.
			vectToCollMethodCount = 0;
			collToVectMethodCount = 0;
			fullCode = getFullCode(steps, counter, populateStateCode, groupStepsbyID, allStepsByID, returnGrpVar, bpClassName);

			if (!BpdesignerPlugin.isNonEclipse()) {
				unit = bpCodeGeneratorDependancies.getGroupCompilationUnit(bpClassName, this, typeFactory);
				// Order matters: set the source, commit it to the underlying resource, then
				// discard the working copy.
				unit.getBuffer().setContents(fullCode.toString());
				unit.commitWorkingCopy(true, null);
				unit.discardWorkingCopy();
				// The quick-fix result is subtracted from warningCount, so it is treated as the
				// number of warnings it resolved.
				warningCount -= CodeGenUtil.quickFixFixableProblems(fixableProblems
						.toArray(new IProblem[fixableProblems.size()]), unit);
				// Clears local history, so regeneration does not build up history entries for the
				// generated file.
				unit.getCorrespondingResource().clearHistory(null);	
			}else{
				// Outside Eclipse the generated source is written straight into the project's src folder
				String bpPackageName = typeFactory.getBpPackageName().replace('.', '/')
						+ "/"; 
				// The project name is joined directly to "src/", so it must already end with a
				// path separator. For example, "proj/" gives "proj/src/a/b/c/_MFABC_2.java".
				file = new File(typeFactory.getProjectName() + "src/"
						+ bpPackageName + bpClassName + ".java");

				FileWriter fstream = new FileWriter(file);
				BufferedWriter out = new BufferedWriter(fstream);

				out.write(fullCode.toString());
				out.close();
			}
			

		} 
		
		catch (JavaModelException e) {
			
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
			// Resets CodeGenUtil's shared vector-to-collection state on both success and failure,
			// so the next group starts from zero.
			CodeGenUtil.setVectToCollMethodCount(0);
			CodeGenUtil.setVectorToCollCodeList(new HashMap());
			if(fullCode!= null){
			// Empties the generated source buffer and requests a collection, since the source for
			// one group can be large.
			fullCode.delete(0, fullCode.length());
			}
			fullCode = null;
			unit = null;
			Runtime runTime = Runtime.getRuntime();
			runTime.gc();

		}
	}

	
}
