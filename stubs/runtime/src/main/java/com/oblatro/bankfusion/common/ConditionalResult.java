/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.oblatro.bankfusion.common;

import java.io.Serializable;

/**
 * Holds the result a rule sets for a conditional step.
 */
public class ConditionalResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object result;

    /** @return the result the rule set */
    public Object getResult() {
        return result;
    }

    /** @param result the result (set by the rule) */
    public void setResult(Object result) {
        this.result = result;
    }
}
