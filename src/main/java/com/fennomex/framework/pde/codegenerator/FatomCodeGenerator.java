package com.fennomex.framework.pde.codegenerator;

import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.util.AttributeWrapper;
import com.fennomex.framework.pde.util.DataTypeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;

/**
 * Generates a fatom class with two methods. The process method copies input tags into locals and
 * writes output locals back. The init method builds the tag attributes, and the constructor code
 * calls init.
 */
public class FatomCodeGenerator implements ICodeGenerator {
    public static final String cvsRevision = "$Revision: 1.5 $";

    static {
        Tracer.register(cvsRevision);
    }

    private String typeName = "";

    private String fatomName = "";

    private String fatomDescription = "";

    private List inputTagList = new ArrayList();

    private List outputTagList = new ArrayList();

    public FatomCodeGenerator() {
    }

    /**
     * This function generates method definitions in the metadatas of fatom
     * @see ICodeGenerator#createTypeMembers(IType, NewTypeWizardPage.ImportsManager)
     */
    public void createTypeMembers(IType newType, NewTypeWizardPage.ImportsManager imports) throws CoreException {
        // adding an import statement
        imports.addImport("java.util.Hashtable");
        // generating a method "process" definition for the Fatom
        String strMethod1 = "public void process(Hashtable properties){" + getFatomProcessCode() + "\n}";
        // adding the method to the metadata
        newType.createMethod(strMethod1, null, false, null);
        // adding some imports
        imports.addImport("java.util.Hashtable");
        // With a null sibling each method is appended, so process comes before init in the
        // generated type.
        imports.addImport("com.fennomex.bankfusion.core.MetaDataEnum");
        imports.addImport("com.fennomex.bankfusion.core.attributes.Attribute");
        imports.addImport("com.fennomex.bankfusion.core.attributes.AttributeTypeFactory");
        // generating init method for the Fatom
        strMethod1 = "public void init(){" + getFatomDetails() + getFatomInitCode() + "\n}";
        // adding the method to metadata
        newType.createMethod(strMethod1, null, false, null);
    }

    /**
     * @see ICodeGenerator#getTypeName()
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * @see ICodeGenerator#setTypeName(String)
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Returns the fatom details.
     * @return String
     */
    private String getFatomDetails() {
        StringBuffer strbuff = new StringBuffer();
        strbuff.append("\n//Setting up fatom details");
        // The name and description go between quotes unchanged, so they must already be valid
        // string-literal content.
        strbuff.append("\nsetProperty(MetaDataEnum.PROP_NAME, \"" + getFatomName() + "\");");
        strbuff.append("\nsetProperty(MetaDataEnum.PROP_DESCRIPTION,\"" + getFatomDescription() + "\");");

        return strbuff.toString();
    }

    /**
     * Returns the fatomDescription.
     * @return String
     */
    public String getFatomDescription() {
        return fatomDescription;
    }

    /**
     * Returns the fatomName.
     * @return String
     */
    public String getFatomName() {
        return fatomName;
    }

    /**
     * Sets the fatomDescription.
     * @param fatomDescription The fatomDescription to set
     */
    public void setFatomDescription(String fatomDescription) {
        this.fatomDescription = fatomDescription;
    }

    /**
     * Sets the fatomName.
     * @param fatomName The fatomName to set
     */
    public void setFatomName(String fatomName) {
        this.fatomName = fatomName;
    }

    /**
     * This method generates local tag variable 
     * which can be used in the generated fatom process method
     */
    private String getTagProcessLocalCode(List tagList, String tagHash, String tagPrefix) {
        Iterator itr = tagList.iterator();
        StringBuffer strbuff = new StringBuffer();
        strbuff.append("\n// Local tag variables for processing");
        while (itr.hasNext()) {
            AttributeWrapper tagAttr = (AttributeWrapper) itr.next();
            strbuff.append("\n//" + tagAttr.getTagName());
            String tagName = tagPrefix + tagAttr.getTagName();
            // The tag's data type decides between a primitive local and a wrapper-typed local.
            DataType dtp = (DataType) tagAttr.getBaseAttribute().getProperty("009");
            // check if the tag is an input tag or output tag
            if (tagPrefix.compareTo("inputTag") == 0) {
                if (DataTypeHelper.hasjavapremitive(dtp)) {
                    // For tag "amount" this emits: <primitive> inputTagamount =
                    // ((<javatype>)((Attribute)inputTags.get("amount")).getValue()).<unwrap
                    // method>;
                    strbuff.append("\n " + DataTypeHelper.getjavapremitive(dtp) + " " + tagName + " = ((" + DataTypeHelper.getjavatype(dtp) + ")" //$NON-NLS-1$
                            + "((Attribute)" + "inputTags" + ".get" + "(" + "\"" + tagAttr.getTagName() + "\"" //$NON-NLS-1$ //$NON-NLS-2$
                            + ")).getValue()" + ")." + DataTypeHelper.getjavapremitivemethod(dtp) //$NON-NLS-1$ //$NON-NLS-2$
                            + ";"); //$NON-NLS-1$ //$NON-NLS-1$
                } else {
                    strbuff.append("\n " + DataTypeHelper.getjavatype(dtp) + " " + tagName + " = (" //$NON-NLS-1$ //$NON-NLS-2$
                            + DataTypeHelper.getjavatype(dtp) + ")" + "((Attribute)" + "inputTags" + ".get" //$NON-NLS-1$
                            + "(" + "\"" + tagAttr.getTagName() + "\"" + ")).getValue()" //$NON-NLS-1$ //$NON-NLS-2$
                            + ";");
                }
            } else {
                if (DataTypeHelper.hasjavapremitive(dtp)) {
                    // These locals have no initializer. The generated process method compiles only
                    // once user code assigns every output local, since the write-back below reads
                    // them.
                    strbuff.append("\n " + DataTypeHelper.getjavapremitive(dtp) + " " + tagName + ";");
                } else {
                    strbuff.append("\n " + DataTypeHelper.getjavatype(dtp) + " " + tagName + ";");
                }
            }
        }
        return strbuff.toString();
    }

    /**
     * This method is used for generated the Fatom and will be used by fatom generator
     * @return process method
     */
    public String getFatomProcessCode() {
        StringBuffer procCode = new StringBuffer();
        //hashtable of input tags
        procCode.append("\n//hashtable of input tags retrived from parent metadata");
        procCode.append("\nHashtable inputTags = getInputTags();");
        //hashtable of output tags
        procCode.append("\n//hashtable of output tags retrived from parent metadata");
        procCode.append("\nHashtable outputTags = getOutputTags();");

        // local Input Tag Variables
        procCode.append("\n//Fatom Code Generator : Setting up local variables for Input Tags");
        procCode.append(getTagProcessLocalCode(inputTagList, "inputTags", "inputTag")); //$NON-NLS-1$ //$NON-NLS-2$
        // local Output Tag Variables
        procCode.append("\n//Fatom Code Generator : Setting up local variables for Output Tags");
        procCode.append(getTagProcessLocalCode(outputTagList, "outputTags", "outputTag")); //$NON-NLS-1$ //$NON-NLS-2$
        //User code start
        procCode.append("\n//Fatom Code Generator : Code ends\n");
        // These marker lines bracket the user region. The local declarations must stay before it
        // and the write-back after it, because user code reads and assigns those locals.
        procCode.append("\n// Put your code here");
        procCode.append("\n// End of user process code");
        procCode.append("\n//Fatom Code Generator : Code Starts \n");
        //Output Tags : Updating local variable values to the hashtable                
        procCode.append("\n//Fatom Code Generator : Setting up local variables values to the output Tags");
        procCode.append(getFatomProcessOutputTagCode(outputTagList, "outputTags", "outputTag")); //$NON-NLS-1$ //$NON-NLS-2$
        return procCode.toString();
    }

    /**
     * This method is used for generated the Fatom and will be used by fatom
     * generator
     * 
     * @return init method body
     */
    public String getFatomInitCode() {
        StringBuffer initCode = new StringBuffer();
        initCode.append("\n//hashtable of input tags retrived from parent metadata");
        initCode.append("\nHashtable inputTags = getInputTags();");
        initCode.append("\n//hashtable of output tags retrived from parent metadata");
        initCode.append("\nHashtable outputTags = getOutputTags();");
        initCode.append("\n//Input Tags");
        // Input attributes are created and stored before output attributes, and each list keeps
        // its own order.
        initCode.append(getTagCode(inputTagList, "inputTags", "inputTag"));
        initCode.append("\n//Output Tags");
        initCode.append(getTagCode(outputTagList, "outputTags", "outputTag"));
        return initCode.toString();
    }

    /**
     * This method is used for generated the Fatom and will be used by fatom
     * generator
     * 
     * @return code creating the tag attributes and adding them to the hashtable
     */
    private String getTagCode(List tagList, String tagHash, String tagPrefix) {
        Iterator itr = tagList.iterator();
        StringBuffer strbuff = new StringBuffer();
        while (itr.hasNext()) {
            AttributeWrapper tagAttr = (AttributeWrapper) itr.next();
            strbuff.append("\n//" + tagAttr.getTagName());
            // The tag name becomes part of a Java identifier, so it must be a valid identifier
            // part. For example, "amount" gives inputTagamountAttribute.
            String tagName = tagPrefix + tagAttr.getTagName() + "Attribute";
            // The field name is appended after "AttributeTypeFactory." and must name a member
            // there.
            strbuff.append("\n Attribute " + tagName + " = AttributeTypeFactory.getAttribute(AttributeTypeFactory."
                    + tagAttr.getFldName() + ",\"" + tagAttr.getTagName() + "\"," + "\"" + tagAttr.getTagDesc() + "\");");
            strbuff.append(getTagDefaultValueCode(tagAttr, tagName));
            // writing the code to add the attribute to the hashtable
            strbuff.append("\n" + tagHash + ".put(\"" + tagAttr.getTagName() + "\", " + tagName + ");");
        }
        return strbuff.toString();
    }

    /**
     * Returns the inputTagList.
     * @return List
     */
    public List getInputTagList() {
        return inputTagList;
    }

    /**
     * Returns the outputTagList.
     * @return List
     */
    public List getOutputTagList() {
        return outputTagList;
    }

    /**
     * Sets the inputTagList.
     * @param inputTagList The inputTagList to set
     */
    public void setInputTagList(List inputTagList) {
        this.inputTagList = inputTagList;
    }

    /**
     * Sets the outputTagList.
     * @param outputTagList The outputTagList to set
     */
    public void setOutputTagList(List outputTagList) {
        this.outputTagList = outputTagList;
    }

    /**
     * This method sets the attribute back to the hashtable,
     * wrapping primitive values in their wrapper type
     */
    private String getFatomProcessOutputTagCode(List tagList, String tagHash, String tagPrefix) {
        Iterator itr = tagList.iterator();
        StringBuffer strbuff = new StringBuffer();
        strbuff.append("\n// moving local tag variables to output tags");
        while (itr.hasNext()) {
            AttributeWrapper tagAttr = (AttributeWrapper) itr.next();
            DataType dtp = (DataType) tagAttr.getBaseAttribute().getProperty("009");
            // Wrapper-typed locals are stored as they are, and primitive locals are boxed first.
            // For example, output tag "amount" gets setValue(new <javatype>(outputTagamount)).
            if (DataTypeHelper.hasjavapremitive(dtp) == false) {
                strbuff.append("\n" + "((Attribute)" + "outputTags" + ".get" + "(" + "\"" + tagAttr.getTagName() + "\"" + "))"
                        + ".setValue(" + tagPrefix + tagAttr.getTagName() + ");");
            } else {
                if (DataTypeHelper.hasjavapremitive(dtp)) {
                    strbuff.append("\n" + "((Attribute)" + "outputTags" + ".get" + "(" + "\"" + tagAttr.getTagName() + "\"" //$NON-NLS-1$ //$NON-NLS-2$
                            + "))" + ".setValue(new " + DataTypeHelper.getjavatype(dtp) + "(" + tagPrefix //$NON-NLS-1$ //$NON-NLS-2$
                            + tagAttr.getTagName() + "));");//$NON-NLS-1$
                }
            }
        }
        return strbuff.toString();
    }

    private String getTagDefaultValueCode(AttributeWrapper attrw, String tagName) {
        StringBuffer strbuff = new StringBuffer("");//$NON-NLS-1$
        // An empty default emits nothing, and a null default throws NullPointerException.
        if (attrw.getTagDefaultValue().length() > 0) {
            DataType dtp = (DataType) attrw.getBaseAttribute().getProperty("009");
            // check if the data type needs a special
            // implementation
            if (DataTypeHelper.getjavatype(dtp).compareTo("String") == 0 //$NON-NLS-1$
                    || DataTypeHelper.getjavatype(dtp).compareTo("java.math.BigDecimal") == 0) //$NON-NLS-1$
                strbuff.append("\n" + tagName + ".setValue(new " + DataTypeHelper.getjavatype(dtp) + //$NON-NLS-1$ //$NON-NLS-2$
                        "(\"" + attrw.getTagDefaultValue() + "\"));");//$NON-NLS-1$ //$NON-NLS-2$
            else if (DataTypeHelper.hasjavapremitive(dtp))
                strbuff.append("\n" + tagName + ".setValue(new " + DataTypeHelper.getjavatype(dtp) + //$NON-NLS-1$ //$NON-NLS-2$
                        "(" + attrw.getTagDefaultValue() + "));");//$NON-NLS-1$ //$NON-NLS-2$
            else
                strbuff.append("\n" + tagName + ".setValue(" + attrw.getTagDefaultValue() + ");");//$NON-NLS-1$ //$NON-NLS-2$
        }
        return strbuff.toString();
    }

    /**
     * @see ICodeGenerator#getConstructorCode()
     */
    public String getConstructorCode() {
        StringBuffer strMet = new StringBuffer();
        strMet.append("\n\t\t//Initialize the fatom");
        // Every constructor call runs init, so each instance sets its own details and tag
        // attributes.
        strMet.append("\n\t\tinit();");
        return strMet.toString();
    }
}
