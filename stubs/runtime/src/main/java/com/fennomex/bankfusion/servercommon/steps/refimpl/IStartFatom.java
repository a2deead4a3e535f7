/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.steps.refimpl;

import java.util.Map;

import com.fennomex.bankfusion.microflow.ActivityStep;
import com.fennomex.bankfusion.servercommon.commands.BankFusionEnvironment;

/**
 * The built-in step that starts a microflow: its input tags are the microflow's inputs, filled by name.
 */
public interface IStartFatom {

    /** @return the input tags: tag name to value */
    Map getInputTags();

    /** @return the output tags: tag name to value */
    Map getOutputTags();

    /** Sets a property of an input tag, e.g. ("AMT", MetaDataEnum.PROP_CURRENCY_ATTR_ID, "CCY"). */
    void setInTagProp(String tag, Object property, Object value);

    /** Sets a property of an output tag. */
    void setOutTagProp(String tag, Object property, Object value);

    /** Runs the step on its activity step's tags. */
    void process(BankFusionEnvironment env, ActivityStep as);
}
