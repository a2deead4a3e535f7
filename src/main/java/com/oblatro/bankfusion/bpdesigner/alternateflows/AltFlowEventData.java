package com.oblatro.bankfusion.bpdesigner.alternateflows;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;

/**
 * An alternate flow of a microflow step, or one of the events that lead into it. A step keeps its
 * alternate flows (property "369"); each flow has as children the business events that, raised
 * while the step runs, make the microflow take that flow. Flows are ordered by name, which fixes
 * the branch number each gets in the generated code.
 */
public class AltFlowEventData implements Serializable, Comparable<AltFlowEventData> {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private static final AltFlowEventData[] NO_CHILDREN = new AltFlowEventData[0];

    private final String name;

    private final AltFlowEventData[] children;

    private final String eventID;

    private final int eventNumber;

    private final String eventSubSystem;

    private final String severity;

    /**
     * An alternate flow.
     *
     * @param name the flow's name
     * @param events the events that lead into the flow
     */
    public AltFlowEventData(String name, AltFlowEventData[] events) {
        this.name = name;
        this.children = events == null ? NO_CHILDREN : events.clone();
        this.eventID = null;
        this.eventNumber = 0;
        this.eventSubSystem = null;
        this.severity = null;
    }

    /**
     * An event of an alternate flow.
     *
     * @param name the event's name
     * @param eventID the name of the event's constant in its subsystem's events class
     * @param eventNumber the event's message number
     * @param eventSubSystem the number of the subsystem that raises it
     * @param severity the event's severity, null for the default
     */
    public AltFlowEventData(String name, String eventID, int eventNumber, String eventSubSystem, String severity) {
        this.name = name;
        this.children = NO_CHILDREN;
        this.eventID = eventID;
        this.eventNumber = eventNumber;
        this.eventSubSystem = eventSubSystem;
        this.severity = severity;
    }

    /**
     * @return the name of the flow or event
     */
    public String getName() {
        return name;
    }

    /**
     * @return the events of a flow; none for an event
     */
    public AltFlowEventData[] getChildren() {
        return children.clone();
    }

    /**
     * @return the name of the event's constant in its subsystem's events class
     */
    public String getEventID() {
        return eventID;
    }

    /**
     * @return the event's message number
     */
    public int getEventNumber() {
        return eventNumber;
    }

    /**
     * @return the number of the subsystem raising the event
     */
    public String getEventSubSystem() {
        return eventSubSystem;
    }

    /**
     * @return the event's severity, null for the default
     */
    public String getSeverity() {
        return severity;
    }

    /**
     * Orders by name.
     */
    public int compareTo(AltFlowEventData other) {
        String mine = name == null ? "" : name;
        String theirs = other.name == null ? "" : other.name;
        return mine.compareTo(theirs);
    }

    public String toString() {
        return name;
    }
}
