/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.bo.config;

import java.io.Serializable;

/**
 * A finder method of a business object, as the server runs it.
 */
public class RuntimeBOMethod implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String methodClassName;

    private String[] paramNames;

    private Class[] paramClasses;

    private boolean returningVector;

    /** @param name the method's name */
    public void setName(String name) {
        this.name = name;
    }

    /** @param methodClassName the class that implements the finder */
    public void setMethodClassName(String methodClassName) {
        this.methodClassName = methodClassName;
    }

    /** @param paramNames the parameters' names */
    public void setParamNames(String[] paramNames) {
        this.paramNames = paramNames;
    }

    /** @param paramClasses the parameters' classes */
    public void setParamClasses(Class[] paramClasses) {
        this.paramClasses = paramClasses;
    }

    /** @param returningVector true when the finder returns a list */
    public void setReturningVector(boolean returningVector) {
        this.returningVector = returningVector;
    }
}
