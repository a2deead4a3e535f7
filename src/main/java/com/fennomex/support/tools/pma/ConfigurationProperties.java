/*
 * Holds the build settings for microflow code generation and publishing as plain mutable strings.
 * The whole object is handed to the generate and publish steps in GeneratePublishMF. Most fields
 * are public, so callers may read or write them directly or through the matching getter and
 * setter, and both routes reach the same field. No method validates or defaults a value, so every
 * setting stays null until something sets it.
 */
package com.fennomex.support.tools.pma;

public class ConfigurationProperties {

    /**
     * Public and unguarded, so a write through this field and a call to setProjectName are
     * interchangeable. The same holds for every other public field here.
     */
    public String          projectName;

    public String          prodPackageName;

    public String          stepPackageName;

    public String          featurePackageName;

    public String          bpPackageName;

    public String          boPackageName;

    public String          filterPackageName;

    public String          expressionPackageName;

    /**
     * Slash-separated form of bpPackageName. publishMFCode in GeneratePublishMF overwrites it from
     * that name just before publishing, so "a.b.c" becomes "a/b/c" and any value set earlier is
     * lost on that path.
     */
    public String          bpPackagePath;

    /**
     * Unlike the other settings, this field and codeGenBuildFile are private, so they can be read
     * and written only through their accessors.
     */
    private String         xsdPlatformProperties;

    private String         codeGenBuildFile;

    public String          classFilesDir;

    public String          metaModelCodeGenClass;

    public String          rulePackageName;

    public String          referenceClassesProject;

    public String getCodeGenBuildFile() {
        return codeGenBuildFile;
    }

    /**
     * Stores the value without any check, and null is accepted and simply clears the setting.
     */
    public void setCodeGenBuildFile(String codeGenBuildFile) {
        this.codeGenBuildFile = codeGenBuildFile;
    }

    public String getXsdPlatformProperties() {
        return xsdPlatformProperties;
    }

    public void setXsdPlatformProperties(String xsdPlatformProperties) {
        this.xsdPlatformProperties = xsdPlatformProperties;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProdPackageName() {
        return prodPackageName;
    }

    public void setProdPackageName(String prodPackageName) {
        this.prodPackageName = prodPackageName;
    }

    public String getStepPackageName() {
        return stepPackageName;
    }

    public void setStepPackageName(String stepPackageName) {
        this.stepPackageName = stepPackageName;
    }

    public String getFeaturePackageName() {
        return featurePackageName;
    }

    public void setFeaturePackageName(String featurePackageName) {
        this.featurePackageName = featurePackageName;
    }

    public String getBpPackageName() {
        return bpPackageName;
    }

    public void setBpPackageName(String bpPackageName) {
        this.bpPackageName = bpPackageName;
    }

    public String getBoPackageName() {
        return boPackageName;
    }

    public void setBoPackageName(String boPackageName) {
        this.boPackageName = boPackageName;
    }

    public String getFilterPackageName() {
        return filterPackageName;
    }

    public void setFilterPackageName(String filterPackageName) {
        this.filterPackageName = filterPackageName;
    }

    public String getExpressionPackageName() {
        return expressionPackageName;
    }

    public void setExpressionPackageName(String expressionPackageName) {
        this.expressionPackageName = expressionPackageName;
    }

    public String getBpPackagePath() {
        return bpPackagePath;
    }

    /**
     * Stores the value as given, with no check against bpPackageName; only publishMFCode derives
     * one from the other.
     */
    public void setBpPackagePath(String bpPackagePath) {
        this.bpPackagePath = bpPackagePath;
    }

    public String getMetaModelCodeGenClass() {
        return metaModelCodeGenClass;
    }

    public void setMetaModelCodeGenClass(String metaModelCodeGenClass) {
        this.metaModelCodeGenClass = metaModelCodeGenClass;
    }

    public String getClassFilesDir() {
        return classFilesDir;
    }

    public void setClassFilesDir(String classFilesDir) {
        this.classFilesDir = classFilesDir;
    }

    public String getRulePackageName() {
        return rulePackageName;
    }

    public void setRulePackageName(String rulePackageName) {
        this.rulePackageName = rulePackageName;
    }

    /**
     * @return java.lang.String
     */
    public String getReferenceClassesProject() {
        return referenceClassesProject;
    }

    /**
     * @param referenceClassesProject The referenceClassesProject to set.
     */
    public void setReferenceClassesProject(String referenceClassesProject) {
        this.referenceClassesProject = referenceClassesProject;
    }
}
