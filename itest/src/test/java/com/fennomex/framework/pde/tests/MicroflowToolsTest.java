/*
 * Runs three tools on a small microflow that ArtefactFiles builds around one ReadBalance step: a
 * key/value search over the diagram, a per-step dump that also feeds the process-wide SyncStats
 * counters, and the HTML documentation writer. JUnit creates a new instance for each test, so the
 * step and flow fields give every test its own diagram. SyncStats, by contrast, is shared, so the
 * dump test resets it before it counts.
 */
package com.fennomex.framework.pde.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.junit.jupiter.api.Test;

import com.fennomex.bankfusion.bpdesigner.model.BPDiagram;
import com.fennomex.bankfusion.bpdesigner.model.GraphFatom;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.support.tools.bpd.StepAnalyser;
import com.fennomex.support.tools.bpd.SyncStats;
import com.fennomex.support.tools.bpd.TraverseBPDiagram;
import com.fennomex.support.tools.bpd.actions.DocumentPage;

/** The plug-in's public calls on a microflow: search, step dump and statistics, HTML page. */
public class MicroflowToolsTest {
    /**
     * The step name is both the value the search looks for and the page name the documentation
     * must link; "accountId" is text the dump has to contain.
     */
    private final Wrapper step = ArtefactFiles.step("ReadBalance", "accountId");

    private final BPDiagram flow = ArtefactFiles.flow("Documented", step);

    @Test
    public void searchFindsTheStepsHoldingTheValueUnderTheKey() {
        TraverseBPDiagram search = new TraverseBPDiagram("PROP_RESOURCE_ID", "ReadBalance", "*");
        // traverse returns a raw Hashtable keyed by the name of each matching step; each value
        // maps the key to a further map of key to value, as the next assertion shows.
        Hashtable hits = search.traverse("Documented", flow);
        assertEquals(Set.of("ReadBalance"), hits.keySet());
        assertEquals("{PROP_RESOURCE_ID={PROP_RESOURCE_ID=ReadBalance}}", hits.get("ReadBalance").toString());
        // A flow whose only step is Post holds no ReadBalance under the key, so this second search
        // comes back empty.
        assertTrue(search.traverse("Other", ArtefactFiles.flow("Other", ArtefactFiles.step("Post", "x"))).isEmpty());
        // The hit count is kept on the search object across both calls; the empty second search
        // leaves it at 1.
        assertEquals(1, search.getNumberofhits());
    }

    @Test
    public void stepDumpWritesTheTagsAndCountsTheFatom() {
        StringWriter spool = new StringWriter();
        // The counters are shared by the whole process, so resetting them first makes the
        // ReadBalance count exactly 1, whatever earlier tests did.
        SyncStats.getSyncStats().resetStats();
        new StepAnalyser(step, new PrintWriter(spool)).analyseStep();
        assertTrue(spool.toString().contains("accountId"), spool.toString());
        ByteArrayOutputStream stats = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // printStats writes to System.out, so the stream is swapped for a buffer and restored in
        // finally, even if printing throws.
        System.setOut(new PrintStream(stats));
        try {
            SyncStats.getSyncStats().printStats();
        } finally {
            System.setOut(out);
        }
        // Expected line: the step name, five tabs, a space, then the count.
        assertTrue(stats.toString().contains("ReadBalance\t\t\t\t\t 1"), stats.toString());
    }

    @Test
    public void documentationPageLinksEachStep() throws Exception {
        IFile file = ArtefactFiles.write(ArtefactFiles.project("docpages"), "Documented.bfg", flow);
        new DocumentPage(flow).createDocumentation(file);
        Path folder = file.getParent().getLocation().toFile().toPath().resolve("documentation");
        String page = Files.readString(folder.resolve("Documented.bfg.html"));
        assertTrue(page.contains("Fatoms/ReadBalance.htm\">ReadBalance</a>"), page);
        assertTrue(Files.exists(folder.resolve("arrow_down.PNG")), "icons copied");

        // a step that leads back to the start
        BPDiagram retry = ArtefactFiles.flow("Retry", ArtefactFiles.step("Post", "x"));
        // Connecting the step (child 1) back to the start (child 0) makes a cycle; the page must
        // still come out with the step's link.
        retry.connect((GraphFatom) retry.getChildren().get(1), (GraphFatom) retry.getChildren().get(0));
        IFile retryFile = ArtefactFiles.write(file.getProject(), "Retry.bfg", retry);
        new DocumentPage(retry).createDocumentation(retryFile);
        assertTrue(Files.readString(folder.resolve("Retry.bfg.html")).contains("Fatoms/Post.htm\">Post</a>"));
    }
}
