/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code, the fatom tester and the
 * BankFusion view use; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.features;

/**
 * Superclass of features, which the BankFusion view lists as "Features".
 */
public class SimpleFeatureImpl {
}
