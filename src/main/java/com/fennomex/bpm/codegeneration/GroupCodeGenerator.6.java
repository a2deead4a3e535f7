package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.bpdesigner.messaging.MessageDescriptorWrapper;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.eclipse.jdt.core.IProblemRequestor;

public class GroupCodeGenerator implements IProblemRequestor {

    /**
     * The generated source uses the platform line separator, so its text differs between systems.
     */
    public static final String LINESEP = System.getProperty("line.separator");
    
    /**
     * While true, the first mapping in getEISToMessageCode is taken whatever its EIS tag name;
     * after that the flag is false again.
     */
    private boolean mapEisCollectionBftcVector;
    /**
     * Static, so every instance shares it. It is set only while one extension mapping is generated
     * and reset to "" right after. The generated instanceof and cast use it, so it must not be
     * empty while generateAnyTypeToComplexTypeCode runs.
     */
    private static String anyTypeComplexTypeName="";


    private static void generateAnyTypeToComplexTypeCode(Attribute mappedAttr, Attribute srcChildAttr,
            StringBuffer collToVectorCode, String rowTable, String IDValue, String parentAttrFullName, String rootComplexTypeName) {
        // Without property "006" nothing is emitted for this mapped attribute.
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
                    // Without a second colon in the full name, nothing is emitted for this child.
                    if (secondColon > -1) {
                        // replace removes every occurrence of the parent name, not only the
                        // leading one.
                        fullChildAttrName = fullChildAttrName.replace(parentAttrFullName, "");
                        fullChildAttrName = BPCodeGenHelper.getModifiedChildAttributeName(srcChildAttr, fullChildAttrName, secondColon);
                        // Drops the first character left after the parent name is removed. An
                        // empty name here makes substring throw.
                        fullChildAttrName = fullChildAttrName.substring(1, fullChildAttrName.length());
                        String vectorAttrName = fullChildAttrName.replaceAll(":", "_");
                        // Keeps the text up to and including the first '_': "addr_city" gives
                        // "addr_". With no '_' it is "".
                        String parentName = vectorAttrName.substring(0, vectorAttrName
                                .indexOf('_') + 1);
//                      Adding mapped attr for anyType
                        String mappedAttrFullName = "";
                        String mappedAttrName= "";
                        // The text after the first colon: "ns:Customer" gives "Customer". With no
                        // colon it is the whole name.
                        String complexTypeName = mappedAttr.getName().toString().substring(mappedAttr.getName().toString().indexOf(":") + 1,
                                mappedAttr.getName().toString().length());

                        if (mappedAttr.getProperty("422") != null) {
                            mappedAttrFullName = mappedAttr.getProperty("422").toString();                            
                            // After the first colon, remaining colons become underscores: "a:b:c"
                            // gives "b_c".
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
                        // The emitted code relies on var_1_019_EndtagColl and row existing where
                        // it is pasted. varName is declared inside the null-check block, so
                        // repeated blocks don't clash.
                        collToVectorCode.append("Object varName=var_1_019_EndtagColl[row].get").append(getCode).append(';');
                        collToVectorCode.append(LINESEP).append(" if(null == varName){").append(rowTable).append(".put(\""); 
                        // The attribute matching IDValue is stored under the key "BOID" instead of
                        // its own name.
                        if (vectorAttrName.equals(IDValue)) { 
                            collToVectorCode.append("BOID").append("\","); 
                        } else { 
                            collToVectorCode.append(vectorAttrName.toUpperCase()).append("\","); 
                        } 
                        // Braces must balance across appends: the null-check if, this else, the
                        // instanceof if and the inner if all close at the appends after it.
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
                        // Key example: parentName "addr_", mappedAttrName "Customer" and child
                        // "id" give "ADDR_CUSTOMER_id". The child name keeps its case.
                        collToVectorCode.append("rowTable.put(\"").append(parentName.toUpperCase()).append(mappedAttrName.toUpperCase()).append('_').append(tempAttr.getName()).append("\", ").append(getCode).append(");}}");
                        collToVectorCode.append(LINESEP).append('}');
                    }
                }
            }
        }
    }

    private static void genCodeForCustomizedInnerComplexAttr(Hashtable destAttrList, Attribute srcChildAttr,
            StringBuffer collToVectorCode, String rowTable, String IDValue, String parentAttrFullName,
            HashMap extensionSchemaMap) {

        if (DataType.COMPLEX.equals(srcChildAttr.getDataType())) {
            Hashtable srcChilderns = (Hashtable) srcChildAttr
            .getProperty("006");
            // Unlike generateAnyTypeToComplexTypeCode, there is no null check here: a complex
            // attribute without property "006" throws.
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


    
    /**
     * True only for the date, static date, time and timestamp types.
     */
    private static boolean isValidType(DataType dataType) {
        if (DataType.DATE.equals(dataType) || DataType.STATIC_DATE.equals(dataType) || DataType.TIME.equals(dataType) || DataType.TIMESTAMP.equals(dataType)) {
            return true;
        } else
            return false;
    }

    private static void genCodeForInnerComplexAttr(Hashtable destAttrList, Attribute srcChildAttr,
            StringBuffer collToVectorCode, String rowTable, String IDValue, String parentAttrFullName,
            HashMap extensionSchemaMap) {
        if (DataType.COMPLEX.equals(srcChildAttr.getDataType())) {
            Hashtable srcChilderns = (Hashtable) srcChildAttr
            .getProperty("006");
            for (Object attrKey : srcChilderns.keySet()) {
                String attrName = attrKey.toString();
                Attribute temp = (Attribute) srcChilderns.get(attrName);
                // A JAVA_OBJECT flagged true under "517" takes the else branch, so the UDF
                // handling in the simple-attribute path emits it.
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
                
                // This condition must be the same as the one before the extra closing brace below,
                // or the emitted braces stop matching.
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
 * Builds the opening "if (...) {" that null-checks every getter in the chain but the last. For
 * "A().getB().getC()" it yields "if ( var_1_019_EndtagColl[row].getA()!= null &&
 * var_1_019_EndtagColl[row].getA().getB()!= null) {". With no '.' in getCode the loop adds nothing
 * and the substring call throws, so getCode needs at least two segments.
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
                // temp is taken before tempCode grows, so each check covers the chain up to and
                // including the current token.
                String temp = tempCode + tokens[i];
                tempCode.append(tokens[i]).append(".");
                code.append(temp).append("!= null && ");
            }
        }
        // Cuts the trailing " && " along with the space before it, then closes the condition and
        // opens the block.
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
        // Strips "activity" and lowercases the first character: "activityStep1" gives "step1". The
        // name must be longer than "activity", or substring(0,1) throws.
        String stepVarName = activityStepVarName.substring("activity".length());
        stepVarName=stepVarName.replaceFirst(stepVarName.substring(0,1),stepVarName.substring(0,1).toLowerCase());
        if (lastStep) {
            errorResponseCodeGenerator.setXmlResponse(xmlMessageCodeBlock);
            // The block must already contain the process call. Otherwise indexOf gives -1 and
            // insert throws.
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
        // Returns the first JAVA_OBJECT attribute in the list, or null when there is none.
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
     * Returns null when no key equals stepId.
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
        Map msgAttrMap = new HashMap();
        // msgList must hold at least one message. Only the first two are read, and the second's
        // table is used without a null check.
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
                // Values are always null; the map serves only as a key set for containsKey.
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
                    String screenInputTag = BPDUtil.parseUniqueKey(msgTagUKey, "044");
                    String bftcHiddenVectorTag = "";
                    bftcHiddenVectorTag =  CodeGenUtil.getScreenInputHiddenTag(msgTagUKey, (Hashtable) outMsg
                            .getProperty("019"));
                    if (bftcHiddenVectorTag.length() > 0) {
                        // A hidden tag, when present, takes the place of the parsed input tag. A
                        // last segment starting with "_HiddenVector" then narrows it to that
                        // segment alone.
                        screenInputTag = bftcHiddenVectorTag;
                    }
                    String hiddenVectorTag = screenInputTag.substring(screenInputTag.lastIndexOf(':') + 1);
                    if (hiddenVectorTag.startsWith("_HiddenVector")) {
                        screenInputTag = hiddenVectorTag;
                    }
                    // This ends the whole scan, not just the current key. Keys after the first
                    // repeated input tag are never read, and their order is the map's iteration
                    // order.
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
        // Only the first message in property "101" is used; an empty or missing list means no
        // message.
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
     * Output for ("s1","M","T","E") is setEisTagMappings("M", "T", "E", s1, <repository variable>,
     * env);. The values go into string literals unescaped, so they must not contain double quotes.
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
    	// A root-level mapping is one whose unique key appears among the input message's mapped
    	// attributes.
    	if(msgAttrMap.containsKey(attr.getUniqueKey()))
    	{
    		isRootLevelMapping=true;
    	}

    	Attribute superAttr = BPDUtil.getSuperParentAttr(attr);
    	String attrGeneratedClassName;
        // A hidden attribute uses its own generated class name; any other uses its super-parent's.
        if(attr.isHidden()){
            attrGeneratedClassName = attr.getProperty("393").toString();

        }else{
            attrGeneratedClassName = superAttr.getProperty("393").toString();
        }
        generateSetEISTagValueCode(msgAttrMap, attr,attrGeneratedClassName, codeBlock, activityStepVarName, isRootLevelMapping, attr, wrapper, stepVarName);
	}

}
