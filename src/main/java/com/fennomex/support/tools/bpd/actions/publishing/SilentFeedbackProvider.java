/*
 * Implements FeedbackProvider by writing error, warning and information messages to the
 * commons-logging Log given to the constructor, at the matching log level, instead of showing them
 * to a user. Each message is logged as the title in square brackets, a space, then the message
 * text.
 */
package com.fennomex.support.tools.bpd.actions.publishing;

import com.fennomex.bankfusion.utils.Tracer;

import org.apache.commons.logging.Log;

/**
 * Provides feedback using Log
 * <p>
 * $Id$
 */
public class SilentFeedbackProvider implements FeedbackProvider {

    public static final String cvsRevision = "$Revision: 1.4 $";
    static {
        Tracer.register(cvsRevision);
    }

    /**
     * Set only by the constructor and never checked for null; a null Log makes the first provide
     * call throw NullPointerException.
     */
    private Log logger;

    public SilentFeedbackProvider(Log logger) {
        setLogger(logger);
    }

    private Log getLogger() {
        return this.logger;
    }

    private void setLogger(Log logger) {
        this.logger = logger;
    }

    /**
     * @see com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider#provideErrorMessage(java.lang.String,
     *      java.lang.String)
     */
    public void provideErrorMessage(String title, String message) {
        // For title "Publish" and message "done" this logs "[Publish] done"; a null title is
        // written as "[null]".
        getLogger().error("[" + title + "] " + message);
    }

    /**
     * @see com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider#provideWarningMessage(java.lang.String,
     *      java.lang.String)
     */
    public void provideWarningMessage(String title, String message) {
        getLogger().warn("[" +title + "] " + message);
    }

    /**
     * @see com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider#provideInformationMessage(java.lang.String,
     *      java.lang.String)
     */
    public void provideInformationMessage(String title, String message) {
        getLogger().info("[" +title+ "] " + message);
    }

}
