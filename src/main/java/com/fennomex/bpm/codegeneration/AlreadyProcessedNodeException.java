package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * Checked exception for a node that was already processed. It carries that node's variable
 * reference and a delta flag, and its message is always the same fixed text.
 */
public class AlreadyProcessedNodeException extends Exception {

    public final static String cvsRevision = "$Revision: 1.4 $";

    private String variableRef;

    private boolean delta;

    static {
        Tracer.register(cvsRevision);
    }

    /**
     * Constructs an instance of <code>AlreadyProcessedNodeException</code> for
     * the given variable reference.
     * 
     * @param variableRef the variable reference of the processed node.
     * @param delta the delta flag.
     */
    public AlreadyProcessedNodeException(String variableRef, boolean delta) {
        super("Meta Node Already processed");
        this.variableRef = variableRef;
        this.delta = delta;

    }

    public String getVariableRef() {
        return this.variableRef;
    }

    /**
     * Only the variable reference can change after construction; the delta flag stays fixed.
     */
    public void setVariableRef(String variableRef) {
        this.variableRef = variableRef;
    }

    public boolean isDelta() {
        return this.delta;
    }

}
