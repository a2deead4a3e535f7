package com.fennomex.framework.pde.util;

import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.utils.Tracer;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Maps DataType constants to Java type names and primitive details as plain strings.
 */
public class DataTypeHelper {
    public static final String cvsRevision = "$Revision: 1.7 $";
    //Logger
    private final static transient Log logger;

    static {
        Tracer.register(cvsRevision);
        logger = LogFactory.getLog(DataTypeHelper.class.getName());
    }

    /**
     * A data type representing an <i>Integer</i> within a persistence system.
     */
    public static final String INTEGER = "Integer";

    /**
     * A data type representing <i>float</i> within a persistence system.
     */
    public static final String FLOAT = "Float";

    /**
     * A data type representing a <i>String</i> within a persistence system.
     */
    public static final String STRING = "String";

    /**
     * A data type representing <i>double</i> within a persistence system.
     */
    public static final String DOUBLE = "Double";

    /**
     * A data type representing a <i>Date</i> within a persistence system.
     */
    public static final String DATE = "java.sql.Date";

    /**
     * A data type representing a <i>BigDecimal</i> which is large enough to represent an Amount within a persistence system.
     */
    public static final String BIGDECIMAL = "java.math.BigDecimal";

    /**
     * A data type representing a <i>Character</i> within a persistence system.
     */
    public static final String CHAR = "Char";

    /**
     * A data type representing an amount and a currency code within a persistence system. The amount is implemented by a
     * <i>BigDecimal</i>.
     */
    public static final String CURRENCY = "java.math.BigDecimal";

    /**
     * A data type representing a <i>Vector</i> within a persistence system.
     */
    public static final String VECTOR = "java.util.Vector";

    /**
     * A data type representing a serializable <i>object</i> within a persistence system.
     */
    public static final String OBJECT = "Object";

    /**
     * A data type representing a <i>Boolean</i> within a persistence system.
     */
    public static final String BOOLEAN = "Boolean";

    /**
     * A data type representing a <i>Time</i> within a persistence system.
     */
    public static final String TIME = "java.sql.Time";

    /**
     * A data type representing a <i>Timestamp</i> within a persistence system.
     */
    public static final String TIMESTAMP = "java.sql.Timestamp";

    /**
     * A data type representing an <i>ArrayList</i> within a persistence system.
     */
    public static final String ARRAYLIST = "java.util.ArrayList";

    /**
     * A data type representing a <i>byte array</i> within a persistence system.
     */
    public static final String BYTES = "byte[]";

    /**
     * dataType must not be null. DATE and STATIC_DATE both give java.sql.Date, BYTES and IMAGE
     * give byte[], and CURRENCY gives the same text as BIGDECIMAL. Unmatched types return
     * "*Unknown*", never null.
     */
    public static String getjavatype(DataType dataType) {
        if (dataType.equals(DataType.INTEGER))
            return INTEGER;
        else if (dataType.equals(DataType.FLOAT))
            return FLOAT;
        else if (dataType.equals(DataType.STRING))
            return STRING;
        else if (dataType.equals(DataType.DOUBLE))
            return DOUBLE;
        else if (dataType.equals(DataType.DATE) || DataType.STATIC_DATE.equals(dataType))
            return DATE;
        else if (dataType.equals(DataType.BIGDECIMAL))
            return BIGDECIMAL;
        else if (dataType.equals(DataType.CHAR))
            return CHAR;
        else if (dataType.equals(DataType.CURRENCY))
            return CURRENCY;
        else if (dataType.equals(DataType.VECTOR))
            return VECTOR;
        else if (dataType.equals(DataType.OBJECT))
            return OBJECT;
        else if (dataType.equals(DataType.BOOLEAN))
            return BOOLEAN;
        else if (dataType.equals(DataType.TIME))
            return TIME;
        else if (dataType.equals(DataType.TIMESTAMP))
            return TIMESTAMP;
        else if (dataType.equals(DataType.BYTES) || dataType.equals(DataType.IMAGE))
            return BYTES;
        else if (dataType.equals(DataType.ARRAYLIST))
            return ARRAYLIST;
        else
            return "*Unknown*";
    }

    /**
     * Covers exactly the four types that hasjavapremitive and getjavapremitivemethod accept, so
     * keep all three in step. Other types return a marker string, not null.
     */
    public static String getjavapremitive(DataType dataType) {
        if (dataType.equals(DataType.INTEGER))
            return "int";
        else if (dataType.equals(DataType.FLOAT))
            return "float";
        else if (dataType.equals(DataType.DOUBLE))
            return "double";
        else if (dataType.equals(DataType.CHAR))
            return "char";
        else
            return "*Not a premitive data type*";
    }

    public static boolean hasjavapremitive(DataType dataType) {
        if (dataType.equals(DataType.INTEGER) || dataType.equals(DataType.FLOAT) || dataType.equals(DataType.DOUBLE)
                || dataType.equals(DataType.CHAR))
            return true;
        else
            return false;
    }

    /**
     * Returns the unwrapping call text, e.g. "intValue()" for INTEGER, to be appended after a
     * wrapper expression.
     */
    public static String getjavapremitivemethod(DataType dataType) {
        if (dataType.equals(DataType.INTEGER))
            return "intValue()";
        else if (dataType.equals(DataType.FLOAT))
            return "floatValue()";
        else if (dataType.equals(DataType.DOUBLE))
            return "doubleValue()";
        else if (dataType.equals(DataType.CHAR))
            return "charValue()";
        else
            return "*Not a premitive data type*";
    }

    /**
     * CURRENCY, BOOLEAN and date types are not included, even though BIGDECIMAL is.
     */
    public static boolean canInitialisebytext(DataType dataType) {
        if (dataType.equals(DataType.INTEGER) || dataType.equals(DataType.FLOAT) || dataType.equals(DataType.DOUBLE)
                || dataType.equals(DataType.STRING) || dataType.equals(DataType.BIGDECIMAL) || dataType.equals(DataType.CHAR))
            return true;
        else
            return false;
    }

    /**
     * Never returns null. After a reflection failure it logs the error and returns whatever was
     * collected, possibly an empty array. The order follows getDeclaredFields, which is not
     * guaranteed.
     */
    public static Object[] getDataTypeList() {

        // Collects every DataType constant declared on DataType via reflection
        ArrayList dataTypeList = new ArrayList();
        try {
            Class libClass = Class.forName("com.fennomex.bankfusion.core.DataType");
            Field[] flds = libClass.getDeclaredFields();
            for (int i = 0; i < flds.length; i++) {
                Field fld = flds[i];
                if (fld.getType().getName().compareTo("com.fennomex.bankfusion.core.DataType") == 0) {
                    // For static fields the argument to Field.get is ignored, so passing
                    // DataType.UNKNOWN just fills the parameter.
                    DataType dataType = (DataType) fld.get(DataType.UNKNOWN);
                    dataTypeList.add(dataType);
                }
            }
        }
        catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Error Building Attribute List");
            }
            logger.error("", e);
        }

        return dataTypeList.toArray();
    }
}
