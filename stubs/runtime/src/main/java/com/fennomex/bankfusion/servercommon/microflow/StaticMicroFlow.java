/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.microflow;

import java.util.Map;
import com.fennomex.bankfusion.microflow.ActivityStep;
import com.fennomex.bankfusion.servercommon.StandInRuntime;
import com.fennomex.bankfusion.servercommon.commands.BankFusionEnvironment;

/**
 * Superclass of a generated microflow {@code _MF<id>}; the platform's engine drives it through the
 * groups {@code _MF<id>_<n>}.
 */
public abstract class StaticMicroFlow {

    /** Set by a microflow that begins and ends its own transactions. */
    protected boolean managingOwnTxns;

    private final MFState stateObject = new MFState();

    private final String mfRuntimeId = getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(this));

    private boolean iterate;

    /** @return the state of this run */
    public MFState getStateObject() {
        return stateObject;
    }

    /** @return the id of this run, under which handleable events are registered */
    public String getMfRuntimeId() {
        return mfRuntimeId;
    }

    /** @param iterate true when the current group is run again (loops) */
    public void setIterate(boolean iterate) {
        this.iterate = iterate;
    }

    /**
     * Runs the group at the current execution point (platform engine).
     *
     * @param dataMap the data passed in
     * @return the last activity step of the group
     */
    public Object executeGroupCode(Map dataMap) {
        throw StandInRuntime.notAvailable("StaticMicroFlow.executeGroupCode");
    }

    /**
     * Hands a step's data to a sub-process or to the caller (platform engine).
     */
    public static void passData(BankFusionEnvironment env, ActivityStep activityStep) {
        throw StandInRuntime.notAvailable("StaticMicroFlow.passData");
    }
}
