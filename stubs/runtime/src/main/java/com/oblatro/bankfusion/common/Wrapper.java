/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.oblatro.bankfusion.common;

import java.io.Serializable;

/**
 * A published artefact as the server holds it.
 */
public class Wrapper implements Serializable {

    private static final long serialVersionUID = 1L;
}
