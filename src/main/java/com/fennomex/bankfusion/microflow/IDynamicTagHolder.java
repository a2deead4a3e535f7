package com.fennomex.bankfusion.microflow;

import java.util.Map;

/**
 * A step whose tags are not fields but entries of two maps, filled and read by name, each tag with
 * its own properties (metadata ids of {@link com.fennomex.bankfusion.core.MetaDataEnum}).
 */
public interface IDynamicTagHolder {
    String cvsRevision = "$Revision: 1.1 $";

    /** @return the input tags: tag name to value */
    Map getInputTags();

    /** @return the output tags: tag name to value */
    Map getOutputTags();

    /**
     * Sets a property of an input tag, e.g. ("AMT", MetaDataEnum.PROP_CURRENCY_ATTR_ID, "CCY").
     */
    void setInTagProp(String tag, Object property, Object value);

    /**
     * Sets a property of an output tag.
     */
    void setOutTagProp(String tag, Object property, Object value);
}
