package com.fennomex.bpm.codegeneration;

import com.oblatro.bankfusion.subsystem.persistence.common.impl.BOConfig;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.List;

import org.eclipse.jdt.core.IPackageFragment;

/**
 * Mutable holder for one business object's code generation settings. Every field stays null (false
 * for autoPublish) until its setter is called, and no value is checked.
 */
public class BOInfo {

    public static final String cvsRevision = "$Revision: 1.2 $";

    static {
        // Registers this class's revision string with Tracer once, when the class is loaded.
        Tracer.register(cvsRevision);
    }

    private BOConfig boConfig;

    private String codeGenerateProject;

    private String codeGeneratePkg;

    private IPackageFragment boPkg;

    private String name;

    private String pojoClassName;

    private String interfaceClassName;

    private List extensions;

    private String classFilesPath;

    private String boPackagePath;

    private boolean autoPublish;

    public BOInfo() {

    }

    /**
     * @return the boConfig
     */
    public BOConfig getBoConfig() {
        return boConfig;
    }

    /**
     * @param boConfig
     *            the boConfig to set
     */
    public void setBoConfig(BOConfig boConfig) {
        this.boConfig = boConfig;
    }

    /**
     * @return the codeGeneratePkg
     */
    public String getCodeGeneratePkg() {
        return codeGeneratePkg;
    }

    /**
     * @param codeGeneratePkg
     *            the codeGeneratePkg to set
     */
    public void setCodeGeneratePkg(String codeGeneratePkg) {
        this.codeGeneratePkg = codeGeneratePkg;
    }

    /**
     * @return the codeGenerateProject
     */
    public String getCodeGenerateProject() {
        return codeGenerateProject;
    }

    /**
     * @param codeGenerateProject
     *            the codeGenerateProject to set
     */
    public void setCodeGenerateProject(String codeGenerateProject) {
        this.codeGenerateProject = codeGenerateProject;
    }

    /**
     * @return the boPkg
     */
    public IPackageFragment getBoPkg() {
        return boPkg;
    }

    /**
     * @param boPkg
     *            the boPkg to set
     */
    public void setBoPkg(IPackageFragment boPkg) {
        this.boPkg = boPkg;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */

    public void setName(String name) {
        this.name = name;
    }

    /** Return the POJO class name. */
    public String getPojoClassName() {
        return pojoClassName;
    }

    /**
     * @param pojoClassName
     *            the pojoClassName to set
     */
    public void setPojoClassName(String pojoClassName) {
        this.pojoClassName = pojoClassName;
    }

    /**
     * @return the interfaceClassName
     */
    public String getInterfaceClassName() {
        return interfaceClassName;
    }

    /**
     * @param interfaceClassName
     *            the interfaceClassName to set
     */
    public void setInterfaceClassName(String interfaceClassName) {
        this.interfaceClassName = interfaceClassName;
    }

    /**
     * @return the extensions
     */
    public List getExtensions() {
        // Returns the stored list itself, not a copy, and null if it was never set.
        return extensions;
    }

    /**
     * @param extensions
     *            the extensions to set
     */
    public void setExtensions(List extensions) {
        // The given list is kept by reference, so later changes the caller makes to it show
        // through getExtensions.
        this.extensions = extensions;
    }

    /**
     * @return the classFilesPath
     */
    public String getClassFilesPath() {
        return classFilesPath;
    }

    /**
     * @param classFilesPath
     *            the classFilesPath to set
     */
    public void setClassFilesPath(String classFilesPath) {
        this.classFilesPath = classFilesPath;
    }

    /**
     * @return the boPackagePath
     */
    public String getBoPackagePath() {
        return boPackagePath;
    }

    /**
     * @param boPackagePath
     *            the boPackagePath to set
     */
    public void setBoPackagePath(String boPackagePath) {
        this.boPackagePath = boPackagePath;
    }

    /**
     * @return the autoPublish
     */
    public boolean isAutoPublish() {
        // False unless setAutoPublish(true) was called.
        return autoPublish;
    }

    /**
     * @param autoPublish
     *            the autoPublish to set
     */
    public void setAutoPublish(boolean autoPublish) {
        this.autoPublish = autoPublish;
    }

}
