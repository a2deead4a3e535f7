package com.oblatro.bankfusion.subsystem.dbloader.common.resource.impl;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * A kind of artefact the DB loader moves: its file extension (with the dot, e.g. ".bod") and the
 * resource type number it is published under (e.g. 3).
 */
public class ArtefactType {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private final String name;

    private final int artefactTypeNumber;

    /**
     * @param name the file extension with its dot, e.g. ".bod"
     * @param artefactTypeNumber the resource type number
     */
    public ArtefactType(String name, int artefactTypeNumber) {
        this.name = name;
        this.artefactTypeNumber = artefactTypeNumber;
    }

    /** @return the file extension with its dot, e.g. ".bod" */
    public String getName() {
        return name;
    }

    /** @return the resource type number */
    public int getArtefactTypeNumber() {
        return artefactTypeNumber;
    }
}
