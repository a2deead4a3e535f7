package com.fennomex.bankfusion.bpdesigner.model;

import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * A microflow diagram: what a <code>.bfg</code> file holds, written with ObjectOutputStream and
 * read back with ObjectInputStream.
 * <p>
 * <b>Children.</b> The diagram's children ({@link #getChildren()}) are its steps, one
 * {@link GraphFatom} each. A GraphFatom keeps the "BP step" wrapper of the step
 * ({@link GraphFatom#getBpStep()}, a MetaDataWrapper) with these properties:
 * <ul>
 * <li>"023": the step's own wrapper (the "fatom": the published step wrapper with resource id
 * "300", name "004", input tags "019", output tags "020", mappings "022", alternate flows "369",
 * ...), a copy private to this diagram;</li>
 * <li>"027": the step id, unique in the diagram; the same id is stored as "027" of the fatom;</li>
 * <li>"004": the name of the step (the fatom's name);</li>
 * <li>"026": ArrayList of the BP steps that follow this one (the links leaving it). For a
 * branching step (conditional step, step with alternate flows) the index in this list is the
 * route number: route n is taken when the conditional step's RESULT (the index of the first true
 * "Expression_n") or the alternate-flow branching number is n;</li>
 * <li>"043": ArrayList of the BP steps that lead to this one (the links entering it); a step with
 * more than one is a merge point;</li>
 * <li>"030": for the two ends of a loop (StartSimpleIterator and EndSimpleIterator,
 * StartComplexIterator and EndComplexIterator, or a Do/While loop whose ends are DoFatom or
 * WhileFatom steps): the BP step of the other end.</li>
 * </ul>
 * Links are made with {@link #connect(GraphFatom, GraphFatom)}, loop ends are paired with
 * {@link GraphFatom#setPartner(GraphFatom)}.
 * <p>
 * <b>Properties</b> ({@link #getPropertyValue(String)}):
 * <ul>
 * <li>"publishid" (String): the id the microflow is published under; the file is
 * <code>&lt;publishid&gt;.bfg</code> and the generated class <code>_MF&lt;publishid&gt;</code>;</li>
 * <li>"publishdname" (String): the display name;</li>
 * <li>"version" (Long): the version of the diagram, returned by the generated getVersion() and
 * compared with the generated code's version before publishing;</li>
 * <li>"documentation" (String): free text for the documentation page;</li>
 * <li>"defaultOption" (Integer, {@link #getDefaultOption()}): 1 when default values are supported
 * for optional data type elements, 0 when not (publish wrapper "461");</li>
 * <li>"optimisedMode" (Integer, {@link #getOptimisedMode()}): 0 normal, other values optimised
 * (publish wrapper "435");</li>
 * <li>"workFlow" (Boolean, {@link #isWorkFlow()}): the microflow is a work flow (publish wrapper
 * "460").</li>
 * </ul>
 * {@link #getBpSteps(ArrayList)} gives the BP steps, start step first; wrapped as property "039"
 * and prepared by {@code PublishHelper.prepareForPublish} they become the publish wrapper that the
 * code generators read.
 */
public class BPDiagram implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    /** property: the publish id */
    public static final String PUBLISH_ID = "publishid";

    /** property: the display name */
    public static final String PUBLISH_DISPLAY_NAME = "publishdname";

    /** property: the version (Long) */
    public static final String VERSION = "version";

    /** property: documentation text */
    public static final String DOCUMENTATION = "documentation";

    /** property: default option (Integer 0/1) */
    public static final String DEFAULT_OPTION = "defaultOption";

    /** property: optimised mode (Integer) */
    public static final String OPTIMISED_MODE = "optimisedMode";

    /** property: work flow flag (Boolean) */
    public static final String WORK_FLOW = "workFlow";

    /** resource id of the start step */
    static final String START_FATOM = "StartFatom";

    /** the steps (GraphFatom), in the order they were added */
    private final ArrayList children = new ArrayList();

    /** the diagram's properties, by name */
    private final Hashtable properties = new Hashtable();

    /** the last step id given out; step ids are "1", "2", ... */
    private int lastStepID = 0;

    /**
     * An empty diagram: no steps, empty publish id and display name, version 1, default option 1,
     * not optimised, not a work flow.
     */
    public BPDiagram() {
        properties.put(PUBLISH_ID, "");
        properties.put(PUBLISH_DISPLAY_NAME, "");
        properties.put(DOCUMENTATION, "");
        properties.put(VERSION, Long.valueOf(1L));
        properties.put(DEFAULT_OPTION, Integer.valueOf(1));
        properties.put(OPTIMISED_MODE, Integer.valueOf(0));
        properties.put(WORK_FLOW, Boolean.FALSE);
    }

    /**
     * Adds a step to the diagram; a step already there is not added twice.
     */
    public void addChild(GraphFatom child) {
        if (!children.contains(child)) {
            children.add(child);
        }
    }

    /**
     * @return the live list of the diagram's children (GraphFatom)
     */
    public ArrayList getChildren() {
        return children;
    }

    /**
     * Adds the BP step wrapper of every step to the given list: the start step ("StartFatom")
     * first, then the others in the order they were added.
     */
    public void getBpSteps(ArrayList bpSteps) {
        Wrapper start = null;
        List others = new ArrayList();
        for (Iterator it = children.iterator(); it.hasNext();) {
            Object child = it.next();
            if (child instanceof GraphFatom) {
                GraphFatom fatom = (GraphFatom) child;
                if (start == null && START_FATOM.equals(fatom.getFatom().getResourceID())) {
                    start = fatom.getBpStep();
                } else {
                    others.add(fatom.getBpStep());
                }
            }
        }
        if (start != null) {
            bpSteps.add(start);
        }
        bpSteps.addAll(others);
    }

    /**
     * Links two steps of the diagram: the target is added to the source's "026" list and the
     * source to the target's "043" list. Both are added to the diagram if they are not in it yet.
     * A link that already exists is not made twice.
     */
    public void connect(GraphFatom source, GraphFatom target) {
        addChild(source);
        addChild(target);
        List next = source.getNextBpSteps();
        if (!next.contains(target.getBpStep())) {
            next.add(target.getBpStep());
            target.getPreviousBpSteps().add(source.getBpStep());
        }
    }

    /**
     * @return the step whose step id ("027") is the given one, or null when there is none
     */
    public GraphFatom findStep(String stepID) {
        for (Iterator it = children.iterator(); it.hasNext();) {
            Object child = it.next();
            if (child instanceof GraphFatom && ((GraphFatom) child).getStepID().equals(stepID)) {
                return (GraphFatom) child;
            }
        }
        return null;
    }

    /**
     * Gives out a new step id, one not used by any step of this diagram.
     */
    synchronized String nextStepID() {
        String id;
        do {
            lastStepID++;
            id = Integer.toString(lastStepID);
        } while (findStep(id) != null);
        return id;
    }

    /**
     * @param name a property name ("publishid", "version", ...)
     * @return its value, or null when it is not set
     */
    public Object getPropertyValue(String name) {
        return properties.get(name);
    }

    /**
     * Sets a property; a null value removes it.
     */
    public void setPropertyValue(String name, Object value) {
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }

    /**
     * @return the default option ("defaultOption"): 1 when default values are supported for
     *         optional data type elements, 0 when not; 1 when it is not set
     */
    public Integer getDefaultOption() {
        return Integer.valueOf(intProperty(DEFAULT_OPTION, 1));
    }

    /**
     * @param defaultOption 1 to support default values for optional data type elements, 0 not to
     */
    public void setDefaultOption(int defaultOption) {
        properties.put(DEFAULT_OPTION, Integer.valueOf(defaultOption));
    }

    /**
     * @return the optimised mode ("optimisedMode"): 0 when the microflow runs in normal mode; 0
     *         when it is not set
     */
    public Integer getOptimisedMode() {
        return Integer.valueOf(intProperty(OPTIMISED_MODE, 0));
    }

    /**
     * @param optimisedMode 0 for normal mode, another value for optimised mode
     */
    public void setOptimisedMode(int optimisedMode) {
        properties.put(OPTIMISED_MODE, Integer.valueOf(optimisedMode));
    }

    /**
     * @return whether the microflow is a work flow ("workFlow"); false when it is not set
     */
    public boolean isWorkFlow() {
        Object value = properties.get(WORK_FLOW);
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.parseBoolean(String.valueOf(value));
    }

    /**
     * @param workFlow whether the microflow is a work flow
     */
    public void setWorkFlow(boolean workFlow) {
        properties.put(WORK_FLOW, Boolean.valueOf(workFlow));
    }

    /**
     * The value of a property as an int: Numbers as they are, other values parsed from their
     * text, the default when it is not set or not a number.
     */
    private int intProperty(String name, int defaultValue) {
        Object value = properties.get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public String toString() {
        return "BPDiagram " + properties.get(PUBLISH_ID) + " (" + children.size() + " steps)";
    }
}
