package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import org.eclipse.jdt.core.IProblemRequestor;

/**
 * This Class provides methods to generate the new Group Interfaces
 * 
 */
@SuppressWarnings(value = { "unchecked", "serial", "unused", "restriction" })
public class GroupCodeGenerator implements IProblemRequestor {

    public static final String LINESEP = System.getProperty("line.separator");

    private HashMap vectorToCollCodeList = new HashMap();

    private static HashMap collToVectorCodeList = new HashMap();

    private static boolean hiddenTagFlag = false;

    private final HashMap<String, Attribute> anyTypeDataTypeMap = new HashMap<String, Attribute>();

    private boolean supportDefaultDataTypeElements = true;    

    private static String anyTypeComplexTypeName = "";

    private static void initializeInnerComplexTypes(StringBuffer vectorToCollCode, String varAttrName, Attribute collAttribute) {

        // A TreeMap keeps the prefixes sorted, and a prefix sorts before its own extensions ("a_"
        // before "a_b_"). So each parent object is constructed before the setters that reach
        // through it.
        TreeMap complexTypeToClassMap = new TreeMap();
        Object childAttributes = collAttribute.getProperty("006");
        if (childAttributes != null) {
            String parentAttrName = (String) collAttribute.getProperty("004") + '_';
            complexTypeToClassMap.put(parentAttrName, collAttribute.getProperty("393"));
            populateComplexTypeClassNames(childAttributes, complexTypeToClassMap, parentAttrName);
        }
        String type = null;
        String methodName = null;
        String className = null;
        for (Iterator compToCollectionItr = complexTypeToClassMap.keySet().iterator(); compToCollectionItr.hasNext();) {
            type = (String) compToCollectionItr.next();
            methodName = getSetterCodeForVector(type);
            className = (String) complexTypeToClassMap.get(type);
            // Emits one statement per prefix, for example varAttrName.get…().setB(new <property
            // 393 of that node>()).
            vectorToCollCode.append(LINESEP).append("\t").append(varAttrName + '.' + methodName + "(new " + className + "(").append("));");
        }

    }

    private static void populateComplexTypeClassNames(Object attrs, TreeMap complexTypeToClassMap, String parentAttrName) {
        if (attrs instanceof Hashtable) {
            Hashtable childAttrs = (Hashtable) attrs;
            Enumeration childEnum = childAttrs.elements();
            Attribute childAttr = null;
            while (childEnum.hasMoreElements()) {
                childAttr = (Attribute) childEnum.nextElement();
                if (DataType.COMPLEX.equals(childAttr.getDataType())) {
                    Object childAttributes = childAttr.getProperty("006");
                    if (childAttributes != null) {
                        parentAttrName += (String) childAttr.getProperty("004") + "_";
                        complexTypeToClassMap.put(parentAttrName, childAttr.getProperty("393"));
                        populateComplexTypeClassNames(childAttributes, complexTypeToClassMap, parentAttrName);

                        // step back to the enclosing prefix before the next sibling
                        if (parentAttrName.indexOf("_") > 0) {
                            // For "a_b_" this cut gives "a_b" and the next one gives "a_". A
                            // single segment such as "b_" falls through to "".
                            parentAttrName = parentAttrName.substring(0, parentAttrName.lastIndexOf("_"));
                            if (parentAttrName.indexOf("_") > 0) {
                                parentAttrName = parentAttrName.substring(0, parentAttrName.lastIndexOf("_") + 1);
                            } else {
                                parentAttrName = "";
                            }
                        }
                    }

                }
            }
        }
    }

    private static String getSetterCodeForVector(String name) {
        StringBuffer methodName = new StringBuffer();
        // split drops trailing empty strings, so "order_line_" yields ["order","line"]. That
        // becomes "get" + camel("order") + "()." followed by "setLine".
        String[] names = name.split("_");
        int count = 0;
        String localName = null;
        for (; count < names.length - 1; count++) {
            localName = names[count];
            methodName.append("get").append(getAttrNameInCamelCase(localName)).append("().");
        }
        localName = names[count];
        // The last segment must be non-empty, because substring(0, 1) throws on an empty string.
        methodName.append("set").append(localName.substring(0, 1).toUpperCase() + localName.substring(1));

        return methodName.toString();
    }

    private static void getChildren(Attribute childAttr, Hashtable<String, Attribute> baseAttributes, String parentAttrName) {
        Object childAttributes = childAttr.getProperty("006");
        if (childAttributes != null) {
            parentAttrName = (String) childAttr.getProperty("004") + '_';
            BPDUtil.getChildren(childAttributes, baseAttributes, parentAttrName);
            parentAttrName = "";
        }
    }

    private void createVectorToCollectionMethod(Attribute vectorTable, Attribute collAttribute) {
        this.vectorToCollCodeList.put(getVectToCollCount(), getVectorToCollectionMethodBody(vectorTable, collAttribute));
    }

    /**
     * This will generate code which sets collection elements in vector
     * 
     * @param attr -
     *                Attribute which has source DataType
     * @param destAttr -
     *                Attribute which has destination DataType
     */
	protected void createCollectionToVectorMethod(Attribute attr,
			Attribute destAttr, String mappedKey) throws BankFusionException {
		createCollectionToVectorMethod(attr, destAttr, mappedKey,
				this.anyTypeDataTypeMap, "convertCollectionToVector", false, this.supportDefaultDataTypeElements); 
	}    

	protected static void createCollectionToVectorMethod(Attribute attr,
			Attribute destAttr, String mappedKey,
			HashMap<String, Attribute> anyTypeDataTypeMap, String methodName,
			boolean isSubProcess, boolean supportDefaultDataTypeElements) throws BankFusionException {

		String vectorTableClass = "VectorTable";
		String vectorTableObj = "vectorTable";
		String rowTable = "rowTable";
		String IDValue = "";
		Attribute mappedAttr;
		HashMap extensionSchemaMap = new HashMap();
		StringBuffer collToVectorFirstLineCode;
		StringBuffer collToVectorBodyCode;
		StringBuffer collToVectorCode;

		if(destAttr.getProperty("502")!= null){
			extensionSchemaMap = (HashMap) destAttr.getProperty("502");
		}
		Hashtable destAttrList = (Hashtable) destAttr.getProperty("006");
		String attrPath = BPCodeGenHelper.getAttrOnlyPath(mappedKey);
		if (attrPath != null && attrPath.startsWith(" :")) {
			attrPath = attrPath.substring(BPCodeGenHelper
					.getSecondColonPos(attrPath));
			attrPath = attrPath.substring(attrPath.indexOf(':') + 1);
		}
		mappedAttr = BPDUtil.getMatchingComplexAttribute(attr, attrPath);
		// If the path does not resolve to a complex attribute, the whole source attribute is used
		// instead.
		if (mappedAttr == null || !mappedAttr.getDataType().equals(DataType.COMPLEX)) {
			mappedAttr = attr;
		}
		Hashtable srcAttrChildList = (Hashtable) mappedAttr
				.getProperty("006");

		// The value is emitted as the element type of the generated array parameter. When property
		// 393 is absent, anyTypeDataTypeMap must hold the attribute's unique key, or this throws
		// NullPointerException.
		String varParamName = mappedAttr.getProperty("393") != null ? mappedAttr
				.getProperty("393").toString()
				: anyTypeDataTypeMap.get(mappedAttr.getUniqueKey()).getProperty(
						"393").toString();

		collToVectorFirstLineCode = new StringBuffer(1000);
		collToVectorBodyCode = new StringBuffer(1000);
		collToVectorCode = new StringBuffer(2000);

		collToVectorBodyCode.append("\n").append(LINESEP).append(LINESEP).append(vectorTableClass)
				.append(" ").append(vectorTableObj).append("=").append("new")
				.append(" ").append(vectorTableClass).append("();").append("\n").append(LINESEP).append(LINESEP);

		// This opens a null guard on the parameter. It is closed by the extra brace appended when
		// the same flag is false, so the two checks must stay identical.
		if (!supportDefaultDataTypeElements) {
			collToVectorBodyCode.append(
					"if ( null != var_1_019_EndtagColl ){").append("\n");
		}
		
		collToVectorBodyCode.append(
						"for(int row = 0; row < var_1_019_EndtagColl.length ;"
								+ " row++) {").append("\n").append("\t").append("Hashtable ")
				.append(rowTable).append("=").append("new Hashtable();");
		if (destAttrList != null) {
			if (destAttrList.containsKey("BOID")) {
				IDValue = ((Attribute) destAttrList.get("BOID")).getName();
			}
		}
		
		if (srcAttrChildList == null
				&& DataType.JAVA_OBJECT.equals(attr.getDataType())) {
			srcAttrChildList = (Hashtable) anyTypeDataTypeMap.get(attr.getUniqueKey())
					.getProperty("006");
		}
		
		if (srcAttrChildList != null) {
			Attribute elementAttr;
			Hashtable srcAttrChild;
			boolean uppercase;

			for (Iterator iterator = srcAttrChildList.keySet().iterator(); iterator
					.hasNext();) {
				elementAttr = null;
				Object key = iterator.next();
				Object value = srcAttrChildList.get(key);
				if (value instanceof Attribute) {
					elementAttr = (Attribute) value;
					srcAttrChild = (Hashtable) elementAttr.getProperty("006");

					uppercase = false;

					if (srcAttrChild == null) {
						String propertyName = key.toString();
						boolean isAnyTypeMapping = isAnyTypeMapping(
								key.toString(), extensionSchemaMap);
						// A leaf is copied when the destination has its key, as given or
						// upper-cased, when it is the ID field, or when an extension schema key
						// ends with its name.
						if (((destAttrList != null) && (destAttrList
								.containsKey(key) || destAttrList
								.containsKey(propertyName.toUpperCase())))
								|| propertyName.equals(IDValue)
								|| propertyName.equalsIgnoreCase(IDValue)
								|| (hiddenTagFlag) || isAnyTypeMapping) {
							// Upper-casing applies to the row key only. The getter name is still
							// built from the original property name.
							if((destAttrList != null && destAttrList.containsKey(propertyName.toUpperCase())) || propertyName.equalsIgnoreCase(IDValue)) {
								uppercase = true;
							}
							if(elementAttr.getDataType().toString().equals("JAVA_OBJECT") && !extensionSchemaMap.isEmpty()){
								if(extensionSchemaMap != null){
									getCodeForCustomizedComplexAttribute(
											extensionSchemaMap,
											collToVectorBodyCode, elementAttr,
											propertyName);
								}								
							}else{
							getCodeForComplexAttribute(supportDefaultDataTypeElements, rowTable, IDValue,
									collToVectorBodyCode, elementAttr,
									propertyName, uppercase);
							}
							uppercase = false;
						} else {
							// Leaves missing from the destination are still emitted when they are
							// JAVA_OBJECT with property 517 set.
							if (elementAttr.getDataType().toString().equals("JAVA_OBJECT") &&
									(elementAttr.getProperty("517") != null && (Boolean)elementAttr.getProperty("517"))) {
									getCodeForComplexAttribute(supportDefaultDataTypeElements, rowTable, IDValue,
										collToVectorBodyCode, elementAttr,propertyName, uppercase);
							}
							
						}

					}else {
						for (Iterator subIterator = srcAttrChild.keySet()
								.iterator(); subIterator.hasNext();) {
							String propertyName = subIterator.next().toString();
							Attribute temp = (Attribute) srcAttrChild
									.get(propertyName);
							// JAVA_OBJECT children with property 517 absent or false take the
							// customized path, and every other child takes the inner complex path.
							if(temp.getDataType().toString().equals("JAVA_OBJECT") && 
									( temp.getProperty("517")== null || !(Boolean)temp.getProperty("517"))){
								genCodeForCustomizedInnerComplexAttr(destAttrList, temp,
										collToVectorBodyCode, rowTable, IDValue, (String)mappedAttr.getProperty("018"),
										extensionSchemaMap);
							}else{
								genCodeForInnerComplexAttr(destAttrList, temp,
										collToVectorBodyCode, rowTable, IDValue, (String)mappedAttr.getProperty("018"),
										extensionSchemaMap);
							}
							collToVectorBodyCode.append(LINESEP).append("\t");
						}
					}

				}
			}
		}
		 
		int count = -1;
		if(isSubProcess) {
			count = CodeGenUtil.getCollToVectMethodSubProcessCount();
		} else {
			count = getCollToVectCount();
		}

		// For example, "private Object convertCollectionToVector_3(Cls[] var_1_019_EndtagColl){".
		collToVectorFirstLineCode.append(LINESEP).append("private Object "
				+ methodName + '_').append(count).append("(").append(
				varParamName).append("[] var_1_019_EndtagColl){");

		collToVectorCode.append(collToVectorFirstLineCode).append(
				collToVectorBodyCode);
		// Runs once per row, inside the for loop, because the row loop's brace is only closed
		// after this.
		collToVectorCode.append("\n").append(vectorTableObj).append(
				".addAll(new ").append(vectorTableClass).append("(").append(
				rowTable).append("));");
		// Together with the next brace, this closes the for loop and, when present, the null
		// guard. The brace count must match the openings above.
		if (!supportDefaultDataTypeElements) {
			collToVectorCode.append("\n").append('}');
		}
		collToVectorCode.append("\n").append('}');
		collToVectorCode.append(LINESEP).append(" return " + vectorTableObj + ';');
		collToVectorCode.append(LINESEP).append('}').append(LINESEP);

		if(isSubProcess) {
			HashMap prcessMap = CodeGenUtil.getCollToVectCodeSubProcessList();
			// Sub-process methods use the counter and map held by CodeGenUtil, not this class's
			// map.
			prcessMap.put(count,collToVectorCode);
			CodeGenUtil.setCollToVectCodeSubProcessList(prcessMap);
		} else {
			// collToVectorCodeList is static, so it is shared by every instance. A repeated count
			// overwrites the earlier method body.
			collToVectorCodeList.put(count, collToVectorCode);
		}
	}

	private static void getCodeForComplexAttribute(boolean supportDefaultDataTypeElements, String rowTable, String IDValue,
			StringBuffer collToVectorCode, Attribute temp, String propertyName,
			boolean uppercase) {
		collToVectorCode.append(LINESEP).append("\t").append(
				"if(var_1_019_EndtagColl[row].get").append(
				CodeGenUtil.getMethodNameFromColumn(propertyName))
				.append("() != null){");
		// For JAVA_OBJECT with 517 true, a UserDefinedFields value is spread into rowTable. Any
		// other value falls into the opened else, which is closed below.
		if(temp.getDataType().equals(DataType.JAVA_OBJECT) && temp.getProperty("517") != null && (Boolean)temp.getProperty("517")){
			collToVectorCode.append(LINESEP).append("Object columnData=var_1_019_EndtagColl[row].get")
			.append(CodeGenUtil.getMethodNameFromColumn(propertyName)).append("();");
			collToVectorCode.append(LINESEP).append("if (columnData instanceof UserDefinedFields) {");
			collToVectorCode.append(LINESEP).append("\tsetUDFFieldDataInVectorTable((UserDefinedFields)columnData, rowTable);");
			collToVectorCode.append(LINESEP).append("}else{");	
		}

		collToVectorCode.append(rowTable).append(".put(\"");

		// The ID value is stored twice, under "BOID" and under its own property name.
		if (propertyName.equalsIgnoreCase(IDValue)) {
			collToVectorCode.append("BOID").append("\", ").append(
					"var_1_019_EndtagColl[row].get").append(
					CodeGenUtil.getMethodNameFromColumn(propertyName)).append(
					"(").append("));").append(rowTable).append(".put(\"")
					.append(propertyName).append("\", ").append(
							"var_1_019_EndtagColl[row].get").append(
							CodeGenUtil.getMethodNameFromColumn(propertyName))
					.append("(").append("));");
		} else {

			if (uppercase) {
				collToVectorCode.append((propertyName).toUpperCase());
			} else {
				collToVectorCode.append(propertyName);
			}

			collToVectorCode.append("\", ").append(
					"var_1_019_EndtagColl[row].get").append(
					CodeGenUtil.getMethodNameFromColumn(propertyName)).append(
					"(").append("));");
		}
		
		if(temp.getDataType().equals(DataType.JAVA_OBJECT) && temp.getProperty("517") != null && (Boolean)temp.getProperty("517")){
			collToVectorCode.append('}');
		}
		
		// This closes the null check. The optional else below must follow it directly to bind to
		// that if.
		collToVectorCode.append('}');
		boolean pUndefined = temp.getProperty("358") != null ? (Boolean) temp.getProperty("358") : false; 
		
		// A missing value is stored as BFUndefined only for non-ID fields that are either optional
		// with defaults unsupported, or mandatory with property 358 true and a type accepted by
		// isValidType.
		if(!(propertyName.equals(IDValue)) &&  
				((temp.isOptional() && !supportDefaultDataTypeElements) 
					||
				(!temp.isOptional() && pUndefined && isValidType(temp.getDataType())))) {
			collToVectorCode.append(LINESEP).append("\t").append(
                    "else {").append(rowTable).append(".put(\"");
			if (uppercase) {
				collToVectorCode.append(propertyName.toUpperCase());
			} else {
				collToVectorCode.append(propertyName);
			}
			
			collToVectorCode.append("\", ").append(
                    "BFUndefined.getInstance());}");
		}
	
	}
	
	private static void getCodeForCustomizedComplexAttribute(HashMap extensionSchemaMap,
			StringBuffer collToVectorCode, Attribute temp, String propertyName) {
		Attribute mappedattr;
		Iterator itr = extensionSchemaMap.keySet().iterator();
		while(itr.hasNext()){
			Object keyvar = itr.next();
			if(keyvar.toString().equals(temp.getProperty("416")))
			{
				mappedattr = AttributeTypeFactory.getAttribute(extensionSchemaMap.get(keyvar).toString());
				String rootComplexTypeName = mappedattr.getName();
				// Keeps the text after the first colon, so "ns:Order" becomes "Order".
				rootComplexTypeName = rootComplexTypeName.substring(rootComplexTypeName.indexOf(':')+1, rootComplexTypeName.length());
				AttributeTypeFactory.createComplexChildAttribute(mappedattr, extensionSchemaMap.get(keyvar).toString());
				// The static field carries the class name into generateAnyTypeRootLevelCode and
				// its recursive calls. It is cleared afterwards so the next matching key reads its
				// own type.
				if("".equals(anyTypeComplexTypeName)){
					anyTypeComplexTypeName = mappedattr.getMetaData().get("393").toString();
				}				
				generateAnyTypeRootLevelCode(mappedattr,collToVectorCode,propertyName,rootComplexTypeName);
				anyTypeComplexTypeName = "";
			}
		}		
	}

	private static void generateAnyTypeRootLevelCode(Attribute mappedattr,
			StringBuffer collToVectorCode,String propertyName,String rootComplexTypeName) {

		Attribute tempAttr;
		Hashtable attributeList = (Hashtable)mappedattr.getProperty("006");
		String complexTypeName = mappedattr.getName().toString().substring(mappedattr.getName().toString().indexOf(":")+1,mappedattr.getName().toString().length());
		if(null != attributeList){
		 for(Object attributekey : attributeList.keySet()){
			tempAttr = (Attribute)attributeList.get(attributekey);	
			if(tempAttr.getDataType().equals(DataType.COMPLEX)){
				// Complex children are flattened. Their leaves are written with the same property
				// getter and root name.
				generateAnyTypeRootLevelCode(tempAttr,collToVectorCode,propertyName,rootComplexTypeName);
				continue;
			}
			String mappedAttrFullName = "";
			String mappedAttrName = "";
			if(mappedattr.getProperty("422") != null){
				mappedAttrFullName = mappedattr.getProperty("422").toString();
				// The text after the first colon is kept and the remaining colons become
				// underscores. For example, "ns:Order:Item" gives the row key prefix
				// "ORDER_ITEM_".
				mappedAttrName = mappedAttrFullName.substring(mappedAttrFullName.indexOf(':')+1, mappedAttrFullName.length());
				mappedAttrName = mappedAttrName.replace(":", "_");
			}else{
				mappedAttrName = complexTypeName;
			}			
			collToVectorCode.append(LINESEP).append("\t").append(
			"if(")
			.append("var_1_019_EndtagColl[row].get").append(
			CodeGenUtil.getMethodNameFromColumn(propertyName))
			.append("() != null){");
			// varName, complexVar and the lower-cased local are declared inside this leaf's own if
			// block. This lets several leaves repeat the names without clashing.
			collToVectorCode.append("Object varName = var_1_019_EndtagColl[row].get");
			collToVectorCode.append(CodeGenUtil.getMethodNameFromColumn(propertyName)).append("();").append(LINESEP);
			collToVectorCode.append(mappedattr.getMetaData().get("393").toString()).append(' ').
						append(complexTypeName.toLowerCase()).append(" = new ").
						append(mappedattr.getMetaData().get("393").toString()).append("();");
			collToVectorCode.append(LINESEP);
			collToVectorCode.append("if( varName instanceof ").append(anyTypeComplexTypeName).append(") {").append(LINESEP);
			
			collToVectorCode.append(anyTypeComplexTypeName).append(" complexVar = (").append(
					anyTypeComplexTypeName).append(")").append("varName;").append(LINESEP);
		
			String getcode = generateGetCode(rootComplexTypeName,mappedattr); 
			
			// The semicolon and brace close the instanceof block opened above.
			collToVectorCode.append(complexTypeName.toLowerCase()).append(" = (")
			.append(mappedattr.getMetaData().get("393").toString()).append(") complexVar").append(getcode).append(";}")
			.append(LINESEP);
			
			String getCode = BPCodeGenHelper.getCustomizeGetObjCode(complexTypeName+":"+tempAttr.getName());
			collToVectorCode.append("if(").append(getCode).append("!= null){").append(LINESEP);
			collToVectorCode.append("rowTable.put(\"").append(
					(mappedAttrName).toUpperCase()).append('_').append(tempAttr.getName()).append("\", ").append(
					getCode).append(");}}").append(LINESEP);			
		  }	
		}			
	}
	

	private static boolean isAnyTypeMapping(String key, HashMap extensionSchemaMap) {
		boolean flag =false;
		Set keySet = extensionSchemaMap.keySet();
		for (Object obj : keySet) {
			// This is a suffix match on each schema key. An empty map gives false.
			if(obj.toString().endsWith(key)){	
				flag = true;
				break;
			}
			
		}
		return flag;
	}

	private static String generateGetCode(String rootComplexTypeName,Attribute attr) {

			String getCode = "";
			// Without property 394 an empty string is returned, so the cast applies to complexVar
			// itself.
			if(attr.getProperty("394") != null){
				String key = attr.getProperty("394").toString();				
				if (key.endsWith(rootComplexTypeName)) {
					getCode = ".get" + getAttrNameInCamelCase(attr.getName())
							+ "()";
					return getCode;
				} else {
					// The path after the root name and its colon becomes a getter chain. Key
					// "ns:Order:Header:Addr" with root "Order" and property 416 "ns:Ship" gives
					// ".getHeader().getAddr().getShip()", with each name passed through
					// getAttrNameInCamelCase.
					String getPath = key.substring(key.indexOf(rootComplexTypeName)
							+ rootComplexTypeName.length() + 1, key.length());
					StringTokenizer tokens = new StringTokenizer(getPath, ":");
					while (tokens.hasMoreTokens()) {
						getCode = getCode.concat(
								"get" + getAttrNameInCamelCase(tokens.nextToken())
										+ "().");
					}
					String lookUp = attr.getProperty("416").toString();
					String currentObj = lookUp.substring(lookUp.indexOf(':')+1, lookUp.length());
					getCode = '.'+ getCode.concat("get"
							+ getAttrNameInCamelCase(currentObj) + "()");
					return getCode;
				}
			}				
		
		return getCode;
	}
}
