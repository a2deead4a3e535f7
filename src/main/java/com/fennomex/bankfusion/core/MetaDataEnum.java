package com.fennomex.bankfusion.core;

import com.fennomex.bankfusion.utils.Tracer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalogue of the three-digit metadata ids under which {@link MetaData}, wrappers and
 * attributes keep their properties. Each id has a constant <code>PROP_...</code>; the constant's
 * name is the id's description, so that generated code can write <code>MetaDataEnum.PROP_NAME</code>
 * where the plug-in reads "004".
 */
public final class MetaDataEnum {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    /** description of an id that is not in the catalogue */
    public static final String UNKNOWN = "UNKNOWN";

    /** class name of the object the metadata was taken from */
    public static final String PROP_CLASSNAME = "001";
    /** description text */
    public static final String PROP_DESCRIPTION = "003";
    /** name */
    public static final String PROP_NAME = "004";
    /** child attributes (columns of a vector, elements of a complex type, BO attributes): name to Attribute */
    public static final String PROP_ATTRIBUTES = "006";
    /** DataType of an attribute or attribute type */
    public static final String PROP_DATATYPE = "009";
    /** value of an attribute */
    public static final String PROP_VALUE = "010";
    /** default (initial) value of an attribute */
    public static final String PROP_DEFAULT_VALUE = "011";
    /** Boolean: the attribute must be given */
    public static final String PROP_MANDATORY = "012";
    /** Boolean: the attribute is shown */
    public static final String PROP_VISIBLE = "013";
    /** display length */
    public static final String PROP_LENGTH = "016";
    /** design-time links of a tag, dropped at publish */
    public static final String PROP_LINKS = "017";
    /** display name */
    public static final String PROP_DISPLAY_NAME = "018";
    /** input tags of a step: name to Attribute */
    public static final String PROP_INPUT_TAGS = "019";
    /** output tags of a step: name to Attribute */
    public static final String PROP_OUTPUT_TAGS = "020";
    /** extension points of a step */
    public static final String PROP_EXTENSION_POINTS = "021";
    /** tag mappings of a step */
    public static final String PROP_MAPPINGS = "022";
    /** step wrapper held by a diagram element */
    public static final String PROP_STEP = "023";
    /** Boolean: user tag */
    public static final String PROP_USER_TAG = "024";
    /** next steps */
    public static final String PROP_NEXT_STEPS = "026";
    /** id of a step within its microflow */
    public static final String PROP_STEP_ID = "027";
    /** diagram element linked with a step */
    public static final String PROP_LINKED_STEP = "030";
    /** x position in the diagram */
    public static final String PROP_X_POS = "031";
    /** y position in the diagram */
    public static final String PROP_Y_POS = "032";
    /** width in the diagram */
    public static final String PROP_WIDTH = "033";
    /** height in the diagram */
    public static final String PROP_HEIGHT = "034";
    /** colour in the diagram */
    public static final String PROP_COLOR = "035";
    /** steps of a microflow, start step first */
    public static final String PROP_STEPS = "039";
    /** Boolean: a collection is converted to a vector */
    public static final String PROP_CONVERT_TO_VECTOR = "041";
    /** previous steps */
    public static final String PROP_PREVIOUS_STEPS = "043";
    /** id of an attribute within its step */
    public static final String PROP_ID = "044";
    /** display mask */
    public static final String PROP_MASK = "046";
    /** UIDisplayType of an attribute */
    public static final String PROP_UIDISPLAY_TYPE = "047";
    /** path of the container of a child attribute */
    public static final String PROP_CONTAINER = "051";
    /** the display mask is used */
    public static final String PROP_USE_MASK = "057";
    /** parameters of an attribute */
    public static final String PROP_PARAMETERS = "058";
    /** break step of an external interaction */
    public static final String PROP_BREAK_STEP = "061";
    /** tool tip */
    public static final String PROP_TOOLTIP = "062";
    /** Boolean: the attribute can be changed */
    public static final String PROP_ENABLED = "064";
    /** Boolean: hidden tag */
    public static final String PROP_HIDDEN_TAG = "065";
    /** features of a product */
    public static final String PROP_FEATURES = "066";
    /** table of an attribute: "019" input or "020" output */
    public static final String PROP_TAG_TYPE = "080";
    /** Boolean: mandatory feature of a product */
    public static final String PROP_MANDATORY_FEATURE = "084";
    /** short column name of a query column */
    public static final String PROP_COLUMN_SHORT_NAME = "085";
    /** font */
    public static final String PROP_FONT = "086";
    /** start of an iteration scope */
    public static final String PROP_ITERATION_START = "087";
    /** end of an iteration scope */
    public static final String PROP_ITERATION_END = "088";
    /** return type of an expression */
    public static final String PROP_EXPRESSION_RETURN_TYPE = "089";
    /** icon */
    public static final String PROP_ICON = "093";
    /** image */
    public static final String PROP_IMAGE = "094";
    /** message descriptors of a step */
    public static final String PROP_MESSAGE_DESCRIPTORS = "101";
    /** parameter values */
    public static final String PROP_PARAM_VALUES = "109";
    /** parameter names */
    public static final String PROP_PARAM_NAMES = "110";
    /** Query of an attribute */
    public static final String PROP_QUERY = "111";
    /** format text */
    public static final String PROP_FORMAT = "112";
    /** input attributes of an expression */
    public static final String PROP_EXPRESSION_ATTRIBUTES = "113";
    /** help text */
    public static final String PROP_HELP = "115";
    /** id of the currency attribute of an amount */
    public static final String PROP_CURRENCY_ATTR_ID = "117";
    /** Boolean: select for update */
    public static final String PROP_FOR_UPDATE = "152";
    /** posting engine extension point */
    public static final String PROP_POSTING_ENGINE_EXTENSION = "171";
    /** BO type id */
    public static final String PROP_BOTYPEID = "189";
    /** table alias name of a query column */
    public static final String PROP_TABLE_ALIAS_NAME = "199";
    /** version */
    public static final String PROP_VERSION = "200";
    /** application id */
    public static final String PROP_APPLICATION_ID = "205";
    /** order list */
    public static final String PROP_ORDER = "209";
    /** order of the tags of an EMT step */
    public static final String PROP_EMT_ORDER = "226";
    /** kind of artefact */
    public static final String PROP_ARTEFACT_KIND = "254";
    /** screen */
    public static final String PROP_SCREEN = "265";
    /** parent of a mapped attribute */
    public static final String PROP_MAPPED_PARENT = "293";
    /** class name of the code provider of a step */
    public static final String PROP_CODE_PROVIDER = "299";
    /** resource id */
    public static final String PROP_RESOURCE_ID = "300";
    /** author */
    public static final String PROP_AUTHOR = "301";
    /** document text */
    public static final String PROP_DOCUMENT = "302";
    /** resource id of the parent attribute type */
    public static final String PROP_ATTRIBUTE_TYPE = "303";
    /** icon file */
    public static final String PROP_ICON_FILE = "304";
    /** BO configuration XML */
    public static final String PROP_BO_CONFIG = "305";
    /** primary feature link of a product */
    public static final String PROP_PRIMARY_FEATURE_LINK = "306";
    /** resource id of the super type */
    public static final String PROP_SUPER_RESOURCE_ID = "307";
    /** primary BO id */
    public static final String PROP_PRIMARY_BOID = "321";
    /** expression id */
    public static final String PROP_EXPRESSION_ID = "344";
    /** Boolean: an undefined value is passed on */
    public static final String PROP_UNDEFINED_ALLOWED = "358";
    /** alternate flows of a step */
    public static final String PROP_ALTERNATE_FLOWS = "369";
    /** SCM location */
    public static final String PROP_SCM_LOCATION = "382";
    /** SCM version */
    public static final String PROP_SCM_VERSION = "383";
    /** modified locally */
    public static final String PROP_MODIFIED_LOCALLY = "384";
    /** created by */
    public static final String PROP_CREATED_BY = "386";
    /** modified by */
    public static final String PROP_MODIFIED_BY = "387";
    /** class name generated for a complex type */
    public static final String PROP_ATTR_GENERATED_CLASSNAME = "393";
    /** parent attribute of a complex child */
    public static final String PROP_PARENT_ATTRIBUTE = "394";
    /** Boolean: child of a complex attribute */
    public static final String PROP_IS_COMPLEX_CHILD = "395";
    /** getter chain from the root */
    public static final String PROP_GETTER_CHAIN = "396";
    /** name of the root attribute */
    public static final String PROP_SUPER_PARENT_NAME = "397";
    /** Boolean: anonymous complex type */
    public static final String PROP_IS_ANONYMOUS = "402";
    /** package of the classes generated for a schema */
    public static final String PROP_PACKAGE_NAME = "410";
    /** kind of step */
    public static final String PROP_STEP_KIND = "411";
    /** lookup key of a schema element: declaring type and element name */
    public static final String PROP_LOOKUP_KEY = "416";
    /** descriptor class generated for a complex type */
    public static final String PROP_DESCRIPTOR_CLASSNAME = "419";
    /** target namespace */
    public static final String PROP_TARGET_NAMESPACE = "420";
    /** full name of a child attribute */
    public static final String PROP_FULL_NAME = "422";
    /** Boolean: non-persistent feature */
    public static final String PROP_NON_PERSISTENT = "430";
    /** child elements of a complex type: ComplexDataAttributes */
    public static final String PROP_CHILD_ELEMENTS = "431";
    /** minimum occurrences of an element */
    public static final String PROP_MIN_OCCURS = "432";
    /** maximum occurrences of an element, -1 unbounded */
    public static final String PROP_MAX_OCCURS = "433";
    /** optimised mode of a microflow */
    public static final String PROP_OPTIMISED_MODE = "435";
    /** tags of web service external interactions */
    public static final String PROP_WS_EIS_TAGS = "451";
    /** hidden vector tag of a collection */
    public static final String PROP_HIDDEN_VECTOR_TAG = "454";
    /** primary key of a collection */
    public static final String PROP_PRIMARY_KEY = "455";
    /** Boolean: workflow */
    public static final String PROP_IS_WORKFLOW = "460";
    /** default option */
    public static final String PROP_DEFAULT_OPTION = "461";
    /** default value from the schema */
    public static final String PROP_XSD_DEFAULT_VALUE = "467";
    /** namespace of a descriptor */
    public static final String PROP_NAMESPACE = "473";
    /** Boolean: composite key */
    public static final String PROP_IS_COMPOSITE = "482";
    /** rule files */
    public static final String PROP_RULE_FILES = "486";
    /** rule flow */
    public static final String PROP_RULE_FLOW = "487";
    /** conditional logic */
    public static final String PROP_CONDITIONAL_LOGIC = "488";
    /** rule type */
    public static final String PROP_RULE_TYPE = "489";
    /** rule name */
    public static final String PROP_RULE_NAME = "493";
    /** extension schemas */
    public static final String PROP_EXTENSION_SCHEMA = "502";
    /** Boolean: user defined fields */
    public static final String PROP_IS_UDF = "517";
    /** unique key of a UDF-marked any type */
    public static final String PROP_UDF_UNIQUE_KEY = "519";
    /** implementation class */
    public static final String PROP_IMPLEMENTATION_CLASS = "525";
    /** class name of a query result */
    public static final String PROP_RESULT_CLASSNAME = "536";
    /** selected row of a UI table */
    public static final String PROP_UITABLE_SELECTEDROW = "540";
    /** Boolean: BO attribute with user defined fields */
    public static final String PROP_IS_UDF_ENABLED_BO_ATTRIBUTE = "541";

    /** id to description */
    private static final Map ID_TO_DESC = new HashMap();

    /** description to id */
    private static final Map DESC_TO_ID = new HashMap();

    /**
     * The descriptions: {@link #UNKNOWN} first, then every PROP_ name in declaration order.
     */
    public static final String[] NAMES;

    static {
        List names = new ArrayList();
        names.add(UNKNOWN);
        Field[] fields = MetaDataEnum.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (Modifier.isStatic(field.getModifiers()) && field.getName().startsWith("PROP_")
                    && field.getType() == String.class) {
                try {
                    String id = (String) field.get(null);
                    ID_TO_DESC.put(id, field.getName());
                    DESC_TO_ID.put(field.getName(), id);
                    names.add(field.getName());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        NAMES = (String[]) names.toArray(new String[names.size()]);
    }

    private MetaDataEnum() {
    }

    /**
     * @param id a three-digit metadata id, e.g. "004"
     * @return its description, e.g. "PROP_NAME", or {@link #UNKNOWN}
     */
    public static String getMetaDataDesc(String id) {
        String desc = (String) ID_TO_DESC.get(id);
        return desc == null ? UNKNOWN : desc;
    }

    /**
     * @param desc a description, e.g. "PROP_NAME"
     * @return its metadata id, e.g. "004"; the argument itself when it is no description (so that
     *         an id passes through unchanged)
     */
    public static String getMetaDataID(String desc) {
        String id = (String) DESC_TO_ID.get(desc);
        return id == null ? desc : id;
    }
}
