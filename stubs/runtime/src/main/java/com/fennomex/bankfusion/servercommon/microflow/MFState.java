/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.microflow;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * State of one running microflow: where it is, the data passed between its groups, and the flags the
 * generated groups set.
 */
public class MFState implements Serializable {

    private static final long serialVersionUID = 1L;

    private int executionPoint;

    private int lastExecutionPoint;

    private int continueIteration = -1;

    private boolean breakOut;

    private boolean finished;

    private boolean withUI;

    private String subProcessID;

    private boolean substitutionRequiredForSubProcess;

    private final Map dynamicData = new HashMap();

    private final Map udfData = new HashMap();

    /** @return the group number to execute next */
    public int getExecutionPoint() {
        return executionPoint;
    }

    /** @param executionPoint the group number to execute next */
    public void setExecutionPoint(int executionPoint) {
        this.executionPoint = executionPoint;
    }

    /** @param lastExecutionPoint the group number that ran last */
    public void setLastExecutionPoint(int lastExecutionPoint) {
        this.lastExecutionPoint = lastExecutionPoint;
    }

    /** @return the group a loop continues at, -1 for none */
    public int getContinueIteration() {
        return continueIteration;
    }

    /** @param continueIteration the group a loop continues at, -1 for none */
    public void setContinueIteration(int continueIteration) {
        this.continueIteration = continueIteration;
    }

    /** @return true when a loop is being left */
    public boolean isBreakOut() {
        return breakOut;
    }

    /** @param breakOut true when a loop is being left */
    public void setBreakOut(boolean breakOut) {
        this.breakOut = breakOut;
    }

    /** @param finished true once the End step has run */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /** @param withUI true when the End step hands back to a user interface */
    public void setWithUI(boolean withUI) {
        this.withUI = withUI;
    }

    /** @param subProcessID the microflow to run as a sub-process */
    public void setSubProcessID(String subProcessID) {
        this.subProcessID = subProcessID;
    }

    /** @param required whether the sub-process may be substituted */
    public void setSubstitutionRequiredForSubProcess(boolean required) {
        this.substitutionRequiredForSubProcess = required;
    }

    /** @return the value stored under key, left in place */
    public Object peekDynamicData(String key) {
        return dynamicData.get(key);
    }

    /** @return the value stored under key, which is removed */
    public Object popDynamicData(String key) {
        return dynamicData.remove(key);
    }

    /** Stores a value for a later group. */
    public void storeDynamicData(String key, Object value) {
        dynamicData.put(key, value);
    }

    /** @return the user-defined-field data stored under key, left in place */
    public Object peekUdfData(String key) {
        return udfData.get(key);
    }

    /** @return the user-defined-field data stored under key, which is removed */
    public Object popUdfData(String key) {
        return udfData.remove(key);
    }

    /** Stores user-defined-field data for a later group. */
    public void storeUdfData(String key, Object value) {
        udfData.put(key, value);
    }
}
