package com.oblatro.bankfusion.subsystem.persistence.common.impl;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;

/**
 * One extension of a business object, as listed in its extension details file
 * {@code <boID>.<postfix>.xml} (read with Castor, see {@code CodeGenUtil.getBOExtensionDetails}): the
 * id of a published BO whose extending BO is this one. A Java bean, so Castor can fill it.
 */
public class Extension implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private String name;

    /** Creates an empty extension, to be filled by Castor. */
    public Extension() {
    }

    /** @return the id of the extension BO */
    public String getName() {
        return name;
    }

    /** @param name the id of the extension BO */
    public void setName(String name) {
        this.name = name;
    }
}
