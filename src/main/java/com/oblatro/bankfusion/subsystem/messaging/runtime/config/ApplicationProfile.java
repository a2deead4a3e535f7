package com.oblatro.bankfusion.subsystem.messaging.runtime.config;

import com.oblatro.bankfusion.applicationdetail.ApplicationCategoriesProfile;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;
import java.util.Vector;

/**
 * An application as the server's application registry lists it: its id, every version it is
 * published in, and its categories. Unlike the configured
 * {@link com.oblatro.bankfusion.applicationdetail.ApplicationProfile}, which names the one version to
 * publish under, this one lists all versions to choose from.
 */
public class ApplicationProfile implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private final String applicationId;

    private final Vector applicationVersion = new Vector();

    private final ApplicationCategoriesProfile categories = new ApplicationCategoriesProfile();

    /**
     * @param applicationId the application id
     */
    public ApplicationProfile(String applicationId) {
        this.applicationId = applicationId;
        categories.reorganise();
    }

    /** @return the application id */
    public String getApplicationId() {
        return applicationId;
    }

    /** @return the versions (Strings) of the application, in order; the live list */
    public Vector getApplicationVersion() {
        return applicationVersion;
    }

    /** @return the categories of the application; never null */
    public ApplicationCategoriesProfile getCategories() {
        return categories;
    }
}
