package com.fennomex.bankfusion.utils.attributes;

import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.MetaDataEnum;
import com.fennomex.bankfusion.core.MetaDataWrapper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import com.fennomex.bankfusion.core.attributes.ComplexDataAttributes;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.castor.xml.JavaNamingImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns the types of an XML schema into attribute-type wrappers to publish: one per named complex
 * type, per global element with an anonymous complex type and per named simple type. A complex
 * type's wrapper holds its elements and attributes as {@link ComplexDataAttributes} ("431") and
 * the classes Castor generates for it: "393" in the package of its namespace ("410"), "419" in
 * that package's subpackage "descriptors".
 * The package of a namespace comes from a properties file (namespace=package) when one is given,
 * otherwise from the namespace itself ("http://www.acme.com/orders" gives "com.acme.orders").
 */
public class XsdParser {
    public static final String cvsRevision = "$Revision: 1.1 $";

    private static final Log LOG = LogFactory.getLog(XsdParser.class.getName());

    static {
        Tracer.register(cvsRevision);
    }

    /** namespace of XML Schema */
    public static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

    /** package of the types of a schema without a target namespace */
    public static final String DEFAULT_PACKAGE = "xsdtypes";

    private static final String[] JAVA_KEYWORDS = { "abstract", "assert", "boolean", "break", "byte", "case", "catch",
        "char", "class", "const", "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally",
        "float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native", "new",
        "package", "private", "protected", "public", "return", "short", "static", "strictfp", "super", "switch",
        "synchronized", "this", "throw", "throws", "transient", "try", "void", "volatile", "while" };

    /** namespace to package, from the properties file */
    private final Properties namespacePackages = new Properties();

    /** namespace to package of every schema read */
    private final HashMap<String, String> importNamespaces = new LinkedHashMap<String, String>();

    /** the wrappers of the types read */
    private final List<Wrapper> wrapperList = new ArrayList<Wrapper>();

    /** named complex types of all schemas read: local name to element, for extensions */
    private final Map complexTypes = new HashMap();

    /** global elements of all schemas read: local name to element, for references */
    private final Map globalElements = new HashMap();

    private final JavaNamingImpl javaNaming = new JavaNamingImpl();

    /**
     * A parser that derives packages from namespaces.
     */
    public XsdParser() {
    }

    /**
     * A parser that takes the packages of namespaces from a properties file (namespace=package);
     * namespaces not listed get a derived package.
     *
     * @param platformPropertiesFile the file, or null
     */
    public XsdParser(String platformPropertiesFile) {
        if (platformPropertiesFile != null && new File(platformPropertiesFile).isFile()) {
            try {
                InputStream in = new FileInputStream(platformPropertiesFile);
                try {
                    namespacePackages.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                LOG.error("Cannot read " + platformPropertiesFile, e);
            }
        }
    }

    /**
     * Reads the schema's types into {@link #getWrapperList()}, and the schema itself (file name
     * "004", target namespace "420", package "410") into the given wrapper.
     *
     * @param schemaWrapper receives the schema's own properties
     * @param xsdFile the path of the schema file
     * @param withImported true to read the types of imported and included schemas too
     * @return "" when the schema was read; otherwise the error
     */
    public String parse(Wrapper schemaWrapper, String xsdFile, boolean withImported) {
        wrapperList.clear();
        importNamespaces.clear();
        complexTypes.clear();
        globalElements.clear();
        try {
            Element schema = read(new File(xsdFile));
            String namespace = schema.getAttribute("targetNamespace");
            schemaWrapper.setProperty(MetaDataEnum.PROP_NAME, new File(xsdFile).getName());
            schemaWrapper.setProperty(MetaDataEnum.PROP_TARGET_NAMESPACE, namespace);
            schemaWrapper.setProperty(MetaDataEnum.PROP_PACKAGE_NAME, getPackage(namespace));
            List schemas = new ArrayList();
            collect(new File(xsdFile).getAbsoluteFile(), schema, namespace, withImported, schemas, new HashSet());
            for (int i = 0; i < schemas.size(); i += 2) {
                addTypes((Element) schemas.get(i), (String) schemas.get(i + 1));
            }
            return "";
        } catch (Exception e) {
            LOG.error("Cannot parse " + xsdFile, e);
            return "Error parsing " + xsdFile + ": " + e.getMessage();
        }
    }

    /**
     * @return the attribute-type wrappers of the last schema parsed
     */
    public List<Wrapper> getWrapperList() {
        return wrapperList;
    }

    /**
     * @return namespace to package of the schema and of the schemas it imports, for code generation
     */
    public HashMap<String, String> getImportNamespaces() {
        return importNamespaces;
    }

    private Element read(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element schema = factory.newDocumentBuilder().parse(file).getDocumentElement();
        if (!"schema".equals(schema.getLocalName()) || !XSD_NAMESPACE.equals(schema.getNamespaceURI())) {
            throw new IllegalArgumentException(file.getName() + " is not an XML schema");
        }
        return schema;
    }

    /**
     * Collects the schema (and the ones it imports or includes) as pairs of schema element and
     * target namespace, and indexes their global types and elements.
     */
    private void collect(File file, Element schema, String namespace, boolean withImported, List schemas, Set read)
            throws Exception {
        if (!read.add(file.getCanonicalPath())) {
            return;
        }
        importNamespaces.put(namespace, getPackage(namespace));
        schemas.add(schema);
        schemas.add(namespace);
        for (Element child : children(schema, null)) {
            String kind = child.getLocalName();
            if ("complexType".equals(kind)) {
                complexTypes.put(child.getAttribute("name"), child);
            } else if ("element".equals(kind)) {
                globalElements.put(child.getAttribute("name"), child);
            } else if (withImported && ("import".equals(kind) || "include".equals(kind))
                    && child.getAttribute("schemaLocation").length() > 0) {
                File imported = new File(file.getParentFile(), child.getAttribute("schemaLocation"));
                if (imported.isFile()) {
                    Element importedSchema = read(imported);
                    String importedNamespace = "include".equals(kind) ? namespace : importedSchema.getAttribute("targetNamespace");
                    collect(imported, importedSchema, importedNamespace, true, schemas, read);
                } else {
                    LOG.warn("Schema " + imported + " not found");
                }
            } else if ("import".equals(kind)) {
                importNamespaces.put(child.getAttribute("namespace"), getPackage(child.getAttribute("namespace")));
            }
        }
    }

    private void addTypes(Element schema, String namespace) {
        String packageName = getPackage(namespace);
        for (Element child : children(schema, null)) {
            String kind = child.getLocalName();
            if ("complexType".equals(kind)) {
                wrapperList.add(complexTypeWrapper(child.getAttribute("name"), child, namespace, packageName));
            } else if ("element".equals(kind) && first(child, "complexType") != null) {
                wrapperList.add(complexTypeWrapper(child.getAttribute("name"), first(child, "complexType"), namespace,
                        packageName));
            } else if ("simpleType".equals(kind)) {
                wrapperList.add(simpleTypeWrapper(child, namespace, packageName));
            }
        }
    }

    private Wrapper complexTypeWrapper(String name, Element complexType, String namespace, String packageName) {
        Wrapper wrapper = typeWrapper(name, complexType, namespace, packageName);
        String className = packageName + '.' + javaNaming.toJavaClassName(name);
        wrapper.setProperty(MetaDataEnum.PROP_DATATYPE, DataType.COMPLEX);
        wrapper.setProperty(MetaDataEnum.PROP_ATTRIBUTE_TYPE, AttributeTypeFactory.ATTR_COMPLEX);
        wrapper.setProperty(MetaDataEnum.PROP_ATTR_GENERATED_CLASSNAME, className);
        wrapper.setProperty(MetaDataEnum.PROP_DESCRIPTOR_CLASSNAME, descriptorClassName(packageName, name));
        wrapper.setProperty(MetaDataEnum.PROP_CHILD_ELEMENTS, elements(name, complexType, packageName, new HashSet()));
        return wrapper;
    }

    private Wrapper simpleTypeWrapper(Element simpleType, String namespace, String packageName) {
        String name = simpleType.getAttribute("name");
        Wrapper wrapper = typeWrapper(name, simpleType, namespace, packageName);
        Element restriction = first(simpleType, "restriction");
        String base = restriction == null ? "string" : localName(restriction.getAttribute("base"));
        DataType dataType = AttributeTypeFactory.getDataTypeOfXsdType(base);
        if (dataType != null) {
            wrapper.setProperty(MetaDataEnum.PROP_DATATYPE, dataType);
            wrapper.setProperty(MetaDataEnum.PROP_ATTRIBUTE_TYPE, dataType.name());
        } else {
            // derived from another simple type of the schema: its data type comes through the parent
            wrapper.setProperty(MetaDataEnum.PROP_ATTRIBUTE_TYPE, base);
        }
        return wrapper;
    }

    private Wrapper typeWrapper(String name, Element type, String namespace, String packageName) {
        Wrapper wrapper = new MetaDataWrapper();
        wrapper.setProperty(MetaDataEnum.PROP_RESOURCE_ID, name);
        wrapper.setProperty(MetaDataEnum.PROP_NAME, name);
        wrapper.setProperty(MetaDataEnum.PROP_DISPLAY_NAME, name);
        String documentation = documentation(type);
        wrapper.setProperty(MetaDataEnum.PROP_DESCRIPTION, documentation == null ? name : documentation);
        wrapper.setProperty(MetaDataEnum.PROP_TARGET_NAMESPACE, namespace);
        wrapper.setProperty(MetaDataEnum.PROP_PACKAGE_NAME, packageName);
        return wrapper;
    }

    /**
     * The elements and attributes of a complex type, those of its base type first.
     *
     * @param typeName the name of the type, for the lookup keys
     * @param bases the base types met so far, against endless extension loops
     */
    private ArrayList elements(String typeName, Element complexType, String packageName, Set bases) {
        ArrayList elements = new ArrayList();
        Element content = first(complexType, "complexContent");
        if (content == null) {
            content = first(complexType, "simpleContent");
        }
        Element holder = complexType;
        if (content != null) {
            Element derivation = first(content, "extension");
            if (derivation == null) {
                derivation = first(content, "restriction");
            }
            if (derivation != null) {
                String base = localName(derivation.getAttribute("base"));
                Element baseType = (Element) complexTypes.get(base);
                if ("extension".equals(derivation.getLocalName()) && baseType != null && bases.add(base)) {
                    elements.addAll(elements(typeName, baseType, packageName, bases));
                }
                holder = derivation;
            }
        }
        addParticles(typeName, holder, packageName, elements);
        return elements;
    }

    private void addParticles(String typeName, Element holder, String packageName, List elements) {
        for (Element child : children(holder, null)) {
            String kind = child.getLocalName();
            if ("sequence".equals(kind) || "all".equals(kind) || "choice".equals(kind)) {
                addParticles(typeName, child, packageName, elements);
            } else if ("element".equals(kind)) {
                elements.add(element(typeName, child, packageName, "choice".equals(holder.getLocalName())));
            } else if ("attribute".equals(kind)) {
                elements.add(attribute(typeName, child));
            }
        }
    }

    private ComplexDataAttributes element(String typeName, Element element, String packageName, boolean inChoice) {
        ComplexDataAttributes data = new ComplexDataAttributes();
        Element declaration = element;
        String name = element.getAttribute("name");
        if (element.hasAttribute("ref")) {
            name = localName(element.getAttribute("ref"));
            declaration = (Element) globalElements.get(name);
            if (declaration == null) {
                declaration = element;
            }
        }
        data.setName(name);
        data.setLookupKey(typeName + ':' + name);
        data.setMinOccurs(inChoice ? 0 : occurs(element.getAttribute("minOccurs"), 1));
        data.setMaxOccurs(occurs(element.getAttribute("maxOccurs"), 1));
        if (declaration.hasAttribute("default")) {
            data.setDefaultValue(declaration.getAttribute("default"));
            data.setDefaultValueSource(ComplexDataAttributes.DEFAULT_FROM_XSD);
        }
        Element anonymous = first(declaration, "complexType");
        Element simple = first(declaration, "simpleType");
        if (declaration.hasAttribute("type")) {
            data.setType(declaration.getAttribute("type"));
        } else if (anonymous != null) {
            String className = packageName + '.' + javaNaming.toJavaClassName(name);
            data.setIsComplexAnonymous(true);
            data.setType(className);
            data.setDescriptorClassName(descriptorClassName(packageName, name));
            data.setComplexDataAttributes(elements(name, anonymous, packageName, new HashSet()));
        } else if (simple != null && first(simple, "restriction") != null) {
            data.setType(first(simple, "restriction").getAttribute("base"));
        } else if (declaration != element) {
            // a reference to a global element with an anonymous type: the type named after it
            data.setType(name);
        } else {
            data.setType("anyType");
        }
        return data;
    }

    private ComplexDataAttributes attribute(String typeName, Element attribute) {
        ComplexDataAttributes data = new ComplexDataAttributes();
        String name = attribute.hasAttribute("ref") ? localName(attribute.getAttribute("ref")) : attribute.getAttribute("name");
        data.setName(name);
        data.setLookupKey(typeName + ':' + name);
        data.setType(attribute.hasAttribute("type") ? attribute.getAttribute("type") : "string");
        data.setMinOccurs("required".equals(attribute.getAttribute("use")) ? 1 : 0);
        data.setMaxOccurs(1);
        if (attribute.hasAttribute("default")) {
            data.setDefaultValue(attribute.getAttribute("default"));
            data.setDefaultValueSource(ComplexDataAttributes.DEFAULT_FROM_XSD);
        }
        return data;
    }

    /**
     * @return the class Castor generates to describe the type's class: it sits in the subpackage
     *         "descriptors" of the type's package
     */
    private String descriptorClassName(String packageName, String typeName) {
        return packageName + ".descriptors." + javaNaming.toJavaClassName(typeName) + "Descriptor";
    }

    /**
     * @return the package of a namespace: the one configured, or one derived from the namespace
     */
    private String getPackage(String namespace) {
        String configured = namespace == null ? null : namespacePackages.getProperty(namespace);
        if (configured != null && configured.trim().length() > 0) {
            return configured.trim();
        }
        if (namespace == null || namespace.length() == 0) {
            return DEFAULT_PACKAGE;
        }
        List parts = new ArrayList();
        String rest = namespace;
        int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            rest = rest.substring(scheme + 3);
            int slash = rest.indexOf('/');
            String host = slash < 0 ? rest : rest.substring(0, slash);
            rest = slash < 0 ? "" : rest.substring(slash + 1);
            String[] hostParts = host.split("\\.");
            for (int i = hostParts.length - 1; i >= 0; i--) {
                if (!(i == 0 && "www".equals(hostParts[i]))) {
                    parts.add(hostParts[i]);
                }
            }
        } else if (rest.startsWith("urn:")) {
            rest = rest.substring(4);
        }
        String[] pathParts = rest.split("[/:.]");
        for (int i = 0; i < pathParts.length; i++) {
            parts.add(pathParts[i]);
        }
        StringBuffer packageName = new StringBuffer();
        for (int i = 0; i < parts.size(); i++) {
            String part = ((String) parts.get(i)).toLowerCase().replaceAll("[^a-z0-9_]", "_");
            if (part.length() == 0) {
                continue;
            }
            if (Character.isDigit(part.charAt(0)) || isKeyword(part)) {
                part = '_' + part;
            }
            if (packageName.length() > 0) {
                packageName.append('.');
            }
            packageName.append(part);
        }
        return packageName.length() == 0 ? DEFAULT_PACKAGE : packageName.toString();
    }

    private static boolean isKeyword(String word) {
        for (int i = 0; i < JAVA_KEYWORDS.length; i++) {
            if (JAVA_KEYWORDS[i].equals(word)) {
                return true;
            }
        }
        return false;
    }

    private static int occurs(String value, int defaultValue) {
        if (value == null || value.length() == 0) {
            return defaultValue;
        }
        if ("unbounded".equals(value)) {
            return -1;
        }
        return Integer.parseInt(value.trim());
    }

    private static String localName(String qualifiedName) {
        return qualifiedName.substring(qualifiedName.indexOf(':') + 1);
    }

    private static String documentation(Element type) {
        Element annotation = first(type, "annotation");
        Element documentation = annotation == null ? null : first(annotation, "documentation");
        return documentation == null ? null : documentation.getTextContent().trim();
    }

    private static Element first(Element parent, String localName) {
        List<Element> found = children(parent, localName);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * @return the child elements of XML Schema with the given local name (all of them for null)
     */
    private static List<Element> children(Element parent, String localName) {
        List<Element> children = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && XSD_NAMESPACE.equals(node.getNamespaceURI())
                    && (localName == null || localName.equals(node.getLocalName()))) {
                children.add((Element) node);
            }
        }
        return children;
    }
}
