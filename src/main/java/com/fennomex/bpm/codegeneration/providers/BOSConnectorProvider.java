/*
 * Generates Java source text for a BOSConnector activity step, which initCodeProvider accepts only
 * when the step's property "300" equals "BOSConnector". getInitCode joins fragments in a fixed
 * order: the superclass code, data types and composite-ID tags, the mode/method/BOTYPEID setters,
 * the Query object, the BOID name, the result-vector columns and the UDF flag. Each fragment reads
 * the step's input tag table (property "019"), and most also read the output table ("020"); both
 * are Hashtables of Attribute looked up by keys such as "mode". Most generated statements begin
 * with LINESEP and call methods on the variable named by thisVar.
 */
package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.querybuilder.Query;
import com.fennomex.bpm.codegeneration.CodeGenUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class BOSConnectorProvider extends DynamicTagProvider {

    private static final String CLOSE_QUOTES_WITH_SEMICOLON = "\";";
    private static final String CLOSING_BRACKETS = "\");";

    /**
     * Compared case-insensitively with the method tag's "010" property in checkIfFindAllMethod;
     * the two spaces inside the parentheses must match exactly.
     */
    private static final String FIND_ALL_METHOD_NAME = "findAll(  )";

    public BOSConnectorProvider(IResourceNamesHelper namesHelper) {
        super(namesHelper);
    }
    
    public BOSConnectorProvider(){
    	
    }

    /**
     * Starts from the superclass list and substitutes a new empty list when that list is null.
     * IPagableActivityStep is added only when CodeGenUtil reports paging attributes on the step.
     */
    public List getSuperInterfaces(Wrapper activityStep) {
        List lstOfInterfaces=  super.getSuperInterfaces(activityStep);
        if(lstOfInterfaces == null)
        	lstOfInterfaces = new ArrayList();
        if(CodeGenUtil.doesActivityStepContainPagingAttributes(activityStep))
        	lstOfInterfaces.add("com.fennomex.bankfusion.servercommon.steps.refimpl.IPagableActivityStep");
        return lstOfInterfaces;
    }
    
    /**
     * Calling equals on the literal means a missing (null) property returns false instead of
     * throwing.
     */
    public boolean initCodeProvider(Wrapper activityStep) {

        Object resourceID = activityStep.getProperty("300");

        if ("BOSConnector".equals(resourceID)) {
            return true;
        }
        return false;
    }

    /**
     * Returns interface method declarations, not implementations, as one string with each
     * declaration after a LINESEP. Any step not tagged "BOSConnector" gets null.
     */
    public String getInterfaceInitCode(Wrapper activityStep) {

        Object resourceID = activityStep.getProperty("300");

        if (!("BOSConnector".equals(resourceID))) {
            return null;
        }
        StringBuffer initCode = new StringBuffer(250);

        initCode.append(LINESEP).append("public void setBoidName(String name);");
        initCode.append(LINESEP).append("public void addColumnName(String colName);");
        initCode.append(LINESEP).append("public void setColumnDataType(String colName, DataType type);");
        initCode.append(LINESEP).append("public void setTableAliasName(String colName, String aliasName);");
        initCode.append(LINESEP).append("public void setForUpdate(boolean b);");

        return initCode.toString();
    }

    /**
     * The fragments are appended in this order so that the Composite tags from getTagsInitCode
     * come before the query and result code. The query fragment declares locals named from
     * thisVar, so each call needs a distinct thisVar within one generated scope.
     */
    public String getInitCode(Wrapper activityStep, String asVar, String thisVar) {

        StringBuffer initCode = new StringBuffer();
        initCode.append(super.getInitCode(activityStep, asVar, thisVar));
        initCode.append(getTagsInitCode(activityStep, thisVar));
        initCode.append(getCommonInitCode(activityStep, asVar, thisVar));
        initCode.append(getQueryInitCode(activityStep, asVar, thisVar));
        initCode.append(getBoIdInitCode(activityStep, thisVar));
        initCode.append(getResultVectorInitCode(activityStep, thisVar));
        initCode.append(getUdfEnabledInitCode(activityStep, thisVar));

        return initCode.toString();
    }

    /**
     * Looks up a list of UDF-enabled business object names in the BPD cache, passing
     * "GetAllUDFEnabledCacheKey" as both arguments. When the cached value is not an ArrayList,
     * including when nothing is cached, no code is emitted. Otherwise the BOTYPEID input tag's
     * value is tested for membership and the result is written as a literal: for example, a cached
     * list holding "X" with BOTYPEID "X" yields setInTagProp("udfEnabled",
     * MetaDataEnum.PROP_IS_UDF_ENABLED_BO_ATTRIBUTE,true);.
     */
    private String getUdfEnabledInitCode(Wrapper activityStep, String thisVar) {
		StringBuffer initCode = new StringBuffer();
		String constantGetAllUDFEnabled = "GetAllUDFEnabledCacheKey";
		
		Object cacheValue = com.oblatro.bankfusion.cache.impl.BPDCacheFactoryImpl
				.getInstance().cacheGet(constantGetAllUDFEnabled,
						constantGetAllUDFEnabled);
		if (cacheValue instanceof ArrayList) {
			// Once a list is cached, the BOTYPEID input tag must exist, or getValue is called on
			// null.
			Hashtable inputTags = (Hashtable) activityStep.getProperty("019");
			String boName = (String) ((Attribute) inputTags.get("BOTYPEID"))
					.getValue();
			boolean isUDFEnabled = false;
			isUDFEnabled = ((ArrayList) cacheValue).contains(boName);

			initCode.append(LINESEP).append(thisVar).append(
					".setInTagProp(\"udfEnabled\", MetaDataEnum.PROP_IS_UDF_ENABLED_BO_ATTRIBUTE,").append(isUDFEnabled).append(");");
		}
		return initCode.toString();
	}
    
    /**
     * Column identifiers follow the mode input tag: "Join" uses plain attribute names and any
     * other mode uses getAttributeID. The mode tag must be present. A single output tag named
     * "result" is expanded from its child map (property "006"). Without that tag, the composite
     * path handles per-BO "_result" tags, and a "result" tag with no children yields an empty
     * string.
     */
    private String getResultVectorInitCode(Wrapper activityStep, String thisVar) {

        StringBuffer initCode = new StringBuffer();

        Hashtable tags = (Hashtable) activityStep.getProperty("019");
        Attribute modeAttr = (Attribute) tags.get("mode");
        boolean isJoin = "Join".equals(modeAttr.getValue());

        tags = (Hashtable) activityStep.getProperty("020");

        Attribute result = (Attribute) tags.get("result");
        if(result==null){
            initCode.append(getCompositeBOResultVectorInitCode( tags, isJoin, thisVar));
        } else {
        Map attrs = (Map) result.getProperty("006");
        if (attrs != null && !attrs.isEmpty()) {
            Iterator attrItr = attrs.keySet().iterator();
            while (attrItr.hasNext()) {
                Attribute columnAttr = (Attribute) attrs.get(attrItr.next());
                initCode.append(getAttrInitCode(columnAttr, isJoin, thisVar, null));
            }
        } else {
            return "";
        }
        }
        return initCode.toString();
    }

    /**
     * 
     * This method returns the resutltVector init code in string format
     * for the composte BO case where we have BO2_result and BO1_result etc.
     * 
     * @param outputsTags
     * @param isJoin
     * @param thisVar
     * @return
     */
    private String getCompositeBOResultVectorInitCode(
            Hashtable outputsTags, boolean isJoin, String thisVar) {
                    String key = null;
                    Attribute compositeResult = null;
                    Map attributes = null;
                    StringBuffer initCode = null;
                    String code = null;
                    // Scans every output tag key and keeps those ending in "_result", such as
                    // "BO1_result". Each child column is passed to getAttrInitCode with that key
                    // as the result vector name, so the columns become addColumnDetail calls
                    // tagged with their BO. Hashtable key order is unspecified, so the order of
                    // the groups in the output can vary.
                    Iterator keySetIter = outputsTags.keySet().iterator();
                    while(keySetIter.hasNext()){
                        key = (String) keySetIter.next();
                        if(key.endsWith("_result")){
                            compositeResult = (Attribute) outputsTags.get(key);
                            attributes = (Map) compositeResult.getProperty("006");
                            if (attributes != null && !attributes.isEmpty()) {
                                Iterator attrItr = attributes.keySet().iterator();
                                while (attrItr.hasNext()) {
                                    Attribute columnAttr = (Attribute) attributes.get(attrItr.next());
                                   // The buffer is created only when a child exists, so finding no
                                   // children leaves it null, and the code below turns null into
                                   // "".
                                   if(initCode==null)initCode = new StringBuffer();
                                   initCode.append(getAttrInitCode(columnAttr, isJoin, thisVar,key));
                                }
                            }
                        }
                      }
                    if(initCode==null){
                        code = "";
                    }else{
                        code = initCode.toString();
                    }
                    return code;
    }


    /**
     * Builds the column setup for one result attribute; the optional properties "085" and "199"
     * add setColumnShortName and setTableAliasName calls first. With a result vector name, for
     * example ID "NAME" and "BO1_result", a single call addColumnDetail("NAME" , DataType.<type> ,
     * "BO1_result") is written. With null, separate addColumnName and setColumnDataType calls are
     * written instead.
     */
    private String getAttrInitCode(Attribute attr, boolean isJoin, String thisVar, String resultVec) {

        String ID;
        if (isJoin) {
            ID = attr.getName();
        } else {
            ID = getAttributeID(attr);
        }

        StringBuffer initCode = new StringBuffer();

        Object obj = attr.getProperty("085");
        if (obj != null) {
            initCode.append(LINESEP).append(thisVar).append(".setColumnShortName(\"");
            initCode.append(ID).append("\", \"").append(obj.toString()).append("\");");
        }

        obj = attr.getProperty("199");
        if (obj != null) {
            initCode.append(LINESEP).append(thisVar).append(".setTableAliasName(\"");
            initCode.append(ID).append("\", \"").append(obj.toString()).append("\");");
        }
        if(resultVec!=null){
            initCode.append(LINESEP).append(thisVar).append(".addColumnDetail(\"");
            initCode.append(ID).append("\" , DataType.").append(attr.getDataType().toString());
            initCode.append(" , \"").append(resultVec).append("\");");
        }else{
        
        initCode.append(LINESEP).append(thisVar).append(".addColumnName(\"").append(ID).append("\");");
        initCode.append(LINESEP).append(thisVar).append(".setColumnDataType(\"");
        initCode.append(ID).append("\", DataType.").append(attr.getDataType().toString()).append(");");
        }

        return initCode.toString();
    }

    /**
     * Emits data-type setters for the input tags and then the output tags, plus Composite tags
     * from the input side. Only when the inputs produce no Composite code does it fall back to the
     * children of the "result" output tag, so composite IDs never come from both sources.
     */
    private String getTagsInitCode(Wrapper activityStep, String thisVar) {
        StringBuffer initCode = new StringBuffer();

        Hashtable inputTags = (Hashtable) activityStep.getProperty("019");
        initCode.append(getDataTypeInitCode(inputTags, thisVar));
        String compositeIdDetails = generateCompositeIDDetails(inputTags, thisVar);
        initCode.append(compositeIdDetails);
        
        Hashtable outputTags = (Hashtable) activityStep.getProperty("020");
        initCode.append(getDataTypeInitCode(outputTags, thisVar));
        
        if (compositeIdDetails.length() == 0) {
        	initCode.append(generateCompositeIDDetailsFromOutputTags(inputTags, outputTags, thisVar));
        }

        return initCode.toString();
    }

    /**
     * This internal method generates and returns the string for Composite ID Details.
     * @param inputTags - InputTags under BOSCnnector Activity Step
     * @return - Composite ID Details for inclusion into generated code
     */
    private String generateCompositeIDDetails(Hashtable inputTags, String thisVar) {
        // Each input tag flagged as composite adds a Composite_<name> entry. The shared Composite
        // setup from generateCompositeIdInitCode is appended once, and only if at least one
        // flagged tag was found, so an empty string tells the caller that none exist.
        Enumeration inTagEnum = inputTags.elements();
        StringBuffer compositeIDInitString = new StringBuffer();
        while (inTagEnum.hasMoreElements()) {
            Attribute attr = (Attribute) inTagEnum.nextElement();
            compositeIDInitString.append(generateCodeForCompositeAttribute(thisVar, attr));
        }
    	if (compositeIDInitString.length() > 0) {
            compositeIDInitString.append(generateCompositeIdInitCode(inputTags, thisVar));
        }
		return compositeIDInitString.toString() ;
    }

    /**
     * This internal method generates and returns the string for Composite ID Details. It depends upon the outputTags
     * for finding the values needed
     * @param inputTags - InputTags under the Activity Step
     * @param outputTags - OutputTags under the Activity Step
     * @return - Composite ID Details for inclusion into generated code 
     */
    private String generateCompositeIDDetailsFromOutputTags(Hashtable inputTags, Hashtable outputTags, String thisVar) {
        Attribute childAttribute = null;
        StringBuffer compositeIDInitString = new StringBuffer();
        // Output-side composite detection applies only to the findAll method; for any other method
        // this returns an empty string, even when result children are flagged.
        boolean isFindAllMethod = checkIfFindAllMethod(inputTags);
        if (isFindAllMethod) {
        	// We need to check the Output Complex Tag here and see if there are children with CompositedID property set to true
        	Object childAttributeObject = null;
        	Map childAttributeMap = getResultVectorAttributes(outputTags);
        	if (childAttributeMap !=  null && !childAttributeMap.isEmpty()) {
        		// There are some fields defined under the result
        		for (Iterator childAttributeNames = childAttributeMap.values().iterator(); childAttributeNames.hasNext();) {
					childAttributeObject = childAttributeNames.next();
					// Map values that are not Attribute instances are skipped rather than cast.
					if (childAttributeObject instanceof Attribute) {
						childAttribute = (Attribute) childAttributeObject;
						// Check if this attribute has CompositeID property set to true.
						compositeIDInitString.append(generateCodeForCompositeAttribute(thisVar, childAttribute));
					}
				}	
        	}
        	if (compositeIDInitString.length() > 0) {
                compositeIDInitString.append(generateCompositeIdInitCode(inputTags, thisVar));
            }	
        }
        return compositeIDInitString.toString();
    }
    
	private String generateCodeForCompositeAttribute(String thisVar,
			Attribute attribute) {
		Boolean isComposite;
		StringBuffer compositeAttributeCode = new StringBuffer();
		// Property "482" is read as a Boolean, and null or false produces no code. For a flagged
		// attribute named N, the output is <thisVar>.getInputTags().put("Composite_N", null );.
		isComposite = (Boolean)attribute.getProperty("482");
		if ( isComposite != null && isComposite) {
			
				// We need to add a Tag Here
				compositeAttributeCode.append(LINESEP).append(thisVar).append(".getInputTags().put(\"").append("Composite").append("_").append(attribute.getName());
				compositeAttributeCode.append("\", null );");
		}
		return compositeAttributeCode.toString();
	}
    
   /**
    * Declares the Composite input tag with the data type of BOTYPEID and stores the BO type value
    * plus "ID" as its value; for example, a BOTYPEID value of "X" gives "XID". BOTYPEID must be
    * present in the input tags.
    */
   private String generateCompositeIdInitCode(Hashtable inputTags, String thisVar) {
	   StringBuffer compositeModeInitCode = new StringBuffer();
    	//As of now the Composite ID will be used in the Activity Step code only and its value will
    	//be retrieved at runtime depending on the BOTYpeID
        Attribute attr = (Attribute) inputTags.get("BOTYPEID");
        compositeModeInitCode.append(LINESEP).append(thisVar).append(".setInTagProp(\"").append("Composite");
        compositeModeInitCode.append("\", MetaDataEnum.PROP_DATATYPE, DataType.").append(attr.getDataType()).append(");");
        String compositeFQCN = attr.getValue() + "ID";
        compositeModeInitCode.append(LINESEP).append(thisVar).append(".getInputTags().put(\"").append("Composite");
        compositeModeInitCode.append("\", \"").append(compositeFQCN).append("\");");		

        return compositeModeInitCode.toString();
   }
	
	/**
	 * Returns the child map (property "006") of the output tag whose key equals "result" ignoring
	 * case, or null when no key matches. If several keys match, the last one iterated wins.
	 */
	private Map getResultVectorAttributes(Hashtable outputTags) {
		String key;
		Attribute resultAttribute;
		Map childAttributeMap = null;
		
		for (Iterator iterKeys = outputTags.keySet().iterator(); iterKeys.hasNext();) {
			key = (String) iterKeys.next();
			if (key.equalsIgnoreCase("result")) {
				resultAttribute = (Attribute) outputTags.get(key);
				childAttributeMap = (Map) resultAttribute.getProperty("006");
			}
		}
		return childAttributeMap;
	}
    
	/**
	 * Reads the method tag's "010" property rather than its value; a missing tag or a missing
	 * property both give false.
	 */
	private boolean checkIfFindAllMethod(Hashtable inputTags) {
		Attribute methodAttribute;
		String value;
		boolean isFindAllMethod = false;
		methodAttribute = (Attribute) inputTags.get("method");
		if (methodAttribute != null) {
		    value = (String) methodAttribute.getProperty("010");
		    if (value != null && value.equalsIgnoreCase(FIND_ALL_METHOD_NAME)) {
		        isFindAllMethod = true;
		    }
		}
		return isFindAllMethod;
	}
    
    /**
     * Writes a data-type setter for every tag that isKnownTag does not claim, addressing the tag
     * by getID rather than by its name. Property "080" equal to "019" selects setInTagProp, and
     * anything else selects setOutTagProp. isKnownTag is overridable, so a subclass changes which
     * tags are skipped.
     */
    private String getDataTypeInitCode(Hashtable tags, String thisVar) {

        StringBuffer initCode = new StringBuffer(40);

        Enumeration enumer = tags.elements();
        while (enumer.hasMoreElements()) {
            Attribute attr = (Attribute) enumer.nextElement();
            if (isKnownTag(attr)) {
                continue;
            }

            boolean isInputTag = "019".equals(attr.getProperty("080"));
            DataType dataType = attr.getDataType();
            StringBuffer setCodePart = new StringBuffer();
            setCodePart.append(LINESEP).append(thisVar).append(".set");
            setCodePart.append(isInputTag ? "In" : "Out");
            setCodePart.append("TagProp(\"").append(attr.getID()).append("\", ");
            initCode.append(setCodePart).append("MetaDataEnum.PROP_DATATYPE, DataType.").append(dataType.toString())
                    .append(");");
        }
        return initCode.toString();
    }

    /**
     * Writes setters for the mode, method and BOTYPEID input tags, with their values as quoted
     * string literals, and all three tags must exist. A setForUpdate(true) call is added when the
     * mode tag carries property "152" set to true. The optional NOOFROWS output tag is written as
     * new Integer(value), so its value must be valid integer source text.
     */
    private String getCommonInitCode(Wrapper activityStep, String asVar, String thisVar) {

        StringBuffer initCode = new StringBuffer(25);

        Hashtable inTags = (Hashtable) activityStep.getProperty("019");
        Attribute attr = (Attribute) inTags.get("mode");
        String valueCode = "\"" + attr.getValue() + "\"";
        initCode.append(LINESEP).append(getSetCode(attr, valueCode, true, true, asVar, thisVar)).append(';');
        Boolean bool = (Boolean) attr.getProperty("152");
        if (bool != null && bool.booleanValue()) {
            initCode.append(LINESEP).append(thisVar).append(".setForUpdate(true);");
        }

        attr = (Attribute) inTags.get("method");
        valueCode = "\"" + attr.getValue() + "\"";
        initCode.append(LINESEP).append(getSetCode(attr, valueCode, true, true, asVar, thisVar)).append(';');

        attr = (Attribute) inTags.get("BOTYPEID");
        valueCode = "\"" + attr.getValue() + "\"";
        initCode.append(LINESEP).append(getSetCode(attr, valueCode, true, true, asVar, thisVar)).append(';');

        Hashtable outTags = (Hashtable) activityStep.getProperty("020");
        attr = (Attribute) outTags.get("NOOFROWS");
        if (attr != null) {
            valueCode = "new Integer(" + attr.getValue() + ")";
            initCode.append(LINESEP).append(getSetCode(attr, valueCode, true, true, asVar, thisVar)).append(';');
        }
        return initCode.toString();
    }

    private String getBoIdInitCode(Wrapper activityStep, String thisVar) {

        Hashtable inTags = (Hashtable) activityStep.getProperty("019");
        Attribute boidAttr = (Attribute) inTags.get("BOID");

        if (boidAttr == null) {
            return "";
        }
        // The generated call uses the BOID tag's name, not its value, and is appended without a
        // leading LINESEP.
        String name = boidAttr.getName();
        return thisVar + ".setBoidName(\"" + name + "\");";
    }

    /**
     * Returns "" when there is no QueryObject input tag. Otherwise it rebuilds the Query held in
     * property "111" as generated statements that declare locals prefixed by thisVar: Qry,
     * QryParams, QryBoList, QryBoNames<i>, QryOrder, QryOrderArr<i>, dateTimeParams and
     * dateTimeKeyOper<i>.
     */
    private String getQueryInitCode(Wrapper activityStep, String asVar, String thisVar) {
        /**
         * attr name : QueryObject
         */

        Hashtable inTags = (Hashtable) activityStep.getProperty("019");
        Attribute qAttr = (Attribute) inTags.get("QueryObject");
        if (qAttr == null) {
            return "";
        }

        StringBuffer initCode = new StringBuffer(140);

        Query qry = (Query) qAttr.getProperty("111");

        String qVar = thisVar + "Qry";
        initCode.append(LINESEP).append("Query ").append(qVar).append(" = new Query();");
        initCode.append(LINESEP).append(getSetCode(qAttr, qVar, true, true, asVar, thisVar)).append(';');

        // A null parameter list is treated as empty, so the generated Vector is still created with
        // size 0 and attached to the query.
        Vector qParams = qry.getQueryParameters();
        if (qParams == null) {
            qParams = new Vector();
        }
        String qParamsVar = thisVar + "QryParams";
        initCode.append(LINESEP).append("Vector ").append(qParamsVar).append(" = Utils.newInitialisedVector(").append(
                Integer.toString(qParams.size())).append(");");
        initCode.append(LINESEP).append(qVar).append(".setQueryParameters(").append(qParamsVar).append(");");
        for (int i = 0; i < qParams.size(); i++) {
            Attribute attr = (Attribute) qParams.get(i);
            String attrName = attr.getName();
            // Parameters whose root data type is complex are identified by their qualified path
            // instead of their name.
            if (DataType.COMPLEX.equals(attr.getRootDataType())) {
                attrName = attr.getQualifiedPath(attr);
            }
            initCode.append(LINESEP).append(qParamsVar).append(".set(").append(Integer.toString(i)).append(", \"")
                    .append(attrName).append("\");");
        }

        List qBoList = qry.getBOList();
        if (qBoList != null && !qBoList.isEmpty()) {
            String qBoListVar = thisVar + "QryBoList";
            initCode.append(LINESEP).append("ArrayList ").append(qBoListVar).append(" = Utils.newInitialisedArrayList(")
                    .append(Integer.toString(qBoList.size())).append(");");
            initCode.append(LINESEP).append(qVar).append(".setBOList(").append(qBoListVar).append(");");

            for (int i = 0; i < qBoList.size(); i++) {
                // Each BO list entry is a String[] copied element by element. For two entries of
                // lengths 2 and 1, this declares <thisVar>QryBoNames0 with length 2 and
                // <thisVar>QryBoNames1 with length 1.
                String[] boNames = (String[]) qBoList.get(i);
                String boNamesVar = thisVar + "QryBoNames" + i;
                initCode.append(LINESEP).append("String[] ").append(boNamesVar).append(" = new String[").append(
                        Integer.toString(boNames.length)).append("];");
                initCode.append(LINESEP).append(qBoListVar).append(".set(").append(Integer.toString(i)).append(", ")
                        .append(boNamesVar).append(");");
                for (int idx = 0; idx < boNames.length; idx++) {
                    String boName = boNames[idx];
                    initCode.append(LINESEP).append(boNamesVar).append('[').append(Integer.toString(idx)).append(
                            "] = \"").append(boName).append("\";");
                }
            }
        }

        Hashtable tags = (Hashtable) activityStep.getProperty("019");
        Attribute modeAttr = (Attribute) tags.get("mode");
        boolean isJoin = "Join".equals(modeAttr.getValue());

        List qOrder = qry.getOrder();
        if (qOrder != null && !qOrder.isEmpty()) {
            String qOrderVar = thisVar + "QryOrder";
            initCode.append(LINESEP).append("ArrayList ").append(qOrderVar).append(" = Utils.newInitialisedArrayList(")
                    .append(Integer.toString(qOrder.size())).append(");");
            initCode.append(LINESEP).append(qVar).append(".setOrder(").append(qOrderVar).append(");");

            for (int i = 0; i < qOrder.size(); i++) {
                // Each order entry is an Object[]. Its first element is an Attribute, identified
                // by join mode as in getAttrInitCode, and its second element is written as text
                // inside quotes.
                Object[] orderArr = (Object[]) qOrder.get(i);
                String orderArrVar = thisVar + "QryOrderArr" + i;
                initCode.append(LINESEP).append("String[] ").append(orderArrVar).append(" = new String[").append(
                        Integer.toString(2)).append("];");
                initCode.append(LINESEP).append(qOrderVar).append(".set(").append(Integer.toString(i)).append(", ")
                        .append(orderArrVar).append(");");

                Attribute orderAttr = (Attribute) orderArr[0];

                String identifier;
                if (isJoin) {
                    identifier = orderAttr.getName();
                } else {
                    identifier = getAttributeID(orderAttr);
                }
                initCode.append(LINESEP).append(orderArrVar).append("[0] = \"").append(identifier).append("\";");
                initCode.append(LINESEP).append(orderArrVar).append("[1] = \"").append(orderArr[1]).append("\";");
            }
        }
        initCode.append(LINESEP).append(qVar).append(".setQueryString(\"").append(qry.getQueryString())
                .append("\");");
        initCode.append(LINESEP).append(qVar).append(".setSelectQueryString(\"").append(qry.getSelectQueryString())
                .append("\");");
        // Entries of the unique-key operator table map an Integer key to a String[2]. Element 0 is
        // quoted, while element 1 is emitted as a raw source expression. The counter gives each
        // array its own variable, so the first entry becomes <thisVar>dateTimeKeyOper0.
        if ((qry.getUniqueKeyOperHash() != null) && (qry.getUniqueKeyOperHash().size() > 0)) {
            Hashtable dtHashVar = qry.getUniqueKeyOperHash();
            String dtVar = thisVar + "dateTimeParams";
            initCode.append(LINESEP).append("Hashtable ").append(dtVar).append(" = new Hashtable(").append(
                    dtHashVar.size()).append(");");
            initCode.append(LINESEP).append(qVar).append(".setUniqueKeyOperHash(").append(dtVar).append(");");
            Iterator iter = dtHashVar.entrySet().iterator();
            int count = 0;
            while (iter.hasNext()) {
                Map.Entry dateTimeArr = (Map.Entry) iter.next();
                String dateTimeArrValues = thisVar + "dateTimeKeyOper" + count;
                initCode.append(LINESEP).append("String [] ").append(dateTimeArrValues).append(" = new String [2];");
                String[] str = (String[]) dateTimeArr.getValue();
                initCode.append(LINESEP).append(dateTimeArrValues).append("[0] = \"").append(str[0]).append("\";");
                initCode.append(LINESEP).append(dateTimeArrValues).append("[1] = ").append(str[1]).append(';');
                initCode.append(LINESEP).append(dtVar).append(".put( ").append((Integer) dateTimeArr.getKey()).append(
                        ',').append(dateTimeArrValues).append(");");
                count++;
            }
        }
        return initCode.toString();
    }

    /**
     * Claims the NUMBEROFROWS, PAGINGSUPPORT, method, BOTYPEID, mode and PAGENUMBER input tags,
     * and the HASMOREPAGES and TOTALPAGES tags, so that getDataTypeInitCode writes no data-type
     * setter for them. Any tag whose "080" property is not "019", including null, is checked
     * against the second pair of names.
     */
    protected boolean isKnownTag(Attribute attr) {

        String attrName = attr.getName();
        Object type = attr.getProperty("080");

        if ("019".equals(type)) {
            if ("NUMBEROFROWS".equals(attrName) || "PAGINGSUPPORT".equals(attrName) || "method".equals(attrName)
                    || "BOTYPEID".equals(attrName) || "mode".equals(attrName) || "PAGENUMBER".equals(attrName)) {

                return true;
            }
        } else {

            if ("HASMOREPAGES".equals(attrName) || "TOTALPAGES".equals(attrName)) {

                return true;
            }
        }

        return false;
    }
    
}
