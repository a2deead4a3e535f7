/*
 * Sends a published artefact's permission IDs to the server as one synchronous command and logs
 * the outcome. addPermission asks the provider for the list and does nothing when it is null or
 * empty. Otherwise it sends resource ID, type and list in a map through command 89. A map reply is
 * read for RESPONSE "OK"; any other reply, and any exception, is only logged.
 */
package com.fennomex.support.tools.bpd.actions;

import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.support.tools.bpd.actions.publishing.PermissionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to add permission entries for artefacts after publishing them
 */
public class AddPermToArtefact {
    public final static String cvsRevision = "$Revision: 1.5 $";

    private static final transient Log LOG = LogFactory.getLog(AddPermToArtefact.class);

    static {
        Tracer.register(cvsRevision);
    }

    @SuppressWarnings({ "unchecked", "unchecked" })
    public void addPermission(String resourceId, Integer resourceType, PermissionProvider permissionProvider) {
        // The permission list is looked up by resource ID alone; the type is only passed on to the
        // server.
        ArrayList list = permissionProvider.getPermissions(resourceId);
        if (list != null && list.size() > 0) {
            Map publishWrapper = null;
            Object retObj = null;
            try {
                publishWrapper = new HashMap();
                publishWrapper.put("RESOURCE_ID", resourceId);
                publishWrapper.put("RESOURCE_TYPE", resourceType);
                publishWrapper.put("PERMISSION_IDS", list);
                CommandHelper cmdHpr = new CommandHelper(89);
                cmdHpr.setData(publishWrapper);
                retObj = MessagingManager.getInstance().executeCommandSync(cmdHpr);
                if (retObj instanceof Map) {
                    String isAnyError = (String) ((HashMap) retObj).get("RESPONSE");
                    // Any RESPONSE other than "OK" in any case, including a missing one, is
                    // treated as an error, and the MESSAGE and EXCEPTION entries are logged.
                    if (isAnyError != null && isAnyError.equalsIgnoreCase("OK")) {
                        LOG.info("Permissions successfully set for:" + resourceId);
                    } else {
                        LOG.error((String) ((HashMap) retObj).get("MESSAGE"));
                        LOG.error(isAnyError, (Exception) ((HashMap) retObj).get("EXCEPTION"));
                    }
                } else if (retObj == null) {
                    LOG.error("retObj is null, while setting permissions:");
                } else if (retObj instanceof BankFusionException) {
                    BankFusionException bfee = (BankFusionException) retObj;
                    LOG.error("Exception while setting permissions:", bfee);
                }

            } catch (BankFusionException exp) {
                LOG.error("Exception in invoking server: " + exp.getMessage(), exp);
            } finally {
                publishWrapper = null;
            }
        }
    }

}
