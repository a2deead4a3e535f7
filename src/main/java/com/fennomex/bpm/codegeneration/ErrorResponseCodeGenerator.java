/*
 * Generates Java source text for a createErrorResponse method that copies fields of an exception
 * info object into a step's error-response input tag, and for a createXmlResponse method that
 * wraps XML-building code supplied earlier. setXmlResponse must be called first with a non-empty
 * buffer, or addErrorResponseCode emits nothing. A child field is copied only when it or its
 * parent tag appears in the mappings of the first message in property "101". The caller must also
 * emit getXmlResponseCodeBlock, since the generated createErrorResponse calls createXmlResponse.
 */
package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.bpdesigner.messaging.MessageDescriptorWrapper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ErrorResponseCodeGenerator {

    private static final String LINESEP = System.getProperty("line.separator");
    /**
     * Held by reference, not copied; while it is null or empty, neither generated method is
     * produced.
     */
    private StringBuffer xmlMessageCodeBlock;

    /**
     * Type name written into generated casts and declarations, and matched against attribute
     * metadata "393" to find the error-response tag.
     */
    private String errorMessage = "bf.com.oblatro.bf.attributes.ErrorResponse";

    /**
     * Appends nothing when the end step name is the text "null", property "101" has no messages,
     * no XML code was set, or no error-response tag exists. Otherwise the generated method runs
     * the field copies, then endFatomPreRequisit, then createXmlResponse.
     */
    public void addErrorResponseCode(Wrapper fatom, StringBuffer errorMsgCodeBlock, String endStepVarName) {

        // Compares with the literal text "null"; a null reference would throw here.
        if (endStepVarName.equals("null"))
            return;

        List msgList = (List) fatom.getProperty("101");

        if (null == msgList || msgList.isEmpty() || xmlMessageCodeBlock == null || xmlMessageCodeBlock.length() <= 0 ) {
            return;
        }

        String errMsgCodeBlock = getErrorMsgCodeBlock(fatom, endStepVarName);
        if (errMsgCodeBlock != null && errMsgCodeBlock.length() > 0) {
            errorMsgCodeBlock.append(LINESEP);
            errorMsgCodeBlock
                    .append("public void createErrorResponse(ExceptionInfo exceptionInfo, MFState state, BankFusionEnvironment env) throws BankFusionException {");
            errorMsgCodeBlock.append(LINESEP);
            errorMsgCodeBlock.append(errMsgCodeBlock);
            errorMsgCodeBlock.append(LINESEP).append(LINESEP);
            errorMsgCodeBlock.append("endFatomPreRequisit(state, env);");
            errorMsgCodeBlock.append(LINESEP).append(LINESEP);
            errorMsgCodeBlock.append("createXmlResponse();").append(LINESEP);
            errorMsgCodeBlock.append(LINESEP).append("}").append(LINESEP);
            errorMsgCodeBlock.append(LINESEP);
        }
    }

    /**
     * Returns formatted body statements, or an empty string when no input tag has the
     * error-response type. User attributes are read and written through getInTag/setInTag on the
     * end step; other attributes are set through the step's generated getter.
     */
    private String getErrorMsgCodeBlock(Wrapper fatom, String endStepVarName) {
        StringBuffer errorMsgCodeBlock = new StringBuffer();

        String errorResponseVarName = "errorResponseVar";
        Attribute errorResponseAttribute = getErrorResponseAttribute(fatom);
        if (errorResponseAttribute == null) {
            return errorMsgCodeBlock.toString();
        }

        if (errorResponseAttribute.isUser()) {
            getUserTagMappingsCode(fatom, endStepVarName, errorMsgCodeBlock, errorResponseVarName, errorResponseAttribute);
        } else {
            getStepTagMappingsCode(fatom, endStepVarName, errorMsgCodeBlock, errorResponseAttribute);

        }

        return CodeGenUtil.formatCode(errorMsgCodeBlock.toString());
    }

    /**
     * Emits one statement per mapped child; for example, with step variable S, tag Err and child
     * Code it emits S.getF_IN_Err().setCode(exceptionInfo.getCode()); Children come from the tag's
     * property "006", non-Attribute entries are skipped, and statement order follows Hashtable
     * iteration.
     */
    @SuppressWarnings("unchecked")
	private void getStepTagMappingsCode(Wrapper fatom, String endStepVarName, StringBuffer errorMsgCodeBlock,
            Attribute errorResponseAttribute) {
        errorMsgCodeBlock.append(LINESEP);
        String stepVarName = CodeGenUtil.createVarName("step", fatom, false);
        Hashtable childElements = (Hashtable) errorResponseAttribute.getProperty("006");
        Set childElementsSet = childElements.keySet();
        boolean parentMappingExist = false;

        // A mapped parent causes every child to be copied, whatever the child's own mapping.
        if (hasMessageMappings(errorResponseAttribute.getUniqueKey(), fatom)) {
            parentMappingExist = true;
        }
        Iterator childItr = childElementsSet.iterator();
        while (childItr.hasNext()) {
            Object childElement = childItr.next();
            Object childAttribute = childElements.get(childElement);
            if (childAttribute instanceof Attribute) {
                Attribute child = (Attribute) childAttribute;
                if (parentMappingExist || hasMessageMappings(child.getUniqueKey(), fatom)) {
                    errorMsgCodeBlock.append(stepVarName + ".getF_IN_" + errorResponseAttribute.getName());
                    errorMsgCodeBlock.append("().set");
                    errorMsgCodeBlock.append(child.getName());
                    errorMsgCodeBlock.append("(");
                    errorMsgCodeBlock.append("exceptionInfo.get");
                    errorMsgCodeBlock.append(child.getName());
                    errorMsgCodeBlock.append("());").append(LINESEP);
                }
            }

        }
        errorMsgCodeBlock.append(LINESEP);

    }

    /**
     * Declares errorResponseVar cast from the end step's input tag of the same name, sets each
     * mapped child on it, then passes it back through setInTag.
     */
    private void getUserTagMappingsCode(Wrapper fatom, String endStepVarName, StringBuffer errorMsgCodeBlock,
            String errorResponseVarName, Attribute errorResponseAttribute) {
        errorMsgCodeBlock.append(LINESEP);
        errorMsgCodeBlock.append(errorMessage + " " + errorResponseVarName + " = (" + errorMessage +")" + endStepVarName + ".getInTag(\""
                + errorResponseAttribute.getName() + "\");").append(LINESEP);
        Hashtable childElements = (Hashtable) errorResponseAttribute.getProperty("006");
        Set childElementsSet = childElements.keySet();
        boolean parentMappingExist = false;

        if (hasMessageMappings(errorResponseAttribute.getUniqueKey(), fatom)) {
            parentMappingExist = true;
        }
        Iterator childItr = childElementsSet.iterator();
        while (childItr.hasNext()) {
            Object childElement = childItr.next();
            Object childAttribute = childElements.get(childElement);
            if (childAttribute instanceof Attribute) {
                Attribute child = (Attribute) childAttribute;
                //	Check parent alone has mapping or child has mapping, then only get the code
                if (parentMappingExist || hasMessageMappings(child.getUniqueKey(), fatom)) {
                    getChildAttributeGetCode(errorMsgCodeBlock, errorResponseVarName, child);
                }
            }

        }
        // The line break before .setInTag still leaves one valid generated statement.
        errorMsgCodeBlock.append(endStepVarName);
        errorMsgCodeBlock.append(LINESEP).append(".setInTag(\"");
        errorMsgCodeBlock.append(errorResponseAttribute.getName());
        errorMsgCodeBlock.append("\", " + errorResponseVarName + " );").append(LINESEP);
    }

    private void getChildAttributeGetCode(StringBuffer errorMsgCodeBlock, String errorResponseVarName, Attribute child) {
        errorMsgCodeBlock.append(LINESEP).append(errorResponseVarName + ".set");
        errorMsgCodeBlock.append(child.getName());
        errorMsgCodeBlock.append("(");
        errorMsgCodeBlock.append("exceptionInfo.get");
        errorMsgCodeBlock.append(child.getName());
        errorMsgCodeBlock.append("());").append(LINESEP);

    }

    /**
     * Returns the first Attribute among the input tags in property "019" whose metadata "393"
     * equals the error-response type name, or null. When several tags match, Hashtable iteration
     * order decides which one is returned.
     */
    protected Attribute getErrorResponseAttribute(Wrapper fatom) {
        Hashtable inputTags = (Hashtable) fatom.getProperty("019");
        Set tagSet = inputTags.keySet();
        Iterator tagItr = tagSet.iterator();
        while (tagItr.hasNext()) {
            Object tag = tagItr.next();
            Object attribute = inputTags.get(tag);
            if (attribute instanceof Attribute) {
                if (errorMessage.equals((String)((Attribute) attribute).getMetaData().get("393"))) {
                    return (Attribute) attribute;
                }
            }
        }
        return null;
    }

    /**
     * Checks only the first element of property "101". Returns true when that element is a
     * MessageDescriptorWrapper whose property "022" Hashtable has an ArrayList value containing
     * uniqueId.
     */
    private boolean hasMessageMappings(String uniqueId, Wrapper step) {
        List msgList = (List) step.getProperty("101");
        Hashtable mapping;

        if (null == msgList || msgList.isEmpty()) {
            return false;
        }

        if ((msgList.get(0) instanceof MessageDescriptorWrapper)
                && (mapping = (Hashtable) ((MessageDescriptorWrapper) msgList.get(0))
                        .getProperty("022")) != null) {

            Iterator mappingItr = mapping.values().iterator();
            while (mappingItr.hasNext()) {
                ArrayList mappingList = (ArrayList) mappingItr.next();
                if (mappingList.contains(uniqueId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setXmlResponse(StringBuffer xmlMessageCodeBlock) {
        this.xmlMessageCodeBlock = xmlMessageCodeBlock;

    }

    /**
     * Wraps the formatted XML code in a private createXmlResponse method. Returns an empty string
     * when no code was set, which matches the cases where addErrorResponseCode emits nothing.
     */
    public String getXmlResponseCodeBlock()
    {
        StringBuffer xmlMsgCode = new StringBuffer();
        if (xmlMessageCodeBlock != null && xmlMessageCodeBlock.length() > 0) {
            xmlMsgCode.append(LINESEP);
            xmlMsgCode.append("private void createXmlResponse(){").append(LINESEP);
            xmlMsgCode.append(CodeGenUtil.formatCode(xmlMessageCodeBlock.toString()));
            xmlMsgCode.append(LINESEP).append("}");
            xmlMsgCode.append(LINESEP);
        }
        return xmlMsgCode.toString();
    }

}
