/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.factory;

import com.fennomex.bankfusion.servercommon.commands.BankFusionEnvironment;
import com.fennomex.bankfusion.servercommon.microflow.ActivityGroup;

/**
 * Creates the groups of generated microflows by class name.
 */
public class StaticMFFactory {

    /**
     * @param className the group's class, e.g. "mf._MF12_0"
     * @param env the environment (the caller initialises the group with it)
     * @return a new instance of the group
     */
    public ActivityGroup getStaticGroup(String className, BankFusionEnvironment env) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            return (ActivityGroup) Class.forName(className, true, loader != null ? loader : getClass().getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create the group " + className, e);
        }
    }
}
