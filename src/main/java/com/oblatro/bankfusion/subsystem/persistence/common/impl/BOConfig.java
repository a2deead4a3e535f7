package com.oblatro.bankfusion.subsystem.persistence.common.impl;

import com.oblatro.bankfusion.common.exception.BankFusionException;
import com.oblatro.bankfusion.subsystem.persistence.workbench.impl.UniqueKeyEntry;
import com.fennomex.bankfusion.core.attributes.AttributeType;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A business object descriptor (a {@code .bod} file): the BO's table, application, columns, keys,
 * finders, extension points and code generation settings. {@link #getBOConfig(Reader)} reads the XML
 * and {@link #getBOConfig(BOConfig)} writes it back in the same form:
 *
 * <pre>
 * &lt;tfsBusinessObject id="Account" applicationId="BankFusion" tableName="ACCOUNT" displayName="Account"
 *     description="" namespace="" accessModifier="Public" deprecated="false" globalZonal="Global"
 *     extendingBO="" rootComplexType="" rootComplexTypeName="" udfEnabled="false" udfEnabledAnyType=""
 *     udfExtensionTableName="" boExtended="false"&gt;
 *   &lt;superClass impl="a.b.MyBOImpl" interface="a.b.IMyBO"/&gt;
 *   &lt;queryMode create="true" update="true" delete="true" find="true" join="true"/&gt;
 *   &lt;attribute id="accountId" type="STRING" column="ACCOUNTID" description="" defaultValue=""
 *       primaryKey="true" allowNull="false" readOnly="false" versionNum="false" currencyAttributeId=""
 *       complexTypeElementName="" complexTypeElementType="" anyTypeComplexType="" anyTypeElementName=""
 *       anyTypeSpecificComplexType="" boExtended="false"/&gt;
 *   &lt;uniqueKey name="UK_ACCOUNT" attributes="branch,accountNo"/&gt;
 *   &lt;finder method="findByBranch" class=""&gt;&lt;param&gt;branch&lt;/param&gt;&lt;/finder&gt;
 *   &lt;extensionPoint name="..." class="..." description=""/&gt;
 *   &lt;inputTag name="accountId"/&gt;
 *   &lt;outputTag name="balance"/&gt;
 * &lt;/tfsBusinessObject&gt;
 * </pre>
 *
 * The BO id is the file name without ".bod"; {@code id} is kept as written. An attribute id is a Java
 * identifier (the generated fields are named after it). Only {@code id} and {@code type} of an
 * attribute are needed; the rest may be left out. Left-out texts are "", except that
 * {@code displayName}, {@code extendingBO}, {@code rootComplexType}, {@code rootComplexTypeName},
 * {@code udfEnabledAnyType}, {@code udfExtensionTableName} and a finder's {@code class} are null when
 * left out or empty, and a left-out {@code defaultValue} is "0" for a type of a numeric data type.
 * Left-out flags are false except {@code allowNull} and the query modes (true);
 * {@code column} defaults to the attribute id in upper case and {@code versionNum} to whether the id
 * is VERSIONNUM; {@code tableName} defaults to the BO id in upper case. The BO is composite when
 * more than one attribute is a primary key. The descriptor is Serializable, so it can be copied
 * deeply by serialisation.
 */
public class BOConfig implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    /** the root element of a BO descriptor */
    public static final String ROOT_ELEMENT = "tfsBusinessObject";

    private String id = "";

    private String applicationId = "";

    private String defaultTableName = "";

    private String boDisplayName;

    private String description = "";

    private String namespace = "";

    private String accessModifier = "";

    private Boolean deprecated = Boolean.FALSE;

    private String boBindingGlobalZonal = "";

    private String extendingBO;

    private boolean ifBOExtended;

    private String rootComplexType;

    private String rootComplexTypeName;

    private boolean udfEnabledFlag;

    private String udfEnabledAnyType;

    private String udfExtensionBindingTableName;

    private BOSuperClassConfig superClassConfig;

    private QueryMode queryMode = new QueryMode(true, true, true, true, true);

    /** attribute id to ColumnEntry */
    private final Hashtable attributes = new Hashtable();

    /** attribute ids in the order of the descriptor, so that writing keeps that order */
    private final ArrayList attributeOrder = new ArrayList();

    /** unique key name to UniqueKeyEntry */
    private final Hashtable uniqueKeys = new Hashtable();

    /** finder method name to FinderEntry */
    private final Hashtable finderMethods = new Hashtable();

    /** extension point name to ExtensionPointEntry */
    private final Hashtable extensionPoints = new Hashtable();

    private final ArrayList inputTags = new ArrayList();

    private final ArrayList outputTags = new ArrayList();

    private BOConfig() {
    }

    /**
     * Reads a BO descriptor.
     *
     * @param reader the XML text of the descriptor
     * @return the descriptor
     * @throws BankFusionException when the text is not XML or holds no {@code tfsBusinessObject}
     */
    public static BOConfig getBOConfig(Reader reader) {
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader));
        } catch (Exception e) {
            throw new BankFusionException(e);
        }
        Element root = document.getDocumentElement();
        if (!ROOT_ELEMENT.equals(root.getTagName())) {
            NodeList nested = root.getElementsByTagName(ROOT_ELEMENT);
            if (nested.getLength() == 0) {
                throw new BankFusionException(new IllegalArgumentException("Not a BO descriptor: no " + ROOT_ELEMENT
                        + " element"));
            }
            root = (Element) nested.item(0);
        }
        return read(root);
    }

    /**
     * Reads a BO descriptor from its XML text.
     *
     * @param xml the XML text
     * @return the descriptor
     */
    public static BOConfig getBOConfig(String xml) {
        return getBOConfig(new StringReader(xml));
    }

    /**
     * Writes a BO descriptor as XML text, in the form {@link #getBOConfig(Reader)} reads.
     *
     * @param config the descriptor
     * @return the XML text
     */
    public static String getBOConfig(BOConfig config) {
        return config.write();
    }

    private static BOConfig read(Element root) {
        BOConfig config = new BOConfig();
        config.id = text(root, "id");
        config.applicationId = text(root, "applicationId");
        config.defaultTableName = root.hasAttribute("tableName") ? text(root, "tableName") : config.id.toUpperCase();
        config.boDisplayName = optional(root, "displayName");
        config.description = text(root, "description");
        config.namespace = text(root, "namespace");
        config.accessModifier = text(root, "accessModifier");
        config.deprecated = Boolean.valueOf(flag(root, "deprecated", false));
        config.boBindingGlobalZonal = text(root, "globalZonal");
        config.extendingBO = optional(root, "extendingBO");
        config.ifBOExtended = flag(root, "boExtended", false);
        config.rootComplexType = optional(root, "rootComplexType");
        config.rootComplexTypeName = optional(root, "rootComplexTypeName");
        config.udfEnabledFlag = flag(root, "udfEnabled", false);
        config.udfEnabledAnyType = optional(root, "udfEnabledAnyType");
        config.udfExtensionBindingTableName = optional(root, "udfExtensionTableName");

        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) {
                continue;
            }
            Element element = (Element) node;
            String name = element.getTagName();
            if ("attribute".equals(name)) {
                ColumnEntry column = readColumn(element);
                if (config.attributes.put(column.attributeID, column) == null) {
                    config.attributeOrder.add(column.attributeID);
                }
            } else if ("superClass".equals(name)) {
                config.superClassConfig = new BOSuperClassConfig(text(element, "impl"), text(element, "interface"));
            } else if ("queryMode".equals(name)) {
                config.queryMode = new QueryMode(flag(element, "create", true), flag(element, "update", true), flag(
                        element, "delete", true), flag(element, "find", true), flag(element, "join", true));
            } else if ("uniqueKey".equals(name)) {
                UniqueKeyEntry key = new UniqueKeyEntry(text(element, "name"), text(element, "attributes"));
                config.uniqueKeys.put(key.getUniqueKeyName(), key);
            } else if ("finder".equals(name)) {
                ArrayList params = new ArrayList();
                NodeList paramNodes = element.getElementsByTagName("param");
                for (int i = 0; i < paramNodes.getLength(); i++) {
                    params.add(paramNodes.item(i).getTextContent().trim());
                }
                FinderEntry finder = new FinderEntry(text(element, "method"), optional(element, "class"), params);
                config.finderMethods.put(finder.getMethodName(), finder);
            } else if ("extensionPoint".equals(name)) {
                ExtensionPointEntry point = new ExtensionPointEntry(text(element, "name"), text(element, "class"), text(
                        element, "description"));
                config.extensionPoints.put(point.getName(), point);
            } else if ("inputTag".equals(name)) {
                config.inputTags.add(text(element, "name"));
            } else if ("outputTag".equals(name)) {
                config.outputTags.add(text(element, "name"));
            }
        }
        return config;
    }

    private static ColumnEntry readColumn(Element element) {
        ColumnEntry column = new ColumnEntry();
        column.attributeID = text(element, "id");
        column.attributeType = text(element, "type");
        column.columnName = element.hasAttribute("column") ? text(element, "column") : column.attributeID.toUpperCase();
        column.attributeDesc = text(element, "description");
        column.defaultValue = element.hasAttribute("defaultValue") ? text(element, "defaultValue") : defaultOf(column.attributeType);
        column.primaryKey = flag(element, "primaryKey", false);
        column.allowNull = flag(element, "allowNull", true);
        column.readOnly = flag(element, "readOnly", false);
        column.versionNum = flag(element, "versionNum", "VERSIONNUM".equalsIgnoreCase(column.attributeID));
        column.currencyAttributeID = text(element, "currencyAttributeId");
        column.complextypeElementName = text(element, "complexTypeElementName");
        column.complextypeElementType = text(element, "complexTypeElementType");
        column.anyTypeComplexType = text(element, "anyTypeComplexType");
        column.anyTypeElementName = text(element, "anyTypeElementName");
        column.anyTypeSpecificComplexType = text(element, "anyTypeSpecificComplexType");
        column.ifBOExtended = flag(element, "boExtended", false);
        return column;
    }

    /**
     * the column default of a left-out defaultValue: "0" for a type of a numeric data type (so that
     * the DDL of a non-null column gets DEFAULT 0 on every database), else ""
     */
    private static String defaultOf(String attributeType) {
        AttributeType type = AttributeTypeFactory.getAttributeType(attributeType);
        return type != null && type.getDataType().getInitialValue() instanceof Number ? "0" : "";
    }

    /** the attribute's value, "" (the literal) when absent or empty */
    private static String text(Element element, String name) {
        String value = element.getAttribute(name);
        return value.length() == 0 ? "" : value;
    }

    /** the attribute's value, null when absent or empty */
    private static String optional(Element element, String name) {
        String value = element.getAttribute(name);
        return value.length() == 0 ? null : value;
    }

    /** true for "true", "yes", "y" or "1" in any case; the default when the attribute is absent */
    private static boolean flag(Element element, String name, boolean defaultValue) {
        if (!element.hasAttribute(name)) {
            return defaultValue;
        }
        String value = element.getAttribute(name).trim();
        return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "y".equalsIgnoreCase(value)
                || "1".equals(value);
    }

    private String write() {
        StringBuffer xml = new StringBuffer(2000);
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append('<').append(ROOT_ELEMENT);
        attribute(xml, "id", id);
        attribute(xml, "applicationId", applicationId);
        attribute(xml, "tableName", defaultTableName);
        attribute(xml, "displayName", boDisplayName);
        attribute(xml, "description", description);
        attribute(xml, "namespace", namespace);
        attribute(xml, "accessModifier", accessModifier);
        attribute(xml, "deprecated", String.valueOf(Boolean.TRUE.equals(deprecated)));
        attribute(xml, "globalZonal", boBindingGlobalZonal);
        attribute(xml, "extendingBO", extendingBO);
        attribute(xml, "boExtended", String.valueOf(ifBOExtended));
        attribute(xml, "rootComplexType", rootComplexType);
        attribute(xml, "rootComplexTypeName", rootComplexTypeName);
        attribute(xml, "udfEnabled", String.valueOf(udfEnabledFlag));
        attribute(xml, "udfEnabledAnyType", udfEnabledAnyType);
        attribute(xml, "udfExtensionTableName", udfExtensionBindingTableName);
        xml.append(">\n");
        if (superClassConfig != null) {
            xml.append("    <superClass");
            attribute(xml, "impl", superClassConfig.getSuperBOImpl());
            attribute(xml, "interface", superClassConfig.getSuperInterface());
            xml.append("/>\n");
        }
        xml.append("    <queryMode");
        attribute(xml, "create", String.valueOf(queryMode.isAllowCreate()));
        attribute(xml, "update", String.valueOf(queryMode.isAllowUpdate()));
        attribute(xml, "delete", String.valueOf(queryMode.isAllowDelete()));
        attribute(xml, "find", String.valueOf(queryMode.isAllowFind()));
        attribute(xml, "join", String.valueOf(queryMode.isAllowJoin()));
        xml.append("/>\n");
        ArrayList ids = new ArrayList();
        for (Iterator it = attributeOrder.iterator(); it.hasNext();) {
            Object attributeId = it.next();
            if (attributes.containsKey(attributeId)) {
                ids.add(attributeId);
            }
        }
        for (Iterator it = new TreeSet(attributes.keySet()).iterator(); it.hasNext();) {
            Object attributeId = it.next();
            if (!ids.contains(attributeId)) {
                ids.add(attributeId);
            }
        }
        for (Iterator it = ids.iterator(); it.hasNext();) {
            writeColumn(xml, (ColumnEntry) attributes.get(it.next()));
        }
        for (Iterator it = new TreeSet(uniqueKeys.keySet()).iterator(); it.hasNext();) {
            UniqueKeyEntry key = (UniqueKeyEntry) uniqueKeys.get(it.next());
            xml.append("    <uniqueKey");
            attribute(xml, "name", key.getUniqueKeyName());
            attribute(xml, "attributes", key.getAttributeNames());
            xml.append("/>\n");
        }
        for (Iterator it = new TreeSet(finderMethods.keySet()).iterator(); it.hasNext();) {
            FinderEntry finder = (FinderEntry) finderMethods.get(it.next());
            xml.append("    <finder");
            attribute(xml, "method", finder.getMethodName());
            attribute(xml, "class", finder.getClassName());
            xml.append(">");
            for (Iterator params = finder.getParams().iterator(); params.hasNext();) {
                xml.append("<param>").append(escape(String.valueOf(params.next()))).append("</param>");
            }
            xml.append("</finder>\n");
        }
        for (Iterator it = new TreeSet(extensionPoints.keySet()).iterator(); it.hasNext();) {
            ExtensionPointEntry point = (ExtensionPointEntry) extensionPoints.get(it.next());
            xml.append("    <extensionPoint");
            attribute(xml, "name", point.getName());
            attribute(xml, "class", point.getClassName());
            attribute(xml, "description", point.getDescription());
            xml.append("/>\n");
        }
        writeTags(xml, "inputTag", inputTags);
        writeTags(xml, "outputTag", outputTags);
        xml.append("</").append(ROOT_ELEMENT).append(">\n");
        return xml.toString();
    }

    private static void writeColumn(StringBuffer xml, ColumnEntry column) {
        xml.append("    <attribute");
        attribute(xml, "id", column.attributeID);
        attribute(xml, "type", column.attributeType);
        attribute(xml, "column", column.columnName);
        attribute(xml, "description", column.attributeDesc);
        if (column.defaultValue != null) {
            xml.append(" defaultValue=\"").append(escape(column.defaultValue)).append('"');
        }
        attribute(xml, "primaryKey", String.valueOf(column.primaryKey));
        attribute(xml, "allowNull", String.valueOf(column.allowNull));
        attribute(xml, "readOnly", String.valueOf(column.readOnly));
        attribute(xml, "versionNum", String.valueOf(column.versionNum));
        attribute(xml, "currencyAttributeId", column.currencyAttributeID);
        attribute(xml, "complexTypeElementName", column.complextypeElementName);
        attribute(xml, "complexTypeElementType", column.complextypeElementType);
        attribute(xml, "anyTypeComplexType", column.anyTypeComplexType);
        attribute(xml, "anyTypeElementName", column.anyTypeElementName);
        attribute(xml, "anyTypeSpecificComplexType", column.anyTypeSpecificComplexType);
        attribute(xml, "boExtended", String.valueOf(column.ifBOExtended));
        xml.append("/>\n");
    }

    private static void writeTags(StringBuffer xml, String element, List tags) {
        for (Iterator it = tags.iterator(); it.hasNext();) {
            xml.append("    <").append(element);
            attribute(xml, "name", String.valueOf(it.next()));
            xml.append("/>\n");
        }
    }

    /** appends name="value"; a null or empty value is left out */
    private static void attribute(StringBuffer xml, String name, String value) {
        if (value != null && value.length() > 0) {
            xml.append(' ').append(name).append("=\"").append(escape(value)).append('"');
        }
    }

    private static String escape(String value) {
        StringBuffer escaped = new StringBuffer(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&':
                escaped.append("&amp;");
                break;
            case '<':
                escaped.append("&lt;");
                break;
            case '>':
                escaped.append("&gt;");
                break;
            case '"':
                escaped.append("&quot;");
                break;
            case '\n':
                escaped.append("&#10;");
                break;
            default:
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /** @return the id of the application whose database holds the BO's table, "" when none is set */
    public String getApplicationId() {
        return applicationId;
    }

    /** @return the BO's table name without the application's table prefix */
    public String getDefaultTableName() {
        return defaultTableName;
    }

    /** @param defaultTableName the BO's table name without the application's table prefix */
    public void setDefaultTableName(String defaultTableName) {
        this.defaultTableName = defaultTableName;
    }

    /** @return the name shown for the BO, null when the descriptor has none */
    public String getBoDisplayName() {
        return boDisplayName;
    }

    /** @param boDisplayName the name shown for the BO */
    public void setBoDisplayName(String boDisplayName) {
        this.boDisplayName = boDisplayName;
    }

    /** @return the description of the BO */
    public String getDescription() {
        return description;
    }

    /** @return the namespace the BO belongs to, "" when none */
    public String getNamespace() {
        return namespace;
    }

    /** @return the access modifier of the BO in its namespace, "" when none */
    public String getAccessModifier() {
        return accessModifier;
    }

    /** @return whether the BO is deprecated */
    public Boolean getDeprecated() {
        return deprecated;
    }

    /** @return "Global" or "Zonal" binding of the BO's data, "" when not set */
    public String getBoBindingGlobalZonal() {
        return boBindingGlobalZonal;
    }

    /** @return the id of the BO this one extends, null or "" when none */
    public String getExtendingBO() {
        return extendingBO;
    }

    /** @param extendingBO the id of the BO this one extends, "" for none */
    public void setExtendingBO(String extendingBO) {
        this.extendingBO = extendingBO;
    }

    /** @param ifBOExtended whether the BO is extended by another BO */
    public void setIfBOExtended(boolean ifBOExtended) {
        this.ifBOExtended = ifBOExtended;
    }

    /** @return the id of the complex type the BO is bound to, null when none */
    public String getRootComplexType() {
        return rootComplexType;
    }

    /** @param rootComplexType the id of the complex type the BO is bound to, null for none */
    public void setRootComplexType(String rootComplexType) {
        this.rootComplexType = rootComplexType;
    }

    /** @param rootComplexTypeName the name of the complex type the BO is bound to, null for none */
    public void setRootComplexTypeName(String rootComplexTypeName) {
        this.rootComplexTypeName = rootComplexTypeName;
    }

    /** @return whether the BO carries user defined fields */
    public boolean isUDFEnabledFlag() {
        return udfEnabledFlag;
    }

    /** @return the id of the anyType attribute holding the user defined fields, null when none */
    public String getUdfEnabledAnyType() {
        return udfEnabledAnyType;
    }

    /** @return the table the UDF extension table is named after, null when the default table is */
    public String getUdfExtensionBindingTableName() {
        return udfExtensionBindingTableName;
    }

    /** @return the classes the generated code extends, null for the defaults */
    public BOSuperClassConfig getSuperClassConfig() {
        return superClassConfig;
    }

    /** @return the allowed kinds of query */
    public QueryMode getQueryMode() {
        return queryMode;
    }

    /** @return attribute id to {@link ColumnEntry}; the live table */
    public Hashtable getAttributes() {
        return attributes;
    }

    /** @return whether the BO has a composite primary key (more than one key attribute) */
    public boolean isComposite() {
        return getCompositeAttributes().size() > 1;
    }

    /** @return attribute id to {@link ColumnEntry} of the primary key attributes */
    public Hashtable getCompositeAttributes() {
        Hashtable keys = new Hashtable();
        for (Iterator it = attributes.values().iterator(); it.hasNext();) {
            ColumnEntry column = (ColumnEntry) it.next();
            if (column.isPrimaryKey()) {
                keys.put(column.getAttributeID(), column);
            }
        }
        return keys;
    }

    /**
     * @param name an attribute id
     * @return the database column of that attribute; any other name is returned as it is
     */
    public String getDataBaseColumnName(String name) {
        ColumnEntry column = (ColumnEntry) attributes.get(name);
        return column == null ? name : column.columnName;
    }

    /** @return unique key name to {@link UniqueKeyEntry} */
    public Hashtable getUniqueKeys() {
        return uniqueKeys;
    }

    /** @return finder method name to {@link FinderEntry} */
    public Hashtable getFinderMethods() {
        return finderMethods;
    }

    /** @return extension point name to {@link ExtensionPointEntry} */
    public Hashtable getExtensionPoints() {
        return extensionPoints;
    }

    /** @return the ids of the BO's input tags (Strings) */
    public List getInputTags() {
        return inputTags;
    }

    /** @return the ids of the BO's output tags (Strings) */
    public List getOutputTags() {
        return outputTags;
    }
}
