/*
 * Eclipse background job that runs a caller-supplied job object and holds the settings that object
 * reads back. process stores the object, marks the job as user-initiated and schedules it. The
 * Jobs framework later calls run on a worker thread, which casts the object to IBackgroundJob,
 * hands it this processor and runs it. The files, selection, type, flags, steps and cached
 * artefact list should therefore be set through the accessors before process is called.
 */
package com.fennomex.support.tools.bpd.actions;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;

public class BackGroundJobProcessorImpl extends Job implements IBackGroundJobProcessor {

	private final static transient Log LOG = LogFactory.getLog(BackGroundJobProcessorImpl.class);

	private IFile[] files;
	private ISelection selectedResource;
	private Object invokedActionObject = null;
	private String type;

	private boolean saveWrapper;

	private boolean showWrapper;
	private HashMap steps;

	/**
	 * @return the steps
	 */
	public HashMap getSteps() {
		return steps;
	}

	/**
	 * @param steps
	 *            the steps to set
	 */
	public void setSteps(HashMap steps) {
		this.steps = steps;
	}

	private boolean flag;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	private List<Object[]> artefactListFromCache;

	public List<Object[]> getArtefactListFromCache() {
		return artefactListFromCache;
	}

	public void setArtefactListFromCache(List<Object[]> artefactListFromCache) {
		this.artefactListFromCache = artefactListFromCache;
	}

	/**
	 * This field is static, so every instance shares one location folder; setting it on any
	 * processor changes what all of them return.
	 */
	private static IFolder locationFolder;

	public IFolder getLocationFolder() {
		return locationFolder;
	}

	public void setLocationFolder(IFolder locationFolder) {
		// Writes the class-wide field, not per-instance state.
		BackGroundJobProcessorImpl.locationFolder = locationFolder;
	}

	public BackGroundJobProcessorImpl(String name) {
		super(name);
	}

	public BackGroundJobProcessorImpl(String name, IFile[] files) {
		super(name);
		this.files = files;
	}

	public BackGroundJobProcessorImpl(String name, ISelection fCurrentSelection) {
		super(name);
		setSelectedResource(fCurrentSelection);
	}

	/**
	 * @return the files
	 */
	public IFile[] getFiles() {
		return files;
	}

	/**
	 * @param files
	 *            the files to set
	 */
	public void setFiles(IFile[] files) {
		this.files = files;
	}

	/**
	 * @param selectedResource
	 *            the selectedResource to set
	 */
	public void setSelectedResource(ISelection selectedResource) {
		this.selectedResource = selectedResource;
	}

	/**
	 * @return the selectedResource
	 */
	public ISelection getSelectedResource() {
		return selectedResource;
	}

	public void process(Object obj) {
		// The object is held until run executes; a second process call before then replaces it.
		this.invokedActionObject = obj;
		setUser(true);
		schedule();
	}

	/**
	 * Any exception, including a failed cast or an unset job object, is logged, and the job
	 * reports an error status carrying it.
	 */
	protected IStatus run(IProgressMonitor arg0) {

		try {
			// Holding this instance's monitor while the delegate runs serialises it with any other
			// code that synchronises on the same processor.
			synchronized (this) {
				IBackgroundJob bankFusionJob = (IBackgroundJob) this.invokedActionObject;
				bankFusionJob.setProcessor(this);
				bankFusionJob.run(arg0);
			}
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			// The exception's toString becomes the status message, and the exception itself is
			// attached to the status.
			return new Status(IStatus.ERROR, "com.fennomex.framework.pde", IStatus.ERROR, String.valueOf(e), e);
		}
		return Status.OK_STATUS;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isSaveWrapper() {
		return this.saveWrapper;
	}

	public boolean isShowWrapper() {
		return this.showWrapper;
	}

	public void setSaveWrapper(boolean saveWrapper) {
		this.saveWrapper = saveWrapper;
	}

	public void setShowWrapper(boolean showWrapper) {
		this.showWrapper = showWrapper;
	}

}
