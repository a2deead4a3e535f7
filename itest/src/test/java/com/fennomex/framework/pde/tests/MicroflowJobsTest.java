/*
 * Runs the microflow actions (generate, open, toggle, publish, re-publish) and the headless
 * GeneratePublishMF API on .bfg files that the external stub designer writes into a wizard-made
 * project. setUp gives each test a new StandInServer with the built-in steps, the expression
 * descriptors, applications and menus. It then points the code-generation preferences at the
 * project and drops the cached TypeFactory. Interactive tests clear the server user property and
 * call answerDialogs on the UI thread. That helper records each dialog title and answers it until
 * tearDown clears answering. The results are checked on the generated sources, on markers, on the
 * deserialized diagram and on what the server stored.
 */
package com.fennomex.framework.pde.tests;

import static com.fennomex.framework.pde.tests.StandInServer.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.model.BPDiagram;
import com.fennomex.bpm.codegeneration.factory.TypeFactory;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.support.tools.bpd.actions.GenerateBPCode;
import com.fennomex.support.tools.bpd.actions.OpenGeneratedCode;
import com.fennomex.support.tools.bpd.actions.PublishBP;
import com.fennomex.support.tools.bpd.actions.ToggleDefaultOptions;
import com.fennomex.support.tools.pma.ConfigurationProperties;
import com.fennomex.support.tools.pma.GenerateCodeMFException;
import com.fennomex.support.tools.pma.GeneratePublishMF;

/**
 * The microflow jobs (the headless API's too, on workspace files) run from their actions on
 * .bfg files written by the stand-in designer, in a project made by the "New BankFusion Project"
 * wizard, against the stand-in server holding the built-in steps.
 */
public class MicroflowJobsTest {
    private static final String PROJECT = "mfjobs";

    private static final String PACKAGE = "com.mfjobs.mf";

    private static final String ACTIONS = "com.fennomex.support.tools.bpd.actions.";

    /**
     * Written in the stub designer's description form: the start step's name input is mapped into
     * the end step's greeting input.
     */
    private static final String GREET = "step start StartFatom\n in name STRING\nstep end EndFatom\n in greeting STRING\n"
            + " map start.name greeting\n";

    /**
     * A conditional step is tested with the IsLarge and IsSmall expressions. Its two branches,
     * large and small, join at the end step, so code generation has to produce group classes for a
     * branch.
     */
    private static final String ROUTE = "step start StartFatom\n in amount INTEGER\nstep check ConditionalFatom\n"
            + " in amount INTEGER\n map start.amount amount\n expression IsLarge amount:value\n"
            + " expression IsSmall amount:value\nstep large NullFatom\nstep small NullFatom\n after check\n"
            + "step end EndFatom\n after large\n after small\n in amount INTEGER\n map start.amount amount\n";

    /**
     * The iterator's count comes from start.times, and end.last receives the loop's
     * CURRENTITERATION.
     */
    private static final String LOOP = "step start StartFatom\n in times INTEGER\nstep loop StartSimpleIterator\n"
            + " map start.times NUMBEROFITERATIONS\nstep body NullFatom\nstep loopEnd EndSimpleIterator\n loop loop\n"
            + "step end EndFatom\n in last INTEGER\n map loop.CURRENTITERATION last\n";

    /** IsLarge.exd and IsSmall.exd, the expressions of ROUTE, as the stand-in designer writes them (by the first setUp) */
    private static Path expressions;

    private StandInServer server;

    private IProject project;

    /**
     * Titles are appended in the order the polling sees them, so the same title can appear more
     * than once while a dialog stays open.
     */
    private final List<String> dialogs = new ArrayList<>();

    /** The menus the publish dialog shows once LENDING is chosen. */
    private final List<String> menus = new ArrayList<>();

    /**
     * The answering timer checks this flag before it reschedules itself; tearDown clears it so
     * polling stops after the test.
     */
    private volatile boolean answering;

    @BeforeEach
    public void setUp() throws Exception {
        server = new StandInServer();
        server.copyBuiltInSteps();
        // The output path ends in a folder named "9", the folder the copy below places the
        // expressions under in each new server.
        if (expressions == null) {
            // OsgiTestRunner runs no @BeforeAll
            expressions = design("descriptor IsLarge.exd\ndescriptor IsSmall.exd\n",
                    Files.createTempDirectory("expressions").resolve("9")).toPath();
        }
        server.copy(expressions, "9");
        // Each application line gives a version and a description, so LENDING is expected to be
        // sent as version "2.0". Each menu line names its application, so choosing LENDING is
        // expected to show only "Loans".
        Files.write(server.data.resolve("applications.properties"), "CORE=1.0;Accounts\nLENDING=2.0;Loans\n".getBytes(StandardCharsets.UTF_8));
        Files.write(server.data.resolve("menus.properties"), "100=Customers;CORE;-1\n200=Loans;LENDING;-1\n".getBytes(StandardCharsets.UTF_8));
        server.start();
        project = ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT);
        // The project is made once by the wizard and reused by later tests. The package folders
        // are created one level at a time, because IFolder.create needs the parent folder to exist
        // already.
        if (!project.exists()) {
            Workbench.run(() -> ArtefactFiles.newProject(PROJECT));
            project.getFolder("src/com").create(true, true, null);
            project.getFolder("src/com/mfjobs").create(true, true, null);
            project.getFolder("src/" + PACKAGE.replace('.', '/')).create(true, true, null);
        }
        IPreferenceStore preferences = FennomexPDEPlugin.getDefault().getPreferenceStore();
        preferences.setValue("CODE_GEN_PROJECT", PROJECT);
        preferences.setValue("CODE_GEN_PKG_MF", PACKAGE);
        // The cached factory is dropped after the preferences are set, so the next generation
        // reads this project and package.
        forgetTypeFactory();
    }

    @AfterEach
    public void tearDown() throws Exception {
        answering = false;
        BpdesignerPlugin.getDefault().setSilent(false);
        System.clearProperty("BF.PublishDefaults");
        forgetTypeFactory();
        server.close();
    }

    /**
     * The shared TypeFactory reads the preferences once per session; the tests of one JVM start a
     * new "session" for each project by dropping it.
     */
    private static void forgetTypeFactory() throws Exception {
        // Reflection sets the private static field "ref" to null; the next use of TypeFactory then
        // builds a new instance.
        Field shared = TypeFactory.class.getDeclaredField("ref");
        shared.setAccessible(true);
        shared.set(null, null);
    }

    /** The group classes of a conditional branch and a loop, built without errors. */
    @Test
    public void generateMicroflowCodeBuildsBranchAndLoop() throws Throwable {
        IFile route = bfg("Route", ROUTE);
        IFile loop = bfg("Loop", LOOP);
        BpdesignerPlugin.getDefault().setSilent(true);
        Workbench.sync(() -> ArtefactFiles.run(new GenerateBPCode(), ACTIONS + "GenerateBPCode", route, loop));

        // Each flow is expected to produce its main class plus the numbered group classes named
        // here.
        for (String name : new String[] { "_MFRoute", "_MFRoute_1", "_MFLoop", "_MFLoop_2" }) {
            assertTrue(source(name).exists(), name + " written");
        }
        // Warnings are allowed, but any problem marker of error severity anywhere in the project
        // fails the test.
        IMarker[] problems = project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
        for (IMarker problem : problems) {
            assertTrue(problem.getAttribute(IMarker.SEVERITY, 0) < IMarker.SEVERITY_ERROR,
                    "no error: " + problem.getAttribute(IMarker.MESSAGE) + " in " + problem.getResource());
        }
        // The generated main class carries the diagram's version as the persistent property
        // BankFusion/VERSION.
        assertEquals(String.valueOf(diagram(route).getPropertyValue("version")),
                source("_MFRoute").getPersistentProperty(new QualifiedName("BankFusion", "VERSION")));
        String group = text(source("_MFRoute_0"));
        // the start step's provider (property "299") calls process(env, as), and the test bundle's generator adds its mark
        assertTrue(group.contains("stepstart_1.process(env, activityStepstart_1)"), group);
        assertTrue(group.contains("// marked step check"), group);
    }

    /** A first run logs in (the dialog) before it generates, then opens the classes. */
    @Test
    public void openGeneratedCodeLogsInFirst() throws Throwable {
        IFile greet = bfg("Greet", GREET);
        // With no user property set, the action has to show the login dialog; finally restores
        // "tester" for the other tests.
        System.clearProperty("fennomex.server.user");
        try {
            Workbench.sync(() -> {
                answerDialogs();
                ArtefactFiles.run(new OpenGeneratedCode(), ACTIONS + "OpenGeneratedCode", greet);
                List<String> open = new ArrayList<>();
                for (IEditorReference editor : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                        .getEditorReferences()) {
                    open.add(editor.getName());
                }
                assertTrue(open.contains("_MFGreet.java") && open.contains("_MFGreet_0.java"), "editors " + open);
                // The editors are closed without saving, so later tests start with no editors
                // open.
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
                return null;
            });
        } finally {
            System.setProperty("fennomex.server.user", "tester");
        }
        assertEquals("Login to the BankFusion Server", dialogs.get(0), "dialogs " + dialogs);
        assertTrue(text(source("_MFGreet_0")).contains("steps.refimpl.IStartFatom stepstart_1;"), "start step declared");
    }

    /** Silent mode flips the default option in the file. */
    @Test
    public void toggleDefaultOptionsFlipsTheFile() throws Throwable {
        IFile greet = bfg("Toggled", GREET);
        // A new GREET diagram starts with default option 1, and one silent toggle must leave 0 in
        // the file.
        assertEquals(1, diagram(greet).getDefaultOption().intValue());
        BpdesignerPlugin.getDefault().setSilent(true);
        Workbench.sync(() -> ArtefactFiles.run(new ToggleDefaultOptions(), ACTIONS + "ToggleDefaultOptions", greet));
        assertEquals(0, diagram(greet).getDefaultOption().intValue());
    }

    /**
     * Publishing with its dialogs: login first, then "Use Defaults?" (No) and the publish dialog, where the
     * application chosen shows its own menus and is sent.
     */
    @Test
    public void publishMicroflowWithItsDialog() throws Throwable {
        IFile greet = bfg("Greeting", GREET);
        System.clearProperty("fennomex.server.user");
        try {
            Workbench.sync(() -> {
                answerDialogs();
                return ArtefactFiles.run(new PublishBP(), ACTIONS + "PublishBP", greet);
            });
        } finally {
            System.setProperty("fennomex.server.user", "tester");
        }
        assertEquals("Login to the BankFusion Server", dialogs.get(0), "dialogs " + dialogs);
        assertTrue(dialogs.contains("Publish Micro-flow"), "dialogs " + dialogs);
        Map published = read("Greeting", 1);
        // Only the LENDING menu is listed, because answerDialogs picks LENDING and fires Selection
        // before it reads the tree.
        assertEquals(List.of("Loans"), menus);
        assertEquals("LENDING", published.get("APPLICATIONID"));
        assertEquals("2.0", published.get("APPLICATIONVERSION"));
        // This is the user name typed into the login dialog by answerDialogs.
        assertEquals("tester", published.get("USERS_NAME"));
    }

    /** Publishing in silent mode with publishing defaults; the publish-ID check; Re-Publish replaces the microflow. */
    @Test
    public void publishAndRepublishInSilentMode() throws Throwable {
        IFile route = bfg("Route", ROUTE);
        // The leading "microflow Elsewhere" line gives this file a publish id different from its
        // file name, which is meant to cause one publish-id warning marker.
        IFile moved = bfg("Moved", "microflow Elsewhere\n" + GREET);
        Path defaults = server.data.resolve("defaults.xml");
        Files.write(defaults, "<registry/>".getBytes(StandardCharsets.UTF_8));
        System.setProperty("BF.PublishDefaults", defaults.toString());
        BpdesignerPlugin.getDefault().setSilent(true);
        Workbench.sync(() -> ArtefactFiles.run(new PublishBP(), ACTIONS + "PublishBP", route, moved));

        Map first = read("Route", 1);
        // The check asks for at least four entries: the main class of Route and its group classes.
        assertTrue(((Object[]) first.get("CLASSDATA")).length >= 4, "class data of _MFRoute and its groups");
        // FORCEUPDATE is FALSE on the first publish; the Re-PublishBP run below must send TRUE,
        // with ENABLED set to 1 and a later LASTPUBLISHED.
        assertEquals(Boolean.FALSE, first.get("FORCEUPDATE"));
        assertNotNull(read("Moved", 1).get("CLASSDATA"));
        assertEquals(0, publishIdWarnings(route), "publish id of Route.bfg is Route");
        assertEquals(1, publishIdWarnings(moved), "publish id of Moved.bfg is Elsewhere");

        Workbench.sync(() -> ArtefactFiles.run(new PublishBP(), ACTIONS + "Re-PublishBP", route));
        Map again = read("Route", 1);
        assertEquals(Boolean.TRUE, again.get("FORCEUPDATE"));
        assertEquals(Integer.valueOf(1), again.get("ENABLED"));
        assertTrue(((java.util.Date) again.get("LASTPUBLISHED")).after((java.util.Date) first.get("LASTPUBLISHED")));
    }

    /** The headless API on workspace files: generate and publish; an unpublished step reaches the caller as the exception. */
    @Test
    public void headlessApiOnWorkspaceFiles() throws Throwable {
        IFile hello = bfg("Hello", GREET);
        Path folder = Files.createTempDirectory("unpublished");
        // Credit.asd is designed in a separate folder and moved into flows, so Pay uses a step
        // that the server does not hold.
        design("descriptor Credit.asd\n in amount INTEGER\n", folder);
        Files.move(folder.resolve("Credit.asd"), project.getLocation().append("flows/Credit.asd").toFile().toPath());
        IFile pay = bfg("Pay", "step start StartFatom\n in amount INTEGER\nstep credit Credit\n map start.amount amount\n"
                + "step end EndFatom\n");
        ConfigurationProperties properties = new ConfigurationProperties();
        properties.projectName = PROJECT;
        properties.bpPackageName = PACKAGE;
        Workbench.sync(() -> {
            new GeneratePublishMF().publishMF(hello, properties);
            // Generating Pay must fail with GenerateCodeMFException because of that step;
            // publishing Hello must still reach the server.
            assertThrows(GenerateCodeMFException.class, () -> new GeneratePublishMF().generateMFCode(pay, properties));
            return null;
        });
        assertEquals("Hello", read("Hello", 1).get("BOID"));
    }

    /** Writes a .bfg with the stand-in designer into the project's flows folder, as a user would. */
    private IFile bfg(String name, String description) throws Exception {
        // The file is written outside the resource API, so refreshLocal is needed before getFile's
        // resource is in sync with the disk.
        Path flows = Files.createDirectories(project.getLocation().append("flows").toFile().toPath());
        design(description, flows.resolve(name + ".bfg"));
        project.refreshLocal(IResource.DEPTH_INFINITE, null);
        return project.getFile("flows/" + name + ".bfg");
    }

    /**
     * Writes the output (a .bfg, or the folder of the descriptors) with the stand-in designer; the description's
     * folder, where its step descriptors are looked up, is the output's.
     */
    public static File design(String description, Path output) throws Exception {
        // The description is written next to the output, because the designer looks up step
        // descriptors in the output's folder. The temp file is deleted only after a successful
        // run.
        Path text = Files.createTempFile(output.getParent(), "flow", ".txt");
        Files.write(text, description.getBytes(StandardCharsets.UTF_8));
        Path jar = Paths.get("..", "stubs", "designer", "target", "stub-designer.jar").toAbsolutePath().normalize();
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // The designer runs in a separate JVM from the same java.home. Its stderr is merged into
        // stdout and read completely before waitFor, and the output becomes the failure message
        // when the exit code is not 0.
        Process designer = new ProcessBuilder(java, "-jar", jar.toString(), text.toString(), output.toString())
                .redirectErrorStream(true).start();
        String out = new String(designer.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, designer.waitFor(), out);
        Files.delete(text);
        return output.toFile();
    }

    /**
     * Answers each dialog as it opens: the login with the stand-in's user, "Use Defaults?" with No, the publish
     * dialog with the application LENDING, the others with OK.
     */
    private void answerDialogs() {
        // This must run on the UI thread. Every 200 ms it skips shells that are hidden, belong to
        // the workbench window or are progress shells. It records the title of every other shell
        // and then answers it.
        Display display = Display.getCurrent();
        answering = true;
        display.timerExec(200, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    String title = shell.getText();
                    if (!shell.isVisible() || shell == PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
                            || "Progress Information".equals(title) || title.startsWith("Operation in progress")) {
                        continue;
                    }
                    dialogs.add(title);
                    if (title.startsWith("Login")) {
                        List<Text> fields = new ArrayList<>();
                        collect(shell, Text.class, fields);
                        // The login dialog's first two Text fields, in depth-first order, are
                        // taken as user and password.
                        fields.get(0).setText("tester");
                        fields.get(1).setText("secret");
                    }
                    if ("Publish Micro-flow".equals(title)) {
                        Combo application = Workbench.find(shell, Combo.class, null);
                        application.select(application.indexOf("LENDING"));
                        // Combo.select does not fire listeners, so the Selection event is sent by
                        // hand to make the dialog refill its menu tree for LENDING.
                        application.notifyListeners(SWT.Selection, new Event());
                        for (TreeItem item : Workbench.find(shell, Tree.class, null).getItems()) {
                            menus.add(item.getText());
                        }
                    }
                    // "Publishing" (the "Use Defaults?" question) gets No; every other dialog gets
                    // OK, and a dialog with no such button is left open.
                    press(shell, "Publishing".equals(title) ? "No" : "OK");
                }
                // Polling continues until tearDown clears answering or the display is disposed.
                if (answering && !display.isDisposed()) {
                    display.timerExec(200, this);
                }
            }
        });
    }

    /**
     * Only the first button whose text matches exactly is pressed; if none matches, nothing
     * happens.
     */
    private static void press(Shell shell, String label) {
        List<Button> buttons = new ArrayList<>();
        collect(shell, Button.class, buttons);
        for (Button button : buttons) {
            if (label.equals(button.getText())) {
                button.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
    }

    /**
     * The search is depth-first; a Composite that matches the type is added but not searched
     * further.
     */
    private static <T> void collect(Composite parent, Class<T> type, List<T> found) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            } else if (child instanceof Composite) {
                collect((Composite) child, type, found);
            }
        }
    }

    private IFile source(String className) {
        return project.getFile("src/" + PACKAGE.replace('.', '/') + "/" + className + ".java");
    }

    private static String text(IFile file) throws Exception {
        return new String(file.getContents(true).readAllBytes(), StandardCharsets.UTF_8);
    }

    private static BPDiagram diagram(IFile file) throws Exception {
        // The file is refreshed first, so changes written by an action outside the resource API
        // are read. The .bfg content is a serialized BPDiagram.
        file.refreshLocal(IResource.DEPTH_ZERO, null);
        try (ObjectInputStream in = new ObjectInputStream(file.getContents(true))) {
            return (BPDiagram) in.readObject();
        }
    }

    private static int publishIdWarnings(IFile file) throws Exception {
        int found = 0;
        for (IMarker marker : file.findMarkers(PublishBP.MARKER_TYPE_PROBLEM, false, IResource.DEPTH_ZERO)) {
            // Only PublishBP problem markers whose message starts with the publish-id text are
            // counted; other problems on the file are ignored.
            found += String.valueOf(marker.getAttribute(IMarker.MESSAGE)).startsWith("Publish ID does not match") ? 1 : 0;
        }
        return found;
    }
}
