/*
 * Drives the plug-in's publishing actions against a StandInServer and checks what the server holds
 * afterwards, using read(id, type) or the readers the plug-in itself uses. setUp saves six
 * code-generation preferences and points them at publishproject and the com.acme packages, builds
 * that Java project once, starts the server and names an empty defaults file in
 * BF.PublishDefaults. tearDown undoes all of it, including the designer's silent mode, which
 * several tests switch on. Tests create their input files with write, which refreshes the
 * workspace. They run actions with publish, which selects on the test thread and runs on the UI
 * thread, and they answer dialogs with pressWhenOpen.
 */
package com.fennomex.framework.pde.tests;

import static com.fennomex.framework.pde.tests.StandInServer.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.syncutils.FeatureWrapperFactory;
import com.fennomex.bankfusion.core.MetaDataWrapper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bpm.codegeneration.ExpressionWrapperProvider;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.framework.pde.actions.PublishXMLDescriptor;
import com.fennomex.framework.pde.util.ConfigurationManager;
import com.fennomex.framework.pde.util.DescriptorPublisher;
import com.fennomex.support.tools.bpd.actions.PublishDescriptor;
import com.fennomex.support.tools.bpd.actions.PublishDescriptorAndCode;
import com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider;
import com.fennomex.support.tools.bpd.actions.publishing.ResourcesDefaultsHolderCreator;
import com.fennomex.support.tools.bpd.publishers.XSDPublisher;

/**
 * Publishing BO and feature XML, descriptors, XSD types and filters, relationships and composite BOs
 * through the plug-in's own actions against the stand-in server, in a code-generation project set up with the
 * new-project wizards' environment; each result is read back with command 43 or the reader the code uses.
 */
public class PublishDescriptorsTest {
    private static final String PROJECT = "publishproject";

    private static final String ACTIONS = "com.fennomex.support.tools.bpd.actions.";

    /**
     * These preference keys line up index by index with the values array in setUp; saved keeps the
     * value each key held before the test.
     */
    private static final String[] PREFERENCES = { "CODE_GEN_PROJECT", "CODE_GEN_PKG_BO", "CODE_GEN_PKG_FEATURE", "CODE_GEN_PKG_STEP",
        "CODE_GEN_PKG_EXPRESSION", "REF_CLASSES_PROJECT" };

    private final String[] saved = new String[PREFERENCES.length];

    private StandInServer server;

    private IProject project;

    @BeforeEach
    public void setUp() throws Exception {
        IPreferenceStore store = FennomexPDEPlugin.getDefault().getPreferenceStore();
        String[] values = { PROJECT, "com.acme.bo", "com.acme.feature", "com.acme.step", "com.acme.expr", "" };
        for (int i = 0; i < PREFERENCES.length; i++) {
            saved[i] = store.getString(PREFERENCES[i]);
            store.setValue(PREFERENCES[i], values[i]);
        }
        // The project is created by the first test and reused after that, because
        // codeGenerationProject returns an existing project unchanged.
        project = codeGenerationProject();
        server = new StandInServer().start();
        Path defaults = Files.createTempFile("publish-defaults", ".xml");
        Files.write(defaults, "<registry/>".getBytes(StandardCharsets.UTF_8));
        // The temporary file holds only an empty registry element; tearDown clears the property
        // again.
        System.setProperty("BF.PublishDefaults", defaults.toString());
    }

    @AfterEach
    public void tearDown() throws Exception {
        // Silent mode belongs to the shared designer plug-in, so a test that leaves it on would
        // change the dialogs in later tests.
        BpdesignerPlugin.getDefault().setSilent(false);
        System.clearProperty("BF.PublishDefaults");
        server.close();
        // Restores each key to the value read in setUp, so later tests and runs see the store as
        // it was.
        for (int i = 0; i < PREFERENCES.length; i++) {
            FennomexPDEPlugin.getDefault().getPreferenceStore().setValue(PREFERENCES[i], saved[i]);
        }
    }

    @Test
    public void boAndFeatureXmlPublishAndOverwriteBesideAFeatureDescriptor() throws Exception {
        write("src/com/acme/bo/IBOLoan.java", "package com.acme.bo; public interface IBOLoan {}");
        write("src/com/acme/bo/BOLoanImpl.java", "package com.acme.bo; public class BOLoanImpl implements IBOLoan {}");
        // The interface and implementation are compiled before publishing, and both come back in
        // CLASSDATA, hence the expected size of 2.
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        IFile bod = write("Loan.bod", bod("first"));
        BpdesignerPlugin.getDefault().setSilent(true);
        publish(new PublishXMLDescriptor(), "com.fennomex.PublishXMLDescriptorBO", bod);
        // RESOURCEDATA comes back as the serialized bytes of a String; deserialize turns them back
        // into the BOD text, which still carries the description.
        assertTrue(((String) deserialize(read("Loan", 3).get("RESOURCEDATA"))).contains("first"));
        assertEquals(2, ((Map) read("Loan", 3).get("CLASSDATA")).size(), "IBO and Impl class");

        // published again: overwritten, once
        write("Loan.bod", bod("second"));
        // The same IFile now has new content, so this publish must replace the earlier entry for
        // Loan rather than add one.
        publish(new PublishXMLDescriptor(), "com.fennomex.PublishXMLDescriptorBO", bod);
        assertTrue(((String) deserialize(read("Loan", 3).get("RESOURCEDATA"))).contains("second"));

        // a feature descriptor, then the same BO as a feature's XML: the feature is still read as a descriptor
        MetaDataWrapper feature = descriptor("Loan");
        feature.setProperty("430", Boolean.TRUE);
        // The feature descriptor is Java-serialized into Loan.pfd and published under the
        // feature-descriptor action id.
        publish(new PublishDescriptor(), ACTIONS + "PublishFeatureDescriptor", serialize("Loan.pfd", feature));
        publish(new PublishXMLDescriptor(), "com.fennomex.PublishXMLDescriptorFeature", bod);
        // After the BOD is also published as the feature's XML, Loan must still come back through
        // FeatureWrapperFactory with its resource id.
        Wrapper published = FeatureWrapperFactory.getFeatureWrapper("Loan");
        assertEquals("Loan", published.getResourceID());
    }

    @Test
    public void expressionIsPublishedAndAnAttributeTypeOfNoXsdThroughTheDialogs() throws Exception {
        BpdesignerPlugin.getDefault().setSilent(true);
        publish(new PublishDescriptor(), ACTIONS + "PublishExpressionDescriptor", serialize("Big.exd", descriptor("Big")));
        // Read back through the expression provider using the MessagingManager instance, not
        // through read().
        Wrapper expression = new ExpressionWrapperProvider().getExpression("Big", MessagingManager.getInstance());
        assertEquals("Big", expression.getResourceID());

        // interactive, off the UI thread (a background publish): "Use Defaults?" is asked, No gives none
        BpdesignerPlugin.getDefault().setSilent(false);
        // A one-element array lets the UI-thread timer report back, since a lambda can only
        // capture effectively final locals.
        boolean[] pressed = new boolean[1];
        // The timer has to be set up on the UI thread, because pressWhenOpen uses
        // Display.getCurrent. It is armed before the publishing call so that the question is
        // answered whenever it opens.
        Workbench.run(() -> pressWhenOpen("Publishing", "No", 60, pressed));
        // Here the call runs off the UI thread; after No is pressed it returns null.
        assertNull(ResourcesDefaultsHolderCreator.getResourcesDefaultsHolder(null, false, false));
        assertTrue(pressed[0], "asked");

        // an .atd: the dialog shows no XSD name and namespace; OK publishes it
        pressed[0] = false;
        Workbench.run(() -> pressWhenOpen("Publish Resource", "OK", 60, pressed));
        // The FeedbackProvider turns any error message into a test failure and ignores warnings
        // and information.
        int result = new DescriptorPublisher().publish("AttributeType", descriptor("Rate"), "Rate", false, null, new FeedbackProvider() {
            public void provideErrorMessage(String title, String message) {
                throw new AssertionError(message);
            }

            public void provideWarningMessage(String title, String message) {
            }

            public void provideInformationMessage(String title, String message) {
            }
        });
        assertTrue(pressed[0], "the dialog was shown");
        assertEquals(DescriptorPublisher.RETURN_CODE_PUBLISHED, result);
        assertEquals(6, read("Rate", 6).get("TYPE"));
    }

    @Test
    public void xsdTypesArePublishedWithTheClassesCastorGenerates() throws Exception {
        IFile xsd = write("orders.xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:acme:orders\""
                + " xmlns=\"urn:acme:orders\"><xs:simpleType name=\"Code\"><xs:restriction base=\"xs:string\"/></xs:simpleType>"
                + "<xs:complexType name=\"Order\"><xs:sequence><xs:element name=\"id\" type=\"xs:string\"/>"
                + "<xs:element name=\"code\" type=\"Code\"/></xs:sequence></xs:complexType></xs:schema>");
        // The schema holds a simple type Code and a complex type Order. The publisher runs on the
        // UI thread, and the next assertion checks that silent mode is off once it returns.
        Workbench.run(() -> XSDPublisher.publish(xsd.getFullPath().toString(), new ArrayList<String>()));
        assertFalse(BpdesignerPlugin.getDefault().isSilent(), "silent mode is off again");
        // CLASSDATA is keyed by class name; the generated classes must sit in acme.orders, with
        // the descriptor class in its descriptors subpackage.
        Map code = (Map) read("Order", 6).get("CLASSDATA");
        assertNotNull(code.get("acme.orders.Order"), "the type's class: " + code.keySet());
        assertNotNull(code.get("acme.orders.descriptors.OrderDescriptor"), "its descriptor: " + code.keySet());
        // The simple type is published as well, and it records the name of the schema file it came
        // from.
        assertEquals("orders.xsd", read("Code", 6).get("XSD_NAME"));
    }

    @Test
    public void relationshipIsPublishedAndOverwrittenOnce() throws Exception {
        BpdesignerPlugin.getDefault().setSilent(true);
        MetaDataWrapper relationship = descriptor("Owner");
        relationship.setProperty("321", "Loan");
        IFile file = serialize("Owner.rel", relationship);
        publish(new PublishDescriptorAndCode(), ACTIONS + "PublishRelationship", file);
        relationship.setProperty("003", "changed");
        // The changed wrapper is rewritten into the same Owner.rel, so the second publish sends
        // the new version under the same id.
        serialize("Owner.rel", relationship);
        publish(new PublishDescriptorAndCode(), ACTIONS + "PublishRelationship", file);
        Map published = read("Owner", 7);
        assertEquals("changed", published.get("DESCRIPTION"));
        assertEquals("Loan", published.get("f_PRIMARYBOID"));
    }

    /** A Java project with the environment the new-project wizards give (Castor for XSD classes among it). */
    private static IProject codeGenerationProject() throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT);
        // The project is built only when it doesn't exist; later tests reuse it as it is.
        if (!project.exists()) {
            project.create(null);
            project.open(null);
            IProjectDescription description = project.getDescription();
            // The Java nature is set before JavaCore.create, so JDT treats the project as a Java
            // project.
            description.setNatureIds(new String[] { JavaCore.NATURE_ID });
            project.setDescription(description, null);
            project.getFolder("src").create(true, true, null);
            IJavaProject javaProject = JavaCore.create(project);
            ArrayList<IClasspathEntry> entries = new ArrayList<>();
            entries.add(JavaCore.newSourceEntry(project.getFolder("src").getFullPath()));
            entries.add(JavaCore.newContainerEntry(new org.eclipse.core.runtime.Path("org.eclipse.jdt.launching.JRE_CONTAINER")));
            // Added after the source folder and the JRE container, using the entries
            // ConfigurationManager supplies for new projects.
            entries.addAll(Arrays.asList(ConfigurationManager.getConfigurationManager().getClassPathEntires(0)));
            javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[0]), project.getFolder("bin").getFullPath(), null);
        }
        return project;
    }

    /** Runs the popup action on the file: selected on this thread, run on the UI thread. */
    private static void publish(IObjectActionDelegate publisher, String actionId, IFile file) throws Exception {
        // An empty Action whose only job is to hand the delegate an IAction carrying the popup
        // action's id.
        Action action = new Action() {
        };
        action.setId(actionId);
        // The selection is delivered before run, in the order the workbench uses, so the delegate
        // knows the file when it runs.
        publisher.selectionChanged(action, new StructuredSelection(file));
        Workbench.run(() -> publisher.run(action));
    }

    /** Presses the button of the dialog of that title once it opens (looking for it so many times). */
    private static void pressWhenOpen(String title, String button, int tries, boolean[] pressed) {
        Display display = Display.getCurrent();
        // Every 500 ms this scans all shells for an undisposed one titled exactly title that holds
        // a button with that label, and fires a Selection event on the button. With 60 tries the
        // search gives up after about 30 seconds without any error, leaving pressed false for the
        // test to assert.
        display.timerExec(500, () -> {
            for (Shell shell : display.getShells()) {
                Button found = shell.isDisposed() || !title.equals(shell.getText()) ? null : Workbench.find(shell, Button.class, button);
                if (found != null) {
                    pressed[0] = true;
                    found.notifyListeners(SWT.Selection, null);
                    return;
                }
            }
            if (tries > 1) {
                pressWhenOpen(title, button, tries - 1, pressed);
            }
        });
    }

    /**
     * Minimal descriptor: the id is stored under both property keys 300 and 004.
     */
    private static MetaDataWrapper descriptor(String id) {
        MetaDataWrapper descriptor = new MetaDataWrapper();
        descriptor.setProperty("300", id);
        descriptor.setProperty("004", id);
        return descriptor;
    }

    /**
     * BOD for Loan with one primary-key attribute; only the description differs between calls, so
     * tests can tell which version the server holds.
     */
    private static String bod(String description) {
        return "<tfsBusinessObject id=\"Loan\" description=\"" + description + "\">\n"
                + "<attribute id=\"loanId\" type=\"STRING\" primaryKey=\"true\"/>\n</tfsBusinessObject>\n";
    }

    /**
     * Java-serializes the wrapper and writes the bytes as the named project file; calling it again
     * with the same name overwrites that file.
     */
    private IFile serialize(String name, Wrapper descriptor) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(descriptor);
        }
        return write(name, bytes.toByteArray());
    }

    private IFile write(String name, String text) throws Exception {
        return write(name, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes the file into the project folder, as a user's editor would, and refreshes it. */
    private IFile write(String name, byte[] content) throws Exception {
        IFile file = project.getFile(name);
        // The content goes to disk through java.nio rather than the IFile API, so refreshLocal is
        // needed before the workspace sees it.
        Path path = file.getLocation().toFile().toPath();
        Files.createDirectories(path.getParent());
        Files.write(path, content);
        project.refreshLocal(IResource.DEPTH_INFINITE, null);
        return file;
    }

    private static Object deserialize(Object bytes) throws Exception {
        // The server's value is cast to byte[]; a value of any other type fails with
        // ClassCastException.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream((byte[]) bytes))) {
            return in.readObject();
        }
    }
}
