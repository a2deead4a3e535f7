/*
 * Builds the publish wrapper map from either a workspace file or a plain file, and exposes the
 * ResourceProvider whose values fill that map.
 */
package com.fennomex.support.tools.bpd.actions.publishing;

import java.io.File;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public interface PublishWrapperCreator {

    public abstract HashMap createPublishWrapper(IFile bpDoc, IProgressMonitor pm);

	public HashMap createPublishWrapper(File inputSource, IProgressMonitor pm);

    public abstract ResourceProvider getResourceProvider();
}
