/*
 * Creates empty Java working copies in the configured code-generation packages of an Eclipse
 * project, then seeds each with a package declaration and a class or interface skeleton. A shared
 * default instance is built once through getDefaultValue. Its constructor picks one of three
 * set-ups: non-Eclipse, where names are copied from ConfigurationProperties; Eclipse test mode,
 * where only the microflow and BO names are set; or full Eclipse, where names come from
 * preferences, may be overridden by reflective injection, and are matched to writable package
 * fragments. The create methods write into the fragment that a descriptor type maps to, and
 * cleanup deletes generated microflow files.
 */
package com.fennomex.bpm.codegeneration.factory;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.support.tools.pma.ConfigurationProperties;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IProblemRequestor;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class TypeFactory {
	/**
	 * Descriptor type keys, compared with equals in getDescriptorPackageName and the descriptor
	 * create methods to choose a package.
	 */
	public static final String ATTRIBUTETYPE = "AttributeType";
	
	public static final String STEP = "Step";
	
	public static final String FEATURE = "Feature";

	public static final String BO = "BO";

	public static final String PRODUCT = "Product";
	
	public static final String FILTER = "Filter";
	
	public static final String RELATIONSHIP = "Relationship";
	
	public static final String COMPOSITE_BO = "CompositeBO";
	
	public static final String EXPRESSION = "Expression";
	
	public static final String MICROFLOW = "Microflow";
	
	public static final String BYTESTREAM_MESSAGE = "ByteStream Messages";
	
	public final static String BFTC_MESSAGE = "BFTC Messages";
	
	public static final String XML_MESSAGE = "XML Messages";

	public static final String WSDL_MESSAGE = "WSDL Messages";
	
	public static final String EMAIL_MESSAGE = "EMAIL Messages";
	
	public static final String DEVICE_MESSAGE = "DEVICE Messages";
	
	public static final String TASK = "Task";
	
	public static final String TASK_MESSAGE = "Task Message";
	
	public static final String TASK_OPTION = "Task Option";
	
	public static final String QUERY_TYPE_ARTIFACT = "Query Type";
	
	public static final String RULE = "Rule";
	
	/**
	 * Numeric codes that go with the type names. FEATURE_NO, BO_NO and PRODUCT_NO all equal 4, so
	 * these codes cannot tell those three types apart.
	 */
	public static final int STEP_NO = 2;

	public static final int FEATURE_NO = 4;

	public static final int BO_NO = 4;

	public static final int PRODUCT_NO = 4;
	
	public static final int FILTER_NO = 5;
	
	public static final int ATTRIBUTETYPE_NO = 6;
	
	public static final int RELATIONSHIP_NO = 7;
	
	public static final int COMPOSITE_BO_NO = 8;
	
	public static final int EXPRESSION_NO = 9;
		
	public static final int BYTESTREAM_MESSAGE_NO = 12;
	
	public static final int BFTC_MESSAGE_NO = 13;
	
	public static final int XML_MESSAGE_NO = 14;
	
	public static final int WSDL_MESSAGE_NO = 15;
	
	public static final int EMAIL_MESSAGE_NO = 16;
	
	public static final int DEVICE_MESSAGE_NO = 21;
	
	public static final int TASK_NO = 22;	
	
	public static final int TASK_MESSAGE_NO = 23;	
	
	public static final int TASK_OPTION_NO = 24;
	
	public static final int QUERY_TYPE_NO = 25;
	
	public static final int RULE_NO = 30;
	
	/**
	 * Static, so it applies to every instance. It is read by constructTypeFactoryEclipse and
	 * getDescriptorImplCompilationUnit.
	 */
	private static boolean testMode = false;
	
	/**
	 * Test Mode is used to turn off use of Eclipse - used for running under lean test rig
	 * @param test
	 */
	public static synchronized void setTestMode(boolean test) {
		testMode = test;
	}
	
	public static synchronized boolean getTestMode() {
		return testMode;
	}
    
	private static final transient Log LOG = LogFactory.getLog( TypeFactory.class.getName() ); 
	
    private IJavaProject javaProject;

    private IPackageFragment bppkg=null;

    private IPackageFragment prodpkg=null;

    private IPackageFragment steppkg=null;

    private IPackageFragment featurePkg=null;

    private IPackageFragment bopkg=null;
    
    private IPackageFragment filterPkg=null;
    
    private IPackageFragment expressionPkg=null;
    
    private IPackageFragment rulePkg=null;

    /**
     * These name fields are filled by injectValue through reflection. Each one needs a public
     * field of the same name in ConfigurationProperties, or construction fails with
     * NoSuchFieldException wrapped in RuntimeException.
     */
    private String bpPackageName;
    
    private String prodPackageName;
    
    private String stepPackageName;
    
    private String featurePackageName;
    
    private String boPackageName;
    
    private String filterPackageName;
    
    private String expressionPackageName;
    
    private String rulePackageName;
    
    private String projectName;
    
    /**
     * Read by injectValue for overrides. It must be assigned before the first injectValue call.
     */
    private ConfigurationProperties configurationProperties = null;

    private static final String JAVA=".java"; //$NON-NLS-1$

    /**
     * The shared default instance. Both non-default set-up paths also assign it, so a directly
     * constructed factory in non-Eclipse or test mode replaces the default.
     */
    private static TypeFactory ref = null;

    /**
     * get the default instance
     * 
     * @return TypeFactory - the default TypeFactory instance
     */
    public synchronized static TypeFactory getDefaultValue() {
        // The first caller decides how the instance is set up. Passing null means preference
        // values are used without overrides.
        if (ref == null) {

            ref = new TypeFactory(null);

        }
        return ref;
    }
    /**
     * get the default instance
     * @param  ConfigurationProperties - the codegeneration properties
     * @return TypeFactory - the default TypeFactory instance
     */
    public synchronized static TypeFactory getDefaultValue(
    		ConfigurationProperties configurationProperties) {
        // Once ref exists, the argument is ignored, so a later call with different properties
        // still gets the first instance.
        if (ref == null) {
            ref = new TypeFactory(configurationProperties);
        }
        return ref;
    }
    
    /**
     * Looks up the private TypeFactory field and the public ConfigurationProperties field named
     * paramName, then sets the TypeFactory field to the preference value under key. A non-empty
     * configuration value replaces that preference value. For example, preference "a.gen" with
     * configuration "" stores "a.gen", and configuration "b.gen" stores "b.gen". Setting a private
     * field works without setAccessible because the reflective call is made from within
     * TypeFactory itself.
     */
    private void injectValue (String key, String paramName) throws NoSuchFieldException, IllegalAccessException {
    	
    	Field fieldTF = TypeFactory.class.getDeclaredField(paramName);
    	// getField finds only public fields, inherited ones included.
    	Field fieldCP = ConfigurationProperties.class.getField(paramName);
    	String value = FennomexPDEPlugin.getDefault().getPreferenceStore().getString(key);
    	String valueCP = null;
    	if (configurationProperties != null)
    	{	
    		valueCP = (String) fieldCP.get(configurationProperties);
        	if (valueCP != null && valueCP.length() > 0)
        	{	
        		value = valueCP; // a non-empty configuration value overrides the preference
        	}
    	} 
    	
    	fieldTF.set(this, value);
    	    	
    }
    
    public TypeFactory(ConfigurationProperties configurationProperties)
    {
        // BpdesignerPlugin.isNonEclipse chooses between the workspace-based set-up and the one
        // that copies names straight from the properties.
        if(!BpdesignerPlugin.isNonEclipse()) {
            constructTypeFactoryEclipse(configurationProperties);
        }
        else {
            contructTypeFactoryNonEclipse(configurationProperties);
        }   
    }
    /**
     *  Non-Eclipse CG set-up, takes all names from the configuration properties.
     *  
     * @param attributes
     */    
    private void contructTypeFactoryNonEclipse(ConfigurationProperties attributes)
    {
        // Only names are copied here. The Java project and the package fragments stay null unless
        // they are assigned later through setBppkg or setBopkg.
        configurationProperties = attributes;
        projectName = attributes.projectName;
        bpPackageName = attributes.bpPackageName;
        boPackageName = attributes.boPackageName;
        prodPackageName = attributes.prodPackageName;
        featurePackageName = attributes.featurePackageName;
        stepPackageName = attributes.stepPackageName;
        filterPackageName = attributes.filterPackageName;
        expressionPackageName = attributes.expressionPackageName;
        rulePackageName = attributes.rulePackageName;
  
        // Makes this object the shared default, so getDefaultValue returns it from now on.
        ref = this;
    }
    
    /**
     * Eclipse CG set-up.
     * Either reads the names from the preference store (overridden by non-empty
     * configuration properties) and looks up the package fragments in the Eclipse project,
     * or, in test mode, only takes the package names needed by the code.
     * 
     * @param configurationProperties
     */
    private void constructTypeFactoryEclipse( ConfigurationProperties configurationProperties ) {
    	
    	// Test mode does not touch the workspace. It sets only the microflow and BO names, and it
    	// reads them through getters rather than public fields. All fragments stay null.
    	if (TypeFactory.getTestMode() == true) {
    		
    		ref = this;
    		if (configurationProperties != null) {
    			
    			bpPackageName = configurationProperties.getBpPackageName();
    			boPackageName = configurationProperties.getBoPackageName();
    		}
    		return;
    		
    	}
        this.configurationProperties = configurationProperties;
        try {
        	// The project name must be injected first, because the project lookup below uses it.
        	injectValue("CODE_GEN_PROJECT", "projectName");
            
            injectValue("CODE_GEN_PKG_PRODUCT", "prodPackageName");
            injectValue("CODE_GEN_PKG_STEP", "stepPackageName");
            injectValue("CODE_GEN_PKG_FEATURE", "featurePackageName");
            injectValue("CODE_GEN_PKG_MF", "bpPackageName");
            injectValue("CODE_GEN_PKG_BO", "boPackageName");
            
            injectValue("CODE_GEN_PKG_FILTER", "filterPackageName");
            
            injectValue("CODE_GEN_PKG_EXPRESSION", "expressionPackageName");
            
            injectValue("CODE_GEN_PKG_RULE", "rulePackageName");
            
            IProject bpmProject=ResourcesPlugin.getWorkspace().getRoot()
                    .getProject(
                            projectName);
            // getProject only returns a handle. A project that is missing or not a Java project
            // surfaces as a JavaModelException from getPackageFragments.
            javaProject = JavaCore.create(bpmProject);
            IPackageFragment[] pkgs = javaProject.getPackageFragments();
            for (int i = 0; i < pkgs.length; i++) {
                // Read-only fragments are skipped, so only source packages that can take new files
                // are matched. Among writable fragments with the same name, the last one wins.
                if (pkgs[i].isReadOnly()==true)continue;
                if (pkgs[i].getElementName().toString().equals(bpPackageName))bppkg = pkgs[i];
                if (pkgs[i].getElementName().toString().equals(prodPackageName))	prodpkg = pkgs[i];
                if (pkgs[i].getElementName().toString().equals(stepPackageName)) steppkg = pkgs[i];
                if (pkgs[i].getElementName().toString().equals(featurePackageName)) featurePkg = pkgs[i];
                if (pkgs[i].getElementName().toString().equals(boPackageName)) bopkg = pkgs[i];
                if (pkgs[i].getElementName().toString().equals(filterPackageName)) filterPkg = pkgs[i];
                if (pkgs[i].getElementName().toString().equals(expressionPackageName)) expressionPkg = pkgs[i];
                if (pkgs[i].getElementName().toString().equals(rulePackageName)) rulePkg = pkgs[i];
                
            }
        } catch (Exception e) {
           LOG.error( e, e);
            throw new RuntimeException( e );
        }
    }
    
    
    
    
    /**
     * Create an ICompilationUnit in the microflow package
     * 
     * @param className the name of the class being generated
     * @param probReq the problem requester
     * @return a compilation unit
     * @throws JavaModelException
     */
    public ICompilationUnit getBPCompilationUnit(String className,
            IProblemRequestor probReq) throws JavaModelException {

        // Creates the unit in the microflow package, through the same helper as
        // getGroupCompilationUnit.
        return TypeFactoryUtils.getCompilationUnit(className, probReq,bppkg);
    }
    
    
/**
 * Unknown types, null and "BO" all fall through to the BO package. For example, "CompositeBO"
 * returns boPackageName. A null type is safe because equals is called on the constant.
 */
public String getDescriptorPackageName(String descriptorType) {
        
        if (STEP.equals(descriptorType)) {
            return this.stepPackageName;
        } else if (FEATURE.equals(descriptorType)){
            return featurePackageName;
        } else if (PRODUCT.equals(descriptorType)) {
            return prodPackageName;
        } else if (FILTER.equals(descriptorType)) {
            return filterPackageName;
        } else if (EXPRESSION.equals(descriptorType)) {
            return expressionPackageName;
        } else if (RULE.equals(descriptorType)) {
            return rulePackageName;
        }
        return boPackageName;
    }

public ICompilationUnit getDescriptorImplCompilationUnit(String descriptorType,String className, String extendClass,
        List implInterfaces, IProblemRequestor probReq) throws JavaModelException
{
	// In test mode no unit is created and callers get null.
	if (getTestMode() == true) {

		String pkgName = "com.fennomex.bankfusion.expressions" //$NON-NLS-1$
            + ".refimpl"; //$NON-NLS-1$
		return null;
	}

    IPackageFragment pkg = null;
    String pkgName = null;
    // The type maps to step, filter, expression or rule. Any other type, "Product" included, goes
    // to the feature package, unlike getDescriptorPackageName, which sends unknown types to BO.
    if (STEP.equals(descriptorType))
    {
        pkg = steppkg;
        pkgName = stepPackageName;
    }
    else if(FILTER.equals(descriptorType))
    {
        pkg = filterPkg;
        pkgName = filterPackageName;
    }
    else if(EXPRESSION.equals(descriptorType))
    {
        pkg = expressionPkg;
        pkgName = expressionPackageName;
    }
    else if(RULE.equals(descriptorType))
    {
        pkg = rulePkg;
        pkgName = rulePackageName;
    }    
    else
    {
        pkg = featurePkg;
        pkgName = featurePackageName;
    }
    // With force set to true, an existing file of that name is replaced with empty content. After
    // becomeWorkingCopy, the edits below are buffered in the working copy.
    ICompilationUnit unit = pkg.createCompilationUnit(className + JAVA,
            "", true, null);
    unit.becomeWorkingCopy(probReq, null);
    unit.createPackageDeclaration(pkgName , null);
    addBasicImportsProduct(unit);
    StringBuffer type = new StringBuffer(32);
    // For className "Foo", extendClass "Base" and interfaces [A, B], the text built is "public
    // abstract class Foo extends Base implements A, B{\n}".
    type.append("public abstract class ").append(className).append(' '); //$NON-NLS-1$
    if (extendClass != null) {
        type.append("extends ").append(extendClass).append(' '); //$NON-NLS-1$
    }
    if (implInterfaces != null && !implInterfaces.isEmpty()) {
        type.append("implements "); //$NON-NLS-1$
        for (Iterator iter = implInterfaces.iterator(); iter.hasNext();) {
            type.append(iter.next());
            if (iter.hasNext()) {
                type.append(", "); //$NON-NLS-1$
            }
        }
    }
    type.append("{\n}"); //$NON-NLS-1$
    // The type is added only after the package declaration and imports exist, so they come first
    // in the file.
    unit.createType(type.toString(), null, true, null);

    return unit;
}

/**
 * Only step and filter have their own interface packages. Every other type goes to the feature
 * package. For "Bar" with superFaces [X], the text built is "public interface Bar extends X {\n}".
 */
public ICompilationUnit getDescriptorInterfaceCompilationUnit(String descriptorType, String className,
        List superFaces, IProblemRequestor probReq) throws JavaModelException
{

    IPackageFragment pkg = null;
    String pkgName = null;
    if (STEP.equals(descriptorType))
    {
        pkg = steppkg;
        pkgName = stepPackageName;
    }
    else if (FILTER.equals(descriptorType))
    {
        pkg = filterPkg;
        pkgName = filterPackageName;
    }
    else
    {
        pkg = featurePkg;
        pkgName = featurePackageName;
    }
    ICompilationUnit unit = pkg.createCompilationUnit(className + JAVA,
            "", true, null);
    unit.becomeWorkingCopy(probReq, null);
    unit.createPackageDeclaration(pkgName , null);
    StringBuffer faceCode = new StringBuffer(32);
    faceCode.append("public interface "); //$NON-NLS-1$
    faceCode.append(className);
    if (superFaces != null && !superFaces.isEmpty()) {
        faceCode.append(" extends "); //$NON-NLS-1$
        for (Iterator iter = superFaces.iterator(); iter.hasNext();) {
            faceCode.append(iter.next());
            if (iter.hasNext()) {
                faceCode.append(", "); //$NON-NLS-1$
            }
        }
    }
    faceCode.append(" {\n}"); //$NON-NLS-1$
    unit.createType(faceCode.toString(), null, true, null);

    return unit;
}


    
    /**
     * extendClass is always written after "extends", so it must name a type.
     */
    public ICompilationUnit getBOInterfaceCompilationUnit(String className,
            String extendClass, IProblemRequestor probReq)
            throws JavaModelException {
        ICompilationUnit unit = bopkg.createCompilationUnit(className + JAVA,
                "", true, null);
        unit.becomeWorkingCopy(probReq, null);
        unit.createPackageDeclaration(boPackageName, null);
        unit.createType("public interface " + className+" extends "+ extendClass+ "{\n}", null, true, null);//$NON-NLS-1$ //$NON-NLS-2$
        return unit;
    }

    /**
     * TypeFactoryUtils already creates the empty file and turns it into a working copy. For
     * "FooImpl", "Base" and "Foo", the text built is "public class FooImpl extends Base implements
     * Foo {\n}".
     */
    public ICompilationUnit getBOImplCompilationUnit(String className,String extendClass, String implClass,
            IProblemRequestor probReq)
            throws JavaModelException {
        ICompilationUnit unit = TypeFactoryUtils.getCompilationUnit(className, probReq,bopkg);
        unit.createPackageDeclaration(boPackageName, null);
        unit.createType("public class " + className+" extends " +extendClass +" implements "+ implClass + " {\n}",null, true, null);//$NON-NLS-1$ //$NON-NLS-2$
        return unit;
    }
    
    /**
     * The class built has no superclass and implements only implClass.
     */
    public ICompilationUnit getBOCompositeCompilationUnit(String className,String implClass, IProblemRequestor probReq)
    throws JavaModelException {
        ICompilationUnit unit = bopkg.createCompilationUnit(className + JAVA,
                "", true, null);
        unit.becomeWorkingCopy(probReq, null);
        unit.createPackageDeclaration(boPackageName, null);
        unit.createType("public class " + className+" implements "+ implClass+"{\n}", null, true, null);//$NON-NLS-1$ //$NON-NLS-2$
        return unit;
    }    
    
    /**
     * Groups share the microflow package.
     */
    public ICompilationUnit getGroupCompilationUnit(String className,
            IProblemRequestor probReq) throws JavaModelException {
        return TypeFactoryUtils.getCompilationUnit(className, probReq,bppkg);
    }
    /**
     * Uses the product fragment, which is matched from CODE_GEN_PKG_PRODUCT.
     */
    public ICompilationUnit getRuntimeProductCompilationUnit(String className,
            IProblemRequestor probReq) throws JavaModelException {

        return TypeFactoryUtils.getCompilationUnit(className, probReq, prodpkg);
    }
    
    

    /**
     * imports for the classes
     * @param unit
     * @throws JavaModelException
     */
    private void addBasicImportsProduct(ICompilationUnit unit)
            throws JavaModelException {

        // A fixed set of imports, added only to abstract descriptor implementation units.
        unit.createImport("com.fennomex.bankfusion.servercommon.commands.BankFusionEnvironment", null, null); //$NON-NLS-1$
        unit.createImport("com.fennomex.bankfusion.core.attributes.Attribute", null, null); //$NON-NLS-1$
        unit.createImport("com.fennomex.bankfusion.core.*", null, null); //$NON-NLS-1$
        unit.createImport("com.fennomex.bankfusion.servercommon.*", null, null); //$NON-NLS-1$
        unit.createImport("com.fennomex.bankfusion.servercommon.products.SimpleCoreProductImpl", null, null); //$NON-NLS-1$
        unit.createImport("com.fennomex.bankfusion.servercommon.features.SimpleFeatureImpl", null, null); //$NON-NLS-1$
        unit.createImport("com.fennomex.bankfusion.utils.Utils",null,null); //$NON-NLS-1$
        unit.createImport("java.util.Hashtable",null,null); //$NON-NLS-1$
        unit.createImport("java.util.ArrayList",null,null); //$NON-NLS-1$
        unit.createImport("java.util.Vector",null,null); //$NON-NLS-1$
        unit.createImport("java.sql.*", null, null); //$NON-NLS-1$
        unit.createImport("java.math.BigDecimal",null,null); //$NON-NLS-1$

    }


    /**
     * Deletes bpid.java, then bpid_0.java, bpid_1.java and so on, stopping at the first missing
     * number or after 500. For example, with Foo, Foo_0 and Foo_1 present, three files are deleted
     * and the loop returns at Foo_2.
     */
    public void cleanup(String bpid) {
       ICompilationUnit unit = bppkg.getCompilationUnit(bpid+JAVA);
        
        try {
            unit.getCorrespondingResource().delete(true,null);
            
            for (int i = 0; i < 500; i++) {
                
                unit = bppkg.getCompilationUnit(
                        bpid + "_" + i +JAVA);
                if(unit==null||!unit.exists()){
                    return;
                }            
                unit.getCorrespondingResource().delete(true,null);
                
            }
        } catch (JavaModelException e) {
           // Failures are only logged. The first failed delete ends the method, and the remaining
           // numbered files are left in place.
           LOG.error( e, e);
        
        } catch (CoreException e) {
           LOG.error( e, e);
        
        }
        
    }

    

    /**
     * Returns the bpPackageName.
     * 
     * @return String
     */
    public String getBpPackageName() {
        return bpPackageName;
    }
    /**
     * Returns the javaProject.
     * 
     * @return IJavaProject
     */
    public IJavaProject getJavaProject() {
        return javaProject;
    }

    public String getBoPackageName() {
        return boPackageName;
    }

    public IPackageFragment getBopkg() {
        return bopkg;
    }
    /**
     * Returns the prodPackageName.
     * 
     * @return String
     */
    public String getProdPackageName() {
        return prodPackageName;
    }

    public String getProjectName() {
        return projectName;
    }

	/**
	 * @return Returns the bppkg.
	 */
	public IPackageFragment getBppkg() {
		return bppkg;
	}

	/**
	 * @param bppkg The bppkg to set.
	 */
	public void setBppkg(IPackageFragment bppkg) {
		// Replaces the fragment used by getBPCompilationUnit, getGroupCompilationUnit and cleanup.
		this.bppkg = bppkg;
	}

	public void setBopkg(IPackageFragment bopkg) {
		// Replaces the fragment used by the BO interface, implementation and composite methods.
		this.bopkg = bopkg;
	}
}
