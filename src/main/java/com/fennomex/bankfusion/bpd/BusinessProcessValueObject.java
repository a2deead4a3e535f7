package com.fennomex.bankfusion.bpd;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;

/**
 * What the server tells about a published resource (the reply to command 144): its id, its
 * resource type (a number as text), display name and description.
 */
public class BusinessProcessValueObject implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private String id;

    private String type;

    private String displayName;

    private String description;

    public BusinessProcessValueObject() {
    }

    public BusinessProcessValueObject(String id, String type, String displayName, String description) {
        this.id = id;
        this.type = type;
        this.displayName = displayName;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** @return the resource type, a number as text, e.g. "30" */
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

    public String toString() {
        return id + " (" + type + ")";
    }
}
