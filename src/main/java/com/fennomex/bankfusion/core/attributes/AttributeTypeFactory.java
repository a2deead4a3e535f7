package com.fennomex.bankfusion.core.attributes;

import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.MetaDataEnum;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Knows the attribute types: the built-in ones of {@link AttributeLibrary} (plus one per data type
 * name, e.g. "INTEGER") and those published to the server, which are read once with command 43
 * (TYPE 6) and kept until {@link #refreshData()}. Creates attributes of these types, and the
 * child attributes of complex ones.
 */
public final class AttributeTypeFactory {
    public static final String cvsRevision = "$Revision: 1.1 $";

    private static final Log LOG = LogFactory.getLog(AttributeTypeFactory.class.getName());

    static {
        Tracer.register(cvsRevision);
    }

    public static final String ATTR_ACCOUNTSTATUS = "ACCOUNTSTATUS";
    public static final String ATTR_ADDRESS = "ADDRESS";
    public static final String ATTR_AMOUNT = "AMOUNT";
    public static final String ATTR_BALANCE = "BALANCE";
    public static final String ATTR_BOOLEAN = "BOOLEAN";
    public static final String ATTR_BUSINESSNAME = "BUSINESSNAME";
    public static final String ATTR_BYTES = "BYTES";
    public static final String ATTR_CODE = "CODE";
    public static final String ATTR_COMPLEX = "COMPLEX";
    public static final String ATTR_CURRENCY = "CURRENCY";
    public static final String ATTR_DATE = "DATE";
    public static final String ATTR_DBENUM = "DBENUM";
    public static final String ATTR_DESCRIPTION = "DESCRIPTION";
    public static final String ATTR_DESIGNATION = "DESIGNATION";
    public static final String ATTR_EMAIL = "EMAIL";
    public static final String ATTR_ENUM = "ENUM";
    public static final String ATTR_FIRSTNAME = "FIRSTNAME";
    public static final String ATTR_FLAG = "FLAG";
    public static final String ATTR_GENDER = "GENDER";
    public static final String ATTR_ID = "ID";
    public static final String ATTR_INTERESTRATE = "INTERESTRATE";
    public static final String ATTR_LASTNAME = "LASTNAME";
    public static final String ATTR_MARGINRATE = "MARGINRATE";
    public static final String ATTR_NAME = "NAME";
    public static final String ATTR_NARRATION = "NARRATION";
    public static final String ATTR_NOTE = "NOTE";
    public static final String ATTR_NULL = "NULL";
    public static final String ATTR_NUMBER = "NUMBER";
    public static final String ATTR_OBJECT = "OBJECT";
    public static final String ATTR_PASSPORTNUMBER = "PASSPORTNUMBER";
    public static final String ATTR_PASSWORD = "PASSWORD";
    public static final String ATTR_PERCENT = "PERCENT";
    public static final String ATTR_PHONENUMBER = "PHONENUMBER";
    public static final String ATTR_PORTFOLIOTYPE = "PORTFOLIOTYPE";
    public static final String ATTR_POSTINGDATE = "POSTINGDATE";
    public static final String ATTR_PPSNUMBER = "PPSNUMBER";
    public static final String ATTR_RESULT = "RESULT";
    public static final String ATTR_SALUTATION = "SALUTATION";
    public static final String ATTR_SELECT = "SELECT";
    public static final String ATTR_SRNO = "SRNO";
    public static final String ATTR_STATUS = "STATUS";
    public static final String ATTR_STRING = "STRING";
    public static final String ATTR_TAXNUMBER = "TAXNUMBER";
    public static final String ATTR_TODAY = "TODAY";
    public static final String ATTR_TRANSACTIONDATETIME = "TRANSACTIONDATETIME";
    public static final String ATTR_TYPE = "TYPE";
    public static final String ATTR_URL = "URL";
    public static final String ATTR_USER_TAG = "USER_TAG";
    public static final String ATTR_VERSION_NO = "VERSION_NO";
    public static final String ATTR_ZIP = "ZIP";

    /** command that reads a published resource by ID and TYPE */
    private static final int READ_RESOURCE_COMMAND = 43;

    /** resource TYPE of attribute types */
    private static final Integer ATTRIBUTE_TYPE_RESOURCE = Integer.valueOf(6);

    /** built-in types: id to library attribute */
    private static Map builtInTypes;

    /** published types read so far: id to Wrapper, or to NOT_PUBLISHED */
    private static final Map PUBLISHED_TYPES = new HashMap();

    private static final Object NOT_PUBLISHED = new Object();

    /** number of the server's error "not published" */
    private static final int NOT_PUBLISHED_ERROR = -2633;

    /** simple types of XML Schema and their data types */
    private static final Map XSD_TYPES = new HashMap();

    static {
        String[][] xsdTypes = {
            { "string", "STRING" }, { "normalizedString", "STRING" }, { "token", "STRING" }, { "anyURI", "STRING" },
            { "QName", "STRING" }, { "NMTOKEN", "STRING" }, { "ID", "STRING" }, { "IDREF", "STRING" },
            { "language", "STRING" }, { "Name", "STRING" }, { "NCName", "STRING" }, { "duration", "STRING" },
            { "gYear", "STRING" }, { "gYearMonth", "STRING" }, { "gMonth", "STRING" }, { "gMonthDay", "STRING" },
            { "gDay", "STRING" }, { "boolean", "BOOLEAN" }, { "decimal", "BIGDECIMAL" }, { "integer", "INTEGER" },
            { "int", "INTEGER" }, { "positiveInteger", "INTEGER" }, { "negativeInteger", "INTEGER" },
            { "nonNegativeInteger", "INTEGER" }, { "nonPositiveInteger", "INTEGER" }, { "unsignedShort", "INTEGER" },
            { "long", "LONG" }, { "unsignedInt", "LONG" }, { "unsignedLong", "BIGDECIMAL" }, { "short", "SHORT" },
            { "unsignedByte", "SHORT" }, { "byte", "BYTE" }, { "float", "FLOAT" }, { "double", "DOUBLE" },
            { "date", "DATE" }, { "dateTime", "TIMESTAMP" }, { "time", "TIME" }, { "base64Binary", "BYTES" },
            { "hexBinary", "BYTES" }, { "anyType", "JAVA_OBJECT" }, { "anySimpleType", "STRING" } };
        for (int i = 0; i < xsdTypes.length; i++) {
            XSD_TYPES.put(xsdTypes[i][0], DataType.valueOf(xsdTypes[i][1]));
        }
    }

    private AttributeTypeFactory() {
    }

    /**
     * @param xsdType the local name of a simple type of XML Schema, e.g. "dateTime"
     * @return its data type, or null when it is no such type
     */
    public static DataType getDataTypeOfXsdType(String xsdType) {
        return (DataType) XSD_TYPES.get(xsdType);
    }

    /**
     * @return the built-in type, or the published one, with the given id; null when there is none
     */
    public static AttributeType getAttributeType(String resourceID) {
        if (resourceID == null) {
            return null;
        }
        AttributeType type = null;
        Attribute builtIn = (Attribute) getBuiltInTypes().get(resourceID);
        if (builtIn != null) {
            type = new AttributeType(builtIn);
        } else if (isDataTypeName(resourceID)) {
            Attribute attribute = new Attribute();
            attribute.setProperty(MetaDataEnum.PROP_NAME, resourceID);
            attribute.setProperty(MetaDataEnum.PROP_DATATYPE, DataType.valueOf(resourceID));
            type = new AttributeType(attribute);
        } else {
            Wrapper published = getPublishedType(resourceID);
            if (published != null) {
                Attribute attribute = new Attribute();
                attribute.getMetaData().putAll(published.getMetaData());
                type = new AttributeType(attribute);
            }
        }
        if (type != null) {
            type.setProperty(MetaDataEnum.PROP_RESOURCE_ID, resourceID);
        }
        return type;
    }

    /**
     * A new attribute of a type. An id with a namespace prefix ("tns:Order") also finds the type by
     * its local name; a lookup key "Order:line" gives the element "line" of the type "Order".
     *
     * @return null when no such type is known
     */
    public static Attribute getAttribute(String attributeTypeID) {
        int colon = attributeTypeID == null ? -1 : attributeTypeID.lastIndexOf(':');
        if (colon < 0) {
            AttributeType type = getAttributeType(attributeTypeID);
            return type == null ? null : type.getAttribute();
        }
        // type ids have no ':'; with one it is a prefixed name or a lookup key
        AttributeType type = getAttributeType(attributeTypeID.substring(colon + 1));
        if (type != null) {
            return type.getAttribute();
        }
        type = getAttributeType(attributeTypeID.substring(0, colon));
        if (type == null) {
            return null;
        }
        String elementName = attributeTypeID.substring(colon + 1);
        Attribute declaringType = type.getAttribute();
        List elements = (List) declaringType.getProperty(MetaDataEnum.PROP_CHILD_ELEMENTS);
        if (elements != null) {
            for (int i = 0; i < elements.size(); i++) {
                ComplexDataAttributes element = (ComplexDataAttributes) elements.get(i);
                if (elementName.equals(element.getName())) {
                    Attribute attribute = newChildAttribute(element, null, null, new HashSet());
                    attribute.setProperty(MetaDataEnum.PROP_TARGET_NAMESPACE,
                            declaringType.getProperty(MetaDataEnum.PROP_TARGET_NAMESPACE));
                    return attribute;
                }
            }
        }
        declaringType.setProperty(MetaDataEnum.PROP_NAME, elementName);
        declaringType.setProperty(MetaDataEnum.PROP_DISPLAY_NAME, elementName);
        return declaringType;
    }

    /**
     * A new attribute of a type, with a name and a description (as a fatom declares its tags).
     *
     * @throws BankFusionException (-2633) when the type is not known
     */
    public static Attribute getAttribute(String attributeTypeID, String name, String description) {
        Attribute attribute = getAttribute(attributeTypeID);
        if (attribute == null) {
            throw new BankFusionException(-2633, "Attribute type " + attributeTypeID + " not published!");
        }
        attribute.setProperty(MetaDataEnum.PROP_NAME, name);
        attribute.setProperty(MetaDataEnum.PROP_DISPLAY_NAME, name);
        attribute.setProperty(MetaDataEnum.PROP_DESCRIPTION, description);
        return attribute;
    }

    /**
     * @return a new attribute without properties
     */
    public static Attribute newAttribute() {
        return new Attribute();
    }

    /**
     * @return a new attribute of a data type, with a name and a value
     */
    public static Attribute newAttribute(DataType dataType, String name, Object value) {
        Attribute attribute = new Attribute();
        attribute.setProperty(MetaDataEnum.PROP_DATATYPE, dataType);
        attribute.setProperty(MetaDataEnum.PROP_NAME, name);
        attribute.setValue(value);
        return attribute;
    }

    /**
     * Registers a type just published, so that it is known without asking the server.
     */
    public static void addAttributeType(String resourceID, Wrapper attributeType) {
        synchronized (PUBLISHED_TYPES) {
            PUBLISHED_TYPES.put(resourceID, attributeType);
        }
    }

    /**
     * Forgets the published types read so far; they are read from the server again when needed.
     */
    public static void refreshData() {
        synchronized (PUBLISHED_TYPES) {
            PUBLISHED_TYPES.clear();
        }
    }

    /**
     * The path of the parents of a child of a complex attribute, each followed by ':', in front of
     * the given text: "order:line:" + path for a child of "line" in "order".
     */
    public static String getComplexAttributeName(Attribute attribute, String path) {
        Set seen = new HashSet();
        String name = path;
        for (Attribute parent = attribute.getParent(); parent != null && seen.add(parent); parent = parent.getParent()) {
            name = parent.getID() + ':' + name;
        }
        return name;
    }

    /**
     * Gives a complex attribute its child attributes ("006", name to Attribute) made from its
     * elements ("431"), down through complex children. Each child knows its parent ("394"), the
     * step of the attribute ("027") and the given table ("080").
     */
    public static void createComplexChildAttribute(Attribute attribute, String tagType) {
        Set path = new HashSet();
        Object typeID = attribute.getProperty(MetaDataEnum.PROP_ATTRIBUTE_TYPE);
        if (typeID != null) {
            path.add(typeID);
        }
        createChildren(attribute, tagType, path);
    }

    private static void createChildren(Attribute attribute, String tagType, Set typePath) {
        List elements = (List) attribute.getProperty(MetaDataEnum.PROP_CHILD_ELEMENTS);
        if (elements == null) {
            return;
        }
        Hashtable children = new Hashtable();
        for (int i = 0; i < elements.size(); i++) {
            Attribute child = newChildAttribute((ComplexDataAttributes) elements.get(i), attribute, tagType, typePath);
            children.put(child.getName(), child);
        }
        attribute.setProperty(MetaDataEnum.PROP_ATTRIBUTES, children);
    }

    private static Attribute newChildAttribute(ComplexDataAttributes element, Attribute parent, String tagType, Set typePath) {
        String type = element.getType() == null ? "" : element.getType();
        String localType = type.substring(type.indexOf(':') + 1);
        Attribute child = null;
        if (element.getIsComplexAnonymous()) {
            child = getAttribute(ATTR_COMPLEX);
            child.setProperty(MetaDataEnum.PROP_CHILD_ELEMENTS, element.getComplexDataAttributes());
            child.setProperty(MetaDataEnum.PROP_ATTR_GENERATED_CLASSNAME, type);
            child.setProperty(MetaDataEnum.PROP_DESCRIPTOR_CLASSNAME, element.getDescriptorClassName());
        } else if (XSD_TYPES.containsKey(localType)) {
            child = getAttribute(((DataType) XSD_TYPES.get(localType)).name());
        } else {
            child = getAttribute(type);
        }
        if (child == null) {
            LOG.warn("Type " + type + " of element " + element.getName() + " is not published");
            child = newAttribute(DataType.UNKNOWN, element.getName(), null);
        }
        child.setProperty(MetaDataEnum.PROP_NAME, element.getName());
        child.setProperty(MetaDataEnum.PROP_DISPLAY_NAME, element.getName());
        child.setProperty(MetaDataEnum.PROP_IS_ANONYMOUS, Boolean.valueOf(element.getIsComplexAnonymous()));
        child.setProperty(MetaDataEnum.PROP_LOOKUP_KEY, element.getLookupKey());
        child.setProperty(MetaDataEnum.PROP_MIN_OCCURS, Integer.valueOf(element.getMinOccurs()));
        child.setProperty(MetaDataEnum.PROP_MAX_OCCURS, Integer.valueOf(element.getMaxOccurs()));
        if (element.getDefaultValue() != null) {
            child.setProperty(MetaDataEnum.PROP_DEFAULT_VALUE, element.getDefaultValue());
            if (ComplexDataAttributes.DEFAULT_FROM_XSD.equals(element.getDefaultValueSource())) {
                child.setProperty(MetaDataEnum.PROP_XSD_DEFAULT_VALUE, element.getDefaultValue());
            }
        }
        if (parent != null) {
            child.setProperty(MetaDataEnum.PROP_PARENT_ATTRIBUTE, parent);
            child.setProperty(MetaDataEnum.PROP_STEP_ID, parent.getStepID());
            child.setProperty(MetaDataEnum.PROP_TAG_TYPE, tagType);
            // a type met again on the way down (a recursive type) keeps its elements unexpanded
            Object childType = child.getProperty(MetaDataEnum.PROP_ATTRIBUTE_TYPE);
            if (DataType.COMPLEX.equals(child.getDataType()) && (childType == null || !typePath.contains(childType))) {
                Set childPath = new HashSet(typePath);
                if (childType != null) {
                    childPath.add(childType);
                }
                createChildren(child, tagType, childPath);
            }
        }
        return child;
    }

    private static boolean isDataTypeName(String name) {
        DataType[] types = DataType.values();
        for (int i = 0; i < types.length; i++) {
            if (types[i].name().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized Map getBuiltInTypes() {
        if (builtInTypes == null) {
            Map types = new HashMap();
            AttributeLibrary library = new AttributeLibrary();
            Field[] fields = AttributeLibrary.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getType() == Attribute.class) {
                    try {
                        types.put(fields[i].getName(), fields[i].get(library));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            builtInTypes = types;
        }
        return builtInTypes;
    }

    /**
     * @return the published type, read from the server the first time; null when it is not
     *         published or can't be read
     */
    private static Wrapper getPublishedType(String resourceID) {
        synchronized (PUBLISHED_TYPES) {
            Object known = PUBLISHED_TYPES.get(resourceID);
            if (known != null) {
                return known == NOT_PUBLISHED ? null : (Wrapper) known;
            }
        }
        Object type = readPublishedType(resourceID);
        if (type == null) {
            // not known: the server could not be asked, so it is asked again next time
            return null;
        }
        synchronized (PUBLISHED_TYPES) {
            if (!PUBLISHED_TYPES.containsKey(resourceID)) {
                PUBLISHED_TYPES.put(resourceID, type);
            }
        }
        return type == NOT_PUBLISHED ? null : (Wrapper) type;
    }

    /**
     * @return the Wrapper of the type, NOT_PUBLISHED when the server does not have it, or null
     *         when the server could not tell
     */
    private static Object readPublishedType(String resourceID) {
        CommandHelper command = new CommandHelper(READ_RESOURCE_COMMAND);
        HashMap data = new HashMap();
        data.put("ID", resourceID);
        data.put("TYPE", ATTRIBUTE_TYPE_RESOURCE);
        command.setData(data);
        Object reply;
        try {
            reply = MessagingManager.getInstance().executeCommandSync(command);
        } catch (RuntimeException e) {
            LOG.error("Attribute type " + resourceID + " could not be read from the server", e);
            return null;
        }
        if (reply instanceof BankFusionException) {
            BankFusionException error = (BankFusionException) reply;
            if (error.getMessageNumber() == NOT_PUBLISHED_ERROR) {
                return NOT_PUBLISHED;
            }
            LOG.warn("Attribute type " + resourceID + " could not be read: " + error.getLocalisedMessage());
            return null;
        }
        if (!(reply instanceof Map) || !(((Map) reply).get("RESOURCEDATA") instanceof byte[])) {
            return NOT_PUBLISHED;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream((byte[]) ((Map) reply).get("RESOURCEDATA")));
            try {
                Object type = in.readObject();
                return type instanceof Wrapper ? type : NOT_PUBLISHED;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LOG.error("Attribute type " + resourceID + " could not be read", e);
        } catch (ClassNotFoundException e) {
            LOG.error("Attribute type " + resourceID + " could not be read", e);
        }
        return null;
    }
}
