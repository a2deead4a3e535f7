/*
 * Walks a process graph from the first step in the wrapper's "039" list along each step's "026"
 * successor list. Where a step splits into several branches, it finds the step where the branches
 * meet again and reviews each branch up to it. On non-first branches, a step whose "023" wrapper
 * has "300" equal to "BusinessProcess" and that leads straight into the meeting step gets a new
 * "NullFatom" step spliced in between. The main walk and the branch review share reviewedSteps and
 * routeSteps, which only review() creates, so review() must be called first.
 */
package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.ProductHelperImpl;
import com.fennomex.bankfusion.bpdesigner.model.BPDiagram;
import com.fennomex.bankfusion.bpdesigner.model.GraphFatom;
import com.fennomex.bankfusion.bpdesigner.util.ActivityStepFactory;
import com.fennomex.bankfusion.core.Wrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BPDiagramChecker {
	private static final transient Log LOG = LogFactory.getLog(BPDiagramChecker.class.getName());
	private BPDiagram bpDiagram;
	private Wrapper wrapper;
	/**
	 * Steps already reached by the main walk, keyed by the step object itself. Only membership
	 * counts; the values are always null.
	 */
	private Map reviewedSteps;
	/**
	 * Holds the branch path that reviewRoutes is currently walking, so a loop back onto that path
	 * is not followed.
	 */
	private ArrayList routeSteps;
	
	public BPDiagramChecker(BPDiagram diagram, Wrapper wrapper)
	{		
		setBPDiagram(diagram);
		setWrapper(wrapper);
	}
	
	private void setBPDiagram(BPDiagram bpDiagram) {
		this.bpDiagram = bpDiagram;
	}
	
	private void setWrapper(Wrapper wrapper) {
		this.wrapper = wrapper;
	}
	
	private BPDiagram getBPDiagram() throws Exception {
		return bpDiagram;
	}
	
	private Wrapper getWrapper() throws Exception {
		return wrapper;
	}

	/**
	 * Each call starts with fresh collections. Any failure, including an empty or missing "039"
	 * list, is only logged by its message. Links already rewritten before the failure stay in
	 * place.
	 */
	public void review()
	{
		this.reviewedSteps = new HashMap();
		this.routeSteps = new ArrayList();
	    try
	    {
			Wrapper startStep = (Wrapper) ((ArrayList)getWrapper().getProperty("039")).get(0); 
			reviewThisStep(startStep);			
	    } catch (Exception e) {
	    	LOG.error(e.getMessage());
	    }
	}
	
	/**
	 * A null step ends the main walk. A step seen before also ends it, and the check marks each
	 * new step as seen.
	 */
	private void reviewThisStep(Wrapper thisStep) throws Exception {
		try {
			if(thisStep == null){
				return; // We've reached the end
			}
			if (isAlreadyReviewed(thisStep)) {
				return; // If this step was already reviewed, then no need to keep going this way
			}			
			ArrayList nextSteps = (ArrayList)thisStep.getProperty("026");
			reviewNextSteps(nextSteps);
		} catch (Exception e) {
			throw e;
		}
	}

	private void reviewNextSteps(ArrayList nextSteps) throws Exception {
		Wrapper nextStep = null;
		try {
			if(nextSteps == null) {
				return;
			}
			if(nextSteps.size() == 0) {
				// End of process. Return from this method.
				return;
			}			
		
			// A single successor is followed directly. With two or more, the branches are reviewed
			// up to their merge step, and the walk then resumes at that merge step. If no merge
			// step is found, nextStep stays null and the walk ends.
			switch(nextSteps.size()) {
				case 1:
					nextStep = (Wrapper)nextSteps.get(0);
					break;
				default:
					nextStep = identifyMergeStep(nextSteps);
					reviewRoutes(nextSteps, nextStep, true);
					break;
			}			
			reviewThisStep(nextStep);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Only the first two branches are compared. Example: with branches B→D→E and C→E, the
	 * first-successor chain from B is [B, D, E]. C is not on it, but C's chain [E] is, so E is
	 * returned. Returns null when the chains never meet.
	 */
	private Wrapper identifyMergeStep(ArrayList nextSteps) throws Exception {
		Iterator iterator = null;
		int topLooperCounter = 0;
		ArrayList topLooperNextSteps = null;
		Wrapper topLooper = null;
		Wrapper potentialMergeStep = null;
		try {
			ArrayList closestCommonSteps = new ArrayList();
			iterator = nextSteps.iterator();
			
			while(iterator.hasNext()) {				
				topLooperCounter++;
				topLooper = (Wrapper)iterator.next();
				
				if (topLooperCounter == 1) {
					topLooperNextSteps = new ArrayList();
					topLooperNextSteps.add(topLooper);
					closestCommonSteps = getSteps(topLooperNextSteps, false);
					continue;
				}
				potentialMergeStep = identifyStep(topLooper, closestCommonSteps);
				break;
			}			
		} catch (Exception e) {
			throw e;
		}		
		return potentialMergeStep;
	}
	
	/**
	 * Returns each given step followed by what is reachable from it, depth first. With recursive
	 * false, only each step's first successor is followed, giving a single chain. A step already
	 * collected is not followed again, so loops in the graph end the walk.
	 */
	private ArrayList getSteps(ArrayList fromSteps, boolean recursive) throws Exception {
		return getSteps(fromSteps, recursive, new ArrayList());
	}

	private ArrayList getSteps(ArrayList fromSteps, boolean recursive, ArrayList visited) throws Exception {
		ArrayList tempReturnArray = new ArrayList();
		ArrayList steps = null;
		Wrapper thisStep = null;
		Iterator stepIterator = fromSteps.iterator();
		ArrayList params = null;
		try
		{
			while (stepIterator.hasNext())
			{
				thisStep = (Wrapper) stepIterator.next();
				// visited is shared across the whole recursion, so a step reachable by two paths
				// is listed once, at its first visit.
				if (visited.contains(thisStep)) {
					continue;
				}
				visited.add(thisStep);
				steps = (ArrayList) thisStep.getProperty("026");
				tempReturnArray.add(thisStep);
				
				if (steps != null) {
					if (steps.size() != 0) {
						if (recursive) {
							params = steps;
						} else {
							params = new ArrayList();
							params.add(steps.get(0));
						}
						tempReturnArray.addAll(getSteps(params, recursive, visited));
					}
				}
			}
			return tempReturnArray;
		}catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Returns fromStep if it is listed. Otherwise returns the first listed step on the
	 * first-successor chain below it. Returns null if fromStep has no successors or nothing on
	 * that chain matches.
	 */
	private Wrapper identifyStep(Wrapper fromStep, ArrayList stepsToCheckFor) throws Exception {
		ArrayList nextSteps = null;
		Wrapper identifiedStep = null;
		ArrayList steps = null;
		Iterator iterator = null;
		try {
			if (stepsToCheckFor.contains(fromStep)) {
				return fromStep;
			} else {
				nextSteps = (ArrayList)fromStep.getProperty("026");
			}
			
			if (nextSteps == null) {
				return null;
			} else {
				if (nextSteps.size() == 0) {
					return null;
				} else {
					steps = getSteps(nextSteps, false);
					iterator = steps.iterator();
					
					while (iterator.hasNext()) {
						identifiedStep = (Wrapper)iterator.next();
						if (stepsToCheckFor.contains(identifiedStep)) {
							return identifiedStep;
						}
					}	
					identifiedStep = null;
				}				
			}			
		} catch (Exception e) {
			throw e;
		}
		return identifiedStep;
	}	
	
	/**
	 * Only the first branch inherits isFirstRoute; from the second branch on, false is passed
	 * down, and that is what allows insertions. Nested branches are reviewed to their own merge
	 * step, then from there to the outer one. A step already on the route being walked is not
	 * followed again, so a loop ends the route.
	 */
	private void reviewRoutes(ArrayList nextSteps, Wrapper mergeStep, boolean isFirstRoute) throws Exception {
		Iterator iterator = null;
		Wrapper nextStep = null;
		Wrapper newMergeStep = null;
		ArrayList nextNextSteps = null;
		boolean isFirst = isFirstRoute;
		int i = 0;
		
		try {
			iterator = nextSteps.iterator();
			
			while (iterator.hasNext()) {
				nextStep = (Wrapper)iterator.next();
				i++;
				if(isFirst && i > 1) {
					isFirst = false;
				}
				// The merge step ends a branch, and a step already on the current path is skipped.
				if (nextStep != mergeStep && !routeSteps.contains(nextStep)) {
					nextNextSteps = (ArrayList)nextStep.getProperty("026");
					if (nextNextSteps == null) {
						continue;
					}
					routeSteps.add(nextStep);
					switch (nextNextSteps.size()) {
						case 0:
							break;
						case 1:
							reviewRoute(nextStep, nextNextSteps, mergeStep, isFirst);
							break;
						default:							
							newMergeStep = identifyMergeStep(nextNextSteps);
							reviewRoutes(nextNextSteps, newMergeStep, isFirst);
							
							// A null nested merge step, or one equal to the outer merge step,
							// leaves nothing between the two to review.
							if (newMergeStep != null && newMergeStep != mergeStep) {
								nextNextSteps = (ArrayList)newMergeStep.getProperty("026");
								reviewRoute(newMergeStep, nextNextSteps, mergeStep, isFirst);
							}
					}	
					routeSteps.remove(nextStep);
				}	
			}			
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Only the first successor is compared with toStep. If fromStep leads straight into toStep,
	 * that edge may get an insertion. Otherwise the successors are reviewed onward toward toStep.
	 */
	private void reviewRoute(Wrapper fromStep, ArrayList steps, Wrapper toStep, boolean isFirstRoute) throws Exception {
		Wrapper nextStep = null;
		try {
			if (steps == null) {
				return;
			}
			
			if (steps.size() == 0) {
				return;
			}
			
			nextStep = (Wrapper)steps.get(0);					
			if (nextStep == toStep) {
				insertNullStepAfterSubProcess(fromStep, nextStep, isFirstRoute);
				return;
			}
			
			reviewRoutes(steps, toStep, isFirstRoute);
			
			
		} catch (Exception e) {
			throw e;
		}
	}

	private void insertNullStepAfterSubProcess(Wrapper fromStep, Wrapper toStep, boolean isFirstRoute) throws Exception {
		Wrapper thisFatom = null;
		try {
			if (isFirstRoute) {
				return;
			}
			thisFatom = (Wrapper)fromStep.getProperty("023");
			if (thisFatom.getProperty("300").equals("BusinessProcess")) {
				injectNewNullFatom(fromStep, toStep);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	private void injectNewNullFatom(Wrapper fromStep, Wrapper toStep) throws Exception {
		try {
			injectNewStep(fromStep, toStep, "NullFatom");
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Rewrites four links in place. toStep is removed from fromStep's "026" list and the new step
	 * is appended there. The new step gets "043" = [fromStep] and "026" = [toStep]. In toStep's
	 * "043" list, fromStep is replaced by the new step.
	 */
	private void injectNewStep(Wrapper fromStep, Wrapper toStep, String fatomClassName)
		throws Exception {
		Wrapper newSubProcess = null;
		ArrayList steps = null;

		try {
			newSubProcess = createNewStep(fatomClassName);
			if (newSubProcess == null) {
				return;
			}
			steps =
				(ArrayList) fromStep.getProperty("026");
			steps.remove(toStep);
			steps.add(newSubProcess);
			steps = new ArrayList();
			steps.add(fromStep);
			newSubProcess.getMetaData().put("043", steps);
			steps = new ArrayList();
			steps.add(toStep);
			newSubProcess.getMetaData().put("026", steps);
			steps =
				(ArrayList) toStep.getProperty("043");
			steps.remove(fromStep);
			steps.add(newSubProcess);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Throws "Not logged in!" when the server connection fails. Appending to "039" keeps the start
	 * step that review() reads at index 0.
	 */
	private Wrapper createNewStep(String subClassName) throws Exception {
		boolean loggedIn = false;
		Wrapper fatomWrapper = null;
		GraphFatom fatom = null;
		ArrayList subProcesses = null;
		try {
			loggedIn = BpdesignerPlugin.connectToServer(false);
			if (!loggedIn) {
				throw new Exception("Not logged in!");
			}
			fatomWrapper = ActivityStepFactory.getStepWrapper(subClassName, ProductHelperImpl.INSTANCE);
			fatom = new GraphFatom(fatomWrapper, getBPDiagram());
			getBPDiagram().addChild(fatom);
			// Register the new step with the process's step list
			subProcesses = (ArrayList)getWrapper().getProperty("039");
			subProcesses.add(fatom.getBpStep());
		} catch (Exception e) {
			throw e;
		}
		return fatom.getBpStep();
	}
	
	/**
	 * The first call for a step records it and returns false; later calls for the same step return
	 * true.
	 */
	private boolean isAlreadyReviewed(Wrapper wrapper) {
		if (reviewedSteps.containsKey(wrapper)) {
			return true;
		} else {
			reviewedSteps.put(wrapper, null);
			return false;
		}
	}
	
}
