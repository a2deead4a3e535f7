/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.oblatro.bankfusion.common.runtime.toolkit.rules;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Runs rules (the class is named by the server property RuleExecutorClass).
 */
public interface IRuleExecutor {

    /**
     * @param rules the rule files, by name
     * @param input the facts in
     * @param output the results out
     * @return the rules' result
     */
    Object execute(Hashtable rules, HashMap input, HashMap output);
}
