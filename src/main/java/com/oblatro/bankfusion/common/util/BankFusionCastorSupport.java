package com.oblatro.bankfusion.common.util;

import com.oblatro.bankfusion.common.exception.BankFusionException;
import com.fennomex.bankfusion.core.IReorganisable;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.XMLContext;
import org.xml.sax.InputSource;

/**
 * Loads profiles: objects read from an XML file with Castor by a Castor mapping file. A loaded
 * object that is {@link IReorganisable} is reorganised before it is returned, so its defaults are
 * filled in.
 */
public class BankFusionCastorSupport {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final transient Log LOG = LogFactory.getLog(BankFusionCastorSupport.class.getName());

    private BankFusionCastorSupport() {
    }

    /**
     * @param mapping the Castor mapping
     * @param data the XML to read
     * @return the object the XML describes
     * @throws BankFusionException when the mapping or the XML can't be read; both streams are closed
     */
    public static Object loadProfile(InputStream mapping, InputStream data) {
        ClassLoader loader = BankFusionCastorSupport.class.getClassLoader();
        try {
            Mapping castorMapping = new Mapping(loader);
            castorMapping.loadMapping(new InputSource(mapping));
            XMLContext context = new XMLContext();
            context.addMapping(castorMapping);
            Unmarshaller unmarshaller = context.createUnmarshaller();
            unmarshaller.setClassLoader(loader);
            Object profile = unmarshaller.unmarshal(new InputSource(data));
            if (profile instanceof IReorganisable) {
                ((IReorganisable) profile).reorganise();
            }
            return profile;
        } catch (Exception e) {
            throw new BankFusionException(e);
        } finally {
            close(mapping);
            close(data);
        }
    }

    /**
     * @param mapping the Castor mapping
     * @param dataContextPath the folder of the XML file, "" when the file name is a full path
     * @param dataFile the XML file
     * @return the object the XML describes
     */
    public static Object loadProfile(InputStream mapping, String dataContextPath, String dataFile) {
        InputStream data;
        try {
            data = open(dataContextPath, dataFile);
        } catch (RuntimeException e) {
            close(mapping);
            throw e;
        }
        return loadProfile(mapping, data);
    }

    /**
     * @param mappingContextPath the folder of the mapping file
     * @param mappingFile the mapping file, relative to its folder
     * @param dataContextPath the folder of the XML file, "" when the file name is a full path
     * @param dataFile the XML file
     * @return the object the XML describes
     */
    public static Object loadProfile(String mappingContextPath, String mappingFile, String dataContextPath, String dataFile) {
        return loadProfile(open(mappingContextPath, mappingFile), dataContextPath, dataFile);
    }

    private static InputStream open(String contextPath, String file) {
        String path = file;
        if (contextPath != null && contextPath.length() > 0) {
            boolean separated = contextPath.endsWith("/") || contextPath.endsWith("\\") || file.startsWith("/")
                    || file.startsWith("\\");
            path = contextPath + (separated ? "" : "/") + file;
        }
        return BankFusionResourceSupport.getResourceLoader().getInputStreamResource(path);
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                LOG.debug(e);
            }
        }
    }
}
