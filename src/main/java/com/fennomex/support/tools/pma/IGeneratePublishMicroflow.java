package com.fennomex.support.tools.pma;

import java.io.File;

import org.eclipse.core.resources.IFile;

/**
 * Interface that consists of utilities to execute microflows code generation and microflow publish.
 */
public interface IGeneratePublishMicroflow {

    /**
     * Generate code for the microflow.
     * 
     * @param mfFile the file to generate code from.
     * @param attributes an object that consists of the build setting attributes
     * @throws GenerateCodeMFException
     */
    public void generateMFCode(IFile mfFile, ConfigurationProperties attributes) throws GenerateCodeMFException;

    /**
     * Use this method to generate code and publish the microflow.
     * 
     * @param mfFile the file to generate code from.
     * @param attributes an object that consists of the build setting attributes
     * @throws GenerateCodeMFException
     * @throws PublishMFException
     */
    public void publishMF(IFile mfFile, ConfigurationProperties attributes) throws PublishMFException, GenerateCodeMFException;

    /**
     * 
     * Use this method to generate code for microflow. Same as the other generateMFCode, but with {@link File}
     * 
     * @param mfFile
     *            An array of file to generate code for.
     * @param attributes
     *            {@link ConfigurationProperties} An object that consists of the build setting attributes.
     * @throws Exception
     */
    public void generateMFCode(File[] mfFile, ConfigurationProperties attributes) throws Exception;

    /**
     * 
     * Same as the publishMF method, but with {@link File}
     * 
     * @throws Exception
     */
    public void publishMFCode(File[] mfFile, ConfigurationProperties attributes) throws Exception;

}
