package com.oblatro.bankfusion.subsystem.dbloader;

import com.oblatro.bankfusion.common.exception.BankFusionException;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The DB loader's export: reads the list of artefacts in
 * {@code <configLocation>/conf/dbloader/export/Resources.xml} (system property configLocation),
 * fetches each one as published from the server (command 43 by ID and TYPE), and writes it beside the
 * list as {@code <name><type>}, e.g. {@code Account.bod}, in the form of the workbench file: a
 * published text (a BO descriptor) as its text in UTF-8, other resource data as the bytes published.
 * A microflow is published (command 7) as its process info and class code, which hold no diagram:
 * its {@code .bfg} is the workspace file of that name, written once the server holds the microflow.
 */
public class DBLoaderExportController {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final transient Log LOG = LogFactory.getLog(DBLoaderExportController.class.getName());

    /** the namespace of the export list */
    public static final String EXPORT_NAMESPACE = "http://www.example.org/ExportResource";

    /** the folder of the export list and the exported files, relative to the configuration location */
    public static final String EXPORT_FOLDER = "conf/dbloader/export";

    /** the export list */
    public static final String RESOURCES_FILE = "Resources.xml";

    private static final int GET_RESOURCE_COMMAND = 43;

    /** the type of a microflow in the export list */
    private static final String MICROFLOW = ".bfg";

    private final File exportFolder;

    private DBLoaderExportController(File exportFolder) {
        this.exportFolder = exportFolder;
    }

    /**
     * Runs the export.
     *
     * @param args {@code args[0]} "true" when run as a program of its own: then it ends the Java
     *            process when done, with exit status 1 if the export failed; "false" (or none) when
     *            called from a running program, which then gets the failure as a BankFusionException
     */
    public static void main(String[] args) {
        boolean ownProcess = args != null && args.length > 0 && Boolean.valueOf(args[0].trim()).booleanValue();
        int status = 0;
        try {
            String configLocation = System.getProperty("configLocation");
            if (configLocation == null || configLocation.trim().length() == 0) {
                throw new BankFusionException(new IllegalStateException("The configuration location (configLocation) is not set"));
            }
            new DBLoaderExportController(new File(configLocation, EXPORT_FOLDER)).export();
        } catch (RuntimeException e) {
            LOG.error("Export failed: " + e.getMessage(), e);
            if (!ownProcess) {
                throw e;
            }
            status = 1;
        }
        if (ownProcess) {
            System.exit(status);
        }
    }

    private void export() {
        List resources = readResources(new File(exportFolder, RESOURCES_FILE));
        if (resources.isEmpty()) {
            LOG.info("Nothing to export");
            return;
        }
        if (!BpdesignerPlugin.connectToServer(false)) {
            throw new BankFusionException(new IllegalStateException("Not connected to the server"));
        }
        MessagingManager messagingManager = MessagingManager.getInstance();
        StringBuffer failures = new StringBuffer();
        int failureNumber = 0;
        int exported = 0;
        for (Iterator it = resources.iterator(); it.hasNext();) {
            String[] resource = (String[]) it.next();
            String name = resource[0];
            String fileName = name + resource[1];
            try {
                Object data = fetch(messagingManager, name, Integer.parseInt(resource[2]));
                if (MICROFLOW.equals(resource[1]) && !(data instanceof byte[])) {
                    data = readWorkbenchFile(fileName);
                }
                write(new File(exportFolder, fileName), data);
                exported++;
            } catch (RuntimeException e) {
                LOG.error("Can't export " + fileName + ": " + e.getMessage());
                if (failureNumber == 0 && e instanceof com.fennomex.bankfusion.core.BankFusionException) {
                    failureNumber = ((com.fennomex.bankfusion.core.BankFusionException) e).getMessageNumber();
                }
                failures.append(failures.length() == 0 ? "" : ", ").append(fileName).append(" (").append(e.getMessage())
                        .append(')');
            } catch (IOException e) {
                throw new BankFusionException(e);
            }
        }
        LOG.info("Exported " + exported + " of " + resources.size() + " artefacts to " + exportFolder);
        if (failures.length() > 0) {
            throw new BankFusionException(failureNumber, "Not exported: " + failures);
        }
    }

    /**
     * @return one String[] {name, type (the extension with its dot), artefact type number} per
     *         {@code tns:resource}
     */
    private static List readResources(File resourcesFile) {
        ArrayList resources = new ArrayList();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(resourcesFile).getDocumentElement();
            NodeList nodes = root.getElementsByTagNameNS(EXPORT_NAMESPACE, "resource");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element resource = (Element) nodes.item(i);
                resources.add(new String[] { child(resource, "name"), child(resource, "type"),
                        child(resource, "artefactType") });
            }
        } catch (Exception e) {
            throw new BankFusionException(e);
        }
        return resources;
    }

    private static String child(Element resource, String name) {
        NodeList nodes = resource.getElementsByTagNameNS(EXPORT_NAMESPACE, name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    /**
     * @return the published resource data of the artefact
     */
    private static Object fetch(MessagingManager messagingManager, String id, int type) {
        CommandHelper command = new CommandHelper(GET_RESOURCE_COMMAND);
        command.getData().put("ID", id);
        command.getData().put("TYPE", Integer.valueOf(type));
        Object reply = messagingManager.executeCommandSync(command);
        if (reply instanceof com.fennomex.bankfusion.core.BankFusionException) {
            throw (com.fennomex.bankfusion.core.BankFusionException) reply;
        }
        Object data = reply instanceof Map ? ((Map) reply).get("RESOURCEDATA") : null;
        if (data == null) {
            throw new BankFusionException(-2633, id + " is not published");
        }
        return data;
    }

    /**
     * @return the bytes of the first workspace file of that name
     */
    private static byte[] readWorkbenchFile(final String fileName) throws IOException {
        final IFile[] found = new IFile[1];
        try {
            ResourcesPlugin.getWorkspace().getRoot().accept(new IResourceProxyVisitor() {
                public boolean visit(IResourceProxy proxy) {
                    if (found[0] == null && proxy.getType() == IResource.FILE && proxy.getName().equals(fileName)) {
                        found[0] = (IFile) proxy.requestResource();
                    }
                    return found[0] == null;
                }
            }, IResource.NONE);
            if (found[0] == null) {
                throw new BankFusionException(new FileNotFoundException(fileName + " is not in the workspace"));
            }
            InputStream in = found[0].getContents(true);
            try {
                return IOUtils.toByteArray(in);
            } finally {
                in.close();
            }
        } catch (CoreException e) {
            throw new BankFusionException(e);
        }
    }

    private static void write(File file, Object data) throws IOException {
        byte[] bytes;
        if (data instanceof byte[]) {
            bytes = (byte[]) data;
            String text = readSerialisedText(bytes);
            if (text != null) {
                bytes = text.getBytes("UTF-8");
            }
        } else {
            ByteArrayOutputStream serialised = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(serialised);
            out.writeObject(data);
            out.close();
            bytes = serialised.toByteArray();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /**
     * @return the String the bytes hold when they are a Java-serialised String (as a published BO
     *         descriptor is), else null
     */
    private static String readSerialisedText(byte[] bytes) {
        // stream magic 0xACED, version 5, then TC_STRING (0x74) or TC_LONGSTRING (0x7C)
        if (bytes.length < 5 || (bytes[0] & 0xFF) != 0xAC || (bytes[1] & 0xFF) != 0xED || bytes[2] != 0 || bytes[3] != 5
                || (bytes[4] != 0x74 && bytes[4] != 0x7C)) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException(desc.getName(), "only a String is expected");
                }
            };
            try {
                return (String) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
