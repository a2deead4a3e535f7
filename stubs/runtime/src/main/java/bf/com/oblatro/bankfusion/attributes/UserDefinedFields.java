/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package bf.com.oblatro.bankfusion.attributes;

import java.io.Serializable;

/**
 * The user-defined fields of one business object.
 */
public class UserDefinedFields implements Serializable {

    private static final long serialVersionUID = 1L;

    private String associatedBoName;

    private UserDefinedFld[] userDefinedField = new UserDefinedFld[0];

    /** @return the business object the fields belong to */
    public String getAssociatedBoName() {
        return associatedBoName;
    }

    /** @param associatedBoName the business object the fields belong to */
    public void setAssociatedBoName(String associatedBoName) {
        this.associatedBoName = associatedBoName;
    }

    /** @return the fields */
    public UserDefinedFld[] getUserDefinedField() {
        return userDefinedField;
    }

    /** @param userDefinedField the fields */
    public void setUserDefinedField(UserDefinedFld[] userDefinedField) {
        this.userDefinedField = userDefinedField;
    }

    /** @return the number of fields */
    public int getUserDefinedFieldCount() {
        return userDefinedField.length;
    }
}
