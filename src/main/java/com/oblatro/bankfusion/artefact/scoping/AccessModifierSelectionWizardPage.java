/*
 * Adds a namespace display and an access-modifier choice below the standard new-file controls. The
 * current namespace is shown in a bold label, and a radio group offers the three modifier
 * constants. A property-change listener copies each new choice into selectedModifier, and the
 * wizard reads it through getSelectedModifier. The page counts as complete as soon as its controls
 * exist and never moves on to a next page.
 */
package com.oblatro.bankfusion.artefact.scoping;

import com.oblatro.bankfusion.common.constant.CommonConstants;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;

import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * Wizard page that shows the current namespace and lets the user select the
 * access modifier with which the artefact will be created.
 */
public class AccessModifierSelectionWizardPage extends WizardNewFileCreationPage {

	/**
	 * Stays private until the user picks another radio button, because the listener fires only on
	 * change.
	 */
	private String selectedModifier = CommonConstants.ACCESS_MODIFIER_PRIVATE;

	public AccessModifierSelectionWizardPage(IStructuredSelection selection, String pageName) {
		super(pageName, selection);
		setTitle("Artefact Scoping Details");
		setDescription("Verify the namespace and select the access modifier with which the artefact will get created.");
	}

    @Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// The scoping controls go below the superclass's file controls, inside the page's control.
		Composite container = new Composite((Composite) getControl(), SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Setting numColumns after setLayout still takes effect because the layout is the same
		// object.
		layout.numColumns = 3;
		layout.verticalSpacing = 4;

		Label label = new Label(container, SWT.NONE);

		label.setText("The artefact will be created in the following namespace:");

		label = new Label(container, SWT.NONE);

		Font f = label.getFont();
		FontData fd = f.getFontData()[0];
		fd.setStyle(SWT.BOLD);
		// The bold font is derived from the label's own font and freed when the label is disposed,
		// since SWT fonts hold OS resources.
		final Font boldFont = new Font(label.getDisplay(), fd);
		label.setFont(boldFont);
		label.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});
		// When there is no current namespace the label is left empty.
		if (BpdesignerPlugin.getCurrentNameSpace() == null) {
			label.setText("");
		}
		else {
			label.setText(BpdesignerPlugin.getCurrentNameSpace());
		}

		// This empty label fills the third cell of the first row in the three-column grid.
		label = new Label(container, SWT.NONE);

		// Each pair uses the constant as both label and value, so the event's new value is the
		// modifier constant itself.
		String[][] radioOptions = {
				{ CommonConstants.ACCESS_MODIFIER_PUBLIC, CommonConstants.ACCESS_MODIFIER_PUBLIC },
				{ CommonConstants.ACCESS_MODIFIER_PROTECTED, CommonConstants.ACCESS_MODIFIER_PROTECTED },
				{ CommonConstants.ACCESS_MODIFIER_PRIVATE, CommonConstants.ACCESS_MODIFIER_PRIVATE } };

		RadioGroupFieldEditor rfe = new RadioGroupFieldEditor("radio", "Select Access Modifier", 1, radioOptions, container, true);
		rfe.loadDefault();
		
		rfe.setPropertyChangeListener(new IPropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent event) {
				selectedModifier = (String)event.getNewValue();
			}

		});
		setPageComplete(true);
	}

    public String getSelectedModifier(){
        return selectedModifier;
    }
    
    @Override
    public boolean canFlipToNextPage() {
	    // Returning false lets the wizard finish from this page.
	    return false;
    }
}
