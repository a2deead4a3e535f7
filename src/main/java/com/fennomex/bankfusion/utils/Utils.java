/*
 * Converts arbitrary values to the Java type of a DataType, and also maps return-type text to a
 * DataType and formats elapsed time. The conversion runs in three layers: convert returns null for
 * missing input and wraps any failure in IllegalArgumentException, value swaps that null for the
 * type's initial value, and each typed getter casts the result. The getters for wrappers and
 * object-like types call convert directly, so they can return null. On first use the class records
 * its revision with Tracer.
 */
package com.fennomex.bankfusion.utils;

import com.fennomex.bankfusion.core.BFUndefined;
import com.fennomex.bankfusion.core.DataType;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

/**
 * Helpers used by the plug-in and by the code it generates: conversion of a value to the Java
 * type of a {@link DataType} (<code>get&lt;TYPE&gt;Value</code>, one per data type, giving the
 * type's initial value for null; <code>get&lt;TYPE&gt;WrapperValue</code> keeping null), pre-filled
 * lists, the data type of an expression's return type and the text of a duration.
 */
public class Utils {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        // register names its caller by walking one frame up the stack, so this call must stay
        // directly inside this class's initialiser.
        Tracer.register(cvsRevision);
    }

    /**
     * Only for subclasses that call the conversions unqualified.
     */
    protected Utils() {
    }

    /**
     * @return a list of <code>size</code> null elements, ready for <code>set(i, x)</code>
     */
    public static ArrayList newInitialisedArrayList(int size) {
        // Collections.nCopies gives a fixed list, so it is copied into an ArrayList to make the
        // list changeable; a negative size throws IllegalArgumentException.
        return new ArrayList(Collections.nCopies(size, null));
    }

    /**
     * @return a vector of <code>size</code> null elements, ready for <code>set(i, x)</code>
     */
    public static Vector newInitialisedVector(int size) {
        // The constructor only reserves capacity, and the vector stays empty.
        Vector vector = new Vector(size);
        // setSize pads the vector with nulls up to size, so that set(i, x) works for every index
        // below size.
        vector.setSize(size);
        return vector;
    }

    /**
     * The data type of an expression's return type. The type is a class name, a simple Java type
     * name or a data type name, optionally after a label and '-' ("Amount - java.math.BigDecimal").
     * A class name of no known data type is a complex type.
     *
     * @return UNKNOWN for null or blank
     */
    public static DataType convertExpReturnTypeToDataType(String returnType) {
        if (returnType == null) {
            return DataType.UNKNOWN;
        }
        String type = returnType;
        // Only a '-' after the first character counts as the label separator, and the cut is made
        // at the first one; "Amount - java.math.BigDecimal" becomes " java.math.BigDecimal" before
        // the trim.
        if (type.indexOf('-') > 0) {
            type = type.substring(type.indexOf('-') + 1);
        }
        type = type.trim();
        if (type.length() == 0) {
            return DataType.UNKNOWN;
        }
        // Data type names are matched first and ignore case, so "integer" or "Currency" returns
        // that type before any class-name rule is tried.
        DataType[] types = DataType.values();
        for (int i = 0; i < types.length; i++) {
            if (types[i].name().equalsIgnoreCase(type)) {
                return types[i];
            }
        }
        // For a name without a dot, lastIndexOf gives -1 and the simple name is the whole text.
        String simple = type.substring(type.lastIndexOf('.') + 1);
        // Only java.* and unqualified names are compared by simple name: "java.sql.Date" and
        // "java.util.Date" both give DATE, while "com.acme.Date" or "java.util.HashMap" fall
        // through to COMPLEX.
        if (type.startsWith("java.") || type.indexOf('.') < 0) {
            if ("String".equals(simple)) {
                return DataType.STRING;
            } else if ("Integer".equals(simple) || "int".equals(simple)) {
                return DataType.INTEGER;
            } else if ("Long".equals(simple) || "long".equals(simple)) {
                return DataType.LONG;
            } else if ("Short".equals(simple) || "short".equals(simple)) {
                return DataType.SHORT;
            } else if ("Byte".equals(simple) || "byte".equals(simple)) {
                return DataType.BYTE;
            } else if ("Float".equals(simple) || "float".equals(simple)) {
                return DataType.FLOAT;
            } else if ("Double".equals(simple) || "double".equals(simple)) {
                return DataType.DOUBLE;
            } else if ("BigDecimal".equals(simple)) {
                return DataType.BIGDECIMAL;
            } else if ("Boolean".equals(simple) || "boolean".equals(simple)) {
                return DataType.BOOLEAN;
            } else if ("Character".equals(simple) || "char".equals(simple)) {
                return DataType.CHAR;
            } else if ("Date".equals(simple)) {
                return DataType.DATE;
            } else if ("Time".equals(simple)) {
                return DataType.TIME;
            } else if ("Timestamp".equals(simple)) {
                return DataType.TIMESTAMP;
            } else if ("Vector".equals(simple)) {
                return DataType.VECTOR;
            } else if ("ArrayList".equals(simple) || "List".equals(simple)) {
                return DataType.ARRAYLIST;
            } else if ("byte[]".equals(simple)) {
                return DataType.BYTES;
            } else if ("Object".equals(simple)) {
                return DataType.JAVA_OBJECT;
            }
        }
        return DataType.COMPLEX;
    }

    /**
     * @param startTime a start time in milliseconds (System.currentTimeMillis())
     * @return the time elapsed since then, e.g. "1 h 2 min 3.456 s"
     */
    public static String getDurationText(long startTime) {
        // The result is clamped at zero, so a start time in the future gives "0.000 s".
        long millis = Math.max(0L, System.currentTimeMillis() - startTime);
        // Example: 3723456 ms gives 1 hour, 62 % 60 = 2 minutes and 3723 % 60 = 3 seconds, so the
        // text is "1 h 2 min 3.456 s".
        long hours = millis / 3600000L;
        long minutes = (millis / 60000L) % 60L;
        long seconds = (millis / 1000L) % 60L;
        StringBuffer text = new StringBuffer();
        if (hours > 0) {
            text.append(hours).append(" h ");
        }
        // Minutes are always shown once hours are, even when zero ("1 h 0 min 5.000 s").
        if (hours > 0 || minutes > 0) {
            text.append(minutes).append(" min ");
        }
        // Adding 1000 and dropping the first digit pads the milliseconds to three digits: 7 ms
        // gives "1007" and then "007".
        text.append(seconds).append('.').append(String.valueOf(1000L + millis % 1000L).substring(1)).append(" s");
        return text.toString();
    }

    /**
     * Converts a value to the Java type of a data type.
     *
     * @return null for null, an undefined value or a blank text of a non-text type
     * @throws IllegalArgumentException when the value can't be converted
     */
    public static Object convert(DataType type, Object value) {
        if (value == null || value instanceof BFUndefined) {
            return null;
        }
        // Blank text of a non-text type becomes null, so the typed getters give the initial value
        // instead of failing to parse; STRING and EXPRESSION keep the whitespace.
        if (value instanceof String && ((String) value).trim().length() == 0 && type != DataType.STRING
                && type != DataType.EXPRESSION) {
            return null;
        }
        try {
            switch (type) {
            case STRING:
            case EXPRESSION:
                return value.toString();
            case INTEGER:
                // A value already of the target class is returned as is. Any other value goes
                // through BigDecimal, and intValue drops the fraction, so "12.9" gives 12; a value
                // out of int range wraps instead of failing. The other whole-number cases work the
                // same way.
                return value instanceof Integer ? value : Integer.valueOf(number(value).intValue());
            case LONG:
                return value instanceof Long ? value : Long.valueOf(number(value).longValue());
            case SHORT:
                return value instanceof Short ? value : Short.valueOf(number(value).shortValue());
            case BYTE:
                return value instanceof Byte ? value : Byte.valueOf(number(value).byteValue());
            case FLOAT:
                return value instanceof Float ? value : Float.valueOf(number(value).floatValue());
            case DOUBLE:
                return value instanceof Double ? value : Double.valueOf(number(value).doubleValue());
            case BIGDECIMAL:
            case CURRENCY:
                return number(value);
            case BOOLEAN:
                if (value instanceof Boolean) {
                    return value;
                }
                String text = value.toString().trim();
                // Only "true" (any case), "Y" (any case) and "1" give true; any other text gives
                // false and never throws.
                return Boolean.valueOf("true".equalsIgnoreCase(text) || "Y".equalsIgnoreCase(text) || "1".equals(text));
            case CHAR:
                // Takes the first character of the untrimmed text, so " x" gives a space.
                return value instanceof Character ? value : Character.valueOf(value.toString().charAt(0));
            case BYTES:
            case IMAGE:
                // String.getBytes encodes with the platform's default charset.
                return value instanceof byte[] ? value : value.toString().getBytes();
            case DATE:
            case STATIC_DATE:
                if (value instanceof Date) {
                    return value;
                }
                // Any java.util.Date, including Time and Timestamp, is rebuilt from its
                // milliseconds; text must be in the form yyyy-[m]m-[d]d accepted by Date.valueOf.
                return value instanceof java.util.Date ? new Date(((java.util.Date) value).getTime()) : Date.valueOf(value
                        .toString().trim());
            case TIME:
                if (value instanceof Time) {
                    return value;
                }
                // Text must be hh:mm:ss for Time.valueOf.
                return value instanceof java.util.Date ? new Time(((java.util.Date) value).getTime()) : Time.valueOf(value
                        .toString().trim());
            case TIMESTAMP:
                if (value instanceof Timestamp) {
                    return value;
                }
                // Text must be yyyy-[m]m-[d]d hh:mm:ss[.f...] for Timestamp.valueOf.
                return value instanceof java.util.Date ? new Timestamp(((java.util.Date) value).getTime()) : Timestamp
                        .valueOf(value.toString().trim());
            // VECTOR, ARRAYLIST, OBJECT, JAVA_OBJECT, COMPLEX, QUERY, UNKNOWN and any other type
            // not listed are passed through unchanged.
            default:
                return value;
            }
        } catch (RuntimeException e) {
            // Parse, cast and index errors, including the IllegalArgumentException from the
            // valueOf methods, are rethrown with the value and target type, keeping the cause.
            throw new IllegalArgumentException("Cannot convert \"" + value + "\" to " + type, e);
        }
    }

    /**
     * Gives the common numeric form that the numeric cases of convert narrow from.
     */
    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            // Parsing the number's text keeps its decimal form, so the Double 0.1 gives 0.1 and
            // not its binary expansion; NaN or Infinity fails here and is wrapped by convert.
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            // true gives 1 and false gives 0, so a flag can feed a numeric type.
            return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return new BigDecimal(value.toString().trim());
    }

    /**
     * Feeds the typed getters: a null result from convert, which comes from null, undefined or
     * blank input, is replaced by the type's initial value.
     */
    private static Object value(DataType type, Object value) {
        Object converted = convert(type, value);
        return converted == null ? type.getInitialValue() : converted;
    }

    /**
     * Each cast below matches the Java class that convert produces for that data type.
     */
    public static String getSTRINGValue(Object value) {
        return (String) value(DataType.STRING, value);
    }

    public static String getEXPRESSIONValue(Object value) {
        return (String) value(DataType.EXPRESSION, value);
    }

    public static Integer getINTEGERValue(Object value) {
        return (Integer) value(DataType.INTEGER, value);
    }

    public static Long getLONGValue(Object value) {
        return (Long) value(DataType.LONG, value);
    }

    public static Short getSHORTValue(Object value) {
        return (Short) value(DataType.SHORT, value);
    }

    public static Byte getBYTEValue(Object value) {
        return (Byte) value(DataType.BYTE, value);
    }

    public static Float getFLOATValue(Object value) {
        return (Float) value(DataType.FLOAT, value);
    }

    public static Double getDOUBLEValue(Object value) {
        return (Double) value(DataType.DOUBLE, value);
    }

    public static BigDecimal getBIGDECIMALValue(Object value) {
        return (BigDecimal) value(DataType.BIGDECIMAL, value);
    }

    public static BigDecimal getCURRENCYValue(Object value) {
        return (BigDecimal) value(DataType.CURRENCY, value);
    }

    public static Boolean getBOOLEANValue(Object value) {
        return (Boolean) value(DataType.BOOLEAN, value);
    }

    public static Character getCHARValue(Object value) {
        return (Character) value(DataType.CHAR, value);
    }

    public static byte[] getBYTESValue(Object value) {
        return (byte[]) value(DataType.BYTES, value);
    }

    public static byte[] getIMAGEValue(Object value) {
        return (byte[]) value(DataType.IMAGE, value);
    }

    public static Date getDATEValue(Object value) {
        return (Date) value(DataType.DATE, value);
    }

    public static Date getSTATIC_DATEValue(Object value) {
        return (Date) value(DataType.STATIC_DATE, value);
    }

    public static Time getTIMEValue(Object value) {
        return (Time) value(DataType.TIME, value);
    }

    public static Timestamp getTIMESTAMPValue(Object value) {
        return (Timestamp) value(DataType.TIMESTAMP, value);
    }

    /**
     * Vectors and lists are passed through; null gives a new empty table.
     */
    public static <T> T getVECTORValue(Object value) {
        // The unchecked cast is not checked here; a mismatch with the caller's variable fails at
        // the caller's assignment with ClassCastException.
        return (T) value(DataType.VECTOR, value);
    }

    public static <T> T getARRAYLISTValue(Object value) {
        return (T) value(DataType.ARRAYLIST, value);
    }

    /**
     * Object-like types are passed through unchanged, typed as the receiving variable.
     */
    public static <T> T getOBJECTValue(Object value) {
        // Goes straight to convert, so null and undefined input give null instead of an initial
        // value.
        return (T) convert(DataType.OBJECT, value);
    }

    public static <T> T getJAVA_OBJECTValue(Object value) {
        return (T) convert(DataType.JAVA_OBJECT, value);
    }

    public static <T> T getCOMPLEXValue(Object value) {
        return (T) convert(DataType.COMPLEX, value);
    }

    public static <T> T getQUERYValue(Object value) {
        return (T) convert(DataType.QUERY, value);
    }

    public static <T> T getUNKNOWNValue(Object value) {
        return (T) convert(DataType.UNKNOWN, value);
    }

    /**
     * Unlike getINTEGERValue, null, undefined or blank input stays null here instead of becoming
     * the initial value; the other wrapper getters below work the same way.
     */
    public static Integer getINTEGERWrapperValue(Object value) {
        return (Integer) convert(DataType.INTEGER, value);
    }

    public static Float getFLOATWrapperValue(Object value) {
        return (Float) convert(DataType.FLOAT, value);
    }

    public static Double getDOUBLEWrapperValue(Object value) {
        return (Double) convert(DataType.DOUBLE, value);
    }

    public static Boolean getBOOLEANWrapperValue(Object value) {
        return (Boolean) convert(DataType.BOOLEAN, value);
    }
}
