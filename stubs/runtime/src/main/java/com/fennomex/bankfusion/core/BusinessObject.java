/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code, the fatom tester and the
 * BankFusion view use; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.core;

import java.util.Hashtable;

/**
 * Superclass of business objects (the "New BOS" wizard's classes), which the BankFusion view lists as
 * "Business Objects".
 */
public class BusinessObject {

    /** Name of the attribute that holds the business object's type id. */
    public static final String BOTYPEID = "BOTYPEID";

    private final Hashtable properties = new Hashtable();

    /**
     * @return one of the business object's details, e.g. its attributes (MetaDataEnum.PROP_ATTRIBUTES);
     *         null when it is not set
     */
    public Object getProperty(String key) {
        return properties.get(key);
    }
}
