/*
 * Fetches the byte data stored for a business object through a synchronous messaging command,
 * parses it as XML, and rewrites each child element of the first "dynamic-component" element as
 * one "<property .../>" line. The private helpers serve that one method: one parses the bytes into
 * a DOM document, the other skips non-element siblings during the walk. Failures are logged, not
 * thrown.
 */
package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BOCodeGeneratorUtil {

    private static final String LINESEP = System.getProperty("line.separator");

    private static final transient Log LOG = LogFactory.getLog(BOCodeGeneratorUtil.class.getName());

    public static String getDynamicComponentDataFromDB(String boID) {

        Document document = null;
        CommandHelper cmdHelper = new CommandHelper(152);
        cmdHelper.getData().put("BONAME", boID);
        StringBuffer dynamicData = new StringBuffer(2000);
        try {
            // The reply must be a List whose element at index 2 is a byte array; a shorter list or
            // another type throws, and the catch below logs it.
            List obj = (List) MessagingManager.getInstance().executeCommandSync(cmdHelper);
            byte[] hbmdata = (byte[]) obj.get(2);
            document = bytesToXml(hbmdata);
            NodeList componentTags = document.getElementsByTagName("dynamic-component");
            // The scan starts at the first child of the first "dynamic-component" element and
            // walks its siblings. Siblings that are not Elements are skipped; a missing
            // "dynamic-component" element ends the scan in the catch below.
            Element textImpl = nextElement(componentTags.item(0).getFirstChild());
            while (textImpl != null) {
                NamedNodeMap list = textImpl.getAttributes();
                dynamicData.append("<property ");
                // Each attribute goes in through its toString form plus a space, so an element
                // with no attributes yields "<property />".
                for (int i = 0; i < list.getLength(); i++) {
                    dynamicData.append(list.item(i));
                    dynamicData.append(" ");
                }
                dynamicData.append("/>");
                dynamicData.append(LINESEP);
                if (textImpl.getNextSibling() == null)
                    break;
                // Whitespace text between elements is skipped here, so only element siblings are
                // written out.
                textImpl = nextElement(textImpl.getNextSibling());

            }

        } catch (Exception e) {
            if (LOG.isErrorEnabled())
                LOG.error(e.getMessage());
        }

        // After an exception the caller gets the lines built before it, or an empty string if
        // nothing was built.
        return dynamicData.toString();

    }

    /**
     * Returns the node itself if it is an element, else its first following sibling element, or
     * null when none remains.
     */
    private static Element nextElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
            node = node.getNextSibling();
        return (Element) node;
    }

    private static Document bytesToXml(byte xml[]) throws SAXException, ParserConfigurationException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new ByteArrayInputStream(xml));
    }

}
