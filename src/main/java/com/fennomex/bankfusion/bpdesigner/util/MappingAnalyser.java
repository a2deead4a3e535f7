package com.fennomex.bankfusion.bpdesigner.util;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IResource;

/**
 * Analyses the mappings of a microflow (the publish wrapper, see {@code PublishHelper}): the
 * "mapper chart" tells, for every attribute that values are mapped into, which attributes they
 * come from, and the {@link MFTreeHelper} tells which step runs before which.
 * <p>
 * The mappings of a step are its property "022": the unique key of a source attribute of the step
 * to the list of the attributes (of any step) it is mapped to. Mappings whose source can't be
 * found in its step, or whose source step never runs before the destination step, are reported
 * as warnings on the diagram file.
 */
public class MappingAnalyser {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final Log LOG = LogFactory.getLog(MappingAnalyser.class.getName());

    /** marker type of the problems found in a diagram */
    private static final String MARKER_TYPE_PROBLEM = "com.fennomex.framework.pde.codegenerationproblem";

    /** marker severity: warning */
    private static final int SEVERITY_WARNING = 1;

    /** the publish wrapper */
    private final Wrapper bpWrapper;

    /** the diagram file, for markers; null outside Eclipse */
    private IResource bfgResource;

    /** unique key of a destination attribute to the ArrayList of its source attributes */
    private HashMap mappersInput = new HashMap();

    private MFTreeHelper mfTreeHelper;

    /**
     * @param bpWrapper the publish wrapper of the microflow, with its BP steps as "039"
     */
    public MappingAnalyser(Wrapper bpWrapper) {
        this.bpWrapper = bpWrapper;
    }

    /**
     * @param bfgResource the diagram file, on which problems are reported
     */
    public void setBfgResource(IResource bfgResource) {
        this.bfgResource = bfgResource;
    }

    /**
     * (Re)builds the mapper chart and the step order from the microflow's current steps.
     */
    public void setMapperChart() {
        List bpSteps = getBpSteps();
        mfTreeHelper = new MFTreeHelper(bpSteps);
        mappersInput = new HashMap();
        for (Iterator it = bpSteps.iterator(); it.hasNext();) {
            Object fatom = ((Wrapper) it.next()).getProperty("023");
            if (fatom instanceof Wrapper) {
                addMappings((Wrapper) fatom);
            }
        }
    }

    /**
     * @return the mapper chart: the unique key of each attribute values are mapped into, to the
     *         ArrayList of the attributes mapped into it
     */
    public HashMap getMappersInput() {
        return mappersInput;
    }

    /**
     * @return the step order of the microflow (built from its current steps if
     *         {@link #setMapperChart()} has not run yet)
     */
    public MFTreeHelper getMFTreeHelper() {
        if (mfTreeHelper == null) {
            mfTreeHelper = new MFTreeHelper(getBpSteps());
        }
        return mfTreeHelper;
    }

    private List getBpSteps() {
        List bpSteps = (List) bpWrapper.getProperty("039");
        return bpSteps == null ? new ArrayList() : bpSteps;
    }

    /**
     * Adds the mappings of one step to the chart.
     */
    private void addMappings(Wrapper fatom) {
        Map mappings = (Map) fatom.getProperty("022");
        if (mappings == null) {
            return;
        }
        for (Iterator it = mappings.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String sourceKey = entry.getKey().toString();
            if (!(entry.getValue() instanceof List)) {
                continue;
            }
            Attribute source = locateSource(sourceKey, fatom);
            if (source == null) {
                report("Source " + sourceKey + " of a mapping is not an attribute of step " + fatom.getName(), fatom);
                continue;
            }
            for (Iterator targets = ((List) entry.getValue()).iterator(); targets.hasNext();) {
                Object target = targets.next();
                if (!(target instanceof Attribute)) {
                    continue;
                }
                Attribute destination = (Attribute) target;
                List sources = (List) mappersInput.get(destination.getUniqueKey());
                if (sources == null) {
                    sources = new ArrayList();
                    mappersInput.put(destination.getUniqueKey(), sources);
                }
                if (!sources.contains(source)) {
                    sources.add(source);
                }
                if (mfTreeHelper.executedBefore(source.getStepID(), destination.getStepID()) == MFTreeHelper.NOT_BEFORE) {
                    report("Mapping from " + sourceKey + " to " + destination.getUniqueKey()
                            + ": the source step does not run before the destination step", fatom);
                }
            }
        }
    }

    /**
     * Finds the source attribute of a mapping in its step: a tag of the step, or else the child
     * of a complex tag that the key's path names.
     *
     * @return the attribute, or null when the step has none with that key
     */
    private static Attribute locateSource(String sourceKey, Wrapper fatom) {
        try {
            return BPDUtil.locateAttribute(sourceKey, fatom);
        } catch (RuntimeException e) {
            LOG.debug("Can not locate " + sourceKey, e);
            return null;
        }
    }

    /**
     * Reports a problem of the diagram: as a warning marker on the diagram file in Eclipse, in
     * the log otherwise.
     */
    private void report(String message, Wrapper fatom) {
        if (bfgResource != null && !BpdesignerPlugin.isNonEclipse()) {
            BPDUtil.addTasks(MARKER_TYPE_PROBLEM, message, fatom.getName() + ":" + fatom.getProperty("027"),
                    bfgResource, SEVERITY_WARNING);
        } else {
            LOG.warn(message);
        }
    }
}
