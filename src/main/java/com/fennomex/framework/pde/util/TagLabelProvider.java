package com.fennomex.framework.pde.util;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.FennomexPDEPlugin;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * 
 * TagLabelProvider is a label provider for displaying tag attributes in the data 
 * model. 
 * 
 */
public class TagLabelProvider extends LabelProvider {
    public static final String cvsRevision = "$Revision: 1.4 $";

    static {
        Tracer.register(cvsRevision);

    }

    private static final transient Log logger = LogFactory.getLog(TagLabelProvider.class.getName());

    /**
     * Only mode 1 changes the image; any other value keeps the base provider's image.
     */
    private int mode = 0;

    /**
     * Images created on first use and released when this provider is disposed.
     */
    private Image pkImage = null;

    private Image attributeImage = null;

    /**
     * Create a new TagLabelProvider in the given mode
     * 
     * @param mode
     *            The int mode. Mode 1 shows the attribute column images.
     */
    public TagLabelProvider(int mode) {
        this.mode = mode;
    }

    /**
     * Returns an image for the object.
     * 
     * @param o
     *            The given object. Images are only provided for instances of AttributeWrapper
     * @return Image The image object.
     */
    public Image getImage(Object o) {
        // Starts from the base label provider's image, so non-AttributeWrapper objects and modes
        // other than 1 keep that default.
        Image image = super.getImage(o);
        if (o instanceof AttributeWrapper) {
            AttributeWrapper attr = (AttributeWrapper) o;
            if (mode == 1) {
                // Primary-key attributes get their own icon, separate from ordinary attribute
                // columns.
                if (attr.isTagPrimaryKey()) {
                    if (pkImage == null)
                        pkImage = FennomexPDEPlugin.getImageDescriptor("pktag.gif").createImage();
                    image = pkImage;
                }
                else {
                    if (attributeImage == null)
                        attributeImage = FennomexPDEPlugin.getImageDescriptor("attributecol.gif").createImage();
                    image = attributeImage;
                }
            }
        }
        return image;
    }

    /**
     * Releases the images created by this provider.
     */
    public void dispose() {
        if (pkImage != null) {
            pkImage.dispose();
            pkImage = null;
        }
        if (attributeImage != null) {
            attributeImage.dispose();
            attributeImage = null;
        }
        super.dispose();
    }
}
