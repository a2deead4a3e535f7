/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.expression;

import java.util.Map;
import com.fennomex.bankfusion.servercommon.StandInRuntime;
import com.fennomex.bankfusion.servercommon.commands.BankFusionEnvironment;

/**
 * Evaluates published expressions.
 */
public final class ExpressionHelper {

    private ExpressionHelper() {
    }

    /** @return the value of the expression for the given parameters (platform expression engine) */
    public static Object execute(Object expression, Map parameters, BankFusionEnvironment env) {
        throw StandInRuntime.notAvailable("ExpressionHelper.execute");
    }
}
