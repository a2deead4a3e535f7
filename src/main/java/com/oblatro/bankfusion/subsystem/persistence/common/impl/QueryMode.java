package com.oblatro.bankfusion.subsystem.persistence.common.impl;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;

/**
 * The kinds of query a business object allows: the {@code <queryMode>} element of a BO descriptor.
 * An operation not named in the descriptor is allowed.
 */
public class QueryMode implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private boolean allowCreate = true;

    private boolean allowUpdate = true;

    private boolean allowDelete = true;

    private boolean allowFind = true;

    private boolean allowJoin = true;

    /**
     * @param allowCreate whether new rows may be created
     * @param allowUpdate whether rows may be updated
     * @param allowDelete whether rows may be deleted
     * @param allowFind whether rows may be found
     * @param allowJoin whether the BO may take part in joins
     */
    public QueryMode(boolean allowCreate, boolean allowUpdate, boolean allowDelete, boolean allowFind, boolean allowJoin) {
        this.allowCreate = allowCreate;
        this.allowUpdate = allowUpdate;
        this.allowDelete = allowDelete;
        this.allowFind = allowFind;
        this.allowJoin = allowJoin;
    }

    /** @return whether new rows may be created */
    public boolean isAllowCreate() {
        return allowCreate;
    }

    /** @return whether rows may be updated */
    public boolean isAllowUpdate() {
        return allowUpdate;
    }

    /** @return whether rows may be deleted */
    public boolean isAllowDelete() {
        return allowDelete;
    }

    /** @return whether rows may be found */
    public boolean isAllowFind() {
        return allowFind;
    }

    /** @return whether the BO may take part in joins */
    public boolean isAllowJoin() {
        return allowJoin;
    }
}
