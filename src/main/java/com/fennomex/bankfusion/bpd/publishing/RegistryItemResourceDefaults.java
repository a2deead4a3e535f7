package com.fennomex.bankfusion.bpd.publishing;

import com.fennomex.bankfusion.registry.RegistryItem;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The defaults for publishing one resource, by resource id: its icon file and the categories
 * (value), menus and permissions it is published with, each a {@link RegistryItem} holding an id.
 * Read by Castor with config/resourcesDefaults_mapping.xml.
 */
public class RegistryItemResourceDefaults extends RegistryItem {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private String iconFileName = "";

    private final ArrayList value = new ArrayList();

    private final ArrayList menus = new ArrayList();

    private final ArrayList permissions = new ArrayList();

    public RegistryItemResourceDefaults() {
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    /** @return the categories: RegistryItem */
    public Collection getValue() {
        return value;
    }

    public void addValue(RegistryItem category) {
        value.add(category);
    }

    /** @return the menus: RegistryItem */
    public Collection getMenus() {
        return menus;
    }

    public void addMenu(RegistryItem menu) {
        menus.add(menu);
    }

    /** @return the permissions: RegistryItem */
    public Collection getPermissions() {
        return permissions;
    }

    public void addPermission(RegistryItem permission) {
        permissions.add(permission);
    }
}
