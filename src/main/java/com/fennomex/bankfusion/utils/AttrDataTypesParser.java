package com.fennomex.bankfusion.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the database column type of each attribute data type, per database vendor, from
 * <code>conf/AttributeDataTypes.xml</code> on the class path:
 * <code>&lt;database vendor="ORACLE"&gt;&lt;dataType name="STRING" columnType="VARCHAR2(255)"/&gt;</code>.
 */
public final class AttrDataTypesParser {
    public static final String cvsRevision = "$Revision: 1.1 $";

    private static final Log LOG = LogFactory.getLog(AttrDataTypesParser.class.getName());

    static {
        Tracer.register(cvsRevision);
    }

    /** the file of column types, on the class path */
    public static final String DATA_TYPES_FILE = "conf/AttributeDataTypes.xml";

    /** vendor (upper case) to its map of data type name to column type */
    private static Map vendors;

    private AttrDataTypesParser() {
    }

    /**
     * @param dbVendor a database vendor, e.g. "ORACLE", "DB2", "SQLSERVER" (any case)
     * @return data type name (e.g. "STRING") to column type (e.g. "VARCHAR2(255)"); empty for an
     *         unknown vendor
     */
    public static HashMap getAttributeDataTypes(String dbVendor) {
        Map types = (Map) getVendors().get(dbVendor == null ? null : dbVendor.toUpperCase());
        return types == null ? new HashMap() : new HashMap(types);
    }

    private static synchronized Map getVendors() {
        if (vendors == null) {
            vendors = read();
        }
        return vendors;
    }

    private static Map read() {
        Map result = new HashMap();
        InputStream in = AttrDataTypesParser.class.getClassLoader().getResourceAsStream(DATA_TYPES_FILE);
        if (in == null) {
            LOG.error(DATA_TYPES_FILE + " is not on the class path");
            return result;
        }
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            NodeList databases = document.getElementsByTagName("database");
            for (int i = 0; i < databases.getLength(); i++) {
                Element database = (Element) databases.item(i);
                Map types = new HashMap();
                NodeList dataTypes = database.getElementsByTagName("dataType");
                for (int j = 0; j < dataTypes.getLength(); j++) {
                    Element dataType = (Element) dataTypes.item(j);
                    types.put(dataType.getAttribute("name"), dataType.getAttribute("columnType"));
                }
                result.put(database.getAttribute("vendor").toUpperCase(), types);
            }
        } catch (ParserConfigurationException e) {
            LOG.error("Cannot read " + DATA_TYPES_FILE, e);
        } catch (SAXException e) {
            LOG.error("Cannot read " + DATA_TYPES_FILE, e);
        } catch (IOException e) {
            LOG.error("Cannot read " + DATA_TYPES_FILE, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                LOG.debug(e);
            }
        }
        return result;
    }
}
