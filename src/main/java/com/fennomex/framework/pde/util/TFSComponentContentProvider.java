/*
 * Builds and keeps a JFace tree of the workspace's Java projects that carry either of the two
 * natures checked in setTreeElements. Each project has eight fixed category nodes, under which the
 * subclasses of four framework base types are listed. State is held in parallel ArrayLists indexed
 * by a project number, and projectsmap maps each project's name to that number. addTFSProject
 * appends to every list at once and removeProject removes the same index from every list, which
 * keeps them aligned. Subtypes come from JDT type hierarchies cached in typeHierarchies, and
 * resourceChanged, visit and fullRefresh keep the tree in step with workspace changes.
 */
package com.fennomex.framework.pde.util;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.TFSComponentTreeItem;
import com.fennomex.framework.pde.views.TFSComponentViewer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TFSComponentContentProvider implements ITreeContentProvider, IResourceDeltaVisitor {

    public static final String cvsRevision = "$Revision: 1.8 $";
    static {

        Tracer.register(cvsRevision);
    }

    private final static transient Log logger = LogFactory.getLog(TFSComponentContentProvider.class.getName());
    
	/**
	 * Returned by getChildren for any node with no listed children, so the viewer never gets null.
	 */
	static final Object[] EMPTY_OBJECT_ARRAY = new Object[0]; 
    /**
     * Each of these category lists holds one inner ArrayList per project, at the index stored in
     * projectsmap, and the inner list holds that category's component nodes. In this class only
     * the Fatom, BusinessObject, ExtensionPoint and SimpleFeatureImpl lists are ever filled; the
     * other four stay empty.
     */
    ArrayList fatomList = new ArrayList();
	ArrayList eventList = new ArrayList();
	ArrayList eventListenersList = new ArrayList();
	ArrayList featuresList = new ArrayList();
	ArrayList bpList = new ArrayList();
	ArrayList extAdapterList = new ArrayList();
	ArrayList extPoints = new ArrayList();
	ArrayList boList = new ArrayList();
    /**
     * For each project, the eight category nodes shown under its project node, in the order
     * addTFSProject creates them.
     */
    ArrayList primaryComponents = new ArrayList();
    /**
     * The IJavaProject for each project index, used to test class paths and which project owns a
     * compilation unit.
     */
    ArrayList javaProjects = new ArrayList();
	TFSComponentViewer viewer;
    /**
     * Project nodes (type 8) in index order; position i here matches index i in every per-project
     * list.
     */
    ArrayList rootprojectsList = new ArrayList();
    /**
     * Maps a project node's string, the same key getChildren looks up, to its Integer index;
     * removeProject renumbers the entries after a removal.
     */
    Hashtable projectsmap = new Hashtable(); 
    /**
     * Keyed by the base type's handle. Each project has its own copy of the base types, so each
     * project has its own hierarchy, which holds that project's components.
     */
    Hashtable typeHierarchies = new Hashtable();
    
	/**
	 * Builds the whole tree from the current workspace first, then registers the viewer for
	 * POST_CHANGE workspace events; dispose undoes that registration.
	 */
	public TFSComponentContentProvider(TFSComponentViewer viewer) {
		super();
		this.viewer = viewer;
        setTreeElements();
        ResourcesPlugin.getWorkspace().addResourceChangeListener(viewer, IResourceChangeEvent.POST_CHANGE);
	}

	/**
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parent) {
		// A project node (type 8) returns its eight category nodes, and a category node (type 9)
		// returns the component list for its category in its parent project. Any other element,
		// and a category whose description maps to no case, gets the empty array.
		if (logger.isDebugEnabled())
	        logger.debug("Getting Component children elements for " + parent);
        if (parent instanceof TFSComponentTreeItem) {
            TFSComponentTreeItem compTreeItem = (TFSComponentTreeItem) parent;
            if (compTreeItem.getCompType() == 8) {
                // its a tfsproject node and we need to send the children
                Integer iobj = (Integer) projectsmap.get(parent.toString());
                // The node's string must be a key in projectsmap; its value indexes
                // primaryComponents.
                int projIndex = iobj.intValue();
                return (((ArrayList) primaryComponents.get(projIndex)).toArray());
            }
            if (compTreeItem.getCompType() == 9) {
                // its a sub category of a tfs project
                TFSComponentTreeItem parentItem = ((TFSComponentTreeItem) parent).getParent();
                if (logger.isDebugEnabled())
                    logger.debug("Getting project Index for " + parentItem.toString());

                // This walk only logs the current keys and does not affect the lookup below.
                Enumeration enumeration = projectsmap.keys();
                while (enumeration.hasMoreElements()) {
                    Object key = enumeration.nextElement();
                    if (logger.isDebugEnabled())
                        logger.debug("Project Map Key : [" + key + "]");
                }
                // The category node's own string is its description, so the project index comes
                // from its parent project node.
                Integer iobj = (Integer) projectsmap.get(parentItem.toString());
                int projIndex = iobj.intValue();
                if (logger.isDebugEnabled())
                    logger.debug("Project Index " + projIndex);

                // The description is mapped back to a component type from 0 to 7. For example, a
                // category built from getCompTypeDesc(5) yields 5 and returns that project's
                // BusinessObject list.
                int comptype = TFSComponentTreeItem.getCompTypeForDesc(parent.toString());
                switch (comptype) {
                    case 0:
                        return (getFatomList(projIndex));
    
                    case 1:
                        return (getEventList(projIndex));
    
                    case 2:
                        return (getEventListenersList(projIndex));
    
                    case 3:
                        return (getFeaturesList(projIndex));
    
                    case 4:
                        return (getBPList(projIndex));
    
                    case 5:
                        return (getBOList(projIndex));
    
                    case 7:
                        return (getExtPoints(projIndex));
    
                    case 6:
                        return (getExtAdapterList(projIndex));
                }
            }
        }
		
		return EMPTY_OBJECT_ARRAY;
	}
    
    
    
    /* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object parent) {
        // Expects a TFSComponentTreeItem. Category and component nodes get their parent through
        // setParent, while addTFSProject sets none on project nodes.
        return ((TFSComponentTreeItem) parent).getParent();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object parent) {
	    // Depends only on the node's flag. Project nodes set it when they are created, and a
	    // category node gets it from refreshlist once it receives at least one component, so an
	    // empty category shows no expander.
	    if (logger.isDebugEnabled())
	        logger.debug("hasChildren() called on " + parent);
	    if(parent instanceof TFSComponentTreeItem){
            TFSComponentTreeItem treeItem = (TFSComponentTreeItem) parent;
            if (treeItem.getHasChildren()) {
                if (logger.isDebugEnabled())
                    logger.debug(parent + " has children !");
                return true;
            }
        }
            if (logger.isDebugEnabled())
                logger.debug(parent + " does not have children !");
            return false;
        
    }

	public void dispose() {
        // Detaches the viewer from every cached hierarchy and from workspace events; the cached
        // hierarchies and lists are kept.
        Enumeration enumeration = typeHierarchies.elements();
        while(enumeration.hasMoreElements()){
            ITypeHierarchy th = (ITypeHierarchy) enumeration.nextElement();
            th.removeTypeHierarchyChangedListener(viewer);        
        }
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(viewer);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer theViewer, Object oldInput, Object newInput) {
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// The input object is ignored; the roots always come from rootprojectsList, the same
		// contents getRoot returns.
		return(rootprojectsList.toArray());
	}

	/**
	 * @return the root project nodes
	 */
    public Object[] getRoot() {
        if (logger.isDebugEnabled())
            logger.debug("Root element requested");
        return (rootprojectsList.toArray());
    }

	/**
	 * Each getter below copies one project's inner list into a new array. The index must be valid
	 * for rootprojectsList, or ArrayList.get throws IndexOutOfBoundsException.
	 */
	public Object[] getFatomList(int projectIndex) {
		return(((ArrayList)fatomList.get(projectIndex)).toArray());
	}

	public Object[] getEventList(int projectIndex) {
		return(((ArrayList)eventList.get(projectIndex)).toArray());
	}

	public Object[] getEventListenersList(int projectIndex) {
		return(((ArrayList)eventListenersList.get(projectIndex)).toArray());
	}

	public Object[] getFeaturesList(int projectIndex) {
		return(((ArrayList)featuresList.get(projectIndex)).toArray());
	}

	public Object[] getBPList(int projectIndex) {
		return(((ArrayList)bpList.get(projectIndex)).toArray());
	}

	public Object[] getExtAdapterList(int projectIndex) {
		return(((ArrayList)extAdapterList.get(projectIndex)).toArray());
	}

	public Object[] getBOList(int projectIndex) {
		return(((ArrayList)boList.get(projectIndex)).toArray());
	}

	private void setTreeElements() {
		// Wraps the workspace root as the Java model, whose children are the workspace's Java
		// projects.
		IJavaModel javamdl = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot());
        try {

            IJavaElement[] jelements = javamdl.getChildren();
            // Only the name map is cleared here. fullRefresh clears the lists before calling this,
            // and the constructor starts with empty ones.
            projectsmap.clear();
            for (int i = 0; i < jelements.length; i++) {
                if (jelements[i].getElementType() == IJavaElement.JAVA_PROJECT) {
                    IJavaProject javaProject = (IJavaProject) jelements[i];
                    // A project qualifies with either nature, and qualifying projects get indices
                    // in the order the model lists them.
                    if (javaProject.getProject().hasNature("com.fennomex.framework.pde.FennomexProjectNature")
                            || javaProject.getProject().hasNature("com.fennomex.framework.pde.FennomexEnvironmentNature")) {
                        addTFSProject(javaProject);
                    }
                }
            }
        } catch (Exception e) {
			// The try encloses the whole loop, so an exception on one project ends the scan and
			// the remaining projects are not added.
			logger.error("",e);
		}
	}
    /**
     * @param type
     * @param clsname
     * @param packagename
     */
    private boolean isTFSType(IType type, String clsname, String packagename) {
        
        // Resolves clsname in the context of type and answers true only when the first resolution
        // is exactly packagename plus clsname, for example "Fatom" resolving to
        // {"com.fennomex.bankfusion.core", "Fatom"}. A null result or an exception gives false.
        boolean ans = false;
        
        try {
            String [][] resolvearray =  type.resolveType(clsname);
            if((resolvearray!=null) && (resolvearray[0][0].compareTo(packagename) == 0) && (resolvearray[0][1].compareTo(clsname) == 0)){
                ans = true;
            }
        } catch (Exception e) {
			logger.error("",e);
        }
        
        return ans;
        
        
    }
	/**
	 * Fills the list with the subtypes of bfCompClass; nothing is filled if it is not an IClassFile.
	 */
	private void fillComponentList(Object bfCompClass, ArrayList list, TFSComponentTreeItem parent, IJavaProject javaProject, int compType) {
		// A null from findElement, when the base class is not found on the project's class path,
		// leaves the list untouched.
		if ((bfCompClass != null) && (bfCompClass instanceof IClassFile)) {
			try {
				IType type = ((IClassFile) bfCompClass).getType();
                if (logger.isDebugEnabled())
                    logger.debug("\t Checking Class Hierarchy for " + type.getElementName());
                
                //Check if hierarchy exists.
                ITypeHierarchy hie = (ITypeHierarchy) typeHierarchies.get(type.getHandleIdentifier());
                
                //If not create a new one.
                if(hie == null) {
                    if (logger.isDebugEnabled())
                        logger.debug("Adding Hierarchy to hashtable.");
                    // Built once per base-type handle and reused by later calls for the same
                    // handle; the viewer is registered to hear when it changes.
                    hie = type.newTypeHierarchy(null);
                    hie.addTypeHierarchyChangedListener(viewer);    
                    typeHierarchies.put(type.getHandleIdentifier(),hie);
                }

				// getAllSubtypes includes indirect subclasses, so a class extending a Fatom
				// subclass is listed as well.
				IType[] sclasses = hie.getAllSubtypes(type);
                
                refreshlist(sclasses,list, parent, javaProject, compType);
                if (logger.isDebugEnabled())
                    logger.debug("Number of components : " + sclasses.length);
        
			} catch (Exception e) {
				logger.error("",e);
			}
		}
	}

    /**
     * Replaces the list's contents in place, so the inner list object held in the per-project list
     * stays the same.
     */
    private void refreshlist(IType [] sclasses, ArrayList list, TFSComponentTreeItem parent, IJavaProject javaProject, int compType) {
        
        if (logger.isDebugEnabled())
            logger.debug("Refreshing List for Project : " + javaProject.getElementName()
                    + " Parent : " + parent.toString());

        //Clear the old list.
        list.clear();
        
        if (logger.isDebugEnabled())
            logger.debug("Total number of classes in this hierarchy : " + sclasses.length);
        
        try {
            for (int p = 0; p < sclasses.length;p++) {
                // Elsewhere a subtype whose source lies in another project is skipped
                if(!javaProject.getProject().hasNature("com.fennomex.framework.pde.FennomexEnvironmentNature")){
	                // A subtype with no compilation unit is never skipped.
	                ICompilationUnit compUnit = sclasses[p].getCompilationUnit();
	                if (compUnit != null) {
	                    if (logger.isDebugEnabled()){
	                        logger.debug("Found Compilation Unit for : " + compUnit.getElementName());
		                    logger.debug("Compilation Unit Project : "
		                            + compUnit.getJavaProject().getElementName());
	                    }
	                    // Ownership is compared by project name. For example, in project A a Fatom
	                    // subclass whose source is in project B is skipped, while a binary
	                    // subclass from a jar is kept.
	                    if (!compUnit.getJavaProject().getElementName().equals(
	                            javaProject.getElementName())) {
	                        continue;
	                    }
	                }
                }

    
                // Each component node carries its category's type code, for example 0 for Fatom
                // subclasses.
                TFSComponentTreeItem tcomp = new TFSComponentTreeItem(sclasses[p],compType);
                tcomp.setParent(parent);
                // Set only when a component is added, so a category gains an expander only when at
                // least one subtype passes the filter.
                parent.setHasChildren(true);
                if (logger.isDebugEnabled())
                    logger.debug("Adding component " + sclasses[p].getElementName());

                list.add(tcomp);
            }
            
            if (logger.isDebugEnabled())
                logger.debug("New List created");            
        } catch (CoreException e1) {
            // hasNature can throw CoreException; the loop then ends and the list keeps only the
            // components added so far.
            logger.error("",e1);
        }
    }

	public Object[] getExtPoints(int projectIndex) {
		return(((ArrayList)extPoints.get(projectIndex)).toArray());
	}
    /* (non-Javadoc)
     * @see org.eclipse.jdt.core.ITypeHierarchyChangedListener#typeHierarchyChanged(org.eclipse.jdt.core.ITypeHierarchy)
     */
    public void typeHierarchyChanged(ITypeHierarchy typeHierarchy) {
        // Moves the viewer listener onto the notified hierarchy, caches it under its type's handle
        // and refreshes it. It then rebuilds the matching category list of every project that has
        // the type on its class path.
        String typename = typeHierarchy.getType().getFullyQualifiedName();
        // This is the same key fillComponentList caches under, so the notified hierarchy replaces
        // the cached one for that base type.
        String handle = typeHierarchy.getType().getHandleIdentifier();
        if (logger.isDebugEnabled())
            logger.debug("Type Hierarchy changed for " + typename);
        ITypeHierarchy th = (ITypeHierarchy) typeHierarchies.get(handle);
        ITypeHierarchy thold = (ITypeHierarchy) typeHierarchies.get(handle);
        if(thold!=null){
            // If the notified hierarchy is the cached one, it is detached here and reattached
            // below, which leaves the viewer registered once.
            thold.removeTypeHierarchyChangedListener(viewer);
        }
        th = typeHierarchy;
        th.addTypeHierarchyChangedListener(viewer);
        typeHierarchies.remove(handle);
        typeHierarchies.put(handle,th);
        try {
            // When the refresh fails, the error is logged and no category list is rebuilt.
            th.refresh(null);
        } catch (Exception e1) {
			logger.error("",e1);
            return;
        }
        // Iterate through components
        for(int i=0;i < rootprojectsList.size(); i++){
            // Index i is used for rootprojectsList, javaProjects and the category lists alike;
            // projects that cannot see this base type are skipped.
            if (!((IJavaProject) javaProjects.get(i)).isOnClasspath(typeHierarchy.getType()))
                continue;
            // A project node's children are its eight category nodes from primaryComponents.
            Object [] parents = getChildren(rootprojectsList.get(i));
            TFSComponentTreeItem titem = null;
            TFSComponentTreeItem tmpitem = null;
            for(int j=0; j < parents.length;j++){
                tmpitem = (TFSComponentTreeItem) parents[j];
                // Only four base types are matched, each to the category node whose class equals
                // its description: Fatom to 0, BusinessObject to 5, ExtensionPoint to 7 and
                // SimpleFeatureImpl to 3.
                if(typename.equals("com.fennomex.bankfusion.core.Fatom") && tmpitem.getCompClass().equals(TFSComponentTreeItem.getCompTypeDesc(0))){
                    titem = tmpitem;
                    break;
                }
                if(typename.equals("com.fennomex.bankfusion.core.BusinessObject") && tmpitem.getCompClass().equals(TFSComponentTreeItem.getCompTypeDesc(5))){
                    titem = tmpitem;
                    break;
                }
                if(typename.equals("com.fennomex.bankfusion.core.ExtensionPoint") && tmpitem.getCompClass().equals(TFSComponentTreeItem.getCompTypeDesc(7))){
                    titem = tmpitem;
                    break;
                }
                if(typename.equals("com.fennomex.bankfusion.features.SimpleFeatureImpl") && tmpitem.getCompClass().equals(TFSComponentTreeItem.getCompTypeDesc(3))){
                    titem = tmpitem;
                    break;
                }
            }
            // If no category matches, for example for a base type outside those four, the method
            // returns, and later projects in the loop are not refreshed.
            if(titem == null){
                if (logger.isDebugEnabled())
                    logger.debug("Unusual state, TFS component group not found");
                return;
            }
            
            ArrayList list = null;
            if(typename.equals("com.fennomex.bankfusion.core.Fatom")){
                list = (ArrayList) fatomList.get(i);
                // The shared hierarchy's subtypes are filtered again for each project by
                // refreshlist, using the same type code as addTFSProject.
                refreshlist(th.getAllSubtypes(typeHierarchy.getType()),list,titem,(IJavaProject) javaProjects.get(i),0);
            }
            if(typename.equals("com.fennomex.bankfusion.core.BusinessObject")){
                list = (ArrayList) boList.get(i);
                refreshlist(th.getAllSubtypes(typeHierarchy.getType()),list,titem,(IJavaProject) javaProjects.get(i),5);
            }
            if(typename.equals("com.fennomex.bankfusion.core.ExtensionPoint")){
                list = (ArrayList) extPoints.get(i);
                refreshlist(th.getAllSubtypes(typeHierarchy.getType()),list,titem,(IJavaProject) javaProjects.get(i),7);
            }
            if(typename.equals("com.fennomex.bankfusion.features.SimpleFeatureImpl")){
                list = (ArrayList) featuresList.get(i);
                refreshlist(th.getAllSubtypes(typeHierarchy.getType()),list,titem,(IJavaProject) javaProjects.get(i),3);
            }
            
        }
        
        
    }

    public TFSComponentViewer getViewer() {
        return viewer;
    }
    
    public void setViewer(TFSComponentViewer viewer) {
        this.viewer = viewer;
    }
    /**
     * Listeners are removed before the table is cleared, because once it is cleared the
     * hierarchies can no longer be reached to remove them. Only this method is synchronized, so it
     * does not lock out the other methods.
     */
    public synchronized void fullRefresh() {
        Enumeration enumeration = typeHierarchies.elements();
        while(enumeration.hasMoreElements()){
            ITypeHierarchy th = (ITypeHierarchy) enumeration.nextElement();
            th.removeTypeHierarchyChangedListener(viewer);        
        }
        typeHierarchies.clear();
        rootprojectsList.clear();
        projectsmap.clear();
        fatomList.clear();
        eventList.clear();
        eventListenersList.clear();
        featuresList.clear();
        bpList.clear();
        extAdapterList.clear();
        extPoints.clear();
        boList.clear();
        primaryComponents.clear();
        javaProjects.clear();
        setTreeElements();        
    }
    /* (non-Javadoc)
     * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
     */
    public void resourceChanged(IResourceChangeEvent event) {
        // A null delta is ignored. Otherwise each changed resource, phantoms included, is passed
        // to visit.
        IResourceDelta delta = event.getDelta();
        try {
			if (delta != null) {
				delta.accept(this, true);
			}
        } catch (CoreException e) {
			logger.error("",e);
        }
    }
    /* (non-Javadoc)
     * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse.core.resources.IResourceDelta)
     */
    public boolean visit(IResourceDelta delta) throws CoreException {
		// Returning true lets the walk go down from the workspace root to its projects; returning
		// false after a project keeps it from visiting that project's files.
		if (delta != null) {
			try {
				IResource res = delta.getResource();
				if (logger.isDebugEnabled())
					logger.debug("Resource Delta : " + res.getName() + " Change Kind " + delta.getKind());

				if (!(res instanceof IProject)) {
					return true;
				}
				IProject proj = (IProject) res;
				if (logger.isDebugEnabled())
					logger.debug("Resource Delta : " + res.getName() + " is IProject");

				// A closed project is handled like a deleted one, so closing a project removes its
				// node and reopening it adds the node again.
				if (delta.getKind() == IResourceDelta.REMOVED || delta.getKind() == IResourceDelta.REMOVED_PHANTOM
						|| !proj.isOpen()) {
					if (logger.isDebugEnabled())
						logger.debug("project deleted!");
					removeProject(proj);
				} else {
					// Both natures are checked here, as at the initial build. A project that is not
					// open was handled above, so hasNature is only called on open projects.
					if (proj.hasNature("com.fennomex.framework.pde.FennomexProjectNature")
							|| proj.hasNature("com.fennomex.framework.pde.FennomexEnvironmentNature")) {
                        if (logger.isDebugEnabled())
                            logger.debug("It's a fennomex project too");
                        // For a project already shown, for example one whose files changed,
                        // addProject does nothing, so its lists are not rebuilt here.
                        addProject(proj);
                    }
                }
                return false;
            } catch (CoreException e) {
				logger.error("",e);
            }
        }        

        // Also reached after a CoreException has been logged, so the walk goes on into the
        // resource's children.
        return true;
    }

    private void addProject(IProject newproj) {
        rootprojectsList.toArray();
        // The name lookup keeps a project already shown from getting a second node.
        Integer intobj = (Integer) projectsmap.get(newproj.getName());            
        if (intobj != null) {
            if (logger.isDebugEnabled())
                logger.debug("Project already exisits in the TFS View ");
        } else {
            // addTFSProject appends the project at the end, so it gets the next free index.
            IJavaProject javaproj = JavaCore.create(newproj);
            if (javaproj != null)
                addTFSProject(javaproj);
            else
                if (logger.isDebugEnabled())
                    logger.debug("Could not morph TFS project to a java project !");
        }
    }

    /**
     * Removes a closed or deleted project together with all of its component lists.
     */
    private void removeProject(IProject proj) {
        // Unknown names, such as a removed project with neither nature, are ignored.
        Integer intobj = (Integer) projectsmap.get(proj.getName());            
        if (intobj == null) {
            if (logger.isDebugEnabled())
                logger.debug("This project was not in the list");
            return;
        }
        int projectNumber = intobj.intValue();
        projectsmap.remove(proj.getName());
        // drop the hierarchies built for this project's copy of the base types
        ArrayList staleKeys = new ArrayList();
        Enumeration hkeys = typeHierarchies.keys();
        while (hkeys.hasMoreElements()) {
            Object key = hkeys.nextElement();
            ITypeHierarchy th = (ITypeHierarchy) typeHierarchies.get(key);
            // Hierarchies are matched by project name, and their keys are collected and removed
            // after the walk rather than during it.
            if (th.getType().getJavaProject().getElementName().equals(proj.getName())) {
                th.removeTypeHierarchyChangedListener(viewer);
                staleKeys.add(key);
            }
        }
        for (int k = 0; k < staleKeys.size(); k++) {
            typeHierarchies.remove(staleKeys.get(k));
        }
        // shift the indices of the projects that came after the removed one
        Enumeration keys = projectsmap.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            int index = ((Integer) projectsmap.get(key)).intValue();
            // For example, with A=0, B=1 and C=2, removing B leaves A=0 and C=1, which matches the
            // positions once each list below drops element 1.
            if (index > projectNumber) {
                projectsmap.put(key, new Integer(index - 1));
            }
        }
        // remove(int) removes by position, and each parallel list loses the same index, so all of
        // them stay aligned with rootprojectsList.
        fatomList.remove(projectNumber);
        eventList.remove(projectNumber);
        eventListenersList.remove(projectNumber);
        featuresList.remove(projectNumber);
        bpList.remove(projectNumber);
        extAdapterList.remove(projectNumber);
        extPoints.remove(projectNumber);
        boList.remove(projectNumber);
        primaryComponents.remove(projectNumber);
        javaProjects.remove(projectNumber);
        rootprojectsList.remove(projectNumber);
    }

    /**
     * Appends to every parallel list exactly once, so index projectnumber is valid in all of them.
     */
    private void addTFSProject(IJavaProject javaProject) {
        //Entry in the rootProjectsList
        
        try {
            if (logger.isDebugEnabled())
                logger.debug("Adding new java project as TFS Project");
        
            TFSComponentTreeItem titem = new TFSComponentTreeItem(javaProject.getElementName(),
                    8);
            titem.setHasChildren(true);
            rootprojectsList.add(titem);
            int projectnumber = rootprojectsList.size() - 1;
            // The project index is the node's position in rootprojectsList, for example 2 for the
            // third project added.
            projectsmap.put(titem.toString(), new Integer(projectnumber));
    
            //Entry in the primary component list

            ArrayList tmpList = new ArrayList();
            primaryComponents.add(tmpList);
            
            // The eight category nodes use descriptions 0, 1, 2, 3, 4, 7, 6 and 5 in that order,
            // which is the order getChildren shows them. None is marked as having children yet.
            TFSComponentTreeItem listitemFatom = new TFSComponentTreeItem(TFSComponentTreeItem
                    .getCompTypeDesc(0),
                    9);
            listitemFatom.setParent(titem);
            tmpList.add(listitemFatom);
    
    
            TFSComponentTreeItem listitemEvent = new TFSComponentTreeItem(TFSComponentTreeItem
                    .getCompTypeDesc(1),
                    9);
            listitemEvent.setParent(titem);
            tmpList.add(listitemEvent);
    
    
            TFSComponentTreeItem listitemEventListener = new TFSComponentTreeItem(TFSComponentTreeItem
                    .getCompTypeDesc(2),
                    9);
            listitemEventListener.setParent(titem);
            tmpList.add(listitemEventListener);
    
    
            TFSComponentTreeItem listitemFeature = new TFSComponentTreeItem(TFSComponentTreeItem
                    .getCompTypeDesc(3),
                    9);
            listitemFeature.setParent(titem);
            tmpList.add(listitemFeature);
    
    
            TFSComponentTreeItem listitemBusinessProcess = new TFSComponentTreeItem(TFSComponentTreeItem
                    .getCompTypeDesc(4),
                    9);
            listitemBusinessProcess.setParent(titem);
            tmpList.add(listitemBusinessProcess);
            
            TFSComponentTreeItem listitemExtensionPoint = new TFSComponentTreeItem(TFSComponentTreeItem
                    .getCompTypeDesc(7),
                    9);
            listitemExtensionPoint.setParent(titem);
            tmpList.add(listitemExtensionPoint);
            
            TFSComponentTreeItem listitemExtensionAdapter = new TFSComponentTreeItem(TFSComponentTreeItem
                    .getCompTypeDesc(6),
                    9);
            listitemExtensionAdapter.setParent(titem);
            tmpList.add(listitemExtensionAdapter);
            
            TFSComponentTreeItem listitemBOS = new TFSComponentTreeItem(TFSComponentTreeItem
                    .getCompTypeDesc(5),
                    9);
            listitemBOS.setParent(titem);
            tmpList.add(listitemBOS);
    
            javaProjects.add(javaProject);
    
            // All appends finish before the first findElement call, so a JavaModelException from a
            // lookup still leaves every list the same length.
            eventList.add(new ArrayList());
            fatomList.add(new ArrayList());
            boList.add(new ArrayList());	
            extPoints.add(new ArrayList());
            featuresList.add(new ArrayList());
            eventListenersList.add(new ArrayList());
            bpList.add(new ArrayList());
            extAdapterList.add(new ArrayList());
    
            // Each base class is looked up by its .class path on the project's class path, and its
            // subclasses fill the matching list. Events, listeners, business processes and
            // adapters get no lookup here.
            Object compclass = javaProject.findElement(new Path("com/fennomex/bankfusion/core/Fatom.class"));
            fillComponentList(compclass, (ArrayList) fatomList.get(projectnumber),listitemFatom, javaProject, 0);
            
            compclass = javaProject.findElement(new Path("com/fennomex/bankfusion/core/BusinessObject.class"));
            fillComponentList(compclass, (ArrayList) boList.get(projectnumber),listitemBOS, javaProject, 5);
    
            compclass = javaProject
            .findElement(new Path("com/fennomex/bankfusion/core/ExtensionPoint.class"));
            fillComponentList(compclass, (ArrayList) extPoints.get(projectnumber),listitemExtensionPoint, javaProject, 7);
            compclass = javaProject
            .findElement(new Path("com/fennomex/bankfusion/features/SimpleFeatureImpl.class"));
            fillComponentList(compclass, (ArrayList) featuresList.get(projectnumber),listitemFeature, javaProject, 3);
        } catch (JavaModelException e) {
			logger.error("",e);
        }
    }
    
}
