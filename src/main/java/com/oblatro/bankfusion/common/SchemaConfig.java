package com.oblatro.bankfusion.common;

import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The schema configuration: every application with its database details, in the order configured.
 */
public class SchemaConfig {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private final ArrayList applications;

    /**
     * @param applications the configured {@link Application}s
     */
    public SchemaConfig(List applications) {
        this.applications = new ArrayList(applications);
    }

    /** @return the configured {@link Application}s */
    public List getApplication() {
        return applications;
    }

    /**
     * @param id an application id
     * @return the application with that id, ignoring case, or null when none is configured
     */
    Application findApplication(String id) {
        for (Iterator it = applications.iterator(); it.hasNext();) {
            Application application = (Application) it.next();
            if (application.getId().equalsIgnoreCase(id)) {
                return application;
            }
        }
        return null;
    }
}
