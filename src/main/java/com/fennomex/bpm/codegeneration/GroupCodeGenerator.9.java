package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.ExtensionPointHelper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bpm.codegeneration.providers.IStepCodeProvider;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import org.eclipse.jdt.core.IProblemRequestor;

@SuppressWarnings("rawtypes")
public class GroupCodeGenerator implements IProblemRequestor{
	public static final String LINESEP = System.getProperty("line.separator");
	private int vectToCollMethodCount = 0;
	private static int collToVectMethodCount = 0;
	private HashMap vectorToCollCodeList = new HashMap<>();
	private boolean supportDefaultDataTypeElements = true;
	private static final HashMap<String, Object[]> MAPPING_INFO = new HashMap<>();

	/* code for processing xmlMsgResponse identifier */
	@SuppressWarnings("unused")
	private String getXMLMsgResponseCode(Attribute attr, Attribute msgInAttr, Hashtable msgMappings, String uniqueKey,
			IStepCodeProvider codeProvider, String activityStepVarName, String stepVarName, HashMap defaultValuesMap) {

		String msgMappedUniqueKey = null;

		if (msgMappings != null) {
			Enumeration enumMapKeys = msgMappings.keys();
			while (enumMapKeys.hasMoreElements()) {

				String msgMappingKey = (String) enumMapKeys.nextElement();

				ArrayList list = (ArrayList) msgMappings.get(msgMappingKey);
				if (list != null) {
					if (list.contains(uniqueKey)) {
						msgMappedUniqueKey = msgMappingKey;
						String getCode="";
						// Complex attributes use the overload that also takes the unique key.
						if(!DataType.COMPLEX.equals(attr.getDataType()) && !DataType.COMPLEX.equals(attr.getRootDataType())) {
							getCode = CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, supportDefaultDataTypeElements);
						} else {
							getCode = CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, uniqueKey, supportDefaultDataTypeElements);
						}
						// The getter code is returned directly only for a complex-to-complex
						// mapping onto msgInAttr whose path includes the key. Otherwise it is
						// recorded under the mapping key and the search continues.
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

		// Null means any matches were recorded only in defaultValuesMap.
		return null;
	}

	private ArrayList getComplexTypePaths(Attribute attr) {
		ArrayList<String> pathList = new ArrayList<String>();
		// The list starts with the attribute's own key, and BPDUtil adds the remaining complex
		// paths.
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
		// With no extension points, nothing is appended and no imports are added.
		if(extPoints == null || extPoints.isEmpty()){
			return;
		}
		ExtensionPointHelper extensionPoint = (ExtensionPointHelper)extPoints.get("PayLoadGeneratorEP");
		Object extPointName = extensionPoint.getName();
		Object extPointClassName = extensionPoint.getClassName();
		Object extPointDescription = extensionPoint.getDescription();
		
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
				// Children that are invalid collections produce no code.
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
		// The key is split on ':'. Token 2 names the in-tag, and tokens from 3 onward name the
		// nested getters, with the last one being this attribute.
		String[] tokens = complexAttrPath.split(":");
		if (attr.isCollection()) {
			// The generated setInTag only runs when the in-tag and every getter along the path are
			// non-null.
			getCode.append("if  \t (").append(activityStepVarName).append(".getInTag(\"").append(tokens[2]).append("\")!=null &&  ")
					.append(getChildNullChk(tokens, activityStepVarName, generatedClassName)).append(" )\t");
			getCode.append(activityStepVarName).append(".setInTag(\"").append(
					BPDUtil.parseUniqueKey(attr.getUniqueKey(), "394"))
					.append("\",");
			if (attr.isCollection() && (attr.getProperty("393") != null)) {			
					convertCollectionToVector(attr, activityStepVarName, generatedClassName, getCode,complexAttrPath);
					// Paging-state code is only appended when mapping info exists for the parent
					// key.
					if(MAPPING_INFO.get(parentUniqueKey)!=null){
						getCode.append(generateGetPagingState(MAPPING_INFO.get(parentUniqueKey), BPDUtil
								.parseUniqueKey(attr.getUniqueKey(), "394"),activityStepVarName));
					}
				
			} else {
				getCode.append("((").append(generatedClassName).append(")");
				getCode.append(activityStepVarName).append(".getInTag(\"").append(tokens[2]).append("\"))");
				int tokenIndex;
				// The loop stops at tokens.length - 1, so the last token's getter is appended
				// separately and closes the statement. The key needs at least four tokens.
				for (tokenIndex = 3; tokenIndex < tokens.length - 1; tokenIndex++) {
					getCode.append(".get").append(getAttrNameInCamelCase(tokens[tokenIndex]))
							.append("()");
				}
				getCode.append(".get").append(getAttrNameInCamelCase(tokens[tokenIndex])).append("());");
			}
		} else {
			// A non-collection child is itself complex, so its children are walked recursively.
			getComplexTypeEndStepGetterCode(attr.getUniqueKey(), getCode, generatedClassName, activityStepVarName,
					attrParent, attr);
		}
		return getCode.toString();

	}



	private StringBuffer convertComplexTypeCollectionToVector(Attribute attr, String activityStepVarName,
			String generatedClassName, StringBuffer codeBlock) {

		// The counter is incremented before use, so the first generated call is
		// convertCollectionToVector_1. It is static, so numbering is shared across all instances.
		int count = getCollToVectCount();
		count++;
		setCollToVectCount(count);
		codeBlock.append("(").append("VectorTable").append(")").append("convertCollectionToVector_")
				.append(getCollToVectCount()).append("(");

		codeBlock.append(getComplexTypeGetterCode(attr.getUniqueKey(), generatedClassName, activityStepVarName));
		// Drops the final character of the appended getter code so it can sit inside the call's
		// parentheses.
		codeBlock.deleteCharAt(codeBlock.length() - 1);
		codeBlock.append(");");
		codeBlock.append(LINESEP);
		return codeBlock;
	}

	private StringBuffer convertCollectionToVector(Attribute attr, String activityStepVarName,
			String generatedClassName, StringBuffer codeBlock,String key) {

		convertComplexTypeCollectionToVector(attr, activityStepVarName, generatedClassName, codeBlock);
		// The call text is written first, and that is what advances the counter.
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

		// The text after the first ')' is taken as the bare value expression. For
		// "(String)x.get()" that is "x.get()". The instanceof branch is only used when the runtime
		// cast appears before that ')'.
		index = tmpBuffer.indexOf(')');
		tmpBuffer = tmpBuffer.substring(index + 1).trim();
		if (tmpBuffer.length() > 0 && str.indexOf(CodeGenUtil.getRuntimeCast(attr)) < index
				&& str.indexOf(CodeGenUtil.getRuntimeCast(attr)) != -1) {
			
			codeForBFUndefined.append("if (").append(tmpBuffer);
			codeForBFUndefined.append(" instanceof com.fennomex.bankfusion.core.BFUndefined ) {").append(LINESEP);
			codeForBFUndefined.append(LINESEP).append("state.storeDynamicData(\"").append(destAttr.getUniqueKey())
					.append("\", ");
			// A BFUndefined value is stored as is rather than through the runtime cast.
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
		for (tokenIndex = 3; tokenIndex <= (tokens.length - 1); tokenIndex++) {
			sBuilder.append(getNullChk(tempBuilder, tokens, tokenIndex));
		}
		// Every fragment from getNullChk ends in "!=null  && ", so cutting one character before
		// the last "&&" drops the trailing connector. At least four tokens are needed, or there is
		// no "&&" to cut at.
		return sBuilder.substring(0, sBuilder.lastIndexOf("&&") - 1);
	}

	private static String getNullChk(StringBuilder tempBuilder, String[] tokens, int lastIndex) {
		StringBuilder sBuilder = new StringBuilder(tempBuilder);
		int i = 3;
		// Builds the getter chain up to lastIndex. For tokens [a, b, root, x, y], lastIndex 3
		// gives "((Gen)step.getInTag("root")).getX()!=null" and lastIndex 4 gives
		// "...getX().getY()!=null".
		for (; i < (tokens.length - 1) && (i < lastIndex); i++) {
			sBuilder.append(".get").append(getAttrNameInCamelCase(tokens[i])).append("()");
		}
		sBuilder.append(".get").append(getAttrNameInCamelCase(tokens[i])).append("()!=null  && ");
		return sBuilder.toString();
	}

	private static String getAttrNameInCamelCase(String attrName) {
		// Only the first character is upper-cased, so "amount" becomes "Amount". An empty name
		// throws StringIndexOutOfBoundsException.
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
		String vectVarName = new StringBuffer().append(stepVarName).append(
				CodeGenUtil.rectifyVarName(key.toString())).toString();
        boolean firstTimeVect = true;
		// Paging tables are tagged with the step ID before any row is read.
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
				// Row-number and selection columns are never copied to destination attributes.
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
		// firstTimeVect is still true when no column was mapped. In that case only the optional
		// setStepID line is returned, with no if/else.
		if(!firstTimeVect){
			tempCodeBlock.append("UserDefinedFields userDefinedFields = new UserDefinedFields();");
			tempCodeBlock.append(LINESEP).append("populateUserDefinedFields(userDefinedFields,").append(vectVarName).append(");");
			tempCodeBlock.append(LINESEP).append("if(userDefinedFields.getUserDefinedFieldCount()>0){");
			tempCodeBlock.append(LINESEP).append("state.storeUdfData(userDefinedFields.getAssociatedBoName().toUpperCase()+CommonConstants.CUSTOM_PROP,userDefinedFields); }");
			tempCodeBlock.append(LINESEP);
			tempCodeBlock.append(LINESEP).append(" }");
			tempBuffer.append(LINESEP).append(" }");
			// The else-branch goes after the if-block's closing brace.
			tempCodeBlock.append(tempBuffer);
			tempBuffer = null;
		}
		return tempCodeBlock;
	}

}
