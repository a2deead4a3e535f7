/*
 * Publishes the schema types of an XSD file as descriptors, from either a plain File when running
 * outside Eclipse or a workspace IFile inside it. createDescriptor builds one wrapper per type
 * through PublishSchemaTypes and loads the file's bytes and target namespace into a
 * DescriptorPublisher. Unless the plugin runs silently inside Eclipse, it sends a synchronous
 * command listing the types, and the reply drives warning and confirmation dialogs; cancelling any
 * of them returns "". It then generates code, publishes each descriptor, drops unpublished types
 * from categories and reports any error. The choice and message fields carry values between the
 * UI-thread dialog runnables and the calling thread.
 */
package com.fennomex.support.tools.bpd.actions;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.categorisation.CategoryManager;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.util.DescriptorPublisher;
import com.fennomex.support.tools.bpd.actions.publishing.ResourcesDefaultsHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.util.XSDResourceFactoryImpl;
import org.eclipse.xsd.util.XSDResourceImpl;

public class XSDPublishDescriptor extends PublishDescriptor {
	
	public static final java.lang.String cvsRevision = "$Revision: 1.1 $";
	private static final transient Log LOG;

	static {
		Tracer.register(cvsRevision);
		LOG = LogFactory.getLog(XSDPublishDescriptor.class);
	}

	/**
	 * Set through setPublishCategories and handed to the publisher before each descriptor; stays
	 * null if never set.
	 */
	private ArrayList<String> publishCategories;
	/**
	 * Written inside syncExec runnables and read afterwards; syncExec waits for run to finish, so
	 * the value is ready. 0 is the first button, 1 the second, and -1 means the dialog closed
	 * without a button.
	 */
	private int choice;
	/**
	 * Held in fields because the anonymous Runnables read these buffers while the method reassigns
	 * them.
	 */
	private StringBuffer warningMsg;
    private StringBuffer duplicateWarningMsg;
    /**
     * Labels for the overwrite dialog, so index 1 means "No".
     */
    private String[] buttons = {"Yes", "No"};
	
    
	/**
	 * Shows the re-login warning on every call and always reports the type as "AttributeType".
	 */
	@Override
    protected String getType(String description) {
		getFeedbackProvider().provideWarningMessage("Publishing Attribute Type",
				"Users logged into the BFTC will need to log out of the BFTC and log in again in order to use the newly publshed Attribute Type(s).");
		return "AttributeType";
	}

    private static final String PUBLISH_MSG = "Type publishing";
    private static final String DUPLICATE_TYPES = "duplicate_types";
    
	/**
	 * file must be a File in non-Eclipse mode and an IFile otherwise. Returns "" when the user
	 * cancels and null otherwise. After an error it throws BankFusionException outside Eclipse, or
	 * sets a marker and still returns null inside it.
	 */
	@Override
    protected String createDescriptor(Object file, IProgressMonitor pMonitor, ResourcesDefaultsHolder rHolder) throws BankFusionException, Exception {
		String publishingDecriptor = "Publishing " + this.type + " Descriptor";
		Wrapper descriptor = null;
		PublishSchemaTypes typePublisher = null;
		String xsdName = null;
		String xsdNameSpace = null;
        
        final String TYPE_SCHEMA_NAME_IN_DB = "_TYPE_SCHEMA_NAME_IN_DB";
    	// Filled from the reply's DUPLICATE_TYPES entry. Each key holds a colon, with the type
    	// name before it, and the first list element is the XSD already holding that type.
    	HashMap<String, ArrayList<String>> typeSchemaNameMap = new HashMap<String, ArrayList<String>>();
    	
    	if (BpdesignerPlugin.isNonEclipse())
    			typePublisher = new PublishSchemaTypes(getConfigurationProperties());
		else
			typePublisher = new PublishSchemaTypes();
		
		// An empty string means success; every later step checks error before going on.
		String error = typePublisher.createWrapper(file);
		List<Wrapper> descriptorList = typePublisher.getWrapperList();
		Iterator<Wrapper> descriptorIt = descriptorList.iterator();
		// Types the reply marks for unpublishing; they are removed from categories only once no
		// error remains.
		ArrayList<String> unpublishedTypes = new ArrayList<String>();
		DescriptorPublisher descPublisher = null;
		String targetNameSpace = null;
		
		// The cast must match the file's runtime type, or a ClassCastException follows.
		if (BpdesignerPlugin.isNonEclipse()) {
			descPublisher = new DescriptorPublisher(getConfigurationProperties());
			descPublisher.setXsdFileName(((File) file).getName());
			targetNameSpace = getNameSpace(((File) file).getPath());
			descPublisher.setXsdContents(getXSDFileContents(((File) file).getPath()));
		} else {
			descPublisher = new DescriptorPublisher();
    		descPublisher.setXsdFileName(((IFile)file).getName()); 
    		targetNameSpace = getNameSpace(((IFile)file).getLocation().toString());
    		descPublisher.setXsdContents(getXSDFileContents(((IFile)file).getLocation().toString()));
		}
		descPublisher.setTargetNameSpace(targetNameSpace);
		
		// In silent Eclipse mode no command is sent and no dialog appears, so publishing starts
		// straight away.
		if(BpdesignerPlugin.isNonEclipse() || !BpdesignerPlugin.getDefault().isSilent()){
			CommandHelper cmdHpr = new CommandHelper(132);  
			HashMap cmdData = new HashMap();
			HashMap xsdTypes = new HashMap();
		
			if(BpdesignerPlugin.isNonEclipse())
				cmdData.put("XSD_NAME", ((File)file).getName()); 
			else
				cmdData.put("XSD_NAME", ((IFile)file).getName());
			cmdData.put("XSD_NAMESPACE", targetNameSpace); 
			
			// Maps each type name (the metadata value under "300") to "P"; equal names collapse to
			// one entry. If wrapper creation failed, the command is still sent with an empty type
			// map.
			while (error.equals("") && descriptorIt.hasNext()) { 
				descriptor = descriptorIt.next();
				xsdTypes.put(descriptor.getMetaData().get("300"), "P");
			}
			cmdData.put("XSD_TYPES", xsdTypes);
			cmdHpr.setData(cmdData);
			xsdName = cmdHpr.getData().get("XSD_NAME").toString();
			xsdNameSpace = cmdHpr.getData().get("XSD_NAMESPACE").toString();
			// Blocks until the reply comes back; the code reads it as a map from type name to
			// action code "P", "R" or "U", plus optional BO_ASSOCIATED_XSD and DUPLICATE_TYPES
			// entries.
			Object obj = MessagingManager.getInstance().executeCommandSync(cmdHpr);
			// The flag is compared with the Character 'Y', and the dialog uses the inherited
			// shell.
			if(obj!=null && ((HashMap) obj).get("BO_ASSOCIATED_XSD")!=null && ((HashMap) obj).get("BO_ASSOCIATED_XSD").equals('Y')){
				warningMsg = new StringBuffer();
				warningMsg .append("\n")
				.append("\n")
				.append("The chosen XSD is associated with a BO. Please restart Persistence service for changes to take place.");
				Display.getDefault().syncExec( new Runnable()
				{ 
					public void run()
					{		
						MessageDialog warning = new MessageDialog(shell, "Message Details", null, warningMsg.toString(), MessageDialog.NONE, new String[] {"OK"}, 0);
						warning.open();
					}
				});
			}
			
			// Confirmation is needed only inside Eclipse with no error and when a type needs
			// republishing or unpublishing, or duplicates exist. Example: a reply {A=P, B=R} opens
			// the dialogs; {A=P} alone goes straight to publishing.
			if(!BpdesignerPlugin.isNonEclipse() && error.equals("") &&
					(obj!=null && (((HashMap) obj).containsValue("R") || ((HashMap) obj).containsValue("U") || ((HashMap) obj).containsKey(DUPLICATE_TYPES)))){
	
				HashMap typeActionMap=(HashMap) obj;
				Iterator typeActionItr = typeActionMap.keySet().iterator();
				warningMsg = new StringBuffer();
				StringBuffer publishTypes = new StringBuffer();
				publishTypes.append("Publish:");
				StringBuffer republishTypes = new StringBuffer();
				republishTypes.append("RePublish:");
				StringBuffer unpublishTypes = new StringBuffer();
				unpublishTypes.append("UnPublish:");
				warningMsg.append("An XSD file with similar contents (like namespace, types) might have been published. Accordingly following action will take place for below mentioned types:");
				while(typeActionItr.hasNext())
				{
					// Any action other than "P" or "R" is treated as an unpublish.
					String type=typeActionItr.next().toString();
					if (type.equals(DUPLICATE_TYPES)) {
						Map<String,ArrayList<String>> xsdValues = (Map<String, ArrayList<String>>) typeActionMap.get(type);
						typeSchemaNameMap.putAll(xsdValues);
						continue;
					} else if(type.contains("BO_ASSOCIATED_XSD")){ // Skipping BO_ASSOCIATED_XSD
						continue;
					}
					
					String actionType=typeActionMap.get(type).toString();
					if(actionType.equals("P")){
					publishTypes.append("\n").append("\t").append(type);
					}
					else if(actionType.equals("R")){
						republishTypes.append("\n").append("\t").append(type);
					}
					else{ 	// U
						unpublishedTypes.add(type);
						unpublishTypes.append("\n").append("\t").append(type);
					}				
				}
				/** Check to find out if any duplicate types are found in the selected xsd. Display the type and corresponding xsd name in warning */
				if (typeSchemaNameMap != null && !typeSchemaNameMap.isEmpty()) {
					duplicateWarningMsg = new StringBuffer();
					duplicateWarningMsg.append("\n")
									   .append("\n")
									   .append("Following types are already published in Database under the mentioned XSD:");
					Iterator<String> typeSchemaMapIterator = typeSchemaNameMap.keySet().iterator(); 
					while (typeSchemaMapIterator.hasNext() ) {
						String duplicateType = typeSchemaMapIterator.next();	
						duplicateWarningMsg.append("\n")
										   .append("\n")
										   .append("Type: " +duplicateType.substring(0, duplicateType.indexOf(":")) +
												   "  XSD Name: " + typeSchemaNameMap.get(duplicateType).get(0));
					}

					duplicateWarningMsg.append("\n")
										.append("\n")
										.append("Do you want to Continue Overwriting?");
					Display.getDefault().syncExec( new Runnable()
					{
						public void run()
						{
							MessageDialog warning = new MessageDialog(Display.getCurrent().getActiveShell(), "Duplicate Complex Types found", null, duplicateWarningMsg.toString(), MessageDialog.WARNING, new String[] {"OK", "Cancel"}, 0);
							warning.setBlockOnOpen(true);
							choice = warning.open();
						}
					});
					
					if(choice ==1 || choice==-1)
						return "";
				}
				
				// The message lists unpublish, then republish, then publish groups, followed by
				// the notes.
				warningMsg.append("\n")
				.append("\n").append(unpublishTypes);
				warningMsg.append("\n")
				.append("\n").append(republishTypes);
				warningMsg.append("\n")
				.append("\n").append(publishTypes);
				warningMsg.append("\n")
				.append("\n").append("Note:");
				warningMsg.append("\n")
				.append("\n").append("Unpublishing and Republishing of types needs synchronization");
				warningMsg.append("\n")
				.append("\n").append("Removal of existing DEFAULT values for a type will require a code generation of the microflow");
				warningMsg.append("\n")
				.append("\n").append("Do you want to proceed?");
				
			
				Display.getDefault().syncExec( new Runnable()
				{
					public void run()
					{
						MessageDialog warning = new MessageDialog(Display.getCurrent().getActiveShell(), "Overwrite existing types", null, warningMsg.toString(), MessageDialog.WARNING, buttons, 0);
						warning.setBlockOnOpen(true);
						choice = warning.open();
					}
				});
				
				// "No" or closing the dialog abandons publishing.
				if(choice ==1 || choice==-1)
					return "";
			}
			
		
			// The earlier loop used up the iterator, so without a fresh one the publish loop would
			// find no elements.
			descriptorIt = descriptorList.iterator();
		}
		
		/**
		 * Code generation of types.
		 */
		String emptyString = "";
		// Code is generated once for the whole file, with the first wrapper's "410" value as the
		// package name; hasNext guards get(0) against an empty list. A generation error stops all
		// publishing.
		if (error.equals(emptyString) && descriptorIt.hasNext() && descriptorList.get(0).getMetaData().get("410") != null ) {
			String packageName = descriptorList.get(0).getMetaData().get("410").toString();
			if(BpdesignerPlugin.isNonEclipse()) {
				error = typePublisher.generateCode(((File)file).getPath(),packageName );
			} else {
				error = typePublisher.generateCode(((IFile)file).getLocation().toOSString(),packageName);
			}
		}
		
    	// Publish the types only in case of no error in generating code. 
		while (error.equals(emptyString) && descriptorIt.hasNext()) { 
			descriptor = descriptorIt.next();
			// Null wrappers and wrappers with empty metadata are skipped.
			if(descriptor == null || (descriptor != null && descriptor.getMetaData().isEmpty()))
				continue;
			// The task label prefers the "018" value and falls back to "300".
			if (descriptor.getMetaData().get("018") != null)
				pMonitor.setTaskName("Publishing " + descriptor.getMetaData().get("018")); 
			else
				pMonitor.setTaskName("Publishing " + descriptor.getMetaData().get("300")); 
			
			descPublisher.setPublishCategories(publishCategories);
			descPublisher.setXSDTypesFromOtherSchema(typeSchemaNameMap);
			// A "break" status, in any letter case, skips the remaining types.
			String status = publishDescriptor(descriptor, file, pMonitor, rHolder, publishingDecriptor, descPublisher);
			
			// User chose to break publishing types
			if (status.equalsIgnoreCase("break"))	
				break;
		}
		
		
		// This also runs when publishing stopped early through "break".
		if (error.equals("")) {
			// remove the unpublished types from all the categories
			for (int count = 0; count < unpublishedTypes.size(); count++) {
				CategoryManager.getInstance().deleteArtefactsfromCategories(unpublishedTypes.get(count));
			}
		}
		if (!error.equals(emptyString)) {
			if(BpdesignerPlugin.isNonEclipse()){
				getFeedbackProvider().provideErrorMessage("Parsing " + ((File)file).getName(), error);
				throw new BankFusionException(1,error);
			}else{
			getFeedbackProvider().provideErrorMessage("Parsing "+((IFile)file).getName(), error);
			addMarker(((IFile) file), PUBLISH_MSG, error);
			}
		} 
		else{
			// A clean run clears problem markers left by an earlier failed run.
			if(!BpdesignerPlugin.isNonEclipse())
				deleteMarkers(((IFile) file));
		}
		return null;
	}
	
	/**
	 * Replaces any problem markers with a single error marker. A CoreException is logged, and the
	 * returned marker may then be null or only partly set.
	 */
	private IMarker addMarker(IFile file, String location, String message) {
		IMarker marker = null;
		try {
			deleteMarkers(file);
			marker = file.createMarker(IMarker.PROBLEM);
			marker.setAttribute(IMarker.MESSAGE, message);
			marker.setAttribute(IMarker.LOCATION, location);
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
		} catch (CoreException e) {
			LOG.error("Error in adding marker." + e.getMessage());
		}
		return marker;
	}
	
	private void deleteMarkers(IFile file) {
		try {
			// Also removes subtypes of PROBLEM markers.
			file.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
			LOG.error("Error in deleting marker." + e.getMessage());
		}
	}
	
	public void setPublishCategories(ArrayList<String> publishCategories) {
		this.publishCategories = publishCategories;
	}

	/**
	 * Sizes the array from the file length and fills it with one read call; the stream is closed
	 * even when reading throws.
	 */
	private byte[] getXSDFileContents(String fileName) throws IOException {
		FileInputStream fileInputStream = null;
		byte[] fileContents;
		try {
			File file = new File(fileName);
			fileContents = new byte[(int) file.length()];
			fileInputStream = new FileInputStream(file);
			fileInputStream.read(fileContents);
		} finally {
			if (null != fileInputStream) {
				fileInputStream.close();
			}
		}
		return fileContents;
	}

	/**
	 * Registers the xsd factory in the global registry on every call, replacing the previous
	 * entry, then loads the schema and returns its target namespace; a load failure comes out of
	 * getResource as an unchecked exception.
	 */
	private String getNameSpace(String fileName) {

		XSDResourceImpl xsdSchemaResource;
		// This resource set will be used to create our XMLResource
		ResourceSet resourceSet = new ResourceSetImpl();

		URI uri = URI.createFileURI(fileName);

		Resource.Factory.Registry.INSTANCE
				.getExtensionToFactoryMap().put("xsd",
						new XSDResourceFactoryImpl());

		resourceSet.getLoadOptions().put(
		// we want to be able to track the location
				XSDResourceImpl.XSD_TRACK_LOCATION, Boolean.TRUE);

		xsdSchemaResource = (XSDResourceImpl) resourceSet.getResource(uri, true);
		XSDSchema xsdSchema = xsdSchemaResource.getSchema();

		return xsdSchema.getTargetNamespace();
	}
}
