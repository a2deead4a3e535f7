package com.fennomex.framework.pde.util;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.MenuDT;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content of the server's menus: the top-level menus given by {@link #setMenuList} and, below
 * each, its child menus.
 */
public class MenuViewContentProvider implements ITreeContentProvider {

    public static final String cvsRevision = "$Revision: 1.1 $";
    static {
        Tracer.register(cvsRevision);
    }

    private ArrayList menuList = new ArrayList();

    /**
     * @param menuList the top-level menus (MenuDT)
     */
    public void setMenuList(ArrayList menuList) {
        this.menuList = menuList;
    }

    public Object[] getElements(Object inputElement) {
        return menuList.toArray();
    }

    public Object[] getChildren(Object parentElement) {
        return parentElement instanceof MenuDT ? ((MenuDT) parentElement).getChildMenus().toArray() : new Object[0];
    }

    /**
     * @return the first menu, searched from the top, that holds the element as a child; null for a
     *         top-level menu
     */
    public Object getParent(Object element) {
        return findParent(menuList, element);
    }

    private MenuDT findParent(ArrayList menus, Object element) {
        for (int i = 0; i < menus.size(); i++) {
            MenuDT menu = (MenuDT) menus.get(i);
            if (menu.getChildMenus().contains(element)) {
                return menu;
            }
            MenuDT parent = findParent(menu.getChildMenus(), element);
            if (parent != null) {
                return parent;
            }
        }
        return null;
    }

    public boolean hasChildren(Object element) {
        return element instanceof MenuDT && !((MenuDT) element).getChildMenus().isEmpty();
    }
}
