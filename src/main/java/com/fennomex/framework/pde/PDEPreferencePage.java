/*
 * Workbench preference page where the user picks a Java project for generated code, a project for
 * referenced classes, and eight target packages. All of them are stored as strings in the plugin's
 * preference store under the public key constants. createContents lays out label/combo pairs, and
 * initializeValues then loads the saved values. The package combos are filled from the chosen
 * code-generation project, and picking another project in that combo refills them through
 * widgetSelected. performOk writes every combo back and saves the plugin preferences, while
 * performDefaults reloads the store's default strings.
 */
package com.fennomex.framework.pde;

import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PDEPreferencePage extends PreferencePage 
implements IWorkbenchPreferencePage, SelectionListener, ModifyListener{
    
    public static final String cvsRevision = "$Revision: 1.10 $";
    static {Tracer.register(cvsRevision);}

    /**
     * Only this combo gets a selection listener; the package combos and the referenced-classes
     * combo take their item lists from its text.
     */
    private Combo comboCodeGenProject;
	private Combo comboMFPkg;
	private Combo comboProdPkg;
	private Combo comboStepPkg;
	private Combo comboFeaturePkg;
	private Combo comboFilterPkg;
	private Combo comboExpressionPkg;	
	private Combo comboBOPkg;
	private Combo comboRefClassesProject;
	private Combo comboRulePkg;
    
    
    /**
     * Preference keys, each tied to one combo; storeValues, initializeValues and
     * initializeDefaults must use the same key for the same combo, or saved values would load into
     * the wrong field.
     */
    public static final String CODE_GEN_PKG_MF = "CODE_GEN_PKG_MF";
    public static final String CODE_GEN_PKG_PRODUCT = "CODE_GEN_PKG_PRODUCT";
    public static final String CODE_GEN_PROJECT = "CODE_GEN_PROJECT";
    public static final String CODE_GEN_PKG_BO = "CODE_GEN_PKG_BO";
    public static final String REF_CLASSES_PROJECT = "REF_CLASSES_PROJECT";
    public static final String CODE_GEN_PKG_STEP = "CODE_GEN_PKG_STEP";
    public static final String CODE_GEN_PKG_FEATURE = "CODE_GEN_PKG_FEATURE";
    public static final String CODE_GEN_PKG_FILTER = "CODE_GEN_PKG_FILTER";
    public static final String CODE_GEN_PKG_EXPRESSION = "CODE_GEN_PKG_EXPRESSION";
    public static final String CODE_GEN_PKG_RULE = "CODE_GEN_PKG_RULE";
	
	/**
	 * Zero margins keep the page content flush with the page edges; FILL alignment lets the grid
	 * stretch in both directions inside the parent.
	 */
	private Composite createComposite(Composite parent, int numColumns) {
		Composite composite = new Composite(parent, SWT.NULL);

		//GridLayout
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = numColumns;
		composite.setLayout(layout);

		//GridData
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		return composite;
	}	
	
	/**
	 * Read-only, so the user can only choose from the item list. grabExcessHorizontalSpace gives
	 * the combo the width left over after the label column, so every combo lines up.
	 */
	private Combo createComboField(Composite parent, String[] list) {	
		Combo fPropProjList;

		fPropProjList = new Combo(parent, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		fPropProjList.setEnabled(true);
		fPropProjList.setItems(list);
		
		

		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessVerticalSpace = false;
		fPropProjList.setLayoutData(data);

		return fPropProjList;
	}
	

	protected Control createContents(Composite parent) {

				
		
		// Two columns: a label in the first and its combo in the second. Labels spanning 2 take a
		// full row as section headings.
		Composite composite_conf = createComposite(parent, 2);
		
		createLabel(composite_conf, "Select projects for:", 2);
		
		createLabel(composite_conf, "Code generation", 1);
		
		// Only the project combo starts with items; the others start empty until initializeValues
		// or a project selection fills them.
		comboCodeGenProject = createComboField(composite_conf, getJavaProjects());
		
		comboCodeGenProject.addSelectionListener(this);
		
		createLabel(composite_conf, "Referenced Classes", 1);
		comboRefClassesProject = createComboField(composite_conf, new String [0]);
		
		// An invisible label spanning both columns produces a blank row between the two sections.
		createEmptySpace(composite_conf, 2);
		
		createLabel(composite_conf, "Select code generation packages for:", 2);
		
		createLabel(composite_conf, "Microflows", 1);
		comboMFPkg = createComboField(composite_conf, new String [0]);
		
		createLabel(composite_conf, "Products", 1);
		comboProdPkg = createComboField(composite_conf, new String [0]);
		
		createLabel(composite_conf, "Business Objects", 1);
		comboBOPkg = createComboField(composite_conf, new String [0]);
			
		createLabel(composite_conf, "Activity Steps", 1);
		comboStepPkg = createComboField(composite_conf, new String [0]);
		
		createLabel(composite_conf, "Features", 1);
		comboFeaturePkg = createComboField(composite_conf, new String [0]);

		createLabel(composite_conf, "Filters", 1);
		comboFilterPkg = createComboField(composite_conf, new String [0]);
		
		createLabel(composite_conf, "Expressions", 1);
		comboExpressionPkg = createComboField(composite_conf, new String [0]);

		createLabel(composite_conf, "Rules", 1);
		comboRulePkg = createComboField(composite_conf, new String [0]);

		// Must run after every combo exists, since it sets text and items on each of them.
		initializeValues();
		
		return new Composite(parent, SWT.NONE);
	}

	private void createEmptySpace(Composite parent, int colSpan) {
		Label l = new Label(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalSpan = colSpan;
		l.setLayoutData(gd);
		l.setVisible(false);
	}	
	
	private Label createLabel(Composite parent, String text, int colSpan) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(text);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = colSpan;
		label.setLayoutData(data);
		return label;
	}

	/**
	 * PreferencePage calls this when no store has been set, so the page reads from and writes to
	 * the plugin's own store.
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		return FennomexPDEPlugin.getDefault().getPreferenceStore();
	}


	/**
	 * The page needs nothing from the workbench.
	 */
	public void init(IWorkbench workbench) {
		
	}
	/**
	 * Shows each key's default string without writing it; the store changes only if the user then
	 * presses OK. The package item lists are not refilled here.
	 */
	private void initializeDefaults() {
		IPreferenceStore store = getPreferenceStore();
		comboCodeGenProject.setText(store.getDefaultString(CODE_GEN_PROJECT));
		comboMFPkg.setText(store.getDefaultString(CODE_GEN_PKG_MF));
		comboProdPkg.setText(store.getDefaultString(CODE_GEN_PKG_PRODUCT));
		comboStepPkg.setText(store.getDefaultString(CODE_GEN_PKG_STEP));
		comboFeaturePkg.setText(store.getDefaultString(CODE_GEN_PKG_FEATURE));
		comboFilterPkg.setText(store.getDefaultString(CODE_GEN_PKG_FILTER));
		comboExpressionPkg.setText(store.getDefaultString(CODE_GEN_PKG_EXPRESSION));		
		comboBOPkg.setText(store.getDefaultString(CODE_GEN_PKG_BO));
		comboBOPkg.setText(store.getDefaultString(CODE_GEN_PKG_BO));	
		comboRefClassesProject.setText(store.getDefaultString(REF_CLASSES_PROJECT));		
		comboRulePkg.setText(store.getDefaultString(CODE_GEN_PKG_RULE));
	}
	private void initializeValues() {
		IPreferenceStore store = getPreferenceStore();
		comboCodeGenProject.setText(store.getString(CODE_GEN_PROJECT));
		// Package lookup runs only when the project name is not blank. For example, a stored ""
		// leaves all package combos and the referenced-classes combo without items. A stored
		// "proj" fills each of them with proj's packages.
		if (comboCodeGenProject.getText().trim().length() != 0) {
			// getPackages is called once per combo; each call is a separate query that returns the
			// same list.
			comboMFPkg.setItems(getPackages(comboCodeGenProject.getText()));
			comboProdPkg.setItems(getPackages(comboCodeGenProject.getText()));
			comboStepPkg.setItems(getPackages(comboCodeGenProject.getText()));
			comboFeaturePkg.setItems(getPackages(comboCodeGenProject.getText()));
			comboFilterPkg.setItems(getPackages(comboCodeGenProject.getText()));
			comboExpressionPkg.setItems(getPackages(comboCodeGenProject.getText()));
			comboBOPkg.setItems(getPackages(comboCodeGenProject.getText()));
			comboRulePkg.setItems(getPackages(comboCodeGenProject.getText()));
			comboRefClassesProject.setItems(getJavaProjects());
		} 
		// The stored texts are applied after the item lists, so each combo already holds its
		// choices when its text is set. This happens whether or not a project was found.
		comboMFPkg.setText(store.getString(CODE_GEN_PKG_MF));
		comboProdPkg.setText(store.getString(CODE_GEN_PKG_PRODUCT));
		comboStepPkg.setText(store.getString(CODE_GEN_PKG_STEP));
		comboFeaturePkg.setText(store.getString(CODE_GEN_PKG_FEATURE));
		comboFilterPkg.setText(store.getString(CODE_GEN_PKG_FILTER));
		comboExpressionPkg.setText(store.getString(CODE_GEN_PKG_EXPRESSION));
		comboBOPkg.setText(store.getString(CODE_GEN_PKG_BO));
		comboRulePkg.setText(store.getString(CODE_GEN_PKG_RULE));
		comboRefClassesProject.setText(store.getString(REF_CLASSES_PROJECT));
	}

	public void modifyText(ModifyEvent event) {	
	}
	/**
	 * Lets the superclass reset first, then shows the store defaults in the combos.
	 */
	protected void performDefaults() {
		super.performDefaults();
		initializeDefaults();
	}
	
	/**
	 * The values are first copied into the store and then saved to disk. Returning true lets the
	 * preference dialog close.
	 */
	public boolean performOk() {		
		storeValues();
		FennomexPDEPlugin.getDefault().savePluginPreferences();
		return true;
	}
	
	private void storeValues() {
		IPreferenceStore store = getPreferenceStore();
		// Each combo's text is written as-is, so an unset combo stores "".
		store.setValue(CODE_GEN_PROJECT, comboCodeGenProject.getText());
		store.setValue(CODE_GEN_PKG_MF, comboMFPkg.getText());
		store.setValue(CODE_GEN_PKG_PRODUCT, comboProdPkg.getText());
		store.setValue(CODE_GEN_PKG_STEP, comboStepPkg.getText());
		store.setValue(CODE_GEN_PKG_FEATURE, comboFeaturePkg.getText());
		store.setValue(CODE_GEN_PKG_FILTER, comboFilterPkg.getText());	
		store.setValue(CODE_GEN_PKG_EXPRESSION, comboExpressionPkg.getText());			
		store.setValue(CODE_GEN_PKG_BO, comboBOPkg.getText());
		store.setValue(CODE_GEN_PKG_RULE, comboRulePkg.getText());
		store.setValue(REF_CLASSES_PROJECT, comboRefClassesProject.getText());
	}
	public void widgetDefaultSelected(SelectionEvent event) {
	}
	/**
	 * Only the code-generation project combo triggers a refresh. Each package combo's items are
	 * replaced by the packages of the newly chosen project, and the referenced-classes combo gets
	 * the current list of Java projects.
	 */
	public void widgetSelected(SelectionEvent event) {
		if (event.widget == comboCodeGenProject) {
			comboMFPkg.setItems(getPackages(comboCodeGenProject.getText()));
			comboProdPkg.setItems(getPackages(comboCodeGenProject.getText()));
			comboStepPkg.setItems(getPackages(comboCodeGenProject.getText()));
			comboFeaturePkg.setItems(getPackages(comboCodeGenProject.getText()));
			comboFilterPkg.setItems(getPackages(comboCodeGenProject.getText()));
			comboExpressionPkg.setItems(getPackages(comboCodeGenProject.getText()));
			comboBOPkg.setItems(getPackages(comboCodeGenProject.getText()));
			comboRulePkg.setItems(getPackages(comboCodeGenProject.getText()));
			comboRefClassesProject.setItems(getJavaProjects());			
		}
	}
	
	// Method to get Java Projects from the current WorkSpace
	public static String[] getJavaProjects() {
		// The workspace root lists closed projects too; they are filtered out below.
		IProject[] resProj = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		ArrayList projects = new ArrayList();
		for (int i = 0; i < resProj.length; i++) {
			//Ignore the closed project before trying to access its nature
			IProject proj = resProj[i];
			// A closed project's nature cannot be read, so it is skipped before getNature is
			// called.
			if(!proj.isOpen())
				continue;
			else {    		    		 
				try {
					// getNature returns null when the project is not a Java project, so only
					// projects with the Java nature are added. A CoreException skips just that
					// project, and the loop goes on.
					if (proj.getNature("org.eclipse.jdt.core.javanature") != null)
						projects.add(proj.getName());
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
	// Names follow workspace order; with no open Java projects the result is an empty array.
	return (String[])projects.toArray(new String[projects.size()]);
	}
    
	public static String[] getPackages(String projectName) {
		// getProject returns a handle even for a name with no matching project. In that case
		// getPackageFragments throws JavaModelException, which is caught below.
		IJavaProject javaProject = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));			
		ArrayList pkgsal = new ArrayList();	
		try {	
			IPackageFragment[] pkgs = javaProject.getPackageFragments();
			// A zero-length element name is the default package, so it is excluded. For example,
			// fragments "" and "com.x", both backed by resources, yield ["com.x"].
			for(int i=0; i<pkgs.length; i++) {
				// Checking this condition to add only those packages which exist in the File System (may be there are 
				// some packages in .classpath which do not exist in the file system 
				if(pkgs[i].getCorrespondingResource() != null && pkgs[i].getElementName().length() != 0)
					pkgsal.add(pkgs[i].getElementName());		
			}
		} catch (JavaModelException e) {
			// On failure the method returns whatever was collected before the exception, possibly
			// an empty array, so callers never get null.
			e.printStackTrace();
		}
		return (String[])pkgsal.toArray(new String[pkgsal.size()]);
	}    


}
