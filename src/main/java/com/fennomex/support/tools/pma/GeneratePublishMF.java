package com.fennomex.support.tools.pma;

import com.fennomex.bpm.codegeneration.factory.TypeFactory;
import com.fennomex.support.tools.bpd.actions.GenerateBPCode;
import com.fennomex.support.tools.bpd.actions.PublishBP;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Generates and publishes microflows, either as workspace IFiles or as plain File arrays outside
 * the workspace.
 */
public class GeneratePublishMF implements IGeneratePublishMicroflow {

    /**
     * Constructor
     */
    public GeneratePublishMF() {
        super();

    }

    /**
     * Generate code for the microflow.
     * 
     * @param mfFile the file to generate code from.
     * @param attributes an object that consists of the build setting attributes
     * @throws GenerateCodeMFException
     */
    @Override
    public void generateMFCode(IFile mfFile, ConfigurationProperties attributes) throws GenerateCodeMFException {
        // In case the code generation prompted a dialog donot display it, as we would be dealing with exceptions.
        boolean isSilent = com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin.getDefault().isSilent();
        // The previous silent flag is restored in finally, so a failure never leaves the designer
        // plugin silent for later callers.
        try {
            com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin.getDefault().setSilent(true);
            doGenerateMFCode(mfFile, attributes);
        } finally {
            com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin.getDefault().setSilent(isSilent);
        }

    }

    /**
     * Use this method to generate code and publish the microflow.
     * 
     * @param mfFile the file to generate code from.
     * @param attributes an object that consists of the build setting attributes
     * @throws GenerateCodeMFException
     * @throws PublishMFException
     */
    @Override
    public void publishMF(IFile mfFile, ConfigurationProperties attributes) throws GenerateCodeMFException,
            PublishMFException {
        // In case the publish prompted a dialog donot display it, as we would be dealing with exceptions.
        boolean isSilent = com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin.getDefault().isSilent();
        // Generation runs before publish. If generation throws, publish is skipped and the flag is
        // still restored.
        try {
            com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin.getDefault().setSilent(true);
            doGenerateMFCode(mfFile, attributes);
            doPublishMF(mfFile, attributes);
        } finally {
            com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin.getDefault().setSilent(isSilent);
        }
    }

    /**
     * 
     * The real implementation that handles the code generation.
     * 
     * @param mfFile
     * @param attributes
     * @throws GenerateCodeMFException
     */
    private void doGenerateMFCode(IFile mfFile, ConfigurationProperties attributes) throws GenerateCodeMFException {
        try {
            TypeFactory typefactory = new TypeFactory(attributes);
            GenerateBPCode gbc = new GenerateBPCode(typefactory);
            gbc.setFiles(new IFile[] { mfFile });
            gbc.run(new NullProgressMonitor());
            if (gbc.getErrorCount() > 0) {
                throw new GenerateCodeMFException(gbc.getErrorCount() + " errors generating the code of " + mfFile.getName());
            }

            // An incremental build of the factory's project follows generation, so the generated
            // sources are compiled before this returns or publish starts.
            typefactory.getJavaProject().getProject().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, new NullProgressMonitor());

        } catch (Exception cge) {
            // Any exception is logged with its stack trace and then replaced by one that carries
            // only the file name, without the original cause.
            LOG.error(cge, cge);
            throw new GenerateCodeMFException("An error has occurred while generating the code for the artifact: " + mfFile.getName());
        }
    }

    /**
     * 
     * The real implementation that handles the publish.
     * 
     * @param mfFile
     * @param attributes
     * @throws PublishMFException
     */
    private void doPublishMF(IFile mfFile, ConfigurationProperties attributes) throws PublishMFException {
        try {
            PublishBP publishBP = new PublishBP(attributes);
            publishBP.setProgrammaticMode(true);
            publishBP.setFiles(new IFile[] { mfFile });
            publishBP.run(new NullProgressMonitor());
            if (publishBP.getPublishedCount() == 0) {
                throw new PublishMFException(mfFile.getName() + " was not published");
            }
        } catch (Exception pe) {
            LOG.error(pe, pe);
            throw new PublishMFException("An error has occurred while publishing the artifact: " + mfFile.getName());
        }
    }

    /**
     * Unlike the IFile variant, this sets no silent mode, runs no build, and lets exceptions
     * propagate unwrapped.
     */
    @Override
    public void generateMFCode(File[] mfFile, ConfigurationProperties attributes) throws Exception {
        TypeFactory typefactory = new TypeFactory(attributes);
        GenerateBPCode gbc = new GenerateBPCode(typefactory);
        gbc.runNonEclipse(new NullProgressMonitor(), mfFile);

    }

    /**
     * Publishes without generating code first. It also changes the caller's attributes object, and
     * a null bpPackageName throws NullPointerException.
     */
    @Override
    public void publishMFCode(File[] mfFile, ConfigurationProperties attributes) throws Exception {
        // populate the bp package Path based on the package name
        attributes.bpPackagePath = attributes.bpPackageName.replace('.', '/');
        PublishBP publishBP = new PublishBP(attributes);
        publishBP.runNonEclipse(new NullProgressMonitor(), mfFile);

    }

    private final static transient Log LOG = LogFactory.getLog(GeneratePublishMF.class.getName());

}
