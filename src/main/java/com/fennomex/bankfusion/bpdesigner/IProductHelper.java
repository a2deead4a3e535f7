package com.fennomex.bankfusion.bpdesigner;

/**
 * Gives the designer the artefacts published to the server (steps, features, business objects),
 * which the code generators compare a microflow's steps with.
 */
public interface IProductHelper {
    String cvsRevision = "$Revision: 1.1 $";

    /**
     * Reads a published resource from the server's store.
     *
     * @param resourceID the id it was published under
     * @param resourceType its type number (2 step, 3 BO, 4 feature ...)
     * @return a new copy of the published object (a Wrapper, or the XML text of a BO), or null when
     *         the resource is not published
     */
    Object getPublishedResource(String resourceID, int resourceType);
}
