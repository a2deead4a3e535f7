package com.fennomex.bankfusion.bpdesigner.util;

/**
 * Gives the Java class names under which published artefacts are implemented, for the code that
 * the generators write to create and use them.
 */
public interface IResourceNamesHelper {
    String cvsRevision = "$Revision: 1.1 $";

    /**
     * @param resourceID the id of a published filter
     * @return the fully qualified name of its implementation class
     */
    String getImplementationFQCN(String resourceID);

    /**
     * @param resourceID the id of a published step or feature
     * @param artefactType the resource type number(s) to look under, in order: a String or Integer,
     *            or a list of them
     * @return the fully qualified name of its interface
     */
    String getInterfaceFQCN(String resourceID, Object artefactType);
}
