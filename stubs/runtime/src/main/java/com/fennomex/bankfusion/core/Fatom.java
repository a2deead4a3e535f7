/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code, the fatom tester and the
 * BankFusion view use; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.core;

import java.util.Hashtable;

/**
 * Superclass of fatoms, the platform's components with input and output tags: the superclass of the
 * "New Fatom" wizard's classes, the type the fatom tester runs and the BankFusion view lists as "Fatoms".
 * Tags are attributes keyed by tag name.
 */
public abstract class Fatom {

    private final Hashtable properties = new Hashtable();

    private final Hashtable inputTags = new Hashtable();

    private final Hashtable outputTags = new Hashtable();

    /** @return the input tags: tag name to attribute */
    public Hashtable getInputTags() {
        return inputTags;
    }

    /** @return the output tags: tag name to attribute */
    public Hashtable getOutputTags() {
        return outputTags;
    }

    /**
     * Sets one of the fatom's details, e.g. its name (MetaDataEnum.PROP_NAME).
     */
    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    /**
     * Runs the fatom: it reads its input tags and sets its output tags.
     *
     * @param parameters the caller's parameters
     */
    public abstract void process(Hashtable parameters);
}
