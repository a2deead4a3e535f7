/*
 * Stand-in for the platform's server, which can't be had. Not part of the plug-in: the answers of the
 * stand-in server to the plug-in's 26 commands.
 */
package com.fennomex.stubs.server;

import com.fennomex.bankfusion.bpd.BusinessProcessValueObject;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.utils.Tracer;
import com.oblatro.bankfusion.applicationdetail.ApplicationCategoriesProfile;
import com.oblatro.bankfusion.applicationdetail.ApplicationProfile;
import com.oblatro.bankfusion.common.model.MenuLinkDetailsDT;
import com.oblatro.bankfusion.subsystem.messaging.runtime.config.ApplicationArtefactsRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Answers each command from what it carries and what the {@link ResourceStore} holds. Errors are
 * returned (not thrown) as BankFusionExceptions with the numbers the plug-in checks: 10500001 does
 * not exist, 10500002 exists (resend with FORCEUPDATE), 10500003 already exists, 10500004 no menu
 * links, 10500007 exists (resend with IS_OVERWRITE), 10500033 published in another namespace, -2633
 * not published.
 */
public class CommandProcessor {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final Log LOG = LogFactory.getLog(CommandProcessor.class.getName());

    public static final int DOES_NOT_EXIST = 10500001, EXISTS_FORCEUPDATE = 10500002, ALREADY_EXISTS = 10500003,
            NO_MENU_LINKS = 10500004, EXISTS_OVERWRITE = 10500007, OTHER_NAMESPACE = 10500033, NOT_PUBLISHED = -2633;

    /** Number of the error an unknown command, or one without the data it needs, gets. */
    public static final int INVALID_COMMAND = 10500092;

    /** The store key of products (their TYPE number isn't sent). */
    public static final String PRODUCT = "PR";

    /** Types of the store: business process, BO, feature, filter, attribute type, expression, XML property file, rule logic. */
    private static final String BP = "1", BO = "3", FEATURE = "4", FILTER = "5", ATTRIBUTE_TYPE = "6", EXPRESSION = "9",
            XML_PROPERTY_FILE = "26";

    /** The store type of the BO XML of features, kept apart from feature descriptors (TYPE 4). */
    private static final String FEATURE_XML = "4.xml";

    private static final int RULE_LOGIC = 28;

    /** Prefix of the ID of the extension BO that holds a BO's user-defined fields. */
    private static final String UDF_EXTENSION = "UDFEXT";

    private final ResourceStore store;

    public CommandProcessor(ResourceStore store) {
        this.store = store;
    }

    /**
     * @return the reply to the command: a value, null, or a BankFusionException
     */
    public Object execute(CommandHelper command, String user) {
        Map data = command.getData();
        LOG.info(user + ": command " + command.getCommandId() + " " + idOf(data));
        try {
            switch (command.getCommandId()) {
                case 4:
                    return listMenus();
                case 5:
                    return listPermissions();
                case 7:
                    return publishCode(data);
                case 63:
                    return publishClassCode(data);
                case 24:
                case 46:
                    return publishNew(data);
                case 25:
                case 47:
                    return overwrite(data);
                case 40:
                    return unpublishResource(data);
                case 43:
                    return read(data);
                case 75:
                    return menuLinks();
                case 89:
                    return grantPermissions(data);
                case 132:
                    return checkXsdTypes(data);
                case 142:
                    return publishGenericArtefact(data);
                case 143:
                    return unpublishGenericArtefact(data);
                case 144:
                    return findGenericArtefact(data);
                case 152:
                    return boRuntimeData(data);
                case 153:
                    return Boolean.valueOf(hasAccessFilters(string(data, "BONAME")));
                case 162:
                    return publishFile(data);
                case 163:
                    return unpublishFile(data);
                case 177:
                    return applicationOf(data);
                case 178:
                    return applicationCategoriesOf(data);
                case 179:
                    return applicationRegistry();
                case 198:
                    return Boolean.valueOf(store.get(BO, string(data, "BOID")) != null);
                case 199:
                    return parseRules(data);
                case 200:
                    return udfEnabledBOs();
                default:
                    return new BankFusionException(INVALID_COMMAND, "Unknown command " + command.getCommandId());
            }
        } catch (BankFusionException e) {
            return e;
        } catch (RuntimeException e) {
            LOG.error("Command " + command.getCommandId() + " failed", e);
            return new BankFusionException(e);
        }
    }

    // ---- publishing

    /** 7 (business process, TYPE 1), and 63 with nothing published under its ID: publish, or replace when FORCEUPDATE. */
    private Object publishCode(Map data) {
        String type = command7Or63Type(data);
        String id = required(data, "BOID");
        HashMap existing = store.get(type, id);
        if (existing != null) {
            checkNamespace(existing, data, id);
            if (!isTrue(data.get("FORCEUPDATE"))) {
                return new BankFusionException(EXISTS_FORCEUPDATE, id + " may already exist; publish it again to overwrite");
            }
        }
        store.put(type, id, new HashMap(data));
        return Boolean.TRUE;
    }

    /**
     * 63 (the class code of a published descriptor): the code joins the resource already there; code
     * published before is replaced only with FORCEUPDATE.
     */
    private Object publishClassCode(Map data) {
        String type = command7Or63Type(data);
        String id = required(data, "BOID");
        HashMap existing = store.get(type, id);
        if (existing == null) {
            return publishCode(data);
        }
        if (existing.get("CLASSDATA") instanceof Object[] && !isTrue(data.get("FORCEUPDATE"))) {
            return new BankFusionException(EXISTS_FORCEUPDATE, id + " may already exist; publish it again to overwrite");
        }
        HashMap resource = new HashMap(existing);
        resource.put("CLASSDATA", data.get("CLASSDATA"));
        resource.put("DATA", data.get("DATA"));
        store.put(type, id, resource);
        return Boolean.TRUE;
    }

    private static String command7Or63Type(Map data) {
        Object type = data.get("TYPE");
        return type == null ? BP : String.valueOf(type);
    }

    /** 24 and 46: publish a new descriptor, BO or feature; an existing ID is refused. */
    private Object publishNew(Map data) {
        String type = publishedTypeOf(data);
        String id = required(data, "BOID");
        clearXsdTypes(type, null, data);
        HashMap existing = store.get(type, id);
        if (existing != null) {
            checkNamespace(existing, data, id);
            return new BankFusionException(ALREADY_EXISTS, id + " already exists");
        }
        store(type, id, data);
        return Boolean.TRUE;
    }

    /** 25 and 47: replace a published descriptor, BO or feature (also one of another namespace). */
    private Object overwrite(Map data) {
        String type = publishedTypeOf(data);
        String id = required(data, "BOID");
        clearXsdTypes(type, id, data);
        HashMap existing = store.get(type, id);
        if (existing == null) {
            return new BankFusionException(DOES_NOT_EXIST, id + " does not exist");
        }
        store(type, id, data);
        return Boolean.TRUE;
    }

    /**
     * The first attribute type of an XSD comes with DELETE_ALL: the types published from that XSD go
     * (but the one being overwritten), so that the XSD's types are then its new ones.
     */
    private void clearXsdTypes(String type, String keep, Map data) {
        if (!ATTRIBUTE_TYPE.equals(type) || !isTrue(data.get("DELETE_ALL")) || data.get("XSD_NAME") == null) {
            return;
        }
        for (Iterator it = store.ids(ATTRIBUTE_TYPE).iterator(); it.hasNext();) {
            String other = (String) it.next();
            if (!other.equals(keep) && data.get("XSD_NAME").equals(store.get(ATTRIBUTE_TYPE, other).get("XSD_NAME"))) {
                store.remove(ATTRIBUTE_TYPE, other);
            }
        }
    }

    /** Stores the resource; a BO with user-defined fields also gets its extension BO. */
    private void store(String type, String id, Map data) {
        store.put(type, id, new HashMap(data));
        if (BO.equals(type) && data.get("udfExtensionBOResourceData") != null) {
            HashMap extension = new HashMap();
            extension.put("BOID", UDF_EXTENSION + id);
            extension.put("TYPE", Integer.valueOf(3));
            extension.put("DESCRIPTION", id);
            extension.put("DATA", data.get("DATA"));
            extension.put("RESOURCEDATA", data.get("udfExtensionBOResourceData"));
            extension.put("CLASSDATA", data.get("udfExtensionBOClassData"));
            extension.put("RESOURCEDATARUNTIME", data.get("udfExtensionBOResourceDataRuntime"));
            store.put(BO, UDF_EXTENSION + id, extension);
        }
    }

    /** An artefact published in one namespace can't be overwritten from another. */
    private static void checkNamespace(HashMap existing, Map data, String id) {
        String published = (String) existing.get("ARTFNAMESPACE");
        String sent = (String) data.get("ARTFNAMESPACE");
        if (published != null && published.length() > 0 && sent != null && sent.length() > 0 && !published.equalsIgnoreCase(sent)) {
            throw new BankFusionException(OTHER_NAMESPACE, id + " is published in another namespace: " + published);
        }
    }

    /** 142: a generic artefact replaces any artefact of that ID among the configured types. */
    private Object publishGenericArtefact(Map data) {
        String id = required(data, "ID");
        removeFromTypes(id, (Collection) data.get("CONFIGUREDTYPES"));
        store.put(typeOf(data), id, new HashMap(data));
        return Boolean.TRUE;
    }

    /** 162: rule logic, rule flow or property file; an existing one only with IS_OVERWRITE or IS_REPUBLISH. */
    private Object publishFile(Map data) {
        String type = typeOf(data);
        String id = required(data, "ID");
        HashMap existing = store.get(type, id);
        if (existing != null) {
            checkNamespace(existing, data, id);
            if (!isTrue(data.get("IS_OVERWRITE")) && !isTrue(data.get("IS_REPUBLISH"))) {
                return new BankFusionException(EXISTS_OVERWRITE, id + " already exists");
            }
        }
        if (Integer.valueOf(RULE_LOGIC).equals(data.get("TYPE")) && data.get("ruleLogicFileExtension") != null) {
            List errors = RuleChecker.check((byte[]) data.get("RESOURCEDATA"), (String) data.get("ruleLogicFileExtension"));
            if (!errors.isEmpty()) {
                return errors;
            }
        }
        store.put(type, id, new HashMap(data));
        return Boolean.TRUE;
    }

    // ---- unpublishing

    /** 40: an expression (EXPR), a product (PR) or a BO (XML: TYPE 3 with its extension BO and access filters, and TYPE 4). */
    private Object unpublishResource(Map data) {
        String id = required(data, "BOID");
        String kind = (String) data.get("254");
        HashMap removed;
        if ("EXPR".equals(kind)) {
            removed = store.remove(EXPRESSION, id);
        } else if (PRODUCT.equals(kind)) {
            removed = store.remove(PRODUCT, id);
        } else if ("XML".equals(kind)) {
            removed = store.remove(BO, id);
            if (removed != null) {
                store.remove(BO, UDF_EXTENSION + id);
                for (Iterator it = accessFilters(id).iterator(); it.hasNext();) {
                    store.remove(FILTER, (String) it.next());
                }
            }
            // the same .bod published as a feature BO (TYPE 4): its XML, and the feature of that name
            HashMap featureXml = store.remove(FEATURE_XML, id);
            HashMap feature = store.remove(FEATURE, id);
            removed = removed != null ? removed : featureXml != null ? featureXml : feature;
        } else {
            return new BankFusionException(INVALID_COMMAND, "Unknown kind of resource to unpublish: " + kind);
        }
        return removed != null ? (Object) Boolean.TRUE : new BankFusionException(DOES_NOT_EXIST, id + " is not published");
    }

    /** 143: a generic artefact, under every configured type. */
    private Object unpublishGenericArtefact(Map data) {
        String id = required(data, "ID");
        return removeFromTypes(id, (Collection) data.get("CONFIGUREDTYPES")) ? (Object) Boolean.TRUE
                : new BankFusionException(DOES_NOT_EXIST, id + " is not published");
    }

    /** 163: a rule logic, rule flow or property file. */
    private Object unpublishFile(Map data) {
        String id = required(data, "ID");
        return store.remove(typeOf(data), id) != null ? (Object) Boolean.TRUE
                : new BankFusionException(DOES_NOT_EXIST, id + " is not published");
    }

    private boolean removeFromTypes(String id, Collection types) {
        boolean removed = false;
        if (types != null) {
            for (Iterator it = types.iterator(); it.hasNext();) {
                removed |= store.remove(String.valueOf(it.next()), id) != null;
            }
        }
        return removed;
    }

    // ---- reading

    /** 43: a published resource by ID and TYPE (BOANDFEATURE: a BO or else a feature). */
    private Object read(Map data) {
        String id = required(data, "ID");
        String type = typeOf(data);
        HashMap found = isTrue(data.get("BOANDFEATURE")) ? firstOf(id, new String[] { BO, FEATURE_XML }) : store.get(type, id);
        if (found != null) {
            return new HashMap(found);
        }
        if (XML_PROPERTY_FILE.equals(type)) {
            // no RESOURCEDATA: the caller tells the user the file isn't published
            return new HashMap();
        }
        return new BankFusionException(NOT_PUBLISHED, id + " (type " + type + ") is not published");
    }

    private HashMap firstOf(String id, String[] types) {
        for (int i = 0; i < types.length; i++) {
            HashMap found = store.get(types[i], id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 144: the generic artefact of that ID among the configured types, null when there is none. */
    private Object findGenericArtefact(Map data) {
        String id = required(data, "ID");
        Collection types = (Collection) data.get("CONFIGUREDTYPES");
        if (types != null) {
            for (Iterator it = types.iterator(); it.hasNext();) {
                String type = String.valueOf(it.next());
                HashMap found = store.get(type, id);
                if (found != null) {
                    return new BusinessProcessValueObject(id, type, (String) found.get("DISPLAYNAME"), (String) found.get("DESCRIPTION"));
                }
            }
        }
        return null;
    }

    /** 152: [BOID, RESOURCEDATA, RESOURCEDATARUNTIME] of a published BO, null when there is none. */
    private Object boRuntimeData(Map data) {
        HashMap bo = store.get(BO, string(data, "BONAME"));
        if (bo == null) {
            return null;
        }
        ArrayList reply = new ArrayList();
        reply.add(bo.get("BOID"));
        reply.add(bo.get("RESOURCEDATA"));
        reply.add(bo.get("RESOURCEDATARUNTIME"));
        return reply;
    }

    /** 200: the BOs published with user-defined fields. */
    private Object udfEnabledBOs() {
        ArrayList names = new ArrayList();
        for (Iterator it = store.ids(BO).iterator(); it.hasNext();) {
            String id = (String) it.next();
            if (!id.startsWith(UDF_EXTENSION)
                    && (store.get(BO, id).get("udfExtensionBOResourceData") != null || store.get(BO, UDF_EXTENSION + id) != null)) {
                names.add(id);
            }
        }
        return names;
    }

    /** 153: whether filters are published on the BO (filters whose primary BO it is). */
    private boolean hasAccessFilters(String boName) {
        return !accessFilters(boName).isEmpty();
    }

    private List accessFilters(String boName) {
        List filters = new ArrayList();
        for (Iterator it = store.ids(FILTER).iterator(); it.hasNext();) {
            String id = (String) it.next();
            Object primaryBO = store.get(FILTER, id).get("f_PRIMARYBOID");
            if (boName != null && boName.equalsIgnoreCase((String) primaryBO)) {
                filters.add(id);
            }
        }
        return filters;
    }

    /** 177: application id and version of a published resource, null when unknown. */
    private Object applicationOf(Map data) {
        HashMap resource = withApplication(string(data, "RESOURCEID"));
        if (resource == null) {
            return null;
        }
        HashMap reply = new HashMap();
        reply.put("APPLICATIONID", applicationId(resource));
        reply.put("APPLICATIONVERSION", resource.get("APPLICATIONVERSION"));
        return reply;
    }

    /** 178: application categories of a published resource (none when unknown). */
    private Object applicationCategoriesOf(Map data) {
        HashMap resource = withApplication(string(data, "RESOURCEID"));
        Object categories = resource == null ? null : resource.get("APPLICATIONCATEGORIES");
        HashMap reply = new HashMap();
        reply.put("APPLICATIONCATEGORIES", categories instanceof String[] ? categories : new String[0]);
        return reply;
    }

    /** The published resource of that ID that carries application details. */
    private HashMap withApplication(String id) {
        for (Iterator it = store.types().iterator(); it.hasNext();) {
            HashMap resource = store.get((String) it.next(), id);
            if (resource != null && applicationId(resource) != null) {
                return resource;
            }
        }
        return null;
    }

    private static Object applicationId(HashMap resource) {
        return resource.get("APPLICATIONID") != null ? resource.get("APPLICATIONID") : resource.get("APPLICATION_ID");
    }

    // ---- configuration

    /** 4: [menu ids, names, application ids]. */
    private Object listMenus() {
        ArrayList ids = new ArrayList(), names = new ArrayList(), applications = new ArrayList();
        Map<String, String> menus = store.getMenus();
        for (Iterator it = menus.keySet().iterator(); it.hasNext();) {
            String id = (String) it.next();
            String[] fields = fields(menus.get(id), 3);
            ids.add(id);
            names.add(fields[0]);
            applications.add(fields[1]);
        }
        ArrayList reply = new ArrayList();
        reply.add(ids);
        reply.add(names);
        reply.add(applications);
        return reply;
    }

    /** 75: menu id → its links (one per parent menu). */
    private Object menuLinks() {
        HashMap links = new HashMap();
        Map<String, String> menus = store.getMenus();
        for (Iterator it = menus.keySet().iterator(); it.hasNext();) {
            String id = (String) it.next();
            String[] parents = list(fields(menus.get(id), 3)[2]);
            if (parents.length > 0) {
                ArrayList ofMenu = new ArrayList();
                for (int i = 0; i < parents.length; i++) {
                    ofMenu.add(new MenuLinkDetailsDT(id, parents[i]));
                }
                links.put(id, ofMenu);
            }
        }
        if (links.isEmpty()) {
            return new BankFusionException(NO_MENU_LINKS, "No menu links are published");
        }
        return links;
    }

    /** 5: [permission ids, names]. */
    private Object listPermissions() {
        Map<String, String> permissions = store.getPermissions();
        ArrayList reply = new ArrayList();
        reply.add(new ArrayList(permissions.keySet()));
        reply.add(new ArrayList(permissions.values()));
        return reply;
    }

    /** 89: grants permissions on a published resource. */
    private Object grantPermissions(Map data) {
        String id = string(data, "RESOURCE_ID");
        String type = String.valueOf(data.get("RESOURCE_TYPE"));
        List permissionIds = (List) data.get("PERMISSION_IDS");
        HashMap reply = new HashMap();
        if (store.get(type, id) == null && !(FEATURE.equals(type) && store.get(FEATURE_XML, id) != null)) {
            reply.put("RESPONSE", "FAILED");
            reply.put("MESSAGE", id + " (type " + type + ") is not published");
            return reply;
        }
        store.grant(type, id, permissionIds == null ? new ArrayList() : permissionIds);
        reply.put("RESPONSE", "OK");
        return reply;
    }

    /** 179: the one application registry. */
    private Object applicationRegistry() {
        ApplicationArtefactsRegistry registry = new ApplicationArtefactsRegistry();
        Map<String, String> configured = store.getApplications();
        for (Iterator it = configured.keySet().iterator(); it.hasNext();) {
            String id = (String) it.next();
            String[] fields = fields(configured.get(id), 2);
            String[] versions = list(fields[0]);
            String[] categoryIds = list(fields[1]);
            // one configured application detail per version; an application without versions is still listed
            for (int i = 0; i < Math.max(1, versions.length); i++) {
                ApplicationCategoriesProfile categories = new ApplicationCategoriesProfile();
                categories.setCategory(new Vector(Arrays.asList(categoryIds)));
                ApplicationProfile detail = new ApplicationProfile();
                detail.setApplicationId(id);
                detail.setApplicationVersion(i < versions.length ? versions[i] : "");
                detail.setCategories(categories);
                registry.addApplication(detail);
            }
        }
        ArrayList reply = new ArrayList();
        reply.add(registry);
        return reply;
    }

    // ---- checks

    /**
     * 132: for each type of the XSD, P (new), R (published from this XSD: republish); U for the types
     * published from this XSD that it no longer has; duplicate_types for types published from
     * another XSD ("type:namespace" → [that XSD]).
     */
    private Object checkXsdTypes(Map data) {
        String xsdName = string(data, "XSD_NAME");
        Map types = (Map) data.get("XSD_TYPES");
        HashMap reply = new HashMap();
        HashMap duplicates = new HashMap();
        for (Iterator it = types.keySet().iterator(); it.hasNext();) {
            Object type = it.next();
            HashMap published = store.get(ATTRIBUTE_TYPE, String.valueOf(type));
            if (published == null) {
                reply.put(type, "P");
            } else if (xsdName != null && xsdName.equals(published.get("XSD_NAME"))) {
                reply.put(type, "R");
            } else {
                reply.put(type, "P");
                ArrayList xsds = new ArrayList();
                xsds.add(published.get("XSD_NAME"));
                duplicates.put(type + ":" + published.get("XSD_NAMESPACE"), xsds);
            }
        }
        for (Iterator it = store.ids(ATTRIBUTE_TYPE).iterator(); it.hasNext();) {
            String type = (String) it.next();
            if (!types.containsKey(type) && xsdName != null && xsdName.equals(store.get(ATTRIBUTE_TYPE, type).get("XSD_NAME"))) {
                reply.put(type, "U");
            }
        }
        if (!duplicates.isEmpty()) {
            reply.put("duplicate_types", duplicates);
        }
        return reply;
    }

    /** 199: the errors found in the rule logic file, null when there are none. */
    private Object parseRules(Map data) {
        List errors = RuleChecker.check((byte[]) data.get("ruleLogicFile"), (String) data.get("ruleLogicFileExtension"));
        return errors.isEmpty() ? null : errors;
    }

    // ---- helpers

    /** The store type of a 24/25: a feature's BO XML (it comes with BOConfig) is kept apart from its descriptor. */
    private static String publishedTypeOf(Map data) {
        String type = typeOf(data);
        return FEATURE.equals(type) && data.containsKey("BOConfig") ? FEATURE_XML : type;
    }

    private static String typeOf(Map data) {
        Object type = data.get("TYPE");
        if (type == null) {
            throw new BankFusionException(INVALID_COMMAND, "No TYPE given");
        }
        return String.valueOf(type);
    }

    private static String required(Map data, String key) {
        String value = string(data, key);
        if (value == null || value.length() == 0) {
            throw new BankFusionException(INVALID_COMMAND, "No " + key + " given");
        }
        return value;
    }

    private static String string(Map data, String key) {
        Object value = data.get(key);
        return value == null ? null : value.toString();
    }

    private static Object idOf(Map data) {
        for (String key : new String[] { "BOID", "ID", "RESOURCEID", "RESOURCE_ID", "BONAME", "XSD_NAME" }) {
            if (data.get(key) != null) {
                return data.get(key);
            }
        }
        return "";
    }

    private static boolean isTrue(Object flag) {
        return Boolean.TRUE.equals(flag);
    }

    /** Splits "a;b;c" into exactly n fields (missing ones empty). */
    private static String[] fields(String value, int n) {
        String[] fields = new String[n];
        String[] parts = value.split(";", -1);
        for (int i = 0; i < n; i++) {
            fields[i] = i < parts.length ? parts[i].trim() : "";
        }
        return fields;
    }

    /** Splits "a,b" into its non-empty items. */
    private static String[] list(String value) {
        List items = new ArrayList();
        String[] parts = value.split(",");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].trim().length() > 0) {
                items.add(parts[i].trim());
            }
        }
        return (String[]) items.toArray(new String[items.size()]);
    }
}
