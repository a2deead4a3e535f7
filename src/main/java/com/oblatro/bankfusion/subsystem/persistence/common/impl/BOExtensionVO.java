package com.oblatro.bankfusion.subsystem.persistence.common.impl;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What the server needs to know about a published BO's extensions, sent serialised under the key
 * "BOConfig" when a BO descriptor is published: its complex type binding, user defined fields and
 * the anyType elements of its attributes.
 */
public class BOExtensionVO implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private String boName;

    private String displayName;

    private String applicationId;

    private String baseXSD;

    private String udfEnabledAnyType;

    private Boolean udfEnabled = Boolean.FALSE;

    private boolean anyTypeFlag;

    private HashMap anyTypeExtMap;

    /** Creates an empty value object. */
    public BOExtensionVO() {
    }

    /** @return the BO id */
    public String getBoName() {
        return boName;
    }

    /** @param boName the BO id */
    public void setBoName(String boName) {
        this.boName = boName;
    }

    /** @return the name shown for the BO */
    public String getDisplayName() {
        return displayName;
    }

    /** @param displayName the name shown for the BO */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** @return the application the BO is published for */
    public String getApplicationId() {
        return applicationId;
    }

    /** @param applicationId the application the BO is published for */
    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    /** @return the complex type the BO is bound to, "" when none */
    public String getBaseXSD() {
        return baseXSD;
    }

    /** @param baseXSD the complex type the BO is bound to, "" for none */
    public void setBaseXSD(String baseXSD) {
        this.baseXSD = baseXSD;
    }

    /** @return the anyType attribute holding the user defined fields, "" when none */
    public String getUdfEnabledAnyType() {
        return udfEnabledAnyType;
    }

    /** @param udfEnabledAnyType the anyType attribute holding the user defined fields */
    public void setUdfEnabledAnyType(String udfEnabledAnyType) {
        this.udfEnabledAnyType = udfEnabledAnyType;
    }

    /** @return whether the BO carries user defined fields */
    public Boolean getUDFEnabled() {
        return udfEnabled;
    }

    /** @param udfEnabled whether the BO carries user defined fields */
    public void setUDFEnabled(Boolean udfEnabled) {
        this.udfEnabled = udfEnabled;
    }

    /** @return whether some attribute maps an anyType element */
    public boolean isAnyTypeFlag() {
        return anyTypeFlag;
    }

    /** @param anyTypeFlag whether some attribute maps an anyType element */
    public void setAnyTypeFlag(boolean anyTypeFlag) {
        this.anyTypeFlag = anyTypeFlag;
    }

    /** @return anyType element name to the Attribute of its complex type, or null when none */
    public HashMap getAnyTypeExtMap() {
        return anyTypeExtMap;
    }

    /** @param anyTypeExtMap anyType element name to the Attribute of its complex type */
    public void setAnyTypeExtMap(HashMap anyTypeExtMap) {
        this.anyTypeExtMap = anyTypeExtMap;
    }
}
