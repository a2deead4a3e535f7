/*
 * A publishing dialog that collects settings for one resource. It shows the resource's identifying
 * fields read-only, an optional permission list, a category tree, an optional business-object
 * display name, and an application id, version and category picker. The application picker is
 * filled from a registry fetched by a synchronous messaging command. Callers pass their inputs
 * through one of the open overloads, which store them in fields before the dialog area is built.
 * createDialogArea lays out the controls and loads the data, updatePublishButton gates the publish
 * button, and okPressed copies widget selections into fields that the getters return after the
 * dialog closes.
 */
package com.fennomex.framework.pde.util;

import com.oblatro.bankfusion.subsystem.messaging.runtime.config.ApplicationArtefactsRegistry;
import com.oblatro.bankfusion.applicationdetail.ApplicationCategoriesProfile;
import com.oblatro.bankfusion.subsystem.messaging.runtime.config.ApplicationProfile;
import com.fennomex.bankfusion.categorisation.CategoryManager;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PublishDescriptorDialog extends AbstractPublishDialog {

    public static final String cvsRevision = "$Revision: 1.20 $";

    static {
        // Registers the revision string with Tracer once, when the class is first loaded.
        Tracer.register(cvsRevision);
    }

    // Labels
    private static final String LABEL_NAME = "Name";

    /**
     * update uses this in place of LABEL_NAME for every descriptor type except "Step".
     */
    private static final String LABEL_FEATURE_ID = "Feature ID";

    /**
     * Shown in place of the resource id label when DescriptorPublisher reports an attribute type.
     */
    private static final String LABEL_XSD_NAME = "XSD Name";

    private static final String LABEL_XSD_NAMESPACE = "Namespace";

    // Permissions
    private TreeSet sortedPermissionSet;

    /**
     * Ids of the permissions selected when OK was pressed; stays null when permissions are not
     * displayed.
     */
    private ArrayList permissionIds;

    /**
     * Display names from element 1 of the permission command result, parallel to permissionIdList.
     */
    private ArrayList permissionNameList;

    /**
     * Permission ids from element 0 of the permission command result; empty when the command
     * returned nothing.
     */
    private ArrayList permissionIdList;

    private List listPermission;

    /**
     * Selection indices saved on OK and reapplied by init; only set when permissions are
     * displayed, so listPermission exists whenever it is non-null.
     */
    private int[] selectedIndicesPermissions;

    /**
     * Raw permission command result, cached so a rebuilt dialog skips the command; set to an empty
     * list when permissions are hidden.
     */
    private ArrayList permissionList;

    // General
    private String title = "Publish Resource";

    /**
     * When null, the read-only id, name and description fields are never created and update skips
     * them.
     */
    private Wrapper descriptor;

    private Text textDesc;

    private Text textDisName;

    /**
     * Static, so a display name entered in one dialog prefills the next one built.
     */
    private static String boDisplayName;

    private Text textBODisplayName;

    private Text textId;

    private Label lblName;

    /**
     * Shown in the first read-only field for attribute types; may be null, in which case an empty
     * string is shown.
     */
    private String xsdName;

    private String targetNameSpace;

    /**
     * Fixed at construction; when true the layout uses two columns and publishing needs at least
     * one permission selected.
     */
    private boolean displayPermissions = false;

    // Application
    private String appName;

    private Combo applicationId;

    private String appVersion;

    /**
     * Items selected in appCategories when OK was pressed; null if the application controls were
     * never created.
     */
    private String[] applicationCategories;

    private Combo applicationVersions;

    private List appCategories;

    /**
     * First element of the application command result; stays null when that result is not a
     * non-empty ArrayList, and then no application controls are built.
     */
    private ApplicationArtefactsRegistry appReg;

    private static final Log LOG = LogFactory.getLog(PublishDescriptorDialog.class);

    /**
     * Passes an empty title to the superclass; the real shell title is applied later by update
     * from the title field.
     */
    public PublishDescriptorDialog(Shell parent, boolean displayPermissions) {
        super(parent, "");
        this.displayPermissions = displayPermissions;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /**
     * Builds the layout, then loads permissions, categories and applications, so every open
     * overload must have set type, artefactId and descriptor first.
     */
    protected Control createDialogArea(Composite parent) {
        parent = (Composite) super.createDialogArea(parent);
        int noColumns = 1;
        if (displayPermissions)
            noColumns = 2;

        // The identity block depends only on descriptor; without one, textId, textDisName and
        // textDesc stay null.
        if (descriptor != null) {
            if (DescriptorPublisher.isAttributeType() == true) {
                Composite step1 = createComposite(parent, 2, true, false, 1, -1, -1);
                createLabel(step1, LABEL_XSD_NAME, 1);
                textId = createText(step1);
                textId.setEnabled(false);

                lblName = createLabel(step1, LABEL_XSD_NAMESPACE, 1);
                textDisName = createText(step1);
                textDisName.setEnabled(false);
            } else {
                Composite step1 = createComposite(parent, 2, true, false, 1, -1, -1);
                createLabel(step1, "Resource Id:", 1);
                textId = createText(step1);
                textId.setEnabled(false);

                lblName = createLabel(step1, LABEL_NAME, 1);
                textDisName = createText(step1);
                textDisName.setEnabled(false);

                createLabel(step1, "Description:", 1);
                textDesc = createText(step1);
                textDesc.setEnabled(false);
            }
        }

        // Preferred size of the permission and category area, 70 characters wide by 30 high.
        int listPermissionWidth = convertWidthInCharsToPixels(70);
        int listPermissionHeight = convertHeightInCharsToPixels(30);
        Composite step2 = createComposite(parent, noColumns, true, true, 1, listPermissionWidth, listPermissionHeight);
        ((GridLayout) step2.getLayout()).makeColumnsEqualWidth = true;
        // Empty label spanning every column as a spacer row.
        createLabel(step2, "", noColumns);

        if (displayPermissions)
            createLabel(step2, "Authority Name:", 1);

        // Business objects get an editable display name, prefilled with the shared static name or,
        // if that is null or empty, with artefactId.
        if (null != type && type.equalsIgnoreCase("BO")) {
            createLabel(step2, "Display Name:", 1);
            textBODisplayName = createText(step2);
            if (null != boDisplayName && !boDisplayName.equalsIgnoreCase("")) {
                textBODisplayName.setText(boDisplayName);
            } else {
                textBODisplayName.setText(artefactId);
            }
            textBODisplayName.addFocusListener(this);
        }

        createLabel(step2, "Categories:", 1);

        // Added before the tree so the permission list takes the first column.
        if (displayPermissions)
            listPermission = createList(step2, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI, 1);
        treeCategories = createTree(step2, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI, 1);
        treeViewer = createTreeViewer(treeCategories);
        createActions(treeViewer);
        hookContextMenu(treeViewer);
        // Must run before the application block below, which reads appReg.
        initializeApplicationFields();

        Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        separator.setLayoutData(gridData);

        // Runs after all controls exist, because populatePermissions fills listPermission and
        // update writes the text fields and the publish button.
        init();

        // Preselects the categories already linked to this artefact; the tree is expanded first so
        // the selected nodes are reachable.
        ArrayList categoryList = CategoryManager.getInstance().getLinkedCategories(artefactId);
        if (categoryList != null && !categoryList.isEmpty()) {
            StructuredSelection structuredSelection = new StructuredSelection(categoryList);
            treeViewer.expandAll();
            treeViewer.setSelection(structuredSelection, true);
        }
        // Application controls are created only when the registry holds at least one application;
        // otherwise the combos stay null and initData records null for id and version.
        Vector applications = null != appReg ? appReg.getApplicationList() : null;
        Iterator iter = null;
        if (null != applications && !applications.isEmpty()) {
            iter = applications.iterator();
            // Ids are copied in registry order, so combo index i refers to registry entry i.
            String[] applicationIDs = new String[applications.size()];
            int idx = 0;
            while (iter.hasNext()) {
                applicationIDs[idx] = ((ApplicationProfile) iter.next()).getApplicationId();
                idx++;
            }

            createLabel(step2, "Application ID:", 1);
            applicationId = createCombo(step2);
            createLabel(step2, "Application Version:", 1);
            applicationVersions = createCombo(step2);
            createLabel(step2, "Application Categories:", 1);
            appCategories = createList(step2);

            applicationId.setItems(applicationIDs);
            applicationId.addSelectionListener(new SelectionAdapter() {

                // Rebuilds the version and category lists for the chosen id. The loop matches ids
                // case-insensitively and breaks with idx at the match; for ids A, B, C and a
                // selection of B, idx is 1 and the profile at index 1 is used.
                public void widgetSelected(SelectionEvent event) {
                    applicationVersions.removeAll();
                    appCategories.removeAll();
                    Iterator versionIter;
                    String appId = applicationId.getItem(applicationId.getSelectionIndex());
                    String[] categories = null;
                    ApplicationProfile profile;
                    Iterator iter;
                    Vector applications = appReg.getApplicationList();
                    Vector versions;
                    Vector allCategories;
                    iter = applications.iterator();
                    String[] applicationIDs = new String[applications.size()];
                    int idx = 0;
                    while (iter.hasNext()) {
                        applicationIDs[idx] = ((ApplicationProfile) iter.next()).getApplicationId();
                        if (applicationIDs[idx].equalsIgnoreCase(appId)) {
                            break;
                        }
                        idx++;
                    }
                    profile = (ApplicationProfile) applications.get(idx);
                    versions = profile.getApplicationVersion();
                    if (null != versions && !versions.isEmpty()) {
                        versionIter = versions.iterator();
                        while (versionIter.hasNext()) {
                            applicationVersions.add((String) versionIter.next());
                        }
                        // Defaults to the first version so a version is chosen even if the user
                        // never opens the combo.
                        applicationVersions.select(0);
                    }
                    allCategories = null;
                    ApplicationCategoriesProfile applicationCategories = profile.getCategories();
                    if (null != applicationCategories) {
                        allCategories = applicationCategories.getCategory();
                        if (null != allCategories && !allCategories.isEmpty()) {
                            Iterator it = allCategories.iterator();
                            while (it.hasNext()) {
                                appCategories.add((String) it.next());
                            }
                        }
                    }
                }

            });
            // A programmatic select does not raise a selection event, so the code below repeats
            // the listener's filling for the first application.
            applicationId.select(0);
            applicationVersions.removeAll();
            appCategories.removeAll();
            ApplicationProfile profile;
            profile = (ApplicationProfile) applications.get(0);
            Vector versions = profile.getApplicationVersion();
            if (null != versions && !versions.isEmpty()) {
                iter = versions.iterator();
                while (iter.hasNext()) {
                    applicationVersions.add((String) iter.next());
                }
                applicationVersions.select(0);
            }
            Vector allCategories;
            allCategories = null;
            ApplicationCategoriesProfile applicationCategories = profile.getCategories();
            if (null != applicationCategories) {
                allCategories = applicationCategories.getCategory();
                if (null != allCategories && !allCategories.isEmpty()) {
                    iter = allCategories.iterator();
                    while (iter.hasNext()) {
                        appCategories.add((String) iter.next());
                    }
                }
            }
        }

        addTreeListener(artefactId);
        return parent;
    }

    /**
     * Initializes permissions and updates the fields
     */
    private void init() {
        // Permissions are loaded only when shown; the empty list otherwise keeps permissionList
        // non-null.
        if (displayPermissions) {
            populatePermissions();
        } else {
            permissionList = new ArrayList();
        }
        if (null != selectedIndicesPermissions) {
            listPermission.setSelection(selectedIndicesPermissions);
        }
        update();
    }

    /**
     * Disables publishing when permissions are shown and none are selected; the descriptor and
     * no-descriptor branches apply the same rule. A business object with an empty display name is
     * disabled in every case.
     */
    protected void updatePublishButton() {
        // Guards calls made before the button exists or after the shell is disposed.
        if (butnPublish != null && !butnPublish.isDisposed()) {
            if (descriptor != null) {
                if (displayPermissions == true && listPermission.getSelectionCount() <= 0) {
                    butnPublish.setEnabled(false);
                } else {
                    butnPublish.setEnabled(true);
                }
            } else {
                if (displayPermissions == true && listPermission.getSelectionCount() <= 0) {
                    butnPublish.setEnabled(false);
                } else {
                    butnPublish.setEnabled(true);
                }
            }

            if (null != type && type.equalsIgnoreCase("BO")
                    && (null == textBODisplayName.getText() || textBODisplayName.getText().equals(""))) {
                butnPublish.setEnabled(false);
            }
        }
    }

    private void initializeApplicationFields() {
        // Sends command 179 with an empty data map and keeps element 0 of the list it returns as
        // the application registry.
        CommandHelper cmdHpr = new CommandHelper(179);
        HashMap map = new HashMap();
        cmdHpr.setData(map);
        Object result = MessagingManager.getInstance().executeCommandSync(cmdHpr);
        ArrayList list = result instanceof ArrayList ? (ArrayList) result : null;
        if (null != list && !list.isEmpty()) {
            appReg = (ApplicationArtefactsRegistry) list.get(0);
        }
    }

    /**
     * Copies widget state into fields while the widgets still exist: permissions, application id,
     * version and categories, BO display name, then selected categories.
     */
    private void initData() {
        if (displayPermissions)
            createSelectedPermissionsArray();
        // A selection index of -1 means nothing is selected, which is recorded as null.
        if (applicationId != null && applicationId.getSelectionIndex() != -1)
            appName = applicationId.getItem(applicationId.getSelectionIndex());
        else
            appName = null;
        if (applicationVersions != null && applicationVersions.getSelectionIndex() != -1)
            appVersion = applicationVersions.getItem(applicationVersions.getSelectionIndex());
        else
            appVersion = null;
        if (null != appCategories)
            applicationCategories = appCategories.getSelection();
        if (null != type && type.equalsIgnoreCase("BO")) {
            // Writes the shared static field, so later dialogs prefill with this value.
            boDisplayName = textBODisplayName.getText();
        }
        createSelectedCategoriesArray();
        super.okPressed();
    }

    /**
     * Creates a formatted text control
     * 
     * @param parent the parent of the text control
     * @return newly created text control
     */
    protected Text createText(Composite parent) {
        // Single-line bordered text that fills its grid cell horizontally and is vertically
        // centred.
        Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.CENTER;
        text.setLayoutData(data);
        return text;
    }

    /**
     * List items were added in TreeSet iteration order, so list index i matches element i of
     * toArray; selecting indices 0 and 2 collects the ids of the first and third pairs in that
     * order.
     */
    private void createSelectedPermissionsArray() {
        Object[] sortedPermissionsPairs = sortedPermissionSet.toArray();
        Pair pair;
        permissionIds = new ArrayList();
        int[] indices = listPermission.getSelectionIndices();
        selectedIndicesPermissions = indices;
        for (int i = 0; i < indices.length; i++) {
            pair = (Pair) sortedPermissionsPairs[indices[i]];
            permissionIds.add(pair.id);
        }
    }

    /**
     * Collects the entered data and calls super.okPressed
     */
    protected void okPressed() {
        // initData must run before the dialog closes, because it reads the widgets.
        initData();
        super.okPressed();
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
    }

    /**
     * Populates the permissions ListBox with those stored in the system
     */
    private void populatePermissions() {
        // Command 5 is sent only when no cached result exists; on an exception the error is logged
        // and the list stays null.
        if (null == permissionList) {
            // Retrieve all the permissions from the system and add them to the ListBox
            CommandHelper cmdHpr = new CommandHelper(5);
            try {
                Object returnValue = MessagingManager.getInstance().executeCommandSync(cmdHpr);
                if (null == returnValue) {
                    LOG.info("No Return Value");
                } else {
                    permissionList = (ArrayList) returnValue;
                }
            } catch (Exception e) {
                LOG.error(e.getMessage());
            }
        }
        // A null or empty result leaves both lists empty, so the permission list is shown with no
        // entries.
        if (null == permissionList || permissionList.isEmpty()) {
            permissionIdList = new ArrayList();
            permissionNameList = new ArrayList();
        } else {
            permissionIdList = (ArrayList) permissionList.get(0);
            permissionNameList = (ArrayList) permissionList.get(1); // AuthorityName is
                                                                    // the displayable name
        }
        java.util.List pairs = this.createPairArray(permissionIdList, permissionNameList);
        // The TreeSet orders the pairs by their natural ordering and drops any that compare equal;
        // that order is the order shown in the list.
        sortedPermissionSet = new TreeSet<Object>(pairs);
        Pair pair;
        Iterator iter = sortedPermissionSet.iterator();
        while (iter.hasNext()) {
            pair = (Pair) iter.next();
            listPermission.add(pair.toString());
        }
    }

    /**
     * Each selection event passed to the dialog re-evaluates the publish button.
     */
    public void widgetSelected(SelectionEvent event) {
        updatePublishButton();
    }

    /**
     * Updates the dialog's name, description and shell title
     */
    private void update() {
        // Applies the title stored by setTitle or open; the constructor gave the superclass an
        // empty one.
        getShell().setText(title);
        if (descriptor != null) {
            if (DescriptorPublisher.isAttributeType() == true) {
                // Attribute types show the XSD name and namespace passed to open instead of the
                // descriptor's own properties; an attribute type from no XSD (.atd) has neither.
                textId.setText(xsdName != null ? xsdName : "");
                textDisName.setText(targetNameSpace != null ? targetNameSpace : "");
            } else {
                // Property "300" fills the id field and property "003" the description; a missing
                // description shows as an empty string.
                textId.setText((String) descriptor.getProperty("300"));
                // For Step descriptor, show Name instead of Feature ID.
                if ("Step".equals(type)) {
                    lblName.setText(LABEL_NAME);
                } else {
                    lblName.setText(LABEL_FEATURE_ID);
                }
                textDisName.setText(descriptor.getName());
                String desc = (String) descriptor.getProperty("003");
                textDesc.setText(desc != null ? desc : "");
            }
        }
        updatePublishButton();
    }

    /**
     * Keeps the previous descriptor, artefactId and title; only the type changes.
     */
    public int open(String type) {
        this.type = type;
        return open();
    }

    /**
     * Opens without a descriptor, so no identity fields are shown.
     */
    public int open(String title, String type, String artefactId) {
        this.title = title;
        this.type = type;
        this.artefactId = artefactId;

        return open();
    }

    public int open(Wrapper descriptor, String type, String artefactId) {
        this.descriptor = descriptor;
        this.type = type;
        this.artefactId = artefactId;

        return open();
    }

    /**
     * The XSD name and namespace are used only when DescriptorPublisher reports an attribute type.
     */
    public int open(Wrapper descriptor, String type, String artefactId, String xsdName, String targetNameSpace) {
        this.descriptor = descriptor;
        this.type = type;
        this.artefactId = artefactId;
        this.xsdName = xsdName;
        this.targetNameSpace = targetNameSpace;

        return open();
    }

    /**
     * Null until OK is pressed with permissions displayed.
     */
    public ArrayList getPermissionIds() {
        return permissionIds;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Null until OK is pressed, and null when no application was selected or the registry was
     * empty.
     */
    public String getApplicationId() {
        return appName;
    }

    public String getApplicationVersion() {
        return appVersion;
    }

    public String[] getApplicationCategories() {
        return applicationCategories;
    }

    public String getBODisplayName() {
        return boDisplayName;
    }

    /**
     * @param boDispName
     *            the boDisplayName to set
     */
    public static void setBoDisplayName(String boDispName) {
        // Takes effect for the next dialog area built, since it is read only when the display name
        // field is created.
        boDisplayName = boDispName;
    }

}
