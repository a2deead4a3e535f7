/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package bf.com.oblatro.bankfusion.attributes;

import java.io.Serializable;

/**
 * One user-defined field: its name and value.
 */
public class UserDefinedFld implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldName;

    private Object fieldValue;

    /** @return the field's name */
    public String getFieldName() {
        return fieldName;
    }

    /** @param fieldName the field's name */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /** @return the field's value */
    public Object getFieldValue() {
        return fieldValue;
    }

    /** @param fieldValue the field's value */
    public void setFieldValue(Object fieldValue) {
        this.fieldValue = fieldValue;
    }
}
