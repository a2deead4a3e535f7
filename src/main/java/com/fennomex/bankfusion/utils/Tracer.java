package com.fennomex.bankfusion.utils;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps the source revision of every class that registers itself from its static initialiser, so
 * that a support log can tell which revision of each class is running.
 */
public class Tracer {
    public static final String cvsRevision = "$Revision: 1.1 $";

    private static final Log LOG = LogFactory.getLog(Tracer.class.getName());

    /** class name to revision string, in class name order */
    private static final Map<String, String> REVISIONS = Collections.synchronizedMap(new TreeMap<String, String>());

    static {
        register(cvsRevision);
    }

    private Tracer() {
    }

    /**
     * Records the revision of the calling class.
     *
     * @param revision the class's revision string, e.g. "$Revision: 1.4 $"
     */
    public static void register(String revision) {
        String caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(frames -> frames.skip(1).findFirst().map(f -> f.getClassName()).orElse("?"));
        REVISIONS.put(caller, revision);
        if (LOG.isDebugEnabled()) {
            LOG.debug(caller + " " + revision);
        }
    }
}
