/*
 * JUnit 5 class that starts an Equinox framework once before all tests, turns each @Test method of
 * the in-bundle test classes into a dynamic test, and shuts the framework down afterwards.
 * startFramework builds the osgi.bundles list from the jars of osgi.test.bundles plus the
 * test-classes directory. It keeps the returned BundleContext in a static field that
 * testsInsideOsgi and stopFramework read, so both rely on startup having run. Test classes and
 * JUnit annotations are loaded through the test bundle's class loader, so annotations are matched
 * against that loader's classes, not the surefire ones.
 */
package com.fennomex.framework.pde.itest;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Boots Equinox in the surefire JVM (EclipseStarter), installs every bundle of osgi.test.bundles plus the
 * directory bundle osgi.test.bundle (= target/test-classes with META-INF/MANIFEST.MF), and runs each
 * public no-arg method annotated with org.junit.jupiter.api.Test of com.fennomex.framework.pde.tests.*Test
 * classes, loaded through that bundle, as a dynamic test. Supports @BeforeEach/@AfterEach too.
 */
public class OsgiTestRunner {
    /**
     * Symbolic name of the test bundle; the same dotted name is the package whose classes are
     * scanned.
     */
    private static final String TEST_BSN = "com.fennomex.framework.pde.tests";
    /**
     * These bundles start at level 2, ahead of org.eclipse.core.runtime at level 4.
     */
    private static final Set<String> START2 = Set.of("org.eclipse.equinox.common", "org.apache.felix.scr", "org.eclipse.equinox.event");
    /**
     * Set by startFramework and read by the factory and by shutdown; it stays null if startup
     * failed.
     */
    private static BundleContext context;

    @BeforeAll
    static void startFramework() throws Exception {
        Path bundles = Paths.get(System.getProperty("osgi.test.bundles"));
        Path testBundle = Paths.get(System.getProperty("osgi.test.bundle"));
        Path work = Paths.get(System.getProperty("osgi.test.work"));
        // The working area is wiped before each run, together with osgi.clean below, so no earlier
        // configuration or workspace survives.
        deleteTree(work);
        Files.createDirectories(work);

        List<String> entries = new ArrayList<>();
        try (Stream<Path> s = Files.list(bundles)) {
            // Sorted for a stable install order from run to run.
            for (Path jar : s.filter(p -> p.toString().endsWith(".jar")).sorted().collect(Collectors.toList())) {
                String bsn = symbolicName(jar);
                if (bsn == null || bsn.equals("org.eclipse.osgi")) {
                    continue; // plain jar, or the framework itself (it is on the class path)
                }
                // For example org.apache.felix.scr gets "@2:start", org.eclipse.core.runtime
                // "@4:start", and any other bundle an empty suffix, so it is installed but not
                // started by this list.
                String start = START2.contains(bsn) ? "@2:start" : bsn.equals("org.eclipse.core.runtime") ? "@4:start" : "";
                entries.add("reference:" + jar.toUri() + start);
            }
        }
        // The test bundle is appended last with no start marker; loadClass on it later resolves
        // it.
        entries.add("reference:" + testBundle.toUri());

        Map<String, String> props = new HashMap<>();
        props.put("osgi.install.area", work.toUri().toString());
        props.put("osgi.configuration.area", work.resolve("configuration").toUri().toString());
        props.put("osgi.instance.area", work.resolve("workspace").toUri().toString());
        props.put("osgi.user.area", work.resolve("user").toUri().toString());
        // The "reference:" prefix makes Equinox use the jars and the directory in place instead of
        // copying them into the install area.
        props.put("osgi.bundles", String.join(",", entries));
        props.put("osgi.bundles.defaultStartLevel", "4");
        // No application is launched, and osgi.noShutdown keeps the framework running after
        // startup returns.
        props.put("eclipse.ignoreApp", "true");
        props.put("osgi.noShutdown", "true");
        props.put("osgi.clean", "true");
        props.put("eclipse.consoleLog", "true");
        EclipseStarter.setInitialProperties(props);
        // startup returns the system bundle's context, through which all installed bundles are
        // found.
        context = EclipseStarter.startup(new String[0], null);
    }

    @AfterAll
    static void stopFramework() throws Exception {
        // If startup failed or the framework already stopped, there is nothing to shut down.
        if (!EclipseStarter.isRunning()) {
            return;
        }
        // close the workbench that tests may have started (tests.Workbench)
        for (Bundle b : context.getBundles()) {
            // Only when the test bundle got past INSTALLED; Workbench.stop is static, hence the
            // null receiver.
            if (TEST_BSN.equals(b.getSymbolicName()) && b.getState() != Bundle.INSTALLED) {
                b.loadClass("com.fennomex.framework.pde.tests.Workbench").getMethod("stop").invoke(null);
            }
        }
        // save the workspace as the IDE does on exit (through the bundle's class loader, not the surefire class path)
        Bundle resources = Arrays.stream(context.getBundles())
                .filter(b -> "org.eclipse.core.resources".equals(b.getSymbolicName())).findFirst().orElse(null);
        // The workspace is saved only when the resources bundle is active; IProgressMonitor is
        // loaded from that bundle so the reflective lookup of save matches its parameter type.
        if (resources != null && resources.getState() == Bundle.ACTIVE) {
            Object ws = resources.loadClass("org.eclipse.core.resources.ResourcesPlugin").getMethod("getWorkspace").invoke(null);
            Class<?> monitor = resources.loadClass("org.eclipse.core.runtime.IProgressMonitor");
            ws.getClass().getMethod("save", boolean.class, monitor).invoke(ws, true, null);
        }
        EclipseStarter.shutdown();
    }

    @TestFactory
    Stream<DynamicTest> testsInsideOsgi() throws Exception {
        Bundle tb = Arrays.stream(context.getBundles()).filter(b -> TEST_BSN.equals(b.getSymbolicName())).findFirst()
                .orElseThrow(() -> new IllegalStateException(TEST_BSN + " not installed"));
        // Collected before the check only to report it in the failure message.
        List<String> unresolved = Arrays.stream(context.getBundles())
                .filter(b -> b.getState() == Bundle.INSTALLED).map(Bundle::getSymbolicName).collect(Collectors.toList());
        if (tb.getState() == Bundle.INSTALLED) {
            throw new IllegalStateException(TEST_BSN + " did not resolve; unresolved bundles: " + unresolved);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Annotation> test = (Class<? extends Annotation>) tb.loadClass("org.junit.jupiter.api.Test");
        @SuppressWarnings("unchecked")
        Class<? extends Annotation> before = (Class<? extends Annotation>) tb.loadClass("org.junit.jupiter.api.BeforeEach");
        @SuppressWarnings("unchecked")
        Class<? extends Annotation> after = (Class<? extends Annotation>) tb.loadClass("org.junit.jupiter.api.AfterEach");

        Path root = Paths.get(System.getProperty("osgi.test.bundle"));
        Path pkg = root.resolve("com/fennomex/framework/pde/tests");
        List<DynamicTest> tests = new ArrayList<>();
        try (Stream<Path> s = Files.list(pkg)) {
            // Only files ending in Test.class directly in the package directory are taken, sorted
            // for a stable order.
            for (Path p : s.filter(f -> f.getFileName().toString().endsWith("Test.class")).sorted().collect(Collectors.toList())) {
                String cn = "com.fennomex.framework.pde.tests." + p.getFileName().toString().replace(".class", "");
                Class<?> c = tb.loadClass(cn); // loaded by the bundle's class loader
                // getMethods yields public methods, inherited ones included; sorting by name fixes
                // the run order.
                List<Method> ms = Arrays.stream(c.getMethods()).filter(m -> m.isAnnotationPresent(test))
                        .sorted(Comparator.comparing(Method::getName)).collect(Collectors.toList());
                for (Method m : ms) {
                    // The display name is Class.method; nothing runs until JUnit executes the
                    // dynamic test.
                    tests.add(DynamicTest.dynamicTest(c.getSimpleName() + "." + m.getName(), () -> runOne(c, m, before, after)));
                }
            }
        }
        return tests.stream();
    }

    private static void runOne(Class<?> c, Method m, Class<? extends Annotation> before, Class<? extends Annotation> after)
            throws Throwable {
        // A fresh instance per test method, so no field state carries over between tests.
        Object o = c.getDeclaredConstructor().newInstance();
        try {
            // Non-static @BeforeEach methods run in getMethods order, which the reflection API
            // leaves unspecified.
            for (Method b : c.getMethods()) {
                if (b.isAnnotationPresent(before) && !Modifier.isStatic(b.getModifiers())) {
                    b.invoke(o);
                }
            }
            m.invoke(o);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so the report shows the test's own failure, including
            // one thrown by a @BeforeEach method.
            throw e.getCause();
        } finally {
            // @AfterEach methods run even when the test or a @BeforeEach method threw.
            for (Method a : c.getMethods()) {
                if (a.isAnnotationPresent(after) && !Modifier.isStatic(a.getModifiers())) {
                    a.invoke(o);
                }
            }
        }
    }

    private static String symbolicName(Path jar) throws IOException {
        try (JarFile jf = new JarFile(jar.toFile())) {
            Manifest mf = jf.getManifest();
            // Directives after ";" are cut, so "a.b;singleton:=true" gives "a.b"; a jar without a
            // manifest or without the header gives null.
            String v = mf == null ? null : mf.getMainAttributes().getValue("Bundle-SymbolicName");
            return v == null ? null : v.split(";")[0].trim();
        }
    }

    private static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) {
            return;
        }
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parents, so every directory is empty when
            // it is deleted.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(x);
            }
        }
    }
}
