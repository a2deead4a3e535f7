package com.fennomex.framework.pde.headless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.ObjectOutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.framework.pde.tests.CodeGenerationTest;
import com.fennomex.framework.pde.tests.StandInServer;
import com.fennomex.support.tools.bpd.actions.GenerateBOCode;
import com.fennomex.support.tools.pma.ConfigurationProperties;

/**
 * Headless BO generation (the publish manager's entry point) writes the same files as the popup, with no
 * meta-model generator named, and they compile against the environment the new-project wizard imports. The
 * extensions of UDFEXT&lt;bo&gt; are listed beside the .bod.
 */
public class GenerateBOCodeTest {
    @Test
    public void writesTheBOFilesThatCompile() throws Exception {
        // Guards that the headless, non-Eclipse branch of the plugin is the one taken for the rest
        // of the test.
        assertTrue(BpdesignerPlugin.isNonEclipse());
        File dir = Files.createTempDirectory("headless-bo").toFile();
        String note = "<tfsBusinessObject id=\"CustomerNote\" applicationId=\"BankFusion\">\n"
                + " <attribute id=\"customerId\" type=\"STRING\" primaryKey=\"true\" allowNull=\"false\"/>\n"
                + " <attribute id=\"note\" type=\"STRING\"/>\n</tfsBusinessObject>\n";
        // Each row pairs a base name with its XML; the name becomes bo/<name>.bod, so
        // "CustomerNote" yields bo/CustomerNote.bod.
        String[][] bods = { { "Customer", CodeGenerationTest.CUSTOMER }, { "Holding", CodeGenerationTest.HOLDING },
                { "Branch", CodeGenerationTest.BRANCH }, { "BranchExt", CodeGenerationTest.BRANCH_EXT }, { "CustomerNote", note } };
        File[] files = new File[bods.length];
        for (int i = 0; i < bods.length; i++) {
            files[i] = new File(dir, "bo/" + bods[i][0] + ".bod");
            // Called for every file, but only the first call creates bo/; later calls find it and
            // return false without effect.
            files[i].getParentFile().mkdirs();
            Files.write(files[i].toPath(), bods[i][1].getBytes(StandardCharsets.UTF_8));
        }
        File src = new File(dir, "src/gen/auto");
        src.mkdirs();
        // Created before generation; the later check expects BOHolding.hbm.xml in this directory.
        new File(dir, "classes/gen/auto").mkdirs();
        ConfigurationProperties properties = new ConfigurationProperties();
        // The project name is the temp directory path ending in a slash, the same
        // separator-terminated form the other headless tests use.
        properties.setProjectName(dir.getPath() + "/");
        properties.setBoPackageName("gen.auto");
        properties.setClassFilesDir("classes");
        // the UDF extension BO of Customer is extended by CustomerNote (listed beside the .bod, published on the server)
        Files.write(new File(dir, "bo/UDFEXTCustomer.extension.xml").toPath(), ("<array-list xmlns:xsi="
                + "\"http://www.w3.org/2001/XMLSchema-instance\"><extension xsi:type=\"java:com.oblatro.bankfusion."
                + "subsystem.persistence.common.impl.Extension\" name=\"CustomerNote\"/></array-list>").getBytes(StandardCharsets.UTF_8));
        try (StandInServer server = new StandInServer()) {
            server.start();
            // The BO XML travels as a Java-serialized String, not raw text; RESOURCEDATA carries
            // these bytes.
            ByteArrayOutputStream xml = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(xml)) {
                out.writeObject(note);
            }
            // Map.of rejects null values and duplicate keys, so every entry of the command data
            // must be present and distinct.
            CommandHelper publish = new CommandHelper(24);
            publish.getData().putAll(Map.of("TYPE", 3, "BOID", "CustomerNote", "DESCRIPTION", "UDFEXTCustomer",
                    "RESOURCEDATA", xml.toByteArray()));
            // A connection must exist before the synchronous command; a publish counts as
            // successful only if the call returns Boolean.TRUE.
            assertTrue(MessagingManager.getInstance().connectFromSettings());
            assertEquals(Boolean.TRUE, MessagingManager.getInstance().executeCommandSync(publish));
            // One call generates code for all five files together.
            new GenerateBOCode().autoPublishGenerateBOCode(files, properties);
        }
        // BOUDFEXTCustomerImpl.java is generated although no UDFEXTCustomer.bod was written; it
        // must mention IBOCustomerNote, the interface of the extending BO.
        String udfExtension = new String(Files.readAllBytes(new File(src, "BOUDFEXTCustomerImpl.java").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(udfExtension.contains("IBOCustomerNote"), udfExtension);
        List<String> sources = new ArrayList<>();
        // Every name in BO_FILES must exist, but only the .java ones go to the compiler.
        for (String name : CodeGenerationTest.BO_FILES) {
            assertTrue(new File(src, name).isFile(), name + " in " + Arrays.toString(src.list()));
            if (name.endsWith(".java")) {
                sources.add(new File(src, name).getPath());
            }
        }
        // CustomerNote is not in BO_FILES, so its interface is added to the sources by hand.
        sources.add(new File(src, "IBOCustomerNote.java").getPath());
        // BranchExt must get no Impl class of its own.
        assertFalse(new File(src, "BOBranchExtImpl.java").exists());
        assertTrue(new File(dir, "classes/gen/auto/BOHolding.hbm.xml").isFile());

        // Resolved against the working directory, so the test expects to run from the itest module
        // with the bundle module's build output beside it.
        File runtime = new File("../bundle/target/classes/runtime");
        String classPath = new File(runtime, "runtime-standin.jar") + File.pathSeparator
                + new File(runtime, "lib/commons-lang.jar");
        // Besides the two named jars, every jar in runtime whose name ends in -core.jar is
        // appended.
        for (File jar : runtime.listFiles()) {
            if (jar.getName().endsWith("-core.jar")) {
                classPath += File.pathSeparator + jar;
            }
        }
        // Options are inserted at the front so that they precede the source files on the javac
        // command line; -nowarn keeps warnings out of the captured output.
        sources.addAll(0, Arrays.asList("-nowarn", "-d", new File(dir, "out").getPath(), "-cp", classPath));
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // Diagnostics go to the errors stream, which becomes the failure message when the result
        // is not 0.
        int result = javac.run(null, null, errors, sources.toArray(new String[0]));
        assertTrue(result == 0, errors.toString());
    }
}
