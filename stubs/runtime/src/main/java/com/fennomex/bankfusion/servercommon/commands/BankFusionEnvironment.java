/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.commands;

import java.io.Serializable;
import java.util.Map;
import com.fennomex.bankfusion.servercommon.StandInRuntime;

/**
 * The environment a microflow runs in: the data passed to it and the events it can handle.
 */
public class BankFusionEnvironment implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map passedData;

    /** @param passedData the data passed to the microflow */
    public BankFusionEnvironment(Map passedData) {
        this.passedData = passedData;
    }

    /** @return the data passed to the microflow */
    public Map getPassedData() {
        return passedData;
    }

    /** Registers an event that an alternate flow handles (platform event service). */
    public void addHandleableEvent(String mfRuntimeId, int eventNumber, String severity) {
        throw StandInRuntime.notAvailable("BankFusionEnvironment.addHandleableEvent");
    }
}
