/*
 * Builds a map from lower-cased file extension to a ComparatorArtefact parsed from an XML template
 * on the class path, and returns the artefact for a given extension. The template is parsed on the
 * first lookup and kept in a static field after that. read handles the root first: top-level
 * metaDataGroup elements are built once and put at the front of every artefact's group list,
 * followed by that artefact's own groups. The parentGroup elements get their rows and the trimmed
 * text of their includeMetaDataGroup children. group and rows turn elements into comparator
 * objects, and children selects only direct child elements by name. A missing or unreadable
 * template throws IllegalStateException and leaves the map unset, so the next lookup tries again.
 */
package com.fennomex.bankfusion.utils;

import com.oblatro.bankfusion.common.ComparatorArtefact;
import com.oblatro.bankfusion.common.ComparatorMetaData;
import com.oblatro.bankfusion.common.ComparatorMetaDataGroup;
import com.oblatro.bankfusion.common.ComparatorMetaDataRow;
import com.oblatro.bankfusion.common.ComparatorParentGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads <code>conf/ArtefactCompareTemplate.xml</code> from the class path: for each artefact file
 * extension, which metadata the compare view lists and how. Top-level metaDataGroup elements are
 * shared by all artefacts.
 */
public final class CompareArtefactConfigFactory {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    /** the template, on the class path */
    public static final String TEMPLATE_FILE = "conf/ArtefactCompareTemplate.xml";

    /** extension (lower case) to artefact */
    private static Map artefacts;

    private CompareArtefactConfigFactory() {
    }

    /**
     * @param extension a file extension, e.g. "asd" (any case)
     * @return the configuration of the artefacts with that extension, or null when there is none
     * @throws IllegalStateException when the template can't be read
     */
    public static ComparatorArtefact getArtefact(String extension) {
        // A null extension returns null without reading the template; otherwise "ASD" and "asd"
        // both look up the key "asd", matching the lower-cased keys that read stores.
        return extension == null ? null : (ComparatorArtefact) getArtefacts().get(extension.toLowerCase());
    }

    /**
     * Synchronized so that concurrent first calls parse the template only once; later calls return
     * the same map, which is not modified after it is built.
     */
    private static synchronized Map getArtefacts() {
        if (artefacts == null) {
            artefacts = read();
        }
        return artefacts;
    }

    private static Map read() {
        InputStream in = CompareArtefactConfigFactory.class.getClassLoader().getResourceAsStream(TEMPLATE_FILE);
        if (in == null) {
            // Throwing here rather than returning an empty map means nothing is cached, so every
            // lookup retries and throws again until the file is present.
            throw new IllegalStateException(TEMPLATE_FILE + " is not on the class path");
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            List sharedGroups = new ArrayList();
            for (Element group : children(root, "metaDataGroup")) {
                sharedGroups.add(group(group));
            }
            Map result = new HashMap();
            for (Element element : children(root, "artefact")) {
                ComparatorArtefact artefact = new ComparatorArtefact();
                artefact.setExtension(element.getAttribute("extension"));
                artefact.setName(element.getAttribute("name"));
                // Copying sharedGroups gives each artefact its own list that starts with the
                // shared groups in file order. Adding this artefact's groups therefore leaves the
                // other artefacts' lists unchanged, although the shared group objects themselves
                // are the same instances.
                List groups = new ArrayList(sharedGroups);
                for (Element group : children(element, "metaDataGroup")) {
                    groups.add(group(group));
                }
                artefact.setMetaDataGroup(groups);
                List parentGroups = new ArrayList();
                for (Element parent : children(element, "parentGroup")) {
                    ComparatorParentGroup parentGroup = new ComparatorParentGroup();
                    parentGroup.setPathId(parent.getAttribute("pathId"));
                    parentGroup.setMetaDataRow(rows(parent));
                    List includes = new ArrayList();
                    for (Element include : children(parent, "includeMetaDataGroup")) {
                        // Trimmed so that whitespace and line breaks around the group id in the
                        // element text do not become part of the id.
                        includes.add(include.getTextContent().trim());
                    }
                    parentGroup.setIncludeMetaDataGroup(includes);
                    parentGroups.add(parentGroup);
                }
                artefact.setParentGroup(parentGroups);
                // When two artefact elements have the same extension, ignoring case, the later one
                // replaces the earlier. A missing extension attribute reads as "" under DOM,
                // giving the key "".
                result.put(artefact.getExtension().toLowerCase(), artefact);
            }
            return result;
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException("Cannot read " + TEMPLATE_FILE, e);
        } catch (SAXException e) {
            throw new IllegalStateException("Cannot read " + TEMPLATE_FILE, e);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + TEMPLATE_FILE, e);
        } finally {
            // Runs on both the success and the exception paths; a failed close is ignored because
            // the result or the exception is already decided.
            try {
                in.close();
            } catch (IOException e) {
                // nothing more to read
            }
        }
    }

    /**
     * Per DOM getAttribute, any of these attributes that is absent from the element is set as ""
     * and not null.
     */
    private static ComparatorMetaDataGroup group(Element element) {
        ComparatorMetaDataGroup group = new ComparatorMetaDataGroup();
        group.setGroupId(element.getAttribute("groupId"));
        group.setLabel(element.getAttribute("label"));
        group.setPathId(element.getAttribute("pathId"));
        group.setMetaDataRow(rows(element));
        return group;
    }

    private static List rows(Element parent) {
        List rows = new ArrayList();
        for (Element element : children(parent, "metaDataRow")) {
            ComparatorMetaDataRow row = new ComparatorMetaDataRow();
            row.setPathId(element.getAttribute("pathId"));
            List metaData = new ArrayList();
            for (Element item : children(element, "metaData")) {
                ComparatorMetaData data = new ComparatorMetaData();
                data.setPathId(item.getAttribute("pathId"));
                data.setMetaDataKey(item.getAttribute("metaDataKey"));
                data.setDisplayTitle(item.getAttribute("displayTitle"));
                metaData.add(data);
            }
            row.setMetaData(metaData);
            rows.add(row);
        }
        return rows;
    }

    /**
     * getChildNodes also returns text and comment nodes, so only element nodes whose tag name
     * matches exactly are kept. Unlike getElementsByTagName, this skips deeper descendants, so an
     * artefact's own metaDataGroup is not also counted as a shared top-level group.
     */
    private static List<Element> children(Element parent, String name) {
        List<Element> children = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                children.add((Element) node);
            }
        }
        return children;
    }
}
