/*
 * Gives component tree nodes their icons: project nodes (type 8), category nodes (type 9) and
 * types 6, 7 and 0 each get a fixed image, and the text comes from the inherited getText. Images
 * are made from the plugin's image descriptors on first request and cached by file name.
 */
package com.fennomex.framework.pde.util;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.TFSComponentTreeItem;
import com.fennomex.framework.pde.FennomexPDEPlugin;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import java.util.HashMap;
import java.util.Map;

public class TFSComponentLabelProvider extends LabelProvider {

    public static final String cvsRevision = "$Revision: 1.4 $";
    static {
        Tracer.register(cvsRevision);
    }

    private final static transient Log logger = LogFactory.getLog(TFSComponentLabelProvider.class.getName());

    /**
     * Holds one image per file name; this provider owns them until dispose.
     */
    private final Map<String, Image> images = new HashMap<String, Image>();

    private Image getCachedImage(String name) {
        Image image = images.get(name);
        if (image == null) {
            image = FennomexPDEPlugin.getImageDescriptor(name).createImage();
            images.put(name, image);
        }
        return image;
    }

    /**
     * Disposes every cached image before clearing the map, so images already given to the viewer
     * are no longer valid afterwards.
     */
    @Override
    public void dispose() {
        for (Image image : images.values()) {
            image.dispose();
        }
        images.clear();
        super.dispose();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
     */
    @Override
    public Image getImage(Object element) {
        if(element instanceof TFSComponentTreeItem){
            TFSComponentTreeItem tfscomp = (TFSComponentTreeItem) element;
            
            // Types 1 to 5 and any other code get no icon.
            switch(tfscomp.getCompType()){
                case 8:
                    // Images are created once per name and disposed with this provider.
                    return(getCachedImage("prj_tfs.gif")) ;
                case 9:
                    return(getCachedImage("fusion.gif"));
                case 6:    
                    return(getCachedImage("extension_adpt.gif"));
                case 7:    
                    return(getCachedImage("ext_point.gif"));
                case 0:
                    return(getCachedImage("step.gif"));
                default:
                    return(null);
                    
            }
            
        }
        else return(null);
    }
}
