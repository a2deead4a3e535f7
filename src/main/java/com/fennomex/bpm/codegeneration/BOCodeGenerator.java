package com.fennomex.bpm.codegeneration;

import com.oblatro.bankfusion.common.Application;
import com.oblatro.bankfusion.common.SchemaConfigFactory;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.BOConfig;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.BOSuperClassConfig;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.ColumnEntry;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.Extension;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.ExtensionPointEntry;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.FinderEntry;
import com.oblatro.bankfusion.subsystem.persistence.workbench.impl.ExtensionType;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.CommonConstants;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.MetaDataEnum;
import com.fennomex.bankfusion.core.SimplePersistentObject;
import com.fennomex.bankfusion.core.SimplePersistentObjectImpl;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.core.attributes.AttributeType;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import com.fennomex.bankfusion.core.attributes.ComplexDataAttributes;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.IMessagingManager;
import com.fennomex.bpm.codegeneration.factory.TypeFactory;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.framework.pde.util.UDFExtensionBOConfigGenerator;
import com.fennomex.support.tools.pma.ConfigurationProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IProblemRequestor;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class handles the code generation logic for all types of business objects. It generates the
 * implementation code, the interface code, and, if the Business Object is a composite one, also
 * handles the composite code. The main method here is generateCode() which does the primary
 * initializations and then calls the appropriate code generation methods.
 */
public class BOCodeGenerator implements IProblemRequestor
{

	private static final transient Log LOG = LogFactory.getLog(BOCodeGenerator.class.getName());
	private final BOConfig boConfig;
	private final String boID;
	private final IProgressMonitor progressMonitor;
	/**
	 * Totals of compiler problems delivered to acceptProblem; disregardPrematurelyReportedProblems
	 * zeroes them after each unit is obtained, and warningCount drops by the number of problems a
	 * quick fix removed.
	 */
	private int errorCount = 0;
	private int warningCount = 0;
	private static final String LINESEP = System.getProperty("line.separator"); //$NON-NLS-1$
	/**
	 * Problems that CodeGenUtil reports as fixable, kept across units and filtered by type name in
	 * getFixableProblemArray; the list is created at the start of generateCode, so the requestor
	 * callbacks expect generateCode to have begun.
	 */
	private ArrayList fixableProblems;
	/**
	 * True while the interface is built, so beginReporting clears counts and fixable problems;
	 * generateCode sets it false before the implementation so that earlier fixable problems are
	 * kept.
	 */
	private boolean clearMarkers;
	/**
	 * Built from boID in every constructor; for boID Loan the three names are IBOLoan, BOLoanImpl
	 * and LoanID.
	 */
	private final String typeNameIFace;
	private final String typeNameImpl;
	private final String typeNameComposite;
	/**
	 * Workspace definition file, used when autoPublish is off; getExtensions searches its
	 * container for extension files and generateCode refreshes it after mapping files are written.
	 */
	private IFile xmlFile;
	/**
	 * File-system definition file, used when autoPublish is on; its directory is the default place
	 * getExtensions searches.
	 */
	private File autoPublishXmlFile;
	private Shell parentShell;
	/**
	 * Resource type; getBOConfig parses the stream as BO XML only when this is "BO", and otherwise
	 * reads a serialized Wrapper.
	 */
	private final String type;
	private final IMessagingManager messagingManager;
	/**
	 * Suffix getMethodName adds for nullable INTEGER, FLOAT, DOUBLE and BOOLEAN types, so the
	 * generated reader call becomes get<type>WrapperValue.
	 */
	private static final String METHOD_NAME = "Wrapper";
	private static final String STRING_CONSTANT_PUBLIC = "public ";
	private static final String CURRENCY_VALUE_CLASS_NAME = "com.fennomex.bankfusion.core.CurrencyValue";
	/**
	 * STRING_CONSTANT_EQUAL and this constant bracket a string literal in generated constants,
	 * giving lines of the form public static final String KEY = "value";.
	 */
	private static final String STRING_CONSTANT_SEMI_COLON = "\";";
	private static final String STRING_CONSTANT_METHOD_INIT = " getF_";
	private static final String STRING_CONSTANT_EQUAL = " = \"";
	/**
	 * Appended to a project root cut out of the interface file's location, so it starts with the
	 * platform separator.
	 */
	private static final String CODE_GENERATION_SRC = File.separator + "src";
	/**
	 * When true, generateCode stops after the Java units and skips meta-model generators and
	 * mapping files; the UDF extension step still runs.
	 */
	private boolean test = false;
	private boolean autoPublish = false;
	private ConfigurationProperties configurationProperties;
	/**
	 * Units in the order interface, implementation when generated, key class when composite;
	 * entries are null under autoPublish, where plain files are written, or when a unit could not
	 * be created.
	 */
	private List compilationUnit = new ArrayList();
	/**
	 * Text of the generated getMappedXSDPoJo method: Part1 holds the header and local object
	 * declarations, Part2 the setter calls; all four are replaced by empty builders at the start
	 * of generateImplCode.
	 */
	private StringBuilder boToXsdConveterMethodStrPart1 = null;
	private StringBuilder boToXsdConveterMethodStrPart2 = null;
	/**
	 * Forudf2 collects setter calls that pass the method's userDefinedFields argument;
	 * generateImplCode appends it to Part2 when the BO is UDF-enabled and mapped to a complex
	 * type.
	 */
	private StringBuilder boToXsdConveterMethodStrForudf1 = null;
	private StringBuilder boToXsdConveterMethodStrForudf2 = null;
	private boolean ifExtension = false;
	/**
	 * Variable name declared in the generated mapping method mapped to its class;
	 * generateBuildBOToXasdCodeForBOExtension searches it by class to find the variable that
	 * receives an extension element.
	 */
	private HashMap nameToClassMap = new HashMap();
	/**
	 * Any-type element name, expected in the form class:element, mapped to the variable that holds
	 * its complex object.
	 */
	private HashMap extensionElementToComplexObjectMap = new HashMap();
	/**
	 * Any-type complex class names and underscored holder paths whose linking setters are emitted
	 * after all columns are processed.
	 */
	private ArrayList complexTypeList = new ArrayList();
	/**
	 * Variables already declared in the mapping method, checked to avoid declaring a holder twice.
	 */
	private ArrayList complexTypeVariableList = new ArrayList();
	/**
	 * First any-type complex attribute looked up during the run; checkForDeclarations searches its
	 * children for missing holder declarations.
	 */
	private Attribute anyTypeComplexattr = null;
	/**
	 * Set by a parent generator on its UDFEXT child when the parent maps to a root complex type,
	 * so the child emits setUDFValues even without a complex type of its own.
	 */
	private boolean shouldGenerateUDFCodeForExtensionBO = false;
	
	//constant string
	private static final String JAVA_OBJECT = "JAVA_OBJECT";
	/**
	 * Fragments that appendAllParams joins into generated statements such as T name = new T(); or
	 * holder.setX(value);.
	 */
	private static final String dotOperator=".";
	private static final String openBracket="(";
	private static final String closeBracket=")";
	private static final String space=" ";
	private static final String newLine="\n";
	private static final String semiColon=";";
	private static final String thisRef="this";
	private static final String underScore="_";
	private static final String newKeyWord="new";
	private static final String equalOperator=" = ";
	private static final String dotWithRegex="\\.";
	private static final String setStr="set";
	/**
	 * Values for the id argument of buildBoToXsdMethodCode: BOID reads the key through getBoID(),
	 * CompositeBOID reads through the composite key getter, and null reads the f_ field.
	 */
	private static final String compositeBOID="CompositeBOID";
	private static final String BOID="BOID";
	
	/**
	 * @return the compilationUnit
	 */
	public List getCompilationUnit()
	{
		return this.compilationUnit;
	}

	/**
	 * @param compilationUnit the compilationUnit to set
	 */
	public void setCompilationUnit(List compilationUnit)
	{
		// Replaces the list generateCode appends to, so later appends and getCompilationUnit use
		// the given list.
		this.compilationUnit = compilationUnit;
	}

	public boolean isTest()
	{
		return this.test;
	}

	public void setTest(boolean test)
	{
		this.test = test;
	}

	/**
	 * Read while the implementation is assembled, so it matters only if set before generateCode.
	 */
	public void setShouldGenerateUDFCodeForExtensionBO(boolean shouldGenerateUDFCodeForExtensionBO) {
		this.shouldGenerateUDFCodeForExtensionBO = shouldGenerateUDFCodeForExtensionBO;
	}

	/**
	 * Constructor that reads the BO configuration from the given file.
	 * 
	 * @param autoPublish whether the code is written directly to the file system.
	 * @param configurationProperties the auto publish configuration.
	 * @param type the resource type.
	 * @param autoPublishXmlFile the BO definition file.
	 * @param boID the name of the BO to be generated.
	 * @throws Exception
	 */
	public BOCodeGenerator(boolean autoPublish, ConfigurationProperties configurationProperties, String type, File autoPublishXmlFile,
			String boID, IProgressMonitor progressMonitor, IMessagingManager messagingManager) throws Exception
	{
		this.autoPublish = autoPublish;
		this.configurationProperties = configurationProperties;
		this.type = type;
		this.autoPublishXmlFile = autoPublishXmlFile;
		// autoPublish and type are assigned first because getBOConfig uses them to choose between
		// a File and an IFile and between XML and serialized input; a null result makes
		// generateCode do nothing.
		this.boConfig = getBOConfig(autoPublishXmlFile);
		this.boID = boID;
		this.progressMonitor = progressMonitor;
		// For boID Loan this gives IBOLoan, BOLoanImpl and LoanID; the other constructors derive
		// the names the same way.
		this.typeNameIFace = "IBO" + boID;
		this.typeNameImpl = "BO" + boID + "Impl";
		this.typeNameComposite = boID + "ID";
		this.messagingManager = messagingManager;
	}

	public BOCodeGenerator(boolean autoPublish, ConfigurationProperties configurationProperties, String type, File autoPublishXmlFile,
			String boID, BOConfig boConfig, IProgressMonitor progressMonitor, IMessagingManager messagingManager) throws Exception
	{
		this.autoPublish = autoPublish;
		this.configurationProperties = configurationProperties;
		this.type = type;
		// The definition path is rebuilt as <boID>.bod in the given file's directory, so extension
		// files are searched for under this BO's own name and location.
		this.autoPublishXmlFile = new File(autoPublishXmlFile.getParent(), boID + ".bod");
		// The configuration is used as passed rather than read from disk; generateExtensionBOCode
		// builds generators for UDFEXT BOs this way.
		this.boConfig = boConfig;
		this.boID = boID;
		this.progressMonitor = progressMonitor;
		this.typeNameIFace = "IBO" + boID;
		this.typeNameImpl = "BO" + boID + "Impl";
		this.typeNameComposite = boID + "ID";
		this.messagingManager = messagingManager;
	}

	public BOCodeGenerator(String type, IFile xmlFile, String boID, IProgressMonitor progressMonitor, IMessagingManager messagingManager)
			throws Exception
	{
		this.type = type;
		this.xmlFile = xmlFile;
		// autoPublish is still false at this point, so getBOConfig reads the workspace file's
		// contents.
		this.boConfig = getBOConfig(xmlFile);
		this.boID = boID;
		this.progressMonitor = progressMonitor;
		this.typeNameIFace = "IBO" + boID;
		this.typeNameImpl = "BO" + boID + "Impl";
		this.typeNameComposite = boID + "ID";
		this.messagingManager = messagingManager;
	}

	public BOCodeGenerator(String type, IFile xmlFile, String boID, BOConfig boConfig, IProgressMonitor progressMonitor,
			IMessagingManager messagingManager) throws Exception
	{
		this.type = type;
		// Points at <boID>.bod in the same container, used for extension lookup and for the
		// refresh after mapping files are written.
		this.xmlFile = xmlFile.getParent().getFile(new Path(boID+".bod"));
		this.boConfig = boConfig;
		this.boID = boID;
		this.progressMonitor = progressMonitor;
		this.typeNameIFace = "IBO" + boID;
		this.typeNameImpl = "BO" + boID + "Impl";
		this.typeNameComposite = boID + "ID";
		this.messagingManager = messagingManager;
	}

	/**
	 * Call this method to generate the required java file.
	 * 
	 * @throws Exception
	 */
	public void generateCode() throws Exception
	{
		// getBOConfig returns null when the application id is empty or the serialized feature
		// holds no XML; generation is then skipped without a message.
		if (this.boConfig == null)
		{
			return;
		}

		String errorMessageString = null;
		String projectName = null;
		String packageName = null;
		String queryPkgName = null;
		String codeGenLocation = null;
		IBOMetaModelCodeGenerator[] codeGens = null;
		String projectSrcPath = null;
		IProject project = null;
		
		if (this.autoPublish)
		{
			// The project name is used as a path prefix with src/ appended directly, so it is
			// expected to end with a separator; e.g. /work/proj/ and com.x.bo give
			// /work/proj/src/com/x/bo, which removeFiles scans.
			projectSrcPath = this.configurationProperties.getProjectName() + "src/"
					+ this.configurationProperties.getBoPackageName().replace('.', '/');
		}

		// A new fixable-problem list, and clearMarkers true so that reporting on the interface
		// unit starts from zero.
		fixableProblems = new ArrayList();
		clearMarkers = true;

		Hashtable attribs = boConfig.getAttributes();

		// Every attribute must resolve to a base attribute type, except JAVA_OBJECT columns of
		// UDF-enabled BOs; otherwise a dialog is shown and nothing is generated.
		boolean isAttribsPublished = checkXSDAttributesPublished(attribs, boConfig);
		if (!isAttribsPublished)
		{
			errorMessageString = "Please publish the associated attributes of the BOD before code-generation";
			validationMappingErrorsConsolidation(errorMessageString);
			return;

		}
		
		// The mapping method needs the root complex type to resolve, so an unresolved type stops
		// generation with a dialog before any file is written.
		if(boConfig.getRootComplexType()!=null){
			Attribute attribute = AttributeTypeFactory.getAttribute(boConfig.getRootComplexType());
			if(attribute==null){
				errorMessageString = "The mapped complex type for this BO is either not published or has been un-published. Please re-publish it. "
						+ "Please close this BOD and open it once the complex type is published";
				validationMappingErrorsConsolidation(errorMessageString);
				return;
			}
		}
		
		Hashtable attributes = boConfig.getAttributes();
		String complexTypeName;
		// The same check for each column mapped to an any-type element, using the column's
		// any-type complex type; columns with a null or empty element name are skipped.
		for (Object key : attributes.keySet()) {
			ColumnEntry columnEntry = (ColumnEntry) attributes.get(key);
			if (columnEntry.getAnyTypeElementName() != null
					&& !columnEntry.getAnyTypeElementName().equals("")) {
				complexTypeName = columnEntry.getAnyTypeComplexType();

				Attribute	attribute = AttributeTypeFactory.getAttribute(complexTypeName);
				
				if(attribute==null){
					errorMessageString = "The mapped complex type for this BO is either not published or has been un-published. Please re-publish it. "
							+ "Please close this BOD and open it once the complex type is published";
					validationMappingErrorsConsolidation(errorMessageString);
					return;
				}
			}
		}

		// The interface is written first; its unit is used below to find the package folder and,
		// in the workspace, the project root for mapping files.
		ICompilationUnit iface = generateInterfaceCode(attribs);
		this.compilationUnit.add(iface);

		// A BO that extends another gets no implementation class, and any BO<boID>Impl.java left
		// in the package folder is deleted, from the file system under autoPublish or from the
		// interface's folder in the workspace.
		if (this.boConfig.getExtendingBO() != null && this.boConfig.getExtendingBO().trim().length() != 0)
		{
			if (this.autoPublish)
			{
				removeFiles(projectSrcPath);
			}
			else
			{

				// The package fragment path starts with the project segment; dropping it gives a
				// project-relative folder for getFile.
				IPath path = iface.getParent().getPath();
				path = path.removeFirstSegments(1);

				if (LOG.isInfoEnabled())
					LOG.info(path);
				IFile file = iface.getJavaProject().getProject().getFile(path.append(this.typeNameImpl + ".java"));
				if (file.exists())
				{
					progressMonitor.subTask("Removing " + file.getName());
					file.delete(true, this.progressMonitor);
				}
			}
		}
		else
		{
			// The implementation is generated from a copy of the attribute table rather than the
			// one the configuration holds.
			Hashtable implAttribs = new Hashtable(attribs.size());
			implAttribs.putAll(attribs);
			// From here beginReporting no longer clears the fixable-problem list, so problems
			// recorded for the interface remain alongside those of the implementation.
			this.clearMarkers = false;
			this.compilationUnit.add(generateImplCode(implAttribs));
		}

		if (this.boConfig.isComposite())
		{
			// Composite BOs also get a key class built from the composite attributes only.
			this.compilationUnit.add(generateCompositeCode(boConfig.getCompositeAttributes()));
		}

		if (!isTest())
		{
			// Three cases: non-composite BOs without UDF go to the meta-model generators,
			// non-composite UDF-enabled BOs get an HBM file with dynamic component data, and
			// composite BOs get a plain HBM file.
			if (!this.boConfig.isComposite() && !this.boConfig.isUDFEnabledFlag())
			{
				BOInfo boInfo = new BOInfo();
				if (this.autoPublish)
				{
					// Under autoPublish the generator comes from the configured class and package,
					// project and POJO name from the configuration properties, e.g.
					// com.x.bo.BOLoanImpl.
					codeGens = loadCodeGens();
					boInfo.setCodeGeneratePkg(this.configurationProperties.getBoPackageName());
					boInfo.setCodeGenerateProject(this.configurationProperties.getProjectName());
					boInfo.setPojoClassName(this.configurationProperties.getBoPackageName() + "." + this.typeNameImpl);
					boInfo.setAutoPublish(this.autoPublish);
				}
				else
				{
					// In the workspace the generators are the plugin's registered providers, and
					// package, project path and BO package come from TypeFactory defaults.
					codeGens = FennomexPDEPlugin.getDefault().getProviders();
					boInfo.setCodeGeneratePkg(TypeFactory.getDefaultValue().getBoPackageName());
					boInfo.setCodeGenerateProject(TypeFactory.getDefaultValue().getJavaProject().getPath().toString());
					boInfo.setBoPkg(TypeFactory.getDefaultValue().getBopkg());
					boInfo.setPojoClassName(TypeFactory.getDefaultValue().getBoPackageName() + "." + this.typeNameImpl);
				}
				boInfo.setBoConfig(this.boConfig);
				boInfo.setName(this.boID);
				boInfo.setInterfaceClassName(this.typeNameIFace);
				boInfo.setExtensions(getExtensions());
				// Null entries are skipped; loadCodeGens returns a single null entry when the
				// configured class cannot be instantiated.
				for (int i = 0; i < codeGens.length; i++)
				{
					if (codeGens[i] != null)
					{
						progressMonitor.subTask("Calling " + codeGens[i].getDescription());
						codeGens[i].generateCode(boInfo);
					}
				}
			}
			else if (!this.boConfig.isComposite() && this.boConfig.isUDFEnabledFlag())
			{
				BOInfo boInfo = new BOInfo();
				// Dynamic component data for this BO is read from the database and handed to the
				// mapping generator.
				String dynamicComponentCode = BOCodeGeneratorUtil.getDynamicComponentDataFromDB(this.boID);
				if (this.autoPublish)
				{
					projectName = this.configurationProperties.getProjectName();
					codeGenLocation = projectName + "src";
					packageName = this.configurationProperties.getBoPackageName();
					// Package as a relative directory ending with a separator, e.g. com.x.bo
					// becomes com/x/bo/ on Unix.
					queryPkgName = packageName.replace(".", File.separator) + File.separator;
				}
				else
				{
					// The project root is the interface file's location cut before the first
					// occurrence of src anywhere in it, e.g. /ws/proj/src/com/x/IBOLoan.java gives
					// /ws/proj/, to which CODE_GENERATION_SRC is appended.
					String interfaceFileCodeGenLocationTemp = iface.getResource().getRawLocation().toString();
					String tempCodeGenLocation = interfaceFileCodeGenLocationTemp.substring(0, interfaceFileCodeGenLocationTemp.toString()
							.indexOf("src"));
					projectName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PROJECT");
					IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
					codeGenLocation = tempCodeGenLocation + CODE_GENERATION_SRC;
					project = root.getProject(projectName);
					packageName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PKG_BO");
					queryPkgName = packageName.replace(".", File.separator) + File.separator;
				}
				HBMXMLGenerator hbmGenerator = new HBMXMLGenerator();
				// The mapping file is written into the package folder under the source directory.
				hbmGenerator.createHBMFileForNonCompositeBO(packageName, this.boConfig, codeGenLocation + File.separator + queryPkgName,
						this.boID, dynamicComponentCode);
				IProgressMonitor progressMonitor = null;
				if (this.autoPublish)
				{
					// Under autoPublish a second copy is written into the package folder under the
					// project's class-files directory.
					codeGenLocation = projectName + this.configurationProperties.getClassFilesDir();
					hbmGenerator.createHBMFileForNonCompositeBO(packageName, this.boConfig, codeGenLocation + File.separator + queryPkgName,
							this.boID, dynamicComponentCode);
				}
				else
				{
					// In the workspace the definition file and the generation project are
					// refreshed with depth 2, IResource.DEPTH_INFINITE, so Eclipse picks up files
					// written outside its API; the monitor passed is the null local.
					xmlFile.refreshLocal(2, progressMonitor);
					project.getProject().refreshLocal(2, progressMonitor);
				}
			}
			else
			{
				if (this.autoPublish)
				{
					projectName = this.configurationProperties.getProjectName();
					codeGenLocation = projectName + "src";
					packageName = this.configurationProperties.getBoPackageName();
					queryPkgName = packageName.replace(".", File.separator) + File.separator;
				}
				else
				{
					String interfaceFileCodeGenLocationTemp = iface.getResource().getRawLocation().toString();
					String tempCodeGenLocation = interfaceFileCodeGenLocationTemp.substring(0, interfaceFileCodeGenLocationTemp.toString()
							.indexOf("src"));
					projectName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PROJECT");
					IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
					codeGenLocation = tempCodeGenLocation + CODE_GENERATION_SRC;
					project = root.getProject(projectName);
					packageName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PKG_BO");
					queryPkgName = packageName.replace(".", File.separator) + File.separator;
				}
				HBMXMLGenerator hbmGenerator = new HBMXMLGenerator();
				// Same paths as the UDF case, but the composite mapping is written without dynamic
				// component data.
				hbmGenerator.createHBMFile(packageName, this.boConfig, codeGenLocation + File.separator + queryPkgName, this.boID);
				IProgressMonitor progressMonitor = null;
				if (this.autoPublish)
				{
					codeGenLocation = projectName + this.configurationProperties.getClassFilesDir();
					hbmGenerator.createHBMFile(packageName, this.boConfig, codeGenLocation + File.separator + queryPkgName, this.boID);
				}
				else
				{
					xmlFile.refreshLocal(2, progressMonitor);
					project.getProject().refreshLocal(2, progressMonitor);
				}
			}
		}
		// Runs in test mode too; it does something only for UDF-enabled BOs.
		generateExtensionBOCode(this.boConfig);
	}

	/**
	 * Builds a companion configuration from the UDF-enabled one and runs a new generator on it
	 * under the name UDFEXT<boID>, e.g. UDFEXTLoan; the prefix check stops the child from starting
	 * another round. In the workspace the child's error and warning counts are added to this
	 * generator's totals, while the child's units stay in its own list.
	 */
	private void generateExtensionBOCode(BOConfig boConfig) throws Exception {
		boolean isUDFEnabledFlag = boConfig.isUDFEnabledFlag();
		if(isUDFEnabledFlag && !this.boID.startsWith("UDFEXT"))
		{
			BOConfig extensionBOconfig = UDFExtensionBOConfigGenerator.generateExtensionBOConfig(boConfig);
			String boID = "UDFEXT" + this.boID;
			BOCodeGenerator boCodeGen = null;
			if (this.autoPublish)
			{
				boCodeGen = new BOCodeGenerator(this.autoPublish, this.configurationProperties, "BO", this.autoPublishXmlFile, boID,
						extensionBOconfig, this.progressMonitor, this.messagingManager);
			}
			else
			{
				boCodeGen = new BOCodeGenerator("BO", this.xmlFile, boID, extensionBOconfig, this.progressMonitor, this.messagingManager);
			}
			boCodeGen.setParentShell(this.parentShell);
			String boComplexType = boConfig.getRootComplexType();
			boolean complexTypeFlag = (boComplexType != null && !boComplexType.equals(""));
			// The child emits setUDFValues when the parent maps to a root complex type, even if
			// the generated configuration has none.
			boCodeGen.setShouldGenerateUDFCodeForExtensionBO(complexTypeFlag);
			boCodeGen.generateCode();
			if (!this.autoPublish)
			{
				this.errorCount += boCodeGen.getErrorCount();
				this.warningCount += boCodeGen.getWarningCount();
			}
		}
	}

	/**
	 * Returns false if any attribute fails to resolve to a base attribute type, checking all of
	 * them rather than stopping at the first; JAVA_OBJECT columns of UDF-enabled BOs are skipped.
	 * Keys are passed through rectifyVarName before lookup, so the table is expected to hold every
	 * key in its rectified form.
	 */
	private boolean checkXSDAttributesPublished(Hashtable attribs, BOConfig boConfig)
	{
		boolean valid = true;
		Iterator attribsItr = attribs.keySet().iterator();
		while (attribsItr.hasNext())
		{
			Object key = CodeGenUtil.rectifyVarName(attribsItr.next().toString());
			ColumnEntry columnEntry = (ColumnEntry) attribs.get(key);
			if (columnEntry.getAttributeType().toString().equals("JAVA_OBJECT") && boConfig.isUDFEnabledFlag())
			{
				continue;
			}
			AttributeType attrType = columnEntry.getBaseAttribute(columnEntry.getAttributeType());
			if (attrType == null)
			{
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * Generate the composite POJO class if the boconfig has the isComposite flag set to true.
	 * 
	 * @param attribs
	 * @throws CoreException
	 * @throws BankFusionException
	 */
	private ICompilationUnit generateCompositeCode(Hashtable attribs) throws CoreException, BankFusionException
	{

		ICompilationUnit unitImpl = null;
		File javaFile = null;
		FileWriter fw = null;
		String superClass = "Serializable";
		StringBuffer implCode = new StringBuffer(1000);
		StringBuffer implCodeFlds = new StringBuffer(100);
		StringBuffer implCodeMethods = new StringBuffer(100);
		StringBuffer equalsMethod = new StringBuffer(100);
		StringBuffer equalsMethodField = new StringBuffer(100);
		StringBuffer hashCodeMethodField = new StringBuffer(100);
		StringBuffer hashcodeMethod = new StringBuffer(100);
		HashMap implImports = new HashMap();
		try
		{

			this.progressMonitor.subTask("Generating composite POJO class for " + this.boID + " " + this.typeNameComposite);
			if (!this.autoPublish)
			{
				// A working copy is created only in the workspace; under autoPublish the text goes
				// to a file and the method returns null.
				unitImpl = TypeFactory.getDefaultValue().getBOCompositeCompilationUnit(this.typeNameComposite, superClass, this);
			}
			// Counts are zeroed after the unit is obtained so only problems reported from now on
			// are counted for this unit.
			disregardPrematurelyReportedProblems();
		}
		catch (JavaModelException exception)
		{
			if (LOG.isErrorEnabled())
				LOG.error(exception.getMessage());
			this.errorCount++;
			return null;
		}
		BOConfig currentBO = this.boConfig;
		Iterator attribsItr = attribs.keySet().iterator();
		boolean process = false;

		Object key;
		// Two keys that rectify to the same name produce one field; the first one met in table
		// order wins.
		Map<Object,Object> attribsDoneMap = new HashMap<>();
		while (attribsItr.hasNext())
		{
			key = CodeGenUtil.rectifyVarName(attribsItr.next().toString());
			if (attribsDoneMap.containsKey(key))
				continue;
			attribsDoneMap.put(key, null);
			ColumnEntry columnEntry = (ColumnEntry) attribs.get(key);
			// Version columns are left out of the key class.
			if (columnEntry.isVersionNum())
				continue;
			Application appSchemaDetails = SchemaConfigFactory.getAppDBSchemaDetails(this.boConfig.getApplicationId());
			AttributeType attrType = columnEntry.getBaseAttribute(columnEntry.getAttributeType());
			// Every key field takes its type with the allow-null flag set to true, whereas the
			// implementation class uses each column's own flag.
			String className = CodeGenUtil.getType(attrType.getDataType(), true);
			String shortClassName = CodeGenUtil.getBriefClassName(className);
			String valueClass = null;
			// Imports come from the initial value's class: for an array the component class unless
			// primitive, otherwise the class itself unless in java.lang; e.g. byte[] adds no
			// import and a BigDecimal value adds java.math.BigDecimal.
			if (attrType.getDataType().getInitialValue().getClass().isArray())
			{
				@SuppressWarnings("rawtypes")
				Class clazz = attrType.getDataType().getInitialValue().getClass().getComponentType();
				if (!clazz.isPrimitive())
				{
					valueClass = clazz.getName();
				}
			}
			else
			{
				valueClass = attrType.getDataType().getInitialValue().getClass().getName();
			}
			if (valueClass != null && !valueClass.startsWith("java.lang") && !implImports.containsKey(valueClass))
			{
				implImports.put(valueClass, "");
			}

			if (!columnEntry.isVersionNum())
			{
				implCodeFlds.append(LINESEP).append(" private ").append(shortClassName).append(" f_").append(key).append(" = ");
				// Primary key parts are initialised as if nullable; other key fields follow their
				// column's allow-null flag.
				if (columnEntry.isPrimaryKey())
				{
					implCodeFlds.append(CodeGenUtil.getInitString(attrType.getDataType(), true)).append(';');
				}
				else
				{
					implCodeFlds.append(CodeGenUtil.getInitString(attrType.getDataType(), columnEntry.isAllowNull())).append(';');
				}
				implCodeFlds.append(LINESEP);

				// Each field adds one chained call to the EqualsBuilder and HashCodeBuilder
				// bodies, e.g. append(f_ACCTID, rhs.f_ACCTID). and append(f_ACCTID).
				equalsMethodField.append("append(").append("f_").append(key).append(", ").append("rhs.").append("f_").append(key).append(")")
						.append(".").append(LINESEP);
				hashCodeMethodField.append("append(").append("f_").append(key).append(")").append(".").append(LINESEP);
			}
			// Boolean fields get an isF_<key> getter and others getF_<key>; the setter is always
			// setF_<key>(param).
			implCodeMethods.append(LINESEP).append(STRING_CONSTANT_PUBLIC).append(shortClassName)
					.append(attrType.getDataType().equals(DataType.BOOLEAN) ? " isF_" : STRING_CONSTANT_METHOD_INIT).append(key).append("() {")
					.append(LINESEP);
			implCodeMethods.append(LINESEP).append("return f_").append(key);
			implCodeMethods.append(';').append(LINESEP).append('}');
			implCodeMethods.append(LINESEP).append("public void setF_").append(key).append('(').append(shortClassName).append(" param").append(
					") {").append(LINESEP);
			implCodeMethods.append(" f_").append(key).append("= param;");
			implCodeMethods.append(LINESEP).append('}');

			// A currency getter is added only when the currency attribute id names another
			// attribute in the same table; e.g. AMOUNT with currency CCY gives
			// getF_AMOUNTAsCurrency() returning new CurrencyValue(f_CCY, f_AMOUNT).
			if (columnEntry.getCurrencyAttributeID().length() != 0 && attribs.containsKey(columnEntry.getCurrencyAttributeID()))
			{
				if (!implImports.containsKey(CURRENCY_VALUE_CLASS_NAME))
				{
					implImports.put(CURRENCY_VALUE_CLASS_NAME, "");
				}
				implCodeMethods.append(LINESEP).append(STRING_CONSTANT_PUBLIC).append("CurrencyValue").append(
						STRING_CONSTANT_METHOD_INIT).append(key).append("AsCurrency() {").append(LINESEP).append("return new ").append(
						"CurrencyValue").append("(f_").append(columnEntry.getCurrencyAttributeID()).append(", f_").append(
						key).append(");").append(LINESEP);
				implCodeMethods.append('}');
			}
		}// while for attributes
		if (!process)
		{
			// hashCode uses HashCodeBuilder(17, 31) over every field in table order; equals
			// returns false for null or a different runtime class, true for the same instance, and
			// otherwise compares each field.
			hashcodeMethod.append(STRING_CONSTANT_PUBLIC).append("int hashCode() {").append(LINESEP);
			hashcodeMethod.append("return new ").append("HashCodeBuilder(17, 31).").append(LINESEP);
			hashcodeMethod.append(hashCodeMethodField);
			hashcodeMethod.append("toHashCode();").append(LINESEP);
			hashcodeMethod.append("}");
			hashcodeMethod.append(LINESEP);

			equalsMethod.append(STRING_CONSTANT_PUBLIC).append("boolean equals(Object obj) {").append(LINESEP);
			equalsMethod.append(LINESEP).append("if(obj == null)").append(LINESEP);
			equalsMethod.append("return false;").append(LINESEP);
			equalsMethod.append("if(obj == this)").append(LINESEP);
			equalsMethod.append("return true;").append(LINESEP);
			equalsMethod.append("if(obj.getClass() != getClass())").append(LINESEP);
			equalsMethod.append("return false;").append(LINESEP);
			equalsMethod.append(this.typeNameComposite).append(" rhs = (").append(this.typeNameComposite).append(") obj;").append(LINESEP);
			equalsMethod.append("return new ").append("EqualsBuilder(").append(").").append(LINESEP);
			equalsMethod.append(equalsMethodField);
			equalsMethod.append("isEquals();");
			equalsMethod.append(LINESEP).append("}");

			hashcodeMethod.append(LINESEP);
			if (this.autoPublish)
			{
				implCode.append(LINESEP).append("package ").append(this.configurationProperties.getBoPackageName()).append(';');
			}
			else
			{
				implCode.append(LINESEP).append("package ").append(TypeFactory.getDefaultValue().getBoPackageName()).append(';');
			}
			implCode.append(LINESEP).append("import com.fennomex.bankfusion.core.CommonConstants;");
			implCode.append(LINESEP).append("import org.apache.commons.lang.builder.EqualsBuilder;");
			implCode.append(LINESEP).append("import org.apache.commons.lang.builder.HashCodeBuilder;");
			
			implCode.append(LINESEP).append("import java.io.Serializable;");

			// Collected imports are emitted in HashMap iteration order, after the fixed imports of
			// the builders and Serializable.
			attribsItr = implImports.keySet().iterator();
			while (attribsItr.hasNext())
			{
				Object obj = attribsItr.next();
				implCode.append(LINESEP).append("import ").append(obj).append(';');
			}
			// The key class implements Serializable and has no explicit constructor, so fields
			// start from their generated initialisers.
			implCode.append(LINESEP).append("public class ").append(this.typeNameComposite).append(" implements ").append("Serializable").append(" {");
			implCode.append(implCodeFlds);
			implCode.append(implCodeMethods);
			implCode.append(equalsMethod);
			implCode.append(hashcodeMethod);
			implCode.append(LINESEP).append('}');

			try
			{
				if (this.autoPublish)
				{
					try
					{
						javaFile = new File(this.configurationProperties.getProjectName() + "src/"
								+ this.configurationProperties.getBoPackageName().replace('.', '/') + "/" + this.typeNameComposite + ".java");
						// createNewFile leaves an existing file in place and FileWriter truncates
						// it, so the file ends up holding only the new formatted text.
						javaFile.createNewFile();
						fw = new FileWriter(javaFile);
						try
						{
							fw.write(CodeGenUtil.formatCode(implCode.toString(),0));
						}
						finally
						{
							fw.close();
						}
					}
					catch (IOException e)
					{
						throw new BankFusionException(e);
					}
				}
				else
				{
					// The formatted text is committed, fixable problems recorded for this type
					// name are quick-fixed, the warning count is lowered by the number fixed, and
					// the result is committed again before the working copy is discarded.
					unitImpl.getBuffer().setContents(CodeGenUtil.formatCode(implCode.toString(),0));
					unitImpl.commitWorkingCopy(true, null);
					IProblem[] fixprobs = getFixableProblemArray(this.typeNameComposite);
					if (fixprobs.length > 0)
					{
						this.warningCount -= CodeGenUtil.quickFixFixableProblems(fixprobs, unitImpl);
						unitImpl.commitWorkingCopy(true, null);
					}
					unitImpl.discardWorkingCopy();
				}
			}
			catch (JavaModelException exception)
			{
				this.errorCount++;
				if (LOG.isErrorEnabled())
					LOG.error(exception.getMessage());
				return unitImpl;
			}
			finally
			{
				// Builders are dropped and a garbage collection is requested after each unit,
				// whether or not writing succeeded.
				implCode = null;
				implCodeFlds = null;
				implCodeMethods = null;
				Runtime rt = Runtime.getRuntime();
				rt.gc();
				System.gc();
			}

		}
		return unitImpl;
	}

	/**
	 * Class names and setter names already emitted into the mapping method; checked before each
	 * declaration or linking setter so each is written once per run.
	 */
	private Set<String> alreadyCreatedCodeSet = new HashSet<String>();
	/**
	 * Lower-case name of the root object variable, which the generated mapping method returns.
	 */
	private String rootComplexTypeVarName = null;
	private Attribute rootComplexTypeAttribute = null;
	/**
	 * Dotted element path mapped to the class part of its lookup key; buildBoToXsdMethodCode takes
	 * holder classes from it and generateImplCode imports every value.
	 */
	private Map<String, String> parentAttrMap = null;
	/**
	 * Starts the generated mapping method: its return type is the type of the first child listed
	 * under property 431 of the root complex type, and a local variable named after that child in
	 * lower case is created from it. It then fills parentAttrMap from the attribute tree and marks
	 * the type as declared, so later calls never declare it again.
	 */
	private void appendBoToXsdInitialStr(String rootComplexType) {
		Attribute attr = AttributeTypeFactory.getAttribute(rootComplexType);
		this.rootComplexTypeAttribute = attr;
		this.parentAttrMap = new HashMap<String, String>();
		
		@SuppressWarnings("unchecked")
		List<ComplexDataAttributes> childElements = (List<ComplexDataAttributes>) attr
				.getProperty("431");
		ComplexDataAttributes ctAt = childElements.get(0);
		String type = ctAt.getType();
		// E.g. a first child Customer of type a.b.Customer gives public a.b.Customer
		// getMappedXSDPoJo(...userDefinedFields) { a.b.Customer customer = new a.b.Customer();.
		this.boToXsdConveterMethodStrPart1 = appendAllParams(this.boToXsdConveterMethodStrPart1.toString(), STRING_CONSTANT_PUBLIC, type
				, " getMappedXSDPoJo(bf.com.oblatro.bankfusion.attributes.UserDefinedFields userDefinedFields) {", newLine);
		this.boToXsdConveterMethodStrPart1 = appendAllParams(this.boToXsdConveterMethodStrPart1.toString(), type,space,
				ctAt.getName().toLowerCase(), equalOperator, newKeyWord, space, type,openBracket,closeBracket,semiColon, newLine);
		this.nameToClassMap.put(ctAt.getName().toLowerCase(),type);
		rootComplexTypeVarName = ctAt.getName().toLowerCase();
		AttributeTypeFactory.createComplexChildAttribute(attr, "019");
		getChildElements(attr, "");
		alreadyCreatedCodeSet.add(type);
	}

	/**
	 * Records, for every nested element path below the given attribute, the class that declares it.
	 */
	@SuppressWarnings("unchecked")
	private void getChildElements(Attribute attr, String parentKey) {
		// Children come from the Hashtable under property 006; a missing or empty table ends this
		// branch of the recursion.
		Hashtable attributes = (Hashtable) attr.getProperty("006");
		if (attributes != null && !attributes.isEmpty()) {
			for (Object key : attributes.keySet()) {
				String oldKey = parentKey;
				Attribute attrCh = null;
				Attribute attrib = (Attribute) attributes.get(key);
				String type;
				boolean isAnonymous = false;
				String lookUpKey=null;
				if (attrib != null) {
					// When property 393 is absent the child is replaced by the attribute
					// registered under its data type name, so the walk continues into that type's
					// children; the lookup key is still taken from the original child.
					isAnonymous = (Boolean) attrib.getProperty("402");
					lookUpKey = attrib.getProperty("416").toString();
					if (attrib.getProperty("393") == null) {
						type = attrib.getDataType().toString();
						attrib = AttributeTypeFactory.getAttribute(type);
					}
				}
				LOG.info("LookUp Key: " + lookUpKey);
				if (attrib != null || isAnonymous) {
					// Below the top level names are joined with dots, e.g. address then
					// address.street; a top-level child whose name matches the root variable keeps
					// an empty path, so its own children are recorded as top-level paths.
					if (!oldKey.equals("")) {
						oldKey = oldKey + "." + attrib.getName();
					} else if (!attrib.getName().equalsIgnoreCase(rootComplexTypeVarName)) {
						oldKey = attrib.getName();
					}
					
					// Records the lookup key up to its last colon, e.g. a.b.Address:street gives
					// a.b.Address; the key is therefore expected to contain a colon.
					this.parentAttrMap.put(oldKey, lookUpKey.substring(0, lookUpKey.lastIndexOf(":")));
					getChildElements(attrib, oldKey);
				}

			}
		}

	}
	
	/**
	 * Adds to the mapping method the declarations and setter calls that copy one BO column into
	 * its mapped element. ctElementName is a dotted path such as address.street: the part before
	 * the last dot names the holder object, whose variable is that path with dots turned into
	 * underscores in lower case, and the last part names the setter. Columns of any-type elements
	 * go through their any-type complex objects instead. The shared sets and maps keep each
	 * declaration and linking setter unique across calls.
	 */
	private void buildBoToXsdMethodCode(String ctElementName, String ctType, String tableColumn,
			String shortClassNomenclature, String id, String anyTypeComplexType, String anyTypeElementName,
			String anyTypeSpecificComplexType) {
		String boVariableName = "";
		String anyTypeComplexTypeVarName = "";
		String anyTypeSpecificComplexTypeVarName = "";
		String compTypeVariableName = "";
		
		// The first any-type complex attribute seen in the run is kept for checkForDeclarations;
		// later calls keep it.
		if (this.anyTypeComplexattr == null && anyTypeComplexType != ""
				&& anyTypeComplexType != null) {
			this.anyTypeComplexattr = AttributeTypeFactory.getAttribute(anyTypeComplexType);
		}

		// The primary key is read through this.getBoID() and parsed for non-String types, e.g. an
		// int key gives Integer.parseInt(this.getBoID()).
		if (id != null && id.equals(BOID)) {
			boVariableName = "getBoID()";
			boVariableName = appendAllParams(thisRef, dotOperator, boVariableName).toString();
			boVariableName = appendNonStringPrimaryKey(boVariableName, shortClassNomenclature);
		} else if (id != null && id.equals(compositeBOID)) {
			String compositeKeyMethod = "get" + this.boID + "ID()";
			// E.g. boID Loan and column ACCTID give this.getLoanID().getF_ACCTID(), reading the
			// part from the composite key object.
			boVariableName = "get" + capitalize("f_" + tableColumn) + openBracket+closeBracket;
			boVariableName = appendAllParams(thisRef,dotOperator, compositeKeyMethod,dotOperator, boVariableName).toString();
		} else {
			boVariableName = "f_" + tableColumn;
			boVariableName = appendAllParams(thisRef,dotOperator, boVariableName).toString();
		}
		
		// A VERSIONNUM column, compared ignoring case, always reads this.getVersionNum(),
		// overriding the choice above.
		if (tableColumn != null && tableColumn.equalsIgnoreCase("VERSIONNUM")) {
			boVariableName = appendAllParams(thisRef,dotOperator,"getVersionNum()").toString();
		}

		if (ctType != null && !ctType.equals("")) {
			// E.g. address.street gives holder path address, variable address and setter Street; a
			// path without a dot uses the root object as holder.
			int ind = ctElementName.lastIndexOf(".");
			String parentStr = "";
			if (ind != -1) {
				parentStr = ctElementName.substring(0, ind);
			} else {
				parentStr = rootComplexTypeVarName;
			}
			
			String variableName= parentStr.replaceAll(dotWithRegex, "_").toLowerCase();
			
			// Declarations are emitted once per class; for each nesting level above the holder,
			// the class that parentAttrMap records for the path is declared first. E.g. a.b.c with
			// type T: the single pass declares variable a from parentAttrMap.get("a.b"), then T
			// a_b = new T();.
			if (!alreadyCreatedCodeSet.contains(ctType))
			{
				int level = checkForNestedElement(ctElementName);
				for (int x = 0; x < level - 1; x++) {
					int newInd = parentStr.lastIndexOf(".");
					String parentVariableName = parentStr.substring(0, newInd).replaceAll("\\.", "_").toLowerCase();
					String parentClassName = this.parentAttrMap.get(parentStr);
					if (!alreadyCreatedCodeSet.contains(parentClassName) && !ctType.equals(JAVA_OBJECT)) {
						this.boToXsdConveterMethodStrPart1 = appendAllParams(
								this.boToXsdConveterMethodStrPart1.toString(),parentClassName,
								space,parentVariableName, equalOperator, newKeyWord, space, parentClassName,openBracket,closeBracket,semiColon,
								newLine);
						this.complexTypeVariableList.add(parentVariableName);
						this.nameToClassMap.put(parentVariableName, parentClassName);
						alreadyCreatedCodeSet.add(parentClassName);
					}
					parentStr = parentStr.substring(0, parentStr.lastIndexOf("."));
				}
				// JAVA_OBJECT elements get no declaration, since they are filled from
				// userDefinedFields rather than from a new object.
				if (!ctType.equals(JAVA_OBJECT)) {
					this.boToXsdConveterMethodStrPart1 = appendAllParams(
							this.boToXsdConveterMethodStrPart1.toString(),ctType,
							space,variableName, equalOperator,newKeyWord, space, 
							ctType,openBracket,closeBracket,semiColon, newLine);
					this.complexTypeVariableList.add(variableName);
					this.nameToClassMap.put(variableName, ctType);
					alreadyCreatedCodeSet.add(ctType);
				}
			}
			String methodName = ctElementName.substring(ind + 1);// to get the method name
			// A JAVA_OBJECT element is set from the method's userDefinedFields argument and
			// collected in the UDF builder; other elements receive the BO value, e.g.
			// address.setStreet(this.f_STREET);.
			if (ctType != null && ctType.equals(JAVA_OBJECT)) {

				this.boToXsdConveterMethodStrForudf2 = appendAllParams(
						this.boToXsdConveterMethodStrForudf2.toString(), variableName,".",
						setStr, capitalize(methodName));
				this.boToXsdConveterMethodStrForudf2 = appendAllParams(
						this.boToXsdConveterMethodStrForudf2.toString(), openBracket,
						"userDefinedFields", closeBracket,semiColon, newLine);
			} else {
				this.boToXsdConveterMethodStrPart2 = appendAllParams(this.boToXsdConveterMethodStrPart2.toString(),
						variableName,dotOperator,"set", capitalize(methodName));
						this.boToXsdConveterMethodStrPart2 = appendAllParams(
						this.boToXsdConveterMethodStrPart2.toString(), openBracket, boVariableName, closeBracket,semiColon,
						newLine);
			}

			// Linking pass: for each nesting level a setter attaching a child object to its holder
			// is emitted once, keyed by the capitalized setter name. E.g. a.b.c emits a.setB(a_b)
			// and then root.setA(a); a path without dots needs no linking.
			String tmpCtElementName = ctElementName;
			int lastInd = ind;
			int level = checkForNestedElement(tmpCtElementName);
			String value = "";
			for (int m = 0; m < level; m++) {
				if (level == 1) {
					value = tmpCtElementName.substring(0, lastInd);// to get the variable name
					methodName = capitalize(tmpCtElementName.substring(0, lastInd));// to get the method name
					if (!alreadyCreatedCodeSet.contains(methodName)) {

						// At one level of nesting with an any-type complex type, the child object
						// is attached to the any-type object, declared here first if needed;
						// without one it is attached to the root object, e.g.
						// customer.setAddress(address).
						if (!anyTypeComplexType.equals("")) {
							if (!alreadyCreatedCodeSet.contains(anyTypeComplexType)) {
								anyTypeComplexTypeVarName = anyTypeComplexType.substring(
										anyTypeComplexType.lastIndexOf(".") + 1).toLowerCase();
								this.boToXsdConveterMethodStrPart1 = appendAllParams(this.boToXsdConveterMethodStrPart1.toString(),
										anyTypeComplexType,space,anyTypeComplexTypeVarName,equalOperator,
										newKeyWord, space, anyTypeComplexType,openBracket,closeBracket,semiColon,newLine);
								this.complexTypeVariableList.add(anyTypeComplexTypeVarName);
								this.nameToClassMap.put(anyTypeComplexTypeVarName, anyTypeComplexType);
								alreadyCreatedCodeSet.add(anyTypeComplexType);
							}
							this.boToXsdConveterMethodStrPart2 = appendAllParams(this.boToXsdConveterMethodStrPart2.toString(),
									anyTypeComplexTypeVarName,".","set", methodName);
							this.boToXsdConveterMethodStrPart2 = appendAllParams(this.boToXsdConveterMethodStrPart2.toString(),
									openBracket,value.toLowerCase(), closeBracket,semiColon, newLine);
						} else {
							this.boToXsdConveterMethodStrPart2 = appendAllParams(this.boToXsdConveterMethodStrPart2.toString(),
									rootComplexTypeVarName,dotOperator,"set", methodName);
							this.boToXsdConveterMethodStrPart2 = appendAllParams(
									this.boToXsdConveterMethodStrPart2.toString(), openBracket,
									value.toLowerCase(),closeBracket,semiColon, newLine);
						}
						alreadyCreatedCodeSet.add(methodName);
					}
				} else {
					tmpCtElementName = tmpCtElementName.substring(0, lastInd);
					lastInd = tmpCtElementName.lastIndexOf(".");
					if (lastInd < 0) {
						methodName = capitalize(tmpCtElementName);
						if (!alreadyCreatedCodeSet.contains(methodName)) {
							value = tmpCtElementName;
							this.boToXsdConveterMethodStrPart2 = appendAllParams(
									this.boToXsdConveterMethodStrPart2.toString(),rootComplexTypeVarName,
									dotOperator,setStr, methodName);
							this.boToXsdConveterMethodStrPart2 = appendAllParams(
									this.boToXsdConveterMethodStrPart2.toString(),openBracket,
									value.toLowerCase(),closeBracket,semiColon, newLine);
							alreadyCreatedCodeSet.add(methodName);
						}
					} else {
						methodName = capitalize(tmpCtElementName.substring(lastInd + 1));// to get the method name
						if (!alreadyCreatedCodeSet.contains(methodName)) {
							variableName = tmpCtElementName.substring(0, lastInd).replaceAll(dotWithRegex, "_").toLowerCase();
							value = tmpCtElementName.replaceAll(dotWithRegex, underScore).toLowerCase();
							this.boToXsdConveterMethodStrPart2 = appendAllParams(
									this.boToXsdConveterMethodStrPart2.toString(),variableName,dotOperator,setStr, methodName);
							this.boToXsdConveterMethodStrPart2 = appendAllParams(
									this.boToXsdConveterMethodStrPart2.toString(), openBracket,value,closeBracket,semiColon, newLine);
							alreadyCreatedCodeSet.add(methodName);
						}
					}
				}
			}
		} else {

			// Elements without a complex type of their own: any-type elements go through the
			// any-type object, others are set directly on the root object, e.g.
			// customer.setAmount(this.f_AMOUNT);.
			if ((anyTypeComplexType != null && !anyTypeComplexType.equals("")) || JAVA_OBJECT.equals(ctType)) {

				int ind = ctElementName.lastIndexOf(".");

				String parentStr = "";
				String variableName = "";

				// With a dotted path the holder variable is the underscored parent path; without
				// one it is the lower-case simple name of the specific any-type class, e.g.
				// a.b.Payment gives payment.
				if (ind != -1) {
					parentStr = ctElementName.substring(0, ind);
					variableName = parentStr.replaceAll("\\.", "_").toLowerCase();
					compTypeVariableName = parentStr.replaceAll("\\.", "_");
				} else {
					if (!anyTypeSpecificComplexType.equals("")) {

						variableName = anyTypeSpecificComplexType.substring(anyTypeSpecificComplexType.lastIndexOf(".") + 1).toLowerCase();
					}
				}

				anyTypeComplexTypeVarName = anyTypeComplexType.substring(anyTypeComplexType.lastIndexOf(".") + 1).toLowerCase();
				if (!anyTypeSpecificComplexType.equals("")) {
					anyTypeSpecificComplexTypeVarName = anyTypeSpecificComplexType.substring(anyTypeSpecificComplexType.lastIndexOf(".") + 1)
							.toLowerCase();
				}
				// The any-type complex object is declared once and recorded as the target for this
				// any-type element and as a class needing linking setters.
				if (!alreadyCreatedCodeSet.contains(anyTypeComplexType)) {
					this.boToXsdConveterMethodStrPart1 = appendAllParams(this.boToXsdConveterMethodStrPart1.toString(),anyTypeComplexType,
							space,anyTypeComplexTypeVarName,equalOperator, newKeyWord,space,anyTypeComplexType,openBracket,closeBracket,
							semiColon,newLine);
					this.complexTypeVariableList.add(anyTypeComplexTypeVarName);
					this.extensionElementToComplexObjectMap.put(anyTypeElementName, anyTypeComplexTypeVarName);
					if (!this.complexTypeList.contains(anyTypeComplexType)) {
						this.complexTypeList.add(anyTypeComplexType);
					}
					this.nameToClassMap.put(anyTypeComplexTypeVarName, anyTypeComplexType);
					alreadyCreatedCodeSet.add(anyTypeComplexType);
				}

				String methodName = ctElementName.substring(ind + 1);
				// A specific any-type class is declared once; checkForDeclarations first emits a
				// missing holder for the part of the variable before its last underscore.
				if (!alreadyCreatedCodeSet.contains(anyTypeSpecificComplexType) && !anyTypeSpecificComplexTypeVarName.equals("")) {

					checkForDeclarations(complexTypeVariableList, variableName, this.anyTypeComplexattr);

					if (!complexTypeVariableList.contains(variableName)) {
						this.boToXsdConveterMethodStrPart1 = appendAllParams(
								this.boToXsdConveterMethodStrPart1.toString(), anyTypeSpecificComplexType,space,
								variableName, equalOperator, newKeyWord, space, anyTypeSpecificComplexType,openBracket,closeBracket,semiColon,
								newLine);
						this.complexTypeVariableList.add(variableName);
					}
					this.complexTypeList.add(compTypeVariableName);
					this.nameToClassMap.put(anyTypeSpecificComplexTypeVarName, anyTypeSpecificComplexType);
					alreadyCreatedCodeSet.add(anyTypeSpecificComplexType);
				}
				// Setter target is the holder variable when a specific any-type class is given;
				// otherwise the any-type object itself, with the whole element name as the setter.
				if (anyTypeSpecificComplexTypeVarName != null && !anyTypeSpecificComplexTypeVarName.equals("")) {
					this.boToXsdConveterMethodStrPart2 = appendAllParams(
							this.boToXsdConveterMethodStrPart2.toString(), variableName,
							dotOperator,setStr, capitalize(methodName));
				} else {
					this.boToXsdConveterMethodStrPart2 = appendAllParams(
							this.boToXsdConveterMethodStrPart2.toString(), anyTypeComplexTypeVarName,dotOperator,setStr,
							capitalize(ctElementName));
					this.extensionElementToComplexObjectMap.put(anyTypeElementName, anyTypeComplexTypeVarName);
				}
			} else {

				this.boToXsdConveterMethodStrPart2 = appendAllParams( this.boToXsdConveterMethodStrPart2.toString(), 
						rootComplexTypeVarName,dotOperator, setStr, capitalize(ctElementName));
			}
			// Every branch without a complex type ends its setter call with the BO value
			// expression chosen at the start.
			this.boToXsdConveterMethodStrPart2 = appendAllParams(this.boToXsdConveterMethodStrPart2.toString(),openBracket,boVariableName, closeBracket,semiColon, newLine);
		}

	}

	/**
	 * For a variable such as a_b, makes sure a holder named a is declared by searching the
	 * children of the given complex attribute under property 431; names without an underscore need
	 * nothing.
	 */
	private void checkForDeclarations(ArrayList complexTypeVariables, String variableName, Attribute complexAttr) {
		if (variableName.contains(underScore)) {
			String varName = variableName.substring(0, variableName.lastIndexOf(underScore));
			if (!complexTypeVariables.contains(varName)) {
				ArrayList attributes = (ArrayList) complexAttr.getProperty("431");
				generateDeclarations(complexTypeVariables, variableName, varName, attributes);
			}
		}
	}

	/**
	 * Walks child attributes depth first: a child that is itself a complex attribute and whose
	 * lower-case name ends varName gets a declaration of its type, and any other complex child has
	 * its own children searched. Each matching child emits a declaration and is added to
	 * complexTypeVariableList.
	 */
	@SuppressWarnings({ "unchecked", "unused", "static-access" })
	private void generateDeclarations(ArrayList complexTypeVariables, String variableName, String varName, ArrayList attributes) {
		String type = "";
		Iterator itr = attributes.iterator();

		Attribute attr;
		while (itr.hasNext()) {
			ComplexDataAttributes childAttr = (ComplexDataAttributes) itr.next();
			attr = AttributeTypeFactory.getAttribute(childAttr.getType().toString());
			if (attr != null && attr.getProperty("431") != null) {
				if (varName.endsWith(childAttr.getName().toLowerCase())) {
					type = childAttr.getType();
					this.boToXsdConveterMethodStrPart1 = appendAllParams((this.boToXsdConveterMethodStrPart1.toString()
							),type,space,varName, equalOperator,newKeyWord, space, type,
							openBracket,closeBracket,semiColon,newLine);
					this.complexTypeVariableList.add(varName);
				} else {
					ArrayList tempList = (ArrayList) AttributeTypeFactory.getAttribute(childAttr.getType().toString()).getProperty(
							"431");
					generateDeclarations(complexTypeVariables, variableName, varName, tempList);
				}
			}
		}
	}

	/**
	 * Wraps a String key expression in the parse call for the key's short type name, compared
	 * ignoring case; String and unknown names pass through. E.g. this.getBoID() with Long gives
	 * Long.parseLong(this.getBoID()).
	 */
	private String appendNonStringPrimaryKey(String boVariableName, String shortClassNomenclature) {
		if (shortClassNomenclature.equalsIgnoreCase("String")) {
			return boVariableName;
		}
		
		if (shortClassNomenclature.equalsIgnoreCase("int")) {
			return "Integer.parseInt(" + boVariableName + ")";
		}
		
		if (shortClassNomenclature.equalsIgnoreCase("Long")) {
			return "Long.parseLong(" + boVariableName + ")";
		}
		
		if (shortClassNomenclature.equalsIgnoreCase("double")) {
			return "Double.parseDouble(" + boVariableName + ")";
		}
		
		if (shortClassNomenclature.equalsIgnoreCase("Float")) {
			return "Float.parseFloat(" + boVariableName + ")";
		}
		
		if (shortClassNomenclature.equalsIgnoreCase("Short")) {
			return "Short.parseShort(" + boVariableName + ")";
		}
		
		if (shortClassNomenclature.equalsIgnoreCase("Byte")) {
			return "Byte.parseByte(" + boVariableName + ")";
		}
		
		if (shortClassNomenclature.equalsIgnoreCase("boolean")) {
			return "Boolean.valueOf(" + boVariableName + ")";
		}
		
		return boVariableName;
	}

	/**
	 * Generates the primary POJO class for the BO
	 * 
	 * @param attribs
	 * @throws CoreException
	 * @throws BankFusionException
	 */
	private ICompilationUnit generateImplCode(Hashtable attribs) throws CoreException, BankFusionException
	{

		ICompilationUnit unitImpl = null;
		File javaFile = null;
		FileWriter fw = null;
		// Mapping state is reset per implementation, and appendBoToXsdInitialStr must run before
		// any buildBoToXsdMethodCode call because it sets the root variable and parentAttrMap.
		boToXsdConveterMethodStrPart1 = new StringBuilder("");
		boToXsdConveterMethodStrPart2 = new StringBuilder("");
		boToXsdConveterMethodStrForudf1 = new StringBuilder("");
		boToXsdConveterMethodStrForudf2 = new StringBuilder("");

		String boComplexType = this.boConfig.getRootComplexType();
		boolean complexTypeFlag = (boComplexType != null && !boComplexType.equals(""));
		if (complexTypeFlag) {
			appendBoToXsdInitialStr(boComplexType);
		}

		StringBuffer implCode = new StringBuffer(1000);
		StringBuffer implCodeFlds = new StringBuffer(100);
		StringBuffer implCodeMethods = new StringBuffer(100);
		StringBuffer findersCode = new StringBuffer(100);
		StringBuffer singleFinderCode = new StringBuffer(100);
		StringBuffer findersInitCode = new StringBuffer(100);
		StringBuffer bosCodeGet = new StringBuffer(100);
		StringBuffer bosCodeSet = new StringBuffer(100);
		HashMap implImports = new HashMap();
		String superClass;
		try
		{
			this.progressMonitor.subTask("Generating primary POJO classe for " + this.boID + " " + this.typeNameImpl);
			// The superclass is SimplePersistentObjectImpl unless the configuration names a
			// non-empty superclass implementation.
			superClass = SimplePersistentObjectImpl.class.getName();
			BOSuperClassConfig superConfig = this.boConfig.getSuperClassConfig();
			if (superConfig != null && superConfig.getSuperBOImpl() != null && superConfig.getSuperBOImpl().length() != 0)
			{
				superClass = superConfig.getSuperBOImpl();
			}
			if (!this.autoPublish)
			{
				unitImpl = TypeFactory.getDefaultValue().getBOImplCompilationUnit(this.typeNameImpl, superClass, this.typeNameIFace, this);
			}
			disregardPrematurelyReportedProblems();
		}
		catch (JavaModelException exception)
		{
			if (LOG.isErrorEnabled())
				LOG.error(exception.getMessage());
			this.errorCount++;
			return null;
		}
		BOConfig currentBO = this.boConfig;
		Iterator attribsItr = attribs.keySet().iterator();
		Map finders = currentBO.getFinderMethods();
		Iterator findersItr = finders.keySet().iterator();
		Object key;
		FinderEntry method;
		AttributeType attrType;
		String shortClassName = "";

		// Extensions are loaded once; the do-while first processes this BO's attributes and
		// finders, then each extension's attributes under that extension's interface name.
		Iterator extnsItr = getExtensions().iterator();
		Extension extension;
		String currentIface = this.typeNameIFace;
		// Collects the extension interfaces appended after the BO's own interface in the
		// implements clause, e.g. , IBOLoanExt.
		StringBuffer extendedIfaces = new StringBuffer();
		boolean process = false;

		// Both maps span all passes, so an extension attribute whose rectified name was already
		// handled is skipped; finder names are deduplicated the same way.
		Map<Object,Object> attribsDoneMap = new HashMap<>();
		Map<Object,Object> findersDoneMap = new HashMap<>();
		do
		{
			// A comma is added whenever another extension remains; the name follows when that
			// extension is taken at the end of the pass.
			if (extnsItr.hasNext())
			{
				extendedIfaces.append(", ");
			}
			while (attribsItr.hasNext())
			{

				key = CodeGenUtil.rectifyVarName(attribsItr.next().toString());
				if (attribsDoneMap.containsKey(key))
					continue;
				attribsDoneMap.put(key, null);

				ColumnEntry columnEntry = (ColumnEntry) attribs.get(key);
				String ctElementType = columnEntry.getComplextypeElementType();
				attrType = columnEntry.getBaseAttribute(columnEntry.getAttributeType());
				// Columns without a base attribute type get no field or accessors; with a
				// complex-type mapping they only produce a mapping statement, passing the column's
				// attribute type as the element type.
				if (attrType != null)
				{
					String className = CodeGenUtil.getType(attrType.getDataType(), columnEntry.isAllowNull());
					shortClassName = CodeGenUtil.getBriefClassName(className);

					// Version columns and primary key parts of composite BOs get no field or
					// accessors here; with a complex-type mapping they only produce a statement
					// reading through the composite key getter, or getVersionNum() for the version
					// column.
					if (columnEntry.isVersionNum() || (columnEntry.isPrimaryKey() && this.boConfig.isComposite()))
					{
						if (complexTypeFlag)
						{
							String ctElemName = columnEntry.getComplextypeElementName();
							if (ctElemName != null && !ctElemName.equals(""))
							{
								buildBoToXsdMethodCode(columnEntry.getComplextypeElementName(), ctElementType, key.toString(),
										shortClassName, compositeBOID, columnEntry.getAnyTypeComplexType(), columnEntry
												.getAnyTypeElementName(), columnEntry.getAnyTypeSpecificComplexType());
							}
						}
						continue;
					}
					if (complexTypeFlag)
					{
						if (columnEntry.isPrimaryKey())
						{
							buildBoToXsdMethodCode(columnEntry.getComplextypeElementName(), ctElementType, key.toString(),
									shortClassName, BOID, columnEntry.getAnyTypeComplexType(), columnEntry.getAnyTypeElementName(),
									columnEntry.getAnyTypeSpecificComplexType());
						}
						else
						{
							buildBoToXsdMethodCode(columnEntry.getComplextypeElementName(), ctElementType, key.toString(),
									shortClassName, null, columnEntry.getAnyTypeComplexType(), columnEntry.getAnyTypeElementName(),
									columnEntry.getAnyTypeSpecificComplexType());
						}

					}

					// dbvendor becomes true when the application's schema vendor is ORACLE,
					// ignoring case; it changes the String setters below.
					Application appSchemaDetails = SchemaConfigFactory.getAppDBSchemaDetails(this.boConfig.getApplicationId());
					boolean dbvendor = false;
					if (appSchemaDetails != null)
					{
						if (appSchemaDetails.getDbVendor().equalsIgnoreCase("ORACLE"))
							dbvendor = true;
					}
					String valueClass = null;
					if (attrType != null && attrType.getDataType().getInitialValue().getClass().isArray())
					{
						@SuppressWarnings("rawtypes")
						Class clazz = attrType.getDataType().getInitialValue().getClass().getComponentType();
						if (!clazz.isPrimitive())
						{
							valueClass = clazz.getName();
						}
					}
					else if (attrType != null)
					{
						valueClass = attrType.getDataType().getInitialValue().getClass().getName();
					}
					if (valueClass != null && !valueClass.startsWith("java.lang") && !implImports.containsKey(valueClass))
					{
						implImports.put(valueClass, "");
					}
					
					// Primary key and version columns have no own field; the key is stored as the
					// superclass's BoID.
					if (!columnEntry.isPrimaryKey() && !columnEntry.isVersionNum())
					{
						implCodeFlds.append(LINESEP).append(" private ").append(shortClassName).append(" f_").append(key).append(" = ");
						implCodeFlds.append(CodeGenUtil.getInitString(attrType.getDataType(), columnEntry.isAllowNull())).append(';');

						implCodeFlds.append(LINESEP);
					}
					
					implCodeMethods.append(LINESEP).append(STRING_CONSTANT_PUBLIC).append(shortClassName).append(
							attrType.getDataType().equals(DataType.BOOLEAN) ? " isF_" : STRING_CONSTANT_METHOD_INIT).append(key).append("() {")
							.append(LINESEP);
					if (columnEntry.isPrimaryKey())
					{
						// The key getter returns getBoID() parsed into the key's type, e.g.
						// Integer.parseInt(getBoID()) for int.
						String retPrimaryKeyValue = getNonStringPrimaryKey(shortClassName);
						implCodeMethods.append("return " + retPrimaryKeyValue);
					}
					else
					{
						implCodeMethods.append(LINESEP).append("return f_").append(key);
					}
					implCodeMethods.append(';').append(LINESEP).append('}');
					implCodeMethods.append(LINESEP).append("public void setF_").append(key).append('(').append(shortClassName)
							.append(" param").append(") {").append(LINESEP);

					boolean check = false;
					if (shortClassName.equalsIgnoreCase("String"))
					{
						check = true;
					}

					if (columnEntry.isPrimaryKey())
					{
						String setPrimaryKeyValueString = setNonStringPrimaryKey(shortClassName);
						implCodeMethods.append(setPrimaryKeyValueString);
					}
					else
					{
						// Non-key setters call FieldChangeHelper.setFieldValue with the field
						// name, current value and new value before assigning.
						implCodeMethods.append("FieldChangeHelper").append(".setFieldValue(this, \"f_").append(key).append("\", f_").append(
								key).append(", ").append("param);");

						implCodeMethods.append(LINESEP);

						// For Oracle schemas String setters replace null with a single space
						// before assigning, e.g. setF_NAME(null) stores " "; the change helper is
						// called earlier and so receives the original null.
						if (check && dbvendor)
						{
							implCodeMethods.append("if( param==null ) { ").append(LINESEP).append("param=\" \";").append(LINESEP).append('}');
							check = false;
						}
						implCodeMethods.append(" f_").append(key).append("= param;");
					}
					implCodeMethods.append(LINESEP).append('}');

					// The map key expression is <interface>.<key>, e.g. IBOLoan.AMOUNT, the
					// constant generated in the interface, or the extension's interface during an
					// extension pass.
					StringBuffer boMapKey = new StringBuffer();
					StringBuffer dataMapContainsKeyBoid = new StringBuffer(100);
					boMapKey.append(currentIface);
					boMapKey.append('.');
					boMapKey.append(key);
					dataMapContainsKeyBoid.append("dataMap.containsKey(");
					dataMapContainsKeyBoid.append(boMapKey);
					dataMapContainsKeyBoid.append(')');
					// In updateFromMap the key is read from the interface constant first, else
					// from the quoted field name given by CommonConstants.getFieldName; non-String
					// keys are wrapped in String.valueOf, which needs one more closing
					// parenthesis.
					if (columnEntry.isPrimaryKey())
					{
						StringBuffer primaryKey = new StringBuffer();
						StringBuffer dataMapContainsPrimary = new StringBuffer();
						primaryKey.append('"');
						primaryKey.append(CommonConstants.getFieldName((String) key));
						primaryKey.append('"');
						dataMapContainsPrimary.append("dataMap.containsKey(");
						dataMapContainsPrimary.append(primaryKey);
						dataMapContainsPrimary.append(')');

						bosCodeSet.append(LINESEP);
						bosCodeSet.append(" if (").append(dataMapContainsKeyBoid).append("){").append(LINESEP);
						if (shortClassName.equalsIgnoreCase("String"))
						{
							bosCodeSet.append(" setBoID(get");
						}
						else
						{
							bosCodeSet.append(" setBoID(String.valueOf(get");
						}

						bosCodeSet.append(attrType.getDataType()).append("Value(dataMap.get(").append(boMapKey);

						if (shortClassName.equalsIgnoreCase("String"))
						{
							bosCodeSet.append(")));");
						}
						else
						{
							bosCodeSet.append("))));");
						}

						bosCodeSet.append("} else if (").append(dataMapContainsPrimary).append("){");

						if (shortClassName.equalsIgnoreCase("String"))
						{
							bosCodeSet.append(" setBoID(get");
						}
						else
						{
							bosCodeSet.append(" setBoID(String.valueOf(get");
						}
						bosCodeSet.append(attrType.getDataType()).append("Value(dataMap.get(").append(primaryKey);
						if (shortClassName.equalsIgnoreCase("String"))
						{
							bosCodeSet.append(")));");
						}
						else
						{
							bosCodeSet.append("))));");
						}

						bosCodeSet.append('}').append(LINESEP);
					}
					else
					{
						// Other columns produce if (dataMap.containsKey(IBOLoan.AMOUNT))
						// setF_AMOUNT(get<type>Value(dataMap.get(IBOLoan.AMOUNT)));, where
						// getMethodName picks the Wrapper variant for some nullable types.
						bosCodeSet.append(LINESEP).append(" if (").append(dataMapContainsKeyBoid).append(')').append(LINESEP).append(
								" setF_").append(key).append('(');

						bosCodeSet.append("get").append(getMethodName(attrType.getDataType(), columnEntry.isAllowNull())).append("Value(dataMap.get(")
								.append(currentIface).append('.').append(key).append(")))");
						bosCodeSet.append(';').append(LINESEP);
					}
					if (columnEntry.getCurrencyAttributeID().length() != 0 && attribs.containsKey(columnEntry.getCurrencyAttributeID()))
					{
						if (!implImports.containsKey(CURRENCY_VALUE_CLASS_NAME))
						{
							implImports.put(CURRENCY_VALUE_CLASS_NAME, "");
						}
						implCodeMethods.append(LINESEP).append(STRING_CONSTANT_PUBLIC).append("CurrencyValue").append(
								STRING_CONSTANT_METHOD_INIT).append(key)
								.append("AsCurrency() {").append(LINESEP).append("return new ").append("CurrencyValue")
								.append("(f_").append(columnEntry.getCurrencyAttributeID()).append(", f_").append(key).append(");").append(
										LINESEP);
						implCodeMethods.append('}');

						// When a currency pair exists, getDataMap stores the CurrencyValue from
						// the currency getter instead of the raw field.
						bosCodeGet.append(LINESEP).append(" dataMap.put(").append(currentIface).append('.').append(key).append(',').append(
								" getF_").append(key).append("AsCurrency()").append(");");
					}
					else
					{
						bosCodeGet.append(LINESEP).append(" dataMap.put(").append(currentIface).append('.').append(key).append(',');
						if (columnEntry.isPrimaryKey())
						{
							String primaryKeyValueString = getNonStringPrimaryKey(shortClassName);
							bosCodeGet.append(primaryKeyValueString);
							bosCodeGet.append(");");
						}
						else
						{
							String variableName = " f_" + key;
							// Non-nullable fields go through CodeGenUtil.convertToObject before
							// being stored in the map; nullable ones are stored as they are.
							if (!columnEntry.isAllowNull())
							{
								variableName = CodeGenUtil.convertToObject(attrType.getDataType(), variableName);
							}
							bosCodeGet.append(variableName).append(");");
						}
					}
				}
			else if (complexTypeFlag)
             {
				buildBoToXsdMethodCode(columnEntry.getComplextypeElementName(),
						columnEntry.getAttributeType(), key.toString(), shortClassName, null,
						columnEntry.getAnyTypeComplexType(), columnEntry.getAnyTypeElementName(),
						columnEntry.getAnyTypeSpecificComplexType());
			}

		}// while attribs
			// The UDF setter calls collected so far are appended after the ordinary setters, on
			// every pass of the loop.
			if (this.boConfig.isUDFEnabledFlag() && complexTypeFlag) {
				boToXsdConveterMethodStrPart2.append(LINESEP).append(
						boToXsdConveterMethodStrForudf2);
			}
		// Each finder adds a private RuntimeBOMethod factory, an entry in getFinderMethods and a
		// branch in getFinderMethod; the finder iterator is created once from this BO's
		// configuration and is not renewed for extension passes.
		while (findersItr.hasNext())
		{
			key = findersItr.next();
			method = (FinderEntry) finders.get(key);
			// The rectified name only guards against duplicates; generated code uses the finder's
			// own method name.
			key = CodeGenUtil.rectifyVarName(key.toString());
			if (findersDoneMap.containsKey(key))
				continue;
			findersDoneMap.put(key, null);
			findersInitCode.append(getFinderInitCode(method));
			findersCode.append(LINESEP).append(" finderMethods.put(\"").append(method.getMethodName()).append("\", ").append(
					createGetMethodName(method.getMethodName())).append("());");
			singleFinderCode.append(LINESEP).append("if (\"").append(method.getMethodName()).append("\".equals(methodName))");
			singleFinderCode.append(LINESEP).append(" return ").append(createGetMethodName(method.getMethodName())).append("();");
		}
		// The next extension's configuration is fetched from the server and its attributes feed
		// the next pass.
		if (extnsItr.hasNext())
		{
			process = true;
			extension = (Extension) extnsItr.next();
			currentIface = "IBO" + extension.getName();
			extendedIfaces.append(currentIface);
			currentBO = getExtensionBO(extension.getName());
			attribs = currentBO.getAttributes();
			attribsItr = attribs.keySet().iterator();
		}
		else
		{
			process = false;
		}

		}
		while (process);
		
		// Linking setters for any-type objects are emitted only after every pass, once all
		// declarations are known.
		generateBuildBOToXasdCodeForBOExtension();
		
		if (this.autoPublish)
		{
			implCode.append(LINESEP).append("package ").append(this.configurationProperties.getBoPackageName()).append(';');
		}
		else
		{
			implCode.append(LINESEP).append("package ").append(TypeFactory.getDefaultValue().getBoPackageName()).append(';');
		}
		implCode.append(LINESEP).append("import ").append(CommonConstants.class.getName()).append(';');
		implCode.append(LINESEP).append("import ").append("com.fennomex.bankfusion.core.FieldChangeHelper").append(';');
		implCode.append(LINESEP).append("import ").append(MetaDataEnum.class.getName()).append(';');
		implCode.append(LINESEP).append("import ").append(Map.class.getName()).append(';');
		implCode.append(LINESEP).append("import ").append(BankFusionException.class.getName()).append(';');
		implCode.append(LINESEP).append("import ").append("com.fennomex.bankfusion.bo.config.RuntimeBOMethod").append(';');
		implCode.append(LINESEP).append("import ").append(DataType.class.getName()).append(';');
		implCode.append(LINESEP).append("import ").append("com.fennomex.bankfusion.utils.Utils").append(';');
		if (this.boConfig.isUDFEnabledFlag())
		{	
			implCode.append(LINESEP).append("import ").append("bf.com.oblatro.bankfusion.attributes.UserDefinedFld").append(';');
		}
		attribsItr = implImports.keySet().iterator();
		while (attribsItr.hasNext())
		{
			Object obj = attribsItr.next();
			implCode.append(LINESEP).append("import ").append(obj).append(';');
		}

		// Every class recorded in parentAttrMap is imported, one import line per path.
		if (complexTypeFlag) {
			Iterator xsdClssItr = this.parentAttrMap.keySet().iterator();
			while (xsdClssItr.hasNext()) {
				Object xsdClasses = (Object) this.parentAttrMap
						.get(xsdClssItr.next());
				implCode.append(LINESEP).append("import ").append(xsdClasses).append(
						';');
			}
		}

		implCode.append(LINESEP).append("public class ").append(this.typeNameImpl).append(" extends ").append(superClass).append(
				" implements ").append(this.typeNameIFace).append(extendedIfaces.toString()).append(" {");
		// Only when extension points exist does the class get an explicit constructor filling
		// extensionPoints; a key is referenced as MetaDataEnum.<key> when
		// MetaDataEnum.getMetaDataID returns something other than the key, and as a string literal
		// otherwise.
		Map extnPoints = this.boConfig.getExtensionPoints();
		attribsItr = extnPoints.keySet().iterator();
		if (!extnPoints.isEmpty())
		{
			implCode.append(LINESEP).append("public ").append(this.typeNameImpl).append("() {");
			implCode.append(LINESEP).append("super(); ");
		}
		String desc = null;
		while (attribsItr.hasNext())
		{
			key = attribsItr.next();

			desc = MetaDataEnum.getMetaDataID((String) key);
			if (!desc.equals(key))
			{
				desc = "MetaDataEnum." + key;
			}
			else
			{
				desc = "\"" + key + "\"";
			}
			implCode.append(LINESEP).append("extensionPoints.put(").append(desc).append(",\"").append(
					((ExtensionPointEntry) extnPoints.get(key)).getClassName()).append("\");");
		}
		if (!extnPoints.isEmpty())
		{
			implCode.append(LINESEP).append('}');
		}
		// Composite BOs get get<boID>ID, which casts getCompositeBOID(), and set<boID>ID, which
		// clears BoID before setting the composite value; getDataMap and updateFromMap carry the
		// value under compositeCol.
		if (this.boConfig.isComposite())
		{
			implCodeMethods.append(LINESEP).append(STRING_CONSTANT_PUBLIC).append(this.boID).append("ID ").append("get").append(
					this.boID).append("ID").append("() {").append(LINESEP);
			implCodeMethods.append("return (").append(this.boID).append("ID")
					.append(")").append("getCompositeBOID()");
			implCodeMethods.append(';').append(LINESEP).append('}');
			implCodeMethods.append(LINESEP).append("public void set").append(this.boID).append("ID").append('(').append("Object ").append(
					" param").append(") {").append(LINESEP);
			implCodeMethods.append(" setBoID(null);").append(LINESEP);
			implCodeMethods.append(" setCompositeBOID(param);");
			implCodeMethods.append(LINESEP).append('}');

			bosCodeGet.append(LINESEP).append(" dataMap.put(").append(currentIface).append('.').append("compositeCol")
					.append(',');
			bosCodeGet.append("getCompositeBOID());");

			bosCodeSet.append(LINESEP).append(" if (").append("dataMap.containsKey(").append(this.typeNameIFace).append(".").append("compositeCol").append(')').append(')');
			bosCodeSet.append(LINESEP).append(" set");
			bosCodeSet.append(this.boID).append("ID");
			bosCodeSet.append('(');
			bosCodeSet.append("dataMap.get(").append(this.typeNameIFace).append(".").append("compositeCol").append(')')
					.append(')');
			bosCodeSet.append(";").append(LINESEP);
		}

		implCode.append(implCodeFlds);
		implCode.append(implCodeMethods);

		implCode.append(LINESEP).append(STRING_CONSTANT_PUBLIC).append("String getBOName() {");
		implCode.append(LINESEP).append("return ").append(this.typeNameIFace).append(".BONAME;");
		implCode.append(LINESEP).append('}');

		implCode.append(LINESEP).append(findersInitCode);
		implCode.append(LINESEP).append("public Map getFinderMethods() {");
		// The generated getFinderMethods starts from the superclass map and adds this BO's
		// finders; getFinderMethod tests the names in order and falls back to the superclass map.
		implCode.append(LINESEP).append("Map finderMethods = super.getFinderMethods();");
		implCode.append(findersCode);
		implCode.append(LINESEP).append("return finderMethods;");
		implCode.append(LINESEP).append('}');

		implCode.append(LINESEP).append("public RuntimeBOMethod getFinderMethod(String methodName) {");
		implCode.append(singleFinderCode);
		implCode.append(LINESEP).append("return (RuntimeBOMethod) super.getFinderMethods().get(methodName);");
		implCode.append(LINESEP).append('}');

		implCode.append(LINESEP).append("public Map getDataMap() {");
		implCode.append(LINESEP).append("Map dataMap = super.getDataMap();");
		implCode.append(bosCodeGet);
		implCode.append(LINESEP).append("return dataMap;");
		implCode.append(LINESEP).append('}');

		implCode.append(LINESEP).append("public void updateFromMap(Map dataMap) throws BankFusionException {");
		implCode.append(bosCodeSet);
		implCode.append(LINESEP).append('}');

		// The mapping method is closed here: Part1 declarations, then Part2 setters, then return
		// of the root variable.
		if (complexTypeFlag) {
			implCode.append(LINESEP).append(boToXsdConveterMethodStrPart1);
			implCode.append(LINESEP).append(boToXsdConveterMethodStrPart2);
			implCode.append(LINESEP).append("return ").append(
					this.rootComplexTypeVarName).append(semiColon);
			implCode.append(LINESEP).append('}');
		}
		// setUDFValues is added to UDF-enabled BOs that map to a complex type, or when the parent
		// generator asked for it.
		if(this.boConfig.isUDFEnabledFlag() && (complexTypeFlag || this.shouldGenerateUDFCodeForExtensionBO))
		{
			StringBuilder strSetUDFValuesFromExtensionBOMethod = new StringBuilder("");
			strSetUDFValuesFromExtensionBOMethod = appendAllParams(strSetUDFValuesFromExtensionBOMethod.toString(),
					STRING_CONSTANT_PUBLIC, "void", " setUDFValues(bf.com.oblatro.bankfusion.attributes.UserDefinedFields userDefinedFields) {", newLine);
			strSetUDFValuesFromExtensionBOMethod.append(LINESEP).append(generateUDFCode()).append(LINESEP);
			implCode.append(LINESEP).append(strSetUDFValuesFromExtensionBOMethod);
			implCode.append(LINESEP).append('}');
		}

		implCode.append(LINESEP).append('}');

		try
		{
			if (this.autoPublish)
			{
				try
				{
					javaFile = new File(this.configurationProperties.getProjectName() + "src/"
							+ this.configurationProperties.getBoPackageName().replace('.', '/') + "/" + this.typeNameImpl + ".java");
					javaFile.createNewFile();
					fw = new FileWriter(javaFile);
					try
					{
						fw.write(CodeGenUtil.formatCode(implCode.toString(),0));
					}
					finally
					{
						fw.close();
					}
				}
				catch (IOException e)
				{
					throw new BankFusionException(e);
				}
			}
			else
			{
				// Same commit, quick-fix and discard sequence as for the other units, filtered by
				// the implementation type name.
				unitImpl.getBuffer().setContents(CodeGenUtil.formatCode(implCode.toString(),0));
				unitImpl.commitWorkingCopy(true, null);
				IProblem[] fixprobs = getFixableProblemArray(this.typeNameImpl);
				if (fixprobs.length > 0)
				{
					this.warningCount -= CodeGenUtil.quickFixFixableProblems(fixprobs, unitImpl);
					unitImpl.commitWorkingCopy(true, null);
				}
				unitImpl.discardWorkingCopy();
			}
		}
		catch (JavaModelException exception)
		{
			this.errorCount++;
			if (LOG.isErrorEnabled())
				LOG.error(exception.getMessage());
			return unitImpl;
		}
		finally
		{
			implCode = null;
			implCodeFlds = null;
			implCodeMethods = null;
			findersCode = null;
			singleFinderCode = null;
			findersInitCode = null;
			bosCodeGet = null;
			bosCodeSet = null;
			Runtime rt = Runtime.getRuntime();
			rt.gc();
			System.gc();
		}
		return unitImpl;
	}
	
	/**
	 * Body of setUDFValues: each user-defined field gets the value stored in the BO's custom
	 * properties under its field name; nothing happens when the argument or the properties map is
	 * null.
	 */
	private String generateUDFCode() {
		StringBuffer udfStrBuf = new StringBuffer();
		udfStrBuf.append("if(userDefinedFields != null) {").append(LINESEP);
		udfStrBuf.append("UserDefinedFld[] userDefinedFldArray = userDefinedFields.getUserDefinedField();").append(LINESEP);
		udfStrBuf.append("Map customProps = (Map)this.getCustomProperties();").append(LINESEP);
		udfStrBuf.append("if(customProps != null){").append(LINESEP);
		udfStrBuf.append("for(int i=0;i<userDefinedFldArray.length;i++){").append(LINESEP);
		udfStrBuf.append("UserDefinedFld fld = userDefinedFldArray[i];").append(LINESEP);
		udfStrBuf.append("fld.setFieldValue(customProps.get(fld.getFieldName()));").append(LINESEP);
		udfStrBuf.append("}").append(LINESEP).append("}").append(LINESEP).append("}").append(LINESEP);
		return udfStrBuf.toString();
	}
	
	/**
	 * Emits linking setters once all columns are processed, only if any any-type element was seen:
	 * underscored names in complexTypeList give holder.setLast(name), e.g. a_b gives a.setB(a_b);
	 * class names give a setter on that class's variable for each complex child. Then each
	 * any-type element key class:element makes the variable declared for that class receive the
	 * any-type object.
	 */
	private void generateBuildBOToXasdCodeForBOExtension() {
		
		if(!this.extensionElementToComplexObjectMap.isEmpty()){
			String extComplexTypeVarName = "";
			String anyTypeElementClass = "";
			String anyTypeVarName = "";
			String complexTypeObjectName = "";
			
			Iterator listItr = this.complexTypeList.iterator();
			String varname;
			String complexTypeVarName;
			String setVarName;
			while (listItr.hasNext()) {
				varname = listItr.next().toString();
				complexTypeVarName = "";
				setVarName = "";
				
				if (varname.contains(underScore)) {
					complexTypeVarName = varname.substring(0, varname.lastIndexOf(underScore));
					setVarName = varname.substring(varname.lastIndexOf(underScore) + 1, varname.length());
					this.boToXsdConveterMethodStrPart2 = appendAllParams(this.boToXsdConveterMethodStrPart2.toString(),complexTypeVarName.toLowerCase(), 
							dotOperator ,setStr, capitalize(setVarName));
					this.boToXsdConveterMethodStrPart2 = appendAllParams(this.boToXsdConveterMethodStrPart2.toString(),openBracket, varname.toLowerCase(),closeBracket,semiColon, newLine);
				} else {
					// Entries without an underscore are class names; their complex children are
					// linked to a variable named after the class's lower-case simple name.
					Attribute attribute = AttributeTypeFactory.getAttribute(varname);
					if (attribute != null) {
						@SuppressWarnings("unchecked")
						ArrayList childElements = (ArrayList) attribute
								.getProperty("431");
						Iterator itr = childElements.iterator();
						while (itr.hasNext()) {
							ComplexDataAttributes dataAttr = (ComplexDataAttributes) itr
									.next();
							String type = dataAttr.getType();
							if (AttributeTypeFactory.getAttribute(type) != null) {
								complexTypeVarName = varname.substring(
										varname.lastIndexOf(".") + 1)
										.toLowerCase();
								setVarName = dataAttr.getName();
								varname = setVarName.toLowerCase();
								this.boToXsdConveterMethodStrPart2 = appendAllParams(this.boToXsdConveterMethodStrPart2.toString(),complexTypeVarName,
										dotOperator,setStr, capitalize(setVarName));
								this.boToXsdConveterMethodStrPart2 = appendAllParams(this.boToXsdConveterMethodStrPart2.toString(),
										openBracket, varname.toLowerCase(),closeBracket,semiColon,	newLine);
							}
						}
					}
				}

			}

			Set<String> mapKeys = this.extensionElementToComplexObjectMap.keySet();
			for (String mapKey : mapKeys) {

				// Keys must contain a colon; e.g. a.b.Order:extra splits into class a.b.Order and
				// setter Extra.
				anyTypeElementClass = mapKey.substring(0, mapKey.indexOf(":"));
				anyTypeVarName = mapKey.substring(mapKey.indexOf(":") + 1);
				complexTypeObjectName = this.extensionElementToComplexObjectMap.get(mapKey).toString();

				Set<String> classMapKeySet = this.nameToClassMap.keySet();
				String classMapVal;
				
				// The target is the first variable whose recorded class equals the key's class, in
				// HashMap iteration order.
				for (String classMapKeySetValue : classMapKeySet) {
					 classMapVal = (this.nameToClassMap.get(classMapKeySetValue) == null) ? null : this.nameToClassMap.get(classMapKeySetValue).toString();
					 
					if (classMapVal != null && classMapVal.equals(anyTypeElementClass)) {
						extComplexTypeVarName = classMapKeySetValue;
						break;
					}
				}
				this.boToXsdConveterMethodStrPart2 = appendAllParams(this.boToXsdConveterMethodStrPart2.toString(),extComplexTypeVarName,
						dotOperator,setStr, capitalize(anyTypeVarName));
				
				this.boToXsdConveterMethodStrPart2 = appendAllParams(this.boToXsdConveterMethodStrPart2.toString(),openBracket, complexTypeObjectName,closeBracket,
						semiColon,newLine);
			}

		
		}
	}
		
	/**
	 * Setter body for the key column: non-String values are stored through String.valueOf, since
	 * setBoID is generated with a String argument.
	 */
	private String setNonStringPrimaryKey(String shortClassName)
	{
		if (shortClassName.equalsIgnoreCase("String"))
		{
			return " setBoID(param);";
		}
		else
		{
			return " setBoID(String.valueOf(param));";
		}
	}

	/**
	 * Same parse mapping as appendNonStringPrimaryKey, but on getBoID() without this., e.g. Short
	 * gives Short.parseShort(getBoID()).
	 */
	private String getNonStringPrimaryKey(String shortClassName)
	{
		if (shortClassName.equalsIgnoreCase("String"))
		{
			return "getBoID()";
		}
		else if (shortClassName.equalsIgnoreCase("int"))
		{
			return "Integer.parseInt(getBoID())";
		}
		else if (shortClassName.equalsIgnoreCase("Long"))
		{
			return "Long.parseLong(getBoID())";
		}
		else if (shortClassName.equalsIgnoreCase("double"))
		{
			return "Double.parseDouble(getBoID())";
		}
		else if (shortClassName.equalsIgnoreCase("Float"))
		{
			return "Float.parseFloat(getBoID())";
		}
		else if (shortClassName.equalsIgnoreCase("Short"))
		{
			return "Short.parseShort(getBoID())";
		}
		else if (shortClassName.equalsIgnoreCase("Byte"))
		{
			return "Byte.parseByte(getBoID())";
		}
		else if (shortClassName.equalsIgnoreCase("boolean"))
		{
			return "Boolean.valueOf(getBoID())";
		}
		else
		{
			return "getBoID()";
		}
	}

	/**
	 * Returns the name of the method FinderEntry.methodName implemented in the impl class.
	 * 
	 * @param methodName the finder method name.
	 */
	private String createGetMethodName(String methodName)
	{
		// E.g. findByName gives getFindByName; the name must not be empty because its first
		// character is taken.
		String firstLetter = methodName.substring(0, 1);
		return "get" + firstLetter.toUpperCase() + methodName.substring(1);
	}

	/**
	 * Get the persistent data type for the specified attr in the Value object.
	 * 
	 * @param attrName attribute name
	 * @return DataType
	 */
	private DataType getAttributeDataType(String attrName)
	{
		// Parameter names not among this BO's own attributes default to STRING.
		DataType dataType;
		ColumnEntry columnEntry = (ColumnEntry) boConfig.getAttributes().get(attrName);
		if (columnEntry != null)
		{
			dataType = columnEntry.getBaseAttribute(columnEntry.getAttributeType()).getDataType();
		}
		else
		{
			dataType = DataType.STRING;
		}
		return dataType;
	}

	/**
	 * Generates a private factory for one finder, e.g. for findByName with parameter NAME:
	 * names[0] = "NAME"; classes[0] = DataType.<type>.getInitialValue().getClass();, with both
	 * arrays sized to the parameter count. The method class name is set only when the entry has
	 * one, and the method is always marked as returning a vector.
	 */
	private String getFinderInitCode(FinderEntry method)
	{

		StringBuffer initCode = new StringBuffer(1000);
		initCode.append(LINESEP).append("private RuntimeBOMethod ").append(createGetMethodName(method.getMethodName())).append("() {");
		initCode.append(LINESEP).append("RuntimeBOMethod method = new RuntimeBOMethod();");
		initCode.append(LINESEP).append("method.setName(\"").append(method.getMethodName()).append("\");");
		String finderClass = method.getClassName();
		if (finderClass != null)
		{
			initCode.append(LINESEP).append("method.setMethodClassName(\"").append(finderClass).append("\");");
		}
		List attrNames = method.getParams();
		String attrName = null;
		DataType type = null;
		String index = null;
		int idx;
		initCode.append(LINESEP).append("String[] names = new String[").append(attrNames.size()).append("];");
		initCode.append(LINESEP).append("Class[] classes = new Class[").append(attrNames.size()).append("];");
		for (idx = 0; idx < attrNames.size(); idx++)
		{
			index = Integer.toString(idx);
			attrName = (String) attrNames.get(idx);
			initCode.append(LINESEP).append("names[").append(index).append("] = \"").append(attrName).append("\";");
			type = getAttributeDataType(attrName);
			initCode.append(LINESEP).append("classes[").append(index).append("] = ").append(DataType.class.getSimpleName()).append('.')
					.append(type.toString()).append(".getInitialValue().getClass();");
		}
		initCode.append(LINESEP).append("method.setParamNames(names);");
		initCode.append(LINESEP).append("method.setParamClasses(classes);");
		initCode.append(LINESEP).append("method.setReturningVector(true);");
		initCode.append(LINESEP).append("return method;");
		initCode.append(LINESEP).append('}');
		return initCode.toString();
	}

	/**
	 * Generates the interface code for the BO.
	 * 
	 * @param attribs
	 */
	private ICompilationUnit generateInterfaceCode(Hashtable attribs)
	{

		// The unit is created against the configured superinterface, SimplePersistentObject unless
		// the configuration names another non-empty one.
		ICompilationUnit unitIFace = null;
		File javaFile = null;
		FileWriter fw = null;

		StringBuffer ifaceCode = new StringBuffer(100);
		StringBuffer ifaceCodeMethods = new StringBuffer(100);
		StringBuffer ifaceCodeStatics = new StringBuffer(100);
		HashMap implImports = new HashMap();
		String superIFace;
		try
		{
			this.progressMonitor.subTask("Generating primary POJO class for " + this.boID + " - " + this.typeNameIFace);
			superIFace = SimplePersistentObject.class.getName();

			BOSuperClassConfig superConfig = this.boConfig.getSuperClassConfig();
			if (superConfig != null && superConfig.getSuperInterface() != null && superConfig.getSuperInterface().length() != 0)
			{
				superIFace = superConfig.getSuperInterface();
			}
			if (!this.autoPublish)
			{
				unitIFace = TypeFactory.getDefaultValue().getBOInterfaceCompilationUnit(this.typeNameIFace, superIFace, this);
			}
			disregardPrematurelyReportedProblems();

		}
		catch (JavaModelException exception)
		{
			if (LOG.isErrorEnabled())
				LOG.error(exception.getMessage());
			this.errorCount++;
			return null;
		}
		Object key;
		ColumnEntry columnEntry;
		Iterator itr = attribs.keySet().iterator();
		if (this.autoPublish)
		{
			// Under autoPublish the package comes straight from the configuration's boPackageName
			// field.
			ifaceCode.append(LINESEP).append("package ").append(this.configurationProperties.boPackageName).append(';');
		}
		else
		{
			ifaceCode.append(LINESEP).append("package ").append(TypeFactory.getDefaultValue().getBoPackageName()).append(';');
		}
		
		while (itr.hasNext())
		{
			key = CodeGenUtil.rectifyVarName(itr.next().toString());
			columnEntry = (ColumnEntry) attribs.get(key);
			// JAVA_OBJECT columns get neither a constant nor accessors in the interface.
			if (!columnEntry.getAttributeType().toString().equals("JAVA_OBJECT"))
			{
				// Key and version columns get only a constant, "boID" or "versionNum"; composite
				// key parts get nothing here because they live in the key class; other columns get
				// a constant named by getFieldName plus getter and setter signatures.
				if (columnEntry.isPrimaryKey() && !this.boConfig.isComposite())
				{
					ifaceCodeStatics.append(LINESEP).append("public static final String ").append(key).append(STRING_CONSTANT_EQUAL).append(
							"boID").append(STRING_CONSTANT_SEMI_COLON);
					continue;
				}
				else if (columnEntry.isPrimaryKey() && this.boConfig.isComposite())
				{
					continue;
				}
				else if (columnEntry.isVersionNum())
				{
					ifaceCodeStatics.append(LINESEP).append("public static final String ").append(key).append(STRING_CONSTANT_EQUAL).append(
							"versionNum").append(STRING_CONSTANT_SEMI_COLON);
					continue;
				}
				else
				{
					ifaceCodeStatics.append(LINESEP).append("public static final String ").append(key).append(STRING_CONSTANT_EQUAL).append(
							SimplePersistentObjectImpl.getFieldName(key.toString())).append(STRING_CONSTANT_SEMI_COLON);
				}
				DataType attrType = columnEntry.getBaseAttribute(columnEntry.getAttributeType()).getDataType();
				String className = CodeGenUtil.getType(attrType, columnEntry.isAllowNull());
				String shortClassName = CodeGenUtil.getBriefClassName(className);
				String valueClass = null;
				if (attrType.getInitialValue().getClass().isArray())
				{
					@SuppressWarnings("rawtypes")
					Class clazz = attrType.getInitialValue().getClass().getComponentType();
					if (!clazz.isPrimitive())
					{
						valueClass = clazz.getName();
					}
				}
				else
				{
					valueClass = attrType.getInitialValue().getClass().getName();
				}
				if (valueClass != null && !valueClass.startsWith("java.lang") && !implImports.containsKey(valueClass))
				{
					implImports.put(valueClass, "");
				}

				ifaceCodeMethods.append(LINESEP).append(STRING_CONSTANT_PUBLIC).append(shortClassName).append(
						attrType.equals(DataType.BOOLEAN) ? " isF_" : STRING_CONSTANT_METHOD_INIT).append(key).append("();").append(LINESEP);
				ifaceCodeMethods.append(LINESEP).append("public void setF_").append(key).append('(').append(shortClassName).append(" param);")
						.append(LINESEP);
				if (columnEntry.getCurrencyAttributeID().length() != 0 && attribs.containsKey(columnEntry.getCurrencyAttributeID()))
				{
					if (!implImports.containsKey(CURRENCY_VALUE_CLASS_NAME))
					{
						implImports.put(CURRENCY_VALUE_CLASS_NAME, "");
					}
					ifaceCodeMethods.append(LINESEP).append(STRING_CONSTANT_PUBLIC).append("CurrencyValue").append(
							STRING_CONSTANT_METHOD_INIT).append(
							key).append("AsCurrency();").append(LINESEP);
				}
			}
		}// while

		if (this.boConfig.isComposite())
		{
			// Composite BOs add compositeCol = "CompositeBoid" and a <COLUMN>PK constant per key
			// column naming the field inside <boID>ID, plus Object-typed get and set signatures
			// for the key object.
			ifaceCodeStatics.append(LINESEP).append("public static final String ").append("compositeCol").append(
					STRING_CONSTANT_EQUAL).append("CompositeBoid").append(STRING_CONSTANT_SEMI_COLON);

			Iterator compositeColItr = this.boConfig.getCompositeAttributes().keySet().iterator();
			String compKeyCol = null;

			while (compositeColItr.hasNext())
			{
				compKeyCol = (String) compositeColItr.next();
				ifaceCodeStatics.append(LINESEP).append("public static final String ").append(compKeyCol.toUpperCase()).append("PK")
						.append(STRING_CONSTANT_EQUAL).append(this.boID).append("ID.").append(
								SimplePersistentObjectImpl.getFieldName(compKeyCol)).append(STRING_CONSTANT_SEMI_COLON);
			}

			ifaceCodeMethods.append(LINESEP).append(STRING_CONSTANT_PUBLIC).append(Object.class.getSimpleName()).append(" ").append("get")
					.append(this.boID).append("ID").append("();").append(LINESEP);
			ifaceCodeMethods.append(LINESEP).append("public void set").append(this.boID).append("ID").append('(').append(Object.class.getSimpleName())
					.append(" param);").append(LINESEP);
		}

		itr = implImports.keySet().iterator();
		while (itr.hasNext())
		{
			Object obj = itr.next();
			ifaceCode.append(LINESEP).append("import ").append(obj).append(';');
		}

		ifaceCode.append(LINESEP).append("public interface ").append(this.typeNameIFace).append(" extends ").append(superIFace).append(" {");
		ifaceCode.append(LINESEP).append("public static final String BONAME").append(STRING_CONSTANT_EQUAL).append(this.boID).append(
				STRING_CONSTANT_SEMI_COLON);
		ifaceCode.append(ifaceCodeStatics);
		ifaceCode.append(ifaceCodeMethods);

		ifaceCode.append(LINESEP).append('}');

		try
		{
			if (this.autoPublish)
			{
				try
				{
					javaFile = new File(this.configurationProperties.getProjectName() + "src/"
							+ this.configurationProperties.getBoPackageName().replace('.', '/') + "/" + this.typeNameIFace + ".java");
					javaFile.createNewFile();
					fw = new FileWriter(javaFile);
					try
					{
						fw.write(CodeGenUtil.formatCode(ifaceCode.toString(),0));
					}
					finally
					{
						fw.close();
					}
				}
				catch (IOException e)
				{
					throw new BankFusionException(e);
				}
			}
			else
			{
				// Same commit, quick-fix and discard sequence as the other units, filtered by the
				// interface type name.
				unitIFace.getBuffer().setContents(CodeGenUtil.formatCode(ifaceCode.toString(),0));
				unitIFace.commitWorkingCopy(true, null);
				IProblem[] fixprobs = getFixableProblemArray(this.typeNameIFace);
				if (fixprobs.length > 0)
				{
					this.warningCount -= CodeGenUtil.quickFixFixableProblems(fixprobs, unitIFace);
					unitIFace.commitWorkingCopy(true, null);
				}
				unitIFace.discardWorkingCopy();
			}
		}
		catch (JavaModelException exception)
		{
			this.errorCount++;
			if (LOG.isErrorEnabled())
				LOG.error(exception.getMessage());
			return unitIFace;
		}
		finally
		{
			ifaceCode = null;
			ifaceCodeMethods = null;
			ifaceCodeStatics = null;
			Runtime runtime = Runtime.getRuntime();
			runtime.gc();
			System.gc();
		}

		return unitIFace;
	}

	/**
	 * @return Returns the errorCount.
	 */
	public int getErrorCount()
	{
		return this.errorCount;
	}

	/**
	 * @return the warningCount
	 */
	public int getWarningCount()
	{
		return this.warningCount;
	}

	/**
	 * @see org.eclipse.jdt.core.IProblemRequestor#acceptProblem(org.eclipse.jdt.core.compiler.IProblem)
	 */
	public void acceptProblem(IProblem problem)
	{
		// Counts every delivered problem as an error or a warning, and also records it when
		// CodeGenUtil marks it fixable.
		if (problem.isError())
		{
			errorCount++;
		}
		else
		{
			warningCount++;
		}
		if (CodeGenUtil.isFixableProblem(problem))
		{
			fixableProblems.add(problem);
		}
	}

	/**
	 * @see org.eclipse.jdt.core.IProblemRequestor#beginReporting()
	 */
	public void beginReporting()
	{
		// Clears counts and fixable problems only while clearMarkers is true, that is before the
		// implementation is generated.
		if (clearMarkers)
		{
			errorCount = 0;
			warningCount = 0;
			fixableProblems.clear();
		}
	}

	/**
	 * @see org.eclipse.jdt.core.IProblemRequestor#endReporting()
	 */
	public void endReporting()
	{
		// do nothing
	}

	/**
	 * @see org.eclipse.jdt.core.IProblemRequestor#isActive()
	 */
	public boolean isActive()
	{
		// Always active, so problems for every unit created with this requestor are delivered.
		return true;
	}

	/**
	 * Get all fixable issues reported for a given file during the compilation.
	 * 
	 * @param file the file.
	 * @return the fixable problems
	 */
	private IProblem[] getFixableProblemArray(String file)
	{

		// Keeps problems whose originating file name starts with the given type name, so a type
		// name that prefixes another also collects that one's problems, e.g. IBOLoan matches
		// IBOLoanType.java.
		ArrayList files = new ArrayList();
		Iterator itr = fixableProblems.iterator();
		while (itr.hasNext())
		{
			IProblem problem = (IProblem) itr.next();
			if (new String(problem.getOriginatingFileName()).startsWith(file))
			{
				files.add(problem);
			}
		}
		return (IProblem[]) files.toArray(new IProblem[files.size()]);
	}

	/**
	 * Call this method to get all the extensions for the specified value object.
	 * 
	 * @return List
	 * @throws CoreException
	 */
	private List getExtensions() throws CoreException
	{

		// For each extension type from CodeGenUtil, looks for <boID>.<postfix>.xml and merges the
		// extension details of every file found; returns an empty list when there are no types or
		// no parent location.
		this.progressMonitor.subTask("Getting extensions");

		List extnTypeList = CodeGenUtil.getBOExtensionTypes();

		ArrayList extnList = new ArrayList();
		Object extnContainer = null;
		String parentPath = null;
		IFile extnFile = null;
		File eXMLFile = null;
		List extnDetails = null;
		if (extnTypeList == null)
		{
			return extnList;
		}
		Iterator itr = extnTypeList.iterator();
		ExtensionType extensionType = null;
		if (this.autoPublish)
		{
			parentPath = this.autoPublishXmlFile.getParent();
		}
		else
		{
			extnContainer = xmlFile.getParent();
		}
		if (extnContainer == null && parentPath == null)
		{
			return extnList;
		}
		while (itr.hasNext())
		{
			extensionType = (ExtensionType) itr.next();
			// A non-empty project path replaces the search location, and the replacement remains
			// for later types that have no path of their own.
			if (extensionType.getProjectPath().length() > 0)
			{
				if (this.autoPublish)
				{
					parentPath = extensionType.getProjectPath();
				}
				else
				{
					extnContainer = xmlFile.getProject().getFolder(new Path(extensionType.getProjectPath()));
				}
			}
			if (this.autoPublish)
			{
				eXMLFile = new File(parentPath + "/" + this.boID + "." + extensionType.getPostfix() + ".xml");
			}
			else
			{
				extnFile = ((IContainer) extnContainer).getFile(new Path(this.boID + "." + extensionType.getPostfix() + ".xml"));
			}

			// Under autoPublish only the java.io file is checked; otherwise only the workspace
			// file; a file that does not exist is skipped.
			if (eXMLFile != null && eXMLFile.exists())
			{
				try
				{
					extnDetails = CodeGenUtil.getBOExtensionDetails(new FileInputStream(eXMLFile));
					if (extnDetails != null)
					{
						extnList.addAll(extnDetails);
					}
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				if (extnFile != null && extnFile.exists())
				{
					extnDetails = CodeGenUtil.getBOExtensionDetails(extnFile.getContents(true));
					if (extnDetails != null)
					{
						extnList.addAll(extnDetails);
					}
				}
			}
		}

		return extnList;
	}

	/**
	 * Reads from a java.io File under autoPublish and from an IFile otherwise. Type "BO" parses
	 * the stream as BO XML and rejects an empty application id with an error dialog and a null
	 * result; other types read a serialized Wrapper through the BPDUtil class filter and parse the
	 * XML string under property 305, returning null when it is absent. The object stream, when
	 * created, is closed instead of the raw stream.
	 */
	public BOConfig getBOConfig(Object file) throws Exception
	{
		ObjectInputStream oIn = null;
		InputStream ins = null;
		if (this.autoPublish)
		{
			ins = new FileInputStream((File) file);
		}
		else
		{
			ins = ((IFile) file).getContents(false);
		}
		try
		{
			if ("BO".equals(this.type))
			{
				BOConfig boConfig = BOConfig.getBOConfig(new InputStreamReader(ins));

				if (boConfig.getApplicationId().equalsIgnoreCase(""))
				{
					MessageDialog.openError(null, "Upgrade BO",
							"Application Id is not defined for this BO. Please open this BO in BO Editor -> Select Application Id in 'Bindings' page -> Save");
					return null;
				}
				else
				{
					return boConfig;
				}
			}
			else
			{
				oIn = new ObjectInputStream(ins);
				oIn.setObjectInputFilter(BPDUtil.DESCRIPTOR_CLASSES);
				Wrapper feature = (Wrapper) oIn.readObject();
				String xml = (String) feature.getProperty("305");
				if (xml == null)
				{
					return null;
				}
				return BOConfig.getBOConfig(new StringReader(xml));
			}
		}
		finally
		{
			if (oIn != null)
			{
				oIn.close();
			}
			else
			{
				ins.close();
			}
		}
	}

	/**
	 * Requests the extension BO's resource from the server by id and accepts it only when its
	 * DESCRIPTION equals this BO's id; otherwise the user is told, or an error is logged in silent
	 * mode, and an exception is thrown. The resource bytes hold a serialized String of BO XML that
	 * is parsed into the returned configuration.
	 */
	private BOConfig getExtensionBO(String boClassName) throws BankFusionException
	{
		BOConfig config = null;
		BpdesignerPlugin.connectToServer(false);
		CommandHelper commandHelper = new CommandHelper(43);
		commandHelper.getData().put("ID", boClassName);
		commandHelper.getData().put("TYPE", 3);
		commandHelper.getData().put("BOANDFEATURE", Boolean.TRUE);
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try
		{
			Object obj = this.messagingManager.executeCommandSync(commandHelper);
			if (obj instanceof BankFusionException)
			{
				BankFusionException bfe = (BankFusionException) obj;
				throw bfe;
			}
			Map dataMap = (Map) obj;
			if (!this.boID.equals(dataMap.get("DESCRIPTION")))
			{
				String message = boClassName + " Not published as an extension BO for the BO " + this.boID;
				if (!BpdesignerPlugin.getDefault().isSilent())
				{
					MessageDialog.openError(this.parentShell, "Extension BO", message);
				}
				else
				{
					BPDUtil.logAndThrowEclipseError(message, null);
				}
				throw new BankFusionException(new IllegalStateException(message));

			}
			byte[] xmlData = (byte[]) dataMap.get("RESOURCEDATA");
			bais = new ByteArrayInputStream(xmlData);
			// Deserialisation resolves only java.lang.String; any other class in the data raises
			// InvalidClassException and reaches the general handler below.
			ois = new ObjectInputStream(bais)
			{
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					if (!String.class.getName().equals(desc.getName()))
					{
						throw new InvalidClassException(desc.getName(), "Unexpected class in extension BO data");
					}
					return super.resolveClass(desc);
				}
			};
			String xmlAsString = (String) ois.readObject();
			config = BOConfig.getBOConfig(new StringReader(xmlAsString));
		}
		catch (BankFusionException e)
		{
			// The framework exception passes through unchanged; any other failure is shown or
			// logged, then wrapped.
			throw e;
		}
		catch (Exception exception)
		{

			String message = boClassName + "Error handling extension BO " + exception.getMessage();
			if (!BpdesignerPlugin.getDefault().isSilent())
			{
				MessageDialog.openError(this.parentShell, "Extension BO", message);
			}
			else
			{
				BPDUtil.logAndThrowEclipseError(message, null);
			}
			if (LOG.isErrorEnabled())
				LOG.error(exception.getMessage());
			throw new BankFusionException(exception);
		}
		finally
		{

			try
			{

				if (bais != null)
				{
					bais.close();
				}
				if (ois != null)
				{
					ois.close();
				}

			}
			catch (IOException exception)
			{
				if (LOG.isErrorEnabled())
					LOG.error(exception.getMessage());
			}
		}
		return config;
	}

	/**
	 * @return the parentShell
	 */
	public Shell getParentShell()
	{
		return this.parentShell;
	}

	/**
	 * @param parentShell the parentShell to set
	 */
	public void setParentShell(Shell parentShell)
	{
		this.parentShell = parentShell;
	}

	/**
	 * Called right after each compilation unit is obtained, so problems reported while it was
	 * being created do not count toward the totals.
	 */
	private void disregardPrematurelyReportedProblems()
	{
		this.errorCount = 0;
		this.warningCount = 0;
	}

	/**
	 * Nullable INTEGER, FLOAT, DOUBLE and BOOLEAN get the Wrapper suffix on their name; every
	 * other combination returns the name unchanged, so the generated call reads get<name>Value or
	 * get<name>WrapperValue.
	 */
	private String getMethodName(DataType dataType, boolean allowNull)
	{
		String dataTypeName = dataType.toString();
		if(!allowNull) {
			return dataTypeName;
		}
		List<DataType> dataTypes = Arrays.asList(new DataType[]{ DataType.INTEGER, DataType.FLOAT, DataType.DOUBLE, DataType.BOOLEAN });
		if(dataTypes.contains(dataType)) {
			return dataTypeName + METHOD_NAME;
		}
		return dataTypeName;
	}

	/**
	 * Concatenates all arguments into a new builder; callers pass the current builder's text first
	 * so that the result extends it.
	 */
	private StringBuilder appendAllParams(String... args){
		  StringBuilder temp = new StringBuilder();
		  for(int i=0; i<args.length; i++){
		   temp.append(args[i]);
		  }
		  return temp;
		}
	
	/**
	 * Upper-cases the first character unless the first two are both upper case, e.g. street gives
	 * Street and URL stays URL; null and empty strings return unchanged.
	 */
	public static String capitalize(String name) {
		if (name == null || name.length() == 0) {
			return name;
		}
		if (name.length() > 1 && Character.isUpperCase(name.charAt(1))
				&& Character.isUpperCase(name.charAt(0))) {
			return name;
		}
		char chars[] = name.toCharArray();
		chars[0] = Character.toUpperCase(chars[0]);
		return new String(chars);
	}
	
	/**
	 * Counts the dots in a path, e.g. a.b.c gives 2 and street 0; split drops trailing empty
	 * parts, so a.b. also gives 1.
	 */
	private int checkForNestedElement(String element) {
		String[] tokens = element.split(dotWithRegex);
		int i = tokens.length;
		return i - 1;
	}

	/**
	 * Deletes only BO<boID>Impl.java from the directory and leaves other files; a missing path or
	 * a non-directory does nothing.
	 */
	private void removeFiles(String srcPath)
	{
		File dir = new File(srcPath);
		File[] javaFiles = null;
		if (dir.exists() && dir.isDirectory())
		{
			javaFiles = dir.listFiles();
			for (File file : javaFiles)
			{
				if (file.getName().equals(this.typeNameImpl + ".java"))
					file.delete();
			}
		}
	}

	/**
	 * No class configured means no generators; a plugin-contributed provider of exactly that class
	 * is used when present; otherwise a new instance is made with this class's loader, and if that
	 * fails the returned array holds one null that generateCode skips.
	 */
	private IBOMetaModelCodeGenerator[] loadCodeGens()
	{
		String className = this.configurationProperties.getMetaModelCodeGenClass();
		if (className == null)
			return new IBOMetaModelCodeGenerator[0];
		// inside Eclipse a generator of another bundle is reached through its contribution
		IBOMetaModelCodeGenerator[] contributed = FennomexPDEPlugin.getDefault().getProviders();
		for (int i = 0; i < contributed.length; i++)
			if (contributed[i].getClass().getName().equals(className))
				return new IBOMetaModelCodeGenerator[] { contributed[i] };
		IBOMetaModelCodeGenerator codeGenClass = null;
		try
		{
			codeGenClass = (IBOMetaModelCodeGenerator) this.getClass().getClassLoader().loadClass(className).newInstance();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			LOG.error("BO meta-model code generator " + className + " not found", e);
		}
		return new IBOMetaModelCodeGenerator[] { codeGenClass };
	}

	/**
	 * Shows the message plus a newline in a dialog with a single OK button, parented to the active
	 * shell of Display.getCurrent(), so it must be called on the UI thread.
	 */
	private void validationMappingErrorsConsolidation(String errorMsg)
	{
		StringBuffer messageString = new StringBuffer();
		String message;
			message = errorMsg + "\n";
			messageString.append(message);

		Shell shell = Display.getCurrent().getActiveShell();
		MessageDialog messageDialog = new MessageDialog(shell, "Error Message Details", null, messageString.toString(),
				MessageDialog.NONE, new String[] { "OK" }, 0);
		messageDialog.open();

	}
}
