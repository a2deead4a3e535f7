package com.oblatro.bankfusion.common.runtimeworkbench;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A category of the artefact catalogue: a node of the category tree, with its sub-categories and
 * the artefacts filed under it. Top-level categories have the parent id {@value #ROOT_PARENT_ID};
 * mandatory categories are the fixed ones (one per artefact type) that users can't change.
 */
public class CategoryDT implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    /** the parent id of a top-level category */
    public static final String ROOT_PARENT_ID = "-1";

    private final int id;

    private String displayName;

    private final String parentId;

    private final boolean mandatory;

    private final ArrayList categoryList = new ArrayList();

    private final ArrayList artefactList = new ArrayList();

    /**
     * @param id the category id
     * @param displayName the name shown
     * @param parentId the id of the parent category, {@value #ROOT_PARENT_ID} for a top-level one
     * @param mandatory whether the category is fixed
     */
    public CategoryDT(int id, String displayName, String parentId, boolean mandatory) {
        this.id = id;
        this.displayName = displayName;
        this.parentId = parentId;
        this.mandatory = mandatory;
    }

    /** @return the category id */
    public int getId() {
        return id;
    }

    /** @return the name shown */
    public String getDisplayName() {
        return displayName;
    }

    /** @param displayName the name shown */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** @return the id of the parent category, "-1" for a top-level one */
    public String getParentId() {
        return parentId;
    }

    /** @return whether the category is fixed */
    public boolean isMandatory() {
        return mandatory;
    }

    /** @return the sub-categories ({@link CategoryDT}); the live list */
    public ArrayList getCategoryList() {
        return categoryList;
    }

    /** @return the artefacts ({@link ArtefactDT}) filed under this category; the live list */
    public ArrayList getArtefactList() {
        return artefactList;
    }

    /** @return the name shown */
    public String toString() {
        return displayName;
    }
}
