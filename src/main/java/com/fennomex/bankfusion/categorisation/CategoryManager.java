package com.fennomex.bankfusion.categorisation;

import com.fennomex.bankfusion.utils.Tracer;
import com.oblatro.bankfusion.common.runtimeworkbench.ArtefactDT;
import com.oblatro.bankfusion.common.runtimeworkbench.CategoryDT;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;

/**
 * The catalogue of categories and of the published artefacts filed under them (each category's
 * artefact list). Categories form a tree below root categories (parent id "-1"). The mandatory root
 * "Artefact Types" has one child per kind of artefact; publish dialogs file every artefact under the
 * child of its kind. Users add their own categories below the other root. The catalogue is kept in
 * categories.properties in the plug-in's state folder (in memory only when the platform is not
 * running).
 */
public class CategoryManager {

    public static final String cvsRevision = "$Revision: 1.1 $";
    static {
        Tracer.register(cvsRevision);
    }

    private static final Log LOG = LogFactory.getLog(CategoryManager.class.getName());

    /** The kinds of artefact, the children of the mandatory root. */
    private static final String[] ARTEFACT_TYPES = { "Microflow", "Step", "BO", "Feature", "Filter", "AttributeType",
            "Relationship", "CompositeBO", "Expression", "ByteStream Messages", "XML Messages", "WSDL Messages",
            "EMAIL Messages", "Rule", "Generic Artefact", "Product" };

    private static final String CATEGORY_KEY = "category.";

    private static final String ARTEFACT_KEY = "artefact.";

    private static CategoryManager instance;

    /** the root categories */
    private final ArrayList roots = new ArrayList();

    /** category id (as text) → category */
    private final Map categories = new HashMap();

    private int lastId;

    private final File store;

    /** the file exists but could not be read; it is then not overwritten */
    private boolean unreadable;

    private CategoryManager(File store) {
        this.store = store;
    }

    /**
     * @return the catalogue, read from its file on first use
     */
    public static synchronized CategoryManager getInstance() {
        if (instance == null) {
            File store = null;
            if (Platform.isRunning()) {
                store = Platform.getStateLocation(Platform.getBundle("com.fennomex.framework.pde")).append("categories.properties").toFile();
            }
            instance = new CategoryManager(store);
            instance.load();
        }
        return instance;
    }

    /**
     * @return the root categories (CategoryDT); their children are in their category lists
     */
    public synchronized ArrayList getCategoryList() {
        return roots;
    }

    /**
     * @return the categories (CategoryDT) the artefact is filed under; empty if none
     */
    public synchronized ArrayList getLinkedCategories(String artefactId) {
        ArrayList linked = new ArrayList();
        for (Iterator iter = categories.values().iterator(); iter.hasNext();) {
            CategoryDT category = (CategoryDT) iter.next();
            if (indexOf(category, artefactId) >= 0) {
                linked.add(category);
            }
        }
        return linked;
    }

    /**
     * @return the position of the artefact in the category's artefact list, -1 if it is not there
     */
    private static int indexOf(CategoryDT category, String artefactId) {
        ArrayList artefacts = category.getArtefactList();
        for (int i = 0; i < artefacts.size(); i++) {
            if (((ArtefactDT) artefacts.get(i)).getId().equals(artefactId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Files a published artefact under the given categories, replacing where it was filed before.
     *
     * @param categoryIds ids (as text) of categories; unknown ids are left out, null means none
     */
    public synchronized void addArtefactToCategories(ArtefactDT artefact, ArrayList categoryIds) {
        remove(artefact.getId());
        for (int i = 0; categoryIds != null && i < categoryIds.size(); i++) {
            CategoryDT category = (CategoryDT) categories.get(String.valueOf(categoryIds.get(i)));
            if (category != null && indexOf(category, artefact.getId()) < 0) {
                category.getArtefactList().add(artefact);
            }
        }
        save();
    }

    /**
     * Takes an un-published artefact out of every category.
     */
    public synchronized void deleteArtefactsfromCategories(String artefactId) {
        if (remove(artefactId)) {
            save();
        }
    }

    private boolean remove(String artefactId) {
        boolean removed = false;
        for (Iterator iter = categories.values().iterator(); iter.hasNext();) {
            CategoryDT category = (CategoryDT) iter.next();
            int index = indexOf(category, artefactId);
            if (index >= 0) {
                category.getArtefactList().remove(index);
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Adds a category below another one.
     *
     * @return the new category
     */
    public synchronized CategoryDT addCategory(CategoryDT parent, String displayName) {
        CategoryDT category = add(++lastId, displayName, String.valueOf(parent.getId()), false);
        save();
        return category;
    }

    /**
     * Removes a category and the categories below it, with what is filed there; the artefacts stay
     * filed under their other categories.
     */
    public synchronized void deleteCategory(CategoryDT category) {
        CategoryDT parent = (CategoryDT) categories.get(category.getParentId());
        if (parent != null) {
            parent.getCategoryList().remove(category);
        } else {
            roots.remove(category);
        }
        forget(category);
        save();
    }

    private void forget(CategoryDT category) {
        categories.remove(String.valueOf(category.getId()));
        ArrayList children = category.getCategoryList();
        for (int i = 0; i < children.size(); i++) {
            forget((CategoryDT) children.get(i));
        }
    }

    /**
     * Reads the catalogue from its file, or starts the default one: the mandatory root with a child
     * per kind of artefact and an empty root for users' categories.
     */
    private void load() {
        Properties saved = new Properties();
        if (store != null && store.isFile()) {
            try (InputStream in = new FileInputStream(store)) {
                saved.load(in);
            } catch (IOException e) {
                LOG.error("Cannot read the categories from " + store, e);
                unreadable = true;
            }
        }
        if (saved.isEmpty()) {
            CategoryDT types = add(++lastId, "Artefact Types", CategoryDT.ROOT_PARENT_ID, true);
            for (int i = 0; i < ARTEFACT_TYPES.length; i++) {
                add(++lastId, ARTEFACT_TYPES[i], String.valueOf(types.getId()), true);
            }
            add(++lastId, "Categories", CategoryDT.ROOT_PARENT_ID, false);
            return;
        }
        // categories in id order, so that every parent exists before its children
        TreeMap byId = new TreeMap();
        TreeMap artefacts = new TreeMap();
        for (Iterator iter = saved.stringPropertyNames().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            if (key.startsWith(CATEGORY_KEY)) {
                byId.put(Integer.valueOf(key.substring(CATEGORY_KEY.length())), saved.getProperty(key));
            } else if (key.startsWith(ARTEFACT_KEY)) {
                String[] place = key.substring(ARTEFACT_KEY.length()).split("\\.");
                artefacts.put(place[0] + "." + String.format("%010d", Integer.valueOf(place[1])), saved.getProperty(key));
            }
        }
        for (Iterator iter = byId.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            int id = ((Integer) entry.getKey()).intValue();
            // parent id|mandatory|display name
            String[] fields = ((String) entry.getValue()).split("\\|", 3);
            add(id, fields[2], fields[0], Boolean.parseBoolean(fields[1]));
            lastId = Math.max(lastId, id);
        }
        for (Iterator iter = artefacts.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            // key: category id.position; value: type|artefact id|display name
            CategoryDT category = (CategoryDT) categories.get(((String) entry.getKey()).split("\\.")[0]);
            String[] fields = ((String) entry.getValue()).split("\\|", 3);
            if (category != null) {
                category.getArtefactList().add(new ArtefactDT(fields[2], fields[1], "null".equals(fields[0]) ? null : Integer.valueOf(fields[0])));
            }
        }
    }

    private CategoryDT add(int id, String displayName, String parentId, boolean mandatory) {
        CategoryDT category = new CategoryDT(id, displayName, parentId, mandatory);
        CategoryDT parent = (CategoryDT) categories.get(parentId);
        if (parent != null) {
            parent.getCategoryList().add(category);
        } else {
            roots.add(category);
        }
        categories.put(String.valueOf(id), category);
        return category;
    }

    /**
     * Writes the catalogue to its file; without a file (platform not running), or when the file could
     * not be read, it stays in memory.
     */
    private void save() {
        if (store == null || unreadable) {
            return;
        }
        Properties saved = new Properties();
        for (Iterator iter = categories.values().iterator(); iter.hasNext();) {
            CategoryDT category = (CategoryDT) iter.next();
            saved.setProperty(CATEGORY_KEY + category.getId(),
                    category.getParentId() + "|" + category.isMandatory() + "|" + category.getDisplayName());
            ArrayList artefacts = category.getArtefactList();
            for (int i = 0; i < artefacts.size(); i++) {
                ArtefactDT artefact = (ArtefactDT) artefacts.get(i);
                saved.setProperty(ARTEFACT_KEY + category.getId() + "." + i,
                        artefact.getType() + "|" + artefact.getId() + "|" + artefact.getName());
            }
        }
        store.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(store)) {
            saved.store(out, "Categories and the artefacts filed under them");
        } catch (IOException e) {
            LOG.error("Cannot save the categories to " + store, e);
        }
    }
}
