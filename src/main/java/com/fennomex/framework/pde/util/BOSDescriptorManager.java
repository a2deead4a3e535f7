/*
 * Collects AttributeWrapper column entries for one business object and writes them out as an XML
 * table descriptor in the workspace. The constructor records the project, the object name and the
 * upper-cased table name, and tries to find the default environment project. setVariables supplies
 * the wrappers, and saveSettings renders them and then creates or overwrites the file. Whether
 * that environment project was found decides which folder the file goes in.
 */
package com.fennomex.framework.pde.util;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.FennomexPDEPlugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;

public class BOSDescriptorManager {
    public static final String cvsRevision = "$Revision: 1.4 $";

    private static final transient Log logger = LogFactory.getLog(BOSDescriptorManager.class.getName());

    private int projType;

    private IJavaProject javaProject;

    /**
     * Stays null when the environment lookup in the constructor throws, and saveSettings then
     * writes under javaProject instead.
     */
    private IJavaProject envProject;

    private String bosObjectName = "";

    private String packagePath = "";

    /**
     * Each element must be an AttributeWrapper, because saveSettings casts each one.
     */
    private List tags;

    private String tableName = "";

    static {
        Tracer.register(cvsRevision);
    }

    /**
     * Upper-cases the table name, so a null name throws NullPointerException; any exception while
     * finding the environment project is caught and leaves envProject unset.
     */
    public BOSDescriptorManager(IJavaProject javaProject, String bosObjectName, String packagePath, String tableName) throws IOException,
            CoreException {
        this.javaProject = javaProject;
        this.packagePath = packagePath;
        this.bosObjectName = bosObjectName;
        this.tableName = tableName.toUpperCase();
        tags = new ArrayList();

        IFile descFile;
        try {
            envProject = FennomexPDEPlugin.getDefaultEnvProject(javaProject);
            descFile = envProject.getProject().getFile(bosObjectName + ".xml");
        } catch (Exception e) {
            descFile = javaProject.getProject().getFile(bosObjectName + ".xml");
        }

    }

    public List getVariables() {
        return tags;
    }

    public void setVariables(List tags) {
        this.tags = tags;
    }

    /**
     * Writes to importedjars/xmls in the environment project, or to xmls in the Java project,
     * creating the folder with force if it is missing; the file is named after the object with
     * ".xml" appended. The whole document is built in memory first and then written as UTF-8
     * bytes, and workspace failures surface as CoreException.
     */
    public void saveSettings() throws CoreException {
        IFile descFile;
        if (envProject != null) {
            if (!envProject.getProject().getFolder("/importedjars/xmls").exists()) {
                envProject.getProject().getFolder("/importedjars/xmls").create(true, true, null);
            }
            descFile = envProject.getProject().getFile("/importedjars/xmls/" + bosObjectName + ".xml");

        } else {
            if (!javaProject.getProject().getFolder("/xmls").exists()) {
                javaProject.getProject().getFolder("/xmls").create(true, true, null);
            }
            descFile = javaProject.getProject().getFile("/xmls/" + bosObjectName + ".xml");
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        pw.println("<!-- Description of " + bosObjectName + " table -->");
        pw.println("<TFSDataBase>");
        pw.println("\t<TFSDataBaseName databasename=\"BANKF15\"></TFSDataBaseName>");
        pw.println("\t<TFSDataBaseTable tablename=\"" + tableName + "\"></TFSDataBaseTable>");
        pw.println("\t<TFSDataBaseColumns>");
        Iterator itr = tags.iterator();
        while (itr.hasNext()) {
            AttributeWrapper attrw = (AttributeWrapper) itr.next();
            // For example, tag "acct_id", primary key set, field "accountId" and description
            // "Account" give ColumnName="ACCT_ID" PrimaryKeyInd="Y" AttributeID="accountId"
            // ColumnDescription="Account". String.valueOf turns a null field name or description
            // into the text "null".
            pw.println("\t\t<columnentry ColumnName=\"" + escapeXml(attrw.getTagName().toUpperCase()) + "\" PrimaryKeyInd=\""
                    + (attrw.isTagPrimaryKey() ? "Y" : "N") + "\" AttributeID=\"" + escapeXml(String.valueOf(attrw.getFldName()))
                    + "\" ColumnDescription=\"" + escapeXml(String.valueOf(attrw.getTagDesc())) + "\"></columnentry>");
        }
        pw.println("\t</TFSDataBaseColumns>");
        pw.println("</TFSDataBase>");
        // A new file is created; an existing one is overwritten with force and without keeping
        // local history.
        if (!descFile.exists()) {
            descFile.create(new ByteArrayInputStream(sw.toString().getBytes(Charset.forName("UTF-8"))), true, null);
        } else {
            descFile.setContents(new ByteArrayInputStream(sw.toString().getBytes(Charset.forName("UTF-8"))), true, false, null);
        }
    }

    /**
     * "&" is replaced first so the entities added by later replacements are not escaped again: a<b
     * & "c" becomes a&lt;b &amp; &quot;c&quot;. Apostrophes are left as they are.
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
