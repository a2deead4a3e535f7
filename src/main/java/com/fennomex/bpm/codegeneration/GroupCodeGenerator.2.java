package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.bpdesigner.IBpdesignerPluginServerConnection;
import com.fennomex.bankfusion.bpdesigner.IProductHelper;
import com.fennomex.bankfusion.bpdesigner.messaging.MessageDescriptorWrapper;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.bpdesigner.util.ResourceNamesHelper;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bpm.codegeneration.factory.TypeFactory;
import com.fennomex.bpm.codegeneration.providers.IStepCodeProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IProblemRequestor;
import org.eclipse.jdt.core.compiler.IProblem;

/**
 * Generates the Java source for one activity-group class from its steps. Per-generation fields
 * such as the problem counters, fixable problems, pickData and subProcessData are reset at the end
 * of getFullCode, so one instance can generate several classes in turn.
 */
public class GroupCodeGenerator implements IProblemRequestor {

    /**
     * Instance for monitoring progress
     */
    private IProgressMonitor monitor = null;
    private final BPCodeGeneratorDependancies bpCodeGeneratorDependancies;
    /**
     * Errors while requesting problems
     */
    private int errorCount = 0;
    /**
     * Warnings while requesting problems
     */
    private int warningCount = 0;
    /**
     * Variable to signify that we need to explicitly close the transaction
     */
    private boolean closeTxnVar = false;
    /**
     * variable to know whether to split the init code to new method or not
     */
    private boolean splitInit;
    /**
     * Contains the generated code for the getStartFatom
     */
    private String methodGetStartFatomCode;
    /**
     * Contains the generated code for the getEndFatom
     */
    private String methodGetEndFatomCode;
    /**
     * Contains the generated code that creates the error response and returns the end fatom.
     */
    private String populateAndGetEndFatom = "";
    /**
     * Contains the code placed in the generated endFatomPreRequisit method.
     */
    private StringBuilder externalInput = new StringBuilder();
    private boolean pickData;
    private String subProcessData = "";
    /**
     * This ArrayList is set of problems which are Fixable
     */
    private final ArrayList<IProblem> fixableProblems = new ArrayList<>();
    /**
     * Line separator of the running OS, read from the "line.separator" system property.
     */
    public static final String LINESEP = System.getProperty("line.separator");
    private final IResourceNamesHelper resourceNamesHelper;
    private IBpdesignerPluginServerConnection serverConnection;
    private IProductHelper productHelper;
    private CodeGenPluginsProvider codeGenPluginsProvider;
    private TypeFactory typeFactory = null;

    private HashMap vectorToCollCodeList = new HashMap();
    /**
     * This map is static and so shared by every generator instance. getFullCode only reads it,
     * through keys 1..getCollToVectCount().
     */
    private static HashMap collToVectorCodeList = new HashMap();
    private boolean supportDefaultDataTypeElements = true;
    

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
        // These hold the literal text "null", so the generated getStartFatom or getEndFatom
        // returns null when no step is a StartFatom or EndFatom.
        String startFatomVar = "null";
        String endFatomVar = "null";
        Wrapper fatom = null;
        StringBuffer fullCode = new StringBuffer(1000);
        // This opens the class body. The closing brace is appended only after every member has
        // been written, and the header, package and imports are inserted in front afterwards.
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
        StepDelta delta = new StepDelta(serverConnection, productHelper, codeGenPluginsProvider);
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
        fullCode.append(createRepositoryServiceReference());
        for (int i = 0; i < steps.size(); i++) {
            fatom = steps.get(i);
            lastFatom = CodeGenUtil.createVarName("step", fatom, false);
            lastActivityStep = CodeGenUtil.createVarName("activityStep", fatom, false);

            // This is true only on the final iteration. generateProcessCode uses it to treat the
            // last step differently.
            lastStep = i == steps.size() - 1;
            monitor.subTask(new StringBuilder().append(parentTask).append("\n").append("Generating init code for ")
                    .append(fatom.getName()).toString());
            provider = CodeGenUtil.getCodeProvider(fatom, "Step", resourceNamesHelper);
            ArrayList types = new ArrayList();
            types.add(Integer.toString(2));
            types.add(Integer.toString(4));
            fullCode.append(LINESEP).append(provider.getDeclareCode(fatom, types)).append(' ').append(lastFatom).append(
                    ';');
            fullCode.append(LINESEP).append("ActivityStep ").append(lastActivityStep).append(';');
            fullCode.append(LINESEP);
            resourceID = fatom.getProperty("300");
            if (("StartFatom").equals(resourceID)) {
                //----code to add for  getStartFatom
                StringBuffer buffer5 = new StringBuffer(30);
                // The generated body fetches the static group by its fully qualified class name,
                // initialises it and returns its start fatom. If several steps are StartFatom, the
                // last one seen wins.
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
                // This is the same lookup as getEndFatom, but it builds the error response into
                // the state object before returning the end fatom.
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
            // This is appended inside the step loop, so the field declaration is emitted once for
            // each step that carries UDF data.
            if (BPDUtil.isEIWithUDFData(fatom)) {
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
                        // An outgoing request with a negative timeout is paired with the
                        // descriptor right after it, which is treated as the incoming reply. The j
                        // + 1 bound keeps that lookup inside the list.
                        if ((descriptor.isIncoming() == false) && (descriptor.isRequest() == true)
                                && (descriptor.getTimeOutPeriod() < 0) && (j + 1 < list.size())) {
                            // getIncomingMsgCodeFromPlugins message
                            getIncomingMsgCodeFromPlugins((MessageDescriptorWrapper) list.get(j + 1), descriptor, fatom,
                                    incomingMsgCode, imports);
                            foundincmsg = j + 1;
                            // Only a DEVICE data representation adds extension-point code, built
                            // from the step's "021" property map.
                            if (descriptor.getDataRepresentation().equalsIgnoreCase("DEVICE")) {
                                generateExtPointsCode((Map) fatom.getProperty("021"), extpCode,
                                        imports);
                            }
                        }
                    }
                }
                // The paired incoming descriptor is taken out of the list while the delta is
                // detected, and then put back. list.add appends it, so afterwards it sits at the
                // end of the list rather than at its old index.
                Object removedObj = null;
                if (foundincmsg > -1) {
                    removedObj = list.remove(foundincmsg);
                }
                // The extension point is set only when more than one character of code was
                // produced.
                if (extpCode.length() > 1) {
                    delta.setExtensionPoint(extpCode.toString());

                }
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
            
           
            // Stacks pop in reverse push order, so the most recently pushed fragment is emitted
            // first. The three stacks are drained in the fixed order declarations, code, then tag
            // properties.
            while (!declCodeStack.empty()) {
                declcodeSB.append(declCodeStack.pop().toString());
            }
            while (!codeStack.empty()) {
                codeSB.append(codeStack.pop().toString());
            }
            while (!inTagPropStack.empty()) {
                inTagPropCodeSB.append(inTagPropStack.pop());
            }

            // In split mode each step gets its own init<step>() method, and the main init calls
            // them in step order. The buffers and the StepDelta are recreated so the next step
            // starts from empty output.
            if (splitInit) {
                declcodeSB.append(codeSB.toString());
                declcodeSB.append(inTagPropCodeSB.toString());
                fullCode.append(LINESEP).append("public void init").append(lastFatom).append("(){").append(LINESEP);
                fullCode.append(CodeGenUtil.formatCode(declcodeSB.toString()));
                fullCode.append(LINESEP).append('}').append(LINESEP);
                initSB.append(LINESEP).append(" init").append(lastFatom).append("();");
                declcodeSB = new StringBuffer();
                codeSB = new StringBuffer();
                delta = new StepDelta(serverConnection, productHelper, codeGenPluginsProvider);
            }
            generateProcessCode(fatom, codeBlock, lastStep, groupStepsbyID, allStepsByID, provider, stepData,
                    errorResponseCodeGenerator, udfCodeBlock, udfEisTagsCode, handleBusinessEventMethodBody);
            // Error-response code is added only from the EndFatom step onwards. Steps earlier in
            // the list get none.
            if ((!endFatomVar.equals("null"))) {
                errorResponseCodeGenerator.addErrorResponseCode(fatom, errorMsgCodeBlock, endFatomVar);
            }
            provider = null;
            fatom = null;
        }
        // Without splitting, all declaration, code and tag-property text accumulated over the
        // steps becomes the body of init directly.
        if (!splitInit) {
            declcodeSB.append(codeSB.toString());
            declcodeSB.append(inTagPropCodeSB.toString());
            initSB = declcodeSB;
        }
        // process records the return point and the counter as the last execution point, then
        // returns the last step's activity step. If steps is empty, lastActivityStep is "" and the
        // emitted return has no expression.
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

        // Helper methods are numbered from 1, and each looks up its body by the Integer key i. A
        // count higher than the number of stored keys makes get return null and toString throw.
        if (getVectToCollCount() > 0 && !vectorToCollCodeList.isEmpty()) {
            for (int i = 1; i <= getVectToCollCount(); i++) {
                fullCode.append(LINESEP).append("private Object convertVectorToCollection_").append(i).append(
                        "(VectorTable table) {").append(LINESEP);
                fullCode.append(CodeGenUtil.formatCode(vectorToCollCodeList.get(i).toString()));
                fullCode.append(LINESEP).append('}').append(LINESEP);
            }
        }
        if (CodeGenUtil.getVectToCollMethodCount() > 0 && CodeGenUtil.getVectorToCollCodeList().size() > 0) {
            for (int i = 1; i <= CodeGenUtil.getVectToCollMethodCount(); i++) {
                fullCode.append(LINESEP).append("private Object convertVectorToCollectionPop_").append(i).append(
                        "(VectorTable table) {").append(LINESEP);
                fullCode.append(CodeGenUtil.formatCode(CodeGenUtil.getVectorToCollCodeList().get(i).toString()));
                fullCode.append(LINESEP).append('}').append(LINESEP);
            }
        }
        if (CodeGenUtil.getVectToCollMethodSubProcessCount() > 0
                && CodeGenUtil.getVectorToCollCodeSubProcs().size() > 0) {
            for (int i = 1; i <= CodeGenUtil.getVectToCollMethodSubProcessCount(); i++) {
                fullCode.append(LINESEP).append("private Object convertVectorToCollectionSubProcess_").append(i)
                        .append("(VectorTable table) {").append(LINESEP);
                fullCode.append(CodeGenUtil.formatCode(CodeGenUtil.getVectorToCollCodeSubProcs().get(i).toString()));
                fullCode.append(LINESEP).append('}').append(LINESEP);
            }
            // This clears CodeGenUtil's static sub-process counters after use, so their helper
            // methods are not emitted again into the next generated class.
            CodeGenUtil.setVectToCollMethodSubProcessCount(0);
            CodeGenUtil.setVectorToCollCodeSubProcs(new HashMap());
        }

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
        // No step had a request/incoming pair, so getIncomingMsgDescriptor is generated to return
        // null.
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
        // When no business-event handling was generated, determineBranchingNo returns -1.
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
        // resourceID still holds the last step's value here. endFatomPreRequisit is therefore
        // emitted only when the final step is the EndFatom.
        if (("EndFatom").equals(resourceID)) {
            fullCode.append("private void endFatomPreRequisit(MFState state, BankFusionEnvironment env){");
            fullCode.append(externalInput);
            fullCode.append('}');
        }
        fullCode.append(LINESEP).append('}');
        errorCount = 0;
        warningCount = 0;
        fixableProblems.clear();
        pickData = false;
        subProcessData = "";
        StringBuffer importsSB = new StringBuffer();

        // The import names are the map keys, so duplicates collapse. HashMap iteration order is
        // unspecified, so the order of the import lines can vary between runs.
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
     * Asks every code-generation plugin for incoming-message code and appends each non-empty
     * result to code. Each result is wrapped in start and end comments naming its plugin, and
     * plugins may add entries to imports.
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
            // A plugin that produced nothing is skipped, so it leaves no empty marker comments
            // behind.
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
     * Builds a private setStepData method that copies mapped values into complex in-tags of the
     * step. The generated method returns at once when the environment has no passed data. The
     * "019" in-tags and "022" mapping tables must both be non-null.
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
            // Only COMPLEX in-tags produce code. Every other data type is skipped.
            if (DataType.COMPLEX.equals(attr.getDataType()))
            {
                Iterator keyItr = mapping.keySet().iterator();
                complexVarName = CodeGenUtil.getVarName(attr.getUniqueKey());
                // The text emitted here is "<type> <var>=(<type>) stepInputTags.get("<parent>");",
                // where the type comes from attribute property "393".
                buffer.append(attr.getProperty("393")).append(" ").append(complexVarName).append("=")
                        .append('(').append(attr.getProperty("393")).append(')').append(" ")
                        .append("stepInputTags.get(").append("\"").append(BPCodeGenHelper.getParentAttrName(parentName))
                        .append("\"").append(");");
                while (keyItr.hasNext()) {
                    mapperKey = (String) keyItr.next();
                    // Every mapping key whose parent attribute name matches this in-tag's parent
                    // adds its own initialisation code for the complex variable.
                    if (parentName.equals(BPCodeGenHelper.getParentAttrName(mapperKey))) {
                        buffer.append(CodeGenUtil.getComplexTypeInitCodeForBS(attr, complexVarName,
                                getQualifiedPath(mapperKey)));
                    }
                }
                // The variable, now populated, is written back under the same parent key it was
                // read from.
                buffer.append("stepInputTags.put(\"" + BPCodeGenHelper.getParentAttrName(parentName) + "\",").append(
                        complexVarName).append(");");
            }

        }
        buffer.append('}').append("\n");
        return buffer.toString();

    }

    /**
     * Drops the first two colon-separated segments and rejoins the rest; for example, "a:b:c:d"
     * gives "c:d". The path must have at least three segments, otherwise the buffer stays empty
     * and deleteCharAt(-1) throws StringIndexOutOfBoundsException.
     */
    private String getQualifiedPath(String path) {
        String[] arr = path.split(":");
        StringBuffer buffer = new StringBuffer();
        for (int i = 2; i < arr.length; i++) {
            buffer.append(arr[i]).append(":");
        }
        // This removes the trailing ":" left by the loop.
        return buffer.deleteCharAt(buffer.length() - 1).toString();
    }
}
