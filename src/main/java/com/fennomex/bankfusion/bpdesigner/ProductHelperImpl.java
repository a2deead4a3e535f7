package com.fennomex.bankfusion.bpdesigner;

import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Tracer;
import com.oblatro.bankfusion.cache.impl.BPDCacheFactoryImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads published steps, features and business objects from the server's store with command 43
 * (ID, TYPE; the reply's RESOURCEDATA is the serialized object) and keeps the serialized form in
 * {@link BPDCacheFactoryImpl} under the cache of its kind, so that every caller gets its own copy.
 * The publish actions drop the cached entry of what they publish.
 */
public final class ProductHelperImpl implements IProductHelper {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final Log LOG = LogFactory.getLog(ProductHelperImpl.class.getName());

    /** The only instance. */
    public static final ProductHelperImpl INSTANCE = new ProductHelperImpl();

    /** Command that reads a published resource. */
    private static final int READ_RESOURCE_COMMAND = 43;

    /** Message number of "not published". */
    private static final int NOT_PUBLISHED = -2633;

    private static final int TYPE_STEP = 2;

    private static final int TYPE_BO = 3;

    private static final int TYPE_FEATURE = 4;

    private ProductHelperImpl() {
    }

    /**
     * @see IProductHelper#getPublishedResource(String, int)
     * @throws BankFusionException the server's error, other than "not published"
     */
    public Object getPublishedResource(String resourceID, int resourceType) {
        String cacheName = getCacheName(resourceType);
        byte[] data = null;
        if (cacheName != null) {
            data = (byte[]) BPDCacheFactoryImpl.getInstance().cacheGet(resourceID, cacheName);
        }
        if (data == null) {
            Map published = readPublished(resourceID, resourceType);
            data = published == null ? null : (byte[]) published.get("RESOURCEDATA");
            if (data == null) {
                return null;
            }
            if (cacheName != null) {
                BPDCacheFactoryImpl.getInstance().cachePut(resourceID, cacheName, data);
            }
        }
        return deserialize(resourceID, data);
    }

    private static String getCacheName(int resourceType) {
        switch (resourceType) {
        case TYPE_STEP:
            return BPDCacheFactoryImpl.STEP_CACHE;
        case TYPE_BO:
            return BPDCacheFactoryImpl.BO_CACHE;
        case TYPE_FEATURE:
            return BPDCacheFactoryImpl.FEATURE_CACHE;
        default:
            return null;
        }
    }

    /**
     * Reads a published resource (command 43).
     *
     * @return the stored data of the resource, or null when it is not published under this type
     * @throws BankFusionException the server's error, other than "not published"
     */
    public static Map readPublished(String resourceID, int resourceType) {
        CommandHelper command = new CommandHelper(READ_RESOURCE_COMMAND);
        command.getData().put("ID", resourceID);
        command.getData().put("TYPE", Integer.valueOf(resourceType));
        Object reply = MessagingManager.getInstance().executeCommandSync(command);
        if (reply instanceof BankFusionException) {
            BankFusionException error = (BankFusionException) reply;
            if (error.getMessageNumber() == NOT_PUBLISHED) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(resourceID + " (type " + resourceType + ") is not published");
                }
                return null;
            }
            throw error;
        }
        return reply instanceof Map ? (Map) reply : null;
    }

    private static Object deserialize(String resourceID, byte[] data) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(data));
            return in.readObject();
        } catch (IOException e) {
            LOG.error("Can't read the published resource " + resourceID, e);
            throw new BankFusionException(e);
        } catch (ClassNotFoundException e) {
            LOG.error("Can't read the published resource " + resourceID, e);
            throw new BankFusionException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LOG.debug(e.getMessage());
                }
            }
        }
    }
}
