/*
 * Builds the tree that lets a user browse live objects: the roots come from the
 * FennomexPDEPlugin.currentSteps map, and each node is a BPComponent that wraps one object.
 * getChildren expands a node by its object's type. A BPDiagram becomes the wrapped objects of its
 * steps, a Hashtable or MetaData becomes its keyed entries, an ArrayList, Vector or array becomes
 * indexed entries, and any other object becomes the results of its public no-argument getters.
 * Every node under one root shares a doneMap that maps each expanded object to the id of the node
 * that first expanded it, so a cycle shows up as a "Repeat" leaf. hasChildren repeats the same
 * type tests so that expand arrows match what getChildren returns.
 */
package com.fennomex.support.tools.bpd;

import com.fennomex.bankfusion.bpdesigner.model.BPDiagram;
import com.fennomex.bankfusion.bpdesigner.model.GraphFatom;
import com.fennomex.bankfusion.core.MetaData;
import com.fennomex.bankfusion.core.MetaDataEnum;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.framework.pde.FennomexPDEPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class BPComponentContentProvider implements ITreeContentProvider, IResourceDeltaVisitor {

	private static final transient Log LOG = LogFactory.getLog(BPComponentContentProvider.class.getName());

	final static Object[] EMPTY_OBJECT_ARRAY = new Object[0];

	BPComponentViewer viewer;

	/**
	 * Expands one node into child BPComponents. Each child gets this node as its parent and the
	 * same doneMap, and its id is this node's id plus "." plus its key. The children are returned
	 * sorted.
	 */
	public Object[] getChildren(Object parent) {
		BPComponent bpcomp = (BPComponent) parent;
		Object obj = bpcomp.getObject();
		ArrayList children = new ArrayList();
		HashMap doneMap = bpcomp.getDoneMap();
		// Objects already expanded elsewhere in the tree are shown as a repeat entry to avoid cycles
		if (!doneMap.containsKey(obj)) {
			// The doneMap is a HashMap, so an object that is equal to one already expanded, not
			// only the same instance, also gives a Repeat node.
			doneMap.put(obj, bpcomp.getId());
			// A Collection or Map that is not a Hashtable, ArrayList or Vector passes this test
			// but matches no branch below, so it yields no children.
			if (obj instanceof Collection || obj instanceof Map || obj instanceof MetaData || obj.getClass().isArray() || obj instanceof BPDiagram) {

				if (obj instanceof BPDiagram) {
					BPDiagram bpDiagram = (BPDiagram) obj;
					// Children that are not GraphFatom are skipped, and each step wrapper's
					// property "023" must be a Wrapper, or the cast fails.
					ArrayList chList = bpDiagram.getChildren();
					for (int i = 0; i < chList.size(); i++) {
						Object obj1 = chList.get(i);
						if (obj1 instanceof GraphFatom) {
							GraphFatom graphFatom = (GraphFatom) chList.get(i);
							Wrapper bpStepWrapper = graphFatom.getBpStep();
							Wrapper fatomWrapper = (Wrapper) bpStepWrapper.getProperty("023");
							BPComponent comp = new BPComponent();
							comp.setName(fatomWrapper.getName());
							comp.setParent(parent);
							comp.setDoneMap(bpcomp.getDoneMap());
							comp.setObject(fatomWrapper);
							// For example, under a node with id "S" a wrapper named "W" gets the
							// id "S.W".
							comp.setId(bpcomp.getId() + "." + fatomWrapper.getName());
							children.add(comp);
						}
					}
				} else if (obj instanceof Hashtable) {
					String parentName = ((BPComponent) parent).getName();

					// Other branches name a described key as "desc<key>". When this node is itself
					// the entry for key "369", its Hashtable keys are shown raw, without a
					// description lookup.
					if (parentName.equals(MetaDataEnum.getMetaDataDesc("369") + "<" + "369" + ">")) {

						Hashtable hash = (Hashtable) obj;
						Enumeration keys = hash.keys();
						while (keys.hasMoreElements()) {
							Object key = keys.nextElement();
							Object value = hash.get(key);
							BPComponent comp = new BPComponent();
							comp.setName(key.toString());
							comp.setParent(parent);
							comp.setDoneMap(bpcomp.getDoneMap());
							comp.setObject(value);
							comp.setId(bpcomp.getId() + "." + key);
							children.add(comp);
						}
					} else {
						Hashtable hash = (Hashtable) obj;
						Enumeration keys = hash.keys();
						while (keys.hasMoreElements()) {
							Object key = keys.nextElement();
							Object value = hash.get(key);
							BPComponent comp = new BPComponent();
							String desc = MetaDataEnum.getMetaDataDesc(key.toString());
							// A key that has no description (reported as "UNKNOWN", compared
							// ignoring case) keeps its raw name; otherwise key "K" with
							// description "D" is named "D<K>".
							if (!desc.equalsIgnoreCase("UNKNOWN")) {
								comp.setName(MetaDataEnum.getMetaDataDesc(key.toString()) + "<" + key.toString() + ">");
							} else {
								comp.setName(key.toString());
							}
							comp.setParent(parent);
							comp.setDoneMap(bpcomp.getDoneMap());
							comp.setObject(value);
							comp.setId(bpcomp.getId() + "." + key.toString());
							children.add(comp);
						}
					}
				} else if (obj instanceof ArrayList) {
					ArrayList list = (ArrayList) obj;
					for (int i = 0; i < list.size(); i++) {
						String key = "[" + i + "]";
						// A null element is replaced by the String "null", because hasChildren and
						// handleGenericObject call getClass on a node's object.
						Object value = list.get(i) == null ? "null" : list.get(i);
						BPComponent comp = new BPComponent();
						comp.setName(key.toString());
						comp.setParent(parent);
						comp.setDoneMap(bpcomp.getDoneMap());
						comp.setObject(value);
						comp.setId(bpcomp.getId() + "." + key);
						children.add(comp);
					}
				} else if (obj instanceof Vector) {
					Vector vector = (Vector) obj;
					for (int i = 0; i < vector.size(); i++) {
						String key = "[" + i + "]";
						Object value = vector.get(i) == null ? "null" : vector.get(i);
						BPComponent comp = new BPComponent();
						comp.setName(key.toString());
						comp.setParent(parent);
						comp.setDoneMap(bpcomp.getDoneMap());
						comp.setObject(value);
						comp.setId(bpcomp.getId() + "." + key);
						children.add(comp);
					}
				}else if (obj instanceof MetaData) {
					MetaData metaData = (MetaData)obj;
					Enumeration enumeration = metaData.getMetaData().keys();
					while (enumeration.hasMoreElements()) {
						Object key = enumeration.nextElement();
						// MetaData keys must be Strings for these casts; each key is passed to
						// SyncStats before its property is read.
						SyncStats.getSyncStats().addFatomMetaDataStat((String)key);
						Object value = metaData.getProperty((String)key);
						BPComponent comp = new BPComponent();
						String desc = MetaDataEnum.getMetaDataDesc(key.toString());
						if (!desc.equalsIgnoreCase("UNKNOWN")) {
							comp.setName(MetaDataEnum.getMetaDataDesc(key.toString()) + "<" + key.toString() + ">");
						} else {
							comp.setName(key.toString());
						}
						comp.setParent(parent);
						comp.setDoneMap(bpcomp.getDoneMap());
						comp.setObject(value);
						comp.setId(bpcomp.getId() + "." + key);
						children.add(comp);
					}
				} else if (obj.getClass().isArray()) {
					handleArray(obj, children, parent);
				}
			} else {
				handleGenericObject(obj, children, parent);
			}
		} else {
			// The repeat node's object is an empty String, which hasChildren reports as a leaf
			// because its class name starts with "java", and its id reuses the id of the node that
			// first expanded the object.
			BPComponent comp = new BPComponent();
			comp.setName("Repeat " + doneMap.get(obj));
			comp.setParent(parent);
			comp.setDoneMap(bpcomp.getDoneMap());
			comp.setObject("");
			comp.setId((String) doneMap.get(obj));
			comp.setRepeated(true);
			children.add(comp);
		}
		Object[] objArray = children.toArray();
		// Arrays.sort on Object[] needs the elements to be Comparable, so BPComponent's natural
		// order sets the display order.
		Arrays.sort(objArray);
		return objArray;
	}

	/**
	 * Turns each public no-argument method whose name starts with "get" into a child named after
	 * the method, holding the value it returns.
	 */
	private void handleGenericObject(Object obj, ArrayList children, Object parent) {
		HashMap doneMap = ((BPComponent) parent).getDoneMap();
		if (obj instanceof MarshalledObject) {
			try {
				obj = ((MarshalledObject) obj).get();
			} catch (Exception exception) {
				LOG.error(exception.getCause());
			}
		}
		// Types from java.* and javax.* packages are leaves. For example, the inherited getClass
		// getter gives a child holding a java.lang.Class object, which therefore gets no further
		// children.
		if (obj.getClass().getName().startsWith("java")) {
			return;
		}

		// Every public no-argument getter becomes a child node
		Method[] methods = obj.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().startsWith("get") && methods[i].getParameterTypes().length == 0) {
				Method method = methods[i];
				try {
					Object value = null;
					try {
						value = method.invoke(obj);
					} catch (InvocationTargetException invocationException) {
						// A getter that throws gives a visible "***Unsupported" value instead of
						// dropping the child.
						value = "***Unsupported";
					}

					// Unlike the other branches, this one checks for a repeat as soon as the child
					// is created, against objects that have already been expanded.
					if (!doneMap.containsKey(value)) {
						BPComponent comp = new BPComponent();
						comp.setName(method.getName());
						comp.setParent(parent);
						comp.setDoneMap(doneMap);
						comp.setObject(value == null ? "null" : value);
						comp.setId(((BPComponent) parent).getId() + "." + method.getName());
						children.add(comp);
					} else {
						BPComponent comp = new BPComponent();
						comp.setName("Repeat " + doneMap.get(value));
						comp.setParent(parent);
						comp.setDoneMap(doneMap);
						comp.setObject("");
						comp.setId((String) doneMap.get(value));
						comp.setRepeated(true);
						children.add(comp);
					}
				} catch (Exception exception) {
					LOG.error("Error invoking method " + method.getName());
					exception.printStackTrace();
				}
			}
		}
	}

	/**
	 * Primitive elements become String leaves through concatenation; for example, int[]{7} gives
	 * the child "[0]" holding "7".
	 */
	private void handleArray(Object obj, ArrayList children, Object parent) {
		Class c = obj.getClass().getComponentType();
		if (c.isPrimitive()) {
			ArrayList stringValues = new ArrayList();
			if (c == Integer.TYPE) {
				int[] values = (int[]) obj;
				for (int i = 0; i < values.length; i++) {
					stringValues.add(values[i] + "");
				}
			} else if (c == Byte.TYPE) {
				byte[] values = (byte[]) obj;
				for (int i = 0; i < values.length; i++) {
					stringValues.add(values[i] + "");
				}
			} else if (c == Long.TYPE) {
				long[] values = (long[]) obj;
				for (int i = 0; i < values.length; i++) {
					stringValues.add(values[i] + "");
				}
			} else if (c == Float.TYPE) {
				float[] values = (float[]) obj;
				for (int i = 0; i < values.length; i++) {
					stringValues.add(values[i] + "");
				}
			} else if (c == Double.TYPE) {
				double[] values = (double[]) obj;
				for (int i = 0; i < values.length; i++) {
					stringValues.add(values[i] + "");
				}
			} else if (c == Short.TYPE) {
				short[] values = (short[]) obj;
				for (int i = 0; i < values.length; i++) {
					stringValues.add(values[i] + "");
				}
			} else if (c == Character.TYPE) {
				char[] values = (char[]) obj;
				for (int i = 0; i < values.length; i++) {
					stringValues.add(values[i] + "");
				}
			} else if (c == Boolean.TYPE) {
				boolean[] values = (boolean[]) obj;
				for (int i = 0; i < values.length; i++) {
					stringValues.add(values[i] + "");
				}
			} else if (c == Void.TYPE) {
			}
			for (int i = 0; i < stringValues.size(); i++) {
				BPComponent comp = new BPComponent();
				Object value = stringValues.get(i);
				comp.setName("[" + i + "]");
				comp.setParent(parent);
				comp.setDoneMap(((BPComponent) parent).getDoneMap());
				comp.setObject(value);
				// Array child ids use the bare index, as in "S.0", while list and vector ids use
				// brackets, as in "S.[0]".
				comp.setId(((BPComponent) parent).getId() + "." + i);
				children.add(comp);
			}
		} else {
			// Any array of reference type, including a nested array, can be cast to Object[], and
			// null elements become "null" as in the list branches.
			Object[] values = (Object[]) obj;
			for (int i = 0; i < values.length; i++) {
				BPComponent comp = new BPComponent();
				Object value = values[i];
				comp.setName("[" + i + "]");
				comp.setParent(parent);
				comp.setDoneMap(((BPComponent) parent).getDoneMap());
				comp.setObject(value == null ? "null" : value);
				comp.setId(((BPComponent) parent).getId() + "." + i);
				children.add(comp);
			}
		}
	}

	public Object getParent(Object parent) {
		return ((BPComponent) parent).getParent();
	}

	/**
	 * Answers from the object's type alone, without building children. Any non-java class that has
	 * at least one public no-argument "get" method counts as expandable, even if expanding it
	 * would show only Repeat nodes.
	 */
	public boolean hasChildren(Object parent) {
		BPComponent bpcomp = (BPComponent) parent;
		Object obj = bpcomp.getObject();
		if (obj instanceof MarshalledObject) {
			try {
				obj = ((MarshalledObject) obj).get();
			} catch (Exception exception) {
				LOG.error(exception.getCause());
			}
		}

		if (obj instanceof Hashtable || obj instanceof ArrayList || obj instanceof Vector || obj instanceof MetaData || obj instanceof BPDiagram || obj.getClass().isArray()) {
			return true;
		} else {
			if (obj.getClass().getName().startsWith("java")) {
				return false;
			}
			Method[] methods = obj.getClass().getMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().startsWith("get") && methods[i].getParameterTypes().length == 0) {
					return true;
				}
			}
		}
		return false;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * The input element is ignored, and a fresh set of root nodes is built from currentSteps on
	 * each call.
	 */
	public Object[] getElements(Object inputElement) {
		return getRoot();
	}

	/**
	 * Each root gets its own new doneMap, so repeat detection never crosses from one root into
	 * another. The roots have no parent and are not sorted.
	 */
	public Object[] getRoot() {
		HashMap rootSteps = FennomexPDEPlugin.currentSteps;
		Iterator keys = rootSteps.keySet().iterator();
		ArrayList children = new ArrayList();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			Object value = rootSteps.get(key);
			BPComponent comp = new BPComponent();
			comp.setId(key);
			comp.setName(key);
			comp.setParent(null);
			comp.setObject(value);
			comp.setDoneMap(new HashMap());
			children.add(comp);
		}
		return children.toArray();
	}

	public BPComponentViewer getViewer() {
		return viewer;
	}

	public void setViewer(BPComponentViewer viewer) {
		this.viewer = viewer;
	}

	public BPComponentContentProvider(BPComponentViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Walks the whole delta tree, including phantom resources; a null delta, which has nothing to
	 * visit, is skipped.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		IResourceDelta delta = event.getDelta();
		try {
			if (delta != null){
				delta.accept(this, true);
			}
		} catch (CoreException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Returning true lets the walk go down into every child delta; the visit itself does nothing.
	 */
	public boolean visit(IResourceDelta delta) {
		return true;
	}
}
