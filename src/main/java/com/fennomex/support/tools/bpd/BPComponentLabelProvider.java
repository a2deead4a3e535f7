/*
 * Supplies labels for the component tree. getImage returns no icon, and the inherited getText
 * labels each node with its toString. Loading the class registers its revision string with Tracer.
 */
package com.fennomex.support.tools.bpd;

import com.fennomex.bankfusion.utils.Tracer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class BPComponentLabelProvider extends LabelProvider {

    public static final String cvsRevision = "$Revision: 1.4 $";
    private static final transient Log logger = LogFactory.getLog(BPComponentLabelProvider.class.getName());
    
    static {
        Tracer.register(cvsRevision);
    }

    public Image getImage(Object element) {
        return null;
    }
}
