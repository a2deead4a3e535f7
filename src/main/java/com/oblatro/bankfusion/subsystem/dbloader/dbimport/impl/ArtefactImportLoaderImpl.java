package com.oblatro.bankfusion.subsystem.dbloader.dbimport.impl;

import com.oblatro.bankfusion.common.util.BankFusionResourceSupport;
import com.oblatro.bankfusion.subsystem.dbloader.common.resource.impl.ArtefactType;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads the DB loader's artefact configuration: which file extensions are artefacts and the
 * resource type number of each. It is the properties file {@value #ARTEFACT_TYPES} (lines like
 * {@code .bod=3}) in the configuration location (system property configLocation) when there is one
 * there, else the built-in one on the class path.
 */
public class ArtefactImportLoaderImpl {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final transient Log LOG = LogFactory.getLog(ArtefactImportLoaderImpl.class.getName());

    /** the artefact configuration, relative to the configuration location or the class path */
    public static final String ARTEFACT_TYPES = "conf/dbloader/artefactTypes.properties";

    /** Creates a loader. */
    public ArtefactImportLoaderImpl() {
    }

    /**
     * @return extension (with its dot) to its {@link ArtefactType}, sorted by extension
     */
    public Map<String, ArtefactType> getArtefactConfig() {
        Map<String, ArtefactType> config = new TreeMap<String, ArtefactType>();
        Properties types = new Properties();
        String location = ARTEFACT_TYPES;
        String configLocation = System.getProperty("configLocation");
        if (configLocation != null && new File(configLocation, ARTEFACT_TYPES).isFile()) {
            location = new File(configLocation, ARTEFACT_TYPES).getPath();
        }
        try {
            InputStream in = BankFusionResourceSupport.getResourceLoader().getInputStreamResource(location);
            try {
                types.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LOG.error("Can't read the artefact configuration " + location + ": " + e.getMessage());
        }
        for (Iterator it = types.keySet().iterator(); it.hasNext();) {
            String extension = ((String) it.next()).trim();
            String number = types.getProperty(extension).trim();
            try {
                config.put(extension, new ArtefactType(extension, Integer.parseInt(number)));
            } catch (NumberFormatException e) {
                LOG.error("Artefact type " + extension + " has no type number: " + number);
            }
        }
        return config;
    }
}
