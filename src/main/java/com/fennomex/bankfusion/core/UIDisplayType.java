package com.fennomex.bankfusion.core;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * How a tag is shown on a screen (metadata "047" of an attribute). {@link #toString()} is the
 * constant's name, which generated code writes as <code>UIDisplayType.NAME</code>.
 */
public enum UIDisplayType {
    TEXT, TEXTAREA, PASSWORD, NUMBER, AMOUNT, DATE, TIME, CHECKBOX, COMBO, LIST, TABLE, LABEL, HIDDEN, IMAGE;

    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }
}
