package com.fennomex.bankfusion.categorisation.view;

import com.fennomex.bankfusion.utils.Tracer;
import com.oblatro.bankfusion.common.runtimeworkbench.CategoryDT;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Labels of the category and menu trees: a category shows its display name with a folder icon;
 * anything else (menus, artefacts) shows its text with a file icon.
 */
public class ViewLabelProvider extends LabelProvider {

    public static final String cvsRevision = "$Revision: 1.1 $";
    static {
        Tracer.register(cvsRevision);
    }

    public String getText(Object element) {
        if (element instanceof CategoryDT) {
            return ((CategoryDT) element).getDisplayName();
        }
        return super.getText(element);
    }

    /**
     * @return a shared workbench image, which must not be disposed
     */
    public Image getImage(Object element) {
        String image = element instanceof CategoryDT ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_FILE;
        return PlatformUI.getWorkbench().getSharedImages().getImage(image);
    }
}
