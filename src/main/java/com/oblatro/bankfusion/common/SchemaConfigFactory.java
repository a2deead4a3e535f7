package com.oblatro.bankfusion.common;

import com.oblatro.bankfusion.common.exception.BankFusionException;
import com.oblatro.bankfusion.common.util.BankFusionResourceSupport;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Gives the schema configuration: the applications and their database details. It is read once,
 * from the file named by the system property {@value #SCHEMA_CONFIG_SETTING} or else from the
 * resource {@value #DEFAULT_SCHEMA_CONFIG}:
 *
 * <pre>
 * &lt;schemaConfig&gt;
 *   &lt;application id="BankFusion" dbVendor="DB2" dbSchema="BANKFUSION" tableNamePrefix="BF"
 *       columnNamePrefix="" primaryKeySuffix="PK"/&gt;
 * &lt;/schemaConfig&gt;
 * </pre>
 */
public class SchemaConfigFactory {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final transient Log LOG = LogFactory.getLog(SchemaConfigFactory.class.getName());

    /** system property naming a schema configuration file to use instead of the built-in one */
    public static final String SCHEMA_CONFIG_SETTING = "BF.SchemaConfig";

    /** the built-in schema configuration, a class-path resource */
    public static final String DEFAULT_SCHEMA_CONFIG = "conf/SchemaConfig.xml";

    private static SchemaConfig instance;

    private SchemaConfigFactory() {
    }

    /**
     * @return the schema configuration, read on first use
     * @throws BankFusionException when the configuration can't be read
     */
    public static synchronized SchemaConfig getInstance() {
        if (instance == null) {
            String location = System.getProperty(SCHEMA_CONFIG_SETTING, DEFAULT_SCHEMA_CONFIG);
            instance = load(location);
        }
        return instance;
    }

    /**
     * @param applicationId an application id
     * @return the database details of that application, or null when it is not configured
     */
    public static Application getAppDBSchemaDetails(String applicationId) {
        Application application = getInstance().findApplication(applicationId);
        if (application == null && LOG.isWarnEnabled()) {
            LOG.warn("Application \"" + applicationId + "\" is not in the schema configuration");
        }
        return application;
    }

    private static SchemaConfig load(String location) {
        InputStream in = BankFusionResourceSupport.getResourceLoader().getInputStreamResource(location);
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            NodeList nodes = root.getElementsByTagName("application");
            ArrayList applications = new ArrayList();
            for (int i = 0; i < nodes.getLength(); i++) {
                Element app = (Element) nodes.item(i);
                applications.add(new Application(app.getAttribute("id"), app.getAttribute("dbVendor"), app
                        .getAttribute("dbSchema"), app.getAttribute("tableNamePrefix"), app
                        .getAttribute("columnNamePrefix"), app.getAttribute("primaryKeySuffix")));
            }
            return new SchemaConfig(applications);
        } catch (Exception e) {
            throw new BankFusionException(new IllegalStateException("Can't read the schema configuration " + location
                    + ": " + e, e));
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                LOG.debug(e);
            }
        }
    }
}
