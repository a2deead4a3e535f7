package com.fennomex.support.tools.bpd.actions.publishing;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.utils.Tracer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Post publish handler for the Business Process. Instead of merely showing
 * a message box on failure, the provider also has the option of overwriting an
 * existing resource if it is a duplicate.
 * 
 *  
 */
public class PostPublishBPHandler implements PostPublishHandler {

	/** Version for source control compatibility */
	public static final String CVSREVISION = "$Revision: 1.4 $";
	
	static {
	
		Tracer.register(CVSREVISION);
	}
	
	/** The resource provider  */
	private ResourceProvider resourceProvider;
	
	/** Identifies if we're republishing */
	private boolean republishing;

    private MessageDialog warning = null;
    
    /**
     * choice is written inside syncExec and read after it returns. syncExec blocks until run()
     * finishes, so the value read there is this dialog's answer.
     */
    private int choice;
    
    /** Title to be used during at the displayed messages */
    private static final String MESSAGE_TITLE = "Business Process Publish";
    
    /**
     *  Category provider
     */
    private CategoryProvider categoryProvider;

    /**
	 * Constructor method
	 * @param resourceProvider ResourceProvider for the resource being published
	 * @param categoryProvider Category provider for this handler
	 * @param pRepublishing if true this is a republish request
	 */
	public PostPublishBPHandler(ResourceProvider resourceProvider, CategoryProvider categoryProvider, boolean pRepublishing) {
		setResourceProvider(resourceProvider);
        setCategoryProvider(categoryProvider);
		setRepublishing(pRepublishing);
	}

	/** Retrieve the resource provider associated with the current publication */
	private ResourceProvider getResourceProvider() {
		return resourceProvider;
	}

	/** Set the resource provider corresponding to the current publication */
	private void setResourceProvider(ResourceProvider resourceProvider) {
		this.resourceProvider = resourceProvider;
	}

	private boolean isRepublishing() {
		return republishing;
	}

	private void setRepublishing(boolean b) {
		republishing = b;
	}

	/**
	 * 
	 * @see com.fennomex.support.tools.bpd.actions.publishing.PostPublishHandler#handlePublicationResponse(java.lang.Object,
	 *      org.eclipse.core.runtime.IProgressMonitor)
	 */
	public boolean handlePublicationResponse(Object pResult, IProgressMonitor progressMonitor) {
		// NOTE: This method only handles the case where there is an error!
		// If there is no error, the return value from the server
		// is NULL - The test for BankFusionException will therefore fail
		// so no action is taken.
		
		if (pResult instanceof BankFusionException) {
			
			final BankFusionException pException = (BankFusionException) pResult;
			
			// Codes 10500005 and 10500006 offer only an Ok button. Pressing it retries the
			// publication without forcing an update.
			if (pException.getMessageNumber() == 10500005 || pException.getMessageNumber() == 10500006) {
			    String[] buttons = {"Ok"};
			    Display.getDefault().syncExec(new Runnable() {
		            public void run() {
		                // Display.getCurrent() is the UI display here because syncExec runs this
		                // on the UI thread.
		                warning
		                        = new MessageDialog(Display.getCurrent()
		                                .getActiveShell(),
		                                MESSAGE_TITLE, null,
		                                pException.getLocalisedMessage(),
		                                MessageDialog.WARNING, buttons, 0);

		                choice = warning.open();
		            }
			    });
			    // Only button index 0 causes a retry; any other result falls through to false.
			    if (choice == 0) {
		            return true;
		        }
			} else if (pException.getMessageNumber() == 10500033) {
			    
			    // For code 10500033 with artefact scope enabled, the error is only shown and
			    // nothing is retried. Otherwise the user may choose to overwrite.
			    if (BpdesignerPlugin.isArtefactScopeEnabled()) {
			        Display.getDefault().syncExec(new Runnable(){
		                public void run() {

		                        MessageDialog.openError(Display.getCurrent()
		                                .getActiveShell(), "Error",
		                                pException.getLocalisedMessage());

		                }
		            });

		        return false;

			        
			    }

			    else {
                    // Yes is index 0 and also the default button. Choosing it sets forceUpdate and
                    // retries.
                    String[] buttons = { "Yes", "No" };
                    Display.getDefault().syncExec(new Runnable() {
                        public void run() {
                            warning = new MessageDialog(Display.getCurrent()
                                    .getActiveShell(), MESSAGE_TITLE, null,
                                    "A Microflow with this ID already exists. Do you wish to overwrite?", MessageDialog.WARNING, buttons, 0);

                            choice = warning.open();

                        }
                    });

                    if (choice == 0) {
                        // Indicate that a republish is required
                        getResourceProvider().setForceUpdate(Boolean.TRUE);
                        // Return
                        return true;
                    }
                }
			} else if (!isRepublishing() && pException.getMessageNumber() == 10500002) {
				// Code 10500002 prompts only on a first publish. During a republish it falls to
				// the final else and is shown as an error.
				String[] buttons = {"Yes", "No"};
			    Display.getDefault().syncExec(new Runnable() {
				    public void run() {
	                    warning
	                            = new MessageDialog(Display.getCurrent()
	                                    .getActiveShell(),
	                                    MESSAGE_TITLE, null, pException
	                                            .getLocalisedMessage(),
	                                    MessageDialog.WARNING, buttons, 0);
	
	                    choice = warning.open();
	                }
			    });
			    
			    if (choice == 0) {
					
					// Indicate that a republish is required
					getResourceProvider().setForceUpdate(Boolean.TRUE);
					// Return
					return true;
				}
			}
			else {
                // Any other exception code is shown as an error and is never retried.
                Display.getDefault().syncExec(new Runnable(){
                    public void run() {

                            MessageDialog.openError(Display.getCurrent()
                                    .getActiveShell(), "Error",
                                    pException.getLocalisedMessage());

                    }
                });
			}
		}
		
		// Reached for null or non-exception results, for No answers and after error dialogs; false
		// means no retry.
		return false;
	}
    /**
     * @return CategoryProvider for the current PostPublishHandler
     */
    public CategoryProvider getCategoryProvider() {
        return categoryProvider;
    }
    /**
     * 
     * Set the Category provider for the current PostPublishHandler.
     * @param categoryProvider
     * Category provider for the current PostPublishHandler.
     */
    public void setCategoryProvider(CategoryProvider categoryProvider) {
        this.categoryProvider = categoryProvider;
    }

}
