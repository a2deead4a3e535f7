/*
 * A TreeViewer that shows the component tree: it creates and installs the content and label
 * providers, forwards resource change events to the content provider while it is registered as a
 * listener, and clears the shared currentSteps map when it is disposed.
 */
package com.fennomex.support.tools.bpd;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.FennomexPDEPlugin;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.widgets.Composite;

public class BPComponentViewer extends TreeViewer implements IResourceChangeListener {

	public static final String cvsRevision = "$Revision: 1.8 $";

	private static final transient Log logger = LogFactory.getLog(BPComponentViewer.class.getName());

	static {
		Tracer.register(cvsRevision);
	}

	BPComponentContentProvider bpCompContProvider;

	public BPComponentViewer(Composite p) {
		super(p);
		initViewer();
	}
	/**
	 * The content provider must be installed before setInput, because JFace requires a content
	 * provider when the input is set. The root array passed as input is then ignored by
	 * getElements.
	 */
	private void initViewer() {
		bpCompContProvider = new BPComponentContentProvider(this);
		bpCompContProvider.setViewer(this);
		setContentProvider(bpCompContProvider);
		setLabelProvider(new BPComponentLabelProvider());
		setInput(bpCompContProvider.getRoot());
	}
	public void resourceChanged(IResourceChangeEvent event) {
		if (logger.isDebugEnabled()) logger.debug("Resource Changed Event Received");
		bpCompContProvider.resourceChanged(event);
	}
	protected void handleDispose(DisposeEvent event) {
		// Resetting currentSteps to an empty map means the next viewer starts with no roots until
		// new steps are stored there.
		FennomexPDEPlugin.currentSteps = new HashMap();
		super.handleDispose(event);
	}
}
