package com.fennomex.framework.pde.util;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.IOException;

import org.eclipse.jdt.core.IJavaProject;

/**
 * The settings of a TFS environment project: besides those of every TFS project, the server the
 * environment's components go to ("Server"), the folder there ("AppServerClassesLocation") and the
 * script that sends them ("FTPScriptName"). Kept in the same metafile as the project settings.
 */
public class EnvConfigurationManager extends ProjectConfigurationManager {

    public static final String cvsRevision = "$Revision: 1.1 $";
    static {
        Tracer.register(cvsRevision);
    }

    /**
     * Reads the environment project's metafile if it exists.
     *
     * @throws IOException when the metafile exists but can't be read
     */
    public EnvConfigurationManager(IJavaProject envProject) throws IOException {
        super(envProject);
    }
}
