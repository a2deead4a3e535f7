package com.oblatro.bankfusion.subsystem.persistence.workbench.impl;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;

/**
 * A kind of BO extension, as listed in the profile {@code bo/profile/BOExtensionTypes.xml} (read with
 * Castor by {@code CodeGenUtil.getBOExtensionTypes}): a BO's extensions of this kind are listed in
 * {@code <boID>.<postfix>.xml}, found beside the BO descriptor or, when {@link #getProjectPath()} is
 * not empty, in that folder of the project. A Java bean, so Castor can fill it.
 */
public class ExtensionType implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private String postfix = "";

    private String projectPath = "";

    /** Creates an empty extension type, to be filled by Castor. */
    public ExtensionType() {
    }

    /** @return the part of the details file name between the BO id and ".xml" */
    public String getPostfix() {
        return postfix;
    }

    /** @param postfix the part of the details file name between the BO id and ".xml" */
    public void setPostfix(String postfix) {
        this.postfix = postfix == null ? "" : postfix;
    }

    /** @return the folder holding the details files, "" for the folder of the BO descriptor */
    public String getProjectPath() {
        return projectPath;
    }

    /** @param projectPath the folder holding the details files, "" for the folder of the descriptor */
    public void setProjectPath(String projectPath) {
        this.projectPath = projectPath == null ? "" : projectPath;
    }
}
