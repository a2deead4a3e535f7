package com.fennomex.bankfusion.bpdesigner.syncutils;

import com.fennomex.bankfusion.bpdesigner.ProductHelperImpl;
import com.fennomex.bankfusion.core.MetaDataWrapper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import com.fennomex.bankfusion.utils.Tracer;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.BOConfig;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.ColumnEntry;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Gives the published business objects (resource type 3, published as BO descriptor XML) as
 * wrappers for the business object service steps: name and id under "004" and "300", and under
 * "006" one attribute per column, keyed by column name; the primary key column is keyed "BOID".
 */
public final class BOSWrapperFactory {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final int TYPE_BO = 3;

    private static final String BOID = "BOID";

    private BOSWrapperFactory() {
    }

    /**
     * @param boName the BO's id
     * @return the published BO as a wrapper, or null when it is not published
     */
    public static Wrapper getBOWrapper(String boName) {
        Object published = ProductHelperImpl.INSTANCE.getPublishedResource(boName, TYPE_BO);
        if (published == null) {
            return null;
        }
        BOConfig boConfig = BOConfig.getBOConfig(new StringReader((String) published));
        Hashtable attributes = new Hashtable();
        for (Iterator it = boConfig.getAttributes().entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String columnName = entry.getKey().toString();
            ColumnEntry column = (ColumnEntry) entry.getValue();
            Attribute attribute = AttributeTypeFactory.newAttribute();
            attribute.setProperty("004", columnName);
            attribute.setProperty("303", column.getAttributeType());
            attributes.put(column.isPrimaryKey() && !attributes.containsKey(BOID) ? BOID : columnName, attribute);
        }
        Wrapper wrapper = new MetaDataWrapper();
        wrapper.setProperty("004", boName);
        wrapper.setProperty("300", boName);
        wrapper.setProperty("006", attributes);
        return wrapper;
    }
}
