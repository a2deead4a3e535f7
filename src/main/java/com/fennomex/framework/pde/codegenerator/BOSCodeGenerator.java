/*
 * Generates the members of a bank-object class into a JDT type that a new-type wizard is creating,
 * and saves a descriptor for it. Callers set the type name, table name and a list of
 * AttributeWrapper tags through the setters before calling createTypeMembers. That method adds a
 * static initializer that logs, a logger field, and one String constant per tag. It then registers
 * the imports the generated text needs and writes the descriptor through BOSDescriptorManager.
 * getConstructorCode separately returns constructor body text.
 */
package com.fennomex.framework.pde.codegenerator;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.util.AttributeWrapper;
import com.fennomex.framework.pde.util.BOSDescriptorManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IInitializer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;

public class BOSCodeGenerator implements ICodeGenerator {
    /**
     * Registered with Tracer by the static block when the class loads.
     */
    public static final String cvsRevision = "$Revision: 1.5 $";

    static {
        // register to Tracer
        Tracer.register(cvsRevision);
    }

    /**
     * Spliced into the generated text as a class literal, so it must be set before
     * createTypeMembers; the empty default would produce ".class".
     */
    private String typeName = "";

    private String tableName = "";

    /**
     * Each element is cast to AttributeWrapper in getTagCode, so any other element type fails with
     * a ClassCastException.
     */
    private List tagList = new ArrayList();

    private Hashtable attributes = new Hashtable();

    public BOSCodeGenerator() {
    }

    /**
     * Generates class definition of a bank object in the metadata
     * @see com.fennomex.framework.pde.codegenerator.ICodeGenerator#createTypeMembers(org.eclipse.jdt.core.IType,
     *      org.eclipse.jdt.ui.wizards.NewTypeWizardPage.ImportsManager)
     */
    public void createTypeMembers(IType newType, NewTypeWizardPage.ImportsManager imports) throws CoreException, IOException {
        // Creating static initializer block
        StringBuffer strMet = new StringBuffer();
        strMet.append("\n\tstatic {");
        strMet.append("\n\t\ttry {");
        strMet.append("\n\t\t\tlogger.info(");
        strMet.append("\n\t\t\t\"About to instantiate helper class BOImplDBColumns for :\" + ");
        strMet.append("\n\t\t\t" + getTypeName() + ".class.getName());");
        strMet.append("\n\t\t\t}");
        strMet.append("\n\t\t\tcatch (Exception e) {");
        strMet.append("\n\t\t\tlogger.error(\"Cannot locate class for " + getTypeName() + " BO \"+ e);");
        strMet.append("\n\t\t\t}");
        strMet.append("\n\t\t\t}");
        // A null sibling appends the initializer; the logger field is then inserted before it, and
        // each tag field before the logger, so tag constants come first in list order.
        IInitializer staticCode = newType.createInitializer(strMet.toString(), null, null);
        // Creating Logger field
        IField sibling = newType.createField("\tprivate transient final static Log logger = LogFactory.getLog("
                + getTypeName() + ".class.getName());", staticCode, false, null);
        // Generating the code for tags
        String[] initCode = getBOSFieldsCode();
        // An empty tag list creates no constant fields but still adds the logger and imports.
        for (int i = 0; i < initCode.length; i++) {
            newType.createField(initCode[i], sibling, false, null);
        }
        // add import statements
        imports.addImport("java.util.Hashtable");
        imports.addImport("java.io.IOException");
        imports.addImport("com.fennomex.bankfusion.logging.BankFusionLogCategory");
        imports.addImport("org.apache.commons.logging.Log");
        imports.addImport("org.apache.commons.logging.LogFactory");
        imports.addImport("com.fennomex.bankfusion.core.attributes.Attribute");
        imports.addImport("com.fennomex.bankfusion.core.MetaDataEnum");
        // Saving BOS configuration (template) file
        IJavaProject javaProject = newType.getJavaProject();
        String packagename = newType.getPackageFragment().getElementName();
        BOSDescriptorManager bdm = new BOSDescriptorManager(javaProject, typeName, packagename + getTypeName(),
                tableName);
        // Tags must be set before saveSettings so the saved descriptor includes them.
        bdm.setVariables(tagList);
        bdm.saveSettings();
    }

    /**
     * @see com.fennomex.framework.pde.codegenerator.ICodeGenerator#getTypeName()
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * @see com.fennomex.framework.pde.codegenerator.ICodeGenerator#setTypeName(java.lang.String)
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Returns the table name
     * @return String
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Sets the table name
     * @param tableName The tableName to set
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String[] getBOSFieldsCode() {
        // Sized from the list so getTagCode fills exactly one entry per tag in iteration order; an
        // empty list yields an empty array.
        String[] tags = new String[tagList.size()];
        getTagCode(tags);
        return tags;
    }

    private void getTagCode(String[] tags) {
        Iterator itr = tagList.iterator();
        int i = 0;
        while (itr.hasNext()) {
            AttributeWrapper tagAttr = (AttributeWrapper) itr.next();

            StringBuffer strbuff = new StringBuffer();
            String tagName = tagAttr.getTagName();
            strbuff.append("\n public static final String " + tagName.toUpperCase() + " = " + '"' + tagName.toUpperCase()
                    + "\"; " + "/*" + tagAttr.getTagDesc() + "*/");
            tags[i] = strbuff.toString();
            i++;
        }
    }

    /**
     * Returns the tagList.
     * @return List
     */
    public List getTagList() {
        return tagList;
    }

    /**
     * Sets the tagList.
     * @param tagList The tagList to set
     */
    public void setTagList(List tagList) {
        // Replaces the list reference rather than copying it, so later changes to the caller's
        // list show up in generated code and in the descriptor.
        this.tagList = tagList;
    }
    /* (non-Javadoc)
     * @see com.fennomex.framework.pde.codegenerator.ICodeGenerator#getConstructorCode()
     */
    public String getConstructorCode() {
        StringBuffer strMet = new StringBuffer();
        // The generated text uses Hashtable, Attribute and MetaDataEnum, which createTypeMembers
        // imports.
        strMet.append("\n\t\tHashtable attributes = (Hashtable) getProperty(MetaDataEnum.PROP_ATTRIBUTES);");
        strMet.append("\n\t\t//*********************************************");
        strMet.append("\n\t\t//Storing the table name");
        strMet.append("\n\t\tAttribute boTypeId = (Attribute) attributes.get(BOTYPEID);");
        strMet.append("\n\t\t//**********************************************");
        return strMet.toString();
    }
}
