package com.oblatro.bankfusion.subsystem.persistence.common.impl;

import com.fennomex.bankfusion.core.attributes.AttributeType;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;

/**
 * One attribute (column) of a business object: the {@code <attribute>} element of a BO descriptor.
 * {@link BOConfig} reads and writes the fields; the text fields are never null ("" when not given).
 */
public class ColumnEntry implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    String attributeID = "";

    String attributeType = "";

    String columnName = "";

    String attributeDesc = "";

    String defaultValue = "";

    boolean primaryKey;

    boolean allowNull = true;

    boolean readOnly;

    boolean versionNum;

    String currencyAttributeID = "";

    String complextypeElementName = "";

    String complextypeElementType = "";

    String anyTypeComplexType = "";

    String anyTypeElementName = "";

    String anyTypeSpecificComplexType = "";

    boolean ifBOExtended;

    ColumnEntry() {
    }

    /** @return the attribute id, also the key of this entry in {@link BOConfig#getAttributes()} */
    public String getAttributeID() {
        return attributeID;
    }

    /** @return the id of the attribute type, e.g. "STRING", "JAVA_OBJECT" or a published type */
    public String getAttributeType() {
        return attributeType;
    }

    /** @return the description of the attribute */
    public String getAttributeDesc() {
        return attributeDesc;
    }

    /** @return the column default as written in the descriptor; when left out "0" for a numeric type, else "" */
    public String getDefaultValue() {
        return defaultValue;
    }

    /** @return whether the column is (part of) the primary key */
    public boolean isPrimaryKey() {
        return primaryKey;
    }

    /** @return whether the column may hold null */
    public boolean isAllowNull() {
        return allowNull;
    }

    /** @return whether the attribute is read only */
    public boolean isReadOnly() {
        return readOnly;
    }

    /** @return whether this is the optimistic-locking version column */
    public boolean isVersionNum() {
        return versionNum;
    }

    /** @return the id of the attribute holding this amount's currency, "" when none */
    public String getCurrencyAttributeID() {
        return currencyAttributeID;
    }

    /** @return the element of the BO's root complex type this attribute is bound to, "" when none */
    public String getComplextypeElementName() {
        return complextypeElementName;
    }

    /** @param complextypeElementName the bound element of the root complex type, "" for none */
    public void setComplextypeElementName(String complextypeElementName) {
        this.complextypeElementName = complextypeElementName;
    }

    /** @return the type of the bound complex type element, "" when none */
    public String getComplextypeElementType() {
        return complextypeElementType;
    }

    /** @param complextypeElementType the type of the bound complex type element, "" for none */
    public void setComplextypeElementType(String complextypeElementType) {
        this.complextypeElementType = complextypeElementType;
    }

    /** @return the complex type holding the anyType element this attribute maps, "" when none */
    public String getAnyTypeComplexType() {
        return anyTypeComplexType;
    }

    /** @param anyTypeComplexType the complex type holding the mapped anyType element, "" for none */
    public void setAnyTypeComplexType(String anyTypeComplexType) {
        this.anyTypeComplexType = anyTypeComplexType;
    }

    /** @return the anyType element this attribute maps, "" when none */
    public String getAnyTypeElementName() {
        return anyTypeElementName;
    }

    /** @return the specific complex type carried in the anyType element, "" when none */
    public String getAnyTypeSpecificComplexType() {
        return anyTypeSpecificComplexType;
    }

    /** @param anyTypeSpecificComplexType the complex type carried in the anyType element, "" for none */
    public void setAnyTypeSpecificComplexType(String anyTypeSpecificComplexType) {
        this.anyTypeSpecificComplexType = anyTypeSpecificComplexType;
    }

    /** @param ifBOExtended whether the attribute comes from an extended BO */
    public void setIfBOExtended(boolean ifBOExtended) {
        this.ifBOExtended = ifBOExtended;
    }

    /**
     * @param typeId the id of an attribute type, e.g. {@link #getAttributeType()}
     * @return the published attribute type, whose data type is its own or that of the nearest
     *         parent type declaring one; null when the type is not published, and for JAVA_OBJECT
     *         (the anyType attribute of user defined fields, which gets no column and no field)
     */
    public AttributeType getBaseAttribute(String typeId) {
        return "JAVA_OBJECT".equals(typeId) ? null : AttributeTypeFactory.getAttributeType(typeId);
    }
}
