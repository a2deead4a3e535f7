/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.messaging.transformations.xml;

/**
 * The platform's XML message transformations are not part of the stand-in; generated groups import
 * this package on demand, so it holds this one type.
 */
public final class XMLTransformations {

    private XMLTransformations() {
    }
}
