package com.oblatro.framework.compare.views;

import com.fennomex.bankfusion.utils.Tracer;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class CompareArtefactInput extends CompareEditorInput {

	public static final String cvsRevision = "$Revision: 1.3 $"; 
    static {
        Tracer.register(cvsRevision);
    }
    
	private boolean isError = false;			/* flag to be set in case of any error */
	private CompareConfiguration cfg = null;	/* CompareConfiguration object */
	
	/**
	 * Constructor for CompareArtefacts
	 * @param config
	 */
	public CompareArtefactInput(CompareConfiguration config) {
		super(config);
		cfg = config;
	}

	/**
	 * Prepares Differencer and scans the input text for comparison
	 * 
	 * @param monitor IProgressMonitor
	 * @return Object object to eclipse framework containing diff values
	 * @throws InvocationTargetException
	 * @throws InterruptedException
	 */
	public Object prepareInput(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		
		Object obj = null;
		monitor.beginTask("Comparing Artefacts...", IProgressMonitor.UNKNOWN);
        
        /**
         * Get the details of artefacts in string form
         */
		GetArtefactMetadata artefacts = new GetArtefactMetadata();
		IFile[] iFiles = GetArtefactMetadata.getArtefacts();
		String[] left_right = artefacts.objectValue(iFiles) ;
		
		
		if (!monitor.isCanceled()) {
			/**
			 * Set the error flag & display error dialog in case of any problem in extracting data
			 * else display the comparison window
			 */
			if (!left_right[0].equals("HANDLE_ERROR") && !left_right[1].equals("HANDLE_ERROR")) {
				
				/**
				 * Setting value to the Artefact_Compare window label
				 */
				setTitle("Artefact Compare [" + cfg.getProperty("leftArtefact").toString()
						+" - "+cfg.getProperty("rightArtefact").toString() + "]");
				/**
				 * Create Differencer object and find the differences
				 */
				Differencer differencerObj = new Differencer();
				obj =  differencerObj.findDifferences(false, monitor, null, null,
						new SettingInput(left_right[0].toString()),
						new SettingInput(left_right[1].toString()));
				setErrorFlag(false);
				
			} else {
            
				// prepareInput runs on a worker thread: the dialog is opened on the UI thread
				final Display display = Display.getDefault();
				display.syncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(display.getActiveShell(),
								"Error","Error occured while reading artefact details. Please check log file for more information.");
					}
				});
				obj = "";
				setErrorFlag(true);
                
			} 
			
			monitor.done(); 
			return obj;	
		}	
		monitor.done();
		
		setErrorFlag(true);
		obj = "";
        
		return obj;
	}
	/**
	 * @return true if any error occurs else false
	 */
	public boolean isErrorFlag() {
		return isError;
	}
	/**
	 * Sets the value of flag if any error occurs.
	 * @param isErrorFlag boolean
	 */
	private void setErrorFlag(boolean isErrorFlag) {
		isError = isErrorFlag;
	}
}
