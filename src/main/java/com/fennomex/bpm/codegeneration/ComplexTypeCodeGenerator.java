package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.support.tools.pma.ConfigurationProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.exolab.castor.builder.SourceGenerator;

/**
 * Generates Java classes from an XSD with Castor, then compiles them. In Eclipse this goes through
 * a workspace build; otherwise it runs an Ant script.
 */
public class ComplexTypeCodeGenerator {

	public static final String cvsRevision = "$Revision: 1.10 $";
	static {
		Tracer.register(cvsRevision);
	}

	private static final transient Log logger = LogFactory.getLog(ComplexTypeCodeGenerator.class.getName());

	private static final String CODE_GENERATION_SRC = File.separator + "src";//$NON-NLS-1$

	private String codeGenLocation;
	private String packageNamePath;
	
	private static final String TYPE = "type";
	private static final String JAVA_CLASS_MAPPING = "org.exolab.castor.builder.javaclassmapping";

	private IJavaProject javaProject;

	private String projectName;
	private ConfigurationProperties configProperties;

	/**
	 * Leaves configProperties null, and only non-Eclipse mode reads it.
	 */
	public ComplexTypeCodeGenerator() {

	}
	
	/**
	 *  This constructor is only to be used in Non-Eclipse mode.
	 * @param configProperties
	 */
	public ComplexTypeCodeGenerator(ConfigurationProperties configProperties){
		this.configProperties = configProperties;
	}

	/**
	 * The method generateCode generates the java code for the specified xsd file,package and namespaces
	 * to the source location of the code generation project.
	 * 
	 * @param xsdFileLocation
	 *            --complete path of the xsd file
	 * @param packageName
	 *            --package in which the code is to be generated
	 * @param nspackages
	 *            --namespace to package mappings
	 * @return the error message, or an empty string if generation succeeded
	 * @throws Exception
	 */
	public String generateCode(String xsdFileLocation, String packageName, HashMap<String, String> nspackages) throws BankFusionException, Exception {

		String error = "";//$NON-NLS-1$
		
		if (logger.isDebugEnabled()) {
			logger.debug("Generating code for complex type");
		}
		
		// When the configured name is null or empty, projectName keeps any earlier value. The name
		// is used as a plain prefix, so it needs its own trailing separator: "proj/" gives
		// "proj/src".
		if (BpdesignerPlugin.isNonEclipse()) {
			String tempProjectName = configProperties.getProjectName();
			if (tempProjectName != null && tempProjectName.length() > 0) {
				projectName = tempProjectName;
			}

			codeGenLocation = projectName + "src";
		} else {

			projectName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PROJECT");
			codeGenLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString()
					+ File.separator + projectName + CODE_GENERATION_SRC;//$NON-NLS-1$
		}
		// Example: "com.x.types" becomes "/com/x/types". Only the Ant source path uses it.
		packageNamePath = "/" + packageName.replace(".", "/");
		
		SourceGenerator srcGen = new SourceGenerator();

		try {
			// Set default properties to castor code generator
			Properties prop = new Properties();
			// Castor's class mapping is set to "type", so classes are generated per schema type
			// rather than per element.
			prop.put(JAVA_CLASS_MAPPING, TYPE);
			srcGen.setDefaultProperties(prop);
			srcGen.setCreateMarshalMethods(true);
			srcGen.setDescriptorCreation(true);
			srcGen.setGenerateImportedSchemas(true);
			srcGen.setDestDir(codeGenLocation);
			srcGen.setSuppressNonFatalWarnings(true);
			srcGen.setPrimitiveWrapper(true);
			// Generation stops at the first schema error, which then lands in the catch blocks
			// below.
			srcGen.setFailOnFirstError(true);
			// iterate over the namespace-package that are set and set it in the
			// source generator
			Set<String> namespaceSet = nspackages.keySet();
			Iterator<String> namespaceIterator = namespaceSet.iterator();
			while (namespaceIterator.hasNext()) {
				String namespace = namespaceIterator.next();
				srcGen.setNamespacePackageMapping(namespace, nspackages.get(namespace));
			}

			// invoke to the plugin API to generate the source
			srcGen.generateSource(xsdFileLocation , packageName);
			
			// in non eclipse mode use ant build script to do the java compilation of the generated java files
			if (BpdesignerPlugin.isNonEclipse()) {
				buildNonEclipseMode();
			} else {

				// The refresh comes first so the workspace sees the files Castor wrote directly to
				// disk; the incremental build then compiles them.
				javaProject = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
				IProgressMonitor pm = null;
				javaProject.getProject().refreshLocal(IResource.DEPTH_INFINITE, pm);
				javaProject.getProject().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, pm);

			}

		} catch (IOException e) {
			// An IOException is only reported through the returned message, in both modes.
			error = "Error generating attribute code :" + e.getMessage();//$NON-NLS-1$
			System.out.println(error);
			logger.error(e.getMessage());
		} catch (Exception e) {
			// Other failures are rethrown only in non-Eclipse mode. In Eclipse mode the caller
			// must check the returned message.
			error = "Error generating attribute code :" + e.getMessage();//$NON-NLS-1$
			System.out.println(error);
			logger.error(e.getMessage());
			if (BpdesignerPlugin.isNonEclipse()) {
				throw new BankFusionException(e);
			}
		}

		return error;
	}

	/**
	 * Runs the "CompileSRCFile" target of the configured Ant build file. It does nothing if that
	 * file does not exist.
	 */
	private void buildNonEclipseMode() throws Exception {
		// get the property  file build value
		String buildFileLocation = configProperties.getCodeGenBuildFile();

		File buildFile = new File(buildFileLocation);
		if (!buildFile.exists())
			return;

		Project antProject = null;
		DefaultLogger consoleLogger = null;
		PrintStream consolePS = null;

		try {

			antProject = new Project();
			antProject.setUserProperty("ant.file", buildFile.getAbsolutePath());

			antProject.init();

			ProjectHelper helper = ProjectHelper.getProjectHelper();

			helper.parse(antProject, buildFile);

			// Example: "proj/" and package path "/com/x/types" give "proj/src/com/x/types", so
			// only the generated package is compiled.
			antProject.setProperty("src", configProperties.getProjectName()  + "src" + packageNamePath); //$NON-NLS-1$
			antProject.setProperty("dest", configProperties.getProjectName()  + "bin");//$NON-NLS-1$ 
			antProject.setProperty("includefiles", "**//*.java" );//$NON-NLS-1$

			// Relative to the working directory. The stream below appends, so output accumulates
			// across runs.
			File consoleLog = new File("consoleLog.txt");//$NON-NLS-1$
			consoleLog.createNewFile();

			consolePS = new PrintStream(new FileOutputStream(consoleLog, true));

			consoleLogger = new DefaultLogger();
			consoleLogger.setErrorPrintStream(consolePS);
			consoleLogger.setOutputPrintStream(consolePS);
			consoleLogger.setMessageOutputLevel(Project.MSG_INFO);
			antProject.addBuildListener(consoleLogger);

			/* Compile only if the source directory exists */
			String srcPath = configProperties.getProjectName()  + "src" + packageNamePath;
			File srcDir = new File(srcPath);
			// Compilation is skipped when nothing was generated under the package path.
			// fireBuildFinished is still called, so listeners are notified.
			if (srcDir.exists())
				antProject.executeTarget("CompileSRCFile");
			antProject.fireBuildFinished(null);
		

		} catch (Exception e) {
			// Only the message is kept; the original exception type and stack trace are not passed
			// on.
			throw new Exception(e.getMessage());
		
		} finally {

			antProject.removeBuildListener(consoleLogger);
			if (consolePS != null) {
				consolePS.close();
			}

		}

	}

}
