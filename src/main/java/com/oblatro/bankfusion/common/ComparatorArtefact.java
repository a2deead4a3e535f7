package com.oblatro.bankfusion.common;

import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.List;

/**
 * The compare template of one kind of artefact (one entry of ArtefactCompareTemplate.xml): the
 * file extension it applies to, the name shown, the parent groups to list, and the metadata groups
 * the parent groups may include by id. The lists are live and never null.
 */
public class ComparatorArtefact {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private String extension;

    private String name;

    private List parentGroup = new ArrayList();

    private List metaDataGroup = new ArrayList();

    /** Creates an empty template. */
    public ComparatorArtefact() {
    }

    /** @return the file extension of the artefacts this template applies to, e.g. "asd" */
    public String getExtension() {
        return extension;
    }

    /** @param extension the file extension of the artefacts this template applies to */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    /** @return the name shown as the heading of the listing */
    public String getName() {
        return name;
    }

    /** @param name the name shown as the heading of the listing */
    public void setName(String name) {
        this.name = name;
    }

    /** @return the {@link ComparatorParentGroup}s, in order */
    public List getParentGroup() {
        return parentGroup;
    }

    /** @param parentGroup the {@link ComparatorParentGroup}s, in order */
    public void setParentGroup(List parentGroup) {
        this.parentGroup = parentGroup == null ? new ArrayList() : parentGroup;
    }

    /** @return the {@link ComparatorMetaDataGroup}s the parent groups may include */
    public List getMetaDataGroup() {
        return metaDataGroup;
    }

    /** @param metaDataGroup the {@link ComparatorMetaDataGroup}s the parent groups may include */
    public void setMetaDataGroup(List metaDataGroup) {
        this.metaDataGroup = metaDataGroup == null ? new ArrayList() : metaDataGroup;
    }
}
