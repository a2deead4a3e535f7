package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.HashMap;
import java.util.Vector;

/**
 * Holds the steps of one iteration, keyed by their "027" property, plus state keys to descope. The
 * parent link chains nested scopes.
 */
public class IterationScope {
	public static final String cvsRevision = "$Revision: 1.6 $";
	static {
		Tracer.register(cvsRevision);
	}
	private String scopeID;
	private HashMap steps;
	private Vector descopeRef;
	private String IterationEndStepID;
	private int IterationStartGroup;
	private IterationScope parentIteration;

	public IterationScope(String scopeID) {
		this.scopeID = scopeID;
		steps = new HashMap();
		descopeRef = new Vector();
	}

	public String getScopeID() {
		return scopeID;
	}

	public void addStep(Wrapper step) {
		// Keyed by the "027" property, so a step with an equal value replaces the one stored
		// before it.
		steps.put(step.getProperty("027"), step);
	}

	public boolean hasStep(Wrapper step) {
		if (steps.containsKey(step.getProperty("027")))
			return true;
		return false;
	}
	
	public boolean hasStep(String stepID){
		if (steps.containsKey(stepID))
			return true;
		return false; 
	}

	/**
	 * @param stateKey The state key to add to the descope list, if not already present.
	 */
	public void addToDescopeList(String stateKey) {
		// Keeps the descope list free of duplicates and in order of first addition. The contains
		// check is a linear scan.
		if (!descopeRef.contains(stateKey))
			descopeRef.add(stateKey);
	}

	/**
	 * @return Returns the descopeRef.
	 */
	public Vector getDescopeRef() {
		// Returns the live Vector, so changes made by the caller alter this scope's list.
		return descopeRef;
	}

	/**
	 * @return Returns the iterationEndStepID.
	 */
	public String getIterationEndStepID() {
		return IterationEndStepID;
	}
	/**
	 * @param iterationEndStepID The iterationEndStepID to set.
	 */
	public void setIterationEndStepID(String iterationEndStepID) {
		IterationEndStepID = iterationEndStepID;
	}
	/**
	 * @return Returns the iterationStartGroup.
	 */
	public int getIterationStartGroup() {
		return IterationStartGroup;
	}
	/**
	 * @param iterationStartGroup The iterationStartGroup to set.
	 */
	public void setIterationStartGroup(int iterationStartGroup) {
		IterationStartGroup = iterationStartGroup;
	}
	/**
	 * @return Returns the parentIteration.
	 */
	public IterationScope getParentIteration() {
		return parentIteration;
	}
	/**
	 * @param parentIteration The parentIteration to set.
	 */
	public void setParentIteration(IterationScope parentIteration) {
		this.parentIteration = parentIteration;
	}
	
	/** 
	 * Returns the Iteration Scope thats not a descendent of any other
	 * Iteration Scope
	 * 
	 * @return IterationScope
	 */
	public IterationScope getOuterMost(){
		// Recurses up the parent chain until it reaches a scope with no parent, which may be this
		// one.
		if(getParentIteration()==null)
			return this;
		else 
			return getParentIteration().getOuterMost();
	}
	/** 
	 * Returns if this IterationScope is a descendent of the given IterationScope
	 * 
	 * @return boolean
	 */
	public boolean isDescendent(IterationScope scope){
		// A scope is never its own descendant, even when it is passed itself.
		if(this==scope)
			return false;
		
		if(getParentIteration()==null)
			return false;
		
		if(scope==getParentIteration())
			return true;
			
		// Not a direct child of the scope, so keep climbing. This ends with false at a scope that
		// has no parent.
		return getParentIteration().isDescendent(scope);
	}
	
}
