package com.fennomex.framework.pde.util;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.TFSComponentTreeItem;
import com.fennomex.framework.pde.FennomexPDEPlugin;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Picks an icon by tree item type: 8 for project nodes, 9 for category nodes, and 6, 7 and 0 for
 * those component types.
 */
public class TFSComponentLabelProvider extends LabelProvider {

    public static final String cvsRevision = "$Revision: 1.4 $";
    static {
        Tracer.register(cvsRevision);
    }

    private final static transient Log logger = LogFactory.getLog(TFSComponentLabelProvider.class.getName());

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
     */
    @Override
    public Image getImage(Object element) {
        if(element instanceof TFSComponentTreeItem){
            TFSComponentTreeItem tfscomp = (TFSComponentTreeItem) element;
            
            switch(tfscomp.getCompType()){
                case 8:
                    // Each call creates a new Image from the descriptor.
                    return(FennomexPDEPlugin.getImageDescriptor("prj_tfs.gif").createImage()) ;
                case 9:
                    return(FennomexPDEPlugin.getImageDescriptor("fusion.gif").createImage());
                case 6:    
                    return(FennomexPDEPlugin.getImageDescriptor("extension_adpt.gif").createImage());
                case 7:    
                    return(FennomexPDEPlugin.getImageDescriptor("ext_point.gif").createImage());
                case 0:
                    return(FennomexPDEPlugin.getImageDescriptor("step.gif").createImage());
                // Other component types get no image, as do elements that are not tree items.
                default:
                    return(null);
                    
            }
            
        }
        else return(null);
    }
}
