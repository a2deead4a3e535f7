package com.oblatro.bankfusion.common.eventcode;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * Holds what the platform knows about its events.
 */
public class EventHolder {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private EventHolder() {
    }

    /**
     * The severity of an event, with the one-letter text the runtime carries it as ("E", "W", "I").
     */
    public enum EventSeverity {
        /** an error */
        Error("E"),
        /** a warning */
        Warning("W"),
        /** an information */
        Info("I");

        private final String severityString;

        EventSeverity(String severityString) {
            this.severityString = severityString;
        }

        /** @return the text of the severity: "E", "W" or "I" */
        public String getSeverityString() {
            return severityString;
        }

        /**
         * @param text a severity text: "E", "W", "I" or the name ("Error", "Warning", "Info"), in any case
         * @return the severity, or null when the text names none
         */
        public static EventSeverity fromString(String text) {
            if (text != null) {
                EventSeverity[] severities = values();
                for (int i = 0; i < severities.length; i++) {
                    if (severities[i].severityString.equalsIgnoreCase(text.trim())
                            || severities[i].name().equalsIgnoreCase(text.trim())) {
                        return severities[i];
                    }
                }
            }
            return null;
        }
    }
}
