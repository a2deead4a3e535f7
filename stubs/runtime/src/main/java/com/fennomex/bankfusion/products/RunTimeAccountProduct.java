/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.products;

/**
 * Superclass of generated runtime products {@code _ProdRun<id>}.
 */
public abstract class RunTimeAccountProduct {
}
