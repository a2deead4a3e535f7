package com.fennomex.bankfusion.bpdesigner.model;

import com.fennomex.bankfusion.core.MetaDataEnum;
import com.fennomex.bankfusion.core.MetaDataWrapper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.BPDiagramSyncObject;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One step of a {@link BPDiagram}. It keeps the step's "BP step" wrapper: property "023" the step's
 * own wrapper (the fatom), "027" the step id, "004" the name, "026" the following BP steps, "043"
 * the preceding BP steps and, for a loop end, "030" the BP step of the other end (see
 * {@link BPDiagram}).
 */
public class GraphFatom implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    /** the diagram the step belongs to */
    private final BPDiagram diagram;

    /** the BP step wrapper */
    private final Wrapper bpStep;

    /**
     * Places a step in a diagram. The step's wrapper is copied (with everything it holds), so
     * each placed step has its own tags and mappings: use {@link #getFatom()} to change the placed
     * step. The copy gets a new step id ("027") of the diagram, also set on its tags (see
     * {@link #markTags()}), and an empty mapping table ("022") when it has none. The step is not
     * added to the diagram's children: call {@link BPDiagram#addChild(GraphFatom)} or
     * {@link BPDiagram#connect(GraphFatom, GraphFatom)}.
     *
     * @param fatomWrapper the step's wrapper, e.g. the published wrapper of the step
     * @param diagram the diagram the step is placed in
     */
    public GraphFatom(Wrapper fatomWrapper, BPDiagram diagram) {
        this.diagram = diagram;
        Wrapper fatom = (Wrapper) BPDiagramSyncObject.copy(fatomWrapper);
        String stepID = diagram.nextStepID();
        fatom.setProperty(MetaDataEnum.PROP_STEP_ID, stepID);
        if (!(fatom.getProperty(MetaDataEnum.PROP_MAPPINGS) instanceof Hashtable)) {
            fatom.setProperty(MetaDataEnum.PROP_MAPPINGS, new Hashtable());
        }
        bpStep = new MetaDataWrapper();
        bpStep.setProperty(MetaDataEnum.PROP_STEP, fatom);
        bpStep.setProperty(MetaDataEnum.PROP_STEP_ID, stepID);
        bpStep.setProperty(MetaDataEnum.PROP_NAME, fatom.getName());
        bpStep.setProperty(MetaDataEnum.PROP_NEXT_STEPS, new ArrayList());
        bpStep.setProperty(MetaDataEnum.PROP_PREVIOUS_STEPS, new ArrayList());
        markTags();
    }

    /**
     * Marks the attributes of the step's input ("019") and output ("020") tags, with their
     * children ("006"), as belonging to the step: step id "027" and, where not set, their table
     * "080". Their unique keys, which mappings use, then name the step. Done when the step is
     * placed; call it again after adding tags to the step.
     */
    public void markTags() {
        Wrapper fatom = getFatom();
        stampTags(fatom, MetaDataEnum.PROP_INPUT_TAGS, getStepID());
        stampTags(fatom, MetaDataEnum.PROP_OUTPUT_TAGS, getStepID());
    }

    /**
     * @return the BP step wrapper of this step
     */
    public Wrapper getBpStep() {
        return bpStep;
    }

    /**
     * @return the step's own wrapper (property "023" of the BP step)
     */
    public Wrapper getFatom() {
        return (Wrapper) bpStep.getProperty(MetaDataEnum.PROP_STEP);
    }

    /**
     * @return the step id, unique in the diagram
     */
    public String getStepID() {
        return (String) bpStep.getProperty(MetaDataEnum.PROP_STEP_ID);
    }

    /**
     * @return the diagram the step belongs to
     */
    public BPDiagram getDiagram() {
        return diagram;
    }

    /**
     * @return the live list of the BP steps that follow this one ("026")
     */
    public List getNextBpSteps() {
        return (List) bpStep.getProperty(MetaDataEnum.PROP_NEXT_STEPS);
    }

    /**
     * @return the live list of the BP steps that lead to this one ("043")
     */
    public List getPreviousBpSteps() {
        return (List) bpStep.getProperty(MetaDataEnum.PROP_PREVIOUS_STEPS);
    }

    /**
     * Pairs the two ends of a loop: each BP step gets the other as property "030".
     */
    public void setPartner(GraphFatom partner) {
        bpStep.setProperty(MetaDataEnum.PROP_LINKED_STEP, partner.getBpStep());
        partner.getBpStep().setProperty(MetaDataEnum.PROP_LINKED_STEP, bpStep);
    }

    /**
     * Marks the attributes of one table of the step and their children.
     */
    private static void stampTags(Wrapper fatom, String table, String stepID) {
        Object tags = fatom.getProperty(table);
        if (tags instanceof Map) {
            stamp(((Map) tags).values(), table, stepID, Collections.newSetFromMap(new IdentityHashMap()));
        }
    }

    private static void stamp(Collection attributes, String table, String stepID, Set done) {
        for (Iterator it = attributes.iterator(); it.hasNext();) {
            Object value = it.next();
            if (!(value instanceof Attribute) || !done.add(value)) {
                continue;
            }
            Attribute attribute = (Attribute) value;
            attribute.setProperty(MetaDataEnum.PROP_STEP_ID, stepID);
            if (attribute.getProperty(MetaDataEnum.PROP_TAG_TYPE) == null) {
                attribute.setProperty(MetaDataEnum.PROP_TAG_TYPE, table);
            }
            Object children = attribute.getProperty(MetaDataEnum.PROP_ATTRIBUTES);
            if (children instanceof Map) {
                stamp(((Map) children).values(), table, stepID, done);
            }
        }
    }

    public String toString() {
        return "GraphFatom " + bpStep.getName() + ":" + getStepID();
    }
}
