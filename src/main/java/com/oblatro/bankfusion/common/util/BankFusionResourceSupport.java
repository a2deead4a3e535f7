package com.oblatro.bankfusion.common.util;

import com.oblatro.bankfusion.common.exception.BankFusionException;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Gives the platform's resource loader, which opens configuration files and resources by path.
 */
public class BankFusionResourceSupport {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final ResourceLoader LOADER = new ResourceLoader();

    private BankFusionResourceSupport() {
    }

    /**
     * @return the resource loader
     */
    public static ResourceLoader getResourceLoader() {
        return LOADER;
    }

    /**
     * Opens resources: a path naming an existing file (absolute, or relative to the working
     * directory) opens that file; any other path is looked up on the class path, first of this
     * plug-in, then of the current thread. So a {@code conf/...} file in the working directory is
     * used instead of the built-in one.
     */
    public static class ResourceLoader {

        ResourceLoader() {
        }

        /**
         * @param path a file path or class-path resource name
         * @return the open stream; the caller closes it
         * @throws BankFusionException when nothing is found under the path
         */
        public InputStream getInputStreamResource(String path) {
            File file = new File(path);
            try {
                if (file.isFile()) {
                    return new FileInputStream(file);
                }
            } catch (FileNotFoundException e) {
                throw new BankFusionException(e);
            }
            String name = path.replace('\\', '/');
            while (name.startsWith("/")) {
                name = name.substring(1);
            }
            InputStream in = BankFusionResourceSupport.class.getClassLoader().getResourceAsStream(name);
            ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
            if (in == null && contextLoader != null) {
                in = contextLoader.getResourceAsStream(name);
            }
            if (in == null) {
                throw new BankFusionException(new FileNotFoundException("Resource not found: " + path));
            }
            return in;
        }
    }
}
