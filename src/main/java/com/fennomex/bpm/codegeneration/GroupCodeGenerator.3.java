package com.fennomex.bpm.codegeneration;
import com.oblatro.bankfusion.common.runtimeworkbench.ResourceID;
import com.fennomex.bankfusion.bpdesigner.messaging.IMessageDescriptorWrapper;
import com.fennomex.bankfusion.bpdesigner.messaging.MessageDescriptorWrapper;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.MappingAnalyser;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import com.fennomex.bankfusion.messaging.core.IMessagingManager;
import com.fennomex.bankfusion.querybuilder.Query;
import com.fennomex.bankfusion.utils.Utils;
import com.fennomex.bpm.codegeneration.providers.IStepCodeProvider;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import org.eclipse.jdt.core.IProblemRequestor;

/**
 * Builds Java source text for one step of a group into the caller's buffers, in a fixed order:
 * inputs, expressions, rules, the step call, then output mappings.
 */
public class GroupCodeGenerator implements IProblemRequestor {
    private String bpID;
    private Attribute mappedParentAttr;
    private MappingAnalyser mappingAnalyser;
    private IterationScope currentIterationScope;
    private boolean closeTxnVar = false;
    private StringBuilder externalInput = new StringBuilder();
    private boolean pickData;
    public static final String LINESEP = System.getProperty("line.separator");
    private final IMessagingManager messagingManager;
    private boolean mapEisCollectionBftcVector;
    /**
     * Shared across all instances. See 520.
     */
    private static boolean hiddenTagFlag = false;
    private final HashMap<String, Attribute> anyTypeDataTypeMap = new HashMap<>();
    private boolean supportDefaultDataTypeElements = true;
    private static HashMap<String, Integer> collToVecMapInfo = null;
    /**
     * Keyed by attribute unique key. Entries are copied from source keys to destination keys as
     * mappings are generated, and the map is shared across all instances.
     */
    private static final HashMap<String, Object[]> MAPPING_INFO = new HashMap<>();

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
        // The step must carry a resource ID. A missing one throws at 74.
        StringBuffer valueCode = new StringBuffer();
        StringBuffer anyTypeCode1 = new StringBuffer(48);
        StringBuffer anyTypeCode2 = new StringBuffer();
        boolean pagingSupport = false;
        // A fresh map is created for every step, so recorded counters only relate to this step.
        this.collToVecMapInfo = new HashMap<String, Integer>();
        List<String> prevList = new ArrayList<String>();
        List<String> fetchList = new ArrayList<String>();
        // Get the activity attributes
        String resourceID = (String) fatom.getProperty("300");
        if (CodeGenUtil.doesActivityStepContainVectorWithPagingEnabled(fatom)) {
            pagingSupport = true;
        }
        boolean isEIStep = BPDUtil.isEIWithBreakFatom(fatom);
        HashMap mappersInput = mappingAnalyser.getMappersInput();
        String stepVarName = CodeGenUtil.createVarName("step", fatom, false);
        String activityStepVarName = CodeGenUtil.createVarName("activityStep", fatom, false);
        // Writing data to the Context manager
        boolean isStartFatom = false;
        if (resourceID.equals("StartFatom")) {
            isStartFatom = true;
            List msgList = (List) fatom.getProperty("101");
            if (null != msgList && !msgList.isEmpty()) {
                IMessageDescriptorWrapper messageDescriptorWrapper = (IMessageDescriptorWrapper) msgList.get(0);
                // Only the first descriptor decides whether step data is set.
                if (messageDescriptorWrapper.getDataRepresentation().equals("BS")) {
                    codeBlock.append(" setStepData(env, ").append(activityStepVarName).append(");");
                    stepData.append(getSetCodeForStepData(fatom));
                }
            }
            // The start step's process call is generated here at 100. The call at 841 is skipped
            // for it because of the isStartFatom check at 795.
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
        // This is a field, reset per step. It gathers setters for inputs mapped from other steps.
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
        if (list != null && !list.isEmpty()) {

            MessageDescriptorWrapper wrapper = (MessageDescriptorWrapper) list.get(0);
            if ("XML".equals(wrapper.getDataRepresentation())) {
                // A list of two XML descriptors is treated as request/response. The first one
                // supplies reqResp* and the second becomes wrapper. isIncomingMsg is then forced
                // true at 169 whatever wrapper.isIncoming() says.
                if (list.size() == 2) {
                    isMsgTypeRequestResponse = true;
                    reqRespMsgDescriptor = (MessageDescriptorWrapper) list.get(0);
                    reqRespMsgMappings = (Hashtable) reqRespMsgDescriptor.getProperty("022");
                    reqRespMsgInTags = (Hashtable) reqRespMsgDescriptor.getProperty("019");
                    if (reqRespMsgInTags != null && reqRespMsgInTags.size() > 0) {
                        // Only the first element of the Hashtable enumeration is used. With more
                        // than one in-tag, the choice depends on the table's iteration order.
                        reqRespMsgInAttr = (Attribute) reqRespMsgInTags.elements().nextElement();
                    }
                    wrapper = (MessageDescriptorWrapper) list.get(1);
                }
                msgMappings = (Hashtable) wrapper.getProperty("022");
                Hashtable msgInTags = (Hashtable) wrapper.getProperty("019");
                if (msgInTags != null && msgInTags.size() > 0) {
                    msgInAttr = (Attribute) msgInTags.elements().nextElement();
                    className = (String) msgInAttr.getProperty("393");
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
                codeBlock.append(LINESEP).append("setEisUDFTagMappings(\"").append(wrapper.getName()).append("\", udfInfo, ");
                codeBlock.append(activityStepVarName).append(',').append(stepVarName).append(", state, env, repositoryService );");
            }

        }

        StringBuffer tempCodeBlock = new StringBuffer();

        // Query and BOS steps use UDF data kept in state under <stepVar>customKey. This generated
        // local is reused at 920. Both inputTags entries, mode and method, must exist or a
        // NullPointerException is thrown.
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
                // For Create/Update, each user-defined field is copied into the step's input tags.
                // The name is cut at its first '#', e.g. "Branch#2" becomes "Branch".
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
        boolean isTableLoopInGroupFlag = false;
        boolean isactivityInGroupFlag = false;
        // The whole group is scanned, not just this step. The two flags control the boName
        // assignment at 959.
        for (Object obj : groupStepsbyID.keySet()) {
            if (groupStepsbyID.get(obj).getResourceID().equals("StartComplexIterator")) {
                isTableLoopInGroupFlag = true;
            }
            else if (!ResourceID.getIDs().contains(groupStepsbyID.get(obj).getResourceID()))
                isactivityInGroupFlag = true;
        }
        // The generated code opens an if and a for here but closes only the for. The if stays open
        // so the anyType setters appended at 697-705 can use res, and it is closed at 724. The
        // extra brace at 727 closes the if opened by anyTypeCode1 at 718. The block is only
        // emitted at 729 when both parts exist and an anyType setter was produced; otherwise it is
        // dropped.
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
            // Cleared for each input attribute, so the check at 689 sees no anyType entries left
            // over from a previous attribute.
            BPDUtil.getAnyType().clear();
            if (DataType.COMPLEX.equals(attr.getDataType()) && !attr.isHidden()) {
                BPDUtil.getAllComplexTypePath(pathList, attr);
            }
            // The text after the first '-' becomes the class name, e.g. "X - a.b.Foo" gives
            // "a.b.Foo". A '-' at index 0 is not treated as a separator. exprRtnType is derived
            // from the full string and is reused by the mapping code at 615 and 651.
            if (DataType.EXPRESSION.equals(attr.getDataType())) {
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

                if (mappersInput.containsKey(uniqueKey) && !attr.getDataType().equals(DataType.QUERY)) {
                    boolean doPeek = false;
                    // Inside an iteration the generated code peeks values instead of popping them,
                    // because the body runs more than once and a pop would empty the entry after
                    // the first pass. The key is then added to the descope list of the scope
                    // chosen below; it defaults to the outermost scope. Outside any iteration the
                    // value is popped and read once.
                    IterationScope correctScope = currentIterationScope;
                    if (currentIterationScope != null) {
                        correctScope = currentIterationScope.getOuterMost();
                        doPeek = true;
                    }
                    StringBuilder tmpBuffer = externalInput;
                    Iterator itr1 = ((ArrayList) mappersInput.get(uniqueKey)).iterator();

                    boolean hasSameStepMap = false;
                    boolean alwaysMapped = false;
                    boolean hasExprMapping = false;
                    // A source in the same step stops the scan. The setter then goes to otherCode
                    // and needs no null guard. Outside iterations, a source for which
                    // executedBefore reports 1 and that has no property "051" also marks the input
                    // as always mapped.
                    while (itr1.hasNext()) {
                        Attribute srcAttr = (Attribute) itr1.next();
                        if (DataType.EXPRESSION.equals(srcAttr.getDataType())) {
                            hasExprMapping = true;
                        }
                        if (srcAttr.getStepID().equals(attr.getStepID())) {
                            hasSameStepMap = true;
                            alwaysMapped = true;
                            break;
                        }

                        // JAVA_OBJECT inputs fed by a complex collection are remembered. They
                        // drive the table-loop cast at 413 and the anyType-to-Vector conversion at
                        // 662. The map is an instance field that is never cleared here, so entries
                        // outlive this step.
                        if (DataType.JAVA_OBJECT.equals(attr.getDataType()) && DataType.COMPLEX.equals(srcAttr.getDataType())
                                && srcAttr.isCollection()) {
                            anyTypeDataTypeMap.put(attr.getUniqueKey(), srcAttr);
                        }

                        if (currentIterationScope != null) {
                            if (!currentIterationScope.hasStep(srcAttr.getStepID())) {
                                // This walks outward from the current scope until it finds a scope
                                // whose parent holds the source step and which descends from the
                                // outermost scope. That scope then owns the descope entry, so the
                                // value is released when that loop ends rather than the outermost
                                // one.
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
                                if ((mappingAnalyser.getMFTreeHelper().executedBefore(srcAttr.getStepID(), attr.getStepID()) == 1)) {
                                    if (srcAttr.getProperty("051") == null) {
                                        alwaysMapped = true;
                                    }
                                }
                            }
                        }
                    }
                    if (correctScope != null) {
                        correctScope.addToDescopeList(uniqueKey);
                    }
                    if (hasSameStepMap) {
                        tmpBuffer = otherCode;
                    }
                    // Only use the state value when it is available
                    if (isAttributeNullCheckRequired(attr, alwaysMapped)) {
                        tmpBuffer.append(LINESEP).append("  if (state.peekDynamicData(\"").append(uniqueKey).append("\") != null) {");
                    }

                    // The prefix up to the second colon is collected once per key. Only the first
                    // entry is used, at 718, to name the boName state key.
                    if (!ResourceID.getIDs().contains(resourceID)
                            && !stepKeys.contains(uniqueKey.substring(0, BPCodeGenHelper.getSecondColonPos(uniqueKey)))) {
                        stepKeys.add(uniqueKey.substring(0, BPCodeGenHelper.getSecondColonPos(uniqueKey)));
                    }

                    // The generated check raises a technical event naming the source step when the
                    // state value exists but is not of the expected class. Any maxOccurs above 1,
                    // or -1, makes the expected type an array, e.g. Foo becomes Foo[].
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
                            // For non-complex types, the expected class is the runtime class of
                            // the data type's initial value.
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

                    // The cast is only applied to attributes whose property "004" is
                    // RESULTCOLLECTION and which have an entry in anyTypeDataTypeMap.
                    if (!this.anyTypeDataTypeMap.isEmpty()) {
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
                    boolean isCollectionMappedToExp = false;
                    if (expressionInputAttr != null) {
                        Hashtable mappedFrom = (Hashtable) expressionInputAttr.getProperty("022");
                        if (null != mappedFrom) {
                            if (mappedFrom.containsKey(BPDUtil.parseUniqueKey(uniqueKey, "044"))) {
                                isCollectionMappedToExp = true;
                            }
                        }
                    }
                    if (!isCollectionMappedToExp && attr.isCollection() && CodeGenUtil.isComplex(attr) && CodeGenUtil.isValidCollection(attr)
                            && attr.getProperty("041") != null
                            && (Boolean) attr.getProperty("041")) {
                        // The counter is stored before the call text and the helper method are
                        // generated, so both carry the same suffix. For example, a counter of 3
                        // yields a call to convertCollectionToVector_4 and a method created under
                        // that number. collToVecMapInfo keeps only the first number recorded for a
                        // key.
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

                    CodeGenUtil.setHasExprMapping(hasExprMapping);

                    // This produces if (value instanceof ReturnType) { setter via the cast getter
                    // } else { setter with the raw value }. The brace opened here is closed at 504
                    // and 507.
                    if (tableLoopFlag) {
                        valueCode.append(')').append(CodeGenUtil.getTableLoopGetterCode(srcAttrTableLoop, uniqueKey));
                        tmpBuffer.append(LINESEP + "\t" + "\t").append("if(state.").append(doPeek ? "peek" : "pop").append("DynamicData(\"")
                                .append(uniqueKey).append("\") instanceof ").append(CodeGenUtil.getTableLoopReturnType(srcAttrTableLoop)).append(
                                        "){");
                    } 
                    // Null-check lines from generateComplexTypeNullCheckCode are emitted only once
                    // per step because prevList de-duplicates them. Non-user attributes use
                    // stepVarName and user attributes use activityStepVarName.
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
                    if (BPDUtil.isExternalInteractionStep(fatom)) {
                        String eisToMessageCode = getEISToMessageCode(stepVarName, attr, fatom);
                        if (eisToMessageCode != null) {
                            tmpBuffer.append(eisToMessageCode);
                        }
                    }
                    if (isAttributeNullCheckRequired(attr, alwaysMapped)) {
                        tmpBuffer.append('}');
                    }

                    // hiddenTagFlag is static and this method only ever sets it to true. Once any
                    // step has generated a collection-to-vector call, every later attribute with
                    // MAPPING_INFO also gets paging-state code.
                    if (MAPPING_INFO.get(attr.getUniqueKey()) != null && this.hiddenTagFlag) {
                        tmpBuffer.append(generateGetPagingState(MAPPING_INFO.get(attr.getUniqueKey()), BPDUtil.parseUniqueKey(attr
                                .getUniqueKey(), "394"), activityStepVarName));
                    }
                }

                // Hidden inputs of an EI step, when executedBefore reports 2, are copied from
                // their first other source. A same-step source uses a direct getter; for a complex
                // root, attr's own getter is used. Any other source reads from state, with a null
                // guard unless the source ran first.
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
                // mapping is keyed by source unique key. Destinations in the same step go to
                // priorityCode. All others go to mapFurtherCode, which is emitted after the step
                // call at 897.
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
                        // A scalar child whose property "422" resolves to a collection element in
                        // inputTags gets no storeDynamicData of its own. Only same-typed
                        // destinations that are not complex, not JAVA_OBJECT and not collections
                        // are skipped this way.
                        Attribute mappedSrcAttr = BPDUtil.getChildComplexAttribute(attr, uniqueKey);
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
                            // The conversion depends on the type pair. Equal types copy the
                            // getter. Complex to VECTOR goes through convertCollectionToVector,
                            // and VECTOR to complex through convertVectorToCollection. Any other
                            // pair is wrapped in Utils.get<Type>Value. MAPPING_INFO is copied to
                            // the destination key so paging data follows the value.
                            tmpBuffer.append(LINESEP).append("state.storeDynamicData(\"").append(destAttr.getUniqueKey()).append("\", ");
                            // Convert as required
                            if (CodeGenUtil.isSameDataType(destAttr, attr)) {
                                if (DataType.COMPLEX.equals(attr.getDataType())) {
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
                    Attribute anyTypeAttr = (Attribute) BPDUtil.getAnyType().get(uniqueKey); // getting the complextype attribute which in turn provide the dataType of anyType
                    // The setter is only generated when attr is the top-level parent of the
                    // anyType attribute and that attribute sits in no collection.
                    if (attr.getName().equals(BPDUtil.getSuperParentAttr(anyTypeAttr).getName())
                            && (BPDUtil.getParentCollectionAttribute(anyTypeAttr) == null)) { // anyType not inside a collection
                        isASDAnyTypeCodeRequired = true;
                        String getCode = CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, uniqueKey,
                        		supportDefaultDataTypeElements);
                        if ((!supportDefaultDataTypeElements) && ( BPDUtil.checkIfComplexTypeHoldsOptionalChildAttr(attr))) {
                                // getCode must contain '?' and a later '.'; otherwise substring
                                // throws StringIndexOutOfBoundsException. For example,
                                // "c!=null?c.getA().getB()" with name "x" gives if(c!=null
                                // ){c.getA().setX(res);}.
                                anyTypeCode2.append("if(").append(getCode.substring(0, getCode.indexOf('?'))).append("){");
                                anyTypeCode2.append(getCode.substring(getCode.indexOf('?') + 1, getCode.lastIndexOf('.'))).append(".set").append(getAttrNameInCamelCase(anyTypeAttr.getName())).append(
                                        "(").append("res);").append(LINESEP);
                                anyTypeCode2.append('}');
                          
                        } 
                        else {
                        // For example, "s.getA().getB()" with name "x" becomes s.getA().setX(res).
                        // There must be at least one '.' in getCode.
                        anyTypeCode2.append(getCode.substring(0, getCode.lastIndexOf('.'))).append(".set").append(getAttrNameInCamelCase(anyTypeAttr.getName())).append(
                                "(").append("res);").append(LINESEP);
                        }

                    }
                }
                // Vector input mappings are gathered in tempCodeBlock and written after
                // externalInput, before expressions and rules run.
                if (attr.getDataType().equals(DataType.VECTOR)) {
                    tempCodeBlock.append(processVectorMappings(attr, key, pagingSupport, codeProvider, activityStepVarName, mapping, stepVarName,
                            fatom));
                }
            }
        }

        // The list is cleared here so that the output loop collects its own keys. The generated
        // code declares <stepVar>customKey, which anyTypeCode2 reads.
        if ((stepKeys != null) && (!stepKeys.isEmpty())) {
            anyTypeCode1.append("  if(state.peekUdfData(\"").append(stepKeys.get(0)).append("boName\")!= null){").append(LINESEP);
            anyTypeCode1.append("String ").append(stepVarName).append("customKey").append(" = state.popUdfData(\"").append(stepKeys.get(0))
                    .append("boName\")+\":customProperties\";");
            stepKeys.clear();
        }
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

        // EndFatom gets endFatomPreRequisit instead of externalInput. Its expression code at 758
        // is appended to externalInput, which is not written into codeBlock here.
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
        // priorityCode is written before otherCode. priorityCode stores same-step values into
        // state, and otherCode's setters read same-step values back from state, so swapping the
        // two would read entries before they exist.
        codeBlock.append(priorityCode.toString());
        codeBlock.append(otherCode.toString());
        // CONTINUE jumps to GRP_ of the loop end. BREAK jumps to NXTGRP_ and sets breakOut. Both
        // require currentIterationScope to be non-null when property "087" or "088" is present.
        if (fatom.getProperty("087") != null) {
            codeBlock.append(LINESEP).append(" if (((Boolean) ").append(activityStepVarName).append(".getInTag(CommonConstants.CONTINUE)).booleanValue()) {");
            codeBlock.append(LINESEP).append(" state.setExecutionPoint(").append("_MF").append(bpID).append(".GRP_").append(
                    currentIterationScope.getIterationEndStepID()).append(");");
            codeBlock.append(LINESEP).append(" state.setContinueIteration(").append("_MF").append(bpID).append(".GRP_").append(
                    currentIterationScope.getIterationEndStepID()).append(");");
            codeBlock.append(LINESEP).append(" return null;");
            codeBlock.append(LINESEP).append(" }");
        }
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
        // Transaction state carries across calls through closeTxnVar. A BeginTransaction step that
        // is not the last in its group opens a try. Commit or rollback steps then close it through
        // closeTxn, or the group's last step closes it at 1151. A BeginTransaction step that is
        // the last step opens nothing and clears the flag.
        if (!isStartFatom) {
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
                // Before the call, the iteration counter is restored from state into the
                // CURRENTITERATION output tag. The state key is built from the scope ID, e.g.
                // scope "S1" gives "ITRDEPTH_S1_CURRENTITERATION". This needs
                // currentIterationScope to be non-null.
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
                    // A simple iterator takes NUMBEROFITERATIONS from its input tags, a complex
                    // one from its output tags. When the count is 0, the generated code jumps to
                    // NXTGRP_ of the loop end, sets breakOut, runs the loop's output mappings and
                    // returns, so the body never runs.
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
        // A table loop without OutputType opens an if on CustomProperties here. The if is closed
        // at 1079, and the userfld declared inside it is used by the statements added at 1073.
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

            // The suffix counts every anyType key, mapped or not. For example, the third key gives
            // <stepVar>_udf3.
            int anyTypeIndex = 0;
            StringBuffer varName = null;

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
                            codeBlock.append("boName = userfld.getAssociatedBoName();").append(LINESEP);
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
                        // Date and time outputs are converted by getCodeForBFUndefined. The
                        // continue skips the paging info and the store below.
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

                            // The unbraced if guards only the storeDynamicData statement appended
                            // next.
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
        // A complex response with defaults is built as a new instance initialised from
        // defaultValuesMap. Otherwise the getter text captured in respCode at 292 or 303 is used.
        // A non-complex response takes its value from defaultValuesMap under the first mapping
        // key.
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
            // The target namespace comes from the looked-up attribute when property "416" is set,
            // and from msgInAttr otherwise.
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
        if (null != xmlMsgCodeBlock && xmlMsgCodeBlock.length() > 0) {
            insertXMLMessageCodeBlock(codeBlock, xmlMsgCodeBlock, activityStepVarName, lastStep, errorResponseCodeGenerator);
        }
        if (lastStep) {
            if (fatom.getProperty("101") != null) {
                ArrayList msgList = (ArrayList) fatom.getProperty("101");
                if (msgList != null && !msgList.isEmpty()) {

                    MessageDescriptorWrapper wrapper = (MessageDescriptorWrapper) list.get(0);
                    if (!"XML".equals(wrapper.getDataRepresentation()) && !"DEVICE".equals(wrapper.getDataRepresentation())) {
                        // Call the common method to generate the code for MessageVariable mapping and EIS input tag assignment.
                        Map msgAttrMapTable = getMappedAttributes(msgList);
                        generateEISTagCode(codeBlock, msgAttrMapTable, (Hashtable) fatom.getProperty("019"), activityStepVarName, wrapper,
                                stepVarName);
                        // The flag is reset here, so the extra process call is emitted at most
                        // once.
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
                    codeBlock.append(LINESEP).append(" getController().setIterate(true);");
                }
            }
        }
    }

}
