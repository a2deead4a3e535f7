package com.fennomex.bpm.codegeneration.providers;

import com.oblatro.bankfusion.cache.impl.BPDCacheFactoryImpl;
import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.core.attributes.ComplexDataAttributes;
import com.fennomex.bankfusion.querybuilder.Query;
import com.fennomex.bankfusion.querybuilder.QueryLine;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.bpm.codegeneration.CodeGenUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This is a provider class defining the default code
 * strategy for a queryActivityStep
 */
public class QueryProvider extends DynamicTagProvider {
     
    public static final String CVSREVISION = "$Revision: 1.17 $";
    static {
          Tracer.register(CVSREVISION);
        }
    
    public static final String QUOTE_SEMICOLON = "\";";
    public static final String QUOTE_CLOSING_BRACKET = "\");";
    
	public QueryProvider(IResourceNamesHelper helper){
		super(helper);	
	}

	public QueryProvider() {
		super();
	}	
	
    public List getSuperInterfaces(Wrapper activityStep) {
    	List activityStepList = super.getSuperInterfaces(activityStep);
    	// super may return null. A fresh list is used so the paging interface can still be added.
    	if(activityStepList == null){
    		activityStepList = new ArrayList();
    	}
        // Steps with paging attributes also implement IPagableActivityStep.
        if (CodeGenUtil.doesActivityStepContainPagingAttributes(activityStep)) {
        	activityStepList.add("com.fennomex.bankfusion.servercommon.steps.refimpl.IPagableActivityStep"); //$NON-NLS-1$
        }       
        return activityStepList;
    }

	/**
	 * As there is no specific initialisation to be performed we simply return true.
	 */
	public boolean initCodeProvider(Wrapper activityStep){
		return true;
	}   
	
	/**
	 * These are the declarations for the setters that the generated init code calls on thisVar.
	 */
	public String getInterfaceInitCode(Wrapper activityStep){
		StringBuffer initCode = new StringBuffer(240);		
		initCode.append(LINESEP).append("public void setBoidName(String name);"); //$NON-NLS-1$
		initCode.append(LINESEP).append("public void addColumnName(String colName);"); //$NON-NLS-1$
		// to set the datatype of the columns
		initCode.append(LINESEP).append("public void setColumnDataType(String colName, DataType type);"); //$NON-NLS-1$
		initCode.append(LINESEP).append("public void setTableAliasName(String colName, String aliasName);"); //$NON-NLS-1$
		initCode.append(LINESEP).append("public void setForUpdate(boolean b);"); //$NON-NLS-1$
		return initCode.toString();
	}

	/**
	 * The sections are appended in this order into one init block. The query locals are declared
	 * in getQueryInitCode before PROP_QUERY refers to them.
	 */
	public String getInitCode(Wrapper activityStep, String asVar, String thisVar) {
		StringBuffer initCode = new StringBuffer();
		initCode.append(super.getInitCode(activityStep, asVar, thisVar));
        // get the code to initialise the in/out tag data type info
		initCode.append(getTagsInitCode(activityStep, thisVar));
		// get the code to initialise the common in tag attributes
		initCode.append(getCommonInitCode(activityStep, asVar, thisVar));
		// get the code for the query
		initCode.append(getQueryInitCode(activityStep, thisVar));
		//get the code for the BOID 
		initCode.append(getBoIdInitCode(activityStep,thisVar));
		// get the initCode for the resultVector
		initCode.append(getResultVectorInitCode(activityStep, thisVar));
		initCode.append(getUdfEnabledInitCode(activityStep,thisVar));
		return initCode.toString();
	}
	
	private String getUdfEnabledInitCode(Wrapper activityStep, String thisVar){
		
		StringBuffer initCode = new StringBuffer();
		// Any cached value that is not an ArrayList, null included, means no udfEnabled line is
		// generated.
		Object object = BPDCacheFactoryImpl.getInstance().cacheGet("GetAllUDFEnabledCacheKey", "GetAllUDFEnabledCacheKey"); //$NON-NLS-1$ //$NON-NLS-2$
		if (object instanceof ArrayList) {			
			Hashtable inputTags = (Hashtable) activityStep.getProperty("019");
			String boName = (String)((Attribute)inputTags.get("BOTYPEID")).getValue(); //$NON-NLS-1$
			// The match uses equals against the BOTYPEID value, which must be present and be a
			// String.
			boolean isUDFEnabled = ((ArrayList)object).contains(boName);		
			initCode.append(LINESEP).append(thisVar).append(".setInTagProp(\"udfEnabled\", MetaDataEnum.PROP_IS_UDF_ENABLED_BO_ATTRIBUTE,") //$NON-NLS-1$
				.append(isUDFEnabled).append(");");	 //$NON-NLS-1$
		}
		return initCode.toString();
	}
	
	private String getResultVectorInitCode(Wrapper activityStep, String thisVar) {
		StringBuffer initCode = new StringBuffer();
        Hashtable tags = (Hashtable) activityStep.getProperty("019");
        Attribute modeAttr = (Attribute) tags.get("mode"); //$NON-NLS-1$
        // Case-sensitive. Only exactly "Join" selects name-based column ids.
        boolean isJoin = "Join".equals(modeAttr.getValue());
        tags = (Hashtable) activityStep.getProperty("020");
        Attribute result = (Attribute) tags.get("result");
        // With no "result" output tag, columns come from the composite "_result" tags instead.
        if(result == null) {
            initCode.append(getCompositeBOResultVectorInitCode(tags,isJoin,thisVar));
        } else {
            // the child attributes of the result
            Map childMap = (Map) result.getProperty("006");
            // A result with no children produces no column code at all.
            if (childMap == null || childMap.isEmpty())
            	return ""; //$NON-NLS-1$
            // generate init code for the result vector attributes
            initCode.append(generateAttrInitCode(thisVar, isJoin, childMap));
        }
        return initCode.toString();
	}
	
	private String generateAttrInitCode(String thisVar, boolean isJoin, Map childMap){
		// Recursive. Only leaf attributes, those with no children under "006", produce column
		// code, so nested structures are flattened into one column list.
		Iterator attrItr = childMap.keySet().iterator();
		StringBuffer initCode = new StringBuffer();
		for (; attrItr.hasNext();) {
			// get the attribute
			Attribute columnAttr = (Attribute) childMap.get(attrItr.next());
			Map children = (Map) columnAttr.getProperty("006");
			if (children != null && !children.isEmpty()) {
				initCode.append(generateAttrInitCode(thisVar,isJoin,children));
			} else {
				// generate init code for the result vector attribute
				initCode.append(getAttrInitCode(columnAttr, isJoin, thisVar, null));
			}       
		}
		return initCode.toString();
	}

    private String getCompositeBOResultVectorInitCode(Hashtable outputsTags, boolean isJoin, String thisVar) {
        String key = null;
        Attribute compositeResult = null;
        Map attributes = null;
        StringBuffer initCode = null;
        String code = null;
        for (Iterator keySetIter = outputsTags.keySet().iterator(); keySetIter.hasNext();) {
            key = (String) keySetIter.next();
            // Only output keys ending in "_result" are read. Each key is passed on as resultVec,
            // so its columns are emitted with addColumnDetail. Hashtable order decides the order
            // of the generated lines.
            if (key.endsWith("_result")) {
                compositeResult = (Attribute) outputsTags.get(key);
                attributes = (Map) compositeResult.getProperty("006");
                if (attributes != null && !attributes.isEmpty()) {
                    for (Iterator attrItr = attributes.keySet().iterator(); attrItr.hasNext();) {
                        Attribute columnAttr = (Attribute) attributes.get(attrItr.next());
                        // The buffer is created lazily. If no key matches, or every match has no
                        // children, the method returns "".
                        if (initCode == null) {
                           initCode = new StringBuffer();
                        }
                        initCode.append(getAttrInitCode(columnAttr, isJoin, thisVar, key));
                    }                    
                }
            }

        }
        if (initCode == null) {
            code = "";
        } else {
            code = initCode.toString();
        }
        return code;
    }

    /**
     * The column id of a result attribute: the name for a join, the id derived from property "422"
     * when it is present, otherwise getAttributeID.
     */
    private String getColumnId(Attribute attr, boolean isJoin) {
    	String attrId;
    	if(isJoin) {
    		attrId = attr.getName();
    	} else if (attr.getProperty("422") != null) {
    		String sName = attr.getProperty("422").toString();
    		// Strips the leading "result" plus one separator character, then everything up to the
    		// first remaining ':'. For example "result:Acct:bal:ccy" becomes "Acct:bal:ccy", then
    		// "bal:ccy", and after the replace below "bal_ccy". The value must be at least 7
    		// characters long or substring throws. With no further ':', indexOf gives -1, so the
    		// whole rest is kept.
    		sName = sName.substring("result".length()+1); //$NON-NLS-1$
    		sName = sName.substring(sName.indexOf(':')+1);
    		
    		// replace any remaining ':' separators with '_'
    		attrId =  sName.replaceAll(":", "_");//$NON-NLS-1$
    	} else {
    		attrId = getAttributeID(attr);
    	}
    	return attrId;
    }

    /**
     * Returns the code used to initialise an attribute in the result vector
     * @param attr the attribute for which to generate result vector initialisation code
     * @param isJoin set to true if the query is a join, false otherwise
     * @param thisVar the name of the variable referencing this activity step
     * @param resultVec the key of the composite result vector, or null for the main result
     * @return String the initialisation code
     */
    private String getAttrInitCode(Attribute attr, boolean isJoin, String thisVar, String resultVec) {
        // set the short name
    	// One id is chosen per attribute and used in every call below.
    	String attrId = getColumnId(attr, isJoin);
    	
    	StringBuffer initCode = new StringBuffer();
    	Object obj = attr.getProperty("085");
        if (obj != null) {
            initCode.append(LINESEP).append(thisVar).append(".setColumnShortName(\""); //$NON-NLS-1$
            initCode.append(attrId).append("\", \"").append(obj.toString()).append("\");"); //$NON-NLS-1$
        }

        // set the alias name
        obj = attr.getProperty("199");
        if (obj != null) {
            initCode.append(LINESEP).append(thisVar).append(".setTableAliasName(\""); //$NON-NLS-1$
            initCode.append(attrId).append("\", \"").append(obj.toString()).append("\");"); //$NON-NLS-1$
        }

        // A null resultVec means the main result. That path uses addColumnName and
        // setColumnDataType, which getInterfaceInitCode declares.
        if (resultVec != null) {
            // use this syntax to add the 'column details' to the result vector
            initCode.append(LINESEP).append(thisVar).append(".addColumnDetail(\""); //$NON-NLS-1$
            initCode.append(attrId);
            // include the attribute datatype
            initCode.append("\" , DataType.").append(attr.getDataType().toString()); //$NON-NLS-1$
            initCode.append(" , \""); //$NON-NLS-1$
            initCode.append(resultVec);
            initCode.append("\");"); //$NON-NLS-1$
        } else {
            // add the id of the attribute to the result vector
            initCode.append(LINESEP).append(thisVar).append(".addColumnName(\"").append(attrId).append("\");"); //$NON-NLS-1$ //$NON-NLS-2$
            // add the datatype of the column
            initCode.append(LINESEP).append(thisVar).append(".setColumnDataType(\"").append( //$NON-NLS-1$
                                                                                            attrId).append("\", DataType.").append( //$NON-NLS-1$
                                                                                                                                 attr.getDataType().toString()).append( //$NON-NLS-1$
                                                                                                                                                                     ");"); //$NON-NLS-1$
        }
        return initCode.toString();
    }

    /**
     * Returns the code to properly define the data type for the
     * specified activity steps tags.
     *
     * @param activityStep the wrapper to the step for whom we need to generate code
     * @return the code to define the property data types.
     */
    private String getTagsInitCode(Wrapper activityStep, String thisVar) {
        StringBuffer initCode = new StringBuffer();

        Hashtable tags = (Hashtable) activityStep.getProperty("019");
        initCode.append(getDataTypeInitCode(tags, thisVar));

        tags = (Hashtable) activityStep.getProperty("020");
        initCode.append(getDataTypeInitCode(tags, thisVar));

        return initCode.toString();
    }

    
    private String getDataTypeInitCode(Hashtable tags, String thisVar) {
        StringBuffer initCode = new StringBuffer(50);

        for (Enumeration enumer = tags.elements(); enumer.hasMoreElements();) {
            Attribute attr = (Attribute) enumer.nextElement();

            // validate if this is a known tag, if yes continue on
            if (isKnownTag(attr)) {
                continue;
            }

            // Anything whose "080" property is not "019", null included, is emitted as an Out tag
            // property.
            boolean isInputTag = "019".equals(attr.getProperty("080"));
            DataType dataTyp = attr.getDataType();
            StringBuffer setCodePart = new StringBuffer();
            setCodePart.append(LINESEP).append(thisVar).append(".set"); //$NON-NLS-1$
            setCodePart.append(isInputTag ? "In" : "Out"); //$NON-NLS-1$ //$NON-NLS-2$
            setCodePart.append("TagProp(\"").append(attr.getID()).append("\", "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            initCode.append(setCodePart).append("MetaDataEnum.PROP_DATATYPE, DataType.").append(dataTyp.toString()).append( //$NON-NLS-1$
                                                                                                                            ");"); //$NON-NLS-1$
        }

        return initCode.toString();
    }

    private String getCommonInitCode(Wrapper activityStep, String asVar, String thisVar) {
        StringBuffer initCode = new StringBuffer(50);

        // set the query mode
        Hashtable inTags = (Hashtable) activityStep.getProperty("019");
        
        Attribute attr = (Attribute) inTags.get("mode"); //$NON-NLS-1$
        // The value is wrapped in quotes as it is.
        String valueCode = "\"" + attr.getValue() + "\""; //$NON-NLS-1$ //$NON-NLS-2$
        initCode.append(LINESEP).append(getSetCode(attr, valueCode, true, true, asVar, thisVar)).append(';');
        
        // set the for-update flag when the mode attribute requests it
        Boolean temp = (Boolean)attr.getProperty("152");
		// Null means the flag is absent and setForUpdate is not emitted.
		if(temp!=null && temp){
			initCode.append(LINESEP).append(thisVar).append(".setForUpdate(true);");	 //$NON-NLS-1$
		}
        // add the method name
        attr = (Attribute) inTags.get("method"); //$NON-NLS-1$
        valueCode = "\"" + attr.getValue() + "\""; //$NON-NLS-1$ //$NON-NLS-2$
        initCode.append(LINESEP).append(getSetCode(attr, valueCode, true, true, asVar, thisVar)).append(';');
        // get the type id for the BO
        attr = (Attribute) inTags.get("BOTYPEID"); //$NON-NLS-1$
        valueCode = "\"" + attr.getValue() + "\""; //$NON-NLS-1$ //$NON-NLS-2$
        initCode.append(LINESEP).append(getSetCode(attr, valueCode, true, true, asVar, thisVar)).append(';');
        
        Hashtable outTags = (Hashtable) activityStep.getProperty("020");
        attr = (Attribute) outTags.get("NOOFROWS"); //$NON-NLS-1$
        if (attr != null) {
            // The value is pasted inside new Integer(...) unquoted, so it must be numeric text.
            valueCode = "new Integer(" + attr.getValue() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            initCode.append(LINESEP).append(getSetCode(attr, valueCode, true, true, asVar, thisVar)).append(';');
        }
        
        //Get the namedQuery ID
        attr = (Attribute) inTags.get("NAMED_QUERY"); //$NON-NLS-1$
        // This reads property "010" rather than getValue. If the property is absent, concatenation
        // produces the literal "null".
        valueCode = "\"" + attr.getProperty("010") + "\""; //$NON-NLS-1$ //$NON-NLS-2$
        initCode.append(LINESEP).append(getSetCode(attr, valueCode, true, true, asVar, thisVar)).append(';');

        return initCode.toString();
    } 

    private String getBoIdInitCode(Wrapper activityStep,String thisVar) {

        Hashtable inTags = (Hashtable) activityStep.getProperty("019");
        Hashtable outTags = (Hashtable) activityStep.getProperty("020");

        Attribute boidAttr = (Attribute) inTags.get("BOID"); //$NON-NLS-1$
        if (boidAttr == null) {
            // The fallback applies only when the result tag is COMPLEX and carries "536".
            // Otherwise no setBoidName line is generated.
            if(outTags.get("result") != null && ((Attribute) outTags.get("result")).getDataType().equals(DataType.COMPLEX) && ((Attribute) outTags.get("result")).getProperty("536")!=null){
                String name= (String) ((Attribute) outTags.get("result")).getProperty("536");
                return thisVar + ".setBoidName(\""+ name + "\");"; //$NON-NLS-1$ //$NON-NLS-2$
            }
            else{
                return ""; //$NON-NLS-1$
            }
        }
        String name= boidAttr.getName();
        // Uses the BOID tag's name, not its value.
        return thisVar + ".setBoidName(\""+ name + "\");"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @param activityStep the wrapper to the activity step for which init code is
     * to be generated
     * @return String return the query init code
     */
    private String getQueryInitCode(Wrapper activityStep, String thisVar) {
        Hashtable inTags = (Hashtable) activityStep.getProperty("019");
        Hashtable outTags = (Hashtable) activityStep.getProperty("020");            
        Attribute resultAttr = (Attribute) outTags.get("result");
        Attribute qAttr = (Attribute) inTags.get("QueryObject"); //$NON-NLS-1$
        StringBuffer initCode = new StringBuffer();
        // The names of all generated locals are built from thisVar, so two steps with different
        // thisVar values do not clash in one generated body.
        String qVar = thisVar + "Qry"; //$NON-NLS-1$
        
        // Property "205" is emitted as PROP_APPLICATION_ID only when it is present.
        if(activityStep.getProperty("205")!=null)  //$NON-NLS-1$
            initCode.append(LINESEP).append(thisVar).append(".getInputTags().put(MetaDataEnum.PROP_APPLICATION_ID, \"").append(activityStep.getProperty("205")).append("\");"); //$NON-NLS-1$ //$NON-NLS-2$
             
        
        if (qAttr != null) {
            Query qury = (Query) qAttr.getProperty("111");
            initCode.append(LINESEP).append("Query ").append(qVar).append(" = new Query();"); //$NON-NLS-1$ //$NON-NLS-2$

            // The names are collected in the order of the condition lines, and then in the order
            // of the mappings within each line. Array positions follow that order.
            Vector qParams = new Vector();
            String tempMethodName = ((Attribute) inTags.get("method")).getValue().toString(); //$NON-NLS-1$
            // The method value must contain '(' or substring(0, -1) throws. For example
            // "findByQuery(x)" gives "findByQuery".
            tempMethodName =tempMethodName.substring(0,tempMethodName.indexOf('('));
            // This check ignores case, while the isJoin checks in this class need exactly "Join".
            // For any other mode and method, qParams stays empty.
            if (((Attribute) inTags.get("mode")).getValue().toString().equalsIgnoreCase("join") || tempMethodName.equalsIgnoreCase("findbyquery"))  //$NON-NLS-1$ //$NON-NLS-2$
            {
            	Iterator itr = qury.getCondition().iterator();
            	while(itr.hasNext())
            	{
            		QueryLine qryLine = (QueryLine) itr.next();
            		Iterator listIter = qryLine.getMappings().listIterator();
	            	while (listIter.hasNext()) {
	                	qParams.add(((Attribute) listIter.next()).getName());
	            	}            		
            	}
            }
            
            String qParamsVar = thisVar + "QryParams"; //$NON-NLS-1$

            // The array is always declared and passed to setQueryParams, even when qParams is
            // empty (length 0).
            initCode.append(LINESEP).append("String[] ").append(qParamsVar).append(" = new String[").append( //$NON-NLS-1$ //$NON-NLS-2$
                                                                                                             Integer.toString(qParams.size())).append( //$NON-NLS-1$
                                                                                                                                                        "];"); //$NON-NLS-1$
            initCode.append(LINESEP).append(qVar).append(".setQueryParams(").append(qParamsVar).append(");"); //$NON-NLS-1$ //$NON-NLS-2$

            for (int i = 0; i < qParams.size(); i++) {
                String attrName = (String) qParams.get(i);

                initCode.append(LINESEP).append(qParamsVar).append('[').append(Integer.toString(i)).append("] = \"").append(attrName).append("\";"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }

            List qBoList = qury.getBOList();

            // A null or empty BO list emits nothing, and setBOList is not called.
            if ((qBoList != null) && !qBoList.isEmpty()) {
                String qBoListVar = thisVar + "QryBoList"; //$NON-NLS-1$
                initCode.append(LINESEP).append("List ").append(qBoListVar).append(" = new ArrayList("). //$NON-NLS-1$ //$NON-NLS-2$
                append(Integer.toString(qBoList.size())).append(");"); //$NON-NLS-1$
                initCode.append(LINESEP).append(qVar).append(".setBOList((ArrayList)").append(qBoListVar).append( //$NON-NLS-1$
                                                                                                                  ");"); //$NON-NLS-1$

                for (int i = 0; i < qBoList.size(); i++) {
                    String[] boNames = (String[]) qBoList.get(i);
                    String boNamesVar = thisVar + "QryBoNames" + i; //$NON-NLS-1$

                    initCode.append(LINESEP).append("String[] ").append(boNamesVar).append( //$NON-NLS-1$
                                                                                            " = new String[").append(Integer.toString(boNames.length)).append( //$NON-NLS-1$
                                                                                                                                                               "];"); //$NON-NLS-1$
                    // Entries are added in index order 0, 1, 2..., so add(i, ...) always appends
                    // and the order of qury.getBOList() is kept.
                    initCode.append(LINESEP).append(qBoListVar).append(".add(").append(Integer.toString(i)).append( //$NON-NLS-1$
                                                                                                                     ", ").append(boNamesVar).append(");"); //$NON-NLS-1$ //$NON-NLS-2$

                    for (int idx = 0; idx < boNames.length; idx++) {
                        String boName = boNames[idx];

                        initCode.append(LINESEP).append(boNamesVar).append('[').append(Integer.toString(idx)).append( //$NON-NLS-1$
                                                                                                                        "] = \"").append(boName).append("\";"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }
                }
            }

            // if we have a join then the order uses the attribute name instead of the attribute id
            Hashtable tags = (Hashtable) activityStep.getProperty("019");
            Attribute modeAttr = (Attribute) tags.get("mode"); //$NON-NLS-1$
            boolean isJoin = "Join".equals(modeAttr.getValue());

            List qOrder = qury.getOrder();

            if ((qOrder != null) && (qOrder.isEmpty() == false)) {
                String qOrderVar = thisVar + "QryOrder"; //$NON-NLS-1$
                // The generated set(i, ...) calls below need index i to exist already, so the list
                // is created with qOrder.size() slots filled rather than empty.
                initCode.append(LINESEP).append("ArrayList ").append(qOrderVar). //$NON-NLS-1$
                append(" = Utils.newInitialisedArrayList(").append(Integer.toString(qOrder.size())). //$NON-NLS-1$
                append(");"); //$NON-NLS-1$
                initCode.append(LINESEP).append(qVar).append(".setOrder(").append(qOrderVar).append(");"); //$NON-NLS-1$ //$NON-NLS-2$

                for (int i = 0; i < qOrder.size(); i++) {
                    Object[] orderArr = (Object[]) qOrder.get(i);
                    String orderArrVar = thisVar + "QryOrderArr" + i; //$NON-NLS-1$
                    // Each order entry becomes a two-slot array: [0] is the column id and [1] is
                    // the text of orderArr[1].
                    initCode.append(LINESEP).append("String[] ").append(orderArrVar). //$NON-NLS-1$
                    append(" = new String[").append(Integer.toString(2)).append("];"); //$NON-NLS-1$ //$NON-NLS-2$
                    initCode.append(LINESEP).append(qOrderVar).append(".set(").append(Integer.toString(i)). //$NON-NLS-1$
                    append(", ").append(orderArrVar).append(");");                     //$NON-NLS-1$ //$NON-NLS-2$
                    
                    Attribute orderAttr = (Attribute)orderArr[0];
                    // The same id as getAttrInitCode, so order keys match the column ids the
                    // result vector was given.
                    String attrId = getColumnId(orderAttr, isJoin);
                    
                    initCode.append(LINESEP).append(orderArrVar).append("[0] = \"").append(attrId).append("\";"); //$NON-NLS-1$ //$NON-NLS-2$ 
                    initCode.append(LINESEP).append(orderArrVar).append("[1] = \"").append(orderArr[1]).append("\";"); //$NON-NLS-1$ //$NON-NLS-2$                   
                }
            }

            // QUOTE_CLOSING_BRACKET closes both the string literal and the call. The query text is
            // inserted as it is between the quotes.
            initCode.append(LINESEP).append(qVar).append(".setQueryString(\"").append(qury.getQueryString()).append(QUOTE_CLOSING_BRACKET); //$NON-NLS-1$
            initCode.append(LINESEP).append(qVar).append(".setSelectQueryString(\"").append(qury.getSelectQueryString()).append(QUOTE_CLOSING_BRACKET); //$NON-NLS-1$
            initCode.append(LINESEP).append(thisVar).append(".getInputTags().put(MetaDataEnum.PROP_QUERY, "). //$NON-NLS-1$
            append(qVar).append(");"); //$NON-NLS-1$
        }
        
        if (resultAttr != null && resultAttr.getProperty("393") != null) {
        		// Only the first element of the "431" list is used for PROP_CHILD_ELEMENTS.
        		initCode.append(LINESEP).append(thisVar).append(".getInputTags().put(MetaDataEnum.PROP_ATTR_GENERATED_CLASSNAME, \"").append(resultAttr.getProperty("393")).append(QUOTE_CLOSING_BRACKET); //$NON-NLS-1$
        		if(resultAttr.getProperty("431") != null)
        		{	
        			List childList = (ArrayList) resultAttr.getProperty("431");
        			ComplexDataAttributes comp = (ComplexDataAttributes)childList.get(0);        			 
        			initCode.append(LINESEP).append(thisVar).append(".getInputTags().put(MetaDataEnum.PROP_CHILD_ELEMENTS, \"").append(comp.getName()).append(QUOTE_CLOSING_BRACKET); //$NON-NLS-1$
        			initCode.append(LINESEP);
        		}
        }
        
        return initCode.toString();
    }

    /**
     * @param attr
     * @return true if the attribute matches a known tag name, false otherwise
     */
    protected boolean isKnownTag(Attribute attr) {
        String attrName = attr.getName();
        Object type = attr.getProperty("080");

        if ("019".equals(type)) {
            // For "019" tags only these names count as known. For all other tags only the two
            // paging names do, so NOOFROWS still gets a datatype line.
            if ("NUMBEROFROWS".equals(attrName) || "PAGINGSUPPORT".equals(attrName) //$NON-NLS-1$ //$NON-NLS-2$
            || "method".equals(attrName) || "BOTYPEID".equals(attrName) || "mode".equals(attrName) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                || "PAGENUMBER".equals(attrName) || "NAMED_QUERY".equals(attrName)) { //$NON-NLS-1$ //$NON-NLS-2$
                return true;
            }
        } else if ("HASMOREPAGES".equals(attrName) || "TOTALPAGES".equals(attrName)) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }

        return false;
    } 
}
