package com.oblatro.bankfusion.common.model;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;

/**
 * A link of a menu under a parent menu, as the server lists them (command 75); parent "-1" puts the
 * menu at the top level.
 */
public class MenuLinkDetailsDT implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    /** the parent id of a top-level menu */
    public static final String ROOT_PARENT_ID = "-1";

    private final String menuId;

    private final String parentId;

    /**
     * @param menuId the linked menu
     * @param parentId the menu it is linked under, {@value #ROOT_PARENT_ID} for the top level
     */
    public MenuLinkDetailsDT(String menuId, String parentId) {
        this.menuId = menuId;
        this.parentId = parentId;
    }

    /** @return the linked menu */
    public String getMenuId() {
        return menuId;
    }

    /** @return the menu it is linked under, "-1" for the top level */
    public String getParentId() {
        return parentId;
    }
}
