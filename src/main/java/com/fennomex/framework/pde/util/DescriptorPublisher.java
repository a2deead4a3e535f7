/*
 * Builds a command data map that describes one descriptor, sends it synchronously through the
 * messaging manager, and turns the reply into one of the RETURN_CODE values. For Feature and
 * AttributeType descriptors it reads compiled class bytes from the code-generation project's
 * output folder, and it refuses any class whose compilation unit carries an error marker.
 * Interactive publishes take permissions and categories from a dialog built on the SWT display
 * thread. Batch publishes take them from a ResourcesDefaultsHolder and look up application details
 * with further commands. After a true reply, the Java sources of generated Step and Feature types
 * are copied into the reference project, and the artefact is added to the category cache.
 */
package com.fennomex.framework.pde.util;

import com.oblatro.bankfusion.applicationdetail.ApplicationCategoriesProfile;
import com.oblatro.bankfusion.applicationdetail.ApplicationProfile;
import com.oblatro.bankfusion.common.runtimeworkbench.ArtefactDT;
import com.oblatro.bankfusion.common.util.BankFusionCastorSupport;
import com.oblatro.bankfusion.common.util.BankFusionResourceSupport;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.BOConfig;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.categorisation.CategoryManager;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import com.fennomex.bankfusion.core.attributes.ComplexDataAttributes;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.IMessagingManager;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.querybuilder.Query;
import com.fennomex.bpm.codegeneration.BOInfo;
import com.fennomex.bpm.codegeneration.IBOMetaModelCodeGenerator;
import com.fennomex.bpm.codegeneration.factory.TypeFactory;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.ResourcesDefaultsHolder;
import com.fennomex.support.tools.pma.ConfigurationProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Builds and sends the publish command for Feature, Step, AttributeType, CompositeBO, Relationship,
 * Filter and Expression descriptors. It then copies generated sources into the reference project.
 * An instance keeps state across publish calls: the dialog, multipleSelects, deleteAll, type and
 * ftrBoFiles. One instance therefore carries choices from one publish to the next.
 */
public class DescriptorPublisher {

    /**
     * Used only to log a failure to close the serialisation stream in getSerialisedDescriptor.
     */
    private static final Log LOG = LogFactory.getLog(DescriptorPublisher.class
            .getName());;

    /**
     * publish returns PUBLISHED on a true reply and EXISTS or DOES_NOT_EXIST for two specific
     * server message numbers. It returns CANCELED when the dialog is dismissed and FAILED for any
     * other reply that is not thrown.
     */
    public static final int RETURN_CODE_PUBLISHED = 0;
    public static final int RETURN_CODE_EXISTS = 1;
    public static final int RETURN_CODE_FAILED = 2;
    public static final int RETURN_CODE_LOGINEXPIRED = 3;
    public static final int RETURN_CODE_CANCELED = 4;
    public static final int RETURN_CODE_DOES_NOT_EXIST = 5;
    public static final int RETURN_CODE_ALREADY_PUBLISHED = 6;

    /**
     * Appended to class names to build compiled-file paths. checkForErrors strips these six
     * characters again to recover the simple class name.
     */
    private static final String DOT_CLASS = ".class";
    /**
     * Key under which Relationship and Filter publishes carry their primary BO identifier.
     */
    private static final String F_PRIMARYBOID = "f_PRIMARYBOID"; //$NON-NLS-1$

    /**
     * Message for exceptions raised when a generated class has error markers, or, outside Eclipse,
     * when its class file is missing.
     */
    private static final String GENERATED_CODE_HAS_ERRORS = "Generated Code has errors";

    /**
     * Cleared and refilled by buildCodeArray for each Feature, and read by getGeneratedFiles. So
     * copyToRefProj sees a Feature's BO classes only when buildCodeArray ran earlier in the same
     * publish.
     */
    private List ftrBoFiles;	//keeps track of generated classes to be copied to ReferenceProject

    /**
     * Outside Eclipse this is joined directly to "bin". For example "gen/" gives "gen/bin/com/x",
     * so the value needs its own trailing separator.
     */
    private String projectName;		//The code generation project
    private IJavaProject javaProject;

    /**
     * An empty preference leaves refJavaProj null, which turns every copy to the reference project
     * into a no-op.
     */
    private String refProjName;		//The reference bo project
    private IJavaProject refJavaProj;

    //The packages and paths for the steps, features and BO's
    private String stepPackageName;
    /**
     * Derived by swapping dots for slashes, e.g. "com.a.steps" becomes "com/a/steps", and appended
     * to the output location.
     */
    private String stepPackagePath;

    private String ftrPackageName;
    private String ftrPackagePath;

    protected String boPackageName;
    private String boPackagePath;

    private String expressionPackageName;
    private String expressionPackagePath;

    /**
     * Maps BO names to a copy method, where "A" copies all generated classes. It also holds a
     * "PATH" entry naming the source folder in the reference project.
     */
    private Properties refProps;	//The ReferenceProject properties
    /**
     * Set at the start of publish. getPckgName, getPckgPath and getGeneratedFiles read it, so they
     * answer only for the type of the latest publish.
     */
    protected String type;

    /**
     * Created once on the display thread and then reused. Its last selections also supply
     * permissions and categories for later publishes that skip the dialog.
     */
    protected PublishDescriptorDialog pubDialog;
    /**
     * Once true, non-overwrite publishes stop opening the dialog and reuse the previous dialog's
     * choices.
     */
    protected boolean multipleSelects;
	/**
	 * Used as the category list when no defaults holder is given and the plugin runs outside
	 * Eclipse, or runs silent for an AttributeType.
	 */
	protected ArrayList<String> publishCategories;

    //The following are set for XSD Schema Files with attribute Type
    protected String targetNameSpace;
    /**
     * Sent with AttributeType publishes and passed to the AttributeType dialog. They stay null
     * unless the setters are called.
     */
    protected String xsdFileName;
    protected byte[] xsdContents;
    
	/**
	 * Sent as DELETE_ALL for AttributeType. publish sets it to false after every send, so only the
	 * first publish of an instance carries true.
	 */
	protected Boolean deleteAll = Boolean.TRUE; 
	/**
	 * Static, so it is shared by every instance. It reflects whichever publish last opened the
	 * dialog.
	 */
	protected static boolean isAttributeType = false;

    public byte[] stepWrapper;
    
    //xsd map
    private HashMap<String, ArrayList<String>> xsdElementInfo;

    public byte[] getStepWrapper() {
        return stepWrapper;
    }

    public void setStepWrapper(byte[] stlist) {
        stepWrapper = stlist;
    }
    
    /**
     * Reports the flag written just before the dialog opens, true when that dialog was for an
     * AttributeType.
     */
    public static boolean isAttributeType() {
		return isAttributeType;
	}

	/**
	 * Values passed here are copied into the XSD_NAME, XSD_NAMESPACE and XSD_CONTENT entries of an
	 * AttributeType command.
	 */
	public void setTargetNameSpace(String targetNameSpace) {
		this.targetNameSpace = targetNameSpace;
	}

	public void setXsdFileName(String xsdFileName) {
		this.xsdFileName = xsdFileName;
	}

	public void setXsdContents(byte[] xsdContents) {
		this.xsdContents = xsdContents;
	}

    /**
     * Sets only the BO package, to empty strings. The other package fields and the reference
     * project stay null, so copyToRefProj returns at once for such an instance.
     */
    public DescriptorPublisher(IJavaProject javaProject) {
        this.ftrBoFiles = new ArrayList();
        this.javaProject = javaProject;
        this.boPackageName = "";
        this.boPackagePath = "";
    }

    /**
     * @param pkgName
     */
    public DescriptorPublisher(String pkgName){
    }

    /**
     * Reads the project and package names from the plugin preference store and resolves the
     * code-generation project by name in the workspace.
     */
    public DescriptorPublisher() {
        //feature and step packages
        this.projectName = FennomexPDEPlugin.getDefault().getPreferenceStore()
                .getString("CODE_GEN_PROJECT");
        this.stepPackageName = FennomexPDEPlugin.getDefault()
                .getPreferenceStore().getString(
                        "CODE_GEN_PKG_STEP");
        // Each path is the package name with dots replaced by slashes, matching the output folder
        // layout.
        this.stepPackagePath = this.stepPackageName.replace('.', '/');
        this.ftrPackageName = FennomexPDEPlugin.getDefault().getPreferenceStore()
                .getString("CODE_GEN_PKG_FEATURE");
        this.ftrPackagePath = this.ftrPackageName.replace('.', '/');
        //free-standing Business Objects
        this.boPackageName = FennomexPDEPlugin.getDefault().getPreferenceStore()
                .getString("CODE_GEN_PKG_BO");
        this.boPackagePath = this.boPackageName.replace('.', '/');

        this.expressionPackageName = FennomexPDEPlugin.getDefault()
                .getPreferenceStore().getString(
                        "CODE_GEN_PKG_EXPRESSION");
        this.expressionPackagePath = this.expressionPackageName.replace('.', '/');


        // JavaCore.create wraps the project handle whether or not the project exists in the
        // workspace.
        this.javaProject = JavaCore.create(ResourcesPlugin.getWorkspace()
                .getRoot().getProject(projectName));

        this.refProjName = FennomexPDEPlugin.getDefault().getPreferenceStore()
                .getString("REF_CLASSES_PROJECT");

        //If a reference project is required
        if (refProjName.length() > 0) {
            // Loads referencedBOs.properties from the reference project into refProps.
            // buildCodeArray and copyToRefProj consult it.
            this.refJavaProj = JavaCore.create(ResourcesPlugin.getWorkspace()
                    .getRoot().getProject(refProjName));
            IFile file = refJavaProj.getProject().getFile("referencedBOs.properties");
            this.refProps = new Properties();
            // Read failures are only printed, which leaves refProps empty, so buildCodeArray finds
            // no copy method for any BO.
            try {
				InputStream in = file.getContents();
				try {
					this.refProps.load(in);
				} finally {
					// Closed in finally so the stream is released even when load fails.
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (CoreException e) {
				e.printStackTrace();
			}
        }
        else {
            // A null reference project makes copyToRefProj return without copying.
            refJavaProj = null;
        }
        this.ftrBoFiles = new ArrayList();
    }

    /**
     * Construct a DescriptorPublisher instance
     *
     * @param props Set of properties needed by the publisher
     */
    public DescriptorPublisher(ConfigurationProperties props) {
        // Takes the names from the supplied properties and never sets a reference project, so
        // copying is skipped for instances built this way.
        this.projectName = props.getProjectName();
        this.stepPackageName = props.getStepPackageName();
        this.stepPackagePath = stepPackageName.replace('.', '/');
        this.ftrPackageName = props.getFeaturePackageName();
        this.ftrPackagePath = ftrPackageName.replace('.', '/');
        this.boPackageName = props.getBoPackageName();
        this.boPackagePath = boPackageName.replace('.', '/');
        this.expressionPackageName = props.getExpressionPackageName();
        this.expressionPackagePath = expressionPackageName.replace('.', '/');


        this.ftrBoFiles = new ArrayList();//to keep track of generated classes to be copied to the reference project
    }


    /**
     * Publish a resource to the BFServer
     *
     * @param type The type of the resource
     * @param descriptor The descriptor of the resource
     * @param resourceID The id of the resource
     * @param overwriteExisting Whether to overwrite an existing resource
     * @param resourcesDefaultsHolder Class enabling easy retrieval of default category information
     * @param feedbackProvider Receives error messages raised while copying generated code
     * @return The result from the publication attempt
     * @throws Exception If any errors occur during publication
     */
    public int publish(
            String type,
            Wrapper descriptor,
            String resourceID,
            boolean overwriteExisting,
            ResourcesDefaultsHolder resourcesDefaultsHolder,
            FeedbackProvider feedbackProvider
    )
            throws Exception {
        // Stored first because getInterfaceName and the package helpers read this field rather
        // than the parameter.
        this.type = type;
        CommandHelper cmdHpr;
        HashMap cmdData = new HashMap();
        
        // Relationship and Filter choose between their own two commands according to
        // overwriteExisting and send the primary BO id. Every other type goes through
        // overWriteOrPublish.
        if ("Relationship".equals(type) || "Filter".equals(type)) 
        {

            if (overwriteExisting)
                cmdHpr = new CommandHelper(47);
            else
                cmdHpr = new CommandHelper(46);

            if ("Filter".equals(type)) {
                // A Filter's primary BO is taken from its query's first BO entry.
                cmdData.put(F_PRIMARYBOID, getFilterPrimaryBO(descriptor));
            } else {
                cmdData.put(F_PRIMARYBOID, descriptor.getProperty("321"));
            }
        }  
        else
        {
        	// XSD element information is attached only when setXSDTypesFromOtherSchema supplied a
        	// non-empty map.
        	cmdHpr = overWriteOrPublish(overwriteExisting);
        	if(xsdElementInfo !=null && !xsdElementInfo.isEmpty()){
        		cmdData.put("xsdelementsinfo", xsdElementInfo);
            }
        }
        
        // AttributeType sends the id already held in metadata key "300". Other types go through
        // addResourceId, which also writes resourceID into that key before the descriptor is
        // serialised further down.
        if("AttributeType".equals(type)){
            Object attributeResourceId  = descriptor.getMetaData().get("300");
            cmdData.put("BOID", attributeResourceId);
            
        }else {
        addResourceId(descriptor, resourceID, cmdData);
        }
        
        Integer resourceType;

        // Feature publishes send the extending BO as DESCRIPTION, the class bytes and the
        // interface name built from the feature package.
        if ("Feature".equals(type)) {
            resourceType = new Integer(4);
            // Pull in the extendedBo value from the META_MODEL_CONFIGURATION if present
            cmdData.put("DESCRIPTION", getExtendingBo(descriptor));

            try {
                // A missing or false "430" property counts as persistent, so the class bytes are
                // included. A true value leaves CLASSDATA out of the command.
                Boolean featureIsNonPersistent = (Boolean) descriptor.getProperty("430");
                // Pull in all generated code only if feature is persistent
                if ("Feature".equals(type) &&
                        ( (featureIsNonPersistent == null) || (!featureIsNonPersistent.booleanValue()) ) ) {
                    // buildCodeArray also refills ftrBoFiles, which copyToRefProj relies on after
                    // a true reply.
                    cmdData.put("CLASSDATA", buildCodeArray(
                            resourceID, descriptor));
                }

                cmdData.put("DATA", boPackageName);

            } catch (Exception e1) {
                e1.printStackTrace();
                // Any failure, including generated code with error markers, is rethrown with only
                // the resource id. The original exception is printed, not chained.
                throw new Exception(
                        "Error getting generated code " + resourceID);
            }
            // With ftrPackageName "com.x.ftr" and resourceID "Loan" this gives "com.x.ftr.ILoan".
            cmdData.put("INTERFACE_NAME", getInterfaceName(resourceID));
        } else if ("Step".equals(type)) {
            resourceType = new Integer(2);
            // A missing Step description is sent as an empty string rather than null.
            String description = (String) descriptor.getProperty("003");
            if (description == null) {
                description = "";
            }
            cmdData.put("DESCRIPTION", description);
            cmdData.put("CLASSDATA", new HashMap());
            cmdData.put("INTERFACE_NAME", getInterfaceName(resourceID));
            cmdData.put("IMPLEMENTATION_CLASS", descriptor.getProperty("525"));
        } else if("AttributeType".equals(type)){
        	
        	// AttributeType sends the class bytes of the complex type and its descriptor classes,
        	// plus the XSD fields set earlier.
        	resourceType = new Integer(6);
        	cmdData.put("DESCRIPTION", "");
        	cmdData.put("CLASSDATA", buildCodeArray(descriptor));
        	cmdData.put("DELETE_ALL", deleteAll); //clear out the BO_Attribute table first, before adding
        	  	
        	// These are null when the setters were never called.
        	cmdData.put("XSD_NAME", xsdFileName);
        	cmdData.put("XSD_NAMESPACE", targetNameSpace);
        	cmdData.put("XSD_CONTENT", xsdContents);
        	
        } else if ("CompositeBO".equals(type)) {
            resourceType = new Integer(8);
            cmdData.put(
                    "DESCRIPTION",
                    descriptor.getProperty("003"));
            cmdData.put("CLASSDATA", new HashMap());
        } else if ("Relationship".equals(type)) {
            resourceType = new Integer(7);
            cmdData.put(
                    "DESCRIPTION",
                    descriptor.getProperty("003"));
            cmdData.put("CLASSDATA", new HashMap());
        } else if ("Filter".equals(type)) {
            resourceType = new Integer(5);
            cmdData.put(
                    "DESCRIPTION",
                    descriptor.getProperty("003"));
            cmdData.put("CLASSDATA", new HashMap());
        } else if ("Expression".equals(type)) {
            resourceType = new Integer(9);
            cmdData.put("DESCRIPTION", descriptor.getProperty("003"));
            cmdData.put("CLASSDATA", new HashMap());
        } else {
            // Thrown before any command is sent, although addResourceId has already written the id
            // into the descriptor metadata.
            throw new Exception("Cannot publish unknown resource type \"" + type
                    + "\"");
        }

        // Permissions and categories come from one of three sources. Only the dialog and the
        // defaults holder supply permissions.
        ArrayList permissions = null;
        ArrayList categories = null;
        if (resourcesDefaultsHolder == null) {
            // Outside Eclipse no dialog is shown; categories come from setPublishCategories and
            // permissions stay null.
            if(BpdesignerPlugin.isNonEclipse()){
            	categories = this.publishCategories;
            }else if(BpdesignerPlugin.getDefault().isSilent() && "AttributeType".equals(type)){
            	categories = this.publishCategories;
            }else{
            	
	            // The dialog opens only for a new publish when no earlier dialog was confirmed.
	            // Overwrites and later publishes reuse pubDialog's previous selections.
	            if ((!overwriteExisting)&&(!multipleSelects)) {
	            	
	            	if(pubDialog == null)
	            	{
		            	// syncExec runs the creation on the SWT UI thread and blocks until it
		            	// finishes, so pubDialog is set when the call returns.
		            	Display.getDefault().syncExec(
		            			new Runnable(){
		            				public void run()
		            				{
		            					pubDialog = new PublishDescriptorDialog(
		                                    Display.getCurrent().getActiveShell(),false);
		            				}
		            			});
	            	}
	            	
	            	// The static flag is set before the dialog opens so it matches the dialog's
	            	// kind.
	            	if("AttributeType".equals(type)){
		            	isAttributeType = true;
		            	Display.getDefault().syncExec(
		            			new Runnable(){
		            				public void run()
		            				{
		            					// The result goes into the choice field because the
		            					// anonymous Runnable cannot assign to a local variable.
		            					choice = pubDialog.open(descriptor, type, resourceID, xsdFileName, targetNameSpace);
		            				}
		            		});		            	

		            	if(choice == Window.CANCEL)
		            	{
		            		// Cancelling an AttributeType dialog still marks the choice as made,
		            		// so later publishes on this instance do not reopen it.
		            		multipleSelects = true;
		            		return RETURN_CODE_CANCELED;
		            	}
	            	}
	            	else{
	            		isAttributeType = false;
		            	Display.getDefault().syncExec(
		            			new Runnable(){
		            				public void run()
		            				{
		            					choice = pubDialog.open(descriptor, type, resourceID);
		            				}
		            		});		            	

		            	if(choice == Window.CANCEL)
		            	{
		            		// Cancelling for other types leaves multipleSelects false, so the next
		            		// publish opens the dialog again.
		            		return RETURN_CODE_CANCELED;
		            	}	            		
	            	}
	                // After a confirmed dialog, later non-overwrite publishes on this instance
	                // reuse its selections without prompting.
	                multipleSelects = true;
	            }

            	
                // Read even when the dialog was not opened in this call, which carries over the
                // last confirmed selections.
                permissions = pubDialog.getPermissionIds();
                categories = pubDialog.getCategoryIds();
            }

        } else {
            // The batch path takes permissions and categories from the holder, with categories
            // keyed by resource id and numeric type.
            permissions = resourcesDefaultsHolder.getPermissions(resourceID);
            categories = resourcesDefaultsHolder.getCategories(
                    resourceID,
                    resourceType);
            //retrieve the application details of the already published artefact
            CommandHelper cmdHlpr;
            cmdHlpr = new CommandHelper(177);
            
            // Application details already present in the descriptor metadata win. Otherwise the
            // server is asked for the published artefact's details.
            if(!descriptor.getMetaData().containsKey("APPLICATIONID")){
	            HashMap resource = new HashMap();
	            resource.put("RESOURCEID", resourceID);
	            
	            cmdHlpr.setData(resource);
	            // Uses MessagingManager.getInstance() directly rather than getMessagingManager, so
	            // an injected manager does not serve this lookup.
	            Object resourceret = MessagingManager.getInstance().executeCommandSync(cmdHlpr);
	            // A reply that is not a HashMap counts as no record and falls through to the
	            // configuration files.
	            HashMap retData = resourceret instanceof HashMap ? (HashMap) resourceret : null;
	            
	            if(retData!=null)
	            {
	                cmdData.put("APPLICATIONID", (String) retData
	                        .get("APPLICATIONID"));
	                cmdData.put("APPLICATIONVERSION", (String) retData
	                        .get("APPLICATIONVERSION"));
	                
	                CommandHelper cmdHpr2;
	                // A second command fetches the application categories. They are added only
	                // when that reply is also a map.
	                cmdHpr2 = new CommandHelper(178);
	                
	                HashMap appcategories = new HashMap();
	                appcategories.put("RESOURCEID", resourceID);
	                cmdHpr2.setData(appcategories);
	                Object returnData = MessagingManager.getInstance().executeCommandSync(cmdHpr2);
	                if (returnData instanceof HashMap) {
	                    cmdData.put("APPLICATIONCATEGORIES", (String[]) ((HashMap) returnData).get("APPLICATIONCATEGORIES"));
	                }
	                
	            
	                
	            }
	            else
	            {
		            //fall back to the application details from the configuration
		            try
		            {
			            // Both XML files are resolved under the AutoPublishConfLocation system
			            // property; the mapping file is passed first to loadProfile.
			            InputStream f = BankFusionResourceSupport.getResourceLoader().getInputStreamResource(System.getProperty("AutoPublishConfLocation") + "/configuration/conf/ApplicationDetails.xml");
			            InputStream f2 = BankFusionResourceSupport.getResourceLoader().getInputStreamResource(System.getProperty("AutoPublishConfLocation") + "/configuration/conf/ApplicationDetailsMapping.xml");
			
			            ApplicationProfile application = ( ApplicationProfile ) BankFusionCastorSupport.loadProfile(f2, f );
			            cmdData.put( "APPLICATIONID", application.getApplicationId());
			            cmdData.put( "APPLICATIONVERSION", application.getApplicationVersion());
			            ApplicationCategoriesProfile categoriesVector = application.getCategories();
			            Vector v = categoriesVector.getCategory();
			            // The profile's category Vector is copied into a String array of equal
			            // size, e.g. two categories give a two-element array.
			            String[] selectedCategories = new String[v.size()];
			            Iterator it = v.iterator();
			            int i1=0;
			            while (it.hasNext()) {
			            	selectedCategories[i1] = ( String ) it.next();
			            	i1++;
			            }
						cmdData.put("APPLICATIONCATEGORIES", selectedCategories);
		            }
		            catch (Exception e) 
		            {
						// Failures are only printed, so the command goes out without application
						// details.
						e.printStackTrace();
					}
	            }
            }
            else
            {
            	// Metadata values are copied as they are, without casting.
            	cmdData.put( "APPLICATIONID", descriptor.getMetaData().get("APPLICATIONID"));
                cmdData.put( "APPLICATIONVERSION", descriptor.getMetaData().get("APPLICATIONVERSION"));
                cmdData.put("APPLICATIONCATEGORIES", descriptor.getMetaData().get("APPLICATIONCATEGORIES"));
            }
        }
        

        // Permissions may be null here, on the non-Eclipse and silent paths.
        cmdData.put("PERMISSIONID", permissions);

        cmdData.put("CATEGORYLIST", categories);
        // When a dialog exists on this instance its application values replace those from every
        // other path, including the batch lookups above.
        if(pubDialog != null)
        {
        	cmdData.put("APPLICATIONID", pubDialog.getApplicationId());
        	cmdData.put("APPLICATIONVERSION", pubDialog.getApplicationVersion());
        	cmdData.put("APPLICATIONCATEGORIES", pubDialog.getApplicationCategories());
        }

        // Numeric type chosen in the branch above, e.g. 4 for Feature and 2 for Step.
        cmdData.put("TYPE", resourceType);

        cmdData.put("ENABLED", new Integer(0));
        //SCM data
        String cvsLocation = (String)descriptor.getMetaData().get("382");
        String cvsVersion = (String)descriptor.getMetaData().get("383");
        String isModifiedLocally = (String)descriptor.getMetaData().get("384");
        cmdData.put("SCMLOCATION", cvsLocation);
        cmdData.put("SCMVERSION", cvsVersion);
        cmdData.put("MODIFIEDLOCALLY", isModifiedLocally);
                            
        // Display name comes from "018", or from "004" for AttributeType and Step, and falls back
        // to resourceID when null.
        Object displayName = descriptor.getProperty("018");

        if("AttributeType".equals(type) || "Step".equals(type)){
        	displayName = descriptor.getProperty("004");
        }
        
        displayName = (displayName == null) ? resourceID : displayName;

        cmdData.put("DISPLAYNAME", displayName);
        cmdData.put("ICONIMAGE", "");
        // Serialised after addResourceId has updated the metadata, so the stored descriptor
        // carries the id it was published under.
        cmdData.put("RESOURCEDATA", getSerialisedDescriptor(descriptor));
        // Replaces the DATA value set in the Feature branch with the same BO package name.
        cmdData.put("DATA", boPackageName);
        cmdHpr.setData(cmdData);
        // Blocks until the server replies. The reply may be a Boolean, a BankFusionException or
        // something else.
        Object obj = getMessagingManager().executeCommandSync(cmdHpr);
        
        deleteAll = false; //toggle deleteAll to false, only the first invocation should clear out the BO_Attribute table

        // Message 10500003 maps to EXISTS and 10500001 to DOES_NOT_EXIST. Any other number except
        // 10500005 is rethrown.
        if (obj instanceof BankFusionException) {

            BankFusionException bfe = (BankFusionException) obj;
            if(bfe.getMessageNumber()!=10500005)
            {
	            if (bfe.getMessageNumber() == 10500003) {
	            	return RETURN_CODE_EXISTS;
	            }else if (bfe.getMessageNumber() == 10500001) {
	            	return RETURN_CODE_DOES_NOT_EXIST;
	            }
	            else
	            	throw bfe;
            }
            // Message 10500005 is rethrown outside Eclipse or in silent mode. Otherwise a warning
            // shows and the method falls through to FAILED.
            if (BpdesignerPlugin.isNonEclipse()){
            	throw bfe;
            }
            if(BpdesignerPlugin.getDefault().isSilent()){
            	throw bfe;
            }
            
            // Declared outside the Runnable so the anonymous class can capture it.
            String[] buttons = new String[1];
            buttons[0] = "Ok";
            
            Display.getDefault().syncExec(
            		new Runnable(){
            			public void run()
            			{
            MessageDialog warning = new MessageDialog(Display.getCurrent().getActiveShell(),
                    		  "Publish",
                              null,bfe.getLocalisedMessage(),
                    		  MessageDialog.WARNING,
                    		  buttons,0);
            
            warning.open();
            			}
            		});
        }

        // Only a Boolean true reply counts as success; false, null and other objects end in
        // FAILED.
        if (obj instanceof Boolean && ((Boolean) obj).booleanValue()) {
            // getGeneratedFiles returns an empty list for CompositeBO, Relationship and Filter, so
            // in practice only Feature and Step sources get copied.
            if (!"AttributeType".equals(type) && !"Expression".equals(type)){
            try {
                copyToRefProj(resourceID);
            } catch (Exception e) {
                e.printStackTrace();
                // A copy failure is reported through the feedback provider but does not change the
                // PUBLISHED result.
                feedbackProvider
                        .provideErrorMessage(
                                "Copy generated code for "
                                        + type
                                        + " Descriptor",
                                "Failed to copy "
                                        + type
                                        + " generated classes to reference project: "
                                        + e.getLocalizedMessage());
            }
            }
            
            if("AttributeType".equals(type)){
            	// Registered under the descriptor's own resource id, the same id sent as BOID for
            	// this type.
            	AttributeTypeFactory.addAttributeType(descriptor.getResourceID(), descriptor);
            }
            
            // The category cache changes only when categories are known. AttributeType uses the
            // descriptor's id because resourceID was not its BOID.
            if(categories != null)
            {
            	if("AttributeType".equals(type)){
            	    CategoryManager.getInstance().addArtefactToCategories(new ArtefactDT((String) displayName, descriptor.getResourceID(), resourceType),
            	    		categories);
            	}else{
            	//Add the new artefact to the cache
            	CategoryManager.getInstance().addArtefactToCategories(new ArtefactDT((String) displayName, resourceID, resourceType),
            			categories);		
            	}
            }
			

            return RETURN_CODE_PUBLISHED;
        }
        // Reached for a false or non-Boolean reply, and after the 10500005 warning dialog.
        return RETURN_CODE_FAILED;
    }
    
    /**
     * Protected so subclasses can change how the id is sent. It writes into metadata key "300",
     * the key AttributeType publishes read.
     */
    protected void addResourceId(Wrapper descriptor, String resourceID, HashMap cmdData)
    {
    	
    	cmdData.put("BOID", resourceID);
    	descriptor
        .getMetaData().put("300", resourceID);
    }
    
    /**
     * New publishes reuse the cached or injected publish command, while overwrites get a fresh
     * CommandHelper every call.
     */
    protected CommandHelper overWriteOrPublish(boolean overwriteExisting)
    {
	    CommandHelper cmdHpr;
	    if (overwriteExisting) {

	        cmdHpr = new CommandHelper(25);
	    } else {
	        cmdHpr = getPublishCommand();
	    }
	    return cmdHpr;
    	
    }

    /**
     * Takes the second element of the first String array in the query's BO list. For example, an
     * entry {"a", "b"} yields "b".
     */
    private String getFilterPrimaryBO(Wrapper descriptor) {
        Hashtable inTags = (Hashtable) descriptor.getProperty("019");
        Attribute qAttr = (Attribute) inTags.get("QueryObject");
        Query query = (Query) qAttr.getProperty("111");
        List boList = query.getBOList();
        String[] details = (String[]) boList.get(0);
        return details[1];
    }

    /**
     * Lazily falls back to the MessagingManager singleton unless setMessagingManager injected
     * another implementation.
     */
    protected IMessagingManager getMessagingManager() {
        if (messagingManager == null) {

            messagingManager = MessagingManager.getInstance();
        }
        return messagingManager;

    }
    public void setMessagingManager( IMessagingManager messagingManager )
    {
        this.messagingManager = messagingManager;
    }
    /**
     * The same helper instance serves every new publish; publish replaces its data with setData
     * before each send.
     */
    private CommandHelper getPublishCommand() {
        if (publishCommandHelper == null) {
            publishCommandHelper = new CommandHelper(24);
        }
        return publishCommandHelper;
    }
    public void setPublishCommand(CommandHelper publishCommandHelper) {
        this.publishCommandHelper = publishCommandHelper;
    }
    /**
     * Injected through setPublishCommand, or created on first use by getPublishCommand.
     */
    private CommandHelper publishCommandHelper = null;
    private IMessagingManager messagingManager = null;
    /**
     * Written by the dialog Runnable on the UI thread and read after syncExec returns on the
     * calling thread.
     */
    private int choice = 0;

    /**
     * Build the map of class file code for all generated classes for a Feature descriptor,
     * also populates the ftrBoFiles list with the class names of the generated Bo's to copy
     * to the Reference Project.
     *
     * @param boName
     * @param ftrDesc
     * @return
     * @throws Exception
     */
    private HashMap buildCodeArray(String boName, Wrapper ftrDesc)
            throws Exception {
        // Maps fully qualified class names to class-file bytes for the Feature's BO interface, its
        // implementation and the classes of every code-generation provider.
        HashMap codeMap = new HashMap();
        ftrBoFiles.clear();
        // Without a "305" configuration entry no class data is sent and ftrBoFiles stays empty.
        if (!ftrDesc.getMetaData().containsKey( "305" )) {
            return codeMap;
        }
        IPath classPath;
        IFile classFile = null;

        // E.g. output "/Gen/bin" and BO path "com/x/bo" with boName "Loan" give
        // "/Gen/bin/com/x/bo/IBOLoan.class".
        classPath = javaProject.getOutputLocation().append(boPackagePath);
        //IBOBoName.class
        classFile = ResourcesPlugin.getWorkspace().getRoot().getFile(
                classPath.append("IBO" + boName + DOT_CLASS));
        //Check for errors
        if (!checkForErrors(classFile, boPackageName)) {
            throw new Exception(GENERATED_CODE_HAS_ERRORS);
        }
        //Store generated code
        codeMap.put(boPackageName + "." + "IBO" + boName, getByteArray(classFile));

        //BOBoNameImpl
        boolean copyAll = false;
        // A refProps entry for the BO name queues its interface for copying. The value "A", in any
        // case, also queues the Impl and provider classes.
        if (refJavaProj != null) {
            String method = refProps.getProperty(boName);
            if (method != null) {
                ftrBoFiles.add(boPackageName + "." + "IBO" + boName);
                copyAll = method.equalsIgnoreCase("A");
            }
        }
        BOConfig boConfig = getBOConfig(ftrDesc);
        // The Impl class is sent only for a BO that extends no other BO.
        if (boConfig.getExtendingBO() == null
                || boConfig.getExtendingBO().trim().length() == 0) {

            classFile = ResourcesPlugin.getWorkspace().getRoot().getFile(
                classPath.append("BO" + boName + "Impl" + DOT_CLASS));
            // Check for errors
            if (!checkForErrors(classFile, boPackageName)) {
                throw new Exception(GENERATED_CODE_HAS_ERRORS);
            }
            //Store generated code
            codeMap.put(boPackageName + "." + "BO" + boName + "Impl", getByteArray(classFile));

            if (copyAll){
                ftrBoFiles.add(boPackageName + "." + "BO" + boName + "Impl");
            }
        }
        //Get all of the generated Code
        IBOMetaModelCodeGenerator[] codeGens = FennomexPDEPlugin.getDefault()
                .getProviders();
        // Every provider receives the same BOInfo with the name, packages and configuration of
        // this Feature.
        BOInfo boInfo = new BOInfo();
        boInfo.setName(boName);

        boInfo.setCodeGeneratePkg(boPackageName);
        boInfo.setBoPkg(TypeFactory.getDefaultValue().getBopkg());
        boInfo.setBoConfig(boConfig);
        Map map = null;
        Iterator itr = null;
        Object key = null;
        // Each provider maps class names to files. Each file is checked for error markers, and a
        // later provider overwrites an equal key.
        for (int i = 0; i < codeGens.length; i++) {
            map = codeGens[i].getClasses(boInfo);
            itr = map.keySet().iterator();
            while (itr.hasNext()) {
                key = itr.next();
                classFile = (IFile) map.get(key);

                // Check for errors
                if (!checkForErrors(classFile, boPackageName)) {
                    throw new Exception(GENERATED_CODE_HAS_ERRORS);
                }
                codeMap.put(key, getByteArray(classFile));

                if (copyAll){
                    ftrBoFiles.add(key);
                }
            }
        }
        return codeMap;
    }

    /**
     * Returns null when the "305" property is missing or empty, so callers must handle a null
     * configuration.
     */
    private BOConfig getBOConfig(Wrapper ftrDesc) {
        String xml = (String) ftrDesc.getProperty("305");
        if (xml != null && xml.length() >= 1) {
            return BOConfig.getBOConfig(xml);
        }
        return null;
    }

    /**
     * Get the extending BO attribute from this feature.
     * If this is not found then an empty String is return to be saved in the BO_DATA.
     */
    private String getExtendingBo(Wrapper feature){
        // Both a missing configuration and a missing extending BO yield an empty string, so
        // DESCRIPTION is never null for Features.
        BOConfig cfg = getBOConfig(feature);
        if(cfg==null){
            return "";
        }
        String extBo = cfg.getExtendingBO();
        if(extBo==null){
            return "";
        }
        return extBo;
    }

    /**
     * Serialise the provided Wrapper class
     *
     * @param descriptor The Wrapper class to serialise
     * @return A byte array containing the serialized Wrapper class
     * @throws IOException If any errors occur during serialization
     */
    public byte[] getSerialisedDescriptor(Wrapper descriptor) throws IOException {

        // Uses standard Java serialisation, so the Wrapper and everything it references must be
        // Serializable. Close failures are only logged.
        ObjectOutputStream oOut = null;
        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            oOut = new ObjectOutputStream(bOut);
            oOut.writeObject(descriptor);
            return bOut.toByteArray();
        } catch (IOException e) {
            throw e;
        } finally {
            if (oOut != null) {
                try {
                    oOut.close();
                } catch (IOException e) {
                    LOG.error("Error while closing the output stream", e
                            .getCause());
                }
            }
        }
    }

    /**
     * Get all of the java file names generated that must be copied to the Reference Project
     *
     * @param resourceID
     * @return
     * @throws Exception
     */
    private List getGeneratedFiles(String resourceID) throws Exception {

        // Feature gives its queued BO classes plus the two stub classes, Step gives the stubs,
        // Expression gives one class, and any other type gives an empty list.
        List allFiles = new ArrayList();

        //get generated classFeature specific
        if ("Feature".equals(type)) {
            allFiles.addAll(ftrBoFiles);
            allFiles.addAll(getStubClasses(resourceID));
        }

        else if ("Step".equals(type)) {
            allFiles.addAll(getStubClasses(resourceID));
        }

        else if ("Expression".equals(type)) {
            allFiles.addAll(getExpressionClasses(resourceID));
        }

        return allFiles;

    }

    /**
     * Expects a compiled class named "_Exp" followed by the resource id in the expression package,
     * with no error markers.
     */
    private List getExpressionClasses(String resourceID) throws Exception {
        //_ExpName.class
        String pckgPath = expressionPackagePath;
        String pckgName = expressionPackageName;
        String className = "_Exp" + resourceID;
        IPath classPath = javaProject.getOutputLocation().append(pckgPath);
        IFile classFile = ResourcesPlugin.getWorkspace().getRoot().getFile(
                classPath.append(className + DOT_CLASS));
        //Check for errors
        if (!checkForErrors(classFile, pckgName)) {
            throw new Exception(
                    "Either generated Expression class code does not exist or has errors");
        }
        List files = new ArrayList();
        files.add(pckgName + "." + className);
        return files;
    }

    /**
     * Copy the types from getGeneratedFiles(resourceID) to the Reference Project
     *
     * @param resourceID
     * @throws Exception
     */
    public void copyToRefProj(String resourceID) throws Exception {
        // Returns early without a reference project, which covers the constructors that never set
        // one.
        if (refJavaProj == null) {
            return;
        }
        List allFiles = getGeneratedFiles(resourceID);

        if ((allFiles != null) && (!allFiles.isEmpty())) {
            Iterator itr = allFiles.iterator();
            String className = null;
            IFile javaFile = null;
            IFile destFile = null;

            while (itr.hasNext()) {
                className = itr.next().toString();

                // Each class name is resolved to the source file of its compilation unit in the
                // code-generation project.
                javaFile = (IFile) javaProject.findType(className)
                        .getCompilationUnit().getCorrespondingResource();

                // With PATH "src" and class "com.x.ILoan" the target becomes
                // "src/com/x/ILoan.java" in the reference project.
                destFile = refJavaProj.getProject().getFile(
                        new Path((String) refProps.get( "PATH" )).append(className
                                .replace('.', '/')
                                + (".java")));
                // Writes only when the contents differ. An existing target is overwritten with
                // force and no history; a missing one is created by copying.
                if (!simpleCompare(javaFile, destFile)) {
                    if (destFile.exists()) {
                        destFile.setContents(javaFile.getContents(),
                                true, false, null);
                    } else {
                        javaFile.copy(destFile.getFullPath(), true, null);
                    }
                }
            }
        }
    }

    /**
     * Returns false when either file is missing or cannot be read, so a copy follows.
     */
    private boolean simpleCompare(IFile file1, IFile file2) {

        // Byte-for-byte comparison of whole contents. A length mismatch returns false before any
        // byte is compared.
        if (file1.exists() && file2.exists()) {
            byte[] file1Data = null;
            byte[] file2Data = null;
            try {
                file1Data = getByteArray(file1);
                file2Data = getByteArray(file2);
                if (file1Data.length != file2Data.length) {
                    return false;
                } else {
                    for (int i = 0; i < file1Data.length; i++) {
                        if (file1Data[i] != file2Data[i]) {
                            return false;
                        }
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Expects a java.io.File outside Eclipse and an IFile inside. It returns null when the file
     * does not exist.
     */
    private byte[] getByteArray(Object classFile) throws Exception {

        byte[] classData = null;

        if(BpdesignerPlugin.isNonEclipse()){
            if (((File)classFile).exists()) {
                InputStream in = new FileInputStream((File)classFile);
                classData = in.readAllBytes();
                in.close();
            }
        }else{
        if (((IFile)classFile).exists()) {
            // getContents(false) fails when the workspace resource is out of sync with disk,
            // rather than reading stale data.
            InputStream in = ((IFile)classFile).getContents(false);
            classData = in.readAllBytes();
            in.close();
        }
        }
        return classData;
    }

    /**
     * The package depends on this.type, so this throws for types other than Step and Feature.
     */
    private String getInterfaceName(String resourceID)
            throws Exception {
        String pckgName = getPckgName();
        return (pckgName + "." + "I" + resourceID);

    }

    /**
     * Only Step and Feature have a package preference here; other types get a descriptive
     * exception.
     */
    private String getPckgPath() throws Exception {
        if ("Step".equals(type)) {
            return stepPackagePath;
        }
        if ("Feature".equals(type)) {
            return ftrPackagePath;
        }
        throw new Exception(getErrorMsg(type));
    }

    private String getPckgName() throws Exception {
        if ("Step".equals(type)) {
            return stepPackageName;
        }
        if ("Feature".equals(type)) {
            return ftrPackageName;
        }
        throw new Exception(getErrorMsg(type));
    }

    /**
     * Builds the message naming the unexpected type and the two accepted ones.
     */
    private String getErrorMsg(String type) {
        StringBuffer b = new StringBuffer();
        return b
                .append("Code generation preference not set for unknown descriptor type of \"")
                .append(type).append(
                        "\",\nExpecting descriptor of type \"").append(
                        "Step").append("\"").append(" or \"").append(
                        "Feature").append("\"").toString();
    }

    /**
     * @param resourceID The resouceID of the Step or Feature
     * @return The list of java interfaces to copy to reference project
     * @throws Exception
     */
    private List getStubClasses(String resourceID) throws Exception {
        //get generated classStep specific
        //IName.class
        String pckgPath = getPckgPath();
        // Both the interface "I" + id and the class "Abstract" + id must compile without errors,
        // or the whole copy fails.
        String pckgName = getPckgName();

        IPath classPath = javaProject.getOutputLocation().append(pckgPath);
        IFile faceClassFile = ResourcesPlugin.getWorkspace().getRoot().getFile(
                classPath.append("I" + resourceID + DOT_CLASS));
        IFile implClassFile = ResourcesPlugin.getWorkspace().getRoot().getFile(
                classPath.append("Abstract" + resourceID + DOT_CLASS));

        //Check for errors
        if (!(checkForErrors(faceClassFile, pckgName) && checkForErrors(implClassFile, pckgName))) {
            throw new Exception(
                    "Either generated stub classes code does not exist or has errors");
        }
        List stubFiles = new ArrayList();
        stubFiles.add(pckgName + "." + "I" + resourceID);
        stubFiles.add(pckgName + "." + "Abstract" + resourceID);
        return stubFiles;
    }

    /**
     * Find any ERRORS associated with the given File
     *
     * @param classFile The IFile to search for errors within
     * @param pckgName The package name of the class
     * @return False if there are errors with the File, True otherwise
     */
    private boolean checkForErrors(IFile classFile, String pckgName) {

        // Strips ".class" from the file name, e.g. "ILoan.class" becomes "ILoan". It then reads
        // every marker type on that compilation unit's resource only, without children.
        IMarker[] markers = null;
        try {
            markers = javaProject
                    .findType(
                            pckgName
                                    + "."
                                    + classFile.getName().substring(
                                            0,
                                            classFile.getName().length()
                                                    - 6)).getCompilationUnit()
                    .getCorrespondingResource().findMarkers(null, false, 0);
        } catch (CoreException e) {
            e.printStackTrace();
            return false;
        }
        for (int i = 0; i < markers.length; i++) {
            IMarker marker = markers[i];
            // Markers lacking a severity count as 0, informational, so only explicit ERROR
            // severity makes the check fail.
            int severity = marker.getAttribute(IMarker.SEVERITY, 0);
            if (severity == IMarker.SEVERITY_ERROR) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get the BO package name
     *
     * @return The BO package name
     */
    public String getPackageName() {
        // Returns whatever the constructor set, an empty string for the IJavaProject constructor.
        return boPackageName;
    }

    /**
     * Set the categories for the object
     *
     * @param publishCategories The categories to apply
     */
	public void setPublishCategories(ArrayList<String> publishCategories) {
        // Used only on the non-Eclipse path and on the silent AttributeType path of publish.
        this.publishCategories = publishCategories;
	}

    /**
     * Build the codeMap for the ComplexType attribute
     *
     * @param descriptor
     * @return
     * @throws Exception
     */
    private HashMap buildCodeArray(Wrapper descriptor) throws Exception {

        // Class bytes are collected only when the "431" child list exists. It then adds the main
        // type from "393", the descriptor class from "419" and each anonymous child type.
        HashMap codeMap = new HashMap();

        ArrayList propChildElements = (ArrayList) descriptor.getProperty("431");

        if(propChildElements!=null){
	        populateCodeMap(codeMap, descriptor.getProperty("393").toString());
	        //Adding the class for the CompositeElement Descriptor class
	        populateDescriptorCodeMap(codeMap, descriptor.getProperty("419").toString());

	        getClassFiles(codeMap,propChildElements);
        }

        return codeMap;
    }

    /**
     * Add the class files of the anonymous complex types, recursing into nested attributes
     *
     * @param codeMap
     * @param propChildElements
     * @throws Exception
     */
    private void getClassFiles(HashMap codeMap, ArrayList propChildElements) throws Exception {

        // Walks the nested attribute tree depth first, adding the type and descriptor classes of
        // every anonymous complex child.
        for (int i = 0; i < propChildElements.size(); i++) {

            ComplexDataAttributes cda = (ComplexDataAttributes) propChildElements.get(i);
            if (cda.getIsComplexAnonymous()) {
                populateCodeMap(codeMap, cda.getType());
                populateDescriptorCodeMap(codeMap, cda.getDescriptorClassName());
            }

            if (cda.getComplexDataAttributes() != null)
                getClassFiles(codeMap, cda.getComplexDataAttributes());

        }

    }

    /**
     * Find the files associated with the nested descriptors
     *
     * @param codeMap
     * @param descriptorClassName
     * @throws Exception
     */
    private void populateDescriptorCodeMap(HashMap codeMap, String descriptorClassName) throws Exception {
        // After the class itself, it adds its numbered inner classes "$1", "$2" and so on until
        // the first missing file, e.g. "com.x.FooDesc$1".
        populateCodeMap(codeMap, descriptorClassName);

        String descriptorAnonymClassName = "";
        IFile classFile;
        int descriptorCount = 1;
        while(true){

        descriptorAnonymClassName = descriptorClassName + "$" + descriptorCount;

        // Names must contain a package, since a name without a dot makes substring(0, -1) throw.
        String attrName = descriptorAnonymClassName.substring(descriptorAnonymClassName.lastIndexOf(".") + 1);
        String packageName = descriptorAnonymClassName.substring(0, descriptorAnonymClassName.lastIndexOf("."));
        // Outside Eclipse the class is looked up under projectName + "bin" on the file system,
        // without marker checks.
        if (BpdesignerPlugin.isNonEclipse()) {
            String classPath = projectName + "bin" + "/" + packageName.replace(".", "/");
            File classFile1 = new File(classPath, attrName + DOT_CLASS);
            if (!classFile1.exists()) {
                return;
            }
            codeMap.put(descriptorAnonymClassName, getByteArray(classFile1));
        } else {
            IPath classPath = javaProject.getOutputLocation().append(packageName.replace(".", "/"));
            classFile = ResourcesPlugin.getWorkspace().getRoot().getFile(
                    classPath.append(attrName + DOT_CLASS));

            if (!classFile.exists()) {
                // Same effect as the return above: the first missing numbered class ends the scan.
                break;
            }
            codeMap.put(descriptorAnonymClassName, getByteArray(classFile));
        }

        descriptorCount++;

        }
    }

    /**
     * Populating the code map for the given class
     *
     * @param codeMap
     * @param attributeResourceId
     * @throws Exception
     */
    private void populateCodeMap(HashMap codeMap, String attributeResourceId) throws Exception {
        IFile classFile;
        // Splits the fully qualified name at its last dot into package and simple class name.
        String attrName = attributeResourceId.substring(attributeResourceId.lastIndexOf(".") + 1);
        String packageName = attributeResourceId.substring(0, attributeResourceId.lastIndexOf("."));
        if (BpdesignerPlugin.isNonEclipse()) {
            String classPath = projectName + "bin" + "/" + packageName.replace(".", "/");
            File classFile1 = new File(classPath, attrName + DOT_CLASS);
            if (!classFile1.exists()) {
                // Outside Eclipse a missing class file is reported with the same message as
                // generated code with errors.
                throw new Exception(
                        GENERATED_CODE_HAS_ERRORS);
            }
            codeMap.put(attributeResourceId, getByteArray(classFile1));
        } else {
            IPath classPath = javaProject.getOutputLocation().append(packageName.replace(".", "/"));
            classFile = ResourcesPlugin.getWorkspace().getRoot().getFile(
                    classPath.append(attrName + DOT_CLASS));
            //Check for errors
            if (!checkForErrors(classFile, packageName)) {
                throw new Exception(
                        GENERATED_CODE_HAS_ERRORS);
            }
            codeMap.put(attributeResourceId, getByteArray(classFile));
        }
    }

    /**
     * @param xsdElementInfo
     */
    public void setXSDTypesFromOtherSchema(HashMap xsdElementInfo) {
        // The map is sent as "xsdelementsinfo" by non-Relationship, non-Filter publishes while it
        // is non-empty.
        this.xsdElementInfo = xsdElementInfo;
    }

}
