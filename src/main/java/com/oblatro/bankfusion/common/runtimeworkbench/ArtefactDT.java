package com.oblatro.bankfusion.common.runtimeworkbench;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;

/**
 * A published artefact as the category catalogue lists it: its display name, id and resource type,
 * and its namespace scoping.
 */
public class ArtefactDT implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private final String name;

    private final String id;

    private final Integer type;

    private String nameSpace;

    private String accessModifier;

    private Integer deprecatedFlag;

    /**
     * @param name the display name
     * @param id the artefact id
     * @param type the resource type, e.g. 3 for a BO
     */
    public ArtefactDT(String name, String id, Integer type) {
        this.name = name;
        this.id = id;
        this.type = type;
    }

    /** @return the display name */
    public String getName() {
        return name;
    }

    /** @return the artefact id */
    public String getId() {
        return id;
    }

    /** @return the resource type */
    public Integer getType() {
        return type;
    }

    /** @return the namespace, or null */
    public String getNameSpace() {
        return nameSpace;
    }

    /** @param nameSpace the namespace */
    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    /** @return the access modifier, or null */
    public String getAccessModifier() {
        return accessModifier;
    }

    /** @param accessModifier the access modifier */
    public void setAccessModifier(String accessModifier) {
        this.accessModifier = accessModifier;
    }

    /** @return 1 when deprecated, 0 when not, null when unknown */
    public Integer getDeprecatedFlag() {
        return deprecatedFlag;
    }

    /** @param deprecatedFlag 1 when deprecated, 0 when not */
    public void setDeprecatedFlag(Integer deprecatedFlag) {
        this.deprecatedFlag = deprecatedFlag;
    }

    /** @return the display name */
    public String toString() {
        return name;
    }
}
