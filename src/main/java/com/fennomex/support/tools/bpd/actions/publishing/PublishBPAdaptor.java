/*
 * Supplies the field values, generated code and category, menu and icon choices needed to publish
 * one business process, drawing on a PublishBP, its BPDiagram, the publish dialog and either a
 * workspace IFile or a plain File. The constructor used decides which file field is set.
 * getResourceId picks between them with BpdesignerPlugin.isNonEclipse(), while
 * getResourceDescription and getSourceControlVersion read only the IFile. The republishing flag
 * turns off the dialog lookups: categories and menus come back null and the icon empty, enabled is
 * 1, and force update is true unless it was set explicitly.
 */
package com.fennomex.support.tools.bpd.actions.publishing;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.model.BPDiagram;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.util.PublishBPDialog;
import com.fennomex.support.tools.bpd.actions.PublishBP;
import com.fennomex.support.tools.team.BankFusionTeamAPIProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;

/**
 * Adapts the Business Process publishing code to the generic publishing
 * providers (code, categories, menus and icon) used by the ResourcePublisher
 * pattern.
 */
public class PublishBPAdaptor implements BPCodeProvider, CategoryProvider, MenuProvider, IconProvider {

    // Revision tracking string.
    public static final String cvsRevision = "$Revision: 1.5 $";

    /**
     * Written to only by getSourceControlVersion, when the source location lookup throws.
     */
    private static final transient Log logger = LogFactory.getLog(PublishBPAdaptor.class.getName());

    private PublishBP publishBP;
    private IFile file;
    private BPDiagram bpDiagram;
    private PublishBPDialog publishBPDialog;
    private String userName;
    private boolean republishing;

    /**
     * Null means never set, so getForceUpdate falls back to the republishing flag.
     */
    private Boolean forceUpdate;
    /**
     * Set only by the File constructor or its setter, and read by getResourceId when running
     * outside Eclipse.
     */
    private File nonEclipseFile;

    static {
        // Registers the version string when the class is loaded.
        Tracer.register(cvsRevision);
    }

    /**
     * For workspace files; nonEclipseFile stays null.
     */
    public PublishBPAdaptor(PublishBP publishBP, IFile file, BPDiagram bpDiagram,
            PublishBPDialog publishBPDialog, String userName, boolean republishing) {
        setPublishBP(publishBP);
        setFile(file);
        setBpDiagram(bpDiagram);
        setPublishBPDialog(publishBPDialog);
        setUserName(userName);
        setRepublishing(republishing);
    }

    /**
     * For files outside the workspace; the IFile field stays null, so only methods that do not
     * read it apply here.
     */
    public PublishBPAdaptor(PublishBP publishBP, File nonEclipseFile, BPDiagram bpDiagram,
            PublishBPDialog publishBPDialog, String userName, boolean republishing) {
        setPublishBP(publishBP);
        setNonEclipseFile(nonEclipseFile);
        setBpDiagram(bpDiagram);
        setPublishBPDialog(publishBPDialog);
        setUserName(userName);
        setRepublishing(republishing);
    }
    private PublishBP getPublishBP() {
        return publishBP;
    }

    private void setPublishBP(PublishBP publishBP) {
        this.publishBP = publishBP;
    }

    private BPDiagram getBpDiagram() {
        return bpDiagram;
    }

    private void setBpDiagram(BPDiagram bpDiagram) {
        this.bpDiagram = bpDiagram;
    }

    private PublishBPDialog getPublishBPDialog() {
        return publishBPDialog;
    }

    private void setPublishBPDialog(PublishBPDialog publishBPDialog) {
        this.publishBPDialog = publishBPDialog;
    }

    private IFile getFile() {
        return file;
    }

    private void setFile(IFile file) {
        this.file = file;
    }

    private void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    private boolean isRepublishing() {
        return republishing;
    }

    private void setRepublishing(boolean republishing) {
        this.republishing = republishing;
    }

    public String getResourceId() {
    	if(BpdesignerPlugin.isNonEclipse()){
    		// The id is the name up to the last dot, so "Loan.v2.bpd" gives "Loan.v2".
    		String fileName = nonEclipseFile.getName();
    		int nameLastPosition = fileName.lastIndexOf('.');
    		return fileName.substring(0, nameLastPosition);
    	}
        // Drops the extension and its dot: for "Loan.bpd" the length is 8, minus 3 for "bpd" and 1
        // for the dot, giving 4, which yields "Loan".
        return getFile().getName().substring(0, getFile().getName().length() - getFile().getFileExtension().length() - 1);
    }

    public Integer getResourceType() {
        // Type 1 is what ResourcesDefaultsHolder maps to "Microflow" when it picks default
        // categories.
        return new Integer(1);
    }

    public String getDisplayName() {
        // The display name is the diagram property "publishdname", cast to String.
        return (String) getBpDiagram().getPropertyValue("publishdname");
    }

    /**
     * The description is the full workspace path of the file's parent container.
     */
    public String getResourceDescription() {
        return getFile().getParent().getFullPath().toString();
    }

    public String getPackageName() {
        return getPublishBP().getPackageName();
    }

    public Map getCodeArray() {
        return getPublishBP().getProcessInfo(getBpDiagram());
    }

    /**
     * Builds the code list for this resource id and returns it as an array in list order.
     */
    public Object[] getClassData() throws Exception {
        List bpInfo = getPublishBP().buildCodeArray(getResourceId());

        Object[] o;
        o = bpInfo.toArray();
        return o;
    }

    public Boolean getForceUpdate() {
        // If setForceUpdate() has been called with a non-null value, return that value.
        if (forceUpdate != null) return forceUpdate;

        // No value has been explicitly set; if we're re-publishing, return TRUE.
        // Everything else gets FALSE.
        return new Boolean(isRepublishing());
    }

    public void setForceUpdate(Boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * A first publish is sent disabled (0); a republish is sent enabled (1).
     */
    public Integer getResourceEnabled() {
        if (isRepublishing()) return new Integer(1);

        return new Integer(0);
    }
    public String getSourceControlVersion() {
    	try {
    		// Called with a null progress monitor. Any exception is logged, and the method returns
    		// an empty string.
    		return BankFusionTeamAPIProvider.getSourceLocation(getFile(),null);
    	}catch(Exception e) {
    		logger.error(e.getMessage());
    	}
		return "";
    }

    public ArrayList getCategories(String resourceId, Integer resourceType) {
        // When republishing, the dialog is not consulted, so it may be null on this path.
        if (isRepublishing()) return null;

        return getPublishBPDialog().getCategoryIds();
    }

    public ArrayList getMenus(String resourceId) {
        if (isRepublishing()) return null;

        return getPublishBPDialog().getMenuId();
    }

    public String getIconFileName(String resourceId) {
        if (isRepublishing()) return "";

        return getPublishBPDialog().getIconFile();
    }

    /**
     * Application id, version and categories come from the dialog; null without one (when
     * republishing or publishing with the defaults).
     */
    public String getApplicationId() {
        // Each dialog-backed application getter checks for a missing dialog instead of relying on
        // the republishing flag.
        return getPublishBPDialog() == null ? null : getPublishBPDialog().getApplicationId();
    }

    public String getApplicationVersion() {
        return getPublishBPDialog() == null ? null : getPublishBPDialog().getApplicationVersion();
    }

    public String[] getApplicationCategories() {
        return getPublishBPDialog() == null ? null : getPublishBPDialog().getApplicationCategories();
    }

    public File getNonEclipseFile() {
        return nonEclipseFile;
    }

    public void setNonEclipseFile(File nonEclipseFile) {
        this.nonEclipseFile = nonEclipseFile;
    }
}
