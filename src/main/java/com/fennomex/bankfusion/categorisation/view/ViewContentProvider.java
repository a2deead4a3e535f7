package com.fennomex.bankfusion.categorisation.view;

import com.fennomex.bankfusion.categorisation.CategoryManager;
import com.fennomex.bankfusion.utils.Tracer;
import com.oblatro.bankfusion.common.runtimeworkbench.CategoryDT;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content of the category catalogue: the root categories, below each its sub-categories and,
 * when asked for, the artefacts filed under it. The viewer's input is not used.
 */
public class ViewContentProvider implements ITreeContentProvider {

    public static final String cvsRevision = "$Revision: 1.1 $";
    static {
        Tracer.register(cvsRevision);
    }

    private final boolean showArtefacts;

    /**
     * @param showArtefacts true to list the artefacts below the categories as well
     */
    public ViewContentProvider(boolean showArtefacts) {
        this.showArtefacts = showArtefacts;
    }

    public Object[] getElements(Object inputElement) {
        return CategoryManager.getInstance().getCategoryList().toArray();
    }

    public Object[] getChildren(Object parentElement) {
        if (!(parentElement instanceof CategoryDT)) {
            return new Object[0];
        }
        CategoryDT category = (CategoryDT) parentElement;
        ArrayList children = new ArrayList(category.getCategoryList());
        if (showArtefacts) {
            children.addAll(category.getArtefactList());
        }
        return children.toArray();
    }

    /**
     * @return the parent category, found through the catalogue; null for roots and artefacts
     */
    public Object getParent(Object element) {
        if (element instanceof CategoryDT) {
            return findParent(CategoryManager.getInstance().getCategoryList(), (CategoryDT) element);
        }
        return null;
    }

    private CategoryDT findParent(ArrayList categories, CategoryDT element) {
        for (int i = 0; i < categories.size(); i++) {
            CategoryDT category = (CategoryDT) categories.get(i);
            if (category.getCategoryList().contains(element)) {
                return category;
            }
            CategoryDT parent = findParent(category.getCategoryList(), element);
            if (parent != null) {
                return parent;
            }
        }
        return null;
    }

    public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
    }
}
