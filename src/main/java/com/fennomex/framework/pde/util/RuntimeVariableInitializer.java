package com.fennomex.framework.pde.util;

import com.fennomex.bankfusion.utils.Tracer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jdt.core.ClasspathVariableInitializer;

/**
 * Binds the class path variable {@value ConfigurationManager#CLASSPATH_VARIABLE} to the runtime folder
 * of the running plug-in. JDT asks it once a session, before the variable's first use, so the
 * projects of the new-project wizards keep their libraries when the folder has moved since the last
 * session (the runtime folder of a jarred plug-in is extracted into the platform's cache, which a
 * clean start empties).
 */
public class RuntimeVariableInitializer extends ClasspathVariableInitializer {

    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final transient Log logger = LogFactory.getLog(RuntimeVariableInitializer.class.getName());

    /**
     * Binds the variable; when the runtime folder can't be found it stays unbound, and the
     * projects show their missing libraries.
     */
    public void initialize(String variable) {
        try {
            ConfigurationManager.getConfigurationManager().bindClasspathVariable();
        } catch (Exception e) {
            logger.error("Cannot bind " + variable + " to the runtime folder", e);
        }
    }
}
