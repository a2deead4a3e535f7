package com.fennomex.framework.pde;

import com.fennomex.bankfusion.utils.Tracer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The runtime of the natures FennomexProjectNature and FennomexEnvironmentNature (plugin.xml). The
 * workspace needs one to add a nature to a project; the natures only mark TFS projects and
 * environments, so adding or removing one changes nothing else in the project.
 */
public class TFSProjectNature implements IProjectNature {

    public static final String cvsRevision = "$Revision: 1.1 $";
    static {
        Tracer.register(cvsRevision);
    }

    private static final Log LOG = LogFactory.getLog(TFSProjectNature.class.getName());

    private IProject project;

    /**
     * Called when the nature is added; the project needs no builder or other set-up.
     */
    public void configure() {
        LOG.debug("TFS nature added to " + project.getName());
    }

    /**
     * Called when the nature is removed; there is nothing to take down.
     */
    public void deconfigure() {
        LOG.debug("TFS nature removed from " + project.getName());
    }

    public IProject getProject() {
        return project;
    }

    public void setProject(IProject project) {
        this.project = project;
    }
}
