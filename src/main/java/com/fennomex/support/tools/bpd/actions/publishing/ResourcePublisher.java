package com.fennomex.support.tools.bpd.actions.publishing;

import com.oblatro.bankfusion.applicationdetail.ApplicationCategoriesProfile;
import com.oblatro.bankfusion.applicationdetail.ApplicationProfile;
import com.oblatro.bankfusion.common.util.BankFusionCastorSupport;
import com.oblatro.bankfusion.common.util.BankFusionResourceSupport;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Superclass for objects which create resource-specific wrappers and publish
 * them to the server. Subclasses are responsible for providing an instance
 * of PublishWrapperCreator (to do the actual work of creating the wrapper).
 * The ResourcePublisher is not expected to know anything about the contents
 * of the wrapper, although it may ask questions about the captured data.
 * The PostPublishHandler decides after each attempt whether to try again.
 */
public abstract class ResourcePublisher {
    
    // Revision tracking string.
    public static final String cvsRevision = "$Revision: 1.5 $";

    private static final transient Log logger = LogFactory.getLog(ResourcePublisher.class.getName());
    
    /** Each individual resource type will have its own publish command id */
    protected abstract int getPublishCommandId();
    
    static {
        // Registers the version string when the class is loaded.
        Tracer.register(cvsRevision);
    }

    private PublishWrapperCreator publishWrapperCreator;

    public ResourcePublisher(PublishWrapperCreator publishWrapperCreator) {
        setPublishWrapperCreator(publishWrapperCreator);
    }

    protected PublishWrapperCreator getPublishWrapperCreator() {
        return publishWrapperCreator;
    }

    private void setPublishWrapperCreator(PublishWrapperCreator publishWrapperCreator) {
        this.publishWrapperCreator = publishWrapperCreator;
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                logger.error(e.getMessage());
            }
        }
    }
    
    /**
     * Creates a wrapper, publishes it and passes the response to the
     * PostPublishHandler, which decides whether another attempt should be
     * made. The loop ends when publishing succeeds or the handler stops it.
     * 
     * @param postPublishHandler
     * @param pm
     * @param bpDoc
     * @return true if the resource was published
     * @throws BankFusionException
     */
    public boolean publishResource(PostPublishHandler postPublishHandler, IProgressMonitor pm,
            IFile bpDoc) throws BankFusionException {

        // Each pass rebuilds the wrapper, so provider values and LASTPUBLISHED are read again on
        // every attempt.
        boolean isSuccess = false;
        boolean retryLoop = true;
        Object obj = null;
        while (!isSuccess && retryLoop) {
            HashMap publishWrapper = getPublishWrapperCreator().createPublishWrapper(bpDoc,pm);
            CommandHelper commandHelper = new CommandHelper(getPublishCommandId());
            commandHelper.setData(publishWrapper);
            obj = MessagingManager.getInstance().executeCommandSync(commandHelper);
            // A null response also counts as success, because instanceof is false for null.
            if (obj instanceof BankFusionException) {
                isSuccess = false;
            } else {
                isSuccess = true;
            }
            // The handler sees every response, including a success, but its result only decides
            // whether to loop again after a failure.
            retryLoop = postPublishHandler.handlePublicationResponse(obj,pm);
        }
        return isSuccess;
    }
    
    /**
     * Variant for a plain file. Its wrapper has no source control data, so application id, version
     * and categories are added here before publishing.
     */
    public boolean publishResource(PostPublishHandler postPublishHandler, NullProgressMonitor op, File nonEclipseFile) {
    	boolean isSuccess = false;
        boolean retryLoop = true;
        Object obj = null;
        while (!isSuccess && retryLoop) {
            HashMap publishWrapper = getPublishWrapperCreator().createPublishWrapper(nonEclipseFile,op);
            // Fetch the application details already registered for this resource.
            CommandHelper cmdHpr = new CommandHelper(177);
            // The lookup is keyed by the wrapper's BOID, the provider's resource id.
            HashMap microflowId = new HashMap();
            microflowId.put("RESOURCEID", publishWrapper.get("BOID"));
            cmdHpr.setData(microflowId);
            Object resource = MessagingManager.getInstance().executeCommandSync(cmdHpr);
            HashMap retData = (resource instanceof HashMap) ? (HashMap)resource : null;
            // Details returned by the server take precedence. A null or error response falls back to
            // the configuration files.
            if(null!=retData){
            	publishWrapper.put("APPLICATIONID",retData.get("APPLICATIONID"));
            	publishWrapper.put("APPLICATIONVERSION",retData.get("APPLICATIONVERSION"));
            	CommandHelper cmdHpr2 = new CommandHelper(178);
            	HashMap categories = new HashMap();
            	categories.put("RESOURCEID", publishWrapper.get("BOID"));
            	cmdHpr2.setData(categories);
            	Object returnData  =  MessagingManager.getInstance().executeCommandSync(cmdHpr2);
            	if (returnData instanceof HashMap) {
            		String[] applicationCategories = (String[]) ((HashMap)returnData).get("APPLICATIONCATEGORIES");
            		publishWrapper.put("APPLICATIONCATEGORIES",applicationCategories);
            	}
            } else {
            	// Fall back to the application details from the auto-publish configuration.
            	InputStream detailsInput = null;
            	try {
            		// Both files are read under the directory in system property
            		// AutoPublishConfLocation. If the property is unset, string concatenation
            		// makes the path begin with "null".
            		detailsInput = BankFusionResourceSupport
            				.getResourceLoader()
            				.getInputStreamResource(
            						System.getProperty("AutoPublishConfLocation")+
            						"/configuration/conf/ApplicationDetails.xml");
            		InputStream mappingInput = BankFusionResourceSupport
            				.getResourceLoader()
            				.getInputStreamResource(
            						System.getProperty("AutoPublishConfLocation")+
            						"/configuration/conf/ApplicationDetailsMapping.xml");
            		// The mapping stream is passed first and the details stream second.
            		ApplicationProfile application  =  (ApplicationProfile)BankFusionCastorSupport
            		.loadProfile(
            				mappingInput,
            				detailsInput);
            		publishWrapper.put("APPLICATIONID", application.getApplicationId());
            		publishWrapper.put("APPLICATIONVERSION", application.getApplicationVersion());
            		ApplicationCategoriesProfile categories = application.getCategories();
            		Vector categoryValues = categories.getCategory();
            		// Copies the Vector into a String[] in iteration order. Each element must be a
            		// String, or the cast fails and the catch below logs it.
            		String[] selectedCategories = new String[categoryValues.size()];
            		Iterator it = categoryValues.iterator();
            		int i = 0;
            		while (it.hasNext()) {
            			selectedCategories[i] =  (String)it.next();
            			i++;
            		}
            		publishWrapper.put("APPLICATIONCATEGORIES", selectedCategories);
            	}catch(Exception e) {
            		// A failure here is only logged. Publishing goes on with whichever application
            		// fields were put before the failure.
            		logger.error(e.getMessage());
            	} finally {
            		// loadProfile closes both streams; this covers a failed lookup of the mapping file.
            		closeQuietly(detailsInput);
            	}
            }           
            // Published whether or not the application details were found.
            CommandHelper commandHelper = new CommandHelper(getPublishCommandId());
            commandHelper.setData(publishWrapper);
            obj = MessagingManager.getInstance().executeCommandSync(commandHelper);
            if (obj instanceof BankFusionException) {
                isSuccess = false;
            } else {
                isSuccess = true;
            }
            retryLoop = postPublishHandler.handlePublicationResponse(obj, op);
        }
        return isSuccess;
	}
}
