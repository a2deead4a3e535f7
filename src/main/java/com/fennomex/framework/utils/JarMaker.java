/*
 * Packs the contents of a directory into a jar file, naming entries by their path relative to that
 * directory. makeJar opens the output and records the source root in srcLocation, then
 * processFiles walks the tree recursively and writes a directory entry ending in "/" for each
 * folder and a copied entry for each file. processFiles rebuilds absolute paths from srcLocation,
 * so it only works after makeJar has set it. Any failure makes the whole operation return false.
 */
package com.fennomex.framework.utils;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JarMaker {
    public static final String cvsRevision = "$Revision: 1.6 $"; //$NON-NLS-1$
    static {
        Tracer.register(cvsRevision);
    }

    private static final transient Log logger    = LogFactory.getLog(JarMaker.class.getName());
    /**
     * Size of the copy buffer and of the input buffer; each read moves at most this many bytes.
     */
    static final int                   BUFFER    = 2048;
    /**
     * Root directory whose children become top-level entries, shared with processFiles across the
     * recursion.
     */
    private String                     srcLocation;

    public boolean makeJar(String jarFile, String infiles) {
        boolean retFlag = false;
        FileOutputStream dest = null;
        JarOutputStream out = null;
        try {
            // An existing file at jarFile is overwritten.
            dest = new FileOutputStream(jarFile);
            out = new JarOutputStream(new BufferedOutputStream(dest));
            File f = new File(infiles);

            srcLocation = infiles;
            // Children of the root, so the root folder's own name never appears in entry names;
            // listFiles gives null for a non-directory, and the resulting exception makes makeJar
            // return false.
            File[] files = f.listFiles();

            retFlag = processFiles(files, out, "");

            // Closing the jar stream also closes the buffered and file streams beneath it. It runs
            // even when processFiles returned false, so the result may be a partial jar.
            out.close();
            return retFlag;
        } catch (Exception e) {
            logger.error("Error making a jar file ! ", e);
            e.printStackTrace();
            closeQuietly(out);
            closeQuietly(dest);
            return false;
        }
    }

    /**
     * Used only on the failure path, where a second exception from close must not hide the first.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
                // already failing; nothing more to do
            }
        }
    }

    /**
     * Returns false as soon as any entry or subtree fails; entries written before that stay in the
     * stream.
     */
    public boolean processFiles(File[] files, JarOutputStream out, String parent) {
        String filename = null;
        byte[] data = new byte[BUFFER];
        int count;
        FileInputStream fi = null;
        BufferedInputStream origin = null;
        for (int i = 0; i < files.length; i++) {
            try {

                if (files[i].isDirectory()) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Adding Directory: " + parent + files[i].getName() + "/");
                    }
                    // Directory entries need a trailing "/" so jar readers treat them as folders.
                    JarEntry entry = new JarEntry(parent + files[i].getName() + "/");
                    out.putNextEntry(entry);
                    // The recursion extends the prefix, e.g. parent "a/" and folder "b" give
                    // "a/b/" for its children.
                    if (!processFiles(files[i].listFiles(), out, parent + files[i].getName() + "/")) {
                        return false;
                    }
                }
                if (files[i].isFile()) {
                    // With srcLocation "/src", parent "a/b/" and file "c.txt" this builds "/src" +
                    // separator + "a/b/c.txt", then turns each '/' into the platform separator.
                    filename = srcLocation + File.separator + parent + files[i].getName();
                    filename = filename.replace('/', File.separatorChar);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Adding File: " + filename);
                    }
                    fi = new FileInputStream(filename);
                    origin = new BufferedInputStream(fi, BUFFER);

                    JarEntry entry = new JarEntry(parent + files[i].getName());
                    out.putNextEntry(entry);
                    // Copies until read returns -1; count may be less than BUFFER on the last
                    // chunk, so only count bytes are written.
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }

                    origin.close();
                }

            } catch (Exception e) {
                logger.error("Error making a jar file ! ", e);
                return false;
            }
        }
        return true;
    }
}
