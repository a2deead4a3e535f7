/*
 * Wraps an Attribute together with the column settings a table descriptor needs: tag name,
 * description, default value, primary-key flag and field name. Each of these starts as empty or
 * false. The tag name serves as the wrapper's text and identity: toString returns it, and equals
 * compares toString results. Two wrappers with the same tag name are therefore equal, whatever
 * attribute they wrap.
 */
package com.fennomex.framework.pde.util;

import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.core.attributes.AttributeType;
import com.fennomex.bankfusion.utils.Tracer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AttributeWrapper implements Cloneable {
    public static final String cvsRevision = "$Revision: 1.5 $";

    private static final transient Log logger = LogFactory.getLog(AttributeWrapper.class.getName());

    /**
     * Shown by AttributeLabelProvider in mode 1 and written as AttributeID by
     * BOSDescriptorManager.
     */
    private String fldName;

    private Attribute baseAttribute;

    private String tagName;

    private String tagDesc;

    private String tagDefaultValue;

    private boolean tagPrimaryKey;

    static {
        Tracer.register(cvsRevision);
    }

    /**
     * The strings start empty rather than null, so callers such as getTagName().toUpperCase() work
     * before any setter runs.
     */
    public AttributeWrapper(Attribute attr) {
        this.baseAttribute = attr;
        this.tagName = "";
        this.tagDesc = "";
        this.fldName = "";
        this.tagDefaultValue = "";
        this.tagPrimaryKey = false;
    }

    /**
     * Keeps the attribute held by the type, not the type itself.
     */
    public AttributeWrapper(AttributeType attrType) {
        this.baseAttribute = attrType.getAttribute();
        this.tagName = "";
        this.tagDesc = "";
        this.fldName = "";
        this.tagDefaultValue = "";
        this.tagPrimaryKey = false;
    }

    public String getFldName() {
        return fldName;
    }

    public void setFldName(String newFldName) {
        this.fldName = newFldName;
    }

    public Attribute getBaseAttribute() {
        return baseAttribute;
    }

    public String getTagDesc() {
        return tagDesc;
    }

    public void setTagDesc(String tagDesc) {
        this.tagDesc = tagDesc;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String toString() {
        return tagName;
    }

    public String getTagDefaultValue() {
        return tagDefaultValue;
    }

    public void setTagDefaultValue(String tagDefaultValue) {
        this.tagDefaultValue = tagDefaultValue;
    }

    /**
     * Equality by tag name. For example, wrappers tagged "ID" over different attributes are equal,
     * and so is any other object whose toString is "ID".
     */
    public boolean equals(Object obj) {
        if (obj.toString().equals(toString())) {
            return true;
        }
        return false;
    }

    /**
     * Shallow copy made by Object.clone, so the copy shares baseAttribute with the original; on an
     * exception it logs and returns null.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception e) {
            logger.error("", e);
            return null;
        }
    }

    /**
     * @return Returns the tagPrimaryKey.
     */
    public boolean isTagPrimaryKey() {
        return tagPrimaryKey;
    }

    /**
     * @param tagPrimaryKey The tagPrimaryKey to set.
     */
    public void setTagPrimaryKey(boolean tagPrimaryKey) {
        this.tagPrimaryKey = tagPrimaryKey;
    }
}
