package com.fennomex.bankfusion.utils;

import com.fennomex.bankfusion.bpdesigner.model.BPDiagram;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads and writes microflow diagrams (<code>.bfg</code> files: a {@link BPDiagram} written with
 * ObjectOutputStream) outside the Eclipse workspace, one file at a time: each file path has a
 * diagram registered for it (the last one read or written), which is also the object that reads
 * of that file synchronise on.
 */
public class BPDiagramSyncObject {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final Log LOG = LogFactory.getLog(BPDiagramSyncObject.class.getName());

    /** file extension of diagram files */
    private static final String BFG = ".bfg";

    /** canonical file path to the diagram registered for it */
    private static final Map<String, BPDiagram> DIAGRAMS = new HashMap<String, BPDiagram>();

    private BPDiagramSyncObject() {
    }

    /**
     * @param path the path of a diagram file
     * @return the diagram registered for the file: the last one read from or written to it, or,
     *         before that, a new empty diagram whose publish id is the file name without
     *         ".bfg" (registered from then on)
     */
    public static synchronized BPDiagram getBPDiagram(String path) {
        String key = key(path);
        BPDiagram diagram = DIAGRAMS.get(key);
        if (diagram == null) {
            diagram = new BPDiagram();
            String name = new File(path).getName();
            if (name.endsWith(BFG)) {
                name = name.substring(0, name.length() - BFG.length());
            }
            diagram.setPropertyValue(BPDiagram.PUBLISH_ID, name);
            DIAGRAMS.put(key, diagram);
        }
        return diagram;
    }

    /**
     * Reads the object held by a diagram file. Reads synchronise on the diagram registered for
     * the file, so one file is read by one thread at a time. A diagram read becomes the
     * registered diagram of the file.
     *
     * @param in the file's contents; not closed here
     * @param current the diagram registered for the file ({@link #getBPDiagram(String)})
     * @param path the path of the file
     * @return the object read: a BPDiagram for a diagram file
     * @throws IOException when the stream can't be read or holds no serialized object (a
     *         StreamCorruptedException for EMF based files)
     * @throws ClassNotFoundException when a class of the serialized object is unknown
     */
    public static Object readBpDiagram(InputStream in, BPDiagram current, String path) throws IOException,
            ClassNotFoundException {
        synchronized (current) {
            Object obj = new ObjectInputStream(in).readObject();
            if (obj instanceof BPDiagram) {
                register(path, (BPDiagram) obj);
            } else if (LOG.isDebugEnabled()) {
                LOG.debug(path + " holds no diagram but a " + (obj == null ? null : obj.getClass().getName()));
            }
            return obj;
        }
    }

    /**
     * Writes a diagram to a file (creating its folder if needed) with a version one higher than
     * before, so code generated from an earlier state is seen as outdated. The diagram becomes
     * the registered diagram of the file.
     *
     * @param diagram the diagram to save
     * @param path the path of the file
     * @throws IOException when the file can't be written
     */
    public static void writeBpDiagram(BPDiagram diagram, String path) throws IOException {
        synchronized (diagram) {
            Object version = diagram.getPropertyValue(BPDiagram.VERSION);
            long next = version instanceof Number ? ((Number) version).longValue() + 1 : 1L;
            diagram.setPropertyValue(BPDiagram.VERSION, Long.valueOf(next));
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(out);
                oos.writeObject(diagram);
                oos.flush();
            } finally {
                out.close();
            }
            register(path, diagram);
        }
    }

    /**
     * A deep copy of a serializable object, made by writing it and reading it back: objects it
     * refers to more than once are shared in the copy as in the original.
     *
     * @throws IllegalArgumentException when the object or something it holds can't be copied
     */
    public static Object copy(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bytes);
            oos.writeObject(object);
            oos.close();
            InputStream in = new ByteArrayInputStream(bytes.toByteArray());
            return new ObjectInputStream(in).readObject();
        } catch (IOException e) {
            throw new IllegalArgumentException("Can not copy " + object + ": " + e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Can not copy " + object + ": " + e.getMessage(), e);
        }
    }

    private static synchronized void register(String path, BPDiagram diagram) {
        DIAGRAMS.put(key(path), diagram);
    }

    private static String key(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            return new File(path).getAbsolutePath();
        }
    }
}
