package com.fennomex.support.tools.bpd;

import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.MetaData;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.PrintWriter;
import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes the MetaData tree of one step to the spool writer and feeds usage counts into the shared
 * SyncStats instance. It also prepares the BOS and BP attribute tables of a step.
 */
public class StepAnalyser {

    public static final String cvsRevision = "$Revision: 1.7 $";
    static {
        Tracer.register(cvsRevision);
    }

    private boolean batchMode = false;

    /**
     * Keys are container identity hash codes, and the map is never cleared. A container whose
     * identity hash code was seen before, even in an earlier analyseStep call on this instance, is
     * written only as a "Multiple Ref" line.
     */
    private HashMap doneMap = new HashMap();

    private Wrapper stepWrapper;

    private Wrapper classWrapper;

    private String bpID = ""; //NON-NLS-1$

    private boolean hasDelta = false;

    private ArrayList delta = new ArrayList();

    /**
     * The constructor always replaces this default.
     */
    private PrintWriter spoolPrint = new PrintWriter(System.out);

    private static final String TAB = "   "; //NON-NLS-1$

    /**
     * All traversal output goes to fos. This class never flushes or closes it, so the caller must.
     */
    public StepAnalyser(Wrapper stepWrapper, PrintWriter fos) {
        this.stepWrapper = stepWrapper;
        this.spoolPrint = fos;
    }

    /**
     * Writes the MetaData of the step to the spool writer
     * and counts the use of the step's fatom.
     */
    public boolean analyseStep() {
        // Property "300" serves both as the root name and as the fatom count key. It must be a
        // String. A null value reaches the Hashtable in SyncStats, which rejects null keys.
        String resourceID = (String) this.stepWrapper.getProperty("300");
        traverseMetaData("", resourceID, this.stepWrapper); //NON-NLS-1$ 
        SyncStats.getSyncStats().addFatomStat(resourceID);
        // Always returns true.
        return true;
    }

    private boolean recursiveDetect(String prefix, Hashtable fOrpand, Hashtable fatomStepValue,
            ArrayList fDelta, int type, final String[] ignoredTags) {
        return true;
    }

    private boolean detectPropDelta(Attribute attributeOfFatom, Attribute attributeOfStep,
            int type, String prefix2) {
        return true;
    }

    /**
     * Types not listed here map to "*Unknown*". A null dataType throws NullPointerException.
     */
    private String getDataTypeText(DataType dataType) {
        if (dataType.equals(DataType.INTEGER)) {
            return "INTEGER";
        } else if (dataType.equals(DataType.FLOAT)) {
            return "FLOAT";
        } else if (dataType.equals(DataType.STRING)) {
            return "STRING";
        } else if (dataType.equals(DataType.DOUBLE)) {
            return "DOUBLE";
        } else if (dataType.equals(DataType.DATE)) {
            return "DATE";
        } else if (dataType.equals(DataType.STATIC_DATE)) {
            return "STATIC_DATE";
        } else if (dataType.equals(DataType.BIGDECIMAL)) {
            return "BIGDECIMAL";
        }else if (dataType.equals(DataType.CHAR)) {
            return "CHAR";
        } else if (dataType.equals(DataType.CURRENCY)) {
            return "CURRENCY";
        } else if (dataType.equals(DataType.VECTOR)) {
            return "VECTOR";
        } else if (dataType.equals(DataType.OBJECT)) {
            return "OBJECT";
        } else if (dataType.equals(DataType.BOOLEAN)) {
            return "BOOLEAN";
        } else if (dataType.equals(DataType.ARRAYLIST)) {
            return "ARRAYLIST";
        } else if (dataType.equals(DataType.QUERY)) {
            return "QUERY";
        } else if (dataType.equals(DataType.EXPRESSION)) {
            return "EXPRESSION";
        } else if (dataType.equals(DataType.TIME)) {
            return "TIME";
        } else if (dataType.equals(DataType.TIMESTAMP)) {
            return "TIMESTAMP";
        } else if (dataType.equals(DataType.BYTES)) {
            return "BYTES";
        } else if (dataType.equals(DataType.IMAGE)) {
            return "IMAGE";
        }
        return "*Unknown*"; //NON-NLS-1$
    }

    /*
     * Returns a deep copy of the step, made by marshalling it.
     */
    public static Wrapper getStepWrapper(Wrapper step) {
        // The copy goes through Java serialization, so the step and everything it reaches must be
        // Serializable. On any failure the trace is printed and null is returned, so callers must
        // handle null.
        try {
            MarshalledObject mObj = new MarshalledObject(step);
            return (Wrapper) mObj.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts each metadata key once per call and prints nothing. Keys must be Strings.
     */
    public static void showAttributeProperties(Attribute attribute) {
        Enumeration enumeration = attribute.getMetaData().keys();
        while (enumeration.hasMoreElements()) {
            Object volueKey = enumeration.nextElement();
            SyncStats.getSyncStats().addAttributeMetaDataStat((String) volueKey);
        }
    }

    /**
     * Output goes to System.out, not to the spool writer.
     */
    private static void showBOSAttributes(Hashtable resultAttributes) {
        Enumeration enumeration = resultAttributes.keys();
        while (enumeration.hasMoreElements()) {
            Object volueKey = enumeration.nextElement();
            SyncStats.getSyncStats().addFatomMetaDataStat((String) volueKey);
            Object value = resultAttributes.get(volueKey);
            System.out.println(TAB + "Property : " + volueKey + ", Value : " + "(" //NON-NLS-1$//NON-NLS-2$//NON-NLS-3$
                    + value.getClass().getName() + ")" + value); //NON-NLS-1$ 
        }

    }

    /**
     * This will form attributes of the data object that has
     * been populated by the BOS
     * @param outputTags of the fatom
     * @return Hashtable containing attributes, indexed by tag
     */
    public Hashtable getBOSAttributes(Hashtable outputTags) {
        // outputTags must hold a "result" attribute, otherwise this throws NullPointerException.
        // The result is null when property "006" is absent. Empty tables are returned but not
        // printed.
        Attribute result = (Attribute) outputTags.get("result"); //NON-NLS-1$ 
        Hashtable resultAttributes = (Hashtable) result.getProperty("006");
        if (resultAttributes != null && resultAttributes.size() > 0) {
            showBOSAttributes(resultAttributes);
        }
        return resultAttributes;
    }

    /**
     * This will set properties of the data objects that have
     * been populated based on the fatom
     * @param ipTagsForBP
     * @param wrapper
     */
    public void setBPAttributes(Hashtable ipTagsForBP, Wrapper wrapper) {
        // Metadata "019" must already hold a Hashtable. The attributes of ipTagsForBP are changed
        // in place and then shared with it.
        Hashtable ipTagsFatom = (Hashtable) wrapper.getMetaData().get("019"); //NON-NLS-1$ 
        Enumeration ipTagsForBPEnum = ipTagsForBP.keys();
        String ipTag = null;
        Attribute attribute = null;
        String appendToDisplayName = wrapper.getName() + "_"; //NON-NLS-1$ 
        while (ipTagsForBPEnum.hasMoreElements()) {
            ipTag = (String) ipTagsForBPEnum.nextElement();
            attribute = (Attribute) ipTagsForBP.get(ipTag);
            // For StandingOrderFatom only attributes that have property "024" set are copied.
            // Property "300" must not be null.
            if (wrapper.getProperty("300").equals("StandingOrderFatom")) {
                Boolean userTag = (Boolean) attribute.getProperty("024"); //NON-NLS-1$ 
                if (userTag == null) {
                    continue;
                }
            }
            attribute.setProperty("017", wrapper); //NON-NLS-1$ 
            // The display name gets the wrapper name as a prefix, for example wrapper "Step1" and
            // name "amount" give "Step1_amount". A second call adds the prefix again, and a
            // missing name gives "Step1_null".
            String displayName = appendToDisplayName + attribute.getProperty("018");
            attribute.setProperty("018", displayName); //NON-NLS-1$ 
            ipTagsFatom.put(ipTag, attribute);
        }
        wrapper.getMetaData().put("019", ipTagsFatom);
    }

    /**
     * @return ArrayList containing the differences
     */
    public ArrayList getDelta() {
        // Returns the live list; changes made by the caller are seen here.
        return delta;
    }

    /**
     * sets Delta with the difference
     * @param delta
     */
    public void setDelta(ArrayList delta) {
        this.delta = delta;
    }

    /**
     * @return String with the BP ID
     */
    public String getBpID() {
        return bpID;
    }

    /**
     * sets the String with the BP ID
     * @param bpID
     */
    public void setBpID(String bpID) {
        this.bpID = bpID;
    }

    /**
     * Debugging only
     * 
     * This function traverses the MetaData of the fatoms
     * and writes every node to the spool writer.
     * Containers already visited are only noted once more.
     * 
     * @param prefix
     * @param name
     * @param obj
     */
    private void traverseMetaData(String prefix, String name, Object obj) {
        if (obj == null) {
            //recursion terminates here for leaf nodes (which are null)
            return;
        } else {
            if (obj instanceof Hashtable || obj instanceof ArrayList || obj instanceof Vector
                    || obj instanceof MetaData) {
                // Record the container before descending, so a cycle back to it stops at the
                // "Multiple Ref" line.
                if (this.doneMap.get(new Integer(System.identityHashCode(obj))) == null) {
                    this.doneMap.put(new Integer(System.identityHashCode(obj)), "");
                } else {
                    this.spoolPrint.println();
                    this.spoolPrint.print(prefix + TAB + "("
                            + obj.getClass().getName() + ") " + name + " Multiple Ref, Hash Code : "
                            + obj.hashCode());
                    // already printed, referenced more than once
                    return;
                }
                this.spoolPrint.println();
                this.spoolPrint.print(prefix + TAB + "(" + obj.getClass().getName()
                        + ") " + name + " HashCode : " + obj.hashCode());
            } else {
                this.spoolPrint.println();
                this.spoolPrint.print(prefix + TAB + "(" + obj.getClass().getName()
                        + ") " + name);
                this.spoolPrint.print("->" + obj);
                return;
            }

            Object key = null;
            Object value = null;
            if (obj instanceof Hashtable) {
                Hashtable hash = (Hashtable) obj;
                Enumeration keys = hash.keys();
                while (keys.hasMoreElements()) {
                    key = keys.nextElement();
                    value = hash.get(key);
                    traverseMetaData(prefix + TAB, key.toString(), value);
                }
            } else if (obj instanceof ArrayList) {
                ArrayList list = (ArrayList) obj;
                for (int i = 0; i < list.size(); i++) {
                    key = "[" + i + "]"; //NON-NLS-1$ //$NON-NLS-1$
                    value = list.get(i);
                    traverseMetaData(prefix + TAB, key.toString(), value);
                }
            } else if (obj instanceof Vector) {
                Vector vect = (Vector) obj;
                for (int i = 0; i < vect.size(); i++) {
                    key = "[" + i + "]"; //$NON-NLS-1$ //NON-NLS-1$ 
                    value = vect.get(i);
                    traverseMetaData(prefix + TAB, key.toString(), value);
                }
            } else if (obj instanceof MetaData) {
                MetaData metaData = (MetaData) obj;
                Enumeration enumeration = metaData.getMetaData().keys();
                while (enumeration.hasMoreElements()) {
                    key = enumeration.nextElement();
                    // Every MetaData key is counted each time it is reached, so shared MetaData is
                    // counted once per visit. Keys must be Strings.
                    SyncStats.getSyncStats().addFatomMetaDataStat((String) key);
                    value = metaData.getProperty((String) key);
                    traverseMetaData(prefix + TAB + TAB, key.toString(), value);
                }
            } else {
                this.spoolPrint.print("->" + obj); //NON-NLS-1$ 
            }
        }
    }
}
