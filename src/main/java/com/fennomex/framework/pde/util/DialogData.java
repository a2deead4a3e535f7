package com.fennomex.framework.pde.util;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * What the generic artefact publish dialog shows and returns: the artefact's id, display name,
 * description and type, the types it may be published as, and the application it goes to.
 */
public class DialogData {

    public static final String cvsRevision = "$Revision: 1.1 $";
    static {
        Tracer.register(cvsRevision);
    }

    private String resourceId;

    private String displayName;

    private String descirption;

    private String type;

    private Object[] artefactTypes = new Object[0];

    private String applicationID;

    private String applicationVersion;

    private String[] applicationCategory;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescirption() {
        return descirption;
    }

    public void setDescirption(String descirption) {
        this.descirption = descirption;
    }

    /**
     * @return the chosen type number, as text; null until one is chosen
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the types the artefact may be published as (ArtefactConfigValueObject elements)
     */
    public Object[] getArtefactTypes() {
        return artefactTypes;
    }

    public void setArtefactTypes(Object[] artefactTypes) {
        this.artefactTypes = artefactTypes;
    }

    public String getApplicationID() {
        return applicationID;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    /**
     * @return the chosen application categories
     */
    public String[] getApplicationCategory() {
        return applicationCategory;
    }

    public void setApplicationCategory(String[] applicationCategory) {
        this.applicationCategory = applicationCategory;
    }
}
