package com.fennomex.framework.pde.headless;

import static com.fennomex.framework.pde.tests.MicroflowJobsTest.design;
import static com.fennomex.framework.pde.tests.StandInServer.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.framework.pde.tests.StandInServer;
import com.fennomex.support.tools.pma.ConfigurationProperties;
import com.fennomex.support.tools.pma.GenerateCodeMFException;
import com.fennomex.support.tools.pma.GeneratePublishMF;

/**
 * The headless API's File[] variants outside Eclipse, as the README shows them: generate a
 * .bfg of the stand-in designer, compile the classes, publish them to the stand-in server.
 */
public class GeneratePublishMFTest {

    @Test
    public void generateCompileAndPublishFiles() throws Exception {
        assertTrue(BpdesignerPlugin.isNonEclipse());
        Path work = Files.createTempDirectory("headless-mf");
        try (StandInServer server = new StandInServer()) {
            // Copied before start, so the running server has the built-in steps from the outset.
            server.copyBuiltInSteps();
            server.start();
            File greet = design("step start StartFatom\n in name STRING\nstep end EndFatom\n in greeting STRING\n"
                    + " map start.name greeting\n", work.resolve("Greet.bfg"));
            // Writes Credit.asd into the work directory; Pay.bfg uses Credit as one of its steps.
            design("descriptor Credit.asd\n in amount INTEGER\n", work);
            File pay = design("step start StartFatom\n in amount INTEGER\nstep credit Credit\n map start.amount amount\n"
                    + "step end EndFatom\n", work.resolve("Pay.bfg"));
            ConfigurationProperties properties = new ConfigurationProperties();
            // Fields are set directly; the project name ends with the separator, and the package
            // com.headless.mf matches the sources directory created below.
            properties.projectName = work.resolve("project") + File.separator;
            properties.bpPackageName = "com.headless.mf";
            Path sources = Files.createDirectories(work.resolve("project/src/com/headless/mf"));

            new GeneratePublishMF().generateMFCode(new File[] { greet }, properties);
            // Compiles exactly the files generation wrote into the package directory, with output
            // to project/bin.
            compile(sources, work.resolve("project/bin"));
            // publishing is a run of its own: logged out
            MessagingManager.getInstance().disconnect();
            // publishMFCode runs with no open connection; the record read back must carry
            // USERS_NAME tester.
            new GeneratePublishMF().publishMFCode(new File[] { greet }, properties);

            Map published = read("Greet", 1);
            // Greet is published with two class entries, named in the failure message.
            assertEquals(2, ((Object[]) published.get("CLASSDATA")).length, "_MFGreet and _MFGreet_0");
            assertEquals("tester", published.get("USERS_NAME"));
            // The same properties are reused; generation for Pay must fail with
            // GenerateCodeMFException.
            assertThrows(GenerateCodeMFException.class, () -> new GeneratePublishMF().generateMFCode(new File[] { pay }, properties));
        }
    }

    /** Compiles the generated classes against the environment that the new-project wizards import. */
    private static void compile(Path sources, Path classes) throws Exception {
        Files.createDirectories(classes);
        Path runtime = Paths.get("..", "bundle", "target", "classes", "runtime");
        String classPath;
        // Files.walk descends into subdirectories, so every jar under runtime, including those in
        // lib/, ends up on the class path.
        try (Stream<Path> jars = Files.walk(runtime)) {
            classPath = jars.filter(p -> p.toString().endsWith(".jar")).map(Path::toString)
                    .collect(Collectors.joining(File.pathSeparator));
        }
        List<String> args = new ArrayList<>(List.of("-nowarn", "-d", classes.toString(), "-cp", classPath));
        try (Stream<Path> files = Files.list(sources)) {
            files.forEach(file -> args.add(file.toString()));
        }
        // With null streams javac reports to the standard streams; an exit code other than 0 fails
        // the test.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])), "compiled");
    }
}
