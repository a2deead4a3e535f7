package com.fennomex.framework.pde.util;

import com.oblatro.bankfusion.common.model.MenuLinkDetailsDT;
import com.oblatro.bankfusion.subsystem.messaging.runtime.config.ApplicationArtefactsRegistry;
import com.oblatro.bankfusion.applicationdetail.ApplicationCategoriesProfile;
import com.oblatro.bankfusion.subsystem.messaging.runtime.config.ApplicationProfile;
import com.fennomex.bankfusion.categorisation.CategoryManager;
import com.fennomex.bankfusion.categorisation.view.ViewLabelProvider;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.MenuDT;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public class PublishBPDialog extends AbstractPublishDialog {

	private ArrayList menuIds; // return selected menu ids
	// for Resource dialog
	private ArrayList menuNameList;
	private ArrayList menuIdList;

	private Button butnBrowse; // Browse button.
	private Text textPath; // Text field to hold the image file path.
	private Text textDesc;
	private Text textDisName;
	private Text textId;

	private String bpId;
	private String bpDisplayName;
	private String bpDesc;
	private String path; // path of icon

	private String appName; // Application Name
	private ArrayList menuList = null; // temp holder of returned list of menu name
	private ArrayList menuListTree; // temp holder of returned list of menu
	private Tree treeMenu; // Tree object

	private Combo applicationId; // application Id combo box
	private String appVersion; // Application Version
	private String[] applicationCategories; // This would be an array of categories

	private Combo applicationVersions; // A combo box for application versions
	private List appCategories; // A list for categories
	private ApplicationArtefactsRegistry appReg;
	private ArrayList applicationsList; // temp holder of returned list of application ids per menu

	private ArrayList menus;

	public static final String cvsRevision = "$Revision: 1.24 $"; //$NON-NLS-1$

	private static final Log LOG;

	static {
		Tracer.register( cvsRevision );
		LOG = LogFactory.getLog(PublishBPDialog.class);
	}

	public PublishBPDialog(Shell shell, String title) {
		super(shell, title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		// row 1:// 1st row displays BP ID, Display Name and Description
		// 2 columns
		Composite compBP;
		compBP = createComposite(composite, 2, true, false, 1, -1, -1);

		// Row 1
		createLabel(compBP, "Id:", 1); //$NON-NLS-1$
		textId = createText(compBP);
		textId.setEnabled(false);

		// Row 2
		createLabel(compBP, "Display Name:", 1); //$NON-NLS-1$
		textDisName = createText(compBP);
		textDisName.addFocusListener(this);

		// Row 3
		createLabel(compBP, "Description:", 1); //$NON-NLS-1$
		textDesc = createText(compBP);
		textDesc.addFocusListener(this);
		textDesc.setEnabled(false);

		int listRoleWidth;
		int listRoleHeight;

		// The menu and category area is sized to 150 average character widths by 30 character
		// heights.
		listRoleWidth = convertWidthInCharsToPixels(150);
		listRoleHeight = convertHeightInCharsToPixels(30);

		// 2 columns
		Composite compList;
		compList = createComposite(composite, 2, true, true, 1, listRoleWidth, listRoleHeight);

		GridLayout compListLayout = (GridLayout) compList.getLayout();
		// Equal columns give the menu tree and the category tree the same width.
		compListLayout.makeColumnsEqualWidth = true;

		// Row 1
		createLabel(compList, "", 3); //$NON-NLS-1$

		// Row 2
		createLabel(compList, "Menu Name:", 1); //$NON-NLS-1$
		createLabel(compList, "Categories:", 1); //$NON-NLS-1$

		treeMenu = createTree(compList, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI, 1);
		treeCategories = createTree(compList, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI, 1);

		// Load the application registry.
		initializeApplicationFields();

		treeViewer = createTreeViewer(treeCategories);
		// sets up the Context menu and hooks the menu to the viewer
		createActions(treeViewer);
		hookContextMenu(treeViewer);

		// Row 3
		createLabel(compList, "", 2); //$NON-NLS-1$
		createLabel(compList, "Icon path:", 2); //$NON-NLS-1$

		// Row 4
		Composite compPath;
		compPath = createComposite(compList, 2, true, false, 2, -1, -1);

		textPath = createText(compPath);
		// Browse button
		butnBrowse = createButton(compPath, "Browse", SWT.PUSH, 1); //$NON-NLS-1$

		// Underline
		Label line = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData ld = new GridData(GridData.FILL_HORIZONTAL);
		ld.horizontalSpan = 2;
		line.setLayoutData(ld);

		// initialize the dialog with existing config values
		init();

		// preselect the categories already linked to this artefact
		ArrayList categoryList = CategoryManager.getInstance().getLinkedCategories( this.artefactId);
		if (categoryList != null && !categoryList.isEmpty()) {

			StructuredSelection structuredSelection = new StructuredSelection(categoryList);
			// Expanding first creates the nested category items, so linked categories below the
			// top level can be selected and revealed.
			treeViewer.expandAll();
			treeViewer.setSelection(structuredSelection, true);

		}

		// create combos
		Vector applications = appReg != null ? appReg.getApplicationList() : null;
		if (applications != null && !applications.isEmpty()) {
			Iterator iter = applications.iterator();
			String[] applicationIDs = new String[applications.size()];
			int idx = 0;
			while (iter.hasNext()) {
				applicationIDs[idx] = ((ApplicationProfile) iter.next()).getApplicationId();
				++idx;
			}
			// These rows are added to compBP after Description, so the two-column grid places them
			// below the earlier rows. They exist only when the registry lists applications, so
			// applicationId can stay null.
			createLabel(compBP, "Application ID:", 1);
			applicationId = createCombo(compBP);
			createLabel(compBP, "Application Version:", 1);
			applicationVersions = createCombo(compBP);
			createLabel(compBP, "Application Categories:", 1);
			appCategories = createList(compBP);

			applicationId.setItems(applicationIDs);
			applicationId.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					applicationVersions.removeAll();
					appCategories.removeAll();
					String[] categories = null;
					ApplicationProfile profile;
					// The loop below matches appId case-insensitively against the same vector, and
					// idx is then used to fetch that profile.
					String appId = applicationId.getItem(applicationId.getSelectionIndex());
					Vector applications = appReg.getApplicationList();
					Iterator iter = applications.iterator();
					String[] applicationIDs = new String[applications.size()];
					int idx = 0;
					// find the profile of the selected application
					while (iter.hasNext()) {
						applicationIDs[idx] = ((ApplicationProfile) iter.next()).getApplicationId();
						if (applicationIDs[idx].equalsIgnoreCase(appId)) break;
						++idx;
					}
					profile = (ApplicationProfile) applications.get(idx);
					Vector versions = profile.getApplicationVersion();
					if (versions != null && !versions.isEmpty()) {
						// add here the versions from the profile
						Iterator it = versions.iterator();
						while (it.hasNext()) {
							applicationVersions.add((String) it.next());
						}
						applicationVersions.select(0);
					}
					ApplicationCategoriesProfile applicationCategories = profile.getCategories();
					if (applicationCategories != null && applicationCategories.getCategory() != null) {
						Vector allCategories = applicationCategories.getCategory();
						Iterator it1 = allCategories.iterator();
						while (it1.hasNext()) {
							appCategories.add((String) it1.next());
						}
					}
					// repopulate the menu tree for the selected application
					menuTreeViewer = createMenuTreeViewer(treeMenu, menuListTree, appId);
				}

			});

			// Combo.select does not send a selection event, so the listener never runs for the
			// default choice. The versions and categories of the first application are filled in
			// directly below.
			applicationId.select(0);
			applicationVersions.removeAll();
			appCategories.removeAll();
			ApplicationProfile profile = (ApplicationProfile) applications.get(0);
			Vector versions = profile.getApplicationVersion();
			if (versions != null && !versions.isEmpty()) {
				// add here the versions from the profile
				Iterator it = versions.iterator();
				while (it.hasNext()) {
					applicationVersions.add((String) it.next());
				}
				applicationVersions.select(0);
			}
			ApplicationCategoriesProfile applicationCategories = profile.getCategories();
			if (applicationCategories != null && applicationCategories.getCategory() != null) {
				Vector allCategories = applicationCategories.getCategory();
				Iterator it1 = allCategories.iterator();
				while (it1.hasNext()) {
					appCategories.add((String) it1.next());
				}
			}
		}

		populateMenuTree();
		menuTreeViewer = createMenuTreeViewer(treeMenu, menus);

		addTreeListener(artefactId);

		return composite;
	}

	/**
	 * Handles the fetching of the various application fields like the ID, Version and the
	 * Application Categories
	 */
	private void initializeApplicationFields() {

		// create the command helper for getting the application
		// information
		CommandHelper cmdHpr = new CommandHelper(179);

		HashMap map = new HashMap();
		cmdHpr.setData(map);

		Object result = MessagingManager.getInstance().executeCommandSync(cmdHpr);
		ArrayList list = result instanceof ArrayList ? (ArrayList) result : null;
		// Extract the application registry from the array
		if (list != null && !list.isEmpty()) {
			// The application registry is the first element of the command result. It is left
			// unset when the result is null or empty.
			appReg = (ApplicationArtefactsRegistry) list.get(0);
		}
	}

	private void init() {
		textId.setText(bpId);
		// Requires setID, setDisplayName and setDescription to have been called before the dialog
		// area is built, since trim() is called here. A blank display name falls back to the id,
		// so an id of "AB" with a display name of "  " shows "AB".
		if (bpDisplayName.trim().length() < 1) {
			bpDisplayName = bpId;
		}
		textDisName.setText(bpDisplayName);
		textDesc.setText(bpDesc);

		// This runs from createDialogArea, before the button bar exists, so updatePublishButton
		// returns early here on its null check.
		updatePublishButton();
	}

	/**
	 * Fetches the menus and menu links and builds the menu hierarchy shown in the menu tree.
	 */
	private void populateMenuTree() {

		HashMap menuMap = new HashMap();
		HashMap menuLinkMap = null;
		Set menuIdSet = new HashSet();

		// menuList is kept after the first successful fetch, so reopening the tree reuses it and
		// skips both commands.
		if (menuList == null) {
			// create the command helpers for getting the menu list and the menu links
			CommandHelper cmdHpr = new CommandHelper(4);
			CommandHelper getMenuLinkCommand = new CommandHelper(75);
			menuListTree = new ArrayList();
			try {
				Object returnValue = MessagingManager.getInstance().executeCommandSync(cmdHpr);
				Object menuLinkObject = MessagingManager.getInstance().executeCommandSync(getMenuLinkCommand);
				// If the link fetch fails, menuLinkMap stays null and menuIdSet stays empty. Every
				// menu then becomes top-level and the link loop below never runs.
				if (menuLinkObject instanceof BankFusionException) {
					BankFusionException bfee = (BankFusionException) menuLinkObject;
					if (bfee.getMessageNumber() == 10500004)
						MessageDialog.openError(getShell(), "Menu List",
								"Error getting the list of Menus: MenuLink may not have been published yet.");
					else {
						MessageDialog.openError(getShell(), "Menu List",
								"Error getting the list of Menus:" + bfee.getMessage());
					}
				}
				else {
					menuLinkMap = (HashMap) menuLinkObject;
					// menuIdSet holds the ids of menus that have link entries.
					menuIdSet = menuLinkMap.keySet();
				}
				if (returnValue != null) {
					if (returnValue instanceof BankFusionException) {
						BankFusionException bfee = (BankFusionException) returnValue;
						MessageDialog.openError(getShell(), "Menu List",
								"Error getting the list of Menus:" + bfee.getMessage());
					}
					else {
						menuList = (ArrayList) returnValue;
					}
				}
			}
			catch (BankFusionException bfe) {
				LOG.error(bfe.getMessage());
			}
		}
		if (menuList != null && !menuList.isEmpty()) {
			// menuList holds three parallel lists: ids at 0, names at 1 and application ids at 2.
			menuIdList = (ArrayList) menuList.get(0);
			menuNameList = (ArrayList) menuList.get(1);
			applicationsList = (ArrayList) menuList.get(2);
		}
		else {
			menuIdList = new ArrayList();
			menuNameList = new ArrayList();
		}

		Collection pairs = createPairArray(menuIdList, menuNameList);
		ArrayList list = new ArrayList(pairs);
		for (int i = 0; i < list.size(); i++) {

			Pair pair = (Pair) list.get(i);
			MenuDT menuDetails = new MenuDT((String) pair.id, pair.name);
			// applicationsList is read at the pair index i, so the pairs must keep the order of
			// menuIdList for each menu to get its own application id.
			menuDetails.setApplicationId((String) applicationsList.get(i));
			menuMap.put(pair.id, menuDetails);
			// Menus with no link entry go straight to the top level of the tree.
			if (!menuIdSet.contains(pair.id)) {
				menuListTree.add(menuDetails);
			}
		}
		Iterator menuIdIter = menuIdSet.iterator();
		String menuId = null;
		MenuLinkDetailsDT menuLinkDetails = null;
		MenuDT menu = null;
		MenuDT parentMenu = null;
		while (menuIdIter.hasNext()) {
			menuId = (String) menuIdIter.next();
			Iterator parentMenuIds = ((ArrayList) menuLinkMap.get(menuId)).iterator();
			menu = (MenuDT) menuMap.get(menuId);
			// A menu linked under several parents is added as a child of each of them.
			while (parentMenuIds.hasNext()) {
				menuLinkDetails = (MenuLinkDetailsDT) parentMenuIds.next();
				if (!menuLinkDetails.getParentId().equals("-1")) {
					parentMenu = (MenuDT) menuMap.get(menuLinkDetails.getParentId());
					if (parentMenu != null)
						parentMenu.addChildMenu(menu);
					else if (parentMenu == null) {
						LOG.error("Parent Menu of " + menu + " doesnot exist ");
					}
				}
				else {
					// a parent id of "-1" marks a top-level menu
					if (!menuListTree.contains(menu)) {
						menuListTree.add(menu);
					}
				}
			}
		}
		menus = new ArrayList();

		// This orders the top-level menus by menuNameList, matching names case-insensitively and
		// taking the first match. If two names are equal ignoring case, the first matching menu is
		// added for both.
		for (int k = 0; k < menuNameList.size(); k++) {
			for (int j = 0; j < menuListTree.size(); j++) {
				if (((String) menuNameList.get(k)).equalsIgnoreCase(((MenuDT) menuListTree.get(j)).getName())) {
					menus.add(menuListTree.get(j));
					break;
				}
			}
		}

	}

	/**
	 * Creates a button widget with the given name. Action listener is attached to this class.
	 * 
	 * @param group
	 *            parent Composite for this button.
	 * @param name
	 *            label of the button.
	 * @return Button object.
	 */
	private Button createButton(Composite group, String name, int swtStyle, int numOfColumns) {
		Button butnCtrl = new Button(group, swtStyle);
		butnCtrl.setText(name);
		butnCtrl.addSelectionListener(this);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = numOfColumns;

		// Sets the button size
		int butnWidth = convertWidthInCharsToPixels(16);
		int butnHeight = convertWidthInCharsToPixels(4);
		data.widthHint = butnWidth;
		data.heightHint = butnHeight;

		butnCtrl.setLayoutData(data);
		return butnCtrl;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Publish Micro-flow"); //$NON-NLS-1$
	}

	public void setID(String id) {
		this.bpId = id;
	}

	public void setDisplayName(String displayName) {
		this.bpDisplayName = displayName;
	}

	public void setDescription(String description) {
		this.bpDesc = description;
	}

	@Override
	protected void updatePublishButton() {
		// The publish button is created after the dialog area, so this method can run before it
		// exists or after it is disposed.
		if (butnPublish == null || butnPublish.isDisposed()) {
			return;
		}
		// Publishing needs a non-blank id and display name. The description and icon path may be
		// empty.
		if ( (textId.getText().trim().length() > 0) && (textDisName.getText().trim().length() > 0)) {
			butnPublish.setEnabled(true);
		}
		else {
			butnPublish.setEnabled(false);
		}

	}

	private void initData() {
		this.bpId = textId.getText();
		this.bpDisplayName = textDisName.getText();
		this.bpDesc = textDesc.getText();
		this.path = textPath.getText();

		// Get the selected Application Name
		if (applicationId != null && applicationId.getSelectionIndex() != -1) {
			appName = applicationId.getItem(applicationId.getSelectionIndex());
		}
		else {
			appName = null;
		}

		// Get the Selected Application Verison
		if (applicationVersions != null && applicationVersions.getSelectionIndex() != -1) {
			this.appVersion = applicationVersions.getItem(applicationVersions.getSelectionIndex());
		}
		else {
			appVersion = null;
		}

		// Get the selected Application Categories if any
		if (appCategories != null) {
			applicationCategories = appCategories.getSelection();
		}

		createSelectedMenuArray();
		createSelectedCategoriesArray();

		super.okPressed();
	}

	/**
	 * Create menu selection array
	 */
	protected void createSelectedMenuArray() {
		menuIds = new ArrayList();
		// Every selected item must carry a MenuDT as its data, and its id is stored as a string.
		TreeItem[] treeItems = treeMenu.getSelection();
		for (int i = 0; i < treeItems.length; i++) {
			menuIds.add( String.valueOf( ( (MenuDT) treeItems[i].getData()).getId()));
		}
	}

	/**
	 * Browse the file path.
	 */
	private void browse() {

		FileDialog dialog = new FileDialog(getShell());
		dialog.setText("Select an image file");

		String selectedFile = dialog.open();

		// A cancelled file dialog returns null, which leaves the current path unchanged.
		if (selectedFile != null) {
			textPath.setText(selectedFile);
		}
	}

	/**
	 * Handles selection events from the dialog's buttons.
	 */
	public void widgetSelected(SelectionEvent se) {
		Widget w = se.widget;

		if (w.equals(butnBrowse)) {
			browse();
		}

		// Any button event re-checks whether publishing is allowed, including events from buttons
		// other than Browse.
		updatePublishButton();
	}

	public String getDescription() {
		return this.bpDesc;
	}

	public String getDisplayName() {
		return this.bpDisplayName;
	}

	public String getID() {
		return this.bpId;
	}

	public ArrayList getMenuId() {

		return menuIds;
	}

	public String getIconFile() {
		return this.path;
	}

	@Override
	protected void okPressed() {
		initData();
	}

	/**
	 * 
	 * @return the selected application id
	 */
	public String getApplicationId() {
		return this.appName;
	}

	/**
	 * 
	 * @return the application version
	 */
	public String getApplicationVersion() {
		return this.appVersion;
	}

	/**
	 * 
	 * @return the array of application categories.
	 */
	public String[] getApplicationCategories() {
		return applicationCategories;
	}

	/**
	 * Create a tree viewer for the given menus.
	 * 
	 * @param tree :
	 *            The tree in which data has to be created.
	 * @param menuTreeList:
	 *            Data that has to be displayed in the tree view.
	 * @return TreeViewer: Returns the tree view model object created from the data in the tree viewer.
	 */
	protected TreeViewer createMenuTreeViewer(Tree tree, ArrayList menuTreeList, String applicationId) {
		menuTreeViewer = new TreeViewer(tree);
		ArrayList temp = new ArrayList();
		// The provider gets its own copy of the list, so later adds to menuTreeList do not change
		// what this viewer shows. It holds the menus of the given application alone.
		for (int i = 0; i < menuTreeList.size(); i++) {
			if (applicationId.equalsIgnoreCase(((MenuDT) menuTreeList.get(i)).getApplicationId())) {
				temp.add(menuTreeList.get(i));
			}
		}

		MenuViewContentProvider provider = new MenuViewContentProvider();
		provider.setMenuList(temp);
		menuTreeViewer.setContentProvider(provider);
		ViewLabelProvider labelProvider = new ViewLabelProvider();
		menuTreeViewer.setLabelProvider(labelProvider);
		menuTreeViewer.setInput(this);
		return menuTreeViewer;
	}
}
