package com.fennomex.framework.pde.util;

import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.support.tools.bpd.ArtefactConfigValueObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * The artefact types configured for publishing, and the selected files they apply to. The
 * configuration is a properties file, one type a line: {@code <type number>=<display name>|<file
 * extension>}. It is the file named by the system property BF.ConfiguredArtefactTypes, or else the
 * plug-in's config/ConfiguredArtefactTypes.properties. Type 27 is the property artefact; every other
 * type is a generic artefact.
 */
public class ConfiguredArtefactTypesRetriever {

    public static final String cvsRevision = "$Revision: 1.1 $";
    static {
        Tracer.register(cvsRevision);
    }

    private static final Log LOG = LogFactory.getLog(ConfiguredArtefactTypesRetriever.class.getName());

    /** System property naming a configuration file to use instead of the plug-in's. */
    public static final String CONFIG_PROPERTY = "BF.ConfiguredArtefactTypes";

    /** The plug-in's configuration, a resource of the bundle. */
    public static final String DEFAULT_CONFIG = "config/ConfiguredArtefactTypes.properties";

    /** Resource type of property artefacts. */
    public static final String PROPERTY_TYPE = "27";

    private ConfiguredArtefactTypesRetriever() {
    }

    /**
     * @return the generic artefact types, each {type number (Integer), display name, extension}
     * @throws IllegalStateException when the configuration can't be read
     */
    public static List<Object[]> getConfiguredArtefactTypes() {
        List<Object[]> generic = new ArrayList<Object[]>();
        for (Object[] row : readConfiguration()) {
            if (!PROPERTY_TYPE.equals(row[0].toString())) {
                generic.add(row);
            }
        }
        return generic;
    }

    /**
     * @param types rows as given by {@link #getConfiguredArtefactTypes()}
     * @param extension a file extension without the dot, compared ignoring case
     * @return the types configured for the extension
     */
    public static List<ArtefactConfigValueObject> filterConfiguredTypesBasedOnExtension(List<Object[]> types, String extension) {
        List<ArtefactConfigValueObject> matching = new ArrayList<ArtefactConfigValueObject>();
        for (Object[] row : types) {
            if (extension != null && extension.equalsIgnoreCase((String) row[2])) {
                matching.add(new ArtefactConfigValueObject(row[0].toString(), (String) row[1]));
            }
        }
        return matching;
    }

    /**
     * The selected files that are generic artefacts. The action, if given, is enabled only when
     * there is at least one.
     */
    public static IFile[] getSelectionList(IStructuredSelection selection, IAction action) {
        List<String> extensions = new ArrayList<String>();
        for (Object[] row : getConfiguredArtefactTypes()) {
            extensions.add((String) row[2]);
        }
        return select(selection, action, extensions);
    }

    /**
     * The selected files that are property artefacts (type 27). The action, if given, is enabled
     * only when there is at least one.
     */
    public static IFile[] getPropertySelectionList(IStructuredSelection selection, IAction action) {
        List<String> extensions = new ArrayList<String>();
        for (Object[] row : readConfiguration()) {
            if (PROPERTY_TYPE.equals(row[0].toString())) {
                extensions.add((String) row[2]);
            }
        }
        return select(selection, action, extensions);
    }

    private static IFile[] select(IStructuredSelection selection, IAction action, List<String> extensions) {
        List<IFile> files = new ArrayList<IFile>();
        for (IFile file : BPDUtil.getListStructuredSelection(selection)) {
            if (file.getFileExtension() != null) {
                for (String extension : extensions) {
                    if (extension.equalsIgnoreCase(file.getFileExtension())) {
                        files.add(file);
                        break;
                    }
                }
            }
        }
        if (action != null) {
            action.setEnabled(!files.isEmpty());
        }
        return files.toArray(new IFile[files.size()]);
    }

    /**
     * @return every configured type, each {type number (Integer), display name, extension}
     */
    private static List<Object[]> readConfiguration() {
        Properties config = new Properties();
        String fileName = System.getProperty(CONFIG_PROPERTY);
        try (InputStream in = fileName != null && fileName.length() > 0 ? new FileInputStream(fileName)
                : ConfiguredArtefactTypesRetriever.class.getClassLoader().getResourceAsStream(DEFAULT_CONFIG)) {
            if (in == null) {
                throw new IllegalStateException("The artefact types configuration " + DEFAULT_CONFIG + " is missing");
            }
            config.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the artefact types configuration: " + e.getMessage(), e);
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        for (String type : config.stringPropertyNames()) {
            String value = config.getProperty(type);
            int bar = value.indexOf('|');
            if (bar < 0) {
                LOG.error("Artefact type " + type + " has no extension: " + value);
                continue;
            }
            rows.add(new Object[] { Integer.valueOf(type.trim()), value.substring(0, bar).trim(), value.substring(bar + 1).trim() });
        }
        return rows;
    }
}
