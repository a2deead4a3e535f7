/*
 * Defines the platform's built-in attribute types as instance fields of type Attribute, each made
 * by the private type helper with its id as name and display name, its data type under "009" and,
 * for a derived type, the parent type's id under "303". AttributeTypeFactory creates one instance,
 * reads every declared field of type Attribute by reflection and keys it by the field's name, so
 * adding such a field adds a built-in type. Every instance builds its own Attribute objects, and
 * the factory copies one into a fresh AttributeType on each lookup.
 */
package com.fennomex.bankfusion.core.attributes;

import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.MetaDataEnum;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * The built-in attribute types of the platform: each field of type {@link Attribute} is one type,
 * named by its resource id (the value of the matching <code>AttributeTypeFactory.ATTR_*</code>).
 * Each carries its data type ("009") and, for a type derived from another, the parent's id ("303").
 * {@link AttributeTypeFactory} serves them, and the GenerateATDs action exports them as .atd files.
 */
public class AttributeLibrary {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        // Runs once, when the class is first loaded.
        Tracer.register(cvsRevision);
    }

    /** A text */
    public final Attribute STRING = type("STRING", DataType.STRING, null);

    /** A whole number */
    public final Attribute NUMBER = type("NUMBER", DataType.INTEGER, null);

    /** A decimal amount */
    public final Attribute AMOUNT = type("AMOUNT", DataType.BIGDECIMAL, null);

    /** An amount in a currency */
    public final Attribute CURRENCY = type("CURRENCY", DataType.CURRENCY, null);

    /** A yes/no value */
    public final Attribute BOOLEAN = type("BOOLEAN", DataType.BOOLEAN, null);

    /** A date */
    public final Attribute DATE = type("DATE", DataType.DATE, null);

    /** Binary data */
    public final Attribute BYTES = type("BYTES", DataType.BYTES, null);

    /** A serializable object */
    public final Attribute OBJECT = type("OBJECT", DataType.OBJECT, null);

    /** An instance of a complex type */
    public final Attribute COMPLEX = type("COMPLEX", DataType.COMPLEX, null);

    /**
     * Derived types carry their own data type as well as the parent's id, so
     * AttributeType.getDataType finds "009" here and never needs to follow "303".
     * AttributeType.getAttribute then replaces "303" with the type's own id: an attribute made
     * from ACCOUNTSTATUS gets "ACCOUNTSTATUS", not "STRING", under "303".
     */
    public final Attribute ACCOUNTSTATUS = type("ACCOUNTSTATUS", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute ADDRESS = type("ADDRESS", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute CODE = type("CODE", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute DBENUM = type("DBENUM", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute DESCRIPTION = type("DESCRIPTION", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute DESIGNATION = type("DESIGNATION", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute EMAIL = type("EMAIL", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute GENDER = type("GENDER", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute ID = type("ID", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute NAME = type("NAME", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute NARRATION = type("NARRATION", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute NOTE = type("NOTE", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute NULL = type("NULL", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute PASSPORTNUMBER = type("PASSPORTNUMBER", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute PHONENUMBER = type("PHONENUMBER", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute PORTFOLIOTYPE = type("PORTFOLIOTYPE", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute PPSNUMBER = type("PPSNUMBER", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute SALUTATION = type("SALUTATION", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute STATUS = type("STATUS", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute TAXNUMBER = type("TAXNUMBER", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute TYPE = type("TYPE", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute URL = type("URL", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute USER_TAG = type("USER_TAG", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    public final Attribute ZIP = type("ZIP", DataType.STRING, AttributeTypeFactory.ATTR_STRING);

    /**
     * BALANCE derives from CURRENCY, itself a base type with no parent.
     */
    public final Attribute BALANCE = type("BALANCE", DataType.CURRENCY, AttributeTypeFactory.ATTR_CURRENCY);

    /**
     * These three derive from NAME, which derives from STRING, giving a two-level chain of parent
     * ids.
     */
    public final Attribute BUSINESSNAME = type("BUSINESSNAME", DataType.STRING, AttributeTypeFactory.ATTR_NAME);

    public final Attribute FIRSTNAME = type("FIRSTNAME", DataType.STRING, AttributeTypeFactory.ATTR_NAME);

    public final Attribute LASTNAME = type("LASTNAME", DataType.STRING, AttributeTypeFactory.ATTR_NAME);

    /**
     * ENUM holds an OBJECT, while DBENUM above holds a STRING.
     */
    public final Attribute ENUM = type("ENUM", DataType.OBJECT, AttributeTypeFactory.ATTR_OBJECT);

    public final Attribute FLAG = type("FLAG", DataType.INTEGER, AttributeTypeFactory.ATTR_NUMBER);

    public final Attribute SRNO = type("SRNO", DataType.INTEGER, AttributeTypeFactory.ATTR_NUMBER);

    public final Attribute VERSION_NO = type("VERSION_NO", DataType.INTEGER, AttributeTypeFactory.ATTR_NUMBER);

    public final Attribute INTERESTRATE = type("INTERESTRATE", DataType.BIGDECIMAL, AttributeTypeFactory.ATTR_AMOUNT);

    public final Attribute MARGINRATE = type("MARGINRATE", DataType.BIGDECIMAL, AttributeTypeFactory.ATTR_AMOUNT);

    public final Attribute PERCENT = type("PERCENT", DataType.BIGDECIMAL, AttributeTypeFactory.ATTR_AMOUNT);

    public final Attribute PASSWORD = type("PASSWORD", DataType.BYTES, AttributeTypeFactory.ATTR_BYTES);

    public final Attribute POSTINGDATE = type("POSTINGDATE", DataType.DATE, AttributeTypeFactory.ATTR_DATE);

    public final Attribute TODAY = type("TODAY", DataType.DATE, AttributeTypeFactory.ATTR_DATE);

    public final Attribute TRANSACTIONDATETIME = type("TRANSACTIONDATETIME", DataType.DATE, AttributeTypeFactory.ATTR_DATE);

    public final Attribute RESULT = type("RESULT", DataType.BOOLEAN, AttributeTypeFactory.ATTR_BOOLEAN);

    public final Attribute SELECT = type("SELECT", DataType.BOOLEAN, AttributeTypeFactory.ATTR_BOOLEAN);

    /**
     * The factory builds one instance and keeps the map it reads from it; a new instance gives new
     * Attribute objects, not the ones the factory serves.
     */
    public AttributeLibrary() {
    }

    /**
     * The id passed here must equal the field's name, because the factory looks types up by field
     * name while "004" and the display name get this id; for the base types parentID is null.
     */
    private static Attribute type(String id, DataType dataType, String parentID) {
        Attribute attribute = new Attribute();
        attribute.setProperty(MetaDataEnum.PROP_NAME, id);
        attribute.setProperty(MetaDataEnum.PROP_DISPLAY_NAME, id);
        attribute.setProperty(MetaDataEnum.PROP_DATATYPE, dataType);
        // Stored under "303", the key AttributeType.getDataType follows to find a parent when a
        // type has no data type of its own.
        attribute.setProperty(MetaDataEnum.PROP_ATTRIBUTE_TYPE, parentID);
        return attribute;
    }
}
