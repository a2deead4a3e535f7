/*
 * Stand-in for the platform's server, which can't be had. Not part of the plug-in: the store behind
 * the stand-in server's replies.
 */
package com.fennomex.stubs.server;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * What the stand-in server holds: the published resources, each one the data map it was published
 * with, keyed by (TYPE, ID) (the TYPE as its decimal text, or "PR" for products); the permissions
 * granted on them; and the fixed configuration: users, applications, menus and permissions.
 * <p>
 * {@link #load(File)} reads a data folder laid out as follows (every part optional):
 * <ul>
 * <li>{@code <TYPE>/<ID>.<ext>}: a resource published before the start; the file's bytes are its
 * RESOURCEDATA, its name without the last extension its ID. E.g. {@code 9/EXPR1.ser} (an expression: a
 * serialized Wrapper), {@code 26/Limits.xml} (an XML property file).</li>
 * <li>{@code <TYPE>/<ID>.fields}: more fields of that resource, as {@code KEY=value} text (a
 * {@code .properties} file), e.g. {@code 2/StartFatom.fields} gives the built-in step
 * {@code 2/StartFatom.asd} its INTERFACE_NAME.</li>
 * <li>{@code users.properties}: {@code name=password}.</li>
 * <li>{@code applications.properties}: {@code applicationId=version[,version...];category[,category...]}.</li>
 * <li>{@code menus.properties}: {@code menuId=name;applicationId;parentMenuId[,parentMenuId...]} (parent -1:
 * top level; no parent: a menu without links).</li>
 * <li>{@code permissions.properties}: {@code permissionId=name}.</li>
 * </ul>
 */
public class ResourceStore {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final Log LOG = LogFactory.getLog(ResourceStore.class.getName());

    /** extension of the files that hold a resource's other fields */
    private static final String FIELDS = ".fields";

    /** TYPE → ID → the data map of the resource */
    private final Map<String, Map<String, HashMap>> resources = new TreeMap<String, Map<String, HashMap>>();

    /** "TYPE/ID" → the permission ids granted on the resource */
    private final Map<String, ArrayList> grants = new HashMap<String, ArrayList>();

    private final Map<String, String> users = new HashMap<String, String>();

    private final TreeMap<String, String> applications = new TreeMap<String, String>();

    private final TreeMap<String, String> menus = new TreeMap<String, String>();

    private final TreeMap<String, String> permissions = new TreeMap<String, String>();

    /**
     * Reads the data folder (layout in the class comment).
     */
    public synchronized void load(File dir) throws IOException {
        File[] entries = dir.listFiles();
        if (entries == null) {
            throw new IOException("No data folder " + dir);
        }
        for (int i = 0; i < entries.length; i++) {
            File entry = entries[i];
            if (entry.isDirectory() && (entry.getName().matches("-?\\d+") || CommandProcessor.PRODUCT.equals(entry.getName()))) {
                loadResources(entry);
            }
        }
        putAll(users, read(new File(dir, "users.properties")));
        putAll(applications, read(new File(dir, "applications.properties")));
        putAll(menus, read(new File(dir, "menus.properties")));
        putAll(permissions, read(new File(dir, "permissions.properties")));
        LOG.info("Loaded " + dir + ": " + resources.size() + " resource types, " + users.size() + " users, "
                + applications.size() + " applications, " + menus.size() + " menus, " + permissions.size() + " permissions");
    }

    private void loadResources(File typeDir) throws IOException {
        String type = typeDir.getName();
        File[] files = typeDir.listFiles();
        List<File> fields = new ArrayList<File>();
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isFile()) {
                continue;
            }
            if (files[i].getName().endsWith(FIELDS)) {
                fields.add(files[i]);
            } else {
                resource(type, files[i]).put("RESOURCEDATA", Files.readAllBytes(files[i].toPath()));
            }
        }
        for (Iterator<File> it = fields.iterator(); it.hasNext();) {
            File file = it.next();
            Properties more = read(file);
            HashMap data = resource(type, file);
            for (Iterator<String> keys = more.stringPropertyNames().iterator(); keys.hasNext();) {
                String key = keys.next();
                data.put(key, more.getProperty(key));
            }
        }
    }

    /** The map of the resource a data file names, made when it isn't there yet. */
    private HashMap resource(String type, File file) {
        String name = file.getName();
        String id = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        HashMap data = get(type, id);
        if (data == null) {
            data = new HashMap();
            data.put("ID", id);
            data.put("BOID", id);
            if (!CommandProcessor.PRODUCT.equals(type)) {
                data.put("TYPE", Integer.valueOf(type));
            }
            data.put("DISPLAYNAME", id);
            put(type, id, data);
        }
        return data;
    }

    private static Properties read(File file) throws IOException {
        Properties properties = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
        return properties;
    }

    private static void putAll(Map<String, String> to, Properties from) {
        for (Iterator it = from.stringPropertyNames().iterator(); it.hasNext();) {
            String key = (String) it.next();
            to.put(key, from.getProperty(key).trim());
        }
    }

    /**
     * @return the data map of the resource, null when it isn't published
     */
    public synchronized HashMap get(String type, String id) {
        Map<String, HashMap> ofType = resources.get(type);
        return ofType == null || id == null ? null : ofType.get(id);
    }

    /**
     * Publishes the resource, replacing one with the same TYPE and ID.
     */
    public synchronized void put(String type, String id, HashMap data) {
        Map<String, HashMap> ofType = resources.get(type);
        if (ofType == null) {
            ofType = new TreeMap<String, HashMap>();
            resources.put(type, ofType);
        }
        ofType.put(id, data);
    }

    /**
     * Unpublishes the resource and forgets its permissions.
     *
     * @return its data map, null when it wasn't published
     */
    public synchronized HashMap remove(String type, String id) {
        Map<String, HashMap> ofType = resources.get(type);
        if (ofType == null || id == null) {
            return null;
        }
        grants.remove(type + "/" + id);
        return ofType.remove(id);
    }

    /**
     * @return the IDs of the published resources of the type, in ID order
     */
    public synchronized List<String> ids(String type) {
        Map<String, HashMap> ofType = resources.get(type);
        return ofType == null ? new ArrayList<String>() : new ArrayList<String>(ofType.keySet());
    }

    /**
     * @return the published TYPEs
     */
    public synchronized List<String> types() {
        return new ArrayList<String>(resources.keySet());
    }

    /**
     * Records the permissions granted on a resource.
     */
    public synchronized void grant(String type, String id, List permissionIds) {
        ArrayList granted = grants.get(type + "/" + id);
        if (granted == null) {
            granted = new ArrayList();
            grants.put(type + "/" + id, granted);
        }
        for (Iterator it = permissionIds.iterator(); it.hasNext();) {
            Object permission = it.next();
            if (!granted.contains(permission)) {
                granted.add(permission);
            }
        }
    }

    /**
     * Adds a user who may log in.
     */
    public synchronized void addUser(String name, String password) {
        users.put(name, password);
    }

    /**
     * @return true when the user is configured with this password
     */
    public synchronized boolean isUser(String name, String password) {
        return name != null && password != null && password.equals(users.get(name));
    }

    /**
     * @return application id → "version[,version...];category[,category...]", in id order
     */
    public synchronized TreeMap<String, String> getApplications() {
        return new TreeMap<String, String>(applications);
    }

    /**
     * @return menu id → "name;applicationId;parent[,parent...]", in id order
     */
    public synchronized TreeMap<String, String> getMenus() {
        return new TreeMap<String, String>(menus);
    }

    /**
     * @return permission id → name, in id order
     */
    public synchronized TreeMap<String, String> getPermissions() {
        return new TreeMap<String, String>(permissions);
    }
}
