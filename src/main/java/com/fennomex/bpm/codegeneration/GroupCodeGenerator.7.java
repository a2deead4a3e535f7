package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.bpdesigner.messaging.MessageDescriptorWrapper;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.attributes.Attribute;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import org.eclipse.jdt.core.IProblemRequestor;

/**
 * Builds Java source text into caller-supplied StringBuffers: set-tag calls on an activity step,
 * getter chains into generated classes, and collection-to-vector conversion calls. Several flags
 * and the mapping table are static, so they are shared by every instance.
 */
public class GroupCodeGenerator implements IProblemRequestor {
	private Attribute mappedParentAttr;

	public static final String LINESEP = System.getProperty("line.separator");

	private boolean mapEisCollectionBftcVector;

	private static boolean hiddenTagFlag = false;

	private boolean supportDefaultDataTypeElements = true;

	private static HashMap<String, Integer> collToVecMapInfo = null;

	private static final HashMap<String, Object[]> MAPPING_INFO = new HashMap<String, Object[]>();

	private void generateAnyTypeEISTagCode(StringBuffer codeBlock, Map msgAttrMap, String activityStepVarName,
			MessageDescriptorWrapper mdWrapper, String stepVarName, Attribute attrCurrentActivity) {
		boolean isRootLevelMapping = false;
		// A mapped root attribute marks the whole subtree as root-level, so its children emit
		// setters even if they are not mapped themselves.
		if (msgAttrMap.containsKey(attrCurrentActivity.getUniqueKey())) {
			isRootLevelMapping = true;
		}
		if (attrCurrentActivity.isHidden()) {
			// A hidden attribute with no "393" property produces no code, because "393" supplies
			// the class name used in the generated cast.
			if (attrCurrentActivity.getProperty("393") == null) {
				return;
			}
			String attrGeneratedClassName = attrCurrentActivity.getProperty("393").toString();
			generateSetEISTagValueCode(msgAttrMap, attrCurrentActivity, attrGeneratedClassName, codeBlock, activityStepVarName,
					isRootLevelMapping, attrCurrentActivity, mdWrapper, stepVarName);
		} else if (mappedParentAttr != null && DataType.COMPLEX.equals(mappedParentAttr.getDataType())) {
			mappedParentAttr.getProperty("293");
			Hashtable attrs = (Hashtable) mappedParentAttr.getProperty("006");
			Enumeration enumeration = attrs.keys();
			boolean flag = false;
			// If any child of the mapped parent is a collection, no code is generated for the
			// parent.
			while (enumeration.hasMoreElements()) {
				Object key = enumeration.nextElement();
				Attribute srcAttr = (Attribute) attrs.get(key);
				if (srcAttr.isCollection()) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				String attrGeneratedClassName = mappedParentAttr.getProperty("393").toString();
				generateSetEISTagValueCode(msgAttrMap, mappedParentAttr, attrGeneratedClassName, codeBlock, activityStepVarName,
						isRootLevelMapping, mappedParentAttr, mdWrapper, stepVarName, attrCurrentActivity);
			}
		}
	}

	/**
	 * Returns the first vararg, or null when none was passed. Callers pass zero or one.
	 */
	private Attribute getCurrentActivityAttribute(Attribute... attr) {
		if (attr.length > 0) {
			return attr[0];
		}
		return null;
	}

	/**
	 * Recursive. A complex attribute that is not a collection descends into its children and
	 * carries isRootLevelMapping down. Any other attribute emits a set call when its key is mapped
	 * or when an ancestor was mapped at root level.
	 */
	private void generateSetEISTagValueCode(Map msgAttrMapTable, Attribute attr, String generatedClassName, StringBuffer codeBlock,
			String activityStepVarName, boolean isRootLevelMapping, Attribute attrParent, MessageDescriptorWrapper wrapper,
			String stepVarName, Attribute... attrCurrent) {
		String toAppend = "";
		boolean tempHiddenFlag = false;
		DataType dataType = BPDUtil.getExpressionlessType(attr);
		// non-collection complex types are descended into child by child
		if (dataType.equals(DataType.COMPLEX) && (!dataType.equals(DataType.COMPLEX) || attr.getMaxOccurs() <= 1 && attr.getMaxOccurs() != -1)) {
			if (msgAttrMapTable.containsKey(attr.getUniqueKey())) {
				isRootLevelMapping = true;
			}
		} else {
			Attribute currentActivityAttr = getCurrentActivityAttribute(attrCurrent);
			String key = attr.getUniqueKey();
			String parsedMessageInputTag = mappedParsedKeyValue(wrapper, key);
			Attribute destAttr = null;
			Hashtable bfVectorInputTag = (Hashtable) wrapper.getProperty("019");
			if (null != parsedMessageInputTag) {
				String screenInputTag = null;
				screenInputTag = CodeGenUtil.getScreenInputHiddenTag(parsedMessageInputTag, (Hashtable) wrapper
						.getProperty("019"));

				// An empty screen tag means no hidden-vector match, so the lookup falls back to
				// the "044" form of the message input tag.
				if (screenInputTag.length() > 0) {
					destAttr = (Attribute) bfVectorInputTag.get(screenInputTag);
				} else {
					String parsedValue = BPDUtil.parseUniqueKey(parsedMessageInputTag, "044");
					destAttr =(Attribute)bfVectorInputTag.get(parsedValue);
				}
			}
			if (collToVecMapInfo.containsKey(key)) {
				tempHiddenFlag = true;
			} else {
				tempHiddenFlag = false;
			}
			// The static hiddenTagFlag is used once: it is cleared after one conversion method is
			// made, so later attributes go through the normal set-tag path.
			if (hiddenTagFlag && destAttr != null && destAttr.getDataType().equals(DataType.VECTOR) && tempHiddenFlag) {
				Hashtable BFVectorInputTag = (Hashtable) wrapper.getProperty("019");
				Iterator iterator = BFVectorInputTag.keySet().iterator();
				Object destKey = null;
				while (iterator.hasNext()) {
					destKey = iterator.next();
					Attribute destAttribute = (Attribute) BFVectorInputTag.get(destKey);
					// The shared counter is saved and restored so the method is made with the
					// number recorded for this key without moving the running count.
					int tempCount = getCollToVectCount();
					setCollToVectCount(((Integer) collToVecMapInfo.get(key)).intValue());
					createCollectionToVectorMethod(attr, destAttribute, key);
					setCollToVectCount(tempCount);
					hiddenTagFlag = false;
					// Only the first entry of the Hashtable's iteration is used. The method then
					// returns without emitting a set call.
					codeBlock.append(LINESEP);
					return;
				}
			}

			if (msgAttrMapTable.containsKey(key) || isRootLevelMapping == true) {
				codeBlock.append(LINESEP);
				// Emits "<step>.setInTag(" or "<step>.setOutTag(". The tag name and the getter
				// expression follow as arguments.
				codeBlock.append(activityStepVarName).append(".").append("set");

				// "In" is chosen when property "080" equals "019" or when the parent is hidden.
				if ("019".equals(attr.getProperty("080")) || attrParent.isHidden()) {
					codeBlock.append("In");
				} else {
					codeBlock.append("Out");
				}
				codeBlock.append("Tag(\"");
				// Hidden parents use the full unique key as the tag name. Other parents use a
				// parsed form, prefixed with the current activity's name when one is given.
				if (attrParent.isHidden()) {
					codeBlock.append((currentActivityAttr != null) ? currentActivityAttr.getUniqueKey() : attr.getUniqueKey());
				} else {
					if (currentActivityAttr != null) {
						String temp = BPDUtil.parseUniqueKey(attr.getUniqueKey(), "044");
						toAppend = currentActivityAttr.getName() + ":" + temp;
						codeBlock.append(toAppend);
					} else {
						codeBlock.append(BPDUtil.parseUniqueKey(attr.getUniqueKey(), "394"));
					}
				}
				codeBlock.append("\", ");
				if (attrParent.isHidden()) {
					if (parsedMessageInputTag == null && isRootLevelMapping == true && attr.getDataType().equals(DataType.COMPLEX)) {
						parsedMessageInputTag = CodeGenUtil.getScreenInputHiddenTagFromMap(key, (Hashtable) wrapper.getProperty("022"),
								(Hashtable) wrapper.getProperty("019"), true, MAPPING_INFO);
						if (parsedMessageInputTag != null && parsedMessageInputTag.length() > 0) {
							destAttr = (Attribute) bfVectorInputTag.get(parsedMessageInputTag);
						}
						if (destAttr != null) {
							// The count is raised before appending, so each generated call gets a
							// new suffix: a count of 2 yields "convertCollectionToVector_3(".
							int count = getCollToVectCount();
							count++;
							setCollToVectCount(count);
							codeBlock.append("(").append("VectorTable").append(")").append("convertCollectionToVector_").append(
									getCollToVectCount()).append("(");
							codeBlock.append(getComplexTypeHiddenGetterCode(attr.getUniqueKey(), generatedClassName,
									activityStepVarName, attrParent));
							// Drop the getter's trailing ';'
							codeBlock.deleteCharAt(codeBlock.length() - 1);
							// Closes the conversion call and then the set call.
							codeBlock.append(");");
							codeBlock.append(LINESEP);
							createCollectionToVectorMethod(attr, destAttr, key);
							if (MAPPING_INFO.get(parsedMessageInputTag) != null) {
								codeBlock.append(generateGetPagingState(MAPPING_INFO.get(parsedMessageInputTag),
										(currentActivityAttr != null ? currentActivityAttr.getUniqueKey() : attr.getUniqueKey()),
										activityStepVarName));
							}
						} else {
							codeBlock.append(getComplexTypeHiddenGetterCode(attr.getUniqueKey(), generatedClassName,
									activityStepVarName, attrParent));
						}
					} else {
						codeBlock.append(getComplexTypeHiddenGetterCode(attr.getUniqueKey(), generatedClassName,
								activityStepVarName, attrParent));
					}
				} else {
					// An EIS collection (maxOccurs above 1, or -1 for unbounded) whose destination
					// is a VECTOR is handed to the vector-mapping path instead of a plain getter.
					if (destAttr != null && attr.getDataType().equals(DataType.COMPLEX) && (attr.getMaxOccurs() > 1 || attr.getMaxOccurs() == -1) && destAttr.getDataType().equals(DataType.VECTOR)) {

						eisCollectiontoBftcVectorMapping(attr, generatedClassName, codeBlock, activityStepVarName, wrapper,
								stepVarName, key);
					} else if (parsedMessageInputTag == null && isRootLevelMapping == true && attr.getDataType().equals(DataType.COMPLEX)) {
						parsedMessageInputTag = CodeGenUtil.getScreenInputHiddenTagFromMap(key, (Hashtable) wrapper.getProperty("022"),
								(Hashtable) wrapper.getProperty("019"), false, MAPPING_INFO);
						if (parsedMessageInputTag != null && parsedMessageInputTag.length() > 0) {
							destAttr = (Attribute) bfVectorInputTag.get(parsedMessageInputTag);
						}
						if (destAttr != null) {
							int count = getCollToVectCount();
							count++;
							setCollToVectCount(count);
							codeBlock.append("(").append("VectorTable").append(")").append("convertCollectionToVector_").append(
									getCollToVectCount()).append("(");
							codeBlock.append(getComplexTypeGetterCode(attr.getUniqueKey(), generatedClassName, activityStepVarName));
							// Drop the getter's trailing ';'
							codeBlock.deleteCharAt(codeBlock.length() - 1);
							codeBlock.append(");");
							codeBlock.append(LINESEP);
							createCollectionToVectorMethod(attr, destAttr, key);
							if (MAPPING_INFO.get(parsedMessageInputTag) != null) {
								codeBlock.append(generateGetPagingState(MAPPING_INFO.get(parsedMessageInputTag),
										(currentActivityAttr != null) ? toAppend : BPDUtil.parseUniqueKey(attr.getUniqueKey(), "394"),
										activityStepVarName));
							}
						} else {
							codeBlock.append(getComplexTypeGetterCode(attr.getUniqueKey(), generatedClassName, activityStepVarName));
						}
					} else if (currentActivityAttr != null) {

						StringBuffer uniqueID = new StringBuffer();
						uniqueID.append(attr.getProperty("027")).append(":").append(attr.getProperty("080")).append(":").append(
								toAppend);
						codeBlock.append(getComplexTypeGetterCode(uniqueID.toString(), generatedClassName, activityStepVarName));
					} else {
						codeBlock.append(getComplexTypeGetterCode(attr.getUniqueKey(), generatedClassName, activityStepVarName));
					}
				}
				// For non-complex attributes with no message input tag, the name of the attribute
				// held under "394" is used, or "" when that is absent.
				if ((parsedMessageInputTag == null || "".equalsIgnoreCase(parsedMessageInputTag))
						&& !(attr.getDataType().equals(DataType.COMPLEX))) {
					parsedMessageInputTag = (attr.getProperty("394") != null) ? ((Attribute) attr.getProperty("394")).getName()
							: "";
				}

				// An empty tag emits no EIS-to-message code and leaves mapEisCollectionBftcVector
				// unchanged.
				if (!"".equalsIgnoreCase(parsedMessageInputTag)) {
					String eisTag = BPDUtil.parseUniqueKey(attr.getUniqueKey(), "394");
					if (attrParent.isHidden()) {
						eisTag = attr.getUniqueKey();
					}
					if (currentActivityAttr != null) {
						codeBlock.append("\n");
						codeBlock.append(buildEISToMessageCode(stepVarName, (String) wrapper.getProperty("004"), currentActivityAttr.getName(),
								currentActivityAttr.getName() + ":" + BPDUtil.parseUniqueKey(attr.getUniqueKey(), "044")));
					} else {
						codeBlock.append("\n");
						codeBlock.append(buildEISToMessageCode(stepVarName, (String) wrapper.getProperty("004"), parsedMessageInputTag,
								eisTag));
					}
					mapEisCollectionBftcVector = true;
				}

				codeBlock.append(LINESEP);
				return;
			}
		}
		// Reached for non-collection complex types and for unmapped attributes. An attribute with
		// no "006" children ends the recursion.
		Hashtable childAttrs = (Hashtable) attr.getProperty("006");
		if (childAttrs == null || childAttrs.isEmpty()) {
			return;
		}
		Enumeration enumeration = childAttrs.keys();
		while (enumeration.hasMoreElements()) {
			Attribute child = (Attribute) childAttrs.get(enumeration.nextElement());
			generateSetEISTagValueCode(msgAttrMapTable, child, generatedClassName, codeBlock, activityStepVarName,
					isRootLevelMapping, attrParent, wrapper, stepVarName, attrCurrent);
		}
	}

	private void eisCollectiontoBftcVectorMapping(Attribute attr, String generatedClassName, StringBuffer codeBlock,
			String activityStepVarName, MessageDescriptorWrapper mdWrapper, String stepVarName, String key) {
		Attribute destAttr = null;
		convertComplexTypeCollectionToVector(attr, activityStepVarName, generatedClassName, codeBlock);
		mapEisCollectionBftcVector = true;
		if (MAPPING_INFO.get(attr.getUniqueKey()) != null) {
			codeBlock.append(generateGetPagingState(MAPPING_INFO.get(attr.getUniqueKey()), (String) attr.getProperty("422"),
					activityStepVarName));
		}
		String parsedMessageInputTag = mappedParsedKeyValue(mdWrapper, key);
		Hashtable bfVectorInputTag = (Hashtable) mdWrapper.getProperty("019");
		String eisTag = BPDUtil.parseUniqueKey(attr.getUniqueKey(), "394");
		codeBlock.append(buildEISToMessageCode(stepVarName, (String) mdWrapper.getProperty("004"), parsedMessageInputTag, eisTag));
		if (parsedMessageInputTag != null) {
			String screenInputTag = CodeGenUtil
			.getScreenInputHiddenTag(parsedMessageInputTag, (Hashtable) mdWrapper.getProperty("019"));
			if (screenInputTag.length() > 0) {
				destAttr = (Attribute) bfVectorInputTag.get(screenInputTag);
			} else {
				String parsedValue = BPDUtil.parseUniqueKey(parsedMessageInputTag, "044");
				destAttr =(Attribute)bfVectorInputTag.get(parsedValue);
			}
		}

		if (destAttr != null) {
			createCollectionToVectorMethod(attr, destAttr, key);
		}
	}

	/**
	 * Returns the key in the "022" table whose value list contains the given key, or null if none
	 * does. Keys containing "_HiddenVector_" after their first character are searched first. When
	 * several lists hold the key, the first one in Hashtable iteration order wins.
	 */
	private String mappedParsedKeyValue(MessageDescriptorWrapper mdWrapper, String key) {
		Hashtable mappingTable = (Hashtable) mdWrapper.getProperty("022");
		Set<String> keys = mappingTable.keySet();
		final String HIDDEN_VECTOR = "_HiddenVector_";
		Set<String> hiddenkeys = mappingTable.keySet();
		String messageInputkey = null;
		for (String htKey : hiddenkeys) {
			if (htKey.indexOf(HIDDEN_VECTOR) > 0) {
				ArrayList<String> mappingValues = (ArrayList) mappingTable.get(htKey);
				if (mappingValues.contains(key)) {
					messageInputkey = htKey;
					break;
				}
			}
		}
		if (messageInputkey == null) {
			for (Iterator keyIterator = keys.iterator(); keyIterator.hasNext();) {
				String htKey = (String) keyIterator.next();
				ArrayList<String> mappingValues = (ArrayList) mappingTable.get(htKey);
				if (mappingValues.contains(key)) {
					messageInputkey = htKey;
					break;
				}
			}
		}
		return messageInputkey;
	}

	/**
	 * The unique key is colon-separated with at least three tokens. Token 1 equal to "019" selects
	 * getInTag, token 2 is the tag name, and each later token adds a getter. For "x:019:Tag:a:b"
	 * the result reads getInTag("Tag") followed by getters for a and b.
	 */
	private String getComplexTypeGetterCode(String uniqueKey, String generatedClassName, String activityStepVarName) {

		String complexAttrPath = (String) uniqueKey;

		String[] tokens = complexAttrPath.split(":");
		boolean isInputTag = "019".equals(tokens[1]);
		StringBuffer getCode = new StringBuffer();
		StringBuffer firstVal = null;
		getCode.append("((").append(generatedClassName).append(")").append(activityStepVarName).append(".").append("get");
		if (isInputTag) {
			getCode.append("In");
		} else {
			getCode.append("Out");
		}
		getCode.append("Tag(\"");

		// A blank tag-name token means token 3 is the tag itself, so no getter chain is built and
		// at least four tokens are needed.
		if ("".equals(tokens[2].trim())) {
			getCode.append(tokens[3]).append("\")");
			getCode.append("));");
			return getCode.toString();
		}
		getCode.append(tokens[2]).append("\")");

		getCode.append(")");
		StringBuffer tempVal = null;
		// firstVal holds the cast getter without the leading "(". The null-check branch extends it
		// token by token to build one "!= null" test per level.
		firstVal = new StringBuffer(getCode);

		getCode.insert(0, "(");
		for (int i = 3; i < tokens.length; i++) {
			tempVal = new StringBuffer();
			tempVal.append(".get").append(getAttrNameInCamelCase(tokens[i])).append("()");
			// With default data-type elements off, every level of the chain is guarded by a null
			// check and wrapped in a ternary that yields null when any level is missing.
			if (supportDefaultDataTypeElements == false && i == tokens.length - 1 && tokens.length == 4)
				break;
			if (supportDefaultDataTypeElements == false && i == tokens.length - 1) {
				getCode.deleteCharAt(getCode.length() - 1);
				getCode.deleteCharAt(getCode.length() - 1);
				break;
			}
			if (supportDefaultDataTypeElements == false) {
				firstVal.append(tempVal);
				if (i == 3) {
					getCode.insert(0, "(");
					getCode.append(tempVal).append("!=null)&&");
				} else {
					getCode.append("\n").append("(").append(firstVal).append("!=null)&&");

				}
			} else {
				getCode.append(tempVal);
			}
		}
		if (supportDefaultDataTypeElements == false) {
			if (tokens.length == 4)
				getCode.append("!=null");
			getCode.append(" ?(((").append(generatedClassName).append(")").append(activityStepVarName).append(".").append("get").append(
					"In").append("Tag(\"").append(tokens[2]).append("\")");
			getCode.insert(0, "(");
			getCode.append(")");
			for (int i = 3; i < tokens.length; i++) {
				getCode.append(".get").append(getAttrNameInCamelCase(tokens[i])).append("()");
			}
			getCode.append(") :  null)");
		}
		getCode.append("));");
		return getCode.toString();
	}

	/**
	 * Emits one setter statement per child, each followed by a line separator. Collection children
	 * that BPDUtil reports as invalid are skipped. Returns the buffer text unchanged when there
	 * are no children.
	 */
	private String getComplexTypeSetterCode(StringBuffer getCode, String generatedClassName, String activityStepVarName,
			Attribute attrParent) {
		Hashtable childAttrs = (Hashtable) attrParent.getProperty("006");
		if (childAttrs == null || childAttrs.isEmpty()) {
			return getCode.toString();
		}

		Enumeration enumeration = childAttrs.keys();
		while (enumeration.hasMoreElements()) {
			Attribute childAttr = (Attribute) childAttrs.get(enumeration.nextElement());
			if (childAttr.isCollection() && BPDUtil.isInvalidCollection(childAttr)) {
				continue;
			}
			getComplexTypeChildSetterCode(childAttr.getUniqueKey(), getCode, generatedClassName, activityStepVarName, childAttr);
			getCode.append(LINESEP);
		}

		return getCode.toString();
	}

	private String getComplexTypeChildSetterCode(String uniqueKey, StringBuffer getCode, String generatedClassName,
			String activityStepVarName, Attribute childAttr) {
		String complexAttrPath = uniqueKey;
		String[] tokens = complexAttrPath.split(":");
		boolean isInputTag = "019".equals(tokens[1]);
		if (childAttr.isCollection()) {
			// The setter runs only when stepInputTags holds a value under the "394" form of the
			// child's key.
			getCode.append("if(null != stepInputTags.get(\"").append(BPDUtil.parseUniqueKey(childAttr.getUniqueKey(), "394")).append(
					"\")){(((");
			getCode.append(generatedClassName).append(")").append(activityStepVarName).append(".").append("get");
			if (isInputTag) {
				getCode.append("In");
			} else {
				getCode.append("Out");
			}
			getCode.append("Tag(\"");
			getCode.append(tokens[2]).append("\")");
			getCode.append("))");
			int loop = 3;
			// Tokens 3 up to the next-to-last become getters, and the last token becomes the
			// setter. For "x:019:Tag:a:b" the chain is getInTag("Tag"), then a getter for a, then
			// a setter for b.
			for (; loop < tokens.length - 1; loop++) {
				getCode.append(".get").append(getAttrNameInCamelCase(tokens[loop])).append("()");
			}

			getCode.append(".set").append(getAttrNameInCamelCase(tokens[loop])).append("(");
			if (childAttr.isCollection()) {
				getCode.append(convertVectorToCollection(childAttr, childAttr));
			} else {
				getCode.append("Utils.get").append(BPDUtil.getExpressionlessType(childAttr)).append("Value(");
				getCode.append("(stepInputTags.get(\"");
				if (childAttr.isHidden()) {
					getCode.append(childAttr.getUniqueKey());
				} else {
					getCode.append(BPDUtil.parseUniqueKey(childAttr.getUniqueKey(), "394"));
				}
				getCode.append("\"))))");
			}
			getCode.append(";}");
		} else {
			// Non-collection children are complex, so the method recurses through their own
			// children.
			getComplexTypeSetterCode(getCode, generatedClassName, activityStepVarName, childAttr);
		}
		return getCode.toString();
	}

}
