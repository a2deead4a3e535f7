package com.fennomex.bankfusion.bpdesigner.util;

import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The order in which the steps of a microflow run, worked out from the links between its steps
 * (the BP steps of a publish wrapper's "039" list, linked by "026"): which steps run before a
 * step on every path that reaches it, and which steps can be reached from a step. Loops are not
 * repeated: a loop's body counts once, in the order it is drawn.
 */
public class MFTreeHelper {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    /** {@link #executedBefore}: the same step, or a step not in the microflow */
    public static final int UNKNOWN = 0;

    /** {@link #executedBefore}: the first step runs before the second on every path to it */
    public static final int ALWAYS_BEFORE = 1;

    /** {@link #executedBefore}: the first step never runs before the second */
    public static final int NOT_BEFORE = 2;

    /** {@link #executedBefore}: the first step runs before the second on some paths only */
    public static final int SOMETIMES_BEFORE = 3;

    /** step id to the ids of the steps that follow it directly */
    private final Map<String, List<String>> next = new LinkedHashMap<String, List<String>>();

    /** step id to the ids of the steps that lead to it directly */
    private final Map<String, List<String>> previous = new HashMap<String, List<String>>();

    /** step id to the ids of the steps on every path from the start to it, itself included */
    private final Map<String, Set<String>> dominators = new HashMap<String, Set<String>>();

    /** step id to the ids of the steps that can be reached from it */
    private final Map<String, Set<String>> reachable = new HashMap<String, Set<String>>();

    /**
     * @param bpSteps the BP steps of the microflow ("039" of the publish wrapper)
     */
    public MFTreeHelper(List bpSteps) {
        for (Iterator it = bpSteps.iterator(); it.hasNext();) {
            String id = stepID((Wrapper) it.next());
            if (id != null) {
                next.put(id, new ArrayList<String>());
                previous.put(id, new ArrayList<String>());
            }
        }
        for (Iterator it = bpSteps.iterator(); it.hasNext();) {
            Wrapper bpStep = (Wrapper) it.next();
            String id = stepID(bpStep);
            List links = (List) bpStep.getProperty("026");
            if (id == null || links == null) {
                continue;
            }
            for (Iterator targets = links.iterator(); targets.hasNext();) {
                String target = stepID((Wrapper) targets.next());
                if (target != null && next.containsKey(target)) {
                    next.get(id).add(target);
                    previous.get(target).add(id);
                }
            }
        }
        findReachable();
        findDominators();
    }

    /**
     * Tells whether step A runs before step B.
     *
     * @param stepIdA the id ("027") of step A
     * @param stepIdB the id of step B
     * @return {@link #ALWAYS_BEFORE} (1) when A runs before B on every path that reaches B,
     *         {@link #SOMETIMES_BEFORE} (3) when only on some of them, {@link #NOT_BEFORE} (2) when
     *         A never runs before B (A comes after B, or on another route), {@link #UNKNOWN} (0)
     *         when A and B are the same step or one of them is not a step of the microflow
     */
    public int executedBefore(String stepIdA, String stepIdB) {
        if (stepIdA == null || stepIdB == null || stepIdA.equals(stepIdB) || !next.containsKey(stepIdA)
                || !next.containsKey(stepIdB)) {
            return UNKNOWN;
        }
        if (dominators.get(stepIdB).contains(stepIdA)) {
            return ALWAYS_BEFORE;
        }
        if (reachable.get(stepIdA).contains(stepIdB)) {
            return SOMETIMES_BEFORE;
        }
        return NOT_BEFORE;
    }

    private void findReachable() {
        for (Iterator<String> it = next.keySet().iterator(); it.hasNext();) {
            String id = it.next();
            Set<String> found = new HashSet<String>();
            List<String> todo = new ArrayList<String>(next.get(id));
            while (!todo.isEmpty()) {
                String step = todo.remove(todo.size() - 1);
                if (found.add(step)) {
                    todo.addAll(next.get(step));
                }
            }
            reachable.put(id, found);
        }
    }

    /**
     * The classic iterative computation: a step's dominators are the step itself and the steps
     * that dominate all its predecessors.
     */
    private void findDominators() {
        Set<String> all = next.keySet();
        // where paths start: steps nothing leads to, and steps of a cycle no such step reaches
        Set<String> roots = new HashSet<String>();
        Set<String> fromRoots = new HashSet<String>();
        for (Iterator<String> it = all.iterator(); it.hasNext();) {
            String id = it.next();
            if (previous.get(id).isEmpty()) {
                roots.add(id);
                fromRoots.add(id);
                fromRoots.addAll(reachable.get(id));
            }
        }
        for (Iterator<String> it = all.iterator(); it.hasNext();) {
            String id = it.next();
            if (!fromRoots.contains(id)) {
                roots.add(id);
                fromRoots.addAll(reachable.get(id));
            }
        }
        for (Iterator<String> it = all.iterator(); it.hasNext();) {
            String id = it.next();
            Set<String> dom = new HashSet<String>();
            if (roots.contains(id)) {
                dom.add(id);
            } else {
                dom.addAll(all);
            }
            dominators.put(id, dom);
        }
        boolean changed = true;
        while (changed) {
            changed = false;
            for (Iterator<String> it = all.iterator(); it.hasNext();) {
                String id = it.next();
                if (roots.contains(id)) {
                    continue;
                }
                Set<String> dom = null;
                for (Iterator<String> preds = previous.get(id).iterator(); preds.hasNext();) {
                    Set<String> predDom = dominators.get(preds.next());
                    if (dom == null) {
                        dom = new HashSet<String>(predDom);
                    } else {
                        dom.retainAll(predDom);
                    }
                }
                dom.add(id);
                if (!dom.equals(dominators.get(id))) {
                    dominators.put(id, dom);
                    changed = true;
                }
            }
        }
    }

    private static String stepID(Wrapper bpStep) {
        Object fatom = bpStep == null ? null : bpStep.getProperty("023");
        Object id = fatom instanceof Wrapper ? ((Wrapper) fatom).getProperty("027") : null;
        return id == null ? null : id.toString();
    }
}
