package com.fennomex.framework.pde.util;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The platform environment that the new-project wizards set up and that the tools launch with.
 * <p>
 * The environment lives in a runtime folder: the setting {@value #RUNTIME_LOCATION} names it, and
 * by default it is the folder {@code runtime/} of this plug-in, which the plug-in's build fills with
 * the stand-in platform runtime, a jar of the plug-in's core classes and the libraries generated
 * code imports. Its file {@value #ENVIRONMENT_FILE} lists, for each configuration (
 * {@link #PROJECT}, {@link #ENVIRONMENT}), the jars that are unzipped into a new project's
 * {@code importedjars} folder ({@code import.<n>}) and the jars added to its class path (
 * {@code classpath.<n>}), as comma-separated paths relative to the folder. Class path entries are
 * relative to the class path variable {@value #CLASSPATH_VARIABLE}, which points at the folder.
 */
public class ConfigurationManager {

    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final transient Log logger = LogFactory.getLog(ConfigurationManager.class.getName());

    /** Configuration of a BankFusion project (shared mode of the project wizard). */
    public static final int PROJECT = 0;

    /** Configuration of a TFS environment project. */
    public static final int ENVIRONMENT = 1;

    /** Setting (system property): the runtime folder to use instead of the plug-in's own. */
    public static final String RUNTIME_LOCATION = "fennomex.runtime.location";

    /** Setting (system property): the folder of SWT's native libraries for launched testers. */
    public static final String SWT_LIBRARY_LOCATION = "fennomex.swt.library.path";

    /** Setting (system property): the command that starts the micro-flow designer runtime. */
    public static final String ECLIPSE_RUNTIME = "fennomex.eclipse.runtime";

    /** Class path variable that points at the runtime folder. */
    public static final String CLASSPATH_VARIABLE = "FENNOMEX_RUNTIME";

    /** The file in the runtime folder that lists each configuration's jars. */
    public static final String ENVIRONMENT_FILE = "environment.properties";

    private static ConfigurationManager configurationManager;

    private final File location;

    private final Properties environment = new Properties();

    private ConfigurationManager(File location) throws IOException {
        this.location = location;
        InputStream in = new FileInputStream(new File(location, ENVIRONMENT_FILE));
        try {
            environment.load(in);
        } finally {
            in.close();
        }
        if (logger.isDebugEnabled())
            logger.debug("Runtime environment in " + location + ": " + environment);
    }

    /**
     * @return the manager of the current runtime folder (read again when the setting names another
     *         folder)
     * @throws IOException when the folder or its {@value #ENVIRONMENT_FILE} can't be read
     */
    public static synchronized ConfigurationManager getConfigurationManager() throws IOException {
        File location = findLocation();
        if (configurationManager == null || !configurationManager.location.equals(location)) {
            configurationManager = new ConfigurationManager(location);
        }
        return configurationManager;
    }

    private static File findLocation() throws IOException {
        String setting = System.getProperty(RUNTIME_LOCATION);
        if (setting != null && setting.trim().length() > 0) {
            return new File(setting.trim()).getAbsoluteFile();
        }
        Bundle bundle = FrameworkUtil.getBundle(ConfigurationManager.class);
        URL entry = bundle == null ? null : bundle.getEntry("runtime/");
        if (entry == null) {
            throw new FileNotFoundException("No runtime folder in the plug-in; set " + RUNTIME_LOCATION);
        }
        // A jarred plug-in has its runtime folder extracted to the platform's cache.
        return new File(FileLocator.toFileURL(entry).getPath()).getAbsoluteFile();
    }

    /**
     * @param configuration {@link #PROJECT} or {@link #ENVIRONMENT}
     * @return the full paths of the jars to unzip into the project's importedjars folder
     */
    public String[] getImportJars(int configuration) {
        List<String> jars = new ArrayList<String>();
        for (String name : getNames("import." + configuration)) {
            jars.add(new File(location, name).getPath());
        }
        return jars.toArray(new String[jars.size()]);
    }

    /**
     * @param configuration {@link #PROJECT} or {@link #ENVIRONMENT}
     * @return the entries to add to the project's class path, relative to
     *         {@value #CLASSPATH_VARIABLE}
     * @throws JavaModelException when the class path variable can't be set
     */
    public IClasspathEntry[] getClassPathEntires(int configuration) throws JavaModelException {
        List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
        for (String name : getNames("classpath." + configuration)) {
            entries.add(newEntry(name));
        }
        return entries.toArray(new IClasspathEntry[entries.size()]);
    }

    /**
     * @return the import jars of every configuration, each once (a project that is its own
     *         environment, the exclusive mode of the project wizard)
     */
    public String[] getCombinedImportEntries() {
        Set<String> jars = new LinkedHashSet<String>();
        for (int i = 0; hasConfiguration(i); i++) {
            for (String jar : getImportJars(i)) {
                jars.add(jar);
            }
        }
        return jars.toArray(new String[jars.size()]);
    }

    /**
     * @return the class path entries of every configuration, each once
     * @throws JavaModelException when the class path variable can't be set
     */
    public IClasspathEntry[] getCombinedClassPathEntires() throws JavaModelException {
        Set<String> names = new LinkedHashSet<String>();
        for (int i = 0; hasConfiguration(i); i++) {
            names.addAll(getNames("classpath." + i));
        }
        List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
        for (String name : names) {
            entries.add(newEntry(name));
        }
        return entries.toArray(new IClasspathEntry[entries.size()]);
    }

    /**
     * @return the VM option that gives a launched tester SWT's native libraries: the setting
     *         {@value #SWT_LIBRARY_LOCATION}, or else the library path of this workbench
     */
    public String getSwtLibraryLocation() {
        String path = System.getProperty(SWT_LIBRARY_LOCATION);
        if (path == null || path.trim().length() == 0) {
            path = System.getProperty("java.library.path");
        }
        return "-Djava.library.path=" + path.trim();
    }

    /**
     * @return the command that starts the micro-flow designer runtime: the setting
     *         {@value #ECLIPSE_RUNTIME}, or else the launcher of this Eclipse
     * @throws FileNotFoundException when neither is known
     */
    public String getLocationOfEclipseRuntime() throws FileNotFoundException {
        String command = System.getProperty(ECLIPSE_RUNTIME);
        if (command == null || command.trim().length() == 0) {
            command = System.getProperty("eclipse.launcher");
        }
        if (command == null || command.trim().length() == 0) {
            throw new FileNotFoundException("No Eclipse runtime known; set " + ECLIPSE_RUNTIME);
        }
        return command.trim();
    }

    private boolean hasConfiguration(int configuration) {
        return environment.containsKey("import." + configuration)
                || environment.containsKey("classpath." + configuration);
    }

    private List<String> getNames(String key) {
        List<String> names = new ArrayList<String>();
        for (String name : environment.getProperty(key, "").split(",")) {
            if (name.trim().length() > 0) {
                names.add(name.trim());
            }
        }
        return names;
    }

    /**
     * Points the class path variable {@value #CLASSPATH_VARIABLE} at the runtime folder.
     *
     * @throws JavaModelException when the variable can't be set
     */
    public void bindClasspathVariable() throws JavaModelException {
        JavaCore.setClasspathVariable(CLASSPATH_VARIABLE, new Path(location.getPath()), null);
    }

    private IClasspathEntry newEntry(String name) throws JavaModelException {
        Path folder = new Path(location.getPath());
        if (!folder.equals(JavaCore.getClasspathVariable(CLASSPATH_VARIABLE))) {
            bindClasspathVariable();
        }
        return JavaCore.newVariableEntry(new Path(CLASSPATH_VARIABLE).append(name), null, null);
    }
}
