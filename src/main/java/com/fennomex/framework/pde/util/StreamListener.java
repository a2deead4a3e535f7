/*
 * Handles text appended to a stream monitored by the Eclipse debug framework by echoing it to
 * standard output and, when debug logging is enabled, to the class log.
 */
package com.fennomex.framework.pde.util;

import com.fennomex.bankfusion.utils.Tracer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;

/**
 * Echoes appended stream text to standard out and the debug log.
 */
public class StreamListener implements IStreamListener {
    public static final String cvsRevision = "$Revision: 1.6 $";

    // Class logger.
    private static final transient Log logger = LogFactory.getLog(StreamListener.class.getName());

    /**
     * Registers the revision.
     */
    static {
        Tracer.register(cvsRevision);
    }

    public void streamAppended(String text, IStreamMonitor monitor) {
        // print rather than println, so the text keeps exactly the line breaks it arrived with.
        System.out.print(text);
        if (StreamListener.logger.isDebugEnabled()) {
            StreamListener.logger.debug(text);
        }
    }

}
