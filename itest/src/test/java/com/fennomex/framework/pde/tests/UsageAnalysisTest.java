/*
 * Writes a step descriptor, two flows and a fatom class into one project, runs the step and fatom
 * usage actions, and checks which flows each records in the static FennomexPDEPlugin.currentSteps
 * under the step id, and what the BP Analyse view shows. The step action matches ids exactly,
 * while the fatom action counts every value that contains the class name. So the flow using
 * UsageReadBalanceExtra appears only after the second action.
 */
package com.fennomex.framework.pde.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.framework.pde.util.DescriptorAnalizer;
import com.fennomex.support.tools.bpd.actions.AnalyseDescriptor;
import com.fennomex.support.tools.bpd.actions.AnalyseFatom;
import com.fennomex.support.tools.bpd.ui.BPAnalyseView;

/**
 * "Analyse Step Usage" and "Analyse Fatom Usage" on the files of a project, and the BP Analyse view
 * that shows the result.
 */
public class UsageAnalysisTest {

    @Test
    public void stepUsageListsTheFlowsUsingTheStepOnly() throws Exception {
        // currentSteps is static and shared by every test in the run, so it is cleared first to
        // keep earlier results out of users().
        FennomexPDEPlugin.currentSteps.clear();
        IProject project = ArtefactFiles.project("stepusage");
        Wrapper step = ArtefactFiles.step("UsageReadBalance", "accountId");
        IFile descriptor = ArtefactFiles.write(project, "UsageReadBalance.asd", step);
        ArtefactFiles.write(project, "UsesRead.bfg", ArtefactFiles.flow("UsesRead", step));
        // This step's id begins with the analysed id: it is the case that tells an exact match
        // from a containment match.
        ArtefactFiles.write(project, "UsesExtra.bfg",
                ArtefactFiles.flow("UsesExtra", ArtefactFiles.step("UsageReadBalanceExtra", "accountId")));
        // The class shares the step's name, so the fatom result lands under the same key that
        // users() reads.
        IFile fatom = ArtefactFiles.write(project, "UsageReadBalance.java", "public class UsageReadBalance {}".getBytes());

        assertEquals(List.of(), ArtefactFiles.run(new AnalyseDescriptor(),
                "com.fennomex.support.tools.bpd.actions.AnalyseActivityStep", descriptor));
        // a step whose id only begins with this one is another step
        assertEquals(Set.of("/stepusage/UsesRead.bfg"), users());
        // Widgets may be touched only on the UI thread, so the view is read inside Workbench.sync.
        String shown = Workbench.sync(() -> {
            BPAnalyseView view = (BPAnalyseView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .findView(DescriptorAnalizer.ANALYSE_VIEW_ID);
            // The tree is expanded before the first child of the first root, the using flow, is
            // read.
            view.getBpCompView().expandAll();
            TreeItem item = view.getBpCompView().getTree().getItem(0);
            return item.getText() + " " + item.getItem(0).getText();
        });
        // Each node reads as its name followed by "(java.util.Hashtable)": the root is the step id
        // and its child is the flow's workspace path.
        assertEquals("UsageReadBalance(java.util.Hashtable) /stepusage/UsesRead.bfg(java.util.Hashtable)", shown);

        // a fatom class is named inside longer values, so every value holding its name counts
        assertEquals(List.of(), ArtefactFiles.run(new AnalyseFatom(),
                "com.fennomex.support.tools.bpd.actions.fatom.AnalyseActivityStep", fatom));
        // Both sets are compared as sets, so the order of the paths does not matter.
        assertEquals(Set.of("/stepusage/UsesExtra.bfg", "/stepusage/UsesRead.bfg"), users());
    }

    private static Set<Object> users() {
        // The keys under the step id are the workspace paths of the using flows. With no entry,
        // get returns null and keySet throws NullPointerException.
        return new TreeSet<Object>(((Hashtable) FennomexPDEPlugin.currentSteps.get("UsageReadBalance")).keySet());
    }
}
