package com.fennomex.framework.pde.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.jupiter.api.Test;

import com.fennomex.support.tools.team.BankFusionTeamAPIProvider;
import com.fennomex.support.tools.team.IBankFusionTeamAPIProvider;

/**
 * The one provider contributed to the extension point com.fennomex.framework.pde.teamapi (plugin.xml
 * of this bundle) gives the source location and version that publishing sends; "*" marks a file modified
 * locally.
 */
public class TeamProviderTest {

    @Test
    public void theContributedProviderGivesLocationAndVersion() throws Exception {
        IProject project = ArtefactFiles.project("teamrepo");
        IFile file = ArtefactFiles.write(project, "Versioned.asd", ArtefactFiles.step("Versioned"));
        assertEquals("repo:/teamrepo/Versioned.asd", BankFusionTeamAPIProvider.getSourceLocation(file, null));
        assertEquals("1.4*", BankFusionTeamAPIProvider.getVersionNumberWithModificationCheck(file, null));
        // the provider knows this project only: other files have no version
        assertNull(BankFusionTeamAPIProvider.getVersionNumberWithModificationCheck(
                ArtefactFiles.write(ArtefactFiles.project("docpages"), "Other.asd", "x"), null));
    }

    /** The test's provider: files of the project teamrepo are at version 1.4 and modified. */
    public static class Provider implements IBankFusionTeamAPIProvider {
        public String getVersionNumber(IFile file, int argumentCode, IProgressMonitor pm) {
            return ours(file) ? "1.4" : null;
        }

        public String getSourceLocation(IFile file, int argumentCode, IProgressMonitor pm) {
            return ours(file) ? "repo:" + file.getFullPath() : null;
        }

        public boolean isFileModifiedLocally(IFile file, IProgressMonitor pm) {
            return ours(file);
        }

        private static boolean ours(IFile file) {
            return "teamrepo".equals(file.getProject().getName());
        }
    }
}
