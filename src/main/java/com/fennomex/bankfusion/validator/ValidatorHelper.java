package com.fennomex.bankfusion.validator;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The validations of a tag, as a list of rule names. It is part of the metadata that the
 * microflow code generator walks (as a collection, like a list).
 */
public class ValidatorHelper implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private ArrayList rules = new ArrayList();

    public ValidatorHelper() {
    }

    /** @return the names of the validation rules */
    public List getRules() {
        return rules;
    }

    public void addRule(String rule) {
        rules.add(rule);
    }
}
