package com.oblatro.bankfusion.subsystem.messaging.runtime.config;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The server's registry of applications (the reply to command 179): every application artefacts can
 * be published for, with its versions and categories.
 */
public class ApplicationArtefactsRegistry implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private final Vector applicationList = new Vector();

    /** Creates an empty registry. */
    public ApplicationArtefactsRegistry() {
    }

    /** @return the {@link ApplicationProfile}s, in order; the live list */
    public Vector getApplicationList() {
        return applicationList;
    }

    /**
     * Registers a configured application version: its profile is added on first sight, and the
     * version and categories not yet listed are added to it.
     *
     * @param detail an application id, version and categories, e.g. read from ApplicationDetails.xml
     */
    public void addApplication(com.oblatro.bankfusion.applicationdetail.ApplicationProfile detail) {
        detail.reorganise();
        ApplicationProfile profile = null;
        for (Iterator it = applicationList.iterator(); it.hasNext() && profile == null;) {
            ApplicationProfile listed = (ApplicationProfile) it.next();
            if (listed.getApplicationId().equalsIgnoreCase(detail.getApplicationId())) {
                profile = listed;
            }
        }
        if (profile == null) {
            profile = new ApplicationProfile(detail.getApplicationId());
            applicationList.add(profile);
        }
        String version = detail.getApplicationVersion();
        if (version.length() > 0 && !profile.getApplicationVersion().contains(version)) {
            profile.getApplicationVersion().add(version);
        }
        detail.getCategories().reorganise();
        Vector categories = profile.getCategories().getCategory();
        for (Iterator it = detail.getCategories().getCategory().iterator(); it.hasNext();) {
            Object category = it.next();
            if (!categories.contains(category)) {
                categories.add(category);
            }
        }
    }
}
