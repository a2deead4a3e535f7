/*
 * A resizable publishing dialog that shows an editable product name, a category tree preselected
 * with the artefact's linked categories and, when a synchronous messaging command returns an
 * application registry, widgets for choosing an application ID, version and categories. Callers
 * must set the id and display name before the dialog area is built, because init() reads them
 * then. Choosing an application ID refills the version combo and category list from that
 * application's profile, and the first application is loaded the same way when the area is
 * created. On OK the chosen values are copied into fields that the getters return after the dialog
 * closes.
 */
package com.fennomex.framework.pde.util;

import com.oblatro.bankfusion.subsystem.messaging.runtime.config.ApplicationArtefactsRegistry;
import com.oblatro.bankfusion.applicationdetail.ApplicationCategoriesProfile;
import com.oblatro.bankfusion.subsystem.messaging.runtime.config.ApplicationProfile;
import com.fennomex.bankfusion.categorisation.CategoryManager;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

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

@SuppressWarnings ( { "all" })
public class PublishArtefactDialog extends AbstractPublishDialog {

	// Product name field; on OK its trimmed text becomes the display name.
	private Text textDisName;

	private String bpId;

	private String bpDisplayName;

	private Combo applicationId;

	private Combo applicationVersions;

	private List appCategories;

	// Stays null when the command yields no non-empty ArrayList, and then the application widgets
	// are never created and stay null.
	private ApplicationArtefactsRegistry appReg;

	private String appName;

	private String applicationVersion;

	private String[] applicationCategories;

	// Set only once the publish button has actually been enabled, so a call made while the button
	// was still null does not stop a later call from enabling it.
	private boolean updateButtonVisited = false;

	private String shellTitle;

	// cvs revision version
	public static final String cvsRevision = "$Revision: 1.9 $"; //$NON-NLS-1$
	static {
		// Registers the revision string with Tracer when the class is loaded.
		Tracer.register(cvsRevision);
	}

	/**
	 * @param applicationId
	 *            the applicationId to set
	 */
	public void setApplicationId(String applicationId) {
		// Whatever is set here is overwritten in okPressed with the combo selection, or with null
		// when there is no combo or no selection.
		appName = applicationId;
	}

	/**
	 * @return the applicationId
	 */
	public String getApplicationId() {
		return appName;
	}

	/**
	 * @return the applicationVersion
	 */
	public String getApplicationVersion() {
		return applicationVersion;
	}

	/**
	 * @param applicationVersion
	 *            the applicationVersion to set
	 */
	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	/**
	 * @return the applicationCategories
	 */
	public String[] getApplicationCategories() {
		return applicationCategories;
	}

	/**
	 * @param applicationCategories
	 *            the applicationCategories to set
	 */
	public void setApplicationCategories(String[] applicationCategories) {
		this.applicationCategories = applicationCategories;
	}

	/**
	 * The constructor.
	 * 
	 * @param parent
	 *            A shell to parent this dialog.
	 * @param shellName
	 *            ShellName.
	 */
	public PublishArtefactDialog(Shell parent, String shellName) {
		super(parent, shellName);
		// Adds SWT.RESIZE to the inherited style so the user can resize the dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// The title is kept and applied to this dialog's own shell when it is created.
		shellTitle = shellName;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Applied only when the shell is created, which is why the title is stored in the
		// constructor.
		newShell.setText(shellTitle);
	}

	/**
	 * createDialogArea.
	 * 
	 * @param parent
	 *            Composite.
	 * @return Control.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		/* Step one content */

		int listRoleWidth = this.convertWidthInCharsToPixels(70);
		int listRoleHeight = this.convertHeightInCharsToPixels(30);

		// The step area is sized in character units, 70 wide by 30 high, so it scales with the
		// dialog font.
		Composite step1 = createComposite(composite, 1, true, false, 1, listRoleWidth, listRoleHeight);

		createLabel(step1, "Product Name:", 1); //$NON-NLS-1$
		textDisName = createText(step1);
		textDisName.addFocusListener(this);

		createLabel(step1, "Categories:", 1); //$NON-NLS-1$

		// treeCategories and treeViewer are inherited fields that the other category helpers also
		// use.
		treeCategories = createTree(step1, (SWT.MULTI | SWT.V_SCROLL | SWT.BORDER), 1);

		// create a selectable TreeViewer on the tree control
		treeViewer = createTreeViewer(treeCategories);
		// Add the actions
		createActions(treeViewer);
		// Add the context menu to the tree viewer
		hookContextMenu(treeViewer);

		((GridLayout) step1.getLayout()).makeColumnsEqualWidth = true;
		// empty spacer label
		createLabel(step1, "", 1); //$NON-NLS-1$

		// Create line separator.
		Label separator = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Spans two columns so the separator crosses the full width of the two-column layout.
		gridData.horizontalSpan = 2;
		separator.setLayoutData(gridData);

		// Must run after textDisName exists, because init writes the display name into it.
		init();

		ArrayList categoryList = CategoryManager.getInstance().getLinkedCategories(artefactId);
		if (categoryList != null && !categoryList.isEmpty()) {
			StructuredSelection structuredSelection = new StructuredSelection(categoryList);
			// Expanding first lets setSelection reveal linked categories that sit inside collapsed
			// branches.
			treeViewer.expandAll();
			treeViewer.setSelection(structuredSelection, true);
		}

		//Application Registry Info
		initializeApplicationFields();
		Vector applications = appReg != null ? appReg.getApplicationList() : null;
		if (applications != null && !applications.isEmpty()) {
			// IDs are copied in registry order, so combo index i matches applications.get(i).
			Iterator iter = applications.iterator();
			String[] applicationIDs = new String[applications.size()];
			int idx = 0;
			while (iter.hasNext()) {
				applicationIDs[idx] = ((ApplicationProfile) iter.next()).getApplicationId();
				idx++;
			}

			createLabel(step1, "Application ID:", 1); //$NON-NLS-1$
			applicationId = createCombo(step1);

			createLabel(step1, "Application Version:", 1); //$NON-NLS-1$
			applicationVersions = createCombo(step1);

			createLabel(step1, "Application Categories:", 1); //$NON-NLS-1$
			appCategories = createList(step1);

			applicationId.setItems(applicationIDs);
			applicationId.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					applicationVersions.removeAll();
					appCategories.removeAll();
					String[] categories = null;

					// The selected ID is looked up again in the registry by a case-insensitive
					// match, and idx stops at the matching position; for [A, B, C] and "b", idx
					// ends at 1.
					String appId = applicationId.getItem(applicationId.getSelectionIndex());
					Vector applications = appReg.getApplicationList();
					Iterator iter = applications.iterator();
					String[] applicationIDs = new String[applications.size()];
					int idx = 0;
					while (iter.hasNext()) {
						applicationIDs[idx] = ((ApplicationProfile) iter.next()).getApplicationId();
						if (applicationIDs[idx].equalsIgnoreCase(appId))
							break;
						idx++;
					}

					ApplicationProfile profile = (ApplicationProfile) applications.get(idx);
					Vector versions = profile.getApplicationVersion();
					if (versions != null && !versions.isEmpty()) {
						Iterator it2 = versions.iterator();
						while (it2.hasNext()) {
							applicationVersions.add((String) it2.next());
						}
					}

					// The first version becomes the default choice.
					applicationVersions.select(0);

					//Application categories
					ApplicationCategoriesProfile applicationCategories = profile.getCategories();
					if (applicationCategories != null && applicationCategories.getCategory() != null) {
						Vector allCategories = applicationCategories.getCategory();
						Iterator it3 = allCategories.iterator();
						while (it3.hasNext()) {
							appCategories.add((String) it3.next());
						}
					}
				}
			});

			// Combo.select does not fire selection events in SWT, so the code below repeats the
			// listener's loading for the first application.
			applicationId.select(0);

			applicationVersions.removeAll();
			appCategories.removeAll();
			ApplicationProfile profile = (ApplicationProfile) applications.get(0);
			Vector versions = profile.getApplicationVersion();
			if (versions != null) {
				Iterator it2 = versions.iterator();
				while (it2.hasNext()) {
					applicationVersions.add((String) it2.next());
				}
			}

			applicationVersions.select(0);

			ApplicationCategoriesProfile applicationCategories = profile.getCategories();
			if (applicationCategories != null && applicationCategories.getCategory() != null) {
				Vector allCategories = applicationCategories.getCategory();
				Iterator it3 = allCategories.iterator();
				while (it3.hasNext()) {
					appCategories.add((String) it3.next());
				}
			}
		}

		// Wires the inherited tree listener for this artefact once the tree and all other widgets
		// exist.
		addTreeListener(artefactId);

		return composite;
	}

	private void initializeApplicationFields() {
		// Builds command 179 with an empty data map and sends it synchronously to the messaging
		// manager.
		CommandHelper cmdHpr = new CommandHelper(179);
		HashMap map = new HashMap();
		cmdHpr.setData(map);

		Object result = MessagingManager.getInstance().executeCommandSync(cmdHpr);
		// Only an ArrayList result is used, and its first element is taken as the registry.
		ArrayList list = result instanceof ArrayList ? (ArrayList) result : null;
		if (list != null && !list.isEmpty()) {
			appReg = (ApplicationArtefactsRegistry) list.get(0);
		}
	}

	/**
	 * Fills the display name field, falling back to the id when the display name is blank.
	 */
	private void init() {
		// A blank name falls back to the id: "  " trims to length 0, so bpId is shown instead.
		if (bpDisplayName.trim().length() < 1)
			bpDisplayName = bpId;

		textDisName.setText(bpDisplayName);

		// Inherited helper that rebuilds the selected-categories array from the tree.
		createSelectedCategoriesArray();

		updatePublishButton();
	}

	/*
	 * This is an overriding method
	 */
	@Override
	protected void okPressed() {

		// With no combo or no selection the application ID becomes null.
		if (applicationId != null && applicationId.getSelectionIndex() != -1)
			appName = applicationId.getItem(applicationId.getSelectionIndex());
		else
			appName = null;

		if (applicationVersions != null && applicationVersions.getSelectionIndex() != -1)
			applicationVersion = applicationVersions.getItem(applicationVersions.getSelectionIndex());
		else
			applicationVersion = null;

		// Without the list, applicationCategories keeps whatever value was set before.
		if (appCategories != null)
			applicationCategories = appCategories.getSelection();

		bpDisplayName = textDisName.getText().trim();
		// Running init again applies the blank-name fallback and recomputes the selected
		// categories before the dialog closes.
		init();

		super.okPressed();
	}

	/**
	 * Enables the publish button the first time it is available.
	 */
	@Override
	protected void updatePublishButton() {
		// butnPublish can still be null when init first runs, so the button is enabled only once
		// it exists.
		if (!updateButtonVisited && butnPublish != null) {
			butnPublish.setEnabled(true);
			updateButtonVisited = true;
		}
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setID(String id) {
		bpId = id;
	}

	/**
	 * @param displayName
	 *            the display name to set
	 */
	public void setDisplayName(String displayName) {
		bpDisplayName = displayName;
	}

	/**
	 * @return the display name
	 */
	public String getDisplayName() {
		return bpDisplayName;
	}

	// Every selection event just rechecks the publish button.
	public void widgetSelected(SelectionEvent e) {
		updatePublishButton();
	}

}
