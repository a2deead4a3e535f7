package com.fennomex.bankfusion.core;

import com.fennomex.bankfusion.utils.Tracer;

import java.math.BigDecimal;

/**
 * Constants shared by the plug-in and the code it generates: the zero and empty values that
 * generated fields start with, the tag names of loop control and user defined fields, and the
 * naming of generated BO fields.
 */
public final class CommonConstants {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    /** the empty string */
    public static final String EMPTY_STRING = "";

    public static final BigDecimal BIGDECIMAL_ZERO = new BigDecimal("0");

    public static final Double DOUBLE_ZERO = Double.valueOf(0d);

    public static final Float FLOAT_ZERO = Float.valueOf(0f);

    public static final Integer INTEGER_ZERO = Integer.valueOf(0);

    public static final Long LONG_ZERO = Long.valueOf(0L);

    public static final Short SHORT_ZERO = Short.valueOf((short) 0);

    /** suffix of the state key under which the user defined fields of a BO are kept */
    public static final String CUSTOM_PROP = "_CUSTOM_PROP";

    /** in-tag that carries the query result of user defined fields */
    public static final String UDF_QUERY_OBJECT = "UDF_QUERY_OBJECT";

    /** Boolean in-tag of a loop step: continue with the next iteration */
    public static final String CONTINUE = "CONTINUE";

    /** Boolean in-tag of a loop step: leave the loop */
    public static final String BREAK = "BREAK";

    /** title of the message shown after rule files were compiled */
    public static final String RULE_COMPILATION_INFO_TITLE = "Rule Compilation";

    /** prefix of the fields generated for BO attributes */
    public static final String FIELD_PREFIX = "f_";

    private CommonConstants() {
    }

    /**
     * @param attributeName a BO attribute id, e.g. "ACCOUNTID"
     * @return the name of the field generated for it, e.g. "f_ACCOUNTID"
     */
    public static String getFieldName(String attributeName) {
        return FIELD_PREFIX + attributeName;
    }
}
