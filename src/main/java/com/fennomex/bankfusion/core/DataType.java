package com.fennomex.bankfusion.core;

import com.fennomex.bankfusion.querybuilder.Query;
import com.fennomex.bankfusion.utils.Tracer;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * The data types of attributes. Each constant's {@link #toString()} is its name, which generated
 * code writes as <code>DataType.NAME</code>; constants are compared with <code>equals</code> or
 * <code>==</code> and stay the same constant when serialized with the wrappers that hold them.
 */
public enum DataType {
    ARRAYLIST, BIGDECIMAL, BOOLEAN, BYTE, BYTES, CHAR, COMPLEX, CURRENCY, DATE, DOUBLE, EXPRESSION, FLOAT, IMAGE,
    INTEGER, JAVA_OBJECT, LONG, OBJECT, QUERY, SHORT, STATIC_DATE, STRING, TIME, TIMESTAMP, UNKNOWN, VECTOR;

    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    /**
     * The value an attribute of this type starts with; its class is the Java type of the data type.
     * Mutable values are new on every call.
     *
     * @return never null
     */
    public Object getInitialValue() {
        switch (this) {
        case ARRAYLIST:
            return new ArrayList();
        case BIGDECIMAL:
        case CURRENCY:
            return CommonConstants.BIGDECIMAL_ZERO;
        case BOOLEAN:
            return Boolean.FALSE;
        case BYTE:
            return Byte.valueOf((byte) 0);
        case BYTES:
        case IMAGE:
            return new byte[0];
        case CHAR:
            return Character.valueOf(' ');
        case DATE:
        case STATIC_DATE:
            return new Date(0L);
        case DOUBLE:
            return CommonConstants.DOUBLE_ZERO;
        case EXPRESSION:
        case STRING:
            return CommonConstants.EMPTY_STRING;
        case FLOAT:
            return CommonConstants.FLOAT_ZERO;
        case INTEGER:
            return CommonConstants.INTEGER_ZERO;
        case LONG:
            return CommonConstants.LONG_ZERO;
        case SHORT:
            return CommonConstants.SHORT_ZERO;
        case OBJECT:
            return new BankFusionObject();
        case QUERY:
            return new Query();
        case TIME:
            return new Time(0L);
        case TIMESTAMP:
            return new Timestamp(0L);
        case VECTOR:
            return new VectorTable();
        case UNKNOWN:
            return BFUndefined.getInstance();
        default:
            // COMPLEX and JAVA_OBJECT hold any object
            return new Object();
        }
    }
}
