package com.fennomex.framework.pde.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.fennomex.framework.pde.wizards.NewTFProjectWizard;

/**
 * Runs inside Equinox (see OsgiTestRunner) with a workbench on a display (xvfb-run in CI): the "New
 * BankFusion Project" wizard, in exclusive mode, creates a Java project whose class path holds the
 * environment of ConfigurationManager: the stand-in platform runtime and the plug-in's core classes
 * unzipped into importedjars, and commons-lang through the class path variable.
 */
public class NewProjectWizardTest {
    private static final String NAME = "wizardproject";

    private final List<String> dialogs = new ArrayList<>();

    @Test
    public void exclusiveProjectGetsTheRuntimeEnvironment() throws Throwable {
        Workbench.run(this::runWizard);
        assertTrue(dialogs.isEmpty(), "no dialog was shown: " + dialogs);

        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(NAME);
        assertTrue(project.hasNature("com.fennomex.framework.pde.FennomexProjectNature"), "project nature");
        IJavaProject javaProject = JavaCore.create(project);
        List<String> raw = new ArrayList<>();
        for (IClasspathEntry entry : javaProject.getRawClasspath()) {
            raw.add(entry.getPath().toString());
        }
        assertTrue(raw.contains("/" + NAME + "/importedjars"), "importedjars on the class path: " + raw);
        assertTrue(raw.contains("FENNOMEX_RUNTIME/lib/commons-lang.jar"), "commons-lang entry: " + raw);
        for (IClasspathEntry entry : javaProject.getResolvedClasspath(false)) {
            if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY && entry.getPath().toString().contains("FENNOMEX")) {
                throw new AssertionError("unresolved " + entry);
            }
        }
        // a class of the stand-in runtime, one of the plug-in's core classes, one of commons-lang 2
        IType microFlow = javaProject.findType("com.fennomex.bankfusion.servercommon.microflow.StaticMicroFlow");
        assertNotNull(microFlow, "stand-in runtime class");
        assertEquals("/" + NAME + "/importedjars", microFlow.getPackageFragment().getParent().getPath().toString());
        assertNotNull(javaProject.findType("com.fennomex.bankfusion.core.MetaData"), "core class");
        assertNotNull(javaProject.findType("org.apache.commons.lang.builder.EqualsBuilder"), "commons-lang class");
        assertTrue(!project.getFolder("importedjars/META-INF").exists(), "META-INF of the jars removed");

        // a later session: the runtime folder has moved (a clean start re-extracts it); JDT's initializer of
        // the variable binds it to this start's folder again
        String variable = "FENNOMEX_RUNTIME";
        IPath folder = JavaCore.getClasspathVariable(variable);
        JavaCore.setClasspathVariable(variable, new Path("/no/such/runtime"), null);
        JavaCore.getClasspathVariableInitializer(variable).initialize(variable);
        assertEquals(folder, JavaCore.getClasspathVariable(variable));
    }

    /** As a user does: open the wizard, type the project name, keep "Exclusive", press Finish. */
    private void runWizard() {
        Display display = Display.getCurrent();
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        NewTFProjectWizard wizard = new NewTFProjectWizard();
        wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
        WizardDialog dialog = new WizardDialog(shell, wizard);
        dialog.create();
        // a dialog the wizard leaves open (e.g. an error) is recorded and closed, so the test can't hang
        display.timerExec(120000, () -> {
            for (Shell open : display.getShells()) {
                if (open != shell && open != dialog.getShell() && !open.isDisposed()) {
                    dialogs.add(open.getText());
                    open.close();
                }
            }
        });
        Workbench.find((Composite) wizard.getStartingPage().getControl(), Text.class, null).setText(NAME);
        assertTrue(wizard.canFinish(), "wizard can finish");
        assertTrue(wizard.performFinish(), "performFinish");
        dialog.close();
    }
}
