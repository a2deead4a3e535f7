/*
 * Publishes BOS XML descriptor files to the server as business objects or features. The files come
 * from a workbench selection, or from a list of java.io.File objects given to autoPublishBO.
 * run(IAction) picks the publish mode from the action id and sets up a silent or interactive
 * feedback provider. It then runs run(IProgressMonitor) directly or inside a progress dialog,
 * which saves a dirty editor and calls publishContinue. publishContinue logs in, parses each file
 * into a BOConfig, resolves its categories and calls XMLDescriptorPublish.publishXML, retrying on
 * expired logins and on existing artefacts. The category dialog and publishContinue share the
 * chosenCategories and application fields.
 */
package com.fennomex.framework.pde.actions;

import com.oblatro.bankfusion.cache.impl.BPDCacheFactoryImpl;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.BOConfig;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.LoggerProgressMonitor;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.internal.ui.dialogs.OverwriteDialog;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.framework.pde.util.DDLHelper;
import com.fennomex.framework.pde.util.PublishDescriptorDialog;
import com.fennomex.framework.pde.util.XMLDescriptorPublish;
import com.fennomex.framework.utils.FrameworkUtils;
import com.fennomex.support.tools.bpd.actions.AddPermToArtefact;
import com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.InteractiveFeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.ResourcesDefaultsHolder;
import com.fennomex.support.tools.bpd.actions.publishing.ResourcesDefaultsHolderCreator;
import com.fennomex.support.tools.bpd.actions.publishing.SilentFeedbackProvider;
import com.fennomex.support.tools.pma.ConfigurationProperties;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class PublishXMLDescriptor implements IObjectActionDelegate, IRunnableWithProgress {

    public static final String CVSREVISION = "$Revision: 1.18 $";
    static {
        Tracer.register(CVSREVISION);
    }
    private static final transient Log LOG = LogFactory.getLog(PublishXMLDescriptor.class.getName());
    private ISelection fCurrentSelection;
    /**
     * Set when the progress dialog run is interrupted and checked by the publish loop.
     * publishContinue resets it to false at the start of an auto-publish run.
     */
    private boolean cancelled = false;
    /**
     * True after autoPublishBO. Files are then java.io.File instead of IFile, no dialogs are
     * opened, and per-file errors are thrown instead of only being reported.
     */
    private boolean autoPublish;

    
    /**
     * @return Returns the autoPublish.
     */
    public boolean isAutoPublish() {
        return autoPublish;
    }

    
    /**
     * @param autoPublish The autoPublish to set.
     */
    public void setAutoPublish(boolean autoPublish) {
        this.autoPublish = autoPublish;
    }

    /**
     * Uses a log-backed provider in auto-publish or silent mode, so shell stays null there.
     * Otherwise it takes the active shell of the current display, which must be called on the SWT
     * UI thread because Display.getCurrent() is null elsewhere.
     */
    protected void initialise() {

        if (isAutoPublish() || isSilent()) {
            setFeedbackProvider(new SilentFeedbackProvider(LOG));
        } else {
            shell = Display.getCurrent().getActiveShell();
            setFeedbackProvider(new InteractiveFeedbackProvider(shell));
        }
    }

    protected boolean isSilent() {
        return BpdesignerPlugin.getDefault().isSilent();
    }

    

    
private void setResourcesDefaultsHolder(ResourcesDefaultsHolder resourcesDefaultsHolder) {
		this.resourcesDefaultsHolder = resourcesDefaultsHolder;
	}
	private ResourcesDefaultsHolder getResourcesDefaultsHolder() {
		return this.resourcesDefaultsHolder;
	}
	private void setFeedbackProvider(FeedbackProvider feedbackProvider) {
		this.feedbackProvider = feedbackProvider;
	}
	protected FeedbackProvider getFeedbackProvider() {
		return this.feedbackProvider;
	}
	private Shell shell = null;
	private ArrayList log = new ArrayList();
	/**
	 * Replaced at each run(IAction) from the action id; also selects the resource type and dialog
	 * title.
	 */
	private int publishMode = XMLDescriptorPublish.PUBLISH_AS_BO;
	/**
	 * When non-null, categories come from this holder instead of the category dialog.
	 */
	private ResourcesDefaultsHolder resourcesDefaultsHolder = null;
	private FeedbackProvider feedbackProvider = null;
	private PublishDescriptorDialog publishDescriptorDialog = null;
	/**
	 * Dialog choice cached for the current file; reset to null after each file so the dialog asks
	 * again for the next one.
	 */
	private ArrayList chosenCategories = null;
	private ArrayList boXmlDescriptorList = null;
	private ConfigurationProperties configurationProperties;
	/**
	 * Matched as a substring of exception messages to report a missing HBM file.
	 */
	private static final String HBM_NOT_FOUND_EXCEPTION_MESSAGE = "HBM File Not Found";
	public static final String MESSAGE_TITLE = "BO Publish";

	public PublishXMLDescriptor() {
		
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}
	
	/**
	 * Sets the run up for unattended publishing. The anonymous Action exists only to carry
	 * actionId into run(IAction), which derives the publish mode from it. autoPublish stays true
	 * on this instance afterwards.
	 */
	public void autoPublishBO(ArrayList boXmlDescriptors,
			ConfigurationProperties confProperties, String actionId) throws BankFusionException {
		autoPublish = true;
		boXmlDescriptorList = boXmlDescriptors;
		configurationProperties = confProperties;
		
		IAction action = new Action(){};
		((Action)action).setId(actionId);
		run(action);
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// Case-insensitive match; any other id publishes as a feature.
		if (action.getId().equalsIgnoreCase("com.fennomex.PublishXMLDescriptorBO")) {
			publishMode = XMLDescriptorPublish.PUBLISH_AS_BO;
		} else {
			publishMode = XMLDescriptorPublish.PUBLISH_AS_FEATURE;
		}
		log.clear();
		initialise();
		try {
			// Auto-publish uses a no-op monitor, silent mode logs progress, and interactive mode
			// shows a cancelable dialog.
			if (autoPublish) {
				run(new NullProgressMonitor());
			} else if (isSilent()) {
				run(new LoggerProgressMonitor(LOG));
			} else {
				IRunnableWithProgress oProcess = this;
			    ProgressMonitorDialog pmd = new ProgressMonitorDialog(
					shell);
			    pmd.setCancelable(true);
			    // fork=false runs the publish on the UI thread, which the dialogs opened during
			    // publishing rely on; cancelling surfaces as InterruptedException.
			    pmd.run(false, true, oProcess);			  									
			}				
		} catch (InterruptedException e) {
			cancelled = true;
		} catch (Exception e) {
			// Other failures are only logged inside Eclipse; outside Eclipse they are rethrown as
			// BankFusionException.
			LOG.error(e.getMessage());
			if (BpdesignerPlugin.isNonEclipse()) {
				throw new BankFusionException(e);
			}
		}		
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		fCurrentSelection = selection;
	}

	/**
	 * @see IRunnableWithProgress#run(IProgressMonitor)
	 */
	public void run(IProgressMonitor progressMonitor) {
		if (autoPublish) {
			publishContinue(progressMonitor);
		} else {
			// Only the active editor is checked, not the files in the selection.
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	        IEditorPart editor = page.getActiveEditor();
	        if (editor == null) {
	        	publishContinue(progressMonitor);
	        } else {
		        if (editor.isDirty()){
		            // saveEditor prompts the user; if the save is cancelled nothing is published.
		            if (!page.saveEditor(editor, true)) return;
		            publishContinue(progressMonitor);
		        } else {
		        	publishContinue(progressMonitor);
		        }
	        }
		}
	}
	
	public void publishContinue(IProgressMonitor progressMonitor) {
	        Iterator iter = null;
	        Object file = null ;
	        String fileName = null;
	        String fileExtension = null;
	        IStructuredSelection structuredSelection = null;
	    	XMLDescriptorPublish publisher = null;
	    	int filesListSize = 0;
	    	
	    	// login may prompt with shell; if the connection is still missing afterwards the run
	    	// ends with no files processed.
	    	if(!FennomexPDEPlugin.gotConnection) {
	    		FennomexPDEPlugin.login(shell);
	    		if(!FennomexPDEPlugin.gotConnection) {
	    			return;
	    		}
	    	}
	    	
	    	if (autoPublish) {
		    	try {
					// Auto-publish resolves defaults without a shell in silent mode and aborts the
					// run with an exception on failure, whereas the interactive branch below logs
					// and returns.
					setResourcesDefaultsHolder(ResourcesDefaultsHolderCreator.getResourcesDefaultsHolder(null, true, false));
				} catch (final Exception exception) {
					LOG.error(exception.getMessage());
					throw new BankFusionException(exception);
				}
				cancelled = false;
				iter = boXmlDescriptorList.iterator();
		    	filesListSize = boXmlDescriptorList.size();
		    	publisher = new XMLDescriptorPublish(true,configurationProperties);
		    	publisher.setBoPackageName(configurationProperties.getBoPackageName());
		    	// The two values are concatenated with no separator added, so getClassFilesDir
		    	// must supply its own leading separator.
		    	publisher.setClassFilesPath(configurationProperties.getProjectName()+ configurationProperties.getClassFilesDir());
	    	} else {
	    		if (fCurrentSelection instanceof IStructuredSelection) {
	    			try {
	    				setResourcesDefaultsHolder(ResourcesDefaultsHolderCreator.getResourcesDefaultsHolder(shell, isSilent(), false));
	    			} catch (Exception exception) {
	    				LOG.error(exception.getMessage());
	    				return;
	    			}
		    		structuredSelection = (IStructuredSelection) fCurrentSelection;
		    		iter = structuredSelection.iterator();
		    		filesListSize = structuredSelection.size();
		    		publisher = new XMLDescriptorPublish();
	    		}
	    	}
	    	
	    	progressMonitor.beginTask("Publishing XML", filesListSize);

	    	int fileCount = 0;
	    	// overwriteAll and skipAll come from YES_ALL and NO_ALL in the overwrite dialog and
	    	// apply to every later file in this run.
	    	boolean overwriteAll = false;
	    	boolean skipAll = false;
	    	boolean lastFile = false;
	    	
	        ArrayList categoryIds = null;
	        
		while (iter.hasNext() && !cancelled && !progressMonitor.isCanceled()) {
			Object res = iter.next();
			// Computed before publishing so the publisher knows when it handles the final file.
			lastFile = !iter.hasNext();
			try {				
				if (autoPublish) {
					fileName = ((File) res).getName();
				    // Takes the text after the last dot only when the dot is not the first
				    // character. For example, "Customer.bos.xml" gives "xml" and ".hidden" gives
				    // "".
				    fileExtension = ((fileName.lastIndexOf(".") > 0) ? fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()) : "");
				} else {
					if (res instanceof IFile) {
						fileName =  ((IFile) res).getName();
						fileExtension = ((IFile) res).getFileExtension();
					}
				}
				// For example, the second of three files shows "Publishing Customer.xml(2/3)".
				progressMonitor.setTaskName("Publishing " + fileName  + "(" + (fileCount + 1) + "/" + filesListSize + ")");
				
				// Files that fail this check are reported and still counted as processed.
				if(!(DDLHelper.isBOSXml(res))) {
					getFeedbackProvider().provideErrorMessage("Publish XML Descriptor ", fileName + " is not a valid BOS Descriptor");
				} else {
								
				try {
					BOConfig configBo = getArtefactWrapperFromFile(res);
										
					String fullName= fileName;
					String boName="";
					// Strips the extension and its dot, so "Customer.xml" gives boName "Customer".
					if(fileExtension.length()>0)
						boName= fullName.substring(0,fullName.length() - fileExtension.length() - 1);
				    else
				    	boName=fullName;
					// Set before getCategories so the category dialog can show the descriptor's
					// display name.
					PublishDescriptorDialog.setBoDisplayName(configBo.getBoDisplayName()); 
					categoryIds = getCategories(boName);
					// Null means the user cancelled the category dialog; the method then returns
					// without processing the remaining files or calling progressMonitor.done().
					if (categoryIds == null) return;
					// The BO list is fetched for each file; dispName is null when boName is not in
					// it.
					Hashtable boHash = FennomexPDEPlugin.getBOList(getFeedbackProvider());
					String dispName = (String)boHash.get(boName);
					publisher.setLastCall(lastFile);
					// These values are filled only when the category dialog is used; with a
					// defaults holder or in auto-publish they keep earlier values, starting as
					// null.
					publisher.setApplicationId(applicationId);
					publisher.setApplicationVersion(applicationVersion);
					publisher.setApplicationCategories(applicationCategories);
					publisher.setBoDisplayName(boDisplayName);
					String currNmspc = configBo.getNamespace();
					FrameworkUtils.nonAssignedNSWarning(currNmspc,fileName,MESSAGE_TITLE, getFeedbackProvider()); 
					// The first attempt never overwrites; overwriting is decided in the loop below
					// from the return code.
					int retCode =  publisher.publishXML(boName, false, publishMode, dispName, categoryIds, res, progressMonitor);
					// With artefact scope enabled, this code means the artefact belongs to another
					// namespace. The file is skipped, and because continue bypasses the
					// end-of-loop bookkeeping, that bookkeeping is repeated here.
					if (BpdesignerPlugin.isArtefactScopeEnabled() && retCode == XMLDescriptorPublish.RETURN_CODE_ALREADY_PUBLISHED) {
						String message = "Artifact \"" + fileName +"\" is not in current namespace \"" + BpdesignerPlugin.getCurrentNameSpace()+"\"";
						getFeedbackProvider().provideInformationMessage(MESSAGE_TITLE, message);
						fileCount++;
						progressMonitor.worked(1);
						this.chosenCategories = null;
						continue;
					} else {
						// Repeats until the artefact is published or has failed. Each branch
						// either replaces retCode with a new publish attempt or breaks out.
						while (retCode != XMLDescriptorPublish.RETURN_CODE_FAILED && retCode != XMLDescriptorPublish.RETURN_CODE_PUBLISHED) {
							// Interactive runs re-prompt for login and retry; silent runs give up
							// on this file.
							if (retCode == XMLDescriptorPublish.RETURN_CODE_LOGINEXPIRED) {
								if (!isSilent()) {
									FennomexPDEPlugin.login(shell);
									retCode = publisher.publishXML(boName, false, publishMode, dispName, categoryIds, res, progressMonitor);
								} else {
									getFeedbackProvider().provideErrorMessage("Failed", "Login Expired");
									LOG.error("Login Expired");
									break;
								}
							} else if (retCode == XMLDescriptorPublish.RETURN_CODE_INVALIDXML) {
								getFeedbackProvider().provideErrorMessage("Publish XML", "XML " + fileName + " is not a valid XML");
								break;
							} else if (retCode == XMLDescriptorPublish.RETURN_CODE_OVERRIDE_PUBLISH_BLOCK || retCode == XMLDescriptorPublish.RETURN_CODE_EXISTS) {
								
								if (BpdesignerPlugin.isArtefactScopeEnabled() && retCode == XMLDescriptorPublish.RETURN_CODE_OVERRIDE_PUBLISH_BLOCK) {
									getFeedbackProvider().provideErrorMessage("Error", "Artifact already published in other namespace.");
									break;
								}
														
								if (overwriteAll) {
									retCode = publisher.publishXML(boName, true, publishMode, dispName, categoryIds, res, progressMonitor);
								} else if (!skipAll) {
									
									// Unattended runs overwrite unless the OverwriteArtefacts
									// system property is exactly "N". For example, unset or "Y"
									// overwrites, and "N" reports the artefact and skips it.
									if (autoPublish || isSilent()) {
										// Artefacts are not overwritten when the overwrite option is set to N
										String overwriteArtefacts = System.getProperty("OverwriteArtefacts");
										if(overwriteArtefacts == null || !overwriteArtefacts.equals("N"))
										{
											LOG.warn("Overwritting the artefact " + boName);
											retCode = publisher.publishXML(boName, true, publishMode, dispName, categoryIds, res, progressMonitor);
										}else {
											StringBuffer alreadyExistsBuffer = new StringBuffer();
											alreadyExistsBuffer.append(boName);
											alreadyExistsBuffer.append(" already exists, will not be republished");
											LOG.error(alreadyExistsBuffer.toString());	
											getFeedbackProvider().provideErrorMessage("Publish XML Descriptor", alreadyExistsBuffer.toString());
											break;
										}
									} else {
										
										int updateInstruction;
										if (configBo != null) {
											updateInstruction = OverwriteDialog.openOverwriteDialog(shell, "Publish BO", "BO " + fileName + " already exists ! Update ? ");
										} else {
											updateInstruction = OverwriteDialog.openOverwriteDialog(shell, "Publish XML", "XML " + fileName + " already exists ! Update ? ");
										}
										
										// YES and YES_ALL republish with overwrite, and YES_ALL
										// also answers for later files. NO_ALL sets skipAll so
										// later existing files are skipped without asking.
										switch (updateInstruction) {
										case OverwriteDialog.YES:
										{
											retCode = publisher.publishXML(boName, true, publishMode, dispName, categoryIds, res, progressMonitor);
											break;
										}
										case OverwriteDialog.NO_ALL:
										{
											skipAll = true;
											break;
										}
										case OverwriteDialog.YES_ALL:
										{
											overwriteAll = true;
											retCode = publisher.publishXML(boName, true, publishMode, dispName, categoryIds, res, progressMonitor);
											break;
										}
										default : break;
										}
										
										
										// Any other dialog result leaves retCode unchanged, so the
										// loop asks again.
										if (updateInstruction == OverwriteDialog.NO || updateInstruction == OverwriteDialog.NO_ALL) {
											break;
										}
			                         // Shown after each overwrite answer other than NO or NO_ALL,
			                         // with no parent shell.
			                         if(configBo != null && configBo.isUDFEnabledFlag()) {
		                          	MessageDialog.openInformation(null,
			                            	"Information",
			                            	"The BO may contain UDF columns. The UDF information will be published into the database."	
			                            );
		                          }
									}
									
								 } else {
								 	break;
								 }
							 }
						}
					}
					
					// The cache entries are removed whatever the publish outcome, including
					// failures and skips. Feature mode removes both the feature and the BO
					// entries.
					if (publishMode == XMLDescriptorPublish.PUBLISH_AS_FEATURE) {
						BPDCacheFactoryImpl.getInstance().cacheRemove(boName, "FeatureCacheKey");
					}
					BPDCacheFactoryImpl.getInstance().cacheRemove(boName, "BOCacheKey");
					
					// Silent workbench runs, but not auto-publish runs, grant permissions on the
					// artefact (type 3 or 4) using the resolved defaults.
					if (!autoPublish && isSilent()) {
						// Grant permission on the published artefact
						AddPermToArtefact apta = new AddPermToArtefact();
						// The resource type follows publishMode: BO or feature.
						apta.addPermission(boName, getResourceType(), resourcesDefaultsHolder);
					}
					
					
				 } catch (BankFusionException bfe) {
				 	 // In interactive runs this message number is shown in a warning dialog instead of
				 	 // through the feedback provider. Either way, auto-publish then fails the whole run.
				 	 if(bfe.getMessageNumber() == 10500029 && !autoPublish && !isSilent()) {
	                          String[] buttons = {"Ok"};
	                          MessageDialog warning = new MessageDialog(
	                            	Display.getCurrent().getActiveShell(),
	                            	"Publish",
	                            	null,
	                            	bfe.getLocalisedMessage(),
	                            	MessageDialog.WARNING,
	                            	buttons,
	                            	0
	                            );
	                            warning.open();
	                          }  else {	              
					   	getFeedbackProvider().provideErrorMessage("Publish BOS XML Descriptor", "Error Publishing XML " + fileName + bfe.getLocalisedMessage());	
			           }
			           if (autoPublish) {
			           		throw new BankFusionException(1, "Error Publishing XML " + fileName + bfe.getLocalisedMessage());	
			           }
		
				} 			
				}
				
			} catch (IOException ioe) {
				LOG.error(ioe.getMessage());
				getFeedbackProvider().provideErrorMessage("Publish XML Descriptor ", "Error Reading Descriptor " + fileName);
				// Auto-publish aborts the remaining files; other modes report the error and move
				// on.
				if (autoPublish) {
					throw new BankFusionException(1, "Error Reading Descriptor " + fileName);
				}

			} catch (Exception e) {
				LOG.error(e.getMessage());
				// A missing HBM file gets its own message, and in auto-publish it is thrown before
				// the generic exception below.
				if(e.getMessage() != null && e.getMessage().contains(HBM_NOT_FOUND_EXCEPTION_MESSAGE)) {
					getFeedbackProvider().provideErrorMessage("Publish BO Descriptor ", " HBM XML File Not Found For" + fileName);
					if (autoPublish) {
						throw new BankFusionException(1, "HBM XML File Not Found For " + fileName );
					}
				}
				if (autoPublish) {
					throw new BankFusionException(1, e.getMessage());
				}
			}
			// Reached for every file not ended by continue or return, including ones that failed
			// or were skipped.
			fileCount++;			
			
			progressMonitor.worked(1);
			// Yields after each file so other threads can run between files.
			Thread.yield();
			// Cleared so the next file gets its own category choice.
			this.chosenCategories = null;
		}	
		progressMonitor.done();
	}
	/**
	 * Returns the categories for the resource, taken from the resources defaults
	 * holder when there is one, otherwise chosen by the user (none in auto-publish).
	 */
	private ArrayList getCategories(String resourceId) throws Exception {
		if (getResourcesDefaultsHolder() == null) {
			return autoPublish ? new ArrayList() : getChosenCategories(resourceId);
		}
		// The lookup is keyed by both resource id and resource type, so BO and feature publishing
		// can resolve different categories.
		return getResourcesDefaultsHolder().getCategories(resourceId, getResourceType());
	}
	
	private ArrayList getChosenCategories(String resourceId) {
		if (this.chosenCategories == null) {
			int choice = getPublishDescriptorDialog().open(getDialogTitle(),"BO",resourceId);
			// Null tells publishContinue to stop the run.
			if(choice == Window.CANCEL){
				LOG.info("User did not choose categor[y|ies] when publishing " + resourceId);
				return null;
			}
			this.chosenCategories = getPublishDescriptorDialog().getCategoryIds();
			// The application fields are captured together with the categories and read by
			// publishContinue right after getCategories returns.
			this.applicationId = getPublishDescriptorDialog().getApplicationId();
			this.applicationVersion = getPublishDescriptorDialog().getApplicationVersion();
			this.applicationCategories = getPublishDescriptorDialog().getApplicationCategories();
			this.boDisplayName=getPublishDescriptorDialog().getBODisplayName();
		}
		return this.chosenCategories;
	}
	private PublishDescriptorDialog getPublishDescriptorDialog() {
		// Created on first use with the current display's active shell, then reused for later
		// files and runs.
		if (this.publishDescriptorDialog == null) {
			this.publishDescriptorDialog = new PublishDescriptorDialog(Display.getCurrent().getActiveShell(), false);
		}
		return this.publishDescriptorDialog;
	}
	private Integer getResourceType() {
		if (this.publishMode == XMLDescriptorPublish.PUBLISH_AS_BO) {
			return XMLDescriptorPublish.XML_BO_RESOURCE_TYPE;
		} else {
			return XMLDescriptorPublish.XML_FEATURE_RESOURCE_TYPE;
		}
	}
	private String getDialogTitle() {
		if (this.publishMode == XMLDescriptorPublish.PUBLISH_AS_BO) {
			return "Publish BO";
		} else {
			return "Publish Feature";
		}
	}
	
	private String applicationId;
	private String applicationVersion;
    private String boDisplayName;
    
	private String[] applicationCategories;
	
	
	/**
	 * Reads the descriptor file and parses its content into a BOConfig.
	 * Throws a BankFusionException when the file cannot be read or parsed.
	 */
	private BOConfig getArtefactWrapperFromFile(Object file) {
		// Auto-publish reads a java.io.File; otherwise an IFile is read with force=false, so an
		// out-of-sync workspace file fails with an exception.
		InputStream inputStream=null;
		String fileContent= null;
		BufferedInputStream boInputStream = null;
		try{
			if(autoPublish) {
				inputStream = new FileInputStream((File)file);
			} else {
				inputStream = ((IFile) file).getContents(false);
			}
		    boInputStream = new BufferedInputStream(inputStream);
	        // Decodes the bytes with the platform default charset.
	        fileContent = new String(boInputStream.readAllBytes());
	        return BOConfig.getBOConfig(fileContent);
	    } catch (Exception e) {
	          LOG.error(e.getMessage(), e);
	          throw new BankFusionException(e);
	    } finally {
	        try {
	            if(inputStream != null) {
	                inputStream.close();
	            }
	            if(boInputStream != null) { 
	            	boInputStream.close();
	            }
	        }  catch(IOException e1) {
	            if(LOG.isErrorEnabled()) {
	            	LOG.error(e1);
	            }
	            
	        }    
	    }	

		

	}

}
