/*
 * Searches the metadata graph of a business process diagram for leaf values that pass up to three
 * substring filters: on the value, on the key name and on the path above it. traverse walks each
 * fatom node of the diagram; displaytraverseMetaData descends containers and checks leaves, and
 * for each leaf handleGenericObject calls its public no-argument getters and feeds their results
 * back into displaytraverseMetaData. Matching leaves are printed and counted, and each call builds
 * a nested Hashtable holding only the branches that lead to a match. doneMap is shared by these
 * three methods and stops repeated descent.
 */
package com.fennomex.support.tools.bpd;

import com.fennomex.bankfusion.bpdesigner.model.BPDiagram;
import com.fennomex.bankfusion.bpdesigner.model.GraphFatom;
import com.fennomex.bankfusion.core.MetaData;
import com.fennomex.bankfusion.core.MetaDataEnum;
import com.fennomex.bankfusion.core.Wrapper;

import java.lang.reflect.Method;
import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TraverseBPDiagram {

    private static final transient Log LOG = LogFactory.getLog(TraverseBPDiagram.class.getName());

    /**
     * Keys are ObjectWrapper instances of containers already visited and of plain objects whose
     * getters are being walked. The map is cleared at the start of each traverse, so repeats are
     * suppressed only within one diagram.
     */
    private HashMap doneMap = new HashMap();

    /**
     * "*" means the filter is off; the matching has* flags below are set from this in the
     * constructor.
     */
    private String filterKey = "*";

    private String filterValue = "*";

    private String filterParent = "*";

    private boolean hasFilterKey = true;

    private boolean hasFilterValue = true;

    private boolean hasFilterParent = true;

    /**
     * Incremented once per printed leaf and never reset, so it totals all traverse calls on this
     * instance.
     */
    private long numberofhits = 0;

    /**
     * Only the exact string "*" turns a filter off; any other value, including an empty string,
     * turns it on.
     */
    public TraverseBPDiagram(String filterKey, String filterValue, String filterParent) {
        super();
        this.filterKey = filterKey;
        this.filterValue = filterValue;
        this.filterParent = filterParent;

        this.hasFilterKey = true;
        this.hasFilterValue = true;
        this.hasFilterParent = true;

        if (filterKey.equals("*")) {
            this.hasFilterKey = false;
        }
        if (filterValue.equals("*")) {
            this.hasFilterValue = false;
        }
        if (filterParent.equals("*")) {
            this.hasFilterParent = false;
        }

    }

    /**
     * bpID starts every printed path. The result maps each fatom name to its match tree; fatoms
     * without a match are left out, and two fatoms with the same name share one entry, the later
     * one replacing the earlier.
     */
    public Hashtable traverse(String bpID, Object object) {
        this.doneMap.clear();
        BPDiagram bpDiagram = (BPDiagram) object;
        ArrayList chList = bpDiagram.getChildren();
        Hashtable rootHash = new Hashtable();
        for (int i = 0; i < chList.size(); i++) {
            Object obj = chList.get(i);
            if (obj instanceof GraphFatom) {
                GraphFatom graphFatom = (GraphFatom) chList.get(i);
                Wrapper bpStepWpr = graphFatom.getBpStep();
                // Property "023" of the step is used as the fatom wrapper; a null value would fail
                // at getName.
                Wrapper fatomWrapper = (Wrapper) bpStepWpr.getProperty("023");
                Hashtable parentHash = new Hashtable();
                boolean found = displaytraverseMetaData(bpID, fatomWrapper.getName(), fatomWrapper,
                        parentHash);
                if (found)
                    rootHash.put(fatomWrapper.getName(), parentHash);
            }
        }
        return rootHash;
    }

    /**
     * Debugging only
     * 
     * This function traverses the MetaData of the fatums
     * and uses generic reflections to prepare a debug
     * capable program flow.
     * 
     * The results are output to System Out
     * 
     * @param prefix
     * @param name
     * @param obj
     */
    public boolean displaytraverseMetaData(String prefix, String name, Object obj, Hashtable parentHash) {
        boolean found = false;
        // Keys "017" and "026" are skipped together with everything below them; the check uses the
        // raw key before it is turned into a description.
        if (obj == null || name.equals("017")
                || name.equals("026")) {
            //recursion terminates here for leaf nodes (which are null)
            return found;
        }
        name = getMetaDesc(name);
        // Maps and collections other than Hashtable, ArrayList and Vector, such as a HashMap, are
        // recorded here but then reach the final else branch and are matched as a leaf by their
        // toString.
        if (obj instanceof Collection || obj instanceof Map || obj instanceof MetaData
                || obj.getClass().isArray()) {
            // check memory only if needed
            ObjectWrapper ow = new ObjectWrapper(obj);
            if (this.doneMap.containsKey(ow)) {
                // multiple references are not followed again
                return found;
            }
            this.doneMap.put(ow, null);
        }
        if (obj instanceof Hashtable) {
            Hashtable hash = (Hashtable) obj;
            Enumeration keys = hash.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Object value = hash.get(key);
                Hashtable newParentHash = new Hashtable();
                boolean returnValue = displaytraverseMetaData(prefix + "->" + name, key.toString(),
                        value, newParentHash);
                if (returnValue) {
                    found = true;
                    // A child tree is kept only when something below it matched, so the result
                    // holds no empty branches.
                    parentHash.put(getMetaDesc(key.toString()), newParentHash);
                }

            }
        } else if (obj instanceof ArrayList) {
            ArrayList list = (ArrayList) obj;
            for (int i = 0; i < list.size(); i++) {
                String key = "[" + i + "]";//NON-NLS-1$ //$NON-NLS-1$
                Object value = list.get(i);
                Hashtable newParentHash = new Hashtable();
                boolean returnValue = displaytraverseMetaData(prefix + "->" + name, key.toString(),
                        value, newParentHash);
                if (returnValue) {
                    found = true;
                    parentHash.put(key, newParentHash);

                }

            }
        } else if (obj instanceof Vector) {
            Vector vect = (Vector) obj;
            for (int i = 0; i < vect.size(); i++) {
                String key = "[" + i + "]";//$NON-NLS-1$ //NON-NLS-1$
                Object value = vect.get(i);
                Hashtable newParentHash = new Hashtable();
                boolean returnValue = displaytraverseMetaData(prefix + "->" + name, key.toString(),
                        value, newParentHash);
                if (returnValue) {
                    found = true;
                    parentHash.put(key, newParentHash);
                }

            }

        } else if (obj.getClass().isArray()) {
            Class clazz = obj.getClass().getComponentType();
            // Arrays of primitives such as int[] yield nothing: they are neither descended nor
            // checked as leaves.
            if (!clazz.isPrimitive()) {
                Object[] values = (Object[]) obj;
                for (int i = 0; i < values.length; i++) {
                    Object value = values[i];
                    String key = "[" + i + "]";//$NON-NLS-1$ //NON-NLS-1$
                    Hashtable newParentHash = new Hashtable();
                    boolean returnValue = displaytraverseMetaData(prefix + "->" + name,
                            key.toString(), value, newParentHash);
                    if (returnValue) {
                        found = true;
                        parentHash.put(key, newParentHash);
                    }

                }

            }
        } else if (obj instanceof MetaData) {
            MetaData metaData = (MetaData) obj;
            Enumeration enumeration = metaData.getMetaData().keys();
            while (enumeration.hasMoreElements()) {
                Object key = enumeration.nextElement();
                Object value = metaData.getProperty((String) key);
                Hashtable newParentHash = new Hashtable();
                boolean returnValue = displaytraverseMetaData(prefix + "->" + name, key.toString(),
                        value, newParentHash);
                if (returnValue) {
                    found = true;
                    parentHash.put(getMetaDesc(key.toString()), newParentHash);
                }

            }

        } else {
            String objStr = getStringOfObject(obj);
            boolean printFlag = true;
            // Checks run in this order and the first failure wins. An empty filterValue matches
            // only leaves whose string is empty; otherwise the value must contain it, e.g. filter
            // "AB" passes "xABy". The key filter tests the described name, and the parent filter
            // tests the whole path, e.g. "BP1->Fatom->...".
            if (this.hasFilterValue && (this.filterValue.length() == 0 ? objStr.length() != 0
                    : objStr.indexOf(this.filterValue) <= -1)) {
                printFlag = false;
            } else if (this.hasFilterKey && name.indexOf(this.filterKey) <= -1) {
                printFlag = false;
            } else if (this.hasFilterParent && prefix.indexOf(this.filterParent) <= -1) {
                printFlag = false;
            }
            if (printFlag) {
                System.out.println(prefix + "->" + name + " <::>" + objStr);//$NON-NLS-1$ //NON-NLS-1$
                parentHash.put(getMetaDesc(name), objStr);
                found = true;
                this.numberofhits++;
            } // if printflag
            // Getters are walked even when the leaf itself did not match, so a match can come from
            // a getter result alone.
            found = handleGenericObject(prefix + "Methods->", name, obj, parentHash) || found;
        }
        return found;
    }// end of function

    private boolean handleGenericObject(String prefix, String name, Object obj, Hashtable parentHash) {
        boolean found = false;
        // If unmarshalling fails, the MarshalledObject itself is walked instead.
        if (obj instanceof MarshalledObject) {
            try {
                obj = ((MarshalledObject) obj).get();
            } catch (Exception exe) {
                LOG.error(exe.getCause());
            }
        }
        // Any class whose name starts with "java", which includes javax and every JDK type, is not
        // walked.
        if (obj.getClass().getName().startsWith("java")) {//$NON-NLS-1$
            return false;
        }
        // An object whose getters are being walked is not walked again further down the same path.
        ObjectWrapper ow = new ObjectWrapper(obj);
        // Maps and collections are left out here; displaytraverseMetaData has already recorded
        // them.
        boolean walking = !(obj instanceof Collection || obj instanceof Map);
        if (walking) {
            if (this.doneMap.containsKey(ow)) {
                return false;
            }
            this.doneMap.put(ow, null);
        }
        // getMethods also returns inherited public methods, so getClass() is called too and its
        // Class result is checked as a leaf, which can match on the class name.
        Method[] methods = obj.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {

            if (methods[i].getName().startsWith("get") && methods[i].getParameterTypes().length == 0) //$NON-NLS-1$
            {
                Method method = methods[i];
                Object value = null;
                try {
                    // If a getter throws, the failure is logged and the loop goes on with the next
                    // getter.
                    value = method.invoke(obj);
                    String key = method.getName() + "()";//$NON-NLS-1$
                    Hashtable newParentHash = new Hashtable();
                    boolean returnValue = displaytraverseMetaData(prefix + "->" + name, key, value,
                            newParentHash);
                    if (returnValue) {
                        found = true;
                        parentHash.put(key.toString(), newParentHash);
                    }

                } catch (UnsupportedOperationException uoe) {
                    LOG.error(uoe.getCause());
                } catch (Exception e) {
                    LOG.error("Error invoking method " + method.getName() + " on type "
                            + obj.getClass().getName()); //NON-NLS-1$

                }

            }
        }
        if (walking) {
            // Removing the entry lets the same object be walked again from another branch; only
            // its ancestors on the current path block it.
            this.doneMap.remove(ow);
        }
        return found;
    }

    /**
     * Returns the object's toString, or "Null Value" when that is null; a null object throws
     * NullPointerException.
     */
    public static String getStringOfObject(final Object object) {
        String value = object.toString();
        if (value == null) {
            return "Null Value"; //NON-NLS-1$
        }
        return value;
    }

    /**
     * Looks up the key's MetaDataEnum description and keeps the raw key when the lookup gives
     * "UNKNOWN".
     */
    private static String getMetaDesc(String name) {
        String sKey = MetaDataEnum.getMetaDataDesc(name);
        if (sKey.equals("UNKNOWN")) {
            return name;
        } else {
            return sKey;
        }
    }

    public long getNumberofhits() {
        return this.numberofhits;
    }
}
