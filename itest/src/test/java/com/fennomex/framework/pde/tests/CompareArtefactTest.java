/*
 * Runs the Compare Artefacts action on two microflow files whose steps differ in resource id and
 * tags, then checks the compare editor it opens. ArtefactFiles builds and writes both flows and
 * runs the action under its id on the two files. The editor's input is then read on the UI thread:
 * both sides are decoded as text and the title is taken before the editor is closed.
 */
package com.fennomex.framework.pde.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.oblatro.framework.compare.views.CompareArtefactAction;
import com.oblatro.framework.compare.views.CompareArtefactInput;

/** "Compare Artefacts" on two microflows: a compare editor opens on the texts of their steps. */
public class CompareArtefactTest {

    @Test
    public void microflowsCompareByTheirStepsTypesAndTags() throws Exception {
        IProject project = ArtefactFiles.project("compareflows");
        IFile left = ArtefactFiles.write(project, "Left.bfg",
                ArtefactFiles.flow("Left", ArtefactFiles.step("ReadBalance", "accountId")));
        IFile right = ArtefactFiles.write(project, "Right.bfg",
                ArtefactFiles.flow("Right", ArtefactFiles.step("ReadBalanceExtra", "accountId", "branch")));
        // ArtefactFiles.run must return an empty list before the editor is inspected.
        assertEquals(List.of(), ArtefactFiles.run(new CompareArtefactAction(),
                "com.oblatro.framework.compare.views.CompareArtefact", left, right));
        String[] texts = Workbench.sync(() -> {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            IEditorPart editor = page.getActiveEditor();
            CompareArtefactInput input = (CompareArtefactInput) editor.getEditorInput();
            ICompareInput result = (ICompareInput) input.getCompareResult();
            String[] contents = { text(result.getLeft()), text(result.getRight()), input.getTitle() };
            // The editor is closed inside the same UI call so later tests start without it; false
            // means nothing is saved.
            page.closeEditor(editor, false);
            return contents;
        });
        assertEquals("Artefact Compare [Left.bfg - Right.bfg]", texts[2]);
        // the rows of the middle step: its id, name and type, then its tags
        assertTrue(texts[0].contains("Step ID = \"2\",    Name = \"ReadBalance\",    Resource ID = \"ReadBalance\""), texts[0]);
        assertTrue(texts[1].contains("Resource ID = \"ReadBalanceExtra\""), texts[1]);
        // branch is a tag only of the right step, so it must appear on the right side and nowhere
        // in the left text.
        assertTrue(texts[1].contains("Name = \"branch\"") && !texts[0].contains("branch"), texts[1]);
    }

    private static String text(Object side) throws Exception {
        // Each side of the compare result is an IStreamContentAccessor whose contents are decoded
        // as UTF-8.
        return new String(((IStreamContentAccessor) side).getContents().readAllBytes(), "UTF-8");
    }
}
