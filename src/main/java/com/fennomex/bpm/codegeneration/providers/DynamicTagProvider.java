package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.microflow.DynamicTagHolder;
import com.fennomex.bankfusion.microflow.IDynamicTagHolder;
import com.fennomex.bpm.codegeneration.CodeGenUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * This is the base class for all Steps which uses dynamic tags.<br>
 * 
 * In the <code>getInitCode()</code> method, it adds code to set tag properties on the tag holder.<br>
 * In <code>getSuperInterfaces()</code> it adds the <code>IDynamicTagHolder</code> interface<br>
 * In <code>getSetCode()</code> it adds code to carry the values to the dynamic tags. This method should be called with real attributes also for getting complex type set values.<br>
 * In <code>getGetCode()</code> it adds code for retrieving the values from Holders.<br>
 * In <code>getProcessMethodCall()</code> it generates code for calling <code>process(env, as)</code>.<br>
 * In <code>getProcessMethodImplementation()</code> it generates code for the process method implementation, which calls <code>super.process(env, as)</code>.
 */
public abstract class DynamicTagProvider extends SimpleStepProvider {

    
  private static final String SETSTRING = ").set";
    
  private static final String PUTSTRING = ".put(\"";
    
    /** This will be used in generating Output tag holder method call */
    protected static final String OUTPUTSTRING = "Output";
    
    /** This will be used in generating Input tag holder method call */
    protected static final String INPUTSTRING = "Input";
    
    /** This will be used in generating 'get' method string in valued tag accessors */
    protected static final String GETSTRING = ".get";
    
 
    /**
     * Closes a quoted argument and opens the next one, as in ("AMT", .
     */
    private static final String STRINGPARAM = "\", "; //$NON-NLS-1$
    
    /**
     * 
     * @param resourceNamesHelper
     */
    public DynamicTagProvider(IResourceNamesHelper resourceNamesHelper) {
        super(resourceNamesHelper);
    }

    protected DynamicTagProvider() {
        super();
    }

    /**
     * If the tag is known then returns true for tag access methods should be
     * generated
     * 
     * @param attr the tag {@link com.fennomex.bankfusion.core.attributes.Attribute Attribute}
     */
    protected abstract boolean isKnownTag(Attribute attr);

    /**
     * 
     * @return <code>java.util.List</code> The list contains properly qualified names of all the implemented interfaces
     */
    public List getSuperInterfaces(Wrapper activityStep) {
        // The superclass may return null, so a new list is created before the interface is added.
        // A non-null list from the superclass is modified in place.
        List listSuperInt = super.getSuperInterfaces(activityStep);
        if (listSuperInt == null) {
            listSuperInt = new ArrayList();
        }
        listSuperInt.add(IDynamicTagHolder.class.getName());
        return listSuperInt;
    }

    /**
     * Create code for the init method from the input and output tags of the step.
     * @param activityStep the step
     * @param asVar the activity step variable
     * @param thisVar the tag holder variable
     * @return <code>java.lang.String</code>.
     */
    public String getInitCode(Wrapper activityStep, String asVar, String thisVar) {
        StringBuffer initCode = new StringBuffer();
        // Tags under "019" are handled before those under "020", so their statements come first.
        // Both properties must be non-null Hashtables, or enumerating them throws.
        Hashtable tags = (Hashtable) activityStep.getProperty("019"); //$NON-NLS-1$
        initCode.append(getTagsInitCode(tags, thisVar));
        tags = (Hashtable) activityStep.getProperty("020"); //$NON-NLS-1$
        initCode.append(getTagsInitCode(tags, thisVar));
        return initCode.toString();
    }

    /**
     * Used for generating init code for tagholders tags
     * @param tags the tags
     * @param thisVar the tag holder variable
     * @return <code>java.lang.String</code>
     */
    private String getTagsInitCode(Hashtable tags, String thisVar) {
        StringBuffer initCode = new StringBuffer();
        // Hashtable enumeration order is unspecified, so the order of the emitted statements can
        // differ between runs.
        Enumeration enumeration = tags.elements();
        while (enumeration.hasMoreElements()) {
            final Attribute attr = (Attribute) enumeration.nextElement();
            // Known tags are left to the superclass and get no tag properties here.
            if (isKnownTag(attr)) {
                continue;
            }
            // A tag counts as input only when its property "080" equals "019". Any other value,
            // including null, emits setOutTagProp.
            final boolean isInputTag = "019".equals(attr.getProperty("080")); //$NON-NLS-1$
            final String attributeID = getAttributeID(attr);
            final StringBuffer setCodePart = new StringBuffer();
            setCodePart.append(LINESEP).append(thisVar).append(".set"); //$NON-NLS-1$
            setCodePart.append(isInputTag ? "In" : "Out");
            // This is only the start of a call. It is emitted only when the currency check below
            // passes, so a tag without a linked currency attribute produces no statement.
            setCodePart.append("TagProp(\"").append(attributeID).append(STRINGPARAM);//$NON-NLS-1$ 

            // currency support: link the tag to its currency attribute when that attribute is in the same tag set
            final String currAttrId = (String)attr.getProperty("117");
			
			// The link is emitted only when the currency attribute's ID is a key in the same
			// Hashtable. For example, thisVar h with input tag AMT and property "117" = CCY gives
			// h.setInTagProp("AMT", MetaDataEnum.PROP_CURRENCY_ATTR_ID, "CCY");
			if (currAttrId != null && tags.containsKey(currAttrId)) {
				initCode.append(setCodePart).append("MetaDataEnum.PROP_CURRENCY_ATTR_ID, \"").append(currAttrId).append("\");");
			}
            

        }
        return initCode.toString();
    }

    /**
     * Same as <code>getSetCode()</code> of <code>SimpleStepProvider</code> but the values are put into the dynamic input or output tags.<br>
     * For complex types either a new instance is created and put into the tags (empty value code), or the setter chain for the
     * referenced child attribute is generated.
     * 
     * @param attr the tag
     * @param valueCode the value to be set
     * @param isObject <code>boolean</code> if true the value specified by valueCode is an object. If false the valuecode is need to be converted to an object
     * treating the data types getting from <code>DataType</code> class.
     * @param isTypeGiven passed on to the super implementation for known tags
     * @param thisVar the tag holder variable
     * @return <code>java.lang.String</code> The code fragment for set method call for a flat type or complex type.
     */
    public String getSetCode(Attribute attr, String valueCode, boolean isObject, boolean isTypeGiven, String asVar, String thisVar) {
        // Known tags use the superclass setter code unchanged, so isObject is not applied here.
        if (isKnownTag(attr)) {
            return super.getSetCode(attr, valueCode, isObject, isTypeGiven, asVar, thisVar);
        }
        if (!isObject) {
            // The value is converted to an object first because it is stored in a map of objects.
            valueCode = CodeGenUtil.convertToObject(attr.getDataType(), valueCode);
        }
        final boolean isInputTag = "019".equals(attr.getProperty("080")); //$NON-NLS-1$
        final String attrID = getAttributeID(attr);
        // Flat example: thisVar h, input tag AMT and value v give h.getInputTags().put("AMT", v).
        StringBuffer setCode = new StringBuffer(41);
        setCode.append(thisVar).append(GETSTRING);
        if (isInputTag) {
            setCode.append(INPUTSTRING);
        } else {
            setCode.append(OUTPUTSTRING);
        }
        setCode.append("Tags()");
        if (DataType.COMPLEX.equals(attr.getDataType())) {
            
            // An empty value means the whole object is created and put into the tags;
            // otherwise only the referenced child attribute is set.
            if ("CommonConstants.EMPTY_STRING".equals(valueCode) 
                    || valueCode.equals("")) {
                 // Both inserts go at position 0, so the declaration (type from property "393",
                 // name from the unique key) lands first. It is followed by the complex-type init
                 // code, and then the put of the new instance.
                 StringBuffer code = new StringBuffer();
                 code.append("\n");
                 code.append((String)attr.getProperty("393")).append(" ").append(CodeGenUtil.getVarName(attr.getUniqueKey())).append("=")  ;
                 code.append(" new "+((String)attr.getProperty("393"))+"();");
                setCode.append(".put(\"").append(attrID).append("\", ");
                setCode.append(CodeGenUtil.getVarName(attr.getUniqueKey()));
                setCode.insert(0, CodeGenUtil.getComplexTypeInitCode(attr, CodeGenUtil.getVarName(attr.getUniqueKey()),true));
                setCode.insert(0, code);
                setCode.append(')');
             
            }else {
                
                
                // Any other value is treated as a quoted path to a child attribute, and a setter
                // chain is built for it.
                getComplexTypeSetterCode(setCode, attr, valueCode, thisVar);
            }
        } else {
            setCode.append(".put(\"").append(attrID).append("\", ");
            setCode.append(valueCode);
            setCode.append(')');
        }
        return setCode.toString();
    }

    /**
     * Get set code for complex types
     * @param setCode
     * @param attr
     * @param valueCode
     * @param stepVar
     */
    private void getComplexTypeSetterCode(StringBuffer setCode, Attribute attr, String valueCode, String stepVar) {
        // Three inserts at position 0 read in reverse, so "(" + type + ")" ends up in front. For
        // example, h.getInputTags() becomes (T)h.getInputTags().get("ID").
        setCode.insert(0, ")");
        setCode.insert(0, attr.getProperty("393"));
        setCode.insert(0, "(");
        setCode.append(".get(\"").append(getAttributeID(attr)).append("\")");
        String complexAttrPath = "";
        // valueCode must hold at least two double quotes, and the path is the text between the
        // first and the last. With fewer quotes, substring throws.
        complexAttrPath = valueCode.substring(valueCode.indexOf('\"') + 1, valueCode.lastIndexOf('\"'));
        int stepIdIndex = complexAttrPath.indexOf(':');	
        // The tokens are the colon-separated child names after the step-ID segment. Each one
        // descends one level into the complex attribute.
        String[] tokens = complexAttrPath.substring(complexAttrPath.indexOf(":",stepIdIndex+5) + 1).split(":");
        //this gives the value names
        int tokenCount =0;	 		
        // attr is reassigned on each pass, so each token is resolved under the child found by the
        // previous one.
        for (String string : tokens) {
            tokenCount++;
        	attr = BPDUtil.getChildComplexAttribute(attr, attr.getName()+":"+string);
            if (DataType.COMPLEX.equals(attr.getDataType())) {
                // Only the last token gets a setter. Earlier complex tokens add a getter to reach
                // the nested object.
                if (tokenCount == tokens.length) {
                    if (attr.getProperty("051") == null) {
                        final boolean isInputTag = "019".equals(attr.getProperty("080")); //$NON-NLS-1$
                        // When the final child has no property "051", the chain built so far is
                        // discarded. The value is then put straight into the tag map under the
                        // child's ID.
                        setCode.setLength(0);
                        setCode.append(stepVar).append(GETSTRING);
                        if (isInputTag) {
                            setCode.append(INPUTSTRING);
                        } else {
                            setCode.append(OUTPUTSTRING);
                        }
                        setCode.append("Tags()");
                        setCode.append(".put(\"");
                        setCode.append(attr.getID());
                        setCode.append("\", ").append(valueCode).append(')');
                    }else{
                        // A max-occurs of -1 counts as multi-valued, like any value above 1, and
                        // those setters receive an array cast.
                        if (attr.getMaxOccurs() <= 1 && attr.getMaxOccurs() != -1) {
                            setCode.insert(0, "(");
                            // Only the first letter is capitalised: child amount with type T gives
                            // .setAmount((T)v).
                            setCode.append(").set").append(attr.getName().substring(0, 1).toUpperCase())
                            .append(attr.getName().substring(1)).append("((")
                            .append(attr.getProperty("393")).append(')').append(valueCode).append(')');
                        } else {
                            setCode.insert(0, "(");
                            setCode.append(").set").append(attr.getName().substring(0, 1).toUpperCase())
                            .append(attr.getName().substring(1)).append("((")
                            .append(attr.getProperty("393")).append("[])")
                            .append(valueCode).append(')');
                        }    
                        
                    }
                        
                }else{
                        setCode.insert(0, "(");
                        setCode.append(").get").append(attr.getName().substring(0, 1).toUpperCase())
                        .append(attr.getName().substring(1)).append("()");
                }
            }else{
                // Single-valued flat children pass the value through the Utils getter named after
                // the expressionless type.
                if (attr.getMaxOccurs() <= 1 && attr.getMaxOccurs() != -1) {
                    setCode.insert(0, "(");
                    setCode.append(").set").append(attr.getName().substring(0, 1).toUpperCase())
                    .append(attr.getName().substring(1)).append(" ( Utils.get")
                    .append(BPDUtil.getExpressionlessType(attr)).append("Value(").append(valueCode).append("))");
                } else {
                    
					
						// Multi-valued flat children are cast to an array of the class of the data
						// type's initial value.
						setCode.insert(0, "(");
						setCode.append(").set").append(attr.getName().substring(0, 1).toUpperCase())
					.append(attr.getName().substring(1)).append("((")
						.append(attr.getDataType().getInitialValue().getClass().getName()).append("[])")
						.append(valueCode).append(')');
						
						
					
                }
            }
        }
    }
    /**
     * @see com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper#getAttrAccessorCode
     */
    public String getGetCode(Attribute attr, String asVar, String thisVar) {
        if (isKnownTag(attr)) {
            return super.getGetCode(attr, asVar, thisVar);
        } else {
            final boolean isInputTag = "019".equals(attr.getProperty("080")); //$NON-NLS-1$
            final String attributeID = getAttributeID(attr);
            StringBuffer getCode = new StringBuffer();
            // Example: thisVar h with output tag AMT gives the runtime cast followed by
            // h.getOutputTags().get("AMT").
            getCode.append(CodeGenUtil.getRuntimeCast(attr)).append(thisVar).append(".get");//$NON-NLS-1$
            if (isInputTag) {
                getCode.append(INPUTSTRING);
            } else {
                getCode.append(OUTPUTSTRING);
            }
            getCode.append("Tags().get(\"").append(attributeID).append("\")"); //$NON-NLS-1$
            return getCode.toString();
        }
    }

    /**
     * @see com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper#getProcessMethodCall
     */
    public String getProcessMethodCall(Wrapper activityStep, String asVar, String thisVar) {
        // The literal name env is used, so the generated caller must have a variable called env in
        // scope.
        return "process(env, " + asVar + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @see com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper#getProcessMethodImplementation
     */
    public String getProcessMethodImplementation(Wrapper activityStep) {
        StringBuffer code = new StringBuffer(200);
        // The generated body only delegates to super.process. It must keep the same signature as
        // getProcessMethodDeclaration.
        code.append("process(BankFusionEnvironment env, ActivityStep as) throws BankFusionException {").append(LINESEP); //$NON-NLS-1$
        code.append("super.process(env, as);").append(LINESEP).append('}'); //$NON-NLS-1$
        return code.toString();
    }

    /**
     * @see com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper#getProcessMethodDeclaration(Wrapper)
     */
    public String getProcessMethodDeclaration(Wrapper activityStep) {
        return "process(BankFusionEnvironment env, ActivityStep as) throws BankFusionException;";
    }

    /**
     * @see com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper#getSuperClass
     */
    public String getSuperClass(Wrapper activityStep) {
        // Generated dynamic-tag steps extend DynamicTagHolder instead of the superclass choice.
        return DynamicTagHolder.class.getName();
    }

    /*
     * Ids containing "_QB_" (arrays of complex types) are used as they are.
     * Non-complex BOID attributes are mapped to "BOID".
     */
    protected String getAttributeID(final Attribute attr) {
        // getID() must be non-null, or indexOf throws.
        String idVal = attr.getID();
        // IDs containing "_QB_" after the first character are returned unchanged, before any BOID
        // check.
        if(idVal.indexOf("_QB_")>0){
        	return idVal;
        }
        Boolean isBOID = (Boolean)attr.getProperty("BOID");
        Boolean isComp = (Boolean)attr.getProperty("482");
        // "BOID" is used only when property "BOID" is TRUE and property "482" is null or FALSE.
        // For example, a BOID attribute with "482" TRUE keeps its own ID. All tags mapped this way
        // share one map key.
        return  (isBOID!=null && isBOID.booleanValue() && (isComp==null || (isComp!=null && !isComp.booleanValue())))?"BOID" :attr.getID(); 
    }
}
