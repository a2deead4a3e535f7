package com.fennomex.bankfusion.bpd.publishing;

import com.fennomex.bankfusion.registry.RegistryItem;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * The defaults for publishing one generic artefact, by file name (the id): its resource type (a
 * number as text), display name and description. Read by Castor from GenericArtefactDefaults.xml.
 */
public class GenericArtefactDefaults extends RegistryItem {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private String type;

    private String displayName;

    private String description;

    public GenericArtefactDefaults() {
    }

    /** @return the resource type, a number as text */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
