package com.fennomex.bankfusion.gateway;

import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.utils.Tracer;
import com.oblatro.bankfusion.common.service.ISubsystemFactoryRegistry;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Gives the registry of the platform's subsystems. The subsystems are read once from the properties
 * file named by the setting {@value #SUBSYSTEMS_SETTING} (a Java system property), with two keys per
 * subsystem number n: {@code n.factory} (the subsystem's factory class; it registers the subsystem)
 * and {@code n.events} (the class of its event constants). Without the setting no subsystem is
 * registered.
 */
public class SubsystemFactory {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final Log LOG = LogFactory.getLog(SubsystemFactory.class.getName());

    /** Setting: path of the subsystems properties file. */
    public static final String SUBSYSTEMS_SETTING = "fennomex.subsystems";

    private static SubsystemFactory instance;

    private final Registry registry;

    private SubsystemFactory(Properties subsystems) {
        registry = new Registry(subsystems);
    }

    /**
     * @return the factory, reading the subsystems on the first call
     */
    public static synchronized SubsystemFactory getInstance() {
        if (instance == null) {
            instance = new SubsystemFactory(load(System.getProperty(SUBSYSTEMS_SETTING)));
        }
        return instance;
    }

    /**
     * @return the registry of the subsystems
     */
    public ISubsystemFactoryRegistry getFactoryRegistry() {
        return registry;
    }

    private static Properties load(String path) {
        Properties properties = new Properties();
        if (path == null || path.trim().length() == 0) {
            LOG.info("No subsystems registered (" + SUBSYSTEMS_SETTING + " not set)");
            return properties;
        }
        try (InputStream in = new FileInputStream(path.trim())) {
            properties.load(in);
        } catch (IOException e) {
            LOG.error("Can't read the subsystems from " + path + ": " + e);
        }
        return properties;
    }

    /** The subsystems read from the properties. */
    private static final class Registry implements ISubsystemFactoryRegistry {
        private final Map<Integer, Object> factories = new HashMap<Integer, Object>();

        private final Map<Integer, String> eventsClasses = new HashMap<Integer, String>();

        Registry(Properties subsystems) {
            for (Iterator it = subsystems.keySet().iterator(); it.hasNext();) {
                String key = ((String) it.next()).trim();
                int dot = key.indexOf('.');
                Integer number;
                try {
                    number = Integer.valueOf(key.substring(0, dot < 0 ? key.length() : dot));
                } catch (NumberFormatException e) {
                    LOG.warn("Ignoring subsystem entry " + key + ": not numbered");
                    continue;
                }
                String value = subsystems.getProperty(key).trim();
                String kind = dot < 0 ? "" : key.substring(dot + 1);
                if ("factory".equals(kind)) {
                    factories.put(number, value);
                } else if ("events".equals(kind)) {
                    eventsClasses.put(number, value);
                } else {
                    LOG.warn("Ignoring subsystem entry " + key + ": expected " + number + ".factory or " + number + ".events");
                }
            }
        }

        public Map<Integer, Object> getSubsystemFactory() {
            return Collections.unmodifiableMap(factories);
        }

        public String getEventsClass(Integer subsystem) {
            String eventsClass = eventsClasses.get(subsystem);
            if (eventsClass == null) {
                throw new BankFusionException(-2633, "No events class registered for subsystem " + subsystem);
            }
            return eventsClass;
        }
    }
}
