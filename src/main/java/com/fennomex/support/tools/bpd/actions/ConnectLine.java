/*
 * draw2d Rectangle used as a one-pixel-thick connector segment, vertical when its width is 1 and
 * horizontal when its height is 1. The constructors log an error but still build the rectangle
 * when neither dimension is 1. Only vertical lines may be marked as going upwards.
 */
package com.fennomex.support.tools.bpd.actions;

import com.fennomex.bankfusion.utils.Tracer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class ConnectLine extends Rectangle {

    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final transient Log logger = LogFactory.getLog(ConnectLine.class.getName());

    private boolean upwards = false;

    public ConnectLine() {
        super();
    }

    public ConnectLine( int x, int y, int width, int height ) {
        super(x, y, width, height);
        // The check passes when either dimension is 1, so 1x40, 40x1 and 1x1 are accepted, while
        // 3x40 logs an error.
        if (width != 1 && height != 1) {
            logger.error("Created ConnectLine that has two dimensions");
        }
    }

    public ConnectLine( Point p1, Point p2 ) {
        super(p1, p2);
        if (width != 1 && height != 1) {
            logger.error("Created ConnectLine that has two dimensions");
        }
    }

    // Direction may be up or down (same as to, from), only valid if the line is
    // vertical
    public void setUpwards( boolean upwards ) {
        // A refused request leaves the current direction unchanged. Setting false is always
        // accepted, even on a horizontal line.
        if (upwards && width != 1) {
            logger.error("Attempted to give horizontal ConnectLine an upwards direction");
        } else {
            this.upwards = upwards;
        }
    }

    public boolean getUpwards() {
        return upwards;
    }
}
