package com.fennomex.framework.pde.util;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;

/**
 * The settings of a TFS project ("isLocal", "DefaultEnvironment", …), kept as an XML properties
 * file, the metafile tfsmeta.xml, at the root of the project.
 */
public class ProjectConfigurationManager {

    public static final String cvsRevision = "$Revision: 1.1 $";
    static {
        Tracer.register(cvsRevision);
    }

    /** Name of the metafile in the project's root. */
    public static final String METAFILE = "tfsmeta.xml";

    private final IFile metaFile;

    private final Properties variables = new Properties();

    /**
     * Reads the project's metafile if it exists.
     *
     * @throws IOException when the metafile exists but can't be read
     */
    public ProjectConfigurationManager(IJavaProject javaProject) throws IOException {
        metaFile = javaProject.getProject().getFile(METAFILE);
        if (metaFile.exists()) {
            try (InputStream in = metaFile.getContents(true)) {
                variables.loadFromXML(in);
            } catch (CoreException e) {
                throw new IOException("Cannot read " + metaFile.getFullPath() + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * @return the value of the setting, null if it is not set
     */
    public String getVariable(String name) {
        return variables.getProperty(name);
    }

    /**
     * Sets a setting; {@link #saveSettings()} writes it to the metafile.
     */
    public void setVariable(String name, String value) {
        variables.setProperty(name, value);
    }

    /**
     * Writes all settings to the metafile, creating it if needed.
     *
     * @throws IOException when the metafile can't be written
     */
    public void saveSettings() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        variables.storeToXML(out, "TFS project settings", "UTF-8");
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
            if (metaFile.exists()) {
                metaFile.setContents(in, true, true, null);
            } else {
                metaFile.create(in, true, null);
            }
        } catch (CoreException e) {
            throw new IOException("Cannot write " + metaFile.getFullPath() + ": " + e.getMessage(), e);
        }
    }
}
