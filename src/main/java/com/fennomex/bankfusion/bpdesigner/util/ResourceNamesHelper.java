/*
 * Looks up the class names of published artefacts through ProductHelperImpl.readPublished and
 * turns every failure into a BankFusionException with code -2633. An interface name comes from the
 * first requested type whose record has INTERFACE_NAME. A filter's implementation class comes from
 * IMPLEMENTATION_CLASS or, failing that, from property "525" of the descriptor deserialized from
 * RESOURCEDATA. The class holds no mutable state, so the single shared instance serves every
 * caller.
 */
package com.fennomex.bankfusion.bpdesigner.util;

import com.fennomex.bankfusion.bpdesigner.ProductHelperImpl;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the class names of published artefacts from the server's store (command 43): a step or
 * feature is published with its INTERFACE_NAME; a filter's implementation class is the
 * IMPLEMENTATION_CLASS it was published with, or the one its descriptor names (metadata "525").
 */
public final class ResourceNamesHelper implements IResourceNamesHelper {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final IResourceNamesHelper INSTANCE = new ResourceNamesHelper();

    private static final int NOT_PUBLISHED = -2633;

    private static final int TYPE_FILTER = 5;

    private ResourceNamesHelper() {
    }

    /**
     * @return the helper
     */
    public static IResourceNamesHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @throws BankFusionException -2633 when the filter is not published or names no class
     */
    public String getImplementationFQCN(String resourceID) {
        Map published = ProductHelperImpl.readPublished(resourceID, TYPE_FILTER);
        if (published != null) {
            Object className = published.get("IMPLEMENTATION_CLASS");
            // The descriptor is read only when the record lacks IMPLEMENTATION_CLASS and
            // RESOURCEDATA holds bytes; the deserialized object must be a Wrapper for the cast to
            // succeed.
            if (className == null && published.get("RESOURCEDATA") instanceof byte[]) {
                Wrapper descriptor = (Wrapper) deserialize(resourceID, (byte[]) published.get("RESOURCEDATA"));
                className = descriptor.getProperty("525");
            }
            // An empty name counts as missing, so the call ends in the -2633 exception, just as a
            // null record does.
            if (className != null && className.toString().length() > 0) {
                return className.toString();
            }
        }
        throw new BankFusionException(NOT_PUBLISHED, "No implementation class published for " + resourceID);
    }

    /**
     * @throws BankFusionException -2633 when the resource is published under none of the types
     */
    public String getInterfaceFQCN(String resourceID, Object artefactType) {
        // Types are tried in the given order and the first record with an INTERFACE_NAME wins; the
        // remaining types are not read.
        for (Iterator it = toTypes(artefactType).iterator(); it.hasNext();) {
            Map published = ProductHelperImpl.readPublished(resourceID, ((Integer) it.next()).intValue());
            if (published != null && published.get("INTERFACE_NAME") != null) {
                return published.get("INTERFACE_NAME").toString();
            }
        }
        throw new BankFusionException(NOT_PUBLISHED, "No interface published for " + resourceID + " (type "
                + artefactType + ")");
    }

    /**
     * Accepts either one type or a Collection of them. Each non-null element is converted through
     * its trimmed text, so " 5" and Integer 5 both become 5, and text that is not a number throws
     * NumberFormatException.
     */
    private static List toTypes(Object artefactType) {
        List types = new ArrayList();
        Collection given = artefactType instanceof Collection ? (Collection) artefactType
                : Collections.singletonList(artefactType);
        for (Iterator it = given.iterator(); it.hasNext();) {
            Object type = it.next();
            if (type != null) {
                types.add(Integer.valueOf(type.toString().trim()));
            }
        }
        return types;
    }

    private static Object deserialize(String resourceID, byte[] data) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new BankFusionException(NOT_PUBLISHED, "Can't read the published descriptor of " + resourceID + ": "
                    + e.getMessage());
        }
    }
}
