package com.fennomex.support.tools.bpd.actions.publishing;

/**
 * An ResourceProvider is assumed to have values for each of these elements; 
 * whether the elements have values or not, and whether or not the values are
 * saved, is up to the provider.
 */
public interface ResourceProvider {
    // Any published resource should have a unique ID. For BOs and BPs,
    // the field is labelled "BOID".
    public abstract String getResourceId();

    // Get the applicationId associated with the resource.
    public abstract String getApplicationId();

    // Get the application version associated with the resource.
    public abstract String getApplicationVersion();

    // Get the categories for the application to which this resource is being published.
    public abstract String[] getApplicationCategories();
    
    // Return the user's name: used as USERS_NAME on the wrapper.
    public abstract String getUserName();

    /**
     * PublishBPAdaptor returns the workspace path of the file's parent folder here.
     */
    public abstract String getResourceDescription();
    
    // DISPLAYNAME
    public abstract String getDisplayName();

    // TYPE
    public abstract Integer getResourceType();

    // ENABLED
    public abstract Integer getResourceEnabled();
    
    // FORCEUPDATE
    public abstract Boolean getForceUpdate();
    /**
     * In PublishBPAdaptor, null restores the default derived from republishing.
     */
    public abstract void setForceUpdate(Boolean value);
}
