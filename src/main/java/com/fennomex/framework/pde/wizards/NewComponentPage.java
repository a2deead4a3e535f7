/*
 * Provides a JDT new-type wizard page that builds its generated class from ICodeGenerator objects
 * registered under string keys. Callers register generators with addCodeGenerator before the type
 * is created. When the JDT base class creates the type, it calls createTypeMembers. That method
 * first writes one public no-argument constructor, whose body is super() followed by each
 * generator's constructor code, and then lets each generator add its own members and imports. The
 * superclass shown on the page comes from the stored superClass value, which is pushed into the
 * page when the controls are built.
 */
package com.fennomex.framework.pde.wizards;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.codegenerator.ICodeGenerator;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class NewComponentPage extends NewTypeWizardPage {

    public static final String             cvsRevision = "$Revision: 1.5 $";

    private static final transient Log     logger;

    /**
     * Keyed by the string given to addCodeGenerator. Hashtable enumerates keys in hash order, not
     * insertion order, so generators contribute constructor code and members in an order unrelated
     * to the order they were added.
     */
    private Hashtable<Object,ICodeGenerator>          codeGenerators;

    /**
     * Starts as java.lang.Object. It reaches the page's superclass field only in createControl, so
     * setSuperClass must be called before the controls are built for the value to appear there.
     */
    private String                         superClass;

    static {
        Tracer.register(cvsRevision);
        logger = LogFactory.getLog(NewComponentPage.class.getName());
    }

    public NewComponentPage(IWorkspaceRoot root, String pageName) {
        super(true, pageName);
        codeGenerators = new Hashtable();
        superClass = "java.lang.Object";
    }

    /**
     * Called by the base page while it creates the type. For a type named Foo the method text is
     * "public Foo() { super(); ... }", with each generator's constructor code in between, and the
     * null sibling places it after existing members. Because force is false, an existing Foo()
     * makes createMethod throw, and that CoreException ends the method before any generator adds
     * members.
     */
    protected void createTypeMembers(IType newType, ImportsManager imports, IProgressMonitor monitor) throws CoreException {
        StringBuffer strMet = new StringBuffer();
        strMet.append("\n\t/**");
        strMet.append("\n\t* Constructor for " + this.getTypeName());
        strMet.append("\n\t*/");
        strMet.append("\n\tpublic " + this.getTypeName() + "() {");
        strMet.append("\n\t\tsuper();");

        ICodeGenerator codeGenerator;
        Enumeration enumeration = codeGenerators.keys();
        while (enumeration.hasMoreElements()) {
            codeGenerator = codeGenerators.get(enumeration.nextElement());
            strMet.append(codeGenerator.getConstructorCode());
        }
        strMet.append("\n\t}");
        newType.createMethod(strMet.toString(), null, false, null);
        enumeration = codeGenerators.keys();
        // In this second pass a failure in one generator is shown in a dialog and logged, and the
        // loop goes on with the next generator, so a type can end up with only some generators'
        // members.
        while (enumeration.hasMoreElements()) {
            try {
                codeGenerator = codeGenerators.get(enumeration.nextElement());
                codeGenerator.createTypeMembers(newType, imports);
            } catch (Exception e) {
                MessageDialog.openError(getControl().getShell(), "Create BOS", "Error saving descriptor for BOS "
                        + newType.getElementName());
                logger.error("Error generatin code " + getTypeName(), e);
            }
        }
        // The monitor is optional; a null monitor is simply skipped.
        if (monitor != null) {
            monitor.done();
        }
    }

    /**
     * Seeds the container and package from the current selection. It then shows the more severe of
     * two statuses: the container status, and either the enclosing-type status or the package
     * status, depending on which one the page uses.
     */
    public void init(IStructuredSelection selection) {
        IJavaElement jelem = getInitialJavaElement(selection);
        initContainerPage(jelem);
        initTypePage(jelem);
        IStatus status[] = new IStatus[2];
        status[0] = fContainerStatus;
        status[1] = isEnclosingTypeSelected() ? fEnclosingTypeStatus : fPackageStatus;
        updateStatus(status);
    }

    /**
     * Each JDT create...Controls helper spreads its widgets over the same four columns, so
     * nColumns must match the layout's column count. The call order is the top-to-bottom order on
     * the page.
     */
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        int nColumns = 4;
        GridLayout layout = new GridLayout();
        layout.marginWidth = 4;
        layout.marginHeight = 4;
        layout.numColumns = nColumns;
        composite.setLayout(layout);
        createContainerControls(composite, nColumns);
        createPackageControls(composite, nColumns);
        createEnclosingTypeControls(composite, nColumns);
        createSeparator(composite, nColumns);
        createTypeNameControls(composite, nColumns);
        createModifierControls(composite, nColumns);
        createSuperClassControls(composite, nColumns);
        createSuperInterfacesControls(composite, nColumns);
        createSeparator(composite, nColumns);
        // Pushes the stored superClass into the page's field; false makes the field read-only.
        setSuperClass(superClass, false);
        setControl(composite);
        setFocus();
    }

    public ICodeGenerator getCodeGenerator(String key) {
        return codeGenerators.get(key);
    }

    /**
     * The generator gets the type name as it stands at this call, and later edits to the name
     * field are not passed on. Reusing a key replaces the earlier generator.
     */
    public void addCodeGenerator(String key, ICodeGenerator codeGenerator) {
        codeGenerator.setTypeName(getTypeName());
        codeGenerators.put(key, codeGenerator);
    }

    /**
     * Overrides the base accessor: it returns the stored value, not the text currently in the
     * page's superclass field.
     */
    public String getSuperClass() {
        return superClass;
    }

    public void setSuperClass(String superClass) {
        this.superClass = superClass;
    }
}
