package com.oblatro.bankfusion.subsystem.persistence.common.impl;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;

/**
 * The classes a generated BO builds on instead of the defaults: the {@code <superClass>} element of
 * a BO descriptor. The generated {@code BO<id>Impl} extends {@link #getSuperBOImpl()} and the
 * generated {@code IBO<id>} extends {@link #getSuperInterface()}; an empty name keeps the default.
 */
public class BOSuperClassConfig implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private final String superBOImpl;

    private final String superInterface;

    /**
     * @param superBOImpl fully qualified class the BO implementation extends, or ""
     * @param superInterface fully qualified interface the BO interface extends, or ""
     */
    public BOSuperClassConfig(String superBOImpl, String superInterface) {
        this.superBOImpl = superBOImpl;
        this.superInterface = superInterface;
    }

    /** @return the class the generated BO implementation extends, or "" for the default */
    public String getSuperBOImpl() {
        return superBOImpl;
    }

    /** @return the interface the generated BO interface extends, or "" for the default */
    public String getSuperInterface() {
        return superInterface;
    }
}
