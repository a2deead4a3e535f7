package com.fennomex.bankfusion.core.attributes;

import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.MetaData;
import com.fennomex.bankfusion.core.MetaDataEnum;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.HashSet;
import java.util.Set;

/**
 * An attribute type: the metadata that attributes of the type start from, identified by its
 * resource id ("300"). A type either has a data type ("009") or takes the one of its parent type,
 * whose id is under "303".
 */
public class AttributeType extends MetaData {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    /**
     * A type whose attributes start as copies of the given one. Its metadata is a copy of the
     * attribute's, with the attribute class under "001".
     */
    public AttributeType(Attribute attribute) {
        getMetaData().putAll(attribute.getMetaData());
        setProperty(MetaDataEnum.PROP_CLASSNAME, Attribute.class.getName());
    }

    /**
     * @return a new attribute of this type: a copy of the type's metadata with the data type
     *         resolved and the type's id under "303"
     */
    public Attribute getAttribute() {
        Attribute attribute = new Attribute();
        attribute.getMetaData().putAll(getMetaData());
        attribute.getMetaData().remove(MetaDataEnum.PROP_CLASSNAME);
        attribute.getMetaData().remove(MetaDataEnum.PROP_RESOURCE_ID);
        attribute.setProperty(MetaDataEnum.PROP_DATATYPE, getDataType());
        Object id = getProperty(MetaDataEnum.PROP_RESOURCE_ID);
        if (id != null) {
            attribute.setProperty(MetaDataEnum.PROP_ATTRIBUTE_TYPE, id);
        }
        return attribute;
    }

    /**
     * @return the type's data type, or the first one found up its chain of parent types; UNKNOWN
     *         when none is found
     */
    public DataType getDataType() {
        Set seen = new HashSet();
        MetaData type = this;
        while (type != null) {
            Object dataType = type.getProperty(MetaDataEnum.PROP_DATATYPE);
            if (dataType instanceof DataType) {
                return (DataType) dataType;
            }
            Object parentID = type.getProperty(MetaDataEnum.PROP_ATTRIBUTE_TYPE);
            if (parentID == null || !seen.add(parentID)) {
                break;
            }
            type = AttributeTypeFactory.getAttributeType(parentID.toString());
        }
        return DataType.UNKNOWN;
    }
}
