/*
 * Keeps one shared set of usage counters for fatom classes, fatom metadata property keys and
 * attribute metadata property keys. Each counter table is a Hashtable from a name to an Integer
 * count, filled through the three add methods and written to standard output by printStats. The
 * single instance is built in a static initializer and reached through getSyncStats, so counts
 * from every caller in the JVM build up in the same tables until resetStats replaces them.
 */
package com.fennomex.support.tools.bpd;

import com.fennomex.bankfusion.utils.Tracer;

import java.util.Enumeration;
import java.util.Hashtable;

public class SyncStats {

    public static final String cvsRevision = "$Revision: 1.4 $";

    static {
        Tracer.register(cvsRevision);
    }

    /**
     * The only instance; created at 327 and handed out by getSyncStats.
     */
    private static SyncStats stat;

    /**
     * Fatom class name to the number of addFatomStat calls made with it.
     */
    private Hashtable fatomsStat;

    /**
     * Fatom metadata property key to the number of addFatomMetaDataStat calls made with it.
     */
    private Hashtable fatomMetaDataStat;

    /**
     * Attribute metadata property key to the number of addAttributeMetaDataStat calls made with
     * it.
     */
    private Hashtable attributeMetaData;

    static {
        stat = new SyncStats();
    }

    /**
     * Private, so the static initializer makes the only instance; resetStats gives it empty
     * tables.
     */
    private SyncStats() {
        super();
        resetStats();
    }

    public static SyncStats getSyncStats() {
        return stat;
    }

    /**
     * Swaps in three new empty tables, so all earlier counts are dropped.
     */
    public void resetStats() {
        this.fatomsStat = new Hashtable();
        this.fatomMetaDataStat = new Hashtable();
        this.attributeMetaData = new Hashtable();
    }

    /**
     * Starts the count of the fatom class at 1 on first use,
     * otherwise it increments the count by 1
     */
    public void addFatomStat(String fatomClassName) {
        // Example: the first call with "X" finds null and stores 1; a second call finds 1 and
        // stores 2. A null name throws NullPointerException, because Hashtable rejects null keys.
        Integer fatomName = (Integer) this.fatomsStat.get(fatomClassName);
        if (fatomName != null) {
            this.fatomsStat.put(fatomClassName, new Integer(fatomName.intValue() + 1));
        } else {
            this.fatomsStat.put(fatomClassName, new Integer(1));
        }
    }

    /**
     * Starts the count of the fatom property at 1 on first use,
     * otherwise it increments the count by 1
     */
    public void addFatomMetaDataStat(String propertyForFatom) {
        Integer fatomMetaData = (Integer) this.fatomMetaDataStat.get(propertyForFatom);
        if (fatomMetaData != null) {
            this.fatomMetaDataStat.put(propertyForFatom, new Integer(fatomMetaData.intValue() + 1));
        } else {
            this.fatomMetaDataStat.put(propertyForFatom, new Integer(1));
        }
    }

    /**
     * Starts the count of the attribute property at 1 on first use,
     * otherwise it increments the count by 1
     */
    public void addAttributeMetaDataStat(String attributeProerty) {
        Integer attributeMetaDataIntValue = (Integer) this.attributeMetaData.get(attributeProerty);
        if (attributeMetaDataIntValue != null) {
            this.attributeMetaData.put(attributeProerty, new Integer(attributeMetaDataIntValue
                    .intValue() + 1));
        } else {
            this.attributeMetaData.put(attributeProerty, new Integer(1));
        }
    }

    /**
     * Prints three sections, each a header and then one name and count row per entry, in Hashtable
     * enumeration order, which is neither sorted nor insertion order; an empty table prints only
     * its header.
     */
    public void printStats() {

        System.out.println("Following Fatoms have been used \t\t\t\t\t Count"); //NON-NLS-1$
        System.out.println("------------------------------- \t\t\t\t\t -----------"); //NON-NLS-1$
        Enumeration enumeration = this.fatomsStat.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            Integer value = (Integer) this.fatomsStat.get(key);
            System.out.println(key + "\t\t\t\t\t " + value); //NON-NLS-1$
        }
        System.out.println("Following Fatoms Prop have been used \t\t\t\t\t Count"); //NON-NLS-1$
        System.out.println("------------------------------------ \t\t\t\t\t -----------"); //NON-NLS-1$
        enumeration = this.fatomMetaDataStat.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            Integer value = (Integer) this.fatomMetaDataStat.get(key);
            System.out.println(key + "\t\t\t\t\t " + value); //NON-NLS-1$
        }
        System.out.println("Following Attribute Prop have been used \t\t\t\t\t Count"); //NON-NLS-1$
        System.out.println("--------------------------------------- \t\t\t\t\t -----------"); //NON-NLS-1$
        enumeration = this.attributeMetaData.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            Integer value = (Integer) this.attributeMetaData.get(key);
            System.out.println(key + "\t\t\t\t\t " + value); //NON-NLS-1$
        }

    }

}
