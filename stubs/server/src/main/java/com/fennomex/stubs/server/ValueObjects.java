/*
 * Stand-in for the platform's server, which can't be had. Not part of the plug-in: builds the
 * plug-in's own value objects that the stand-in server's replies carry.
 */
package com.fennomex.stubs.server;

import com.fennomex.bankfusion.bpd.BusinessProcessValueObject;
import com.fennomex.bankfusion.utils.Tracer;
import com.oblatro.bankfusion.common.model.MenuLinkDetailsDT;
import com.oblatro.bankfusion.applicationdetail.ApplicationCategoriesProfile;
import com.oblatro.bankfusion.applicationdetail.ApplicationProfile;
import com.oblatro.bankfusion.subsystem.messaging.runtime.config.ApplicationArtefactsRegistry;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The reply objects of commands 75 (menu links), 144 (a generic artefact) and 179 (the application
 * registry).
 */
final class ValueObjects {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private ValueObjects() {
    }

    /** The link of a menu under a parent menu ("-1": top level). */
    static Object menuLink(String menuId, String parentId) {
        return new MenuLinkDetailsDT(menuId, parentId);
    }

    /** A published generic artefact: its ID, TYPE (as text), display name and description. */
    static Object businessProcess(String id, String type, String displayName, String description) {
        return new BusinessProcessValueObject(id, type, displayName, description);
    }

    /**
     * The registry of the applications.
     *
     * @param applications application id → {its versions, its categories}, in order
     */
    static Object applicationRegistry(Map<String, String[][]> applications) {
        ApplicationArtefactsRegistry registry = new ApplicationArtefactsRegistry();
        for (Iterator<Map.Entry<String, String[][]>> it = applications.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String[][]> application = it.next();
            String[] versions = application.getValue()[0];
            // one configured application detail per version; an application without versions is still listed
            for (int i = 0; i < Math.max(1, versions.length); i++) {
                ApplicationCategoriesProfile categories = new ApplicationCategoriesProfile();
                categories.setCategory(new Vector(Arrays.asList(application.getValue()[1])));
                ApplicationProfile detail = new ApplicationProfile();
                detail.setApplicationId(application.getKey());
                detail.setApplicationVersion(i < versions.length ? versions[i] : "");
                detail.setCategories(categories);
                registry.addApplication(detail);
            }
        }
        return registry;
    }
}
