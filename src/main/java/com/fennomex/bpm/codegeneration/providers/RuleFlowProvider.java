package com.fennomex.bpm.codegeneration.providers;

import com.oblatro.bankfusion.common.util.BankFusionClassLoader;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 
 *	This class is a Dynamic Tag provider for the RuleFlow Fatom - This class is responsible
 * 	for generating the Get/Init code for the RuleFlowTask class.
 */
public class RuleFlowProvider extends DynamicTagProvider {
	/**
	 * Pieces of the accessor call built by getGetCode, e.g. as.getInTag("X") or as.getOutTag("X").
	 */
	private static final String GETPREFIX = ".get";//$NON-NLS-1$
	private static final String VAR_IN = "In";//$NON-NLS-1$
	private static final String OUT = "Out";//$NON-NLS-1$
	private static final String TAG = "Tag(\"";//$NON-NLS-1$
	private static final String QUOTE = "\"";//$NON-NLS-1$

	/**
	 * All tags are unknown to this provider since it replies on dynamic methods to set/get data.
	 * 
	 * @param attr
	 * @return true if attribute is known to this provider.
	 */
	protected boolean isKnownTag(Attribute attr) {
		// Always false, so every tag is read and written through the generated dynamic accessors.
		return false;
	}

	/**
	 * returns a string with Init code.
	 * 
	 * @param activityStep
	 * @param asVar
	 * @param thisVar
	 * @return String with init code.
	 */
	public String getInitCode(Wrapper activityStep, String asVar, String thisVar) {
		StringBuffer initCode = new StringBuffer();
		initCode.append(super.getInitCode(activityStep, asVar, thisVar));
		return initCode.toString();
	}
	/**
	 * Emits the accessor declarations for the DRL table, each starting on its own line.
	 */
	public String getInterfaceInitCode(Wrapper activityStep) {
		StringBuffer initCode = new StringBuffer();
		initCode.append(LINESEP).append("public java.util.Hashtable getSelectedDRLs();"); //$NON-NLS-1$
		initCode.append(LINESEP).append("public void setSelectedDRLs(java.util.Hashtable drls);"); //$NON-NLS-1$
		return initCode.toString();
	}

	/**
	 * This method returns the rules Code
	 * 
	 * @param step
	 * @return StringBuffer -- Returns the runtime code for the rulesFile and Working Facts.
	 */
	private StringBuffer getRulesAndFactsCode(Wrapper step) {
		Hashtable drlNames = (Hashtable) step.getProperty("PROP_DRL_NAMES"); //$NON-NLS-1$
		Hashtable inputFacts = (Hashtable) step.getProperty("PROP_INPUT_FACTS"); //$NON-NLS-1$
		Hashtable outputFacts = (Hashtable) step.getProperty("PROP_OUTPUT_FACTS"); //$NON-NLS-1$
		return loadDRLSIntoWorkingMemory(drlNames,inputFacts,outputFacts);
	}

	/**
	 * Returns the code path in reference to the method call. returns the runtime cast to the value of the tag depending on the datatype of the tag.
	 * 
	 * @see com.fennomex.bpm.codegeneration.providers.IStepCodeProvider#getGetCode(com.fennomex.bankfusion.core.attributes.Attribute, java.lang.String, java.lang.String, java.lang.String)
	 */
	public String getGetCode(Attribute attr, String asVar, String thisVar,String uniqueKey) {
		StringBuffer tmpStrBfr=new StringBuffer();
		String genertedClassName=(String)attr.getProperty("393");
		boolean isCollection =  false;
		// A maxOccurs of -1 counts as unbounded, so it is treated as a collection just like any
		// value above 1.
		if(attr.getMaxOccurs() <= 1 && attr.getMaxOccurs() != -1){ 
			// A single-valued hidden attribute is still treated as a collection when the
			// same-named child of its property "394" parent is multi-valued.
			if(attr.isHidden() && null != attr.getProperty("394")){ 
				String name = attr.getName();
				int index = name.lastIndexOf(":");
				if(index !=-1){ 
					Attribute parentAttr =  (Attribute)attr.getProperty("394");
					// The child is looked up by the part of the name after the last ':', e.g.
					// "Root:Items" gives "Items".
					Attribute tmpAttr =  BPDUtil.getChildComplexAttribute(parentAttr, name.substring(index + 1));
					if(tmpAttr.getMaxOccurs() >1 || tmpAttr.getMaxOccurs() == -1){ 
						isCollection=true;
					}
				}
			}
		}else{
			isCollection = true;
		}
		// The cast is only emitted when property "393" holds a class name; a collection gets an
		// array cast such as "(Foo[])".
		if(genertedClassName!=null){ 
			tmpStrBfr.append('(').append(genertedClassName).append(isCollection ? "[]" : "").append(')');
		}
		tmpStrBfr.append(asVar).append(GETPREFIX);
		
		 // Property "080" equal to "019" selects the In accessor; any other value, including null,
		 // selects Out.
		 if("019".equals(attr.getProperty("080"))){ //$NON-NLS-1$
			tmpStrBfr.append(VAR_IN);
		 }else{ 
			tmpStrBfr.append(OUT);
		 }
		 tmpStrBfr.append(TAG);
		 tmpStrBfr.append(attr.getName());
		 tmpStrBfr.append(QUOTE).append(')');
		String complexAttrPath ="";
		complexAttrPath= uniqueKey;
		 // uniqueKey must have at least three ':' segments, or the array size below is negative
		 // and NegativeArraySizeException is thrown. For example, "a:b:c:d:e" yields the nested
		 // path {d, e}.
		 String keys[] = complexAttrPath.split(":");
			// path segments after the first three name the nested attributes
			String[] token=new String[keys.length-3];
			int count=0;
			for(int compCount=3;compCount<keys.length;compCount++){
			
				token[count]=keys[compCount];
				count++;
			}
			for(String string :token){
				// Once a path step finds no child, attr stays null and the remaining steps add
				// nothing.
				if(null!=attr){
					attr= BPDUtil.getLastChildAttribute(attr,attr.getName()+":"+string);
				}
				if(attr!=null){
					if(DataType.COMPLEX.equals(attr.getDataType())){
						// A complex child reached as the only path step, with no property "051",
						// replaces the whole expression with a direct tag read under the child's
						// name. The cast decided above is kept.
						if(token.length==1&&attr.getProperty("051")==null){
							tmpStrBfr.setLength(0);
							if(genertedClassName!=null){ 
								tmpStrBfr.append('(').append(genertedClassName).append(isCollection ? "[]" : "").append(')');
							}
							tmpStrBfr.append(asVar).append(GETPREFIX);
								if("019".equals(attr.getProperty("080"))){ //$NON-NLS-1$
									tmpStrBfr.append(VAR_IN);
								}else{ 
									tmpStrBfr.append(OUT);				 
								}
							tmpStrBfr.append(TAG);
							tmpStrBfr.append(attr.getName());
							tmpStrBfr.append(QUOTE).append(')');
						}
						else{
						// Otherwise the expression so far is wrapped and a getter is chained, e.g.
						// as.getInTag("X") becomes (as.getInTag("X")).getAmount().
						tmpStrBfr.insert(0, "(");
    					tmpStrBfr.append(").get").append(getAttrNameInCamelCase(attr.getName())).append("()");
					}
					}
					else if(attr.getProperty("009").equals(DataType.EXPRESSION)){					
					int lastIndex  = uniqueKey.lastIndexOf(':');
					String tagName = uniqueKey.substring(lastIndex+1);
					String aatrTagName = attr.getProperty("004").toString();
					// An expression attribute gets a getter only when the last uniqueKey segment
					// differs from its property "004".
					if(tagName!=null&&aatrTagName!=null&&!tagName.equals(aatrTagName)){
						tmpStrBfr.insert(0, "(");
			    		tmpStrBfr.append(").get").append(getAttrNameInCamelCase(attr.getName())).append("()");
					}}
					else{ 
						tmpStrBfr.insert(0, "(");
			    		tmpStrBfr.append(").get").append(getAttrNameInCamelCase(attr.getName())).append("()");
					}
				}
			}
		 return tmpStrBfr.toString();
	}
	/**
	 * Upper-cases only the first character, so "amount" gives "Amount". An empty name throws
	 * StringIndexOutOfBoundsException.
	 */
	private static String getAttrNameInCamelCase(String attrName){ 
		return attrName.substring(0, 1).toUpperCase()+attrName.substring(1);
	}
	/**
	 * Builds the code that loads the DRL's into a knowledge session, inserts the input facts and fires all rules.
	 * 
	 * @param drlNames
	 * @param inputFacts
	 * @param outputFacts
	 */
	private StringBuffer loadDRLSIntoWorkingMemory(Hashtable drlNames,Hashtable inputFacts,Hashtable outputFacts){
		StringBuffer knowledgeCode = new StringBuffer();
	    String knowledgeBase = "knowledgeBase";//$NON-NLS-1$
	    String  builder = "builder";//$NON-NLS-1$
	   String session = "session";//$NON-NLS-1$
	  knowledgeCode.append("KnowledgeBuilder ").append(builder).append(" = KnowledgeBuilderFactory.newKnowledgeBuilder();").append("");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	
	File  drl = null;
	// drlNames must be keyed by Integer 0..size-1. Any other key makes get return null, and new
	// File(null) throws NullPointerException.
	for(int i=0;i<drlNames.size();i++){
		drl = new File((String)drlNames.get(i));
		knowledgeCode.append(builder).append(".add").append("(ResourceFactory.newFileResource(").append(drl).append(")").append(", " + "ResourceType.DRL)");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ 
	}
	// The knowledge base and session are declared after every DRL is added, so the builder already
	// holds all packages when they are copied.
	knowledgeCode.append("KnowledgeBase ").append(knowledgeBase).append(" = KnowledgeBaseFactory.newKnowledgeBase();").append("");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	knowledgeCode.append(knowledgeBase).append(".addKnowledgePackages(").append(builder).append(".getKnowledgePackages());");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	knowledgeCode.append("StatefulKnowledgeSession ").append(session).append(" = knowledgeBase.newStatefulKnowledgeSession();");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	// Only the input facts are inserted; the outputFacts table is not read here. Insertion order
	// follows Hashtable iteration and is not defined.
	Iterator itr = inputFacts.keySet().iterator();
	Object key = null;
	while(itr.hasNext()){
		key = itr.next();
		Object value = inputFacts.get(key);
		Object obj = loadClazz(value);
		knowledgeCode.append(session).append(".insert(").append(obj).append(")");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	// fireAllRules is emitted last, so rules run only after every fact has been inserted.
	knowledgeCode.append(session).append(".fireAllRules();");//$NON-NLS-1$
	return knowledgeCode;
	}
	
/**
 * The value must be a String class name; any other type throws ClassCastException.
 */
private Object loadClazz(Object clazz){
		return BankFusionClassLoader.getInstance((String)clazz);
	}
}
