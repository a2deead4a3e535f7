package com.fennomex.bankfusion.registry;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of {@link RegistryItem}s read from an XML file by Castor (the mapping files
 * config/resourcesDefaults_mapping.xml and config/GenericArtefactDefaultsMapping.xml bind its
 * items), looked up by id.
 */
public class Registry implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private final List items = new ArrayList();

    public Registry() {
    }

    /**
     * @return the items in file order
     */
    public List getItems() {
        return items;
    }

    /**
     * Adds an item (called by Castor for each item element).
     */
    public void addItem(RegistryItem item) {
        items.add(item);
    }

    /**
     * @return a new map of the items by id, in file order; of items with the same id the last wins
     */
    public Map getMap() {
        Map map = new LinkedHashMap();
        for (Iterator it = items.iterator(); it.hasNext();) {
            RegistryItem item = (RegistryItem) it.next();
            map.put(item.getId(), item);
        }
        return map;
    }
}
