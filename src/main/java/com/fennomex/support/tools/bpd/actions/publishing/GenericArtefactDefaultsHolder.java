package com.fennomex.support.tools.bpd.actions.publishing;

import com.oblatro.bankfusion.common.util.BankFusionCastorSupport;
import com.oblatro.bankfusion.common.util.BankFusionResourceSupport;
import com.fennomex.bankfusion.bpd.publishing.GenericArtefactDefaults;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.registry.Registry;

import java.io.InputStream;

/**
 * This class loads and holds Generic Artefact Defaults.
 */
public class GenericArtefactDefaultsHolder {
    private Registry genericArtefactDefaults;
    
    /**
     * 
     * @param fileName
     *            the file to load the generic artefact defaults from.
     */
    public GenericArtefactDefaultsHolder(String fileName) {
        String contextPath = "";
        
        String toplevelDirectoryName = "/";
        // The mapping file is resolved relative to the top-level directory of the
        // com.fennomex.framework.pde plugin.
        contextPath = BPDUtil.getPath("com.fennomex.framework.pde",
                "com.fennomex.framework.pde", toplevelDirectoryName);
        // Loads fileName using GenericArtefactDefaultsMapping.xml from that plugin path. The
        // loaded object must be a Registry or the cast fails.
        setAllGenericArtefactDefaults((Registry) BankFusionCastorSupport
                .loadProfile(
                        contextPath,
                        "config/GenericArtefactDefaultsMapping.xml", //$NON-NLS-1$
                        "", fileName));
    }
    
    /**
     * This loads the generic artefact defaults from the configured auto publish location.
     */
    public GenericArtefactDefaultsHolder() {
        loadGenericArtefactDefaults();
    }

    private void loadGenericArtefactDefaults() {
        // Both files are read from the directory named by the AutoPublishConfLocation system
        // property. If the property is unset, string concatenation makes the path begin with
        // "null".
        InputStream defaultStream = BankFusionResourceSupport.getResourceLoader().getInputStreamResource(
                System.getProperty("AutoPublishConfLocation") //$NON-NLS-1$
                        + "/configuration/conf/GenericArtefactDefaults.xml"); //$NON-NLS-1$

        InputStream mappingStream = BankFusionResourceSupport.getResourceLoader().getInputStreamResource(
                System.getProperty("AutoPublishConfLocation") //$NON-NLS-1$
                        + "/configuration/conf/GenericArtefactDefaultsMapping.xml"); //$NON-NLS-1$
        setAllGenericArtefactDefaults((Registry) BankFusionCastorSupport
                .loadProfile(
                        mappingStream,
                        defaultStream));
          
    }

    /**
     * 
     * @param resourceId
     *            the resource id of the generic artefact defaults to return
     * @return the generic artefact defaults for the given resource id or null
     *         if none exist
     */
    public GenericArtefactDefaults getGenericArtefactDefaults(String resourceId){
        // Returns null when the resource ID has no entry. A stored value of another type raises
        // ClassCastException.
        return (GenericArtefactDefaults) getAllGenericArtefactDefaults().getMap().get(resourceId);
    }
    
    /**
     * @param genericArtefactDefaults
     *            the registry of all generic artefact defaults
     */
    private void setAllGenericArtefactDefaults(Registry genericArtefactDefaults) {
        this.genericArtefactDefaults = genericArtefactDefaults;
    }
    
    /**
     * @return the registry of all generic artefact defaults
     */
    private Registry getAllGenericArtefactDefaults() {
        return this.genericArtefactDefaults;
    }
    
    
    
}
