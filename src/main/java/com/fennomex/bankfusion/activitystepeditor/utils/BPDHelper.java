package com.fennomex.bankfusion.activitystepeditor.utils;

import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * Helpers of the activity step editor.
 */
public final class BPDHelper {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    /** Returned when a type is neither an XML Schema simple type nor a known attribute type. */
    public static final String UNKNOWN = "UNKNOWN";

    private BPDHelper() {
    }

    /**
     * Gives the attribute type of an element of a complex type, as the attribute types of complex
     * children are chosen (see AttributeTypeFactory.createComplexChildAttribute).
     *
     * @param typeName the element's type without its namespace prefix, e.g. "string" or the name of
     *            a published type
     * @return the attribute type id: for an XML Schema simple type the name of its data type (e.g.
     *         "STRING"), the type itself when it is a built-in or published attribute type,
     *         otherwise {@value #UNKNOWN}
     */
    public static String getAttributeType(String typeName) {
        if (typeName == null) {
            return UNKNOWN;
        }
        DataType simpleType = AttributeTypeFactory.getDataTypeOfXsdType(typeName);
        if (simpleType != null) {
            return simpleType.name();
        }
        if (AttributeTypeFactory.getAttributeType(typeName) != null) {
            return typeName;
        }
        return UNKNOWN;
    }
}
