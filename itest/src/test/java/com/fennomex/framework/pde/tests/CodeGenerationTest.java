/*
 * Drives the plugin's code generators through their popup actions and direct entry points against
 * one workspace project. Each test then checks the files they write, and that an incremental build
 * leaves no Java error markers. setUp creates the project on first use and points the
 * code-generation preferences at it, with one gen.<kind> package per artefact kind. It also
 * creates a new server for each test and puts the designer plugin in silent mode; tearDown undoes
 * both. Tests write their inputs through file(), start the server, run a generator, and inspect
 * the output through source() or a temp directory, using assertNoErrors() as the shared build
 * check.
 */
package com.fennomex.framework.pde.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.MetaDataWrapper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bpm.codegeneration.ProductCodeGenerator;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.framework.pde.actions.GenerateDDL;
import com.fennomex.framework.pde.util.DDLHelper;
import com.fennomex.support.tools.bpd.actions.GenerateATDs;
import com.fennomex.support.tools.bpd.actions.GenerateBOCode;
import com.fennomex.support.tools.bpd.actions.GenerateDescriptorCode;
import com.fennomex.support.tools.pma.ConfigurationProperties;

/**
 * The code generators run from their popups (silent mode) on .bod and descriptor files of a project made by
 * the "New BankFusion Project" wizard; the Java they write must build there with no errors.
 */
public class CodeGenerationTest {
    /**
     * Name of the workspace project that every test shares. It is created once and reused, so
     * files written by one test are still there for later ones, and file() overwrites them instead
     * of failing.
     */
    private static final String PROJECT = "codegen";

    /** a UDF BO: its anyType attribute (JAVA_OBJECT) gets no field and no interface constant */
    public static final String CUSTOMER = "<tfsBusinessObject id=\"Customer\" applicationId=\"BankFusion\" udfEnabled=\"true\""
            + " udfEnabledAnyType=\"extra\">\n <attribute id=\"customerId\" type=\"STRING\" primaryKey=\"true\" allowNull=\"false\"/>\n"
            + " <attribute id=\"age\" type=\"INTEGER\" allowNull=\"false\"/>\n <attribute id=\"extra\" type=\"JAVA_OBJECT\"/>\n"
            + " <attribute id=\"VERSIONNUM\" type=\"LONG\"/>\n</tfsBusinessObject>\n";

    /** a composite key, a currency amount and a finder */
    public static final String HOLDING = "<tfsBusinessObject id=\"Holding\" applicationId=\"BankFusion\">\n"
            + " <attribute id=\"accountId\" type=\"STRING\" primaryKey=\"true\" allowNull=\"false\"/>\n"
            + " <attribute id=\"branch\" type=\"STRING\" primaryKey=\"true\" allowNull=\"false\"/>\n"
            + " <attribute id=\"amount\" type=\"AMOUNT\" currencyAttributeId=\"currency\"/>\n"
            + " <attribute id=\"currency\" type=\"STRING\"/>\n <attribute id=\"VERSIONNUM\" type=\"LONG\"/>\n"
            + " <finder method=\"findByBranch\"><param>branch</param></finder>\n</tfsBusinessObject>\n";

    /**
     * A plain BO with a single key. Together with BranchExt it is one of the two BOs the recording
     * meta-model generator should see, and the auto-publish test writes it as a standalone .bod
     * file.
     */
    public static final String BRANCH = "<tfsBusinessObject id=\"Branch\" applicationId=\"BankFusion\">\n"
            + " <attribute id=\"branchCode\" type=\"STRING\" primaryKey=\"true\" allowNull=\"false\"/>\n"
            + " <attribute id=\"opened\" type=\"DATE\"/>\n <attribute id=\"VERSIONNUM\" type=\"LONG\"/>\n</tfsBusinessObject>\n";

    /** a BO extending Branch: only its interface is generated */
    public static final String BRANCH_EXT = "<tfsBusinessObject id=\"BranchExt\" applicationId=\"BankFusion\" extendingBO=\"Branch\">\n"
            + " <attribute id=\"branchCode\" type=\"STRING\" primaryKey=\"true\" allowNull=\"false\"/>\n"
            + " <attribute id=\"region\" type=\"STRING\"/>\n</tfsBusinessObject>\n";

    /** the files generated from them, interactively and headless */
    public static final String[] BO_FILES = { "IBOCustomer.java", "BOCustomerImpl.java", "BOCustomer.hbm.xml",
            "IBOUDFEXTCustomer.java", "BOUDFEXTCustomerImpl.java", "BOUDFEXTCustomer.hbm.xml", "IBOHolding.java",
            "BOHoldingImpl.java", "HoldingID.java", "BOHolding.hbm.xml", "IBOBranch.java", "BOBranchImpl.java",
            "IBOBranchExt.java" };

    /**
     * Handle re-read in each setUp. It points at nothing on disk until newProject has run.
     */
    private IProject project;

    /**
     * A new server for each test, closed in tearDown. Tests call start() themselves so that the
     * DDL test can put files under server.data first.
     */
    private StandInServer server;

    @BeforeEach
    public void setUp() throws Exception {
        project = ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT);
        // Only the first test to run creates the project; later tests find it in the workspace.
        if (!project.exists()) {
            Workbench.run(CodeGenerationTest::newProject);
        }
        // The generators read their target project and packages from these preferences. For
        // example, kind STEP gives key CODE_GEN_PKG_STEP with value gen.step, which matches a
        // package newProject creates, so generated sources land in gen/<kind> of the source folder
        // that source() looks in.
        IPreferenceStore store = FennomexPDEPlugin.getDefault().getPreferenceStore();
        store.setValue("CODE_GEN_PROJECT", PROJECT);
        for (String kind : new String[] { "BO", "STEP", "FEATURE", "FILTER", "PRODUCT", "MF" }) {
            store.setValue("CODE_GEN_PKG_" + kind, "gen." + kind.toLowerCase());
        }
        server = new StandInServer();
        // Set before each test and cleared in tearDown, so the flag does not stay set for other
        // test classes running in the same workbench.
        BpdesignerPlugin.getDefault().setSilent(true);
    }

    @AfterEach
    public void tearDown() throws Exception {
        // @AfterEach also runs after a failing test, so the flag and the server are reset even
        // then.
        BpdesignerPlugin.getDefault().setSilent(false);
        server.close();
    }

    /** As a user does: the wizard, the project name, "Exclusive", Finish; then the packages of the preferences. */
    private static void newProject() {
        // Creates the project through the wizard, then adds the generated packages to each source
        // root so they exist before any generator writes into them.
        ArtefactFiles.newProject(PROJECT);
        try {
            IJavaProject javaProject = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT));
            for (IPackageFragmentRoot root : javaProject.getPackageFragmentRoots()) {
                if (root.getKind() == IPackageFragmentRoot.K_SOURCE) {
                    // Lower-case names that match the lowercased kinds stored in the preferences
                    // by setUp.
                    for (String kind : new String[] { "bo", "step", "feature", "filter", "product", "mf" }) {
                        root.createPackageFragment("gen." + kind, true, null);
                    }
                }
            }
        } catch (Exception e) {
            // newProject declares no checked exception so it can be passed as a method reference
            // to Workbench.run; the JavaModelException from the Java model calls is wrapped
            // instead.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void boCodeOfUdfCompositeAndExtendingBOsBuilds() throws Exception {
        server.start();
        // The four .bod files cover the UDF, composite-key and extending cases, and are selected
        // together so one run of the action handles them all.
        IFile[] bods = { file("bo/Customer.bod", CUSTOMER), file("bo/Holding.bod", HOLDING), file("bo/Branch.bod", BRANCH),
                file("bo/BranchExt.bod", BRANCH_EXT) };
        // CALLS is static and shared with the auto-publish test, so it is cleared first to count
        // only this run's calls.
        RecordingMetaModelGenerator.CALLS.clear();
        Workbench.run(() -> {
            GenerateBOCode action = new GenerateBOCode();
            // The action takes its input from selectionChanged; the IAction arguments are passed
            // as null.
            action.selectionChanged(null, new StructuredSelection(bods));
            action.run((org.eclipse.jface.action.IAction) null);
        });
        // Builds the whole project, so every generated file must compile, including those that
        // refer to each other such as the Holding Impl and HoldingID.
        assertNoErrors();
        for (String name : BO_FILES) {
            assertTrue(source("bo/" + name).exists(), name);
        }
        // Only its interface is expected, as BO_FILES lists IBOBranchExt.java without an Impl.
        assertFalse(source("bo/BOBranchExtImpl.java").exists(), "an extending BO has no Impl");
        String impl = new String(source("bo/BOCustomerImpl.java").getContents().readAllBytes(), StandardCharsets.UTF_8);
        assertFalse(impl.contains("f_extra"), impl);
        // the contributed meta-model generator is called for plain BOs (not for UDF or composite ones)
        assertEquals(Arrays.asList("Branch", "BranchExt"), RecordingMetaModelGenerator.CALLS);
    }

    /** In auto-publish mode inside Eclipse the generator named in the properties is found among the contributed ones. */
    @Test
    public void autoPublishCallsTheNamedGeneratorOfAnotherBundle() throws Exception {
        server.start();
        // Auto-publish works on plain files outside the workspace, so a temp directory serves as
        // the project root.
        File dir = Files.createTempDirectory("autopublish-bo").toFile();
        File bod = new File(dir, "Branch.bod");
        Files.write(bod.toPath(), BRANCH.getBytes(StandardCharsets.UTF_8));
        ConfigurationProperties properties = new ConfigurationProperties();
        // The project is given as a directory path ending in a separator; the assertion below
        // expects output under src/gen/auto of that directory.
        properties.setProjectName(dir.getPath() + "/");
        properties.setBoPackageName("gen.auto");
        properties.setMetaModelCodeGenClass(RecordingMetaModelGenerator.class.getName());
        // The package directory is made beforehand, so the test does not depend on the generator
        // creating it.
        new File(dir, "src/gen/auto").mkdirs();
        RecordingMetaModelGenerator.CALLS.clear();
        new GenerateBOCode().autoPublishGenerateBOCode(new File[] { bod }, properties);
        assertTrue(new File(dir, "src/gen/auto/BOBranchImpl.java").isFile());
        // The expected entry carries an auto: prefix, whereas the popup run's entries are bare BO
        // names, so the two paths can be told apart in CALLS.
        assertEquals(Arrays.asList("auto:Branch"), RecordingMetaModelGenerator.CALLS);
    }

    @Test
    public void descriptorStubsOfStepFeatureAndFiltersBuild() throws Exception {
        server.start();
        // Descriptors are Wrapper objects, so file() writes them through its serialize branch
        // rather than as UTF-8 text.
        generateStubs("Step", file("desc/GenStep.asd", descriptor("GenStep", null, "")));
        Wrapper feature = descriptor("GenFeature", null, "");
        feature.setProperty("430", Boolean.TRUE); // not persistent: no BO
        generateStubs("Feature", file("desc/GenFeature.pfd", feature));
        // a filter without a superclass, and one extending the step
        generateStubs("Filter", file("desc/GenFilter.bof", descriptor("GenFilter", null, "")),
                file("desc/GenSubFilter.bof", descriptor("GenSubFilter", "GenStep", "limit")));
        // One build after all three runs checks the stubs together, including the sub-filter that
        // refers to GenStep.
        assertNoErrors();
        for (String name : new String[] { "step/AbstractGenStep.java", "feature/AbstractGenFeature.java",
                "filter/AbstractGenFilter.java", "filter/IGenSubFilter.java" }) {
            assertTrue(source(name).exists(), name);
        }
    }

    /**
     * A runtime product of the feature: a tag with a value gets a setter call, an unset one of a type
     * other than STRING gets none.
     */
    @Test
    public void productClassBuilds() throws Exception {
        server.start();
        Wrapper feature = descriptor("GenFeature", null, "");
        feature.setProperty("430", Boolean.TRUE);
        // The feature's stubs are generated first so the product class has the feature package's
        // code to compile against.
        generateStubs("Feature", file("desc/GenFeature.pfd", feature));
        ((Attribute) ((Hashtable) feature.getProperty("019")).get("amount")).setValue(new BigDecimal("12.5"));
        feature.setProperty("006", new Hashtable());
        Wrapper product = new MetaDataWrapper();
        product.setProperty("306", "main:GenFeature");
        // The product holds the feature whose amount was given a value above; that value is what
        // produces the setF_IN_amount call.
        product.setProperty("066", new ArrayList(Arrays.asList(feature)));
        // Only getInterfaceFQCN is expected to be called; getImplementationFQCN throws, so any
        // call to it fails the test.
        IResourceNamesHelper names = new IResourceNamesHelper() {
            public String getImplementationFQCN(String resourceID) {
                throw new UnsupportedOperationException();
            }

            public String getInterfaceFQCN(String resourceID, Object artefactType) {
                // For example, resource GenFeature maps to gen.feature.IGenFeature.
                return "gen.feature.I" + resourceID;
            }
        };
        Workbench.run(() -> {
            try {
                // generateCode throws checked exceptions, which are wrapped so the lambda can be
                // passed to Workbench.run.
                new ProductCodeGenerator(product, "GenProd", new NullProgressMonitor()).generateCode(names);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertNoErrors();
        String code = new String(source("product/_ProdRunGenProd.java").getContents().readAllBytes(), StandardCharsets.UTF_8);
        // amount holds 12.5, so it gets a setter; count is an INTEGER with no value set, so it
        // must get none.
        assertTrue(code.contains("setF_IN_amount("), code);
        assertFalse(code.contains("setF_IN_count"), code);
    }

    /**
     * DDL of a BO on DB2 with a published attribute type (read from the server once the popup has logged in) and
     * non-null numeric columns without a defaultValue: they get DEFAULT 0.
     */
    @Test
    public void ddlOfPublishedTypesAndNumericDefaults() throws Exception {
        // A published type GenRate whose parent data type is AMOUNT. It is serialized under the
        // server data folder "6" before start() so the server can return it after the popup logs
        // in.
        Wrapper rate = new MetaDataWrapper();
        rate.setProperty("303", "AMOUNT"); // the data type of the parent type
        Files.createDirectories(server.data.resolve("6"));
        Files.write(server.data.resolve("6/GenRate.ser"), serialize(rate));
        server.start();
        // A composite key on code and branch, plus a non-null rate of the published type and a
        // non-null INTEGER count, neither of which has a defaultValue.
        IFile bod = file("bo/Rated.bod", "<tfsBusinessObject id=\"Rated\" applicationId=\"CORE\">\n"
                + " <attribute id=\"code\" type=\"STRING\" primaryKey=\"true\" allowNull=\"false\"/>\n"
                + " <attribute id=\"branch\" type=\"STRING\" primaryKey=\"true\" allowNull=\"false\"/>\n"
                + " <attribute id=\"rate\" type=\"GenRate\" allowNull=\"false\"/>\n"
                + " <attribute id=\"count\" type=\"INTEGER\" allowNull=\"false\"/>\n"
                + " <uniqueKey name=\"UK_RATED\" attributes=\"branch,count\"/>\n</tfsBusinessObject>\n");
        File dir = Files.createTempDirectory("ddl").toFile();
        // the popup logs in first (with no selection it stops there, before its folder dialog)
        Workbench.run(() -> new GenerateDDL().run(new NullProgressMonitor()));
        // gotConnection is a static plugin flag; asserting it here confirms that the login
        // DDLHelper relies on has happened.
        assertTrue(FennomexPDEPlugin.gotConnection, "logged in");
        // The output file is named after the BO id: Rated gives Rated.ddl in the directory passed
        // in.
        assertTrue(DDLHelper.generateDDL(bod, dir.getPath()));
        String ddl = new String(Files.readAllBytes(new File(dir, "Rated.ddl").toPath()), StandardCharsets.UTF_8);
        // RATE resolves through GenRate to AMOUNT and appears as DECIMAL(31,10); being non-null
        // with no default, it gets DEFAULT 0, and so does COUNT.
        assertTrue(ddl.contains("RATE DECIMAL(31,10) DEFAULT 0 NOT NULL"), ddl);
        assertTrue(ddl.contains("COUNT INTEGER DEFAULT 0 NOT NULL"), ddl);
        // each key column of the composite primary key is named as the table has it
        assertTrue(ddl.contains("UNIQUE(BRANCHPK,COUNT);"), ddl);
    }

    @Test
    public void atdsAreWrittenIntoTheSelectedFolder() throws Exception {
        server.start();
        // The folder is reused if an earlier run left it in place.
        IFolder folder = project.getFolder("atds");
        if (!folder.exists()) {
            folder.create(true, true, null);
        }
        Workbench.run(() -> {
            GenerateATDs action = new GenerateATDs();
            // The selected folder is the only thing that tells the action where to write.
            action.selectionChanged(null, new StructuredSelection(folder));
            action.run((org.eclipse.jface.action.IAction) null);
        });
        // The folder's members go into the failure message, so a misplaced file shows up when the
        // test fails.
        assertTrue(folder.getFile("AMOUNT.atd").exists(), Arrays.toString(folder.members()));
        // No .atd may land at the project root; this shows that the selection, and not the
        // project, decides where files go.
        for (IResource member : project.members()) {
            assertFalse(member.getName().endsWith(".atd"), member.getName());
        }
    }

    /**
     * Runs the one GenerateDescriptorCode class under an action id built from the type, e.g. Step
     * gives com.fennomex.support.tools.bpd.actions.GenerateStepDescriptorCode, so one class serves
     * steps, features and filters.
     */
    private void generateStubs(String type, IFile... files) throws Exception {
        Workbench.sync(() -> ArtefactFiles.run(new GenerateDescriptorCode(),
                "com.fennomex.support.tools.bpd.actions.Generate" + type + "DescriptorCode", files));
    }

    /**
     * A step, feature or filter descriptor: input tags amount (BIGDECIMAL) and count (INTEGER), output tag result
     * (STRING), their names after the prefix; none has a value.
     */
    private static Wrapper descriptor(String name, String superStep, String prefix) {
        Wrapper wrapper = new MetaDataWrapper();
        wrapper.setProperty("004", name);
        wrapper.setProperty("300", name);
        // A super step is set only for the sub-filter; with null the key is left unset.
        if (superStep != null) {
            wrapper.setProperty("307", superStep);
        }
        // Map keys carry the prefix as well, so key and tag name stay equal; e.g. prefix limit
        // gives limitamount, limitcount and limitresult.
        Hashtable in = new Hashtable();
        in.put(prefix + "amount", tag(prefix + "amount", DataType.BIGDECIMAL, "019", BigDecimal.ZERO));
        in.put(prefix + "count", tag(prefix + "count", DataType.INTEGER, "019", Integer.valueOf(0)));
        Hashtable out = new Hashtable();
        // Each tag records the key of the table that holds it: "019" for both inputs and "020" for
        // the output.
        out.put(prefix + "result", tag(prefix + "result", DataType.STRING, "020", ""));
        wrapper.setProperty("019", in);
        wrapper.setProperty("020", out);
        return wrapper;
    }

    /**
     * Builds one tag Attribute from its name, data type, owning table key and default value.
     */
    private static Attribute tag(String name, DataType type, String table, Object defaultValue) {
        Attribute attribute = new Attribute();
        attribute.setProperty("004", name);
        attribute.setProperty("009", type);
        attribute.setProperty("080", table);
        attribute.setProperty("011", defaultValue);
        return attribute;
    }

    /**
     * Writes a workspace file: a String is stored as UTF-8, and any other object as Java
     * serialization, so .bod files are text and descriptors are serialized Wrappers. Only the
     * direct parent is created, cast to IFolder, so paths may be at most one folder below the
     * project. An existing file is overwritten.
     */
    private IFile file(String path, Object content) throws Exception {
        IFile file = project.getFile(path);
        if (!file.getParent().exists()) {
            ((IFolder) file.getParent()).create(true, true, null);
        }
        byte[] bytes = content instanceof String ? ((String) content).getBytes(StandardCharsets.UTF_8) : serialize(content);
        if (file.exists()) {
            file.setContents(new ByteArrayInputStream(bytes), true, false, null);
        } else {
            file.create(new ByteArrayInputStream(bytes), true, null);
        }
        return file;
    }

    /**
     * The stream is closed before toByteArray so that ObjectOutputStream flushes its buffered
     * block data into the byte array.
     */
    private static byte[] serialize(Object object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return bytes.toByteArray();
    }

    /** a file of the generated packages (source folder gen/<kind>/...) */
    private IFile source(String path) throws Exception {
        // Returns a handle in the first source root found. The handle may name a file that does
        // not exist, which callers check with exists().
        for (IPackageFragmentRoot root : JavaCore.create(project).getPackageFragmentRoots()) {
            if (root.getKind() == IPackageFragmentRoot.K_SOURCE) {
                return ((IContainer) root.getResource()).getFile(new Path("gen/" + path));
            }
        }
        throw new IllegalStateException("no source folder");
    }

    private void assertNoErrors() throws Exception {
        // The refresh picks up files the generators wrote to disk outside the workspace API, so
        // the build that follows sees them.
        project.refreshLocal(IResource.DEPTH_INFINITE, null);
        project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
        List<String> errors = new ArrayList<>();
        // Only Java problem markers of error severity fail the test; warnings are ignored, and
        // each error is reported as name: message.
        for (IMarker marker : project.findMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE)) {
            if (marker.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR) {
                errors.add(marker.getResource().getName() + ": " + marker.getAttribute(IMarker.MESSAGE, ""));
            }
        }
        assertTrue(errors.isEmpty(), errors.toString());
    }
}
