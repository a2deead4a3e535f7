package com.oblatro.bankfusion.common.util;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the platform's properties files, each once, through the resource loader of
 * {@link BankFusionResourceSupport}. A file that can't be read counts as empty, so every key takes
 * its default.
 */
public class BankFusionPropertySupport {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final transient Log LOG = LogFactory.getLog(BankFusionPropertySupport.class.getName());

    /** the server's start-up properties, e.g. RuleLogicFile and RuleExecutorClass */
    public static final String SERVER_STARTUP_PROPERTIES = "conf/serverstartup.properties";

    /** resource name to its Properties */
    private static final Hashtable LOADED = new Hashtable();

    private BankFusionPropertySupport() {
    }

    /**
     * @param resource the properties file, e.g. "conf/serverstartup.properties"
     * @param key the property
     * @param defaultValue returned when the file has no such property
     * @return the value, trimmed, or the default
     */
    public static String getProperty(String resource, String key, String defaultValue) {
        String value = getProperties(resource).getProperty(key);
        return value == null ? defaultValue : value.trim();
    }

    /**
     * @param key a property of the server's start-up properties ({@value #SERVER_STARTUP_PROPERTIES})
     * @return the value, or "" when there is none
     */
    public static String getServerProperty(String key) {
        return getProperty(SERVER_STARTUP_PROPERTIES, key, "");
    }

    private static synchronized Properties getProperties(String resource) {
        Properties properties = (Properties) LOADED.get(resource);
        if (properties == null) {
            properties = new Properties();
            try {
                InputStream in = BankFusionResourceSupport.getResourceLoader().getInputStreamResource(resource);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                LOG.warn("Can't read the properties " + resource + ": " + e.getMessage());
            }
            LOADED.put(resource, properties);
        }
        return properties;
    }
}
