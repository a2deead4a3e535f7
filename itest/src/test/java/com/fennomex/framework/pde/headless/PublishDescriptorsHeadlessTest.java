package com.fennomex.framework.pde.headless;

import static com.fennomex.framework.pde.tests.StandInServer.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.MetaDataWrapper;
import com.fennomex.framework.pde.actions.PublishXMLDescriptor;
import com.fennomex.framework.pde.tests.StandInServer;
import com.fennomex.support.tools.bpd.actions.PublishDescriptor;
import com.fennomex.support.tools.bpd.actions.PublishDescriptorAndCode;
import com.fennomex.support.tools.bpd.actions.XSDPublishDescriptor;
import com.fennomex.support.tools.pma.ConfigurationProperties;

/**
 * The headless publishing API on the plain class path (no OSGi, BpdesignerPlugin.isNonEclipse()) against the
 * stand-in server: BO XML (autoPublishBO), attribute types and XSDs (runNewAutoPublish) and an expression's
 * class code (publishDescriptorCodeNonEclipse), each read back with command 43.
 */
public class PublishDescriptorsHeadlessTest {

    @Test
    public void autoPublishBOPublishesThenOverwritesWithOrWithoutDefaults() throws Exception {
        // The headless branch must be active; otherwise the publisher would take the workbench
        // path.
        assertTrue(BpdesignerPlugin.isNonEclipse());
        try (StandInServer server = new StandInServer()) {
            server.start();
            Path project = Files.createTempDirectory("publish-bo");
            ConfigurationProperties properties = properties(project);
            File bod = write(project.resolve("Account.bod"), bod("Account", "first", "NS1"));
            // without its class files: the error, and no dialog
            BankFusionException noCode = assertThrows(BankFusionException.class, () -> new PublishXMLDescriptor()
                    .autoPublishBO(new ArrayList<>(Arrays.asList(bod)), properties, "com.fennomex.PublishXMLDescriptorBO"));
            // The localised message must name the missing IBOAccount.class; it is also shown as
            // the failure message.
            assertTrue(noCode.getLocalisedMessage().contains("IBOAccount.class"), noCode.getLocalisedMessage());

            // The directory is the classFilesDir bin plus the BO package com.acme.bo from
            // properties(); the files hold one placeholder byte each, since only their presence
            // and count are checked.
            Path classes = Files.createDirectories(project.resolve("bin/com/acme/bo"));
            Files.write(classes.resolve("IBOAccount.class"), new byte[] { 1 });
            Files.write(classes.resolve("BOAccountImpl.class"), new byte[] { 2 });

            // no BF.PublishDefaults: no category dialog, no categories; no meta-model generator class
            new PublishXMLDescriptor().autoPublishBO(new ArrayList<>(Arrays.asList(bod)), properties, "com.fennomex.PublishXMLDescriptorBO");
            // RESOURCEDATA is the serialized .bod text, so "first" proves this version was stored;
            // CLASSDATA here is a map with one entry per class file.
            Map bo = read("Account", 3);
            assertTrue(((String) deserialize(bo.get("RESOURCEDATA"))).contains("first"));
            assertEquals(2, ((Map) bo.get("CLASSDATA")).size(), "IBO and Impl class");
            // With no defaults file the category list is empty, not absent.
            assertEquals(new ArrayList<>(), bo.get("CATEGORYLIST"));

            // published again from another namespace, with the defaults file: the overwrite path, once, with
            // the defaults' category
            Path defaults = write(project.resolve("defaults.xml"),
                    "<registry><resource id=\"Account\"><category id=\"12\"/></resource></registry>").toPath();
            // Same file and id, new description and namespace, so the next publish meets an
            // existing Account from NS1.
            write(bod.toPath(), bod("Account", "second", "NS2"));
            // Set just before the call and cleared in finally, so a failing publish still removes
            // it.
            System.setProperty("BF.PublishDefaults", defaults.toString());
            try {
                // Runs the publish on another thread and aborts after 60 seconds, so a publish
                // that blocks waiting for input fails instead of hanging the build.
                assertTimeoutPreemptively(Duration.ofSeconds(60), () -> new PublishXMLDescriptor().autoPublishBO(
                        new ArrayList<>(Arrays.asList(bod)), properties, "com.fennomex.PublishXMLDescriptorBO"));
            } finally {
                System.clearProperty("BF.PublishDefaults");
            }
            bo = read("Account", 3);
            assertTrue(((String) deserialize(bo.get("RESOURCEDATA"))).contains("second"), "overwritten");
            // Namespace and category both come from the second publish; category id 12 of the
            // defaults file is stored as the string "12".
            assertEquals("NS2", bo.get("ARTFNAMESPACE"));
            assertEquals(Arrays.asList("12"), bo.get("CATEGORYLIST"));
        }
    }

    @Test
    public void runNewAutoPublishPublishesAnAttributeTypeAndTheTypesOfAnXsd() throws Exception {
        try (StandInServer server = new StandInServer()) {
            server.start();
            Path project = Files.createTempDirectory("publish-xsd");
            ConfigurationProperties properties = properties(project);
            // The wrapper carries the same id under two properties; the read-back later compares
            // property "004".
            MetaDataWrapper amount = new MetaDataWrapper();
            amount.setProperty("300", "Amount");
            amount.setProperty("004", "Amount");
            File atd = project.resolve("Amount.atd").toFile();
            // The .atd file is the wrapper Java-serialized directly, with no XML form.
            try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(atd.toPath()))) {
                out.writeObject(amount);
            }
            new PublishDescriptor().runNewAutoPublish(new File[] { atd }, properties);
            // The published resource data deserializes back to a MetaDataWrapper that still holds
            // "Amount".
            assertEquals("Amount", ((MetaDataWrapper) deserialize(read("Amount", 6).get("RESOURCEDATA"))).getProperty("004"));

            // Castor generates and Ant compiles the classes of the complex type, which are published with it
            write(project.resolve("build.xml"), "<project><target name=\"CompileSRCFile\"><mkdir dir=\"${dest}\"/>"
                    + "<javac srcdir=\"${src}\" destdir=\"${dest}\" includeantruntime=\"false\" classpath=\"${java.class.path}\"/>"
                    + "</target></project>");
            // Points the XSD publisher at the build file above, whose CompileSRCFile target
            // compiles ${src} into ${dest} on the test JVM's own class path.
            properties.setCodeGenBuildFile(project.resolve("build.xml").toString());
            File xsd = write(project.resolve("orders.xsd"), ORDERS_XSD);
            new XSDPublishDescriptor().runNewAutoPublish(new File[] { xsd }, properties);
            // Order, the complex type, is stored with its XSD name and a CLASSDATA map keyed by
            // fully qualified class name.
            Map order = read("Order", 6);
            assertEquals("orders.xsd", order.get("XSD_NAME"));
            Map code = (Map) order.get("CLASSDATA");
            // Both the type class and its descriptor class must be present; the key set is printed
            // on failure.
            assertNotNull(code.get("com.acme.orders.Order"), "class of the type: " + code.keySet());
            assertNotNull(code.get("com.acme.orders.descriptors.OrderDescriptor"), "its descriptor: " + code.keySet());
            // Currency, the simple type, is published from the same XSD without any class check.
            assertEquals("orders.xsd", read("Currency", 6).get("XSD_NAME"), "the simple type");
        }
    }

    @Test
    public void expressionCodeJoinsItsDescriptorAndIsOverwrittenOnlyWhenAllowed() throws Exception {
        try (StandInServer server = new StandInServer()) {
            MetaDataWrapper expression = new MetaDataWrapper();
            expression.setProperty("300", "BigAmount");
            // The descriptor is placed in the server's data directory before start, so BigAmount
            // already exists when its code is published.
            Files.createDirectories(server.data.resolve("9"));
            try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(server.data.resolve("9/BigAmount.ser")))) {
                out.writeObject(expression);
            }
            server.start();
            Path project = Files.createTempDirectory("publish-expr");
            Path classes = Files.createDirectories(project.resolve("bin/com/acme/expr"));
            // Two class files of the expression, in bin plus the expression package com.acme.expr;
            // only their count is checked later.
            Files.write(classes.resolve("_ExpBigAmount.class"), new byte[] { 1 });
            Files.write(classes.resolve("_ExpBigAmount_0.class"), new byte[] { 2 });
            File exd = write(project.resolve("BigAmount.exd"), "");

            PublishDescriptorAndCode publisher = new PublishDescriptorAndCode();
            // Called first so that the packages from properties() are in place when the code array
            // is built from the class files.
            publisher.initialisePackages(properties(project));
            ArrayList code = publisher.buildCodeArrayNonEclipseMode("BigAmount");
            assertTrue(publisher.publishDescriptorCodeNonEclipse(code, exd, "BigAmount", expression, new NullProgressMonitor()));
            Map published = read("BigAmount", 9);
            // Here CLASSDATA is an array with one entry per class file, and DATA holds the
            // expression package.
            assertEquals(2, ((Object[]) published.get("CLASSDATA")).length);
            assertEquals("com.acme.expr", published.get("DATA"));
            // Publishing the code keeps the existing descriptor: its resource ID is still
            // BigAmount.
            assertEquals("BigAmount", ((MetaDataWrapper) deserialize(published.get("RESOURCEDATA"))).getResourceID(), "descriptor kept");

            // published again: overwritten unless OverwriteArtefacts is N; no dialog outside the workbench
            System.setProperty("OverwriteArtefacts", "N");
            try {
                // With OverwriteArtefacts set to N the second publish returns false; the property
                // is cleared even if the assertion fails.
                assertFalse(publisher.publishDescriptorCodeNonEclipse(code, exd, "BigAmount", expression, new NullProgressMonitor()));
            } finally {
                System.clearProperty("OverwriteArtefacts");
            }
            // With the property cleared the same call overwrites again and returns true.
            assertTrue(publisher.publishDescriptorCodeNonEclipse(code, exd, "BigAmount", expression, new NullProgressMonitor()));
        }
    }

    /**
     * One simple type Currency, a string of length 3, and one complex type Order of three
     * elements, one of which uses Currency.
     */
    private static final String ORDERS_XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
            + " targetNamespace=\"http://www.acme.com/orders\" xmlns=\"http://www.acme.com/orders\" elementFormDefault=\"qualified\">"
            + "<xs:simpleType name=\"Currency\"><xs:restriction base=\"xs:string\"><xs:length value=\"3\"/></xs:restriction></xs:simpleType>"
            + "<xs:complexType name=\"Order\"><xs:sequence><xs:element name=\"id\" type=\"xs:string\"/>"
            + "<xs:element name=\"amount\" type=\"xs:decimal\"/><xs:element name=\"currency\" type=\"Currency\"/></xs:sequence>"
            + "</xs:complexType></xs:schema>";

    /** Where the headless API finds the code of the project (its name ends with the separator). */
    private static ConfigurationProperties properties(Path project) {
        // The BO and expression packages match the directories the tests create under bin; the
        // step and feature packages are set but no test here creates their directories.
        ConfigurationProperties properties = new ConfigurationProperties();
        properties.setProjectName(project.toString() + File.separator);
        properties.setClassFilesDir("bin");
        properties.setBoPackageName("com.acme.bo");
        properties.setExpressionPackageName("com.acme.expr");
        properties.setStepPackageName("com.acme.step");
        properties.setFeaturePackageName("com.acme.feature");
        return properties;
    }

    private static String bod(String id, String description, String namespace) {
        // Values are concatenated without escaping, so id, description and namespace must not
        // contain quotes or angle brackets.
        return "<tfsBusinessObject id=\"" + id + "\" description=\"" + description + "\" namespace=\"" + namespace + "\">\n"
                + "<attribute id=\"accountId\" type=\"STRING\" primaryKey=\"true\"/>\n</tfsBusinessObject>\n";
    }

    private static File write(Path file, String text) throws Exception {
        // Files.write creates or truncates the file, which lets a test rewrite a fixture in place;
        // the path becomes a File for the File-based APIs.
        return Files.write(file, text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    private static Object deserialize(Object bytes) throws Exception {
        // The argument must be a byte[]; anything else fails the cast with ClassCastException.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream((byte[]) bytes))) {
            return in.readObject();
        }
    }
}
