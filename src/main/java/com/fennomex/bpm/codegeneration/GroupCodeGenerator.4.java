package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bpm.codegeneration.providers.IStepCodeProvider;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import org.eclipse.jdt.core.IProblemRequestor;

public class GroupCodeGenerator implements IProblemRequestor {

    /**
     * The platform separator is used, so line endings in the generated source follow the host
     * system.
     */
    public static final String LINESEP = System.getProperty("line.separator");

    private final HashMap<String, Attribute> anyTypeDataTypeMap = new HashMap<String, Attribute>();
    /**
     * This flag decides null-check rules and is passed to every getter the class generates.
     */
    private boolean supportDefaultDataTypeElements = true;

    /**
     * This holds the names of fields that are set from the generated userDefinedFields object.
     * Entries are only ever appended here.
     */
    private static ArrayList<String> udfAnyTypeName = new ArrayList<String>();
    /**
     * This is keyed by destination unique key, and each value is a two-element array (see
     * getPagingInfoObj). It is static and so shared by all instances.
     */
    private static final HashMap<String, Object[]> MAPPING_INFO = new HashMap<String, Object[]>();

    // stores the paging info (sub-process step id expression and step id)
    // for every attribute the given attribute or its children are mapped to
    public static void addMappingInfo(Hashtable mapping, Attribute attr, String subProcess) {

        Hashtable propAttrs = new Hashtable();
        // This hashtable is used so that the sub-process level attributes are
        // mapped properly as well.
        propAttrs.put(attr.getName(), attr);
        // Nothing is recorded unless property 006 is present, not even for the attribute itself.
        if (attr.getProperty("006") != null) {
            // add sub-process level child attributes, if found
            propAttrs.putAll((Hashtable) attr.getProperty("006"));
            Enumeration propAttrsEnum = propAttrs.keys();
            String newKey;
            Attribute newAttr;

            while (propAttrsEnum.hasMoreElements()) {

                newKey = (String) propAttrsEnum.nextElement();
                newAttr = (Attribute) propAttrs.get(newKey);
                String newAttrUniqueKey = newAttr.getUniqueKey();
                ArrayList<Attribute> mappedAttributes = (ArrayList) mapping.get(newAttrUniqueKey);

                if (mappedAttributes != null) {
                    // Each destination receives the paging info of the top-level attribute, not of
                    // the child that mapped to it. A later call for the same destination key
                    // overwrites the earlier entry.
                    for (Attribute destinatnAttr : mappedAttributes) {
                        // store info regarding paging
                        MAPPING_INFO.put(destinatnAttr.getUniqueKey(), getPagingInfoObj(attr, subProcess));
                    }
                }
            }

        }
    }

    // returns array containing required paging info
    private static Object[] getPagingInfoObj(Attribute attr, String subPro) {
        // Slot 0 holds the sub-process step id expression, or stays null when subPro is null or
        // empty; slot 1 holds the step id. For example, subPro "2" gives
        // state.peekDynamicData("SubProcessStepId2").
        Object[] pagingData = new Object[2];
        if (subPro != null && !subPro.isEmpty()) {
            pagingData[0] = "state.peekDynamicData(\"SubProcessStepId" + subPro + "\")";
        }
        pagingData[1] = attr.getStepID();
        return pagingData;
    }

    /**
     * This produces a single-line if statement. For vectorName "V", no EIS variable and step id 5
     * it gives: if (state.peekDynamicData("V") instanceof VectorTable) {getPagingStep("5",
     * (VectorTable)state.peekDynamicData("V") , state );}
     */
    private String generateGetPagingState(Object[] pagingInfo, String vectorName, String eisActivityStepVarName) {
        StringBuilder pagingState = new StringBuilder();
        StringBuilder vectTable = new StringBuilder();
        Object stepId = pagingInfo[1];
        pagingState.append("if (");

        // With no EIS activity variable the table is read from the state's dynamic data; otherwise
        // it comes from that variable's getInTag.
        if (eisActivityStepVarName == null) {
            vectTable.append("state.peekDynamicData(").append("\"").append(vectorName).append("\"").append(")");
        } else {
            vectTable.append(eisActivityStepVarName).append(".get").append("InTag(\"").append(vectorName).append(
                    "\")");
        }

        // With a sub-process expression, the generated code also checks that expression for null
        // and passes its value; the step id in slot 1 is not used. Otherwise the step id is quoted
        // as a string literal and must not be null.
        if (pagingInfo[0] != null) {
            pagingState
                    .append(vectTable)
                    .append(" instanceof VectorTable && ").append(pagingInfo[0]).append(" != null )").append("{")
                    .append("getPagingStep(").append(pagingInfo[0]).append(", ").append("(VectorTable)").append(
                            vectTable).append(" , state );}");
        } else {
            pagingState.append(vectTable).append(" instanceof VectorTable").append(") {").append("getPagingStep(")
                    .append("\"").append(stepId.toString()).append("\"").append(", ").append("(VectorTable)").append(
                            vectTable).append(" , state );}");
        }
        return pagingState.toString();
    }

    /**
     * Method to get the loop mapping for the atom with given parameters.
     */
    private void getLoopMappings(Wrapper fatom, StringBuffer codeBlock, IStepCodeProvider codeProvider,
            String stepVarName, String activityStepVarName, Hashtable outputTags, Hashtable mapping,
            StringBuffer mapFurtherCode) {
        // The caller's further mapping code is emitted before the loop-counter stores.
        codeBlock.append(LINESEP).append(mapFurtherCode);
        List<String> params = new ArrayList<String>();
        params.add("CURRENTITERATION");
        params.add("NUMBEROFITERATIONS");
        for (String key : params) {
            Attribute attr = (Attribute) outputTags.get(key);
            if (attr == null) {
                continue;
            }
            // get the attribute that it maps to
            String uniqueKey = attr.getUniqueKey();
            // The key is property 027, an underscore, then the output name, e.g.
            // "S1_CURRENTITERATION".
            String stateKey = new StringBuffer().append((Object) fatom.getProperty("027")).append('_')
            .append(key).toString();
            ArrayList<Attribute> outputMap = (ArrayList) mapping.get(uniqueKey);
            // The fallback looks the mapping up by a key built from the attribute name, instead of
            // by its unique key.
            if (outputMap == null) {
                stateKey = new StringBuffer().append((Object) fatom.getProperty("027")).append('_')
                .append(attr.getName()).toString();
                outputMap = (ArrayList) mapping.get(stateKey);
            }
            if (outputMap == null) {
                continue;
            }
            // if found then map it to the further attributes

            for (Attribute destAttr : outputMap) {
                codeBlock.append(LINESEP).append( "state.storeDynamicData(\"").append(destAttr.getUniqueKey()).append("\", ");
                // Matching types are stored as read. Others are wrapped in
                // Utils.get<Type>Value(...) using the destination type.
                if(CodeGenUtil.isSameDataType(destAttr, attr)) {
                    codeBlock.append(CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, supportDefaultDataTypeElements)).append(");");
                }else {
                    codeBlock.append("Utils")
                            .append(".get").append(BPDUtil.getExpressionlessType(destAttr)).append("Value(")
                            .append(CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName,supportDefaultDataTypeElements)).append(")").append(");");
                }
            }

        }
    }

    /**
     * When default datatype elements are supported, every attribute that is not always mapped
     * needs a null check. Otherwise only optional attributes with maxOccurs of 0 or 1 do.
     */
    private boolean isAttributeNullCheckRequired(Attribute attr, boolean alwaysMapped) {
        if (supportDefaultDataTypeElements) {
            return !alwaysMapped;
        }
        return !alwaysMapped && attr.isOptional() && attr.getMaxOccurs() <= 1;
    }

    private StringBuffer convertVectorToCollection(Attribute attr, Attribute destAttr, IStepCodeProvider codeProvider,
            String activityStepVarName, String stepVarName) {
        StringBuffer tmpBuffer = new StringBuffer(40);
        // The parent comes from property 394, and its property 393 supplies the type name used for
        // the cast.
        Attribute parentAttr = (Attribute) destAttr.getProperty("394");
        // method will be typed cast
        int count = getVectToCollCount();
        // The counter is raised before the call text is built, so the first conversion is named
        // convertVectorToCollection_1. The helper created below is produced after this name is
        // fixed.
        count++;
        setVectToCollCount(count);
        String vecTable = "(VectorTable)";

        // The generated text reads ((ParentType)
        // convertVectorToCollection_N((VectorTable)<get>)).get<DestName>()); and the trailing ");"
        // closes the caller's enclosing call.
        tmpBuffer.append("((").append((Object) parentAttr.getProperty("393")).append(
                ") convertVectorToCollection_").append(getVectToCollCount()).append('(').append(vecTable).append(
                CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, supportDefaultDataTypeElements)).append("))")
                .append(".get").append(getAttrNameInCamelCase(destAttr.getName())).append("(")
                .append("));");
        createVectorToCollectionMethod(attr, destAttr);
        return tmpBuffer;
    }

    private StringBuffer convertCollectionToVector(Attribute attr, Attribute destAttr, IStepCodeProvider codeProvider,
            String activityStepVarName, String stepVarName, String uniqueKey) {
        StringBuffer tmpBuffer = new StringBuffer();
        // The cast is the class name of the destination type's initial value.
        String vectorObj = CodeGenUtil
                .getClassName(BPDUtil.getExpressionlessType(destAttr).getInitialValue());
        int count = getCollToVectCount();
        count++;
        setCollToVectCount(count);
        tmpBuffer.append("(").append(vectorObj).append(")").append("convertCollectionToVector_").append(
                getCollToVectCount()).append("(").append(
                        CodeGenUtil.getGetCode(attr, codeProvider, activityStepVarName, stepVarName, uniqueKey, supportDefaultDataTypeElements))
                        .append("));");
        createCollectionToVectorMethod(attr, destAttr, uniqueKey);
        return tmpBuffer;
    }

    private StringBuffer convertAnyTypeCollToVector(Attribute attr, Attribute destAttr, String activityStepVarName,
            String uniqueKey) {
        StringBuffer tmpBuffer = new StringBuffer();
        // This shares the counter with convertCollectionToVector, so helper numbers stay distinct
        // across both kinds.
        int count = getCollToVectCount();
        count++;
        setCollToVectCount(count);
        // The element array type is looked up by the attribute's unique key, so anyTypeDataTypeMap
        // must already hold an entry for it.
        tmpBuffer.append("convertCollectionToVector_").append(getCollToVectCount()).append("(").append("(")
                .append(anyTypeDataTypeMap.get(attr.getUniqueKey()).getProperty("393").toString()).append(
                        "[])").append(CodeGenUtil.getAnyTypeCollGetterCode(attr, uniqueKey, activityStepVarName)).append("));");
        createCollectionToVectorMethod(attr, destAttr, uniqueKey);
        return tmpBuffer;
    }

    /**
     * Method to generate method body for vector to collection.
     */
    public static StringBuffer getVectorToCollectionMethodBody(Attribute vectorTable, Attribute collAttribute) {
        String collAttrName = null;
        Attribute parentAttr = (Attribute) collAttribute.getProperty("394");
        // variable name as parentattribute name
        String varParentAttrName = parentAttr.getProperty("393").toString();
        // The variable is named from the simple class name, e.g. "a.b.Account" becomes
        // "var_Account".
        varParentAttrName = "var_" + varParentAttrName.substring(varParentAttrName.lastIndexOf('.') + 1,
                varParentAttrName.length());
        StringBuffer vectorToCollCode = new StringBuffer(2000);
        Attribute primaryKeyAttr = null;

        // object creation for parent
        vectorToCollCode.append(LINESEP).append("\t").append(parentAttr.getProperty("393").toString())
                .append(" ").append(varParentAttrName).append(" ").append("=").append(" ").append("new").append(
                        " ").append(parentAttr.getProperty("393").toString()).append("()").append(";").append(
                                LINESEP).append("\t");
        // variable name for attribute object
        String varAttrName = collAttribute.getProperty("393").toString();
        collAttribute.getProperty("393").toString();

        if (collAttribute.isHidden()) {
            // For hidden collections the name is the last ':' segment of the parsed key, e.g.
            // "x:y:items" gives "items".
            collAttrName = BPDUtil.parseUniqueKey(collAttribute.getName(), "044");
            if (collAttribute.isCollection() && collAttrName != null) {
                String[] collAttr = collAttrName.split(":");
                if (collAttr.length >= 2) {
                    collAttrName = collAttr[collAttr.length - 1];
                }
            }
        } else {
            collAttrName = collAttribute.getProperty("004").toString();
        }

        varAttrName = "var_" + varAttrName.substring(varAttrName.lastIndexOf('.') + 1, varAttrName.length());

        // This opens the generated per-row loop over the method's table parameter. Its closing
        // brace is emitted with the add call at the end.
        vectorToCollCode.append("\t").append("HashMap rowMap = null;").append("\t")
                .append("for(int row=0; row < table.size(); row++){").append(LINESEP).append("\t").append(
                        "rowMap = table.getRowTagsAsFields(row);");
        // A new element object is created for each row.
        vectorToCollCode.append(collAttribute.getProperty("393").toString()).append(" ").append(varAttrName)
                .append(" ").append("=").append(" ").append("new").append(" ").append(
                        (Object) collAttribute.getProperty("393")).append("()").append(";").append(LINESEP)
                .append(LINESEP);
        String primaryKey = null;
        // User defined fields are populated per row before any setter, so that setters can pass
        // userDefinedFields.
        vectorToCollCode.append(
                "UserDefinedFields userDefinedFields = new UserDefinedFields();populateUserDefinedFields(userDefinedFields, rowMap);");
        // The primary key comes from the BOID child of the vector table. The else-if runs only
        // when vectorTable is null, so a vector table without BOID leaves primaryKey null and no
        // boID handling is generated.
        if (vectorTable != null) {
            Hashtable vectorAttr = (Hashtable) vectorTable.getProperty("006");
            if (vectorAttr != null) {
                if (vectorAttr.containsKey("BOID")) {
                    primaryKeyAttr = (Attribute) vectorAttr.get("BOID");
                    primaryKey = (String) primaryKeyAttr.getProperty("004");
                }
            }

        } else if (null == primaryKey && collAttribute.isCollection()) {
            primaryKey = (String) collAttribute.getMetaData().get("455");
        }

        Hashtable collAttr = (Hashtable) collAttribute.getProperty("006");
        // creating setter methods
        Attribute coDataAttributes = null;
        String dataType = "";
        boolean flag = false;
        // Hashtable key order is unspecified, so the order of the generated setters can vary.
        // Because of the flag, only the first field that matches the primary key gets the boID
        // branch; any later match is treated as a plain field.
        for (Object key : collAttr.keySet()) {
            Object value = collAttr.get(key);
            if (value instanceof Attribute) {
                coDataAttributes = (Attribute) value;
                dataType = coDataAttributes.getDataType().toString().toLowerCase();
                // The first letter is upper-cased, e.g. "string" becomes "String".
                dataType = dataType.replaceFirst(dataType.charAt(0) + "", (dataType.charAt(0) + "").toUpperCase());
                // Need to typecast as value is received as object
                if (DataType.BIGDECIMAL.toString().equalsIgnoreCase(dataType)
                        || "CURRENCY".equalsIgnoreCase(dataType)) {
                    // treat a big decimal and currency as same
                    dataType = "BigDecimal";
                }
                if (DataType.IMAGE.toString().equalsIgnoreCase(dataType)) {
                    // treat image as a byte array
                    dataType = "byte[]";
                }
                // Collection fields get an array type, e.g. "Integer" becomes "Integer[]".
                if (coDataAttributes.isCollection()) {
                    dataType = dataType.concat("[]");
                }
                // versionNum is checked before the primary key, so it is never given boID
                // handling. The generated code prefers "f_versionNum" and falls back to
                // "versionNum".
                if (coDataAttributes.getName().equalsIgnoreCase("versionNum")) {
                    vectorToCollCode
                            .append(LINESEP)
                            .append("\t")
                            .append(
                                    varAttrName
                                            + ".set"
                                            + CodeGenUtil.getMethodNameFromColumn(coDataAttributes.getName())
                                            + "(rowMap.get(\"f_" + coDataAttributes.getName() + "\")").append(" != null ? ")
                                            .append("(" + dataType + ")").append("rowMap.get(\"").append("f_").append(
                                                    coDataAttributes.getName()).append("\"):").append(
                                                            "(" + dataType + ")").append("rowMap.get(\"").append(
                                                                    "versionNum").append("\")").append(");");
                    continue;
                }

                // The name matches the key exactly or in upper case. The generated code uses the
                // row's "boID" when present; otherwise it reads f_<name>, then <name>.
                if (!flag && primaryKey != null
                        && (primaryKey.equals(coDataAttributes.getName()) || primaryKey.equals(coDataAttributes
                                .getName().toUpperCase()))) {
                    vectorToCollCode.append(LINESEP).append("\t").append(" if( rowMap.containsKey(\"boID\")").append(
                            "){").append(
                                    varAttrName
                                            + ".set"
                                            + CodeGenUtil.getMethodNameFromColumn(coDataAttributes.getName())
                                            + "(("
                                            + dataType
                                            + ") rowMap.get(\"boID\"));").append(LINESEP).append("\t").append('}')
                                    .append("else {").append(new StringBuilder().append(varAttrName).append(".set").append(
                                            CodeGenUtil.getMethodNameFromColumn(coDataAttributes.getName())).append("((")
                                            .append(dataType).append(")").append("rowMap.get(\"").append("f_")
                                            .append(coDataAttributes.getName()).append("\") != null ? (")
                                            .append(dataType)
                                            .append(")").append("rowMap.get(\"").append("f_").append(
                                                    coDataAttributes.getName())
                                                    .append("\") : (").append(dataType).append(")").append("rowMap.get(\"")
                                                    .append(coDataAttributes.getName()).append("\"").append("));")
                                                    .toString()).append(LINESEP).append("\t").append('}');

                    flag = true;
                    continue;
                }

                // This relies on collAttr being keyed by attribute name. If a key differs from
                // getName(), collatr is null and no setter is generated for that field.
                Attribute collatr = (Attribute) collAttr.get(coDataAttributes.getName());
                if (collatr != null) {
                    // Complex children are flattened, and their inner objects are initialised
                    // before any nested setter is emitted.
                    if (DataType.COMPLEX.equals(collatr.getDataType())) {
                        Hashtable<String, Attribute> collectionAttributes = new Hashtable<String, Attribute>();
                        getChildren(collatr, collectionAttributes, "");
                        initializeInnerComplexTypes(vectorToCollCode, varAttrName, collatr);
                        Iterator iter = collectionAttributes.keySet().iterator();
                        while (iter.hasNext()) {
                            String name = (String) iter.next();
                            String methodName = getSetterCodeForVector(name);
                            Attribute attr = (Attribute) collectionAttributes.get(name);
                            dataType = attr.getDataType().toString().toLowerCase();
                            dataType = getAttrNameInCamelCase(dataType);
                            if (DataType.BIGDECIMAL.toString().equalsIgnoreCase(dataType)
                                    || "CURRENCY".equalsIgnoreCase(dataType)) {
                                // treat a big decimal and currency as same
                                dataType = "BigDecimal";
                            }
                            if (DataType.IMAGE.toString().equalsIgnoreCase(dataType)) {
                                // treat image as a byte array
                                dataType = "byte[]";
                            }
                            if (attr.isCollection()) {
                                dataType = dataType.concat("[]");
                            }
                            // Need to typecast as value is received as object

                            if (!flag && primaryKey != null
                                    && (primaryKey.equals(name) || primaryKey.equals(name.toUpperCase()))) {

                                // Inside a complex child the lookup order is reversed from the
                                // top-level key: the upper-case name first, then f_ plus the
                                // upper-case name.
                                vectorToCollCode.append(LINESEP).append("\t").append(
                                        " if( rowMap.containsKey(\"boID\")").append("){").append(LINESEP).append("\t")
                                        .append(new StringBuilder().append(varAttrName).append('.').append(methodName).append("((").append(
                                                dataType).append(")").append("").append("rowMap.get(\"").append(
                                                        "boID\")")
                                                        .append(");").toString()).append(LINESEP).append("\t")
                                                        .append('}').append("else {").append(LINESEP).append("\t")
                                                        .append(new StringBuilder().append(varAttrName).append('.').append(methodName).append("(")
                                                        .append("rowMap.get(\"")
                                                        .append(name.toUpperCase()).append("\")").toString())
                                                        .append(" != null ? ");
                                // Any-type values are passed through without a cast.
                                if (DataType.JAVA_OBJECT.toString().equalsIgnoreCase(dataType)) {
                                    vectorToCollCode.append("rowMap.get(\"" + name.toUpperCase() + "\")")
                                    .append(":").append(new StringBuilder().append("rowMap.get(\"f_").append(
                                            name.toUpperCase()).append("\"").append("));").toString()).append(
                                            LINESEP).append("\t").append('}');
                                } else {

                                    vectorToCollCode
                                    .append(new StringBuilder().append("(").append(dataType)
                                            .append(")").append("rowMap.get(\"").append(
                                                    name.toUpperCase())
                                                    .append("\")").append(":").toString())
                                                    .append(

                                                            new StringBuilder().append("(").append(dataType)
                                                                    .append(")").append("rowMap.get(\"").append(
                                                                            "f_")
                                                                            .append(name.toUpperCase()).append("\"")
                                                                            .append("));").toString())
                                                                            .append(LINESEP).append("\t").append('}');
                                }
                                flag = true;

                                continue;
                            }

                            // any-type fields flagged as user defined fields get the populated
                            // UserDefinedFields object, other any-type fields the raw row value
                            if (DataType.JAVA_OBJECT.toString().equalsIgnoreCase(dataType)) {
                                if (attr.getProperty("517") != null && ((Boolean) attr.getProperty("517"))) {
                                    vectorToCollCode.append(LINESEP).append("\t").append(
                                            varAttrName + '.' + methodName + "(userDefinedFields);");
                                    // This records the outer field's name, not the nested child
                                    // name. The list is static and shared by every generator.
                                    udfAnyTypeName.add(coDataAttributes.getName());
                                } else {
                                    vectorToCollCode.append(LINESEP).append("\t").append(
                                            new StringBuilder().append(varAttrName).append('.').append(methodName)
                                            .append("(").append("rowMap.get(\"").append(name.toUpperCase())
                                            .append("\")").toString())
                                            .append(" != null ? ");
                                    vectorToCollCode
                                    .append("rowMap.get(\"" + name.toUpperCase() + "\")")
                                    .append(":").append(
                                            new StringBuilder().append("rowMap.get(\"f_").append(
                                                    name.toUpperCase()).append("\"").append("));").toString());
                                }
                            } else {
                                // The upper-case name is tried first, then f_ plus the upper-case
                                // name, both cast to the field type.
                                vectorToCollCode
                                .append(LINESEP)
                                .append("\t")
                                .append(
                                        new StringBuilder().append(varAttrName).append('.').append(methodName)
                                        .append("(").append("rowMap.get(\"").append(name.toUpperCase())
                                        .append("\")").toString())
                                        .append(" != null ? ");

                                vectorToCollCode.append(new StringBuilder().append("(").append(dataType)
                                        .append(")").append("rowMap.get(\"").append(
                                                name.toUpperCase()).append("\")").append(":").toString()).append(

                                                        new StringBuilder().append("(").append(dataType).append(")")
                                                        .append("rowMap.get(\"").append("f_").append(
                                                                name.toUpperCase()).append("\"").append("));")
                                                                .toString());
                            }
                        }
                    } else {
                        if (DataType.JAVA_OBJECT.equals(collatr.getDataType())) {
                            if (collatr.getProperty("517") != null && ((Boolean) collatr.getProperty("517"))) {
                                vectorToCollCode.append(LINESEP).append("\t").append(
                                        varAttrName
                                        + ".set"
                                        + CodeGenUtil.getMethodNameFromColumn(coDataAttributes.getName())
                                        + "(userDefinedFields);");
                                udfAnyTypeName.add(coDataAttributes.getName());
                            } else {
                                // The generated code tries three row keys in turn: the upper-case
                                // name, then f_ plus the upper-case name, then f_ plus the name in
                                // its original case. For "amt" that is "AMT", "f_AMT", "f_amt".
                                vectorToCollCode.append(LINESEP)
                                .append("\t")
                                .append(
                                        new StringBuilder().append(varAttrName).append(".set")
                                        .append(
                                                CodeGenUtil
                                                .getMethodNameFromColumn(coDataAttributes
                                                        .getName())).append("(").append(
                                                                "rowMap.get(\"").append(
                                                                        coDataAttributes.getName()
                                                                                .toUpperCase())
                                                                                .append("\")").toString())
                                                                                .append(" != null ? ")
                                                                                .append(

                                                                                        " rowMap.get(\"" + coDataAttributes.getName().toUpperCase() + "\")").append(
                                                                                                ":").append(
                                                                                                        " rowMap.get(\"f_"
                                                                                                                + coDataAttributes.getName().toUpperCase()
                                                                                                                + "\") != null ? rowMap.get(\"f_"
                                                                                                                + coDataAttributes.getName().toUpperCase()
                                                                                                                + "\") : rowMap.get(\"f_"
                                                                                                                + coDataAttributes.getName() + "\") );");
                            }
                        } else {

                            // The same three-key fallback as for any-type fields is used, with
                            // every read cast to the field type.
                            vectorToCollCode.append(LINESEP)
                            .append("\t")
                            .append(
                                    new StringBuilder().append(varAttrName).append(".set")
                                    .append(
                                            CodeGenUtil
                                            .getMethodNameFromColumn(coDataAttributes
                                                    .getName())).append("(").append("rowMap.get(\"").append(
                                                            coDataAttributes.getName().toUpperCase()).append(
                                                                    "\")").toString())
                                                                    .append(" != null ? ").append(
                                                                            new StringBuilder().append("(").append(dataType).append(")").append(
                                                                                    "rowMap.get(\""+ coDataAttributes.getName().toUpperCase()+ "\"):")
                                                                                    .toString()).append(

                                                                                            new StringBuilder().append("(").append(dataType).append(")")
                                                                                            .append("rowMap.get(\"")
                                                                                            .append("f_").append(coDataAttributes.getName().toUpperCase())
                                                                                            .append("\") != null ? (").append(dataType).append(")")
                                                                                            .append("rowMap.get(\"").append("f_").append(coDataAttributes
                                                                                                    .getName().toUpperCase())
                                                                                                    .append("\") : (").append(dataType).append(")")
                                                                                                    .append("rowMap.get(\"").append("f_").append(
                                                                                                            coDataAttributes.getName()).append("\") );")
                                                                                                            .toString());
                        }

                    }
                }
            }
        }
        // collAttrName must be non-null and non-empty here. For "items" the generated line is
        // var_Parent.addItems(row, var_Elem); }
        collAttrName = collAttrName.replaceFirst(collAttrName.charAt(0) + "", (collAttrName.charAt(0) + "")
                .toUpperCase());
        vectorToCollCode.append(LINESEP).append("\t").append(
                varParentAttrName + ".add" + collAttrName + "(row, " + varAttrName + "); }");
        // The filled parent object is returned after the loop closes.
        vectorToCollCode.append(LINESEP).append("\t").append("return " + varParentAttrName + ';');
        return vectorToCollCode;
    }

}
