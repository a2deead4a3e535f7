/*
 * Supplies viewer labels for AttributeWrapper elements in one of two modes chosen at construction.
 * Mode 0 shows the base attribute's name and description; mode 1 shows the wrapper's field name.
 */
package com.fennomex.framework.pde.util;

import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.utils.Tracer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.viewers.LabelProvider;

public class AttributeLabelProvider extends LabelProvider {
    public static final String cvsRevision = "$Revision: 1.6 $";

    private static final transient Log logger = LogFactory.getLog(AttributeLabelProvider.class.getName());

    private int mode = 0;

    static {
        Tracer.register(cvsRevision);
    }

    /**
     * Modes other than 0 and 1 fall through to the default text.
     */
    public AttributeLabelProvider(int mode) {
        super();
        this.mode = mode;
    }

    /**
     * For example, in mode 0 an attribute named "AMOUNT" described as "Deal amount" shows "AMOUNT
     * - Deal amount". Elements of other types, and other modes, get LabelProvider's default text.
     */
    public String getText(Object element) {
        String defaultStr = super.getText(element);
        if (element instanceof AttributeWrapper) {
            AttributeWrapper attr = (AttributeWrapper) element;
            if (mode == 0) {
                return attr.getBaseAttribute().getName() + " - " + attr.getBaseAttribute().getDescription();
            } else if (mode == 1) {

                // debug required
                if (attr.getBaseAttribute().getProperty("009").equals(DataType.STRING)
                        && logger.isDebugEnabled()) {
                    logger.debug("Data type is String");
                }
                // The debug line above only logs when the base attribute's "009" property equals
                // DataType.STRING; it does not change the label.
                return attr.getFldName();
            }
        }
        return defaultStr;
    }
}
