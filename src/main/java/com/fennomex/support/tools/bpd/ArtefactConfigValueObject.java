package com.fennomex.support.tools.bpd;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * One configured artefact type: its type number (as text) and the name users see.
 */
public class ArtefactConfigValueObject {

    public static final String cvsRevision = "$Revision: 1.1 $";
    static {
        Tracer.register(cvsRevision);
    }

    private final String type;

    private final String displayName;

    public ArtefactConfigValueObject(String type, String displayName) {
        this.type = type;
        this.displayName = displayName;
    }

    /**
     * @return the type number, e.g. "27"
     */
    public String getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }
}
