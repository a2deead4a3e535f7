package com.fennomex.bankfusion.core.attributes;

import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.MetaData;
import com.fennomex.bankfusion.core.MetaDataEnum;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.bankfusion.utils.Utils;

/**
 * A tag of a step, feature or filter, or an element of a complex type: a {@link MetaData} whose
 * properties give its name ("004"), data type ("009"), value ("010"), default value ("011"), the
 * step it belongs to ("027") and its table there ("080": "019" input, "020" output), its flags and,
 * for the child of a complex attribute, its parent ("394") and occurrences ("432"/"433").
 */
public class Attribute extends MetaData {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    /** maxOccurs of an unbounded element */
    public static final int UNBOUNDED = -1;

    /**
     * An attribute without properties.
     */
    public Attribute() {
    }

    /**
     * A copy of another attribute; the property values themselves are shared.
     */
    public Attribute(Attribute attribute) {
        getMetaData().putAll(attribute.getMetaData());
    }

    /**
     * @return the data type ("009"), UNKNOWN when none is set
     */
    public DataType getDataType() {
        Object type = getProperty(MetaDataEnum.PROP_DATATYPE);
        return type instanceof DataType ? (DataType) type : DataType.UNKNOWN;
    }

    /**
     * @return the description ("003")
     */
    public String getDescription() {
        Object description = getProperty(MetaDataEnum.PROP_DESCRIPTION);
        return description == null ? null : description.toString();
    }

    /**
     * @return the id of the attribute within its step ("044"), its name when no id is set
     */
    public String getID() {
        Object id = getProperty(MetaDataEnum.PROP_ID);
        return id == null ? getName() : id.toString();
    }

    /**
     * @return the id of the step the attribute belongs to ("027")
     */
    public String getStepID() {
        Object stepID = getProperty(MetaDataEnum.PROP_STEP_ID);
        return stepID == null ? null : stepID.toString();
    }

    /**
     * @return the parent of a child of a complex attribute ("394"), null for a top-level attribute
     */
    public Attribute getParent() {
        Object parent = getProperty(MetaDataEnum.PROP_PARENT_ATTRIBUTE);
        return parent instanceof Attribute ? (Attribute) parent : null;
    }

    /**
     * The key that identifies the attribute in a microflow, used in its mapping tables:
     * <code>&lt;step id&gt;:&lt;table&gt;:&lt;qualified path&gt;</code>, e.g. "3:019:order:line:amount"
     * for the amount of a line of the input tag "order" of step 3. Missing parts are empty.
     */
    public String getUniqueKey() {
        Object table = getProperty(MetaDataEnum.PROP_TAG_TYPE);
        String stepID = getStepID();
        return (stepID == null ? "" : stepID) + ':' + (table == null ? "" : table.toString()) + ':' + getQualifiedPath(this);
    }

    /**
     * @param attribute an attribute
     * @return the ids from the root attribute down to the given one, separated by ':', e.g.
     *         "order:line:amount"; just the id for a top-level attribute
     */
    public String getQualifiedPath(Attribute attribute) {
        return AttributeTypeFactory.getComplexAttributeName(attribute, String.valueOf(attribute.getID()));
    }

    /**
     * @return the data type of the root of a child of a complex attribute, null for a top-level
     *         attribute
     */
    public DataType getRootDataType() {
        Attribute root = getParent();
        if (root == null) {
            return null;
        }
        while (root.getParent() != null && root.getParent() != this) {
            root = root.getParent();
        }
        return root.getDataType();
    }

    /**
     * @return the value as stored ("010"), the data type's initial value when none is stored
     */
    public Object getUnmanupulatedValue() {
        Object value = getProperty(MetaDataEnum.PROP_VALUE);
        return value == null ? getDataType().getInitialValue() : value;
    }

    /**
     * @return the value in the Java type of the data type: a stored text is converted (when it
     *         can be); without a value, the default value or else the data type's initial value
     */
    public Object getValue() {
        Object value = getProperty(MetaDataEnum.PROP_VALUE);
        if (value == null) {
            value = getProperty(MetaDataEnum.PROP_DEFAULT_VALUE);
        }
        if (value == null) {
            return getDataType().getInitialValue();
        }
        if (value instanceof String) {
            Object converted = getObjectFromString((String) value);
            if (converted != null) {
                return converted;
            }
        }
        return value;
    }

    /**
     * Stores the value ("010").
     */
    public void setValue(Object value) {
        setProperty(MetaDataEnum.PROP_VALUE, value);
    }

    /**
     * @return the default value ("011")
     */
    public Object getDefaultValue() {
        return getProperty(MetaDataEnum.PROP_DEFAULT_VALUE);
    }

    /**
     * Converts a text, as a user types it, to the Java type of the attribute's data type.
     *
     * @return the converted value; null when the text does not fit the type or the type has no
     *         text form
     */
    public Object getObjectFromString(String text) {
        DataType type = getDataType();
        switch (type) {
        case STRING:
        case EXPRESSION:
        case INTEGER:
        case LONG:
        case SHORT:
        case BYTE:
        case FLOAT:
        case DOUBLE:
        case BIGDECIMAL:
        case CURRENCY:
        case BOOLEAN:
        case CHAR:
        case BYTES:
        case IMAGE:
        case DATE:
        case STATIC_DATE:
        case TIME:
        case TIMESTAMP:
            try {
                return Utils.convert(type, text);
            } catch (IllegalArgumentException e) {
                return null;
            }
        default:
            return null;
        }
    }

    /**
     * @return the most occurrences allowed ("433"): 1 when not set, -1 unbounded
     */
    public int getMaxOccurs() {
        return intProperty(MetaDataEnum.PROP_MAX_OCCURS, 1);
    }

    /**
     * @return true when the attribute holds more than one element (maxOccurs above 1 or unbounded)
     */
    public boolean isCollection() {
        int maxOccurs = getMaxOccurs();
        return maxOccurs > 1 || maxOccurs == UNBOUNDED;
    }

    /**
     * @return true when the element may be left out (minOccurs "432" is 0)
     */
    public boolean isOptional() {
        return intProperty(MetaDataEnum.PROP_MIN_OCCURS, 1) == 0;
    }

    /**
     * @return the mandatory flag ("012")
     */
    public boolean isMandatory() {
        return flag(MetaDataEnum.PROP_MANDATORY);
    }

    /**
     * @return the hidden flag ("065")
     */
    public boolean isHidden() {
        return flag(MetaDataEnum.PROP_HIDDEN_TAG);
    }

    /**
     * @return the user tag flag ("024")
     */
    public boolean isUser() {
        return flag(MetaDataEnum.PROP_USER_TAG);
    }

    private boolean flag(String key) {
        Object value = getProperty(key);
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : value != null
                && Boolean.valueOf(value.toString()).booleanValue();
    }

    private int intProperty(String key, int defaultValue) {
        Object value = getProperty(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            String text = value.toString().trim();
            if ("unbounded".equalsIgnoreCase(text)) {
                return UNBOUNDED;
            }
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
