package com.fennomex.bankfusion.bpdesigner.util;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.messaging.MessageDescriptorWrapper;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.MetaDataEnum;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import com.fennomex.bankfusion.core.attributes.ComplexDataAttributes;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.bankfusion.utils.Utils;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.BOConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.osgi.framework.Bundle;

/**
 * Helpers of the business process designer used by the code generators and the actions.
 * <p>
 * Attributes of a step are kept in its tables "019" (input) and "020" (output); the child
 * attributes of a complex attribute in its table "006", each child pointing at its parent with
 * "394". An attribute's unique key is <code>&lt;step id&gt;:&lt;table&gt;:&lt;path&gt;</code>, the
 * path being the ids from the top-level attribute down, separated by ':' (an empty path part before
 * it is allowed and skipped); {@link #parseUniqueKey(String, String)} takes such keys apart.
 */
public final class BPDUtil {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final Log LOG = LogFactory.getLog(BPDUtil.class.getName());

    private static final String PLUGIN_ID = "com.fennomex.framework.pde";

    private static final String EXTERNAL_INTERACTION_STEP = "ExternalInteractionStep";

    /** The steps that exchange messages with the outside. */
    private static final Set<String> INTERACTION_STEPS = new HashSet<String>();

    static {
        INTERACTION_STEPS.add("StartFatom");
        INTERACTION_STEPS.add("EndFatom");
        INTERACTION_STEPS.add(EXTERNAL_INTERACTION_STEP);
    }

    /**
     * The classes a step, feature or filter descriptor file (or a micro-flow the usage analysis reads)
     * may hold: the platform's own, and the values and collections of java.lang, java.util, java.math
     * and java.sql; any other class is refused before it is made.
     */
    public static final ObjectInputFilter DESCRIPTOR_CLASSES = ObjectInputFilter.Config
            .createFilter("com.fennomex.**;com.oblatro.**;java.lang.*;java.util.*;java.math.*;java.sql.*;!*");

    /** Any type elements found by the last {@link #getAllComplexTypePath(List, Attribute)}: unique key to element. */
    private static Map<String, Attribute> anyType = new HashMap<String, Attribute>();

    private BPDUtil() {
    }

    // ----------------------------------------------------------------- unique keys and lookups

    /**
     * Takes a part out of an attribute's unique key.
     *
     * @param uniqueKey a unique key (<code>step:table:path</code>), or an attribute path
     * @param metaDataId the part: "027" the step id, "080" the table, "044" the attribute's path,
     *            "394" the id of its top-level attribute, "004" its own id
     * @return the part; "" when the key has none
     */
    public static String parseUniqueKey(String uniqueKey, String metaDataId) {
        if (uniqueKey == null) {
            return null;
        }
        String[] parts = uniqueKey.split(":", -1);
        if (MetaDataEnum.PROP_STEP_ID.equals(metaDataId)) {
            return parts[0];
        }
        if (MetaDataEnum.PROP_TAG_TYPE.equals(metaDataId)) {
            return parts.length > 1 ? parts[1] : "";
        }
        String path = getPath(parts);
        if (MetaDataEnum.PROP_ID.equals(metaDataId)) {
            return path;
        }
        if (MetaDataEnum.PROP_PARENT_ATTRIBUTE.equals(metaDataId)) {
            int colon = path.indexOf(':');
            return colon < 0 ? path : path.substring(0, colon);
        }
        if ("004".equals(metaDataId)) {
            return path.substring(path.lastIndexOf(':') + 1);
        }
        throw new IllegalArgumentException("No part " + metaDataId + " in a unique key");
    }

    /** The attribute path of a split unique key: from the third part on, an empty third part skipped. */
    private static String getPath(String[] parts) {
        if (parts.length < 3) {
            return join(parts, 0);
        }
        return join(parts, parts[2].trim().length() == 0 && parts.length > 3 ? 3 : 2);
    }

    private static String join(String[] parts, int from) {
        StringBuffer joined = new StringBuffer();
        for (int i = from; i < parts.length; i++) {
            if (i > from) {
                joined.append(':');
            }
            joined.append(parts[i]);
        }
        return joined.toString();
    }

    /** The non-blank ':'-separated parts of a path. */
    private static String[] segments(String path) {
        List<String> segments = new ArrayList<String>();
        String[] parts = path == null ? new String[0] : path.split(":");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].trim().length() > 0) {
                segments.add(parts[i].trim());
            }
        }
        return segments.toArray(new String[segments.size()]);
    }

    private static String lastSegment(String path) {
        return path == null ? null : path.substring(path.lastIndexOf(':') + 1).trim();
    }

    /**
     * Finds an attribute of a step by its unique key: a tag stored under the key itself (hidden
     * tags), a top-level tag, or a child reached along the key's path.
     *
     * @param uniqueKey the attribute's unique key
     * @param step the step holding it
     * @return the attribute, null when the step has none with this key
     */
    public static Attribute locateAttribute(String uniqueKey, Wrapper step) {
        return locate(uniqueKey, step, false);
    }

    /**
     * Like {@link #locateAttribute(String, Wrapper)}, following the key's path through the complex
     * attributes first.
     */
    public static Attribute locateAttributeUsingCmplxAttrPath(String uniqueKey, Wrapper step) {
        return locate(uniqueKey, step, true);
    }

    /**
     * Finds an attribute of any step of a microflow by its unique key.
     *
     * @param uniqueKey the attribute's unique key; its first part is the step id
     * @param stepsByStepID the steps of the microflow by step id
     * @return the attribute, null when its step or the attribute is not there
     */
    public static Attribute locateAttributeForPopulateStateObject(String uniqueKey, HashMap<Object, Wrapper> stepsByStepID) {
        String stepID = parseUniqueKey(uniqueKey, MetaDataEnum.PROP_STEP_ID);
        Wrapper step = stepsByStepID.get(stepID);
        if (step == null) {
            for (Iterator<Map.Entry<Object, Wrapper>> it = stepsByStepID.entrySet().iterator(); it.hasNext() && step == null;) {
                Map.Entry<Object, Wrapper> entry = it.next();
                if (entry.getKey() != null && stepID.equals(entry.getKey().toString())) {
                    step = entry.getValue();
                }
            }
        }
        return step == null ? null : locateAttribute(uniqueKey, step);
    }

    private static Attribute locate(String uniqueKey, Wrapper step, boolean pathFirst) {
        String table = parseUniqueKey(uniqueKey, MetaDataEnum.PROP_TAG_TYPE);
        String[] tables = MetaDataEnum.PROP_INPUT_TAGS.equals(table) || MetaDataEnum.PROP_OUTPUT_TAGS.equals(table)
                ? new String[] { table }
                : new String[] { MetaDataEnum.PROP_INPUT_TAGS, MetaDataEnum.PROP_OUTPUT_TAGS };
        String path = parseUniqueKey(uniqueKey, MetaDataEnum.PROP_ID);
        for (int i = 0; i < tables.length; i++) {
            Object value = step.getProperty(tables[i]);
            if (!(value instanceof Map)) {
                continue;
            }
            Map tags = (Map) value;
            Attribute found = asAttribute(tags.get(uniqueKey));
            if (found == null && !pathFirst) {
                found = asAttribute(tags.get(path));
            }
            if (found == null) {
                String[] segments = segments(path);
                Attribute root = segments.length == 0 ? null : findByName(tags.values(), segments[0]);
                found = root == null ? null : walk(root, segments, 1);
            }
            if (found == null && pathFirst) {
                found = asAttribute(tags.get(path));
            }
            if (found == null) {
                found = findByUniqueKey(tags.values(), uniqueKey);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Attribute asAttribute(Object value) {
        return value instanceof Attribute ? (Attribute) value : null;
    }

    /** The child attributes of an attribute, in the order of their keys. */
    private static List<Attribute> children(Attribute attribute) {
        Object table = attribute.getProperty(MetaDataEnum.PROP_ATTRIBUTES);
        if (!(table instanceof Map)) {
            return Collections.emptyList();
        }
        Map children = (Map) table;
        List keys = new ArrayList(children.keySet());
        Collections.sort(keys, new Comparator() {
            public int compare(Object a, Object b) {
                return String.valueOf(a).compareTo(String.valueOf(b));
            }
        });
        List<Attribute> result = new ArrayList<Attribute>();
        for (Iterator it = keys.iterator(); it.hasNext();) {
            Attribute child = asAttribute(children.get(it.next()));
            if (child != null) {
                result.add(child);
            }
        }
        return result;
    }

    private static boolean hasName(Attribute attribute, String name) {
        return name.equals(attribute.getName()) || name.equals(attribute.getID()) || name.equals(lastSegment(attribute.getName()));
    }

    private static Attribute findByName(Collection attributes, String name) {
        for (Iterator it = attributes.iterator(); it.hasNext();) {
            Attribute attribute = asAttribute(it.next());
            if (attribute != null && hasName(attribute, name)) {
                return attribute;
            }
        }
        return null;
    }

    /** Searches the attributes and their descendants for the given unique key. */
    private static Attribute findByUniqueKey(Collection attributes, String uniqueKey) {
        for (Iterator it = attributes.iterator(); it.hasNext();) {
            Attribute attribute = asAttribute(it.next());
            if (attribute == null) {
                continue;
            }
            if (uniqueKey.equals(attribute.getUniqueKey())) {
                return attribute;
            }
            Attribute found = findByUniqueKey(children(attribute), uniqueKey);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The direct child with the given id or name. */
    private static Attribute directChild(Attribute parent, String name) {
        Object table = parent.getProperty(MetaDataEnum.PROP_ATTRIBUTES);
        if (table instanceof Map) {
            Attribute byKey = asAttribute(((Map) table).get(name));
            if (byKey == null) {
                byKey = asAttribute(((Map) table).get(parent.getName() + ':' + name));
            }
            if (byKey != null) {
                return byKey;
            }
        }
        return findByName(children(parent), name);
    }

    /** Goes down from an attribute along the segments from the given index; null when a child is missing. */
    private static Attribute walk(Attribute from, String[] segments, int start) {
        Attribute current = from;
        for (int i = start; i < segments.length && current != null; i++) {
            current = directChild(current, segments[i]);
        }
        return current;
    }

    /**
     * Resolves a path below an attribute. The path may start anywhere above the attribute (a unique
     * key, a path from the top-level attribute, "parent:child") or below it ("child:grandchild").
     */
    private static Attribute resolve(Attribute parent, String path) {
        String[] segments = segments(path);
        if (segments.length == 0) {
            return null;
        }
        boolean endsAtParent = false;
        for (int i = 0; i < segments.length; i++) {
            if (hasName(parent, segments[i])) {
                if (i == segments.length - 1) {
                    endsAtParent = true;
                } else {
                    Attribute found = walk(parent, segments, i + 1);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        Attribute found = walk(parent, segments, 0);
        if (found == null && endsAtParent) {
            found = parent;
        }
        return found;
    }

    /** Searches the descendants for an attribute with the given id or name, depth first. */
    private static Attribute findDescendant(Attribute parent, String name) {
        List<Attribute> children = children(parent);
        Attribute found = findByName(children, name);
        for (Iterator<Attribute> it = children.iterator(); found == null && it.hasNext();) {
            found = findDescendant(it.next(), name);
        }
        return found;
    }

    /** Searches the descendants named by the path's last part for one lying on the full path. */
    private static Attribute findOnPath(Attribute parent, String path, String fullPath) {
        if (fullPath == null) {
            return null;
        }
        String name = lastSegment(path);
        List<Attribute> candidates = new ArrayList<Attribute>();
        collectDescendants(parent, name, candidates);
        for (Iterator<Attribute> it = candidates.iterator(); it.hasNext();) {
            Attribute candidate = it.next();
            String key = candidate.getUniqueKey();
            String candidatePath = parseUniqueKey(key, MetaDataEnum.PROP_ID);
            if (fullPath.equals(key) || fullPath.startsWith(key + ':') || fullPath.endsWith(candidatePath)
                    || fullPath.indexOf(candidatePath + ':') >= 0) {
                return candidate;
            }
        }
        return null;
    }

    private static void collectDescendants(Attribute parent, String name, List<Attribute> found) {
        for (Iterator<Attribute> it = children(parent).iterator(); it.hasNext();) {
            Attribute child = it.next();
            if (hasName(child, name)) {
                found.add(child);
            }
            collectDescendants(child, name, found);
        }
    }

    /**
     * Finds a child of a complex attribute.
     *
     * @param parent the complex attribute
     * @param path the child: "parent:child", a name, a path or a unique key below the attribute
     * @return the child, null when there is none
     */
    public static Attribute getChildComplexAttribute(Attribute parent, String path) {
        Attribute found = resolve(parent, path);
        if (found == null && path != null) {
            found = findByUniqueKey(children(parent), path);
        }
        if (found == null && segments(path).length == 1) {
            found = findDescendant(parent, segments(path)[0]);
        }
        return found;
    }

    /**
     * Finds a child of a complex attribute; when the path alone does not find it, the descendant of
     * that name lying on the full path of the value is taken.
     *
     * @param parent the complex attribute
     * @param path "parent:child"
     * @param complexAttrPath the full path being followed
     * @return the child, null when there is none
     */
    public static Attribute getChildComplexAttribute(Attribute parent, String path, String complexAttrPath) {
        Attribute found = resolve(parent, path);
        if (found == null) {
            found = findOnPath(parent, path, complexAttrPath);
        }
        if (found == null) {
            found = getChildComplexAttribute(parent, lastSegment(path));
        }
        return found;
    }

    /**
     * Like {@link #getChildComplexAttribute(Attribute, String, String)} but only along the path:
     * null when no such child lies on it.
     */
    public static Attribute getChildComplexAttributeForSetterCode(Attribute parent, String path, String complexAttrPath) {
        Attribute found = resolve(parent, path);
        return found != null ? found : findOnPath(parent, path, complexAttrPath);
    }

    /**
     * Follows a path below an attribute to its last attribute.
     *
     * @param parent the attribute to start from
     * @param path "parent:child" or a longer path
     * @return the attribute at the end of the path, null when a part of it is missing
     */
    public static Attribute getLastChildAttribute(Attribute parent, String path) {
        return resolve(parent, path);
    }

    /**
     * @param attribute a complex attribute
     * @param path a path below it (possibly starting at its top-level attribute, or a unique key)
     * @return the complex attribute at the path, null when there is none or it is not complex
     */
    public static Attribute getMatchingComplexAttribute(Attribute attribute, String path) {
        Attribute found = resolve(attribute, path);
        if (found == null && path != null) {
            found = findByUniqueKey(children(attribute), path);
        }
        return found != null && DataType.COMPLEX.equals(found.getDataType()) ? found : null;
    }

    /**
     * Finds an attribute of a step's tag table, given its full name ("422": the names from the tag
     * down), if it lies inside a collection.
     *
     * @param tags a tag table of a step
     * @param fullName the attribute's full name
     * @return the attribute when it or one of its parents is a collection, otherwise null
     */
    public static Attribute getCollectionElement(Hashtable tags, String fullName) {
        String[] segments = segments(fullName);
        if (tags == null || segments.length == 0) {
            return null;
        }
        Attribute current = asAttribute(tags.get(segments[0]));
        if (current == null) {
            current = findByName(tags.values(), segments[0]);
        }
        boolean inCollection = current != null && current.isCollection();
        for (int i = 1; i < segments.length && current != null; i++) {
            current = directChild(current, segments[i]);
            inCollection |= current != null && current.isCollection();
        }
        return current != null && inCollection ? current : null;
    }

    /**
     * Adds the unique keys of all descendants of a complex attribute to the list, parents before
     * their children, and records the elements of XML Schema type anyType found (see
     * {@link #getAnyType()}).
     */
    public static void getAllComplexTypePath(List<String> paths, Attribute attribute) {
        addPaths(paths, attribute, true);
    }

    /**
     * Like {@link #getAllComplexTypePath(List, Attribute)}, but the elements of collections are left
     * out (the collections themselves are listed).
     */
    public static void getAllComplexTypePathExceptCollectionElements(List<String> paths, Attribute attribute) {
        addPaths(paths, attribute, false);
    }

    private static void addPaths(List<String> paths, Attribute attribute, boolean all) {
        Set<String> anyTypeNames = new HashSet<String>();
        Object elements = attribute.getProperty(MetaDataEnum.PROP_CHILD_ELEMENTS);
        if (elements instanceof Collection) {
            for (Iterator it = ((Collection) elements).iterator(); it.hasNext();) {
                Object element = it.next();
                if (element instanceof ComplexDataAttributes) {
                    ComplexDataAttributes data = (ComplexDataAttributes) element;
                    if (data.getType() != null && "anyType".equals(lastSegment(data.getType()))) {
                        anyTypeNames.add(data.getName());
                    }
                }
            }
        }
        for (Iterator<Attribute> it = children(attribute).iterator(); it.hasNext();) {
            Attribute child = it.next();
            String key = child.getUniqueKey();
            paths.add(key);
            if (all && (anyTypeNames.contains(child.getName())
                    || key.equals(getSuperParentAttr(child).getProperty(MetaDataEnum.PROP_UDF_UNIQUE_KEY)))) {
                anyType.put(key, child);
            }
            if (all || !child.isCollection()) {
                addPaths(paths, child, all);
            }
        }
    }

    /**
     * @return the anyType elements recorded by {@link #getAllComplexTypePath(List, Attribute)},
     *         unique key to element
     */
    public static Map<String, Attribute> getAnyType() {
        return anyType;
    }

    /**
     * Replaces the record of anyType elements.
     */
    public static void setAnyType(HashMap<String, Attribute> anyTypeElements) {
        anyType = anyTypeElements;
    }

    /**
     * Puts the simple descendants of complex attributes into a table, keyed by their names prefixed
     * with the names of the complex attributes above them, each followed by '_'.
     *
     * @param childAttributes a table of child attributes ("006")
     * @param flattened the table to fill
     * @param prefix the prefix of the names of these children
     */
    public static void getChildren(Object childAttributes, Hashtable<String, Attribute> flattened, String prefix) {
        if (!(childAttributes instanceof Map)) {
            return;
        }
        for (Iterator it = ((Map) childAttributes).values().iterator(); it.hasNext();) {
            Attribute child = asAttribute(it.next());
            if (child == null) {
                continue;
            }
            Object grandChildren = child.getProperty(MetaDataEnum.PROP_ATTRIBUTES);
            if (DataType.COMPLEX.equals(child.getDataType()) && grandChildren != null) {
                getChildren(grandChildren, flattened, prefix + child.getName() + '_');
            } else {
                flattened.put(prefix + child.getName(), child);
            }
        }
    }

    // ------------------------------------------------------------------ attribute structure

    /**
     * @return the top-level attribute above a child of a complex attribute; the attribute itself
     *         when it is top-level
     */
    public static Attribute getSuperParentAttr(Attribute attribute) {
        Attribute top = attribute;
        Set<Attribute> seen = new HashSet<Attribute>();
        while (top.getProperty(MetaDataEnum.PROP_PARENT_ATTRIBUTE) instanceof Attribute && seen.add(top)) {
            top = (Attribute) top.getProperty(MetaDataEnum.PROP_PARENT_ATTRIBUTE);
        }
        return top;
    }

    /**
     * @return the name of the top-level attribute above the attribute ("397" when it is recorded)
     */
    public static String getSuperParentAttrName(Attribute attribute) {
        Object name = attribute.getProperty(MetaDataEnum.PROP_SUPER_PARENT_NAME);
        return name != null ? name.toString() : getSuperParentAttr(attribute).getName();
    }

    /** The attributes above one, nearest first. */
    private static List<Attribute> ancestors(Attribute attribute) {
        List<Attribute> ancestors = new ArrayList<Attribute>();
        Attribute current = attribute;
        while (current.getProperty(MetaDataEnum.PROP_PARENT_ATTRIBUTE) instanceof Attribute) {
            current = (Attribute) current.getProperty(MetaDataEnum.PROP_PARENT_ATTRIBUTE);
            if (current == attribute || ancestors.contains(current)) {
                break;
            }
            ancestors.add(current);
        }
        return ancestors;
    }

    /**
     * @return the nearest collection above the attribute, null when it is in none
     */
    public static Attribute getParentCollectionAttribute(Attribute attribute) {
        for (Iterator<Attribute> it = ancestors(attribute).iterator(); it.hasNext();) {
            Attribute ancestor = it.next();
            if (ancestor.isCollection()) {
                return ancestor;
            }
        }
        return null;
    }

    /**
     * @return true when an attribute above this one occurs more than once (a collection inside a
     *         collection can't be turned into a table)
     */
    public static boolean checkParentMinMaxOccurs(Attribute attribute) {
        for (Iterator<Attribute> it = ancestors(attribute).iterator(); it.hasNext();) {
            int maxOccurs = it.next().getMaxOccurs();
            if (maxOccurs > 1 || maxOccurs == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param children the children of a collection's element
     * @return true when they hold no collection at any depth, so that each element fits a table row
     */
    public static boolean containsValidComplexType(Hashtable<String, Attribute> children) {
        for (Iterator it = children.values().iterator(); it.hasNext();) {
            Attribute child = asAttribute(it.next());
            if (child == null) {
                continue;
            }
            if (child.isCollection()) {
                return false;
            }
            Object grandChildren = child.getProperty(MetaDataEnum.PROP_ATTRIBUTES);
            if (grandChildren instanceof Hashtable && !containsValidComplexType((Hashtable) grandChildren)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true for a collection that can't be handled: inside another collection, or holding
     *         collections
     */
    public static boolean isInvalidCollection(Attribute attribute) {
        if (checkParentMinMaxOccurs(attribute)) {
            return true;
        }
        Object children = attribute.getProperty(MetaDataEnum.PROP_ATTRIBUTES);
        return children instanceof Hashtable && !containsValidComplexType((Hashtable) children);
    }

    /**
     * @return true when the complex attribute has an optional element, directly or inside a complex
     *         element that always occurs once
     */
    public static boolean checkIfComplexTypeHoldsOptionalChildAttr(Attribute attribute) {
        for (Iterator<Attribute> it = children(attribute).iterator(); it.hasNext();) {
            Attribute child = it.next();
            if (child.isOptional()) {
                return true;
            }
            if (DataType.COMPLEX.equals(child.getDataType()) && !child.isCollection()
                    && checkIfComplexTypeHoldsOptionalChildAttr(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true when the element has a default value: its own ("011") or the one its complex
     *         type declares for it
     */
    public static boolean checkIfAttrDefaultValueExists(Attribute attribute) {
        Object value = attribute.getProperty(MetaDataEnum.PROP_DEFAULT_VALUE);
        if (value != null && value.toString().length() > 0) {
            return true;
        }
        Object parent = attribute.getProperty(MetaDataEnum.PROP_PARENT_ATTRIBUTE);
        Object lookupKey = attribute.getProperty(MetaDataEnum.PROP_LOOKUP_KEY);
        if (parent instanceof Attribute && lookupKey != null) {
            ComplexDataAttributes element = getComplexDataAttributeForLookUpKey(lookupKey.toString(),
                    ((Attribute) parent).getProperty(MetaDataEnum.PROP_CHILD_ELEMENTS));
            return element != null && element.getDefaultValue() != null && element.getDefaultValue().length() > 0;
        }
        return false;
    }

    /**
     * @param lookupKey the lookup key of an element ("416")
     * @param childElements the element declarations of a complex type ("431")
     * @return the declaration with that lookup key, null when there is none
     */
    public static ComplexDataAttributes getComplexDataAttributeForLookUpKey(String lookupKey, Object childElements) {
        if (lookupKey == null || !(childElements instanceof Collection)) {
            return null;
        }
        for (Iterator it = ((Collection) childElements).iterator(); it.hasNext();) {
            Object element = it.next();
            if (element instanceof ComplexDataAttributes && lookupKey.equals(((ComplexDataAttributes) element).getLookupKey())) {
                return (ComplexDataAttributes) element;
            }
        }
        return null;
    }

    /**
     * @return the attribute as its attribute type is published now (by lookup key "416", else by
     *         attribute type "303"); null when it names none
     */
    public static Attribute getAttribute(Attribute attribute) {
        Object typeKey = attribute.getProperty(MetaDataEnum.PROP_LOOKUP_KEY);
        if (typeKey == null) {
            typeKey = attribute.getProperty(MetaDataEnum.PROP_ATTRIBUTE_TYPE);
        }
        return typeKey == null ? null : AttributeTypeFactory.getAttribute(typeKey.toString());
    }

    /**
     * @return the data type of the attribute; for an expression, the type it returns ("089")
     */
    public static DataType getExpressionlessType(Attribute attribute) {
        DataType type = attribute.getDataType();
        if (DataType.EXPRESSION.equals(type) && attribute.getProperty(MetaDataEnum.PROP_EXPRESSION_RETURN_TYPE) != null) {
            return Utils.convertExpReturnTypeToDataType(
                    attribute.getProperty(MetaDataEnum.PROP_EXPRESSION_RETURN_TYPE).toString());
        }
        return type;
    }

    /**
     * @return the name of {@link #getExpressionlessType(Attribute)}
     */
    public static String getExpressionlessDataType(Attribute attribute) {
        return String.valueOf(getExpressionlessType(attribute));
    }

    // ------------------------------------------------------------------ steps and messages

    private static List<MessageDescriptorWrapper> getMessages(Wrapper step) {
        List<MessageDescriptorWrapper> messages = new ArrayList<MessageDescriptorWrapper>();
        Object list = step.getProperty(MetaDataEnum.PROP_MESSAGE_DESCRIPTORS);
        if (list instanceof Collection) {
            for (Iterator it = ((Collection) list).iterator(); it.hasNext();) {
                Object message = it.next();
                if (message instanceof MessageDescriptorWrapper) {
                    messages.add((MessageDescriptorWrapper) message);
                }
            }
        }
        return messages;
    }

    /**
     * @return true for an external interaction step
     */
    public static boolean isExternalInteractionStep(Wrapper step) {
        return EXTERNAL_INTERACTION_STEP.equals(step.getProperty(MetaDataEnum.PROP_RESOURCE_ID));
    }

    /**
     * @return true for a start, end or external interaction step that exchanges messages: the
     *         microflow breaks there to interact with the outside
     */
    public static boolean isEIWithBreakFatom(Wrapper step) {
        return INTERACTION_STEPS.contains(step.getProperty(MetaDataEnum.PROP_RESOURCE_ID)) && !getMessages(step).isEmpty();
    }

    /**
     * @return true for an interacting step (see {@link #isEIWithBreakFatom(Wrapper)}) with a tag,
     *         of its own or of its messages, holding user defined fields ("519")
     */
    public static boolean isEIWithUDFData(Wrapper step) {
        if (!isEIWithBreakFatom(step)) {
            return false;
        }
        if (hasUDFTag(step.getProperty(MetaDataEnum.PROP_INPUT_TAGS))
                || hasUDFTag(step.getProperty(MetaDataEnum.PROP_OUTPUT_TAGS))) {
            return true;
        }
        for (Iterator<MessageDescriptorWrapper> it = getMessages(step).iterator(); it.hasNext();) {
            if (hasUDFTag(it.next().getProperty(MetaDataEnum.PROP_INPUT_TAGS))) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasUDFTag(Object tags) {
        if (tags instanceof Map) {
            for (Iterator it = ((Map) tags).values().iterator(); it.hasNext();) {
                Attribute tag = asAttribute(it.next());
                if (tag != null && tag.getProperty(MetaDataEnum.PROP_UDF_UNIQUE_KEY) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return true when the step exchanges a message with a device
     */
    public static boolean isDeviceMessage(Wrapper step) {
        for (Iterator<MessageDescriptorWrapper> it = getMessages(step).iterator(); it.hasNext();) {
            if ("DEVICE".equalsIgnoreCase(it.next().getDataRepresentation())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true for an external interaction step that receives an XML (web service) request, to
     *         which it responds: its inputs are inputs of the microflow
     */
    public static boolean checkIfWebserviceRespondToSource(Wrapper step) {
        for (Iterator<MessageDescriptorWrapper> it = getMessages(step).iterator(); it.hasNext();) {
            MessageDescriptorWrapper message = it.next();
            if ("XML".equalsIgnoreCase(message.getDataRepresentation()) && message.isIncoming() && message.isRequest()) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ workspace and plug-in

    /**
     * @return the files of a selection
     */
    public static IFile[] getListStructuredSelection(IStructuredSelection selection) {
        return getListStructuredSelection(selection, null);
    }

    /**
     * @param selection a selection of resources
     * @param extension the file extension to keep, without the dot (any case); null for all files
     * @return the selected files with that extension
     */
    public static IFile[] getListStructuredSelection(IStructuredSelection selection, String extension) {
        List<IFile> files = new ArrayList<IFile>();
        for (Iterator it = selection.iterator(); it.hasNext();) {
            IFile file = Adapters.adapt(it.next(), IFile.class);
            if (file != null && (extension == null || extension.equalsIgnoreCase(file.getFileExtension()))) {
                files.add(file);
            }
        }
        return files.toArray(new IFile[files.size()]);
    }

    /**
     * Gives the path in the file system of a file of a plug-in.
     *
     * @param pluginId the plug-in's id
     * @param bundleName the bundle to use when no plug-in has that id
     * @param remainingPath the file within the plug-in, e.g. "/config/x.xml"; "/" for its root
     * @return the absolute path; a folder's ends with the separator
     */
    public static String getPath(String pluginId, String bundleName, String remainingPath) {
        File file;
        if (!BpdesignerPlugin.isNonEclipse()) {
            Bundle bundle = Platform.getBundle(pluginId);
            if (bundle == null) {
                bundle = Platform.getBundle(bundleName);
            }
            if (bundle == null) {
                throw new IllegalStateException("No plug-in " + pluginId);
            }
            try {
                File bundleFile = FileLocator.getBundleFile(bundle);
                if (bundleFile.isDirectory()) {
                    file = new File(bundleFile, remainingPath);
                } else if (new Path(remainingPath).isRoot()) {
                    file = extractFiles(bundle);
                } else {
                    // a packed plug-in: the entry is extracted to a file
                    URL url = FileLocator.find(bundle, new Path(remainingPath), null);
                    if (url == null) {
                        throw new IllegalStateException(remainingPath + " is not in the plug-in " + pluginId);
                    }
                    file = new File(FileLocator.toFileURL(url).getPath());
                }
            } catch (IOException e) {
                throw new IllegalStateException("Can't get " + remainingPath + " of the plug-in " + pluginId, e);
            }
        } else {
            // outside Eclipse the plug-in's files lie in the folder the classes are loaded from
            File root;
            try {
                root = new File(BPDUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            } catch (URISyntaxException e) {
                throw new IllegalStateException("Can't locate the plug-in " + pluginId, e);
            }
            if (!root.isDirectory()) {
                throw new IllegalStateException("The files of the plug-in " + pluginId + " are inside " + root);
            }
            file = new File(root, remainingPath);
        }
        String path = file.getAbsolutePath();
        return file.isDirectory() && !path.endsWith(File.separator) ? path + File.separator : path;
    }

    /**
     * Copies the files of a packed plug-in (all but its classes) to its state location, once per
     * version, so that they can be read as files from one root folder.
     */
    private static File extractFiles(Bundle bundle) throws IOException {
        File root = new File(Platform.getStateLocation(bundle).toFile(), "files-" + bundle.getVersion());
        if (root.isDirectory()) {
            return root;
        }
        File partial = new File(root.getPath() + ".part");
        for (Enumeration entries = bundle.findEntries("/", "*", true); entries != null && entries.hasMoreElements();) {
            URL entry = (URL) entries.nextElement();
            String name = entry.getPath();
            if (name.endsWith("/") || name.endsWith(".class")) {
                continue;
            }
            File target = new File(partial, name);
            target.getParentFile().mkdirs();
            InputStream in = entry.openStream();
            try {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                in.close();
            }
        }
        if (!partial.renameTo(root) && !root.isDirectory()) {
            throw new IOException("Can't create " + root);
        }
        return root;
    }

    /**
     * Adds a marker to a resource; without a workspace the message is logged.
     *
     * @param markerType the marker id, e.g. "com.fennomex.framework.pde.codegenerationproblem"
     * @param message the message
     * @param location where in the resource, as text
     * @param resource the resource
     * @param severity an IMarker severity (2 error, 1 warning, 0 info)
     */
    public static void addTasks(String markerType, String message, String location, IResource resource, int severity) {
        if (resource == null || BpdesignerPlugin.isNonEclipse()) {
            log(severity, message + (location == null || location.length() == 0 ? "" : " (" + location + ")"));
            return;
        }
        try {
            IMarker marker = resource.createMarker(markerType);
            marker.setAttribute(IMarker.MESSAGE, message);
            marker.setAttribute(IMarker.LOCATION, location);
            marker.setAttribute(IMarker.SEVERITY, severity);
        } catch (CoreException e) {
            LOG.error("Can't add the marker \"" + message + "\" to " + resource.getFullPath(), e);
        }
    }

    private static void log(int severity, String message) {
        if (severity == IMarker.SEVERITY_ERROR) {
            LOG.error(message);
        } else if (severity == IMarker.SEVERITY_WARNING) {
            LOG.warn(message);
        } else {
            LOG.info(message);
        }
    }

    /**
     * @return a copy of a BO configuration that shares nothing with it
     */
    public static BOConfig getClone(BOConfig boConfig) {
        try {
            return BOConfig.getBOConfig(new StringReader(BOConfig.getBOConfig(boConfig)));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new BankFusionException(e);
        }
    }

    // ------------------------------------------------------------------ logging

    /**
     * Logs an error, in Eclipse also to the error log, and throws it.
     *
     * @throws RuntimeException always, with the message and the cause
     */
    public static void logAndThrowEclipseError(String message, Throwable cause) {
        logAndThrowEclipseError(message, cause, LOG);
    }

    /**
     * Logs an error to the given log, in Eclipse also to the error log, and throws it.
     *
     * @throws RuntimeException always, with the message and the cause
     */
    public static void logAndThrowEclipseError(String message, Throwable cause, Log log) {
        log.error(message, cause);
        logToEclipse(IStatus.ERROR, message, cause);
        throw new RuntimeException(message, cause);
    }

    /**
     * Logs a warning to the given log and, in Eclipse, to the error log.
     */
    public static void logEclipseWarning(String message, Exception cause, Log log) {
        log.warn(message, cause);
        logToEclipse(IStatus.WARNING, message, cause);
    }

    private static void logToEclipse(int severity, String message, Throwable cause) {
        if (!BpdesignerPlugin.isNonEclipse()) {
            Platform.getLog(BPDUtil.class).log(new Status(severity, PLUGIN_ID, message, cause));
        }
    }
}
