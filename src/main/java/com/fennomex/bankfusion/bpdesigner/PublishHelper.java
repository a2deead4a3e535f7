package com.fennomex.bankfusion.bpdesigner;

import com.fennomex.bankfusion.core.MetaDataEnum;
import com.fennomex.bankfusion.core.MetaDataWrapper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.BPDiagramSyncObject;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Turns the wrapped steps of a microflow diagram into the publish wrapper that the code generators
 * (BPCodeGenerator and the StepTraversor, GroupCodeGenerator, BPDiagramChecker, MappingAnalyser),
 * the compare view and the publishing read.
 * <p>
 * The publish wrapper:
 * <ul>
 * <li>"039": ArrayList of the BP steps, the start step ("StartFatom") first, then the others in
 * flow order, then any that can't be reached from the start (BPDiagramChecker may append
 * "NullFatom" steps it inserts before merge points);</li>
 * <li>"200" (Long, the diagram's "version"), "435" (Integer, optimised mode), "461" (Integer,
 * default option), "460" (Boolean, work flow): put in by the caller
 * (GenerateBPCode.getWrapper).</li>
 * </ul>
 * Each BP step (a MetaDataWrapper):
 * <ul>
 * <li>"023": the step's own wrapper (the fatom): "300" resource id, "027" step id, "004" name, "019"
 * input tags and "020" output tags (tag name to Attribute), "022" mappings (unique key of a
 * source attribute of this step to the ArrayList of the Attributes it is mapped to), "369"
 * alternate flows, "299" code provider class, "101" message descriptors, "087"/"088" continue and
 * break ...;</li>
 * <li>"027": the step id; "004": the step name;</li>
 * <li>"026": ArrayList of the following BP steps (all of them in "039"); for a conditional step the
 * index is the route number;</li>
 * <li>"043": ArrayList of the preceding BP steps, always consistent with the "026" lists; more than
 * one makes the step a merge point;</li>
 * <li>"030": for a loop end, the BP step of the other end; always set on both ends.</li>
 * </ul>
 */
public class PublishHelper {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final Log LOG = LogFactory.getLog(PublishHelper.class.getName());

    private static final String START_FATOM = "StartFatom";

    private PublishHelper() {
    }

    /**
     * Prepares the wrapped steps of a diagram for code generation and publishing. The steps are
     * copied (changes made while generating or publishing don't reach the diagram), their links
     * are made consistent (links to steps that are not in the list are dropped, "043" is rebuilt
     * from "026", loop partners are paired both ways) and the start step is put first.
     *
     * @param wrapper a wrapper whose "039" holds the diagram's BP steps
     *        (BPDiagram.getBpSteps, then MetaDataWrapper.recursiveWrap)
     * @return a new publish wrapper with the other properties of the given one
     */
    public static Wrapper prepareForPublish(Wrapper wrapper) {
        List given = (List) wrapper.getProperty(MetaDataEnum.PROP_STEPS);
        ArrayList steps = new ArrayList();
        if (given != null) {
            for (Iterator it = given.iterator(); it.hasNext();) {
                Object step = it.next();
                if (step instanceof Wrapper && ((Wrapper) step).getProperty(MetaDataEnum.PROP_STEP) instanceof Wrapper) {
                    steps.add(step);
                } else {
                    LOG.warn("Not a step of the microflow, left out: " + step);
                }
            }
        }
        steps = (ArrayList) BPDiagramSyncObject.copy(steps);
        relink(steps);

        Wrapper publishWrapper = new MetaDataWrapper(wrapper);
        publishWrapper.getMetaData().put(MetaDataEnum.PROP_STEPS, order(steps));
        return publishWrapper;
    }

    /**
     * Makes the links of the steps consistent among themselves.
     */
    private static void relink(List steps) {
        Set inList = Collections.newSetFromMap(new IdentityHashMap());
        inList.addAll(steps);
        for (Iterator it = steps.iterator(); it.hasNext();) {
            Wrapper step = (Wrapper) it.next();
            ArrayList next = new ArrayList();
            List given = (List) step.getProperty(MetaDataEnum.PROP_NEXT_STEPS);
            if (given != null) {
                for (Iterator links = given.iterator(); links.hasNext();) {
                    Object target = links.next();
                    if (inList.contains(target)) {
                        next.add(target);
                    } else {
                        LOG.warn("Link from step " + step.getName() + " to a step that is not in the microflow dropped");
                    }
                }
            }
            step.getMetaData().put(MetaDataEnum.PROP_NEXT_STEPS, next);
            step.getMetaData().put(MetaDataEnum.PROP_PREVIOUS_STEPS, new ArrayList());
        }
        for (Iterator it = steps.iterator(); it.hasNext();) {
            Wrapper step = (Wrapper) it.next();
            for (Iterator links = ((List) step.getProperty(MetaDataEnum.PROP_NEXT_STEPS)).iterator(); links.hasNext();) {
                ((List) ((Wrapper) links.next()).getProperty(MetaDataEnum.PROP_PREVIOUS_STEPS)).add(step);
            }
        }
        for (Iterator it = steps.iterator(); it.hasNext();) {
            Wrapper step = (Wrapper) it.next();
            Object partner = step.getProperty(MetaDataEnum.PROP_LINKED_STEP);
            if (partner == null) {
                continue;
            }
            if (inList.contains(partner)) {
                ((Wrapper) partner).getMetaData().put(MetaDataEnum.PROP_LINKED_STEP, step);
            } else {
                LOG.warn("Loop partner of step " + step.getName() + " is not in the microflow");
                step.getMetaData().remove(MetaDataEnum.PROP_LINKED_STEP);
            }
        }
    }

    /**
     * @return the steps, start step first, then in the order they are reached from it (breadth
     *         first along the links), then those not reached
     */
    private static ArrayList order(List steps) {
        Wrapper start = null;
        for (Iterator it = steps.iterator(); it.hasNext() && start == null;) {
            Wrapper step = (Wrapper) it.next();
            if (START_FATOM.equals(((Wrapper) step.getProperty(MetaDataEnum.PROP_STEP)).getResourceID())) {
                start = step;
            }
        }
        for (Iterator it = steps.iterator(); it.hasNext() && start == null;) {
            Wrapper step = (Wrapper) it.next();
            if (((List) step.getProperty(MetaDataEnum.PROP_PREVIOUS_STEPS)).isEmpty()) {
                start = step;
            }
        }
        ArrayList ordered = new ArrayList();
        if (steps.isEmpty()) {
            return ordered;
        }
        Map reached = new IdentityHashMap();
        LinkedList queue = new LinkedList();
        queue.add(start == null ? steps.get(0) : start);
        while (!queue.isEmpty()) {
            Wrapper step = (Wrapper) queue.removeFirst();
            if (reached.put(step, step) == null) {
                ordered.add(step);
                queue.addAll((List) step.getProperty(MetaDataEnum.PROP_NEXT_STEPS));
            }
        }
        for (Iterator it = steps.iterator(); it.hasNext();) {
            Object step = it.next();
            if (!reached.containsKey(step)) {
                ordered.add(step);
            }
        }
        return ordered;
    }
}
