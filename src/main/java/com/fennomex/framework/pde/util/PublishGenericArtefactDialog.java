/*
 * Runs a resizable JFace dialog that collects publishing details for an artefact: a read-only ID,
 * a display name, a description, a type and, when an application registry is returned, an
 * application ID, version and categories. The caller must hand a DialogData to setData before the
 * dialog area is built, because createDialogArea ends in init, which fills the widgets from that
 * object. On OK, a blank ID or display name shows a message and keeps the dialog open. Otherwise
 * initData copies the widget values back into the same DialogData and the dialog closes. The
 * application combos are filled from a registry fetched by a synchronous messaging command, and
 * picking an application ID refills the version combo and the category list.
 */
package com.fennomex.framework.pde.util;

import com.oblatro.bankfusion.subsystem.messaging.runtime.config.ApplicationArtefactsRegistry;
import com.oblatro.bankfusion.applicationdetail.ApplicationCategoriesProfile;
import com.oblatro.bankfusion.subsystem.messaging.runtime.config.ApplicationProfile;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.support.tools.bpd.ArtefactConfigValueObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PublishGenericArtefactDialog extends AbstractPublishDialog {

    /**
     * Shown by okPressed when either the ID or the display name is blank after trimming.
     */
    private static final String DISPLAY_NAME_EMPTY = "Artefact ID or Display Name of the artefact cannot be empty.";
    private Text textDesc;
    private Text textDispName;
    private Text textId;

    private final String title;
    private ComboViewer typesCombo;
    /**
     * Shared input and output: init reads it to fill the widgets, and initData writes the user's
     * choices back into it.
     */
    private DialogData data;
    private final Shell shell;
    private Combo applicationId;
    /**
     * appVersion, applicationCategories and appName are set only by initData, so the getters
     * return null until OK succeeds with a selection.
     */
    private String appVersion;
    private String[] applicationCategories;
    private Combo applicationVersions;
    private List appCategories;
    /**
     * Stays null when the command result is not a non-empty ArrayList, in which case the three
     * application rows are never built.
     */
    private ApplicationArtefactsRegistry appReg;
    private String appName;
    
    /**
     * Keeps the shell so okPressed can parent its message dialog, and adds SWT.RESIZE to the
     * inherited style.
     */
    public PublishGenericArtefactDialog(Shell shell, String title) {

        super(shell, title);
        this.shell = shell;
        this.title = title;
        setShellStyle(getShellStyle() | SWT.RESIZE);

    }

    /**
     * Only ever disables the button, when the type combo has no items or no selection; enabling is
     * left to the selection listener in createComboViewer. The null and disposed check allows
     * calls before the button exists or after the dialog closes.
     */
    @Override
    protected void updatePublishButton() {

        if(butnPublish != null && !butnPublish.isDisposed()) {
            if(typesCombo.getCombo().getItemCount() == 0) {
                butnPublish.setEnabled(false);
            }
            if(typesCombo.getCombo().getSelectionIndex() == -1) {
                butnPublish.setEnabled(false);
            }
        }
    }

    public void widgetSelected(SelectionEvent e) {

        updatePublishButton();

    }

    @Override
    protected void okPressed() {

        // Both fields are trimmed, so a value of "   " has length 0 and is rejected; the early
        // return leaves the dialog open and writes nothing to data.
        if(textId.getText() == null || textId.getText().trim().length() < 1 || textDispName.getText() == null
                || textDispName.getText().trim().length() < 1) {

            new MessageDialog(shell, "Message Details", null, DISPLAY_NAME_EMPTY, MessageDialog.NONE, new String[]{
                    "OK"}, 0).open();

            return;
        }
        // Save the selections made by the user
        initData();

        // Closing disposes the widgets, so initData has to read them before this call.
        super.okPressed();
    }

    @Override
    protected void configureShell(Shell newShell) {

        super.configureShell(newShell);
        newShell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        // Each row is a two-column composite holding a label and its field.
        Composite composite = (Composite) super.createDialogArea(parent);

        Composite composite_1 = createComposite(composite, 2, true, false, 1, SWT.DEFAULT, 25);
        createLabel(composite_1, "Artefact ID	: ", 1);
        textId = createText(composite_1);
        // Raises the limit of 40 that createText sets; the same applies to the other two text
        // fields.
        textId.setTextLimit(255);
        // Disabled because init fills it from data.getResourceId and it is not meant to be edited
        // here.
        textId.setEnabled(false);

        // Grid
        GridData textIdGrid = new GridData(100, 15);
        textIdGrid.horizontalAlignment = SWT.FILL;
        textIdGrid.grabExcessHorizontalSpace = true;
        textIdGrid.verticalAlignment = GridData.CENTER;
        // Replaces the layout data set by createText, narrowing the width hint from 300 to 100.
        textId.setLayoutData(textIdGrid);

        Composite composite_2 = createComposite(composite, 2, true, false, 1, SWT.DEFAULT, 25);
        createLabel(composite_2, "Display Name	: ", 1);
        textDispName = createText(composite_2);
        textDispName.setTextLimit(255);

        Composite composite_4 = createComposite(composite, 2, true, false, 1, SWT.DEFAULT, 25);

        createLabel(composite_4, "Description	: ", 1);
        textDesc = createText(composite_4);
        textDesc.setTextLimit(255);

        Composite composite_3 = createComposite(composite, 2, true, false, 1, SWT.DEFAULT, 25);
        createLabel(composite_3, "Type		: ", 1);
        typesCombo = createComboViewer(composite_3, SWT.READ_ONLY); 
        
        // Must run before the registry is read below, since it is the only place appReg is
        // assigned.
        initializeApplicationFields();
        
        Vector applications = appReg != null ? appReg.getApplicationList() : null;
        if(applications !=null && !applications.isEmpty()){
        
            Iterator iter = applications.iterator();
            // IDs are kept in registry order, so combo index i matches list position i.
            String[] applicationIDs = new String[applications.size()];
            int idx = 0;
            while(iter.hasNext()){
                applicationIDs[idx] = ((ApplicationProfile)iter.next()).getApplicationId();
                idx++;
            }
        
        Composite composite_5 = createComposite(composite, 2, true, false, 1, SWT.DEFAULT, 25);
        createLabel(composite_5, "Application ID     :      ", 1);
        applicationId = createCombo(composite_5);
        Composite composite_6 = createComposite(composite, 2, true, false, 1, SWT.DEFAULT, 25);
        createLabel(composite_6, "Application Version   :", 1);
        applicationVersions = createCombo(composite_6);
        Composite composite_7 = createComposite(composite, 2, true, false, 1, SWT.DEFAULT, 25);
        createLabel(composite_7, "Application Categories:", 1);
        appCategories = createList(composite_7);
        
        applicationId.setItems(applicationIDs);
        applicationId.addSelectionListener(new SelectionAdapter() {
        
            public void widgetSelected(SelectionEvent event) {
        
                // Clears the previous application's versions and categories before refilling them
                // for the new choice.
                applicationVersions.removeAll();
                appCategories.removeAll();
                String appId = applicationId.getItem(applicationId.getSelectionIndex());
                Vector applications = appReg.getApplicationList();
                Iterator applicationsIterator = applications.iterator();

                // Scans for the first profile whose ID matches the selection ignoring case; with
                // IDs [A, B, C] and "b" selected, the loop breaks at idx 1 and profile B is used.
                int idx = 0;
                String[] applicationIDs = new String[applications.size()];
                while(applicationsIterator.hasNext()){
                    applicationIDs[idx] = ((ApplicationProfile)applicationsIterator.next()).getApplicationId();
                    if(applicationIDs[idx].equalsIgnoreCase(appId))
                        break;
                    idx++;
                }
                ApplicationProfile profile = (ApplicationProfile) applications.get(idx);
                addApplicationVersions(profile);
                addApplicationCategories(profile);
            }
        });
        
        // SWT does not send a selection event for a programmatic select, so the first profile's
        // versions and categories are filled by hand here.
        applicationId.select(0);
        applicationVersions.removeAll();
        appCategories.removeAll();
        ApplicationProfile profile = (ApplicationProfile)applications.get(0);
        addApplicationVersions(profile);
        addApplicationCategories(profile);
        }
        // Runs whether or not application rows were built, and it dereferences data, so setData
        // must come first.
        init();
        return composite;

    }

    
    /**
     * Sends command 179 with an empty map and waits for the reply; the first element of an
     * ArrayList result is taken as the registry.
     */
    private void initializeApplicationFields() {

        CommandHelper cmdHpr = new CommandHelper(179);
        HashMap map = new HashMap();
        cmdHpr.setData(map);
        Object result = MessagingManager.getInstance().executeCommandSync(cmdHpr);
        ArrayList list = result instanceof ArrayList ? (ArrayList) result : null;
        if(list!=null && !list.isEmpty())
        appReg = (ApplicationArtefactsRegistry) list.get(0);

    }

    /**
     * Gives every text field a 300-pixel width hint and a 40-character limit, and registers this
     * dialog as its modify listener.
     */
    @Override
    protected Text createText(Composite parent) {

        Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);

        // width hint
        GridData gd = new GridData(300, 15);
        gd.horizontalAlignment = SWT.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = GridData.CENTER;
        text.setLayoutData(gd);
        text.setTextLimit(40);

        text.addModifyListener(this);
        return text;
    }

    /**
     * Elements must be ArtefactConfigValueObject instances, because the label provider casts them
     * in order to show their display names.
     */
    protected ComboViewer createComboViewer(Composite composite_3, int style) {

        ComboViewer combo = new ComboViewer(composite_3, style);
        combo.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {

                // Any non-null selection enables publishing, which makes this the counterpart to
                // the disabling in updatePublishButton.
                if(event.getSelection() != null && butnPublish != null) {

                    butnPublish.setEnabled(true);
                }

            }

        });
        combo.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {

                return super.getText(((ArtefactConfigValueObject) element).getDisplayName());
            }

        });
        // ArrayContentProvider lets init pass the artefact type array straight to setInput.
        combo.setContentProvider(new ArrayContentProvider());

        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = 1;
        gd.verticalAlignment = GridData.CENTER;
        combo.getCombo().setLayoutData(gd);

        return combo;

    }

    private void init() {

        textId.setText(data.getResourceId());
        // A non-null but blank display name falls back to the resource ID, so "" becomes the ID,
        // while null is passed through unchanged.
        if(data.getDisplayName() != null && data.getDisplayName().trim().length() < 1) {

            data.setDisplayName(data.getResourceId());
        }
        textDispName.setText(data.getDisplayName());
        textDesc.setText(data.getDescirption());
        typesCombo.add(data.getArtefactTypes());
        typesCombo.setInput(data.getArtefactTypes());
        if(data.getType() != null) {
            for(int i = 0; i < data.getArtefactTypes().length; i++) {
                ArtefactConfigValueObject obj = (ArtefactConfigValueObject) data.getArtefactTypes()[i];
                // Preselects the first type whose getType equals the stored type, so an existing
                // setting is shown again.
                if(obj.getType().equals(data.getType())) {
                    typesCombo.setSelection(new StructuredSelection(data.getArtefactTypes()[i]));
                    break;
                }
            }

        }

        // When there is exactly one type, it is selected whatever the stored type was.
        if(data.getArtefactTypes().length == 1) {
            typesCombo.setSelection(new StructuredSelection(data.getArtefactTypes()[0]));

        }

        // Disables publishing if no type ended up selected.
        updatePublishButton();

    }

    /**
     * Requires a selected type, because the first selected element is cast and its getType is read
     * without any check.
     */
    private void initData() {

        data.setDisplayName(textDispName.getText());
        data.setDescirption(textDesc.getText());
        data.setType(((ArtefactConfigValueObject) ((IStructuredSelection) typesCombo.getSelection()).getFirstElement())
                .getType());

        // The application values are assigned only when a selection exists, so earlier values are
        // kept otherwise; with no registry all three stay null.
        if(applicationId !=null && applicationId.getSelectionIndex()!=-1)
            appName = applicationId.getItem(applicationId.getSelectionIndex());
        if(applicationVersions !=null && applicationVersions.getSelectionIndex() !=-1)
            appVersion = applicationVersions.getItem(applicationVersions.getSelectionIndex());
        if(appCategories !=null)
            applicationCategories = appCategories.getSelection(); 
        
        data.setApplicationID(appName); 
        data.setApplicationVersion(appVersion); 
        data.setApplicationCategory(applicationCategories);

    }

    @Override
    protected Combo createCombo(Composite composite_2) {

        // Read-only, so the user can only choose among the items that were added with setItems or
        // add.
        Combo text = new Combo(composite_2, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);

        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
        gd.horizontalSpan = 1;
        gd.verticalSpan = 1;
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = GridData.CENTER;
        text.setLayoutData(gd);
        return text;
    }

    @Override
    protected List createList(Composite composite_2) {

        // SWT.MULTI lets several categories be chosen, and the 50-pixel height hint with a
        // vertical scroll bar keeps long lists compact.
        List text = new List(composite_2,SWT.V_SCROLL | SWT.BORDER |SWT.MULTI);

        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
        gd.heightHint = 50;
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = GridData.CENTER;
        text.setLayoutData(gd);
        return text;
    }
    
    
    public DialogData getData() {
    
        return data;
    }

    public void setData(DialogData data) {
    
        this.data = data;
    }

    /**
     * Returns the application ID captured by the last initData call.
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
    
    /**
     * Adds each version string in registry order and selects the first; a null or empty list
     * leaves the combo empty and unselected.
     */
    private void addApplicationVersions(ApplicationProfile profile){
        
        Vector versions = profile.getApplicationVersion();
        if(versions !=null && !versions.isEmpty()){
        Iterator versionIterator = versions.iterator();
        while(versionIterator.hasNext()){
            
            String version = (String) versionIterator.next();
            applicationVersions.add(version);
        }
        applicationVersions.select(0);
        }
    }
    
    /**
     * Categories are added unselected; initData later reads only the ones the user selects, giving
     * an empty array when none are.
     */
    private void addApplicationCategories(ApplicationProfile profile){
    
        ApplicationCategoriesProfile applicationCategories = profile.getCategories();
        if(applicationCategories!=null && applicationCategories.getCategory()!=null && !applicationCategories.getCategory().isEmpty()){
            Vector allCategories = applicationCategories.getCategory();
            Iterator categoryIterator = allCategories.iterator();
            while(categoryIterator.hasNext()){
                
                String category = (String) categoryIterator.next();
                appCategories.add(category);
            }
        }
        
    }

   
    
}
