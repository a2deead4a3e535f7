/*
 * Exercises the BankFusion view's tools end to end in a running workbench: the project and
 * component wizards, the component tree view, the fatom tester launch, publishing, microflow
 * launch and the scoping wizard page. Tests share one lazily created project through project(),
 * whose first call makes it with the Echo fatom. Later sources go through write(), which builds
 * and fails on any error marker. Wizards open through open(), which keeps closing other visible
 * child shells and recording their titles in dialogs, so finish() can fail when a wizard raised an
 * error dialog. Slow effects such as tree updates and launched processes are polled up to a
 * deadline.
 */
package com.fennomex.framework.pde.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.jar.JarFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.fennomex.framework.pde.actions.LaunchBPDAction;
import com.fennomex.framework.pde.actions.PublishTFSComponent;
import com.fennomex.framework.pde.actions.TestTFSComponent;
import com.fennomex.framework.pde.util.AttributeWrapper;
import com.fennomex.framework.pde.util.EnvConfigurationManager;
import com.fennomex.framework.pde.views.TFSComponentViewer;
import com.fennomex.framework.pde.wizards.NewBOSWizard;
import com.fennomex.framework.pde.wizards.NewComponentPage;
import com.fennomex.framework.pde.wizards.NewComponentWizard;
import com.fennomex.framework.pde.wizards.NewFatomWizard;
import com.fennomex.framework.pde.wizards.TagsPage;
import com.oblatro.bankfusion.artefact.scoping.AccessModifierSelectionWizardPage;

/**
 * The BankFusion view's component tools on BankFusion projects that the "New BankFusion Project"
 * wizard makes in exclusive mode, as a user does: each has its own copy of the platform runtime.
 */
public class ComponentToolsTest {
    /**
     * Fatom source template in which both %s and %<s take the one class-name argument.
     * getInputTags prints "tags of <name> read", so the tester test can see in the process output
     * that the tags were built.
     */
    private static final String FATOM = "package comp;\nimport java.util.Hashtable;\n"
            + "public class %s extends com.fennomex.bankfusion.core.Fatom {\n"
            + "  public Hashtable getInputTags() { System.out.println(\"tags of %<s read\"); return super.getInputTags(); }\n"
            + "  public void process(Hashtable parameters) {}\n}\n";

    /**
     * Cached for every test in the class; it is null until project() first runs.
     */
    private static IJavaProject project;

    /**
     * Id of the perspective active right after the project wizard finished, captured before the
     * switch to the resource perspective. Every newProject call overwrites it, including the one
     * for othertools.
     */
    private static String perspective;

    /** The BankFusion project "comptools" with the fatom comp.Echo, made once. */
    private static IJavaProject project() throws Exception {
        if (project == null) {
            project = newProject("comptools");
            // Echo is the fatom that the tester and publish tests use as comp.Echo.
            write(project, "comp/Echo.java", String.format(FATOM, "Echo"));
        }
        return project;
    }

    /** Runs "New BankFusion Project" as the New wizard dialog creates it, with its perspective switch allowed. */
    private static IJavaProject newProject(String name) throws Exception {
        // Set to always so the wizard switches perspective without asking; the setting is removed
        // again after the run.
        InstanceScope.INSTANCE.getNode("org.eclipse.ui.ide").put("SWITCH_PERSPECTIVE_ON_PROJECT_CREATION", "always");
        Workbench.run(() -> {
            try {
                IWorkbenchWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry()
                        .findWizard("com.fennomex.framework.pde.wizards.NewTFProjectWizard").createWizard();
                wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
                WizardDialog dialog = open(wizard);
                // The project name is typed into the Text that Workbench.find returns from the
                // starting page.
                Workbench.find((Composite) wizard.getStartingPage().getControl(), Text.class, null).setText(name);
                // performFinish is called directly rather than through the dialog's Finish button.
                assertTrue(wizard.performFinish(), "performFinish");
                dialog.close();
                perspective = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId();
                // Switching back to the resource perspective means later tests do not depend on
                // the perspective the wizard chose.
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().setPerspective(
                        PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("org.eclipse.ui.resourcePerspective"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        InstanceScope.INSTANCE.getNode("org.eclipse.ui.ide").remove("SWITCH_PERSPECTIVE_ON_PROJECT_CREATION");
        return JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(name));
    }

    /** Writes a source file into the project's src folder and builds the project. */
    private static IFile write(IJavaProject javaProject, String path, String source) throws Exception {
        // Paths are relative to src, e.g. comp/Echo.java becomes src/comp/Echo.java. Only the
        // direct parent folder is created, and IFile.create fails if the file already exists.
        IFile file = javaProject.getProject().getFile("src/" + path);
        if (!file.getParent().exists()) {
            ((org.eclipse.core.resources.IFolder) file.getParent()).create(true, true, null);
        }
        file.create(new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)), true, null);
        build(javaProject);
        return file;
    }

    private static void build(IJavaProject javaProject) throws Exception {
        // Waiting for the auto-build first keeps the explicit build from running alongside it, so
        // the markers read below come from a finished build.
        Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
        javaProject.getProject().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
        List<String> errors = new ArrayList<>();
        // Every problem marker type is checked here, not only Java ones.
        for (IMarker marker : javaProject.getProject().findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE)) {
            if (marker.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR) {
                errors.add(marker.getResource().getName() + ": " + marker.getAttribute(IMarker.MESSAGE, ""));
            }
        }
        assertTrue(errors.isEmpty(), "compile errors: " + errors);
    }

    /**
     * Titles of the shells closed by closeOthers. The list is shared by all tests and only ever
     * added to; copy-on-write lets it be read while timer callbacks add to it.
     */
    private static final List<String> dialogs = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Creates the wizard's dialog; while it is open any other dialog (e.g. an error) is recorded and closed. */
    private static WizardDialog open(IWizard wizard) {
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
        // create() builds the shell and pages without the blocking open(), so the caller can drive
        // the pages and close the dialog itself.
        dialog.create();
        closeOthers(dialog.getShell());
        return dialog;
    }

    /**
     * Every 500 ms on the display thread, closes each visible shell that has a parent and is not
     * the wizard's own, then schedules itself again until the wizard shell is disposed. Top-level
     * shells such as the workbench window have no parent and are left open.
     */
    private static void closeOthers(Shell shell) {
        shell.getDisplay().timerExec(500, () -> {
            // Once the wizard shell is disposed there is nothing to scan, so the last callback
            // closes nothing and does not reschedule.
            for (Shell open : shell.isDisposed() ? new Shell[0] : shell.getDisplay().getShells()) {
                if (open != shell && open.getParent() != null && open.isVisible()) {
                    dialogs.add(open.getText());
                    open.close();
                }
            }
            if (!shell.isDisposed()) {
                closeOthers(shell);
            }
        });
    }

    /** Waits up to a minute for the condition, checked on the UI thread. */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 60000 ms after the first check. The condition is checked again every 200
        // ms, and the assertion fails with the given message once the deadline has passed.
        for (long end = System.currentTimeMillis() + 60000; !Workbench.sync(condition);) {
            assertTrue(System.currentTimeMillis() < end, what);
            Thread.sleep(200);
        }
    }

    @Test
    public void projectWizardSwitchesToItsFinalPerspective() throws Exception {
        project();
        assertEquals("org.eclipse.jdt.ui.JavaPerspective", perspective);
    }

    @Test
    public void fatomAndBosWizardsWriteComponentsThatBuild() throws Exception {
        IJavaProject javaProject = project();
        Workbench.run(() -> {
            // Hello gets two input tags and Quiet only one; both go through the same finish() as
            // the BO wizard.
            finish(new NewFatomWizard(), "Hello", tags -> {
                tags.addTag(0, type(tags, "ATTR_NAME"), "who", "", "World", false);
                tags.addTag(1, type(tags, "ATTR_NAME"), "greeting", "", "", false);
            });
            // a fatom without output tags: its process method still closes
            finish(new NewFatomWizard(), "Quiet", tags -> tags.addTag(0, type(tags, "ATTR_NAME"), "who", "", "", false));
            // The final true is expected to come out as PrimaryKeyInd="Y" in the descriptor
            // checked below.
            finish(new NewBOSWizard(), "Customer", tags -> tags.addTag(0, type(tags, "ATTR_ID"), "custId", "Id", "", true));
        });
        IFile fatom = javaProject.getProject().getFile("src/comp/Hello.java");
        String source = new String(fatom.getContents().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(source.contains("extends Fatom") && source.contains("inputTags.put(\"who\""), source);
        // as a user does: the process code sets the output
        source = source.replace("// Put your code here", "outputTaggreeting = \"Hello, \" + inputTagwho;");
        // The user code uses fields named inputTag and outputTag plus the tag name, so this build
        // fails if the generator names them differently.
        fatom.setContents(new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)), true, false, null);
        build(javaProject);
        // The BO wizard writes its descriptor to importedjars/xmls/<name>.xml, and tag custId
        // becomes column CUSTID.
        String descriptor = new String(javaProject.getProject().getFile("importedjars/xmls/Customer.xml").getContents()
                .readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(descriptor.contains("ColumnName=\"CUSTID\" PrimaryKeyInd=\"Y\" AttributeID=\"ATTR_ID\""), descriptor);
    }

    /**
     * Lets each wizard run supply its own tag rows as a lambda.
     */
    private interface Tags {
        void add(TagsPage tags);
    }

    /**
     * Returns the tag type whose field name matches, and fails with that field name if the page
     * offers none.
     */
    private static AttributeWrapper type(TagsPage tags, String field) {
        for (Object type : tags.getTypes()) {
            if (((AttributeWrapper) type).getFldName().equals(field)) {
                return (AttributeWrapper) type;
            }
        }
        throw new AssertionError(field);
    }

    /** Runs a component wizard on the project with a type name and tags, as a user fills its two pages. */
    private void finish(NewComponentWizard wizard, String name, Tags tags) {
        try {
            // The selection is the comp package of src, so the new type lands in comp, where the
            // Hello check looks for it.
            wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project().getPackageFragmentRoot(
                    project().getProject().getFolder("src")).getPackageFragment("comp")));
            WizardDialog dialog = open(wizard);
            ((NewComponentPage) wizard.getPages()[0]).setTypeName(name, true);
            tags.add((TagsPage) wizard.getPages()[1]);
            assertTrue(wizard.performFinish(), "performFinish");
            // Checked after performFinish, so an error dialog it raised, closed by closeOthers,
            // fails the run here.
            assertTrue(dialogs.isEmpty(), "dialogs shown: " + dialogs);
            // Closing disposes the wizard shell, which stops closeOthers from rescheduling.
            dialog.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void viewListsEachProjectsComponentsAndLaterOnes() throws Exception {
        IJavaProject javaProject = project();
        // othertools is made only if missing, and Other.java only if absent, because write()
        // creates files and fails on an existing one.
        IJavaProject other = ResourcesPlugin.getWorkspace().getRoot().getProject("othertools").exists()
                ? JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject("othertools")) : newProject("othertools");
        if (!other.getProject().getFile("src/comp/Other.java").exists()) {
            write(other, "comp/Other.java", String.format(FATOM, "Other"));
        }
        // One-element arrays let the UI-thread lambdas hand the shell and viewer back to the test
        // thread.
        Shell[] shell = new Shell[1];
        TFSComponentViewer[] viewer = new TFSComponentViewer[1];
        Workbench.run(() -> {
            shell[0] = new Shell(Display.getCurrent());
            viewer[0] = new TFSComponentViewer(shell[0]);
            viewer[0].expandAll();
        });
        try {
            String fatoms = Workbench.sync(() -> fatoms(viewer[0], "comptools"));
            // Each project's node lists only its own fatoms.
            assertTrue(fatoms.contains("Echo") && !fatoms.contains("Other"), fatoms);
            assertEquals("[Other]", Workbench.sync(() -> fatoms(viewer[0], "othertools")));
            // after the view's Refresh, a fatom added later, from another thread, appears in the open tree
            Workbench.run(() -> {
                viewer[0].fullRefresh();
                viewer[0].expandAll();
            });
            // Written from the test thread while the tree stays open; the view must pick it up
            // without another refresh.
            write(javaProject, "comp/Late.java", String.format(FATOM, "Late"));
            await("Late listed", () -> fatoms(viewer[0], "comptools").contains("Late"));
        } finally {
            // Disposing the shell also disposes the viewer's tree, which was created under it.
            Workbench.run(() -> shell[0].dispose());
        }
    }

    /** The names under "Fatoms" of a project in the tree. */
    private static String fatoms(TFSComponentViewer viewer, String projectName) {
        List<String> names = new ArrayList<>();
        for (TreeItem projectItem : viewer.getTree().getItems()) {
            // Only the matching project's item is descended into; other projects contribute an
            // empty array.
            for (TreeItem category : projectName.equals(projectItem.getText()) ? projectItem.getItems() : new TreeItem[0]) {
                if ("Fatoms".equals(category.getText())) {
                    // Expanding by the category's data makes the viewer create its child items
                    // before they are read.
                    viewer.expandToLevel(category.getData(), 1);
                    for (TreeItem fatom : category.getItems()) {
                        names.add(fatom.getText());
                    }
                }
            }
        }
        // For example, a project whose only fatom is Other gives "[Other]".
        return names.toString();
    }

    @Test
    public void testerOpensOnTheFatom() throws Exception {
        IJavaProject javaProject = project();
        // Records each process created after the listener is added; copy-on-write lets the list be
        // added to while the test thread reads it.
        List<IProcess> processes = new java.util.concurrent.CopyOnWriteArrayList<>();
        IDebugEventSetListener listener = events -> {
            for (DebugEvent event : events) {
                if (event.getKind() == DebugEvent.CREATE && event.getSource() instanceof IProcess) {
                    processes.add((IProcess) event.getSource());
                }
            }
        };
        DebugPlugin.getDefault().addDebugEventListener(listener);
        try {
            new TestTFSComponent(javaProject, "comp.Echo", "com.fennomex.framework.pde.tester.SWTFatomTester").run();
            await("tester process started", () -> !processes.isEmpty());
            // The first process created after the listener was added is taken to be the tester.
            IProcess process = processes.get(0);
            try {
                // Polls stdout for up to 60 s for the line that Echo's getInputTags prints. A
                // terminated process fails at once, with its stderr in the message.
                for (long end = System.currentTimeMillis() + 60000; !process.getStreamsProxy().getOutputStreamMonitor()
                        .getContents().contains("tags of Echo read");) {
                    assertTrue(System.currentTimeMillis() < end && !process.isTerminated(), "the tester builds the fatom's tags; "
                            + process.getStreamsProxy().getErrorStreamMonitor().getContents());
                    Thread.sleep(200);
                }
            } finally {
                // Terminated in every case so the launched process does not outlive the test.
                process.terminate();
            }
        } finally {
            DebugPlugin.getDefault().removeDebugEventListener(listener);
        }
    }

    @Test
    public void publishLeavesBothJarsWhereTheScriptPutsThem() throws Exception {
        IJavaProject javaProject = project();
        Path dir = Files.createTempDirectory("comp-publish");
        Path script = dir.resolve("ftp.sh");
        // The script copies its fourth argument into the directory given as its third, creating
        // that directory, so the jars end up under app/ of the temp dir.
        Files.writeString(script, "#!/bin/sh\nmkdir -p \"$3\" && cp \"$4\" \"$3\"\n");
        script.toFile().setExecutable(true);
        // an exclusive project is its own environment, with the settings of one
        EnvConfigurationManager settings = new EnvConfigurationManager(javaProject);
        // The exclusive project must already define FTPScriptName before the test replaces it.
        assertNotNull(settings.getVariable("FTPScriptName"), "FTPScriptName");
        settings.setVariable("FTPScriptName", script.toString());
        settings.setVariable("AppServerClassesLocation", dir.resolve("app").toString());
        settings.saveSettings();
        Workbench.run(() -> {
            Display display = Display.getCurrent();
            // Queued before run(), so when the event loop next runs it closes, once, any shell
            // whose title starts with FTP Login.
            display.asyncExec(() -> {
                for (Shell open : display.getShells()) {
                    if (open.getText().startsWith("FTP Login")) {
                        open.close();
                    }
                }
            });
            new PublishTFSComponent(javaProject, "comp.Echo", display.getActiveShell()).run();
        });
        // Both jars are expected under app/: properties.jar and one named after the project.
        try (JarFile properties = new JarFile(dir.resolve("app/properties.jar").toFile());
                JarFile classes = new JarFile(dir.resolve("app/comptools.jar").toFile())) {
            // fatom.properties maps each fatom name to its class, e.g. Echo=comp.Echo.
            String fatoms = new String(properties.getInputStream(properties.getEntry("fatom.properties")).readAllBytes());
            assertTrue(fatoms.contains("Echo=comp.Echo"), fatoms);
            assertNotNull(classes.getEntry("comp/Echo.class"), "the project's classes");
        }
    }

    @Test
    public void launchMicroflowStartsItsCommand() throws Exception {
        // started is the marker file the script touches; the script sits beside it in the same
        // temp directory.
        Path started = Files.createTempDirectory("comp-launch").resolve("started");
        Path script = started.resolveSibling("designer.sh");
        Files.writeString(script, "#!/bin/sh\ntouch " + started + "\n");
        script.toFile().setExecutable(true);
        // The command to launch comes from this system property, which is cleared in finally so
        // other tests do not see it.
        System.setProperty("fennomex.eclipse.runtime", script.toString());
        try {
            new LaunchBPDAction(project(), "").run();
            // Polls every 200 ms for up to 30 s until the script has created the marker file.
            for (long end = System.currentTimeMillis() + 30000; !Files.exists(started);) {
                assertTrue(System.currentTimeMillis() < end, "the command ran");
                Thread.sleep(200);
            }
        } finally {
            System.clearProperty("fennomex.eclipse.runtime");
        }
    }

    @Test
    public void scopingPageShowsTheNamespaceAndReturnsThePickedModifier() throws Exception {
        // The namespace the page should display; cleared in finally.
        System.setProperty("fennomex.namespace", "testspace");
        try {
            Workbench.run(() -> {
                AccessModifierSelectionWizardPage page = new AccessModifierSelectionWizardPage(StructuredSelection.EMPTY, "scoping");
                // An anonymous wizard holding only this page, so the page can be shown in a
                // dialog; its finish always succeeds.
                WizardDialog dialog = open(new Wizard() {
                    public void addPages() {
                        addPage(page);
                    }

                    public boolean performFinish() {
                        return true;
                    }
                });
                Composite control = (Composite) page.getControl();
                assertNotNull(Workbench.find(control, Label.class, "testspace"), "namespace shown on the page");
                Button publicButton = Workbench.find(control, Button.class, "Public");
                publicButton.setSelection(true);
                // setSelection alone sends no event in SWT, so the Selection listeners are
                // notified by hand to let the page record the choice.
                publicButton.notifyListeners(SWT.Selection, null);
                assertEquals("Public", page.getSelectedModifier());
                dialog.close();
            });
        } finally {
            System.clearProperty("fennomex.namespace");
        }
    }
}
