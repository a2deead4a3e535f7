/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code, the fatom tester and the
 * BankFusion view use; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.core;

/**
 * Superclass of extension points, which the BankFusion view lists as "Extension Points".
 */
public class ExtensionPoint {
}
