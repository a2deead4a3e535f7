/*
 * Drives each file-based artefact action on files of a shared test project and checks the result
 * by reading the StandInServer back. Each test gets a new server in setUp, seeds its data folder
 * if it needs to and then starts it. Silent mode and a publish-defaults file are set before every
 * test and undone in tearDown. The answer and press helpers let a test switch silent mode off and
 * reply to the actions' dialogs. The answer helper polls the UI thread's shells by title while the
 * action runs, and must be stopped afterwards. The server and resource helpers send command 43 and
 * turn an empty reply into null, so removed entries can be asserted with assertNull.
 */
package com.fennomex.framework.pde.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.core.MetaDataWrapper;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.support.tools.bpd.actions.PublishGenericArtefact;
import com.fennomex.support.tools.bpd.actions.UnPublishGenericArtefact;
import com.fennomex.support.tools.bpd.actions.UnPublishResource;
import com.oblatro.bankfusion.artefact.drools.actions.ParseRulesLogicArtefactAction;
import com.oblatro.bankfusion.artefact.drools.actions.PublishRuleFlowArtefactAction;
import com.oblatro.bankfusion.artefact.drools.actions.PublishRuleLogicArtefactAction;
import com.oblatro.bankfusion.artefact.drools.actions.UnPublishDroolsArtefactAction;
import com.oblatro.bankfusion.artefact.drools.actions.UnPublishRuleLogicArtefactAction;
import com.oblatro.bankfusion.artefact.property.actions.PublishPropertyArtefactAction;
import com.oblatro.bankfusion.artefact.retrieve.RetrieveXMLPropertyFileAction;

/**
 * The file-based artefacts, each job run in silent mode from its popup action on files of a
 * project of this test, against the stand-in server; what the server holds is read back with command 43.
 */
public class FileArtefactsTest {
    /**
     * This is the marker type the DRL checks put on a file; drlErrorsBecomeMarkers counts it once
     * after publish and once after parse.
     */
    private static final String DRL_MARKER = "com.fennomex.framework.pde.rulecompilationproblem";

    private IProject project;

    private StandInServer server;

    @BeforeEach
    public void setUp() throws Exception {
        // The server is created but not started, because some tests write seed files into
        // server.data before they call start.
        server = new StandInServer();
        project = ArtefactFiles.project("fileartefacts");
        // Tests that need dialogs turn silent mode off themselves and turn it back on before they
        // continue.
        BpdesignerPlugin.getDefault().setSilent(true);
        // no publish dialog in silent mode: an empty resources defaults file
        java.nio.file.Path defaults = server.data.resolve("defaults.xml");
        // The defaults file lives in the server's data folder. The BF.PublishDefaults property
        // points the publish actions at it, so silent publishing has an empty registry to read.
        Files.write(defaults, bytes("<registry/>"));
        System.setProperty("BF.PublishDefaults", defaults.toString());
    }

    @AfterEach
    public void tearDown() throws Exception {
        // Both system properties are cleared here, so they do not leak into other test classes in
        // the same JVM, such as MicroflowJobsTest, which also sets BF.PublishDefaults.
        BpdesignerPlugin.getDefault().setSilent(false);
        System.clearProperty("BF.PublishDefaults");
        System.clearProperty("BF.GenericArtefactDefaults");
        server.close();
    }

    /**
     * Two rule files in one run, both published again interactively (each conflict names its own rule), one
     * published again over itself, each then un-published.
     */
    @Test
    public void ruleLogicFilesArePublishedTogetherOverwrittenAndUnpublished() throws Exception {
        server.start();
        IFile fees = file("Fees.drl", rule("Fees"));
        IFile limits = file("Limits.drl", rule("Limits"));
        // Both files go out in one silent run; only Limits is checked here, and Fees's bytes are
        // checked after it is overwritten below.
        ArtefactFiles.run(new PublishRuleLogicArtefactAction(), null, fees, limits);
        assertArrayEquals(bytes(rule("Limits")), resource(28, "Limits"), "second file of the run published");

        List<String> asked = new ArrayList<>();
        // The second publish of the same two files runs with dialogs. "Publishing" gets No and
        // "Publish Rule Artefacts" gets OK. Each overwrite question gets No, so the server keeps
        // the first run's contents.
        BpdesignerPlugin.getDefault().setSilent(false);
        Workbench.sync(() -> {
            Runnable[] stops = { answer("Publishing", shell -> press(shell, "No")),
                    answer("Publish Rule Artefacts", shell -> press(shell, "OK")),
                    answer("Publish Rule Logic Artifact", shell -> {
                        // Each overwrite dialog is matched against both ids by its exact label
                        // text. The result is Fees then Limits only when each dialog names its own
                        // rule, once per file, in order.
                        for (String id : new String[] { "Fees", "Limits" }) {
                            if (Workbench.find(shell, Label.class,
                                    "Rule Logic Artifact with resource id \"" + id + "\" already exists! Overwrite?") != null) {
                                asked.add(id);
                            }
                        }
                        press(shell, "No");
                    }) };
            ArtefactFiles.run(new PublishRuleLogicArtefactAction(), null, fees, limits);
            // Each poller reschedules itself every 200 ms, so it has to be stopped here or it
            // would keep answering dialogs in later tests.
            for (Runnable stop : stops) {
                stop.run();
            }
            return null;
        });
        BpdesignerPlugin.getDefault().setSilent(true);
        assertEquals(List.of("Fees", "Limits"), asked, "the overwrite questions");

        // IResource.FORCE lets the contents be replaced even if the file is out of sync with the
        // file system.
        fees.setContents(new ByteArrayInputStream(bytes(rule("Fees2"))), IResource.FORCE, null);
        ArtefactFiles.run(new PublishRuleLogicArtefactAction(), null, fees);
        assertArrayEquals(bytes(rule("Fees2")), resource(28, "Fees"), "published again over itself");

        // Two different un-publish actions are used: the rule-logic one on Fees, and the Drools
        // one under the UnPublishDRL action id on Limits. Both must remove the entry from type 28.
        ArtefactFiles.run(new UnPublishRuleLogicArtefactAction(), null, fees);
        ArtefactFiles.run(new UnPublishDroolsArtefactAction(), "com.oblatro.bankfusion.artefact.drools.actions.UnPublishDRL",
                limits);
        assertNull(resource(28, "Fees"), "un-published rule logic");
        assertNull(resource(28, "Limits"), "un-published DRL");
    }

    /** The errors of a DRL come back as rule compilation markers; it isn't published. */
    @Test
    public void drlErrorsBecomeMarkers() throws Exception {
        server.start();
        // The condition "amount > " has no right operand, so the rule cannot compile.
        IFile broken = file("Broken.drl", "package a.b\nrule \"x\"\nwhen\n  $l : Loan( amount > )\nend\n");
        ArtefactFiles.run(new PublishRuleLogicArtefactAction(), null, broken);
        assertTrue(broken.findMarkers(DRL_MARKER, false, IResource.DEPTH_ZERO).length > 0, "markers of publish");
        assertNull(resource(28, "Broken"), "not published");

        // The publish run's markers are deleted first, so the next check proves the parse action
        // adds markers of its own.
        broken.deleteMarkers(DRL_MARKER, false, IResource.DEPTH_ZERO);
        ArtefactFiles.run(new ParseRulesLogicArtefactAction(), null, broken);
        IMarker[] markers = broken.findMarkers(DRL_MARKER, false, IResource.DEPTH_ZERO);
        assertTrue(markers.length > 0, "markers of parse");
        // If the marker has no severity attribute, the default -1 makes this assertion fail.
        assertEquals(IMarker.SEVERITY_ERROR, markers[0].getAttribute(IMarker.SEVERITY, -1));
    }

    /** Rule flows published, one again over itself, then un-published. */
    @Test
    public void ruleFlowsArePublishedOverwrittenAndUnpublished() throws Exception {
        server.start();
        IFile approval = file("approval.rf", "<process id=\"approval\"/>");
        IFile pricing = file("pricing.rf", "<process id=\"pricing\"/>");
        ArtefactFiles.run(new PublishRuleFlowArtefactAction(), null, approval, pricing);
        // Only approval is changed and published again; pricing is only checked for presence,
        // since it was published in the first run.
        approval.setContents(new ByteArrayInputStream(bytes("<process id=\"approval2\"/>")), IResource.FORCE, null);
        ArtefactFiles.run(new PublishRuleFlowArtefactAction(), null, approval);
        assertArrayEquals(bytes("<process id=\"approval2\"/>"), resource(29, "approval"));
        assertNotNull(resource(29, "pricing"));

        ArtefactFiles.run(new UnPublishDroolsArtefactAction(), "com.oblatro.bankfusion.artefact.drools.actions.UnPublishRF",
                approval, pricing);
        assertNull(resource(29, "approval"));
        assertNull(resource(29, "pricing"));
    }

    /**
     * Chosen before any login, the property files are published after the action logs in itself;
     * the application is asked in a dialog of its own, and the workbench window is left as it was.
     */
    @Test
    public void propertyFilesArePublishedEachToTheChosenApplication() throws Exception {
        server.start();
        IFile rates = file("rates.properties", "rate=4.5\n");
        IFile fees = file("fees.properties", "fee=250\n");
        // The combo picks CORE for the first dialog and LENDING for the second. Because rates
        // comes first in the selection, rates is expected on CORE and fees on LENDING.
        List<Shell> dialogs = new ArrayList<>();
        Workbench.sync(() -> {
            // The window's title and child count are taken before the run, to show that the action
            // neither retitles the workbench window nor adds its dialog widgets to it.
            Shell window = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
            String title = window.getText();
            int children = window.getChildren().length;
            Runnable stop = answer("Select an application", shell -> {
                dialogs.add(shell);
                Combo combo = Workbench.find(shell, Combo.class, null);
                combo.select(combo.indexOf(dialogs.size() == 1 ? "CORE" : "LENDING"));
                press(shell, "OK");
            });
            // No login has happened yet, so the action has to log in by itself before it
            // publishes.
            assertFalse(BpdesignerPlugin.isConnected(), "not logged in before");
            ArtefactFiles.run(new PublishPropertyArtefactAction(), null, rates, fees);
            stop.run();
            assertEquals(title, window.getText(), "window title kept");
            assertEquals(children, window.getChildren().length, "no widgets added to the window");
            assertTrue(dialogs.stream().noneMatch(shell -> shell == window), "the dialog has a shell of its own");
            return null;
        });
        assertEquals(2, dialogs.size(), "one dialog per file");
        // Property files are read back by their full file name, extension included.
        assertEquals("CORE", server(27, "rates.properties").get("APPLICATION_ID"));
        assertEquals("LENDING", server(27, "fees.properties").get("APPLICATION_ID"));
    }

    /** The XML property file the server holds replaces the workspace file once the user agrees. */
    @Test
    public void xmlPropertyFileIsRetrieved() throws Exception {
        // The server's copy is seeded in folder "26" before start, with contents that differ from
        // the workspace file.
        Files.createDirectories(server.data.resolve("26"));
        Files.write(server.data.resolve("26/Limits.xml"), bytes("<properties><entry key=\"max\">9</entry></properties>"));
        server.start();
        IFile limits = file("Limits.xml", "<properties/>");
        Workbench.sync(() -> {
            // The title is matched exactly as the action shows it, spelling included.
            Runnable stop = answer("Retrive XML Propety File", shell -> press(shell, "Yes"));
            ArtefactFiles.run(new RetrieveXMLPropertyFileAction(), null, limits);
            stop.run();
            return null;
        });
        assertArrayEquals(bytes("<properties><entry key=\"max\">9</entry></properties>"), limits.getContents().readAllBytes());
    }

    /**
     * Chosen before any login, a generic artefact is published with the type of its
     * defaults, re-published, and un-published.
     */
    @Test
    public void genericArtefactIsPublishedRepublishedAndUnpublished() throws Exception {
        // The defaults registry entry is keyed by the file name Loan.gen. It supplies type 100 and
        // the description, and the artefact is read back as (100, "Loan"), without the extension.
        java.nio.file.Path defaults = server.data.resolve("generic.xml");
        Files.write(defaults, bytes("<registry><artefact id=\"Loan.gen\" type=\"100\" displayName=\"Loan\" description=\"Loan template\"/></registry>"));
        System.setProperty("BF.GenericArtefactDefaults", defaults.toString());
        server.start();
        IFile loan = file("Loan.gen", "template 1");
        assertFalse(BpdesignerPlugin.isConnected(), "not logged in before");
        ArtefactFiles.run(new PublishGenericArtefact(), "com.fennomex.support.tools.bpd.actions.PublishGenericArtefact", loan);
        assertEquals("Loan template", server(100, "Loan").get("DESCRIPTION"));

        loan.setContents(new ByteArrayInputStream(bytes("template 2")), IResource.FORCE, null);
        // The action class is the same as before; only the Re-PublishGenericArtefact action id
        // differs. The stored entry must then carry the new bytes and IS_REPUBLISH set to TRUE.
        ArtefactFiles.run(new PublishGenericArtefact(), "com.fennomex.support.tools.bpd.actions.Re-PublishGenericArtefact", loan);
        assertArrayEquals(bytes("template 2"), (byte[]) server(100, "Loan").get("Resource"));
        assertEquals(Boolean.TRUE, server(100, "Loan").get("IS_REPUBLISH"));

        ArtefactFiles.run(new UnPublishGenericArtefact(), "com.fennomex.support.tools.bpd.actions.UnPublishGenericArtefact", loan);
        assertNull(server(100, "Loan"));
    }

    /** A product, an expression and a BO published as a feature BO are un-published from their files. */
    @Test
    public void productExpressionAndFeatureBOAreUnpublished() throws Exception {
        // The same serialized MetaDataWrapper, with property "300" set to "LargeAmount", is
        // written under all three seeds. The test only checks that each entry is gone afterwards.
        MetaDataWrapper expression = new MetaDataWrapper();
        expression.setProperty("300", "LargeAmount");
        for (String seed : new String[] { "PR/LoanProduct.bpc", "9/LargeAmount.ser", "4/Customer.xml" }) {
            Files.createDirectories(server.data.resolve(seed).getParent());
            try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(server.data.resolve(seed)))) {
                out.writeObject(expression);
            }
        }
        server.start();
        // All three runs use the same UnPublishResource class; only the action id passed with it
        // differs, and each run is expected to clear a different type.
        String actions = "com.fennomex.support.tools.bpd.actions.";
        ArtefactFiles.run(new UnPublishResource(), actions + "UnPublishProduct", file("LoanProduct.bpc", "product"));
        ArtefactFiles.run(new UnPublishResource(), actions + "UnPublishExpression", file("LargeAmount.exd", "expression"));
        ArtefactFiles.run(new UnPublishResource(), actions + "UnPublishXML",
                file("Customer.bod", "<tfsBusinessObject id=\"Customer\"><attribute id=\"customerId\" type=\"STRING\" primaryKey=\"true\"/></tfsBusinessObject>"));
        // The product type is given as the String "PR", not a number, matching the name of its
        // seed folder.
        assertNull(server("PR", "LoanProduct"));
        assertNull(server(9, "LargeAmount"));
        assertNull(server(4, "Customer"));
    }

    // ---- the user's steps

    private IFile file(String name, String content) throws Exception {
        return ArtefactFiles.write(project, name, bytes(content));
    }

    /** Answers each dialog of that title (on the UI thread, while a job runs) until stopped. */
    private static Runnable answer(String title, java.util.function.Consumer<Shell> answer) {
        Display display = Display.getCurrent();
        // The one-element array lets the lambda refer to itself when it schedules itself again.
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            for (Shell shell : display.getShells()) {
                if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
                    answer.accept(shell);
                }
            }
            display.timerExec(200, poll[0]);
        };
        display.timerExec(200, poll[0]);
        return () -> display.timerExec(-1, poll[0]);
    }

    private static void press(Shell shell, String label) {
        // When no button has this label, find returns null and this call fails the test.
        Workbench.find(shell, Button.class, label).notifyListeners(SWT.Selection, null);
    }

    // ---- what the server holds

    private static Map server(Object type, String id) {
        // The read sends ID and TYPE with command 43. A reply that is not a Map, or is an empty
        // Map, is turned into null, which is how the tests detect an entry that has been
        // un-published.
        CommandHelper read = new CommandHelper(43);
        read.getData().put("ID", id);
        read.getData().put("TYPE", type);
        Object reply = MessagingManager.getInstance().executeCommandSync(read);
        return reply instanceof Map && !((Map) reply).isEmpty() ? (Map) reply : null;
    }

    private static byte[] resource(int type, String id) {
        Map stored = server(type, id);
        // Resource-based artefacts keep their file bytes under RESOURCEDATA; this is null when
        // nothing is stored.
        return stored == null ? null : (byte[]) stored.get("RESOURCEDATA");
    }

    private static String rule(String name) {
        // This is a rule that compiles; only its name changes, so rule("Fees2") differs from
        // rule("Fees") in that one string.
        return "package a.b\nrule \"" + name + "\"\nwhen\n  $l : Loan( amount > 10 )\nthen\n  $l.refuse();\nend\n";
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
