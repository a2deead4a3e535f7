package com.fennomex.bankfusion.registry;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;

/**
 * An entry of a {@link Registry}, identified by its id. Castor creates it from an element of a
 * registry file (see config/resourcesDefaults_mapping.xml).
 */
public class RegistryItem implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private String id;

    public RegistryItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String toString() {
        return id;
    }
}
