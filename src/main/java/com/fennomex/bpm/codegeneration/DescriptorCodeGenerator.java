/*
 * Generates Java source for two compilation units from a descriptor wrapper: an interface named
 * "I" plus the file name, and an abstract class named "Abstract" plus the file name that
 * implements it. The constructor gets a step code provider and creates both working copies through
 * TypeFactory, registering itself as their problem requestor. generateStubs then fills separate
 * StringBuffers with the members for input tags, output tags, extension points and optional
 * paging. It puts the package, the imports and the bodies together, writes them into the
 * working-copy buffers and commits them. Problems reported through the IProblemRequestor callbacks
 * update the counters and collect fixable problems, which are quick-fixed after each commit.
 */
package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.ExtensionPointHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.bankfusion.utils.Utils;
import com.fennomex.bpm.codegeneration.factory.TypeFactory;
import com.fennomex.bpm.codegeneration.providers.IStepCodeProvider;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IProblemRequestor;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Serves as the problem requestor for both working copies, so the counters and fixableProblems are
 * shared by the interface and the abstract class. getFixableProblemArray separates the problems
 * again by originating file name.
 */
public class DescriptorCodeGenerator implements IProblemRequestor {

    public static final String cvsRevision = "$Revision: 1.25 $"; //$NON-NLS-1$
    /**
     * Includes a leading space because it is appended straight after the return type, as in
     * "public boolean" + " is" + "F_IN_flag".
     */
    public static final String IS = " is"; //$NON-NLS-1$
    /**
     * Same leading space as IS, giving "public String getF_IN_amount()". SET has no space because
     * it follows "public void ".
     */
    public static final String GET = " get";//$NON-NLS-1$
    public static final String SET = "set";//$NON-NLS-1$

    /**
     * IN and OUT prefix the generated constant names. An input attribute "amount" becomes the
     * constant IN_amount, whose value is "amount".
     */
    public static final String IN = "IN_";//$NON-NLS-1$
    public static final String OUT = "OUT_";//$NON-NLS-1$

    /**
     * Combined with IN or OUT: field f_IN_amount, and the method suffix F_IN_amount in
     * getF_IN_amount and setF_IN_amount.
     */
    public static final String CAPITAL_F = "F_"; //$NON-NLS-1$
    public static final String SMALL_F = "f_"; //$NON-NLS-1$

    private static final String LINESEP;
    /**
     * Javadoc block emitted above every generated getExtensionPointItr. It is built once, after
     * LINESEP, because it embeds that separator.
     */
    private static final String ITERATOR_COMMENT;
    static {
        Tracer.register(cvsRevision);
        // Platform line separator used by every code builder in the class. It must be assigned
        // before ITERATOR_COMMENT is built.
        LINESEP = System.getProperty("line.separator"); //$NON-NLS-1$
        ITERATOR_COMMENT = new StringBuffer("/**").append(LINESEP).append(//$NON-NLS-1$
                "* Clients must <b>NOT</b> assume any particular order! In other words, the order ").append(//$NON-NLS-1$
                LINESEP).append("* will not be in order extension points were added to activity step.").append(//$NON-NLS-1$
                LINESEP).append("*/").toString();//$NON-NLS-1$
    }

    /**
     * When null, the abstract class is generated without an extends clause.
     */
    private String superClass = null;
    private Wrapper descriptor;
    private String fileName;
    private IProgressMonitor pm;
    private String type;
    /**
     * Incremented by acceptProblem and reset by beginReporting (while clearMarkers is true) and by
     * disregardPrematurelyReportedProblems. warningCount is also lowered by the number of
     * quick-fixed problems.
     */
    private int errorCount = 0;
    private int warningCount = 0;
    /**
     * Raw list of IProblem objects that CodeGenUtil judged fixable, gathered across both units.
     */
    private ArrayList fixableProblems;
    /**
     * While true, each reporting pass starts from zero. generateStubs sets it false before
     * committing, so the problems from both commits add up instead of replacing each other.
     */
    private boolean clearMarkers;
    /**
     * Both units are working copies: buffer edits take effect only when commitWorkingCopy is
     * called in generateStubs.
     */
    private ICompilationUnit unitFace; // used as the working copy.
    private ICompilationUnit unitImpl;
    private String implName;
    private String faceName;
    /**
     * superFaces are the interfaces the generated interface extends. faces are those the abstract
     * class implements, starting with faceName.
     */
    private List superFaces;
    private List faces;

    /**
     * Supplies the superclass, the superinterfaces, the process method declaration and
     * implementation, and the interface init code for the descriptor.
     */
    private IStepCodeProvider codeProvider;

    /**
     * Compared with fileName to decide whether Step generation adds the extra extension-point list
     * members.
     */
    private static final String ISEXTERNALINTERACTIONSTEP = "ExternalInteractionStep";

    /**
     * Derives the unit names from fileName, so "Foo" yields "AbstractFoo" and "IFoo". On a
     * JavaModelException it counts an error, shows a dialog and rethrows, so the caller never
     * receives a half-built generator.
     */
    public DescriptorCodeGenerator(Wrapper descriptor, String fileName, IProgressMonitor pm, String type,
            IResourceNamesHelper resourceNamesHelper) throws CodeProviderException, JavaModelException {
        super();
        this.descriptor = descriptor;
        this.fileName = fileName;
        this.pm = pm;
        this.type = type;
        implName = "Abstract" + fileName; //$NON-NLS-1$
        faceName = "I" + fileName; //$NON-NLS-1$

        try {
            codeProvider = CodeGenUtil.getCodeProvider(descriptor, type, resourceNamesHelper);
            superClass = codeProvider.getSuperClass(descriptor);
            superFaces = codeProvider.getSuperInterfaces(descriptor);

            fixableProblems = new ArrayList();
            faces = new ArrayList();
            faces.add(faceName);
            // The same paging check is repeated in generateStubs. The implements clause and the
            // paging members are decided separately, so the two conditions must agree.
            if (CodeGenUtil.doesActivityStepContainPagingAttributes(descriptor)) {
                faces.add("com.fennomex.bankfusion.servercommon.steps.refimpl.IPagableActivityStep");
            }

            // The interface unit is created before the implementation unit, and this object is
            // passed as the problem requestor of both.
            unitFace = TypeFactory.getDefaultValue().getDescriptorInterfaceCompilationUnit(type, faceName,
                    superFaces, this);
            unitImpl = TypeFactory.getDefaultValue().getDescriptorImplCompilationUnit(type, implName, superClass,
                    faces, this);

            // Problems reported while the units were being created do not concern generated code,
            // so they are dropped here to leave the counts clean for generateStubs.
            disregardPrematurelyReportedProblems();
        } catch (JavaModelException e) {

            e.printStackTrace();
            errorCount++;

            String errorMessage = null;
            // Rewrites the message for the user. The interface name is replaced by the file name
            // and a trailing ".java" match is cut off, so a message ending in "IFoo.java" ends in
            // "Foo".
            if (e.getMessage() != null && e.getMessage() != "") {
                errorMessage = e.getMessage().replace(faceName, fileName).replaceAll(".java$", "");
            }
            MessageDialog md = new MessageDialog(Display.getCurrent().getActiveShell(),
                    "Error", null, //$NON-NLS-1$
                    errorMessage, MessageDialog.ERROR, new String[] { "OK" }, 0);//$NON-NLS-1$

            md.open();
            // Rethrown after the dialog so the caller also learns that construction failed.
            throw e;
        }
    }

    /**
     * Collects members into separate buffers and only then assembles each unit. This lets statics
     * and fields appear before the process method and other methods after it, and lets imports
     * gathered by every section be written at the top.
     */
    public void generateStubs() throws Exception {

        StringBuffer faceCode = new StringBuffer();
        faceCode.append(CodeGenUtil.getFileComment());
        StringBuffer faceCodeStatics = new StringBuffer();
        StringBuffer faceCodeMethods = new StringBuffer();
        StringBuffer implCode = new StringBuffer();
        implCode.append(CodeGenUtil.getFileComment());
        StringBuffer implCodeFlds = new StringBuffer();
        StringBuffer implCodeMethods = new StringBuffer();

        // Any reporting pass triggered while the buffers are being filled resets the counts, so
        // only the final commits are counted.
        clearMarkers = true;

        // Used as a set of fully qualified names, with null values. A repeated put collapses
        // duplicates, and HashMap iteration order decides the order of the import lines.
        HashMap imports = new HashMap();
        imports.put("com.fennomex.bankfusion.core.DataType", null); //$NON-NLS-1$
        imports.put("com.fennomex.bankfusion.servercommon.commands.BankFusionEnvironment", null); //$NON-NLS-1$
        imports.put("com.fennomex.bankfusion.microflow.ActivityStep", null); //$NON-NLS-1$
        imports.put("com.fennomex.bankfusion.core.BankFusionException", null); //$NON-NLS-1$
        imports.put("com.fennomex.bankfusion.core.ExtensionPointHelper", null);
        imports.put("java.util.ArrayList", null);
        imports.put("java.util.List", null);
        imports.put("java.util.Iterator", null);

        // Only reports progress; the monitor is also passed to the commits.
        pm.subTask("Generating " + type + " classes for " + fileName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // input tags
        generateTagsCode((Map) descriptor.getProperty("019"),
                true, faceCodeStatics, faceCodeMethods, implCodeFlds, implCodeMethods, imports);

        // output tags
        generateTagsCode((Map) descriptor.getProperty("020"),
                false, faceCodeStatics, faceCodeMethods, implCodeFlds, implCodeMethods, imports);

        // extension points
        generateExtPointsCode(
                (Map) descriptor.getProperty("021"),
                faceCodeMethods, implCodeFlds, implCodeMethods, imports);

        // add variable and method for paging
        if (CodeGenUtil.doesActivityStepContainPagingAttributes(descriptor)) {
            // Uses the same condition as the constructor, which added IPagableActivityStep to the
            // implements clause.
            addPagingHelperVariableAndMethod(imports, implCodeFlds, implCodeMethods);
        }

        // Both units get the same package, taken from TypeFactory for the descriptor type.
        faceCode.append(LINESEP).append("package ").append(//$NON-NLS-1$
                TypeFactory.getDefaultValue().getDescriptorPackageName(type)).append(";").append(LINESEP); //$NON-NLS-1$
        implCode.append(LINESEP).append("package ").append(//$NON-NLS-1$
                TypeFactory.getDefaultValue().getDescriptorPackageName(type)).append(";").append(LINESEP);//$NON-NLS-1$
        // Every collected import is written into both units, including those only one unit uses.
        Iterator itr = imports.keySet().iterator();
        while (itr.hasNext()) {
            Object obj = itr.next();
            faceCode.append(LINESEP).append("import ").append(obj).append(";"); //$NON-NLS-1$ //$NON-NLS-2$
            implCode.append(LINESEP).append("import ").append(obj).append(";"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // generate comment
        faceCode.append(CodeGenUtil.getTypeComment());
        // Supertypes are joined with ", " and the separator is added only while more remain, so no
        // comma trails.
        faceCode.append(LINESEP).append("public interface ").append(faceName); //$NON-NLS-1$
        if ((superFaces != null) && (!superFaces.isEmpty())) {
            faceCode.append(" extends "); //$NON-NLS-1$
            Iterator iter = superFaces.iterator();
            while (iter.hasNext()) {
                faceCode.append(iter.next());
                if (iter.hasNext())
                    faceCode.append(", "); //$NON-NLS-1$
            }
        }
        faceCode.append(" {"); //$NON-NLS-1$
        // Interface body order: constants, the process declaration, the accessors, then the
        // ExternalInteractionStep members and the provider init code.
        faceCode.append(faceCodeStatics);
        faceCode.append("public void ").append(codeProvider.getProcessMethodDeclaration(descriptor)); //$NON-NLS-1$
        faceCode.append(faceCodeMethods);
        // Only a Step whose file name is exactly ExternalInteractionStep gets the declarations of
        // the list-based extension-point methods.
        if (null != type && type.equals("Step")) {
            if (fileName.equals(ISEXTERNALINTERACTIONSTEP)) {
            	//generating Extension points code
            	String extensionPointSetAndGetCode = extensionPointSetAndGetCode(); 
            	if (null != extensionPointSetAndGetCode) {
                    faceCode.append(extensionPointSetAndGetCode);
               	}
            }
		}



        // The provider may return null, in which case nothing is added.
        String faceInit = codeProvider.getInterfaceInitCode(descriptor);
        if (faceInit != null) {
            faceCode.append(faceInit);
        }
        faceCode.append(LINESEP).append("}"); //$NON-NLS-1$

        implCode.append(CodeGenUtil.getTypeComment());
        // The class is abstract and implements faces, which always begins with the generated
        // interface.
        implCode.append(LINESEP).append("public abstract class ").append(implName);//$NON-NLS-1$
        if (superClass != null) {
            implCode.append(" extends ").append(superClass); //$NON-NLS-1$
        }
        if ((faces != null) && (!faces.isEmpty())) {
            implCode.append(" implements "); //$NON-NLS-1$
            Iterator iter = faces.iterator();
            while (iter.hasNext()) {
                implCode.append(iter.next());
                if (iter.hasNext())
                    implCode.append(", "); //$NON-NLS-1$
            }
        }
        implCode.append(" {"); //$NON-NLS-1$
        // Steps and filters (whose superclass, if any, is a step stub) get a deprecated
        // environment constructor and a no-argument constructor, both empty. Other types chain to
        // super(env) and set the feature ID and BO name from the descriptor.
        if ("Step".equals(type) || "Filter".equals(type)) {//$NON-NLS-1$
            implCode.append(LINESEP).append("/**");//$NON-NLS-1$
            implCode.append(LINESEP).append(" * @deprecated use no-argument constructor!");//$NON-NLS-1$
            implCode.append(LINESEP).append(" */");//$NON-NLS-1$
            implCode.append(LINESEP).append(" public ").append(implName).append("(BankFusionEnvironment env) {}"); //$NON-NLS-1$ //$NON-NLS-2$
            implCode.append(LINESEP).append(" public ").append(implName).append("() {}");//$NON-NLS-1$ //$NON-NLS-2$
        }
        else {
        	implCode.append(LINESEP).append(" public ").append(implName).append("(BankFusionEnvironment env) {"); //$NON-NLS-1$ //$NON-NLS-2$
        	implCode.append(LINESEP).append("super(env);");//$NON-NLS-1$
        	implCode.append(LINESEP).append("setFeatureID(\"").append(descriptor.getName()).append("\");");
        	implCode.append(LINESEP).append("setBOName(\"").append(descriptor.getProperty("300")).append("\");");
        	implCode.append(LINESEP).append("}");//$NON-NLS-1$
		}
        // Class body order: fields (including instance initializer blocks from tags and extension
        // points), the process implementation, the methods, then the ExternalInteractionStep list
        // members.
        implCode.append(implCodeFlds);
        implCode.append("public void ").append(codeProvider.getProcessMethodImplementation(descriptor));//$NON-NLS-1$
        implCode.append(implCodeMethods);
        // For ExternalInteractionStep both the list field with its setter and iterator and the
        // name lookup are appended to the class.
        if (null != type && type.equals("Step")) {
            if (fileName.equals(ISEXTERNALINTERACTIONSTEP)) {
            	//implements ExtensionPoints
            	String extensionPointAbstractEISSetAndGetCode = abstarctEISSetAndGetExtensionPointCode();
            	if (null != extensionPointAbstractEISSetAndGetCode) {
            		implCode.append(extensionPointAbstractEISSetAndGetCode);
            	}
            	String extensionPointAbstractEISSetAndGetCodeWithName = abstarctEISSetAndGetExtensionPointCodeWithName();
            	if (null != extensionPointAbstractEISSetAndGetCodeWithName) {
            		implCode.append(extensionPointAbstractEISSetAndGetCodeWithName);
               	}
            }
        }

        implCode.append(LINESEP).append("}"); //$NON-NLS-1$

        // The buffers are filled and committed only when the interface unit exists.
        if (unitFace != null) {
            try {
                // Both sources are run through CodeGenUtil.formatCode before being placed in the
                // buffers. A failure is counted as an error and printed, and the commits below
                // still run.
                unitFace.getBuffer().setContents(CodeGenUtil.formatCode(faceCode.toString(), 0));
                unitImpl.getBuffer().setContents(CodeGenUtil.formatCode(implCode.toString(), 0));
            } catch (JavaModelException e1) {
                errorCount++;
                e1.printStackTrace();
            }

            // Turned off before committing, so beginReporting no longer clears what the interface
            // commit reported when the implementation commit reports.
            clearMarkers = false;
            // The interface is committed before the abstract class, which names it in its
            // implements clause.
            unitFace.commitWorkingCopy(true, pm);
            // Selects the fixable problems whose originating file name starts with the interface
            // name.
            IProblem[] fixprobs = getFixableProblemArray(faceName);
            if (fixprobs.length > 0) {
                // quickFixFixableProblems returns how many were fixed, and those stop counting as
                // warnings. A second commit saves the fixes.
                warningCount -= CodeGenUtil.quickFixFixableProblems(fixprobs, unitFace);
                // if certain fixable problems were fixed, we need to commit
                // them
                unitFace.commitWorkingCopy(true, pm);
            }
            unitImpl.commitWorkingCopy(true, pm);
            // Same sequence for the abstract class: commit, filter by implName, quick-fix, commit
            // again.
            fixprobs = getFixableProblemArray(implName);
            if (fixprobs.length > 0) {
                warningCount -= CodeGenUtil.quickFixFixableProblems(fixprobs, unitImpl);
                unitImpl.commitWorkingCopy(true, pm);
            }
        }
    }

    /**
     * Emits a generic list field, setExtensionPoint that appends to it, and getExtensionPointItr
     * over it. Adding the same helper twice keeps both entries, and the iterator returns them in
     * list order.
     */
    private String abstarctEISSetAndGetExtensionPointCode() {
        StringBuffer abstarctEISSetAndGetCode = new StringBuffer();
        abstarctEISSetAndGetCode.append("private List<ExtensionPointHelper> extensionPointsList = new ArrayList<ExtensionPointHelper>()" //$NON-NLS-1$
                + ";").append(LINESEP);
        abstarctEISSetAndGetCode.append("public void setExtensionPoint(ExtensionPointHelper extensionHelper) {").append( //$NON-NLS-1$
                LINESEP);
        abstarctEISSetAndGetCode.append("extensionPointsList.add(extensionHelper);").append(LINESEP).append("}");//$NON-NLS-1$//$NON-NLS-2$
        abstarctEISSetAndGetCode.append(LINESEP).append(ITERATOR_COMMENT);
        abstarctEISSetAndGetCode.append(LINESEP).append("public Iterator getExtensionPointItr() { ").append(LINESEP).append("return extensionPointsList.iterator()" //$NON-NLS-1$//$NON-NLS-2$
                + ";").append(LINESEP).append("}").append(LINESEP);//$NON-NLS-1$

        return abstarctEISSetAndGetCode.toString();
    }

    /**
     * Emits getExtensionPoint(String), which scans extensionPointsList and returns the first
     * helper whose getName() equals the argument, or null when none matches.
     */
    private String abstarctEISSetAndGetExtensionPointCodeWithName() {
        StringBuffer abstarctEISSetAndGetCodeWithParam = new StringBuffer();

        abstarctEISSetAndGetCodeWithParam //
                .append("public ExtensionPointHelper getExtensionPoint(String name) {").append(LINESEP); //$NON-NLS-1$
        abstarctEISSetAndGetCodeWithParam
                .append("for(ExtensionPointHelper  extensionHelper : extensionPointsList) {") //$NON-NLS-1$
                .append(LINESEP);
        abstarctEISSetAndGetCodeWithParam.append("if(extensionHelper.getName().equals(name))").append(LINESEP);//$NON-NLS-1$
        abstarctEISSetAndGetCodeWithParam.append("return extensionHelper;").append(LINESEP).append("}");//$NON-NLS-1$//$NON-NLS-2$
        abstarctEISSetAndGetCodeWithParam.append("return null;").append(LINESEP).append("}");//$NON-NLS-1$ //$NON-NLS-2$

        return abstarctEISSetAndGetCodeWithParam.toString();
    }

    /**
     * Emits only the interface declarations for the setter, the name lookup and the iterator, to
     * match the members from the two methods above.
     */
    private String extensionPointSetAndGetCode() {
        StringBuffer extensionPointCodeBuffer = new StringBuffer();

        extensionPointCodeBuffer.append(LINESEP)
                .append("public void setExtensionPoint(ExtensionPointHelper ExtensionHelper); ").append(LINESEP);//$NON-NLS-1$
        extensionPointCodeBuffer.append(
                "public ExtensionPointHelper getExtensionPoint(String name);");//$NON-NLS-1$
        extensionPointCodeBuffer.append("public Iterator getExtensionPointItr();");//$NON-NLS-1$

        return extensionPointCodeBuffer.toString();
    }

    /**
     * For each extension point it emits an EP_<name> field and one branch of an if/else-if chain.
     * For points A and B the chain is "if (EP_A.getName().equals(name)) return EP_A; else if
     * (EP_B...) return EP_B;", followed by "return null;". Branch order follows the key order of
     * the map.
     */
    private void generateExtPointsCode(Map extPoints, StringBuffer faceCodeMethods,
            StringBuffer implCodeFlds, StringBuffer implCodeMethods, Map imports) {
        // With no extension points, neither getExtensionPoint nor getExtensionPointItr is
        // generated.
        if (extPoints == null || extPoints.isEmpty()) {
            // no extension points specified
            return;
        }
        Iterator itr = extPoints.keySet().iterator();

        StringBuffer ifClause = new StringBuffer("if ");
        StringBuffer listInit = new StringBuffer("{");
        while (itr.hasNext()) {
            Object key = itr.next();
            ExtensionPointHelper eph = (ExtensionPointHelper) extPoints.get(key);
            // The rectified name is used both for the field and as the helper's name, so the
            // generated lookup compares against the rectified form.
            String extPointName = CodeGenUtil.rectifyVarName(eph.getName());
            String extVarName = "EP_" + extPointName;
            // The description goes through escapeForLiteral so quotes, backslashes and line breaks
            // cannot end the string literal early.
            implCodeFlds.append(LINESEP).append("private ExtensionPointHelper ").append(extVarName)
                    .append(" = new ExtensionPointHelper(\"" + extPointName + "\", \"" + eph.getClassName() //$NON-NLS-1$
                            + "\", \"" + escapeForLiteral(eph.getDescription()) + "\");"); //$NON-NLS-1$

            ifClause.append("(" + extVarName + ".getName().equals(name))").append(LINESEP).append(
                    "return " + extVarName + ";");
            listInit.append(LINESEP).append("extPoints.add(" + extVarName + ");");

            // "else if " is added only between entries, so the chain ends with the last branch's
            // return.
            if (itr.hasNext()) {
                ifClause.append(LINESEP).append("else if ");
            }
        }

        if (!extPoints.isEmpty()) {
            // The helper types used by the generated members are added to the import set.
            imports.put("com.fennomex.bankfusion.core.ExtensionPointHelper", null);
            imports.put("java.util.Iterator", null);
            imports.put("java.util.List", null);
            imports.put("java.util.ArrayList", null);

            faceCodeMethods.append(LINESEP).append(
                    "public ExtensionPointHelper getExtensionPoint(String name);");

            implCodeMethods.append(LINESEP).append(
                    "public ExtensionPointHelper getExtensionPoint(String name) { ").append(LINESEP) //$NON-NLS-1$
                    .append(ifClause).append(LINESEP).append("return null;").append(LINESEP).append(
                            "}").append(LINESEP);

            // Declares the list and then appends the initializer block that was built in the loop.
            implCodeFlds.append("private List extPoints = new ArrayList();").append(LINESEP).append(
                    listInit).append(LINESEP).append("}").append(LINESEP);

            faceCodeMethods.append(LINESEP).append(ITERATOR_COMMENT);
            faceCodeMethods.append(LINESEP).append(//
                    "public Iterator getExtensionPointItr();");//$NON-NLS-1$		

            implCodeMethods.append(LINESEP).append(ITERATOR_COMMENT);
            implCodeMethods
                    .append(LINESEP)//
                    .append(
                            "public Iterator getExtensionPointItr() { ").append(LINESEP)//$NON-NLS-1$
                    .append("return extPoints.iterator();").append(LINESEP).append("}").append(LINESEP);//$NON-NLS-1$				
        }
    }

    /**
     * For each attribute it emits a constant, a field with an initial value, a getter and a
     * setter, plus an entry in a generated getInDataMap or getOutDataMap. An optional AsCurrency
     * getter is added when a linked attribute exists. Input attribute "amount" gives IN_amount,
     * f_IN_amount, getF_IN_amount and setF_IN_amount.
     */
    private void generateTagsCode(Map attribs, boolean isInputTags, StringBuffer faceCodeStatics,
            StringBuffer faceCodeMethods, StringBuffer implCodeFlds, StringBuffer implCodeMethods,
            Map imports) {
        if (attribs == null || attribs.isEmpty()) {
            // no tags specified
            return;
        }
        Iterator itr = attribs.keySet().iterator();
        // Gives "dataInMap" or "dataOutMap", the local name used inside the generated map getter.
        String dataMapVar = new StringBuffer("data").append(isInputTags ? "In" : "Out").append(//$NON-NLS-1$ //$NON-NLS-2$
                "Map").toString(); //$NON-NLS-1$
        StringBuffer dataMapCode = new StringBuffer("Map ").append(dataMapVar).append(//$NON-NLS-1$ 
                " = new HashMap();");//$NON-NLS-1$

        // Added for every non-empty tag map because the map getter and the initial-value code need
        // these types.
        imports.put("java.util.Map", null);
        imports.put("java.util.HashMap", null);
        imports.put("com.fennomex.bankfusion.core.CommonConstants", null);
        imports.put("com.fennomex.bankfusion.utils.Utils", null);

        while (itr.hasNext()) {
            Object key = itr.next();
            Attribute attr = (Attribute) attribs.get(key);
            String attrName = CodeGenUtil.rectifyVarName(attr.getName());
            String statFldName = (isInputTags ? IN : OUT) + attrName;
            String fldName = SMALL_F + statFldName;
            String mthdName = CAPITAL_F + statFldName;
            // The constant's value is the rectified attribute name, which also becomes the key in
            // the generated data map.
            faceCodeStatics.append(LINESEP).append("public static final String ").append(statFldName).append(
                    " = \"").append(attrName).append("\";");//$NON-NLS-1$ //$NON-NLS-2$
            // shortClassName is the declared Java type of the field and accessors. The
            // expressionless DataType drives the imports and the choice of the boolean " is"
            // prefix.
            String shortClassName = CodeGenUtil.getRuntimeType(attr);
            DataType type = BPDUtil.getExpressionlessType(attr);
            if (type != null) {
                addImportsForTypes(type, imports);
            }

            Object value;

            // An expression attribute takes its initial value from its underlying type. Others use
            // the value stored on the attribute itself.
            if (DataType.EXPRESSION.equals(attr.getDataType())) {
                value = type.getInitialValue();
            } else {
                value = attr.getProperty("011");
            }

            implCodeFlds.append(LINESEP).append("private ").append(shortClassName).append(" ") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(fldName).append(" = ");

            // A complex field is set to a new instance of the class named on the attribute. A
            // following instance initializer block fills in its children through
            // getComplexTypeInitCode.
            if (DataType.COMPLEX.equals(attr.getDataType())) {
                value = "new " + (String) attr.getProperty("393") + "()";
                implCodeFlds.append(value).append(";").append(LINESEP);

                // Recursion to create complex datastructure
                // with complex within complex
                implCodeFlds.append("{").append(getComplexTypeInitCode(attr, fldName, imports)).append("}");
            } else if (DataType.BYTE.equals(attr.getDataType())) {
                // BYTE values are converted with Utils.getBYTEValue before their source
                // representation is produced.
                implCodeFlds.append(CodeGenUtil.getStringRepresentaion(Utils.getBYTEValue(value))).append(";") //$NON-NLS-1$
                        .append(LINESEP);
            } else {
                implCodeFlds.append(CodeGenUtil.getStringRepresentaion((value))).append(";") //$NON-NLS-1$
                        .append(LINESEP);
            }

            // getter
            faceCodeMethods.append(LINESEP).append("public ").append(shortClassName)//$NON-NLS-1$
                    .append(type.equals(DataType.BOOLEAN) ? IS : GET).append(mthdName).append("();");//$NON-NLS-1$ 
            // A boolean field's getter uses " is", giving isF_IN_flag; all other fields use "
            // get".
            implCodeMethods.append(LINESEP).append("public ").append(shortClassName)//$NON-NLS-1$
                    .append(type.equals(DataType.BOOLEAN) ? IS : GET).append(mthdName).append("() {")//$NON-NLS-1$ 
                    .append(LINESEP).append("return ").append(fldName).append(";").append(LINESEP).append(//$NON-NLS-1$//$NON-NLS-2$
                            "}");//$NON-NLS-1$

            // setter
            faceCodeMethods.append(LINESEP).append("public void ").append(SET).append(mthdName).append(//$NON-NLS-1$
                    "(").append(shortClassName).append(" param")//$NON-NLS-1$//$NON-NLS-2$
                    .append(");");//$NON-NLS-1$
            // The setter assigns its single argument, param, straight to the field.
            implCodeMethods.append(LINESEP).append("public void ").append(SET).append(mthdName).append(//$NON-NLS-1$
                    "(").append(shortClassName).append(" param")//$NON-NLS-1$//$NON-NLS-2$
                    .append(") {")//$NON-NLS-1$
                    .append(LINESEP).append(fldName).append("= param;").append(LINESEP)//$NON-NLS-1$
                    .append("}");//$NON-NLS-1$

            // getInDataMap or getOutDataMap; the map holds the field values
            dataMapCode.append(LINESEP).append(dataMapVar).append(".put(").append(statFldName)//$NON-NLS-1$
                    .append(", ").append(fldName).append(");");//$NON-NLS-1$ //$NON-NLS-2$

            // When this attribute names another key in the same map, a getter is emitted that
            // pairs the two fields. For "amount" linked to "ccy" it returns new
            // CurrencyValue(f_IN_ccy, f_IN_amount).
            String currAttrId = (String) attr.getProperty("117");
            if (currAttrId != null && attribs.containsKey(currAttrId)) {
                if (!imports.containsKey("com.fennomex.bankfusion.core.CurrencyValue")) {
                    imports.put("com.fennomex.bankfusion.core.CurrencyValue", null);
                }
                // getter as CurrencyValue
                faceCodeMethods.append(LINESEP).append("public ").append("CurrencyValue").append(
                        " get").append(mthdName).append("AsCurrency();");//$NON-NLS-1$ 
                implCodeMethods.append(LINESEP).append("public ").append("CurrencyValue").append(
                        " get").append(mthdName).append("AsCurrency() {")//$NON-NLS-1$ 
                        .append(LINESEP).append("return new CurrencyValue(").append(SMALL_F).append(//$NON-NLS-1$  
                                (isInputTags ? IN : OUT)).append(currAttrId)
                        .append(", ").append(fldName).append(");").append(//$NON-NLS-1$  
                                LINESEP).append("}");//$NON-NLS-1$

            }

        }
        // dataMap getter
        dataMapCode.append(LINESEP).append("return ").append(dataMapVar).append(";");//$NON-NLS-1$ //$NON-NLS-2$
        // The generated map getter creates a new HashMap on every call and fills it with the
        // current field values.
        faceCodeMethods.append(LINESEP).append("public Map get").append(//$NON-NLS-1$
                isInputTags ? "In" : "Out").append("DataMap();");//$NON-NLS-1$
        implCodeMethods.append(LINESEP).append("public Map get").append(//$NON-NLS-1$
                isInputTags ? "In" : "Out").append("DataMap() {");//$NON-NLS-1$ //$NON-NLS-2$
        implCodeMethods.append(LINESEP).append(dataMapCode).append(LINESEP).append(//
                "}");//$NON-NLS-1$

    }

    /**
     * This method generates the code if its a complex/multi datastructure
     * 
     * @param attr
     *            the complex attribute
     * @param parentVarName
     *            name of the variable holding the complex value
     * @param imports
     *            imports collected for the generated code
     * @return the initialisation code, or an empty string if the attribute has no child
     *         attributes
     */
    private static String getComplexTypeInitCode(Attribute attr, String parentVarName, Map imports) {
        // Builds the statements that go inside the initializer block of a complex field. Each
        // child is either a nested complex object (handled by recursion) or a scalar that is set
        // or added with its default value.
        StringBuffer tmpStrBfr = new StringBuffer();
        // add snippet to check dataType if custom for recursive calls
        // for complex objects with objects in it
        Hashtable childAttributes = (Hashtable) attr.getProperty("006");
        // With no child attributes an empty string is returned, so the caller emits an empty "{}"
        // block.
        if (childAttributes == null) {
            return "";
        }
        // Hashtable key order is unspecified, so the order of the generated statements may vary
        // between runs.
        Enumeration attrKeys = childAttributes.keys();
        while (attrKeys.hasMoreElements()) {
            String key = (String) attrKeys.nextElement();
            Attribute complexChildAttr = (Attribute) childAttributes.get(key);
            // A complex child first gets a local variable holding a new instance. The recursion
            // fills that variable, and then it is attached to the parent.
            if (DataType.COMPLEX.equals(complexChildAttr.getDataType())) {
                StringBuffer tmpCode = new StringBuffer();
                // recursive call to construct the complex within complex
                String varName = getVarName(complexChildAttr.getUniqueKey());

                // The variable name comes from getVarName on the child's unique key, so sibling
                // objects at different levels get distinct locals.
                tmpStrBfr.append(LINESEP).append(
                        (String) complexChildAttr.getProperty("393")
                                + " " + varName + " = ").append(
                        "new "
                                + (String) complexChildAttr
                                        .getProperty("393") + "();");
                tmpStrBfr.append(tmpCode + LINESEP);
                // The recursion uses varName as the parent, so grandchildren are attached to this
                // local and not to the top-level field.
                tmpStrBfr.append(getComplexTypeInitCode(complexChildAttr, varName, imports));

                if (DataType.COMPLEX.equals(attr.getDataType()))

                {
                    tmpStrBfr.append(LINESEP);
                    // maxOccurs of 1 or less, other than -1, attaches with a single setter. Any
                    // other value, including -1, uses add at index 0. maxOccurs 1 gives
                    // "parent.setAddress( var_x ); " and maxOccurs 5 gives "parent.addAddress( 0 ,
                    // var_x ); ".
                    if (complexChildAttr.getMaxOccurs() <= 1 && complexChildAttr.getMaxOccurs() != -1) {
                        // The first letter of the child name is upper-cased to form the method
                        // name, so "address" becomes setAddress.
                        tmpStrBfr.append(parentVarName
                                + ".set"
                                + complexChildAttr.getName().substring(0, 1).toUpperCase()
                                + complexChildAttr.getName().substring(1) + "( " + varName + " ); "
                                + LINESEP);
                    } else {
                        tmpStrBfr.append(parentVarName
                                + ".add"
                                + complexChildAttr.getName().substring(0, 1).toUpperCase()
                                + complexChildAttr.getName().substring(1) + "( 0 " + ", " + varName
                                + " ); " + LINESEP);
                    }
                }
                // Skips the scalar handling below, which applies only to non-complex children.
                continue;
            }
            // The data type for imports is taken from the child's metadata and may be null, in
            // which case no import is added.
            Object defaultValue = complexChildAttr.getProperty("011");
            DataType dtype = (DataType) (complexChildAttr.getMetaData())
                    .get("009");

            if (dtype != null) {
                addImportsForTypes(dtype, imports);
            }

            if (complexChildAttr.getMaxOccurs() <= 1 && complexChildAttr.getMaxOccurs() != -1) {
                tmpStrBfr.append(LINESEP).append(
                        parentVarName + ".set"
                                + complexChildAttr.getName().substring(0, 1).toUpperCase()
                                + complexChildAttr.getName().substring(1) + "(");
                // A non-empty default is passed as a string literal to Utils.get<type>Value, with
                // the type's string form spliced into the method name.
                if (!(defaultValue == null || defaultValue.equals(""))) {
                    tmpStrBfr.append("Utils.get" + BPDUtil.getExpressionlessType(complexChildAttr)
                            + "Value(");
                    tmpStrBfr.append("\"" + defaultValue + "\")");
                } else {
                    // Without a default, the data type's initial value is used. An empty
                    // representation is replaced by CommonConstants.EMPTY_STRING so the generated
                    // call still has an argument.
                    defaultValue = complexChildAttr.getDataType().getInitialValue();
                    defaultValue = CodeGenUtil.getStringRepresentaion(defaultValue);
                    tmpStrBfr.append(defaultValue.equals("") ? "CommonConstants.EMPTY_STRING"
                            : defaultValue);
                }
                tmpStrBfr.append(");");
            } else {
                // Multi-valued scalar children are added at index 0, with the same default-value
                // rules as the setter path.
                tmpStrBfr.append(parentVarName);
                tmpStrBfr.append(".add"
                        + complexChildAttr.getName().substring(0, 1).toUpperCase()
                        + complexChildAttr.getName().substring(1));
                tmpStrBfr.append("( 0").append(", ");
                if (!(defaultValue == null || defaultValue.equals(""))) {
                    tmpStrBfr.append("Utils.get" + BPDUtil.getExpressionlessType(complexChildAttr)
                            + "Value(");
                    tmpStrBfr.append("\"" + defaultValue + "\")");
                } else {
                    defaultValue = complexChildAttr.getDataType().getInitialValue();
                    defaultValue = CodeGenUtil.getStringRepresentaion(defaultValue);
                    tmpStrBfr.append(defaultValue.equals("") ? "CommonConstants.EMPTY_STRING"
                            : defaultValue);
                }
                tmpStrBfr.append(");" + LINESEP);
            }
        } // end while
        return tmpStrBfr.toString();
    }

    /**
     * Splits the key on ":" and appends "_" plus each token that is not blank, "null" or a single
     * space. "a:null:b" gives "var_a_b", and a key with no usable tokens gives "var".
     */
    private static String getVarName(String uniqueID) {
        StringTokenizer tokenizer = new StringTokenizer(uniqueID, ":");
        uniqueID = "var";
        while (tokenizer.hasMoreTokens()) {
            String tmp = tokenizer.nextToken();
            uniqueID += (tmp != null && !tmp.equals("") && !tmp.equals("null") && !tmp.equals(" ")) ? "_"
                    + tmp
                    : "";
        }
        return uniqueID;
    }

    /**
     * Escapes double quotes, backslashes, line feeds and carriage returns so the text can sit
     * inside a Java string literal. Other characters are copied as they are. He said "hi" becomes
     * He said \"hi\", and null returns null.
     */
    static String escapeForLiteral(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '"':
                sb.append("\\\"");
                break;
            case '\\':
                sb.append("\\\\");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reflects the problems counted since the last reset, after generateStubs has committed both
     * units.
     */
    public int getErrorCount() {
        return errorCount;
    }

    /**
     * Can be lowered by generateStubs after quick fixes succeed.
     */
    public int getWarningCount() {
        return warningCount;
    }

    /**
     * Each reported problem counts as an error or a warning. Problems that CodeGenUtil considers
     * fixable are also kept for the quick-fix step.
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
     * Resets only while clearMarkers is true, so the reports from the two commits can add up.
     */
    public void beginReporting() {
        if (clearMarkers) {
            errorCount = 0;
            warningCount = 0;
            fixableProblems.clear();
        }
    }

    /**
     * Nothing to finish: counts are updated as each problem arrives.
     */
    public void endReporting() {
    }

    /**
     * Always active, so every problem for both units is delivered to acceptProblem.
     */
    public boolean isActive() {
        return true;
    }

    /**
     * Matches on a prefix of the originating file name, so faceName "IFoo" selects problems from
     * "IFoo.java". The char array is converted to a String for the comparison.
     */
    private IProblem[] getFixableProblemArray(String file) {
        ArrayList nl = new ArrayList();
        Iterator itr = fixableProblems.iterator();
        while (itr.hasNext()) {
            IProblem problem = (IProblem) itr.next();
            if (new String(problem.getOriginatingFileName()).startsWith(file)) {
                nl.add(problem);
            }
        }
        return (IProblem[]) nl.toArray(new IProblem[nl.size()]);
    }

    /**
     * The counts and the collected fixable problems are reset here.
     */
    private void disregardPrematurelyReportedProblems() {
        // Called at the end of the constructor, after both working copies exist and before any
        // generated code is written.
        errorCount = 0;
        warningCount = 0;
        fixableProblems.clear();
    }

    /**
     * Purpose : When the Activity step extends PageableActivityStep,this method
     * will create a PagingHelperObject in the stub so that the logic for paging
     * can be implemented in the logic block by the developer. Pre-Requisite : 
     * Activity step extends PageableActivityStep Post-Requisite : The stub must
     * have the following : 1. getPagingHelper() - returns pagingHelper object
     * that can be used in the processActivity method in ActivityLogic to handle
     * paging. 2. createActivityStepPagingState - returns a default state that
     * will be used by the Extension Point to initialize the state for the first
     * time.
     * 
     * @param imports -
     *            imports collected for the generated code
     * @param implCodeFlds -
     *            contains the implementation fields code
     * @param implCodeMethods -
     *            contains the implementation methods code
     */
    private void addPagingHelperVariableAndMethod(Map imports, StringBuffer implCodeFlds,
            StringBuffer implCodeMethods) {

        // Adding PagingHelper
        String pagingHelperClassName = "PagingHelper";
        // The generated field is created with new PagingHelper(this) and returned by a generated
        // getPagingHelper.
        String pagingHelperInstanceName = "pagingHelper";

        if (!imports
                .containsKey("com.fennomex.bankfusion.servercommon.fatoms." + pagingHelperClassName)) {
            imports.put("com.fennomex.bankfusion.servercommon.fatoms." + pagingHelperClassName, null);
        }

        implCodeFlds.append(LINESEP) //
                .append("private ")//$NON-NLS-1$
                .append(pagingHelperClassName).append(" ").append(pagingHelperInstanceName) //$NON-NLS-1$
                .append(" = new ").append(pagingHelperClassName).append("(this);").append(LINESEP); //$NON-NLS-1$

        implCodeMethods //
                .append(LINESEP).append("public ").append(pagingHelperClassName).append(" get") //$NON-NLS-1$
                .append(pagingHelperClassName).append("()").append(LINESEP).append("{").append(LINESEP) //$NON-NLS-1$
                .append("return ").append(pagingHelperInstanceName).append(";").append(LINESEP).append("}") //$NON-NLS-1$
                .append(LINESEP);

        // Adding ActivityStepPagingState
        String ActivityStepPagingStateClassName = "ActivityStepPagingState";
        // The generated createActivityStepPagingState returns a new state bound to this on every
        // call.
        String ActivityStepPagingStateInstanceName = "pagingState";

        if (!imports.containsKey("com.fennomex.bankfusion.servercommon.fatoms."
                + ActivityStepPagingStateClassName)) {
            imports.put("com.fennomex.bankfusion.servercommon.fatoms."
                    + ActivityStepPagingStateClassName, null);
        }

        implCodeMethods.append(LINESEP).append("public ").append(ActivityStepPagingStateClassName) //$NON-NLS-1$
                .append(" createActivityStepPagingState()").append(LINESEP).append("{") //$NON-NLS-1$
                .append(ActivityStepPagingStateClassName).append(" ") //$NON-NLS-1$
                .append(ActivityStepPagingStateInstanceName).append(" = new ") //$NON-NLS-1$
                .append(ActivityStepPagingStateClassName).append("(this);").append(LINESEP) //$NON-NLS-1$
                .append("return( ").append(ActivityStepPagingStateInstanceName).append(");") //$NON-NLS-1$
                .append(LINESEP).append("}").append(LINESEP); //$NON-NLS-1$         

        // Adding processPagingState

        if (!imports.containsKey("java.util.Map")) {
            // Map and BankFusionEnvironment appear in the processPagingState signature, so their
            // imports are ensured here.
            imports.put("java.util.Map", null);
        }

        if (!imports.containsKey("com.fennomex.bankfusion.servercommon.commands.BankFusionEnvironment")) {
            imports.put("com.fennomex.bankfusion.servercommon.commands.BankFusionEnvironment", null);
        }
        // The generated processPagingState is an empty stub that returns null, uses the imported
        // short type names and is left for the developer to fill in.
        implCodeMethods
                .append(LINESEP)
                .append("public Object processPagingState(BankFusionEnvironment bankfusionenvironment, ActivityStepPagingState activitysteppagingstate, Map map)")
                .append(LINESEP).append("{").append(LINESEP).append("return null;").append(LINESEP).append(
                        "}").append(LINESEP);

        // Adding resourceId
        implCodeMethods.append(LINESEP).append("public String getResourceID()").append(LINESEP).append(//$NON-NLS-1$ //
                "{").append(LINESEP).append("return \"" + descriptor.getResourceID() + "\";").append(LINESEP).append("}") //$NON-NLS-1$ //
                .append(LINESEP);

    }

    /**
     * Helper method - to get imports for DataTypes of Attribute
     * 
     * @param type -
     *            data type whose initial value class is imported
     * @param imports -
     *            imports collected for the generated code
     */
    private static void addImportsForTypes(DataType type, Map imports) {
        // Imports the class of the type's initial value, which must not be null. For an array the
        // component class is used, and a primitive component adds nothing. A BigDecimal value adds
        // java.math.BigDecimal, while String and byte[] add nothing.
        String valueClass = null;
        if (type.getInitialValue().getClass().isArray()) {
            Class clazz = type.getInitialValue().getClass().getComponentType();
            if (!clazz.isPrimitive()) {
                valueClass = clazz.getName();
            }
        } else {
            valueClass = type.getInitialValue().getClass().getName();
        }
        // Names starting with "java.lang" are skipped, and a name already present is not added
        // again.
        if (valueClass != null && !valueClass.startsWith("java.lang")
                && !imports.containsKey(valueClass)) {
            imports.put(valueClass, null);
        }
    }

}
