/*
 * Checks the Export Artefacts action end to end. The project gets a step, a BO, a microflow and a
 * file that is not an artefact. The StandInServer's data folder is seeded with the step and the
 * BO, the test logs in and publishes the microflow by command, and then it runs the action
 * silently on all four files. Once the server is closed, it reads the export folder under the
 * workspace location and checks the export list and each exported file.
 */
package com.fennomex.framework.pde.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.support.tools.bpd.actions.ExportArtefact;

/**
 * "Export Artefacts" with the configuration location left unset: the export list and each artefact the
 * stand-in server holds, in its workbench form, are written under the workspace folder.
 */
public class ExportArtefactTest {
    /**
     * The BO text is written both as the workspace file and, serialized, as the server's copy; the
     * export must give back exactly this string.
     */
    private static final String BOD = "<tfsBusinessObject id=\"ExportAccount\"><attribute id=\"accountId\" type=\"STRING\"/>"
            + "</tfsBusinessObject>";

    @Test
    public void exportWritesTheListAndEachArtefactAsTheWorkbenchHoldsIt() throws Exception {
        IProject project = ArtefactFiles.project("exportartefacts");
        IFile step = ArtefactFiles.write(project, "ExportStep.asd", ArtefactFiles.step("ExportStep", "accountId"));
        IFile bo = ArtefactFiles.write(project, "ExportAccount.bod", BOD.getBytes(StandardCharsets.UTF_8));
        IFile flow = ArtefactFiles.write(project, "ExportFlow.bfg", ArtefactFiles.flow("ExportFlow", ArtefactFiles.step("ExportStep")));
        // This file has no artefact extension and is passed first in the selection; the run is
        // still expected to return an empty list.
        IFile notes = ArtefactFiles.write(project, "NOTES", "no artefact".getBytes(StandardCharsets.UTF_8));
        try (StandInServer server = new StandInServer()) {
            // The step goes into folder "2" as the raw bytes of the workspace file, so the
            // exported copy can be compared with it byte for byte.
            Files.createDirectories(server.data.resolve("2"));
            Files.write(server.data.resolve("2/ExportStep.asd"), step.getContents().readAllBytes());
            Files.createDirectories(server.data.resolve("3"));
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // The BO is stored in folder "3" as a Java-serialized String under a .ser name, not as
            // text; the check on ExportAccount.bod shows the export turns it back into plain text.
            try (ObjectOutputStream out = new ObjectOutputStream(text)) {
                out.writeObject(BOD);
            }
            Files.write(server.data.resolve("3/ExportAccount.ser"), text.toByteArray());
            server.start();
            assertTrue(BpdesignerPlugin.connectToServer(true), "logged in");
            // the microflow published as the publish action sends it: its process info and class code, no diagram
            HashMap published = new HashMap();
            published.put("BOID", "ExportFlow");
            published.put("TYPE", Integer.valueOf(1));
            // RESOURCEDATA and CLASSDATA are sent empty, so the ExportFlow.bfg compared below has
            // to come from the workbench file and not from this publish.
            published.put("RESOURCEDATA", new Hashtable());
            published.put("CLASSDATA", new Object[0]);
            CommandHelper publish = new CommandHelper(7);
            publish.setData(published);
            assertEquals(Boolean.TRUE, MessagingManager.getInstance().executeCommandSync(publish));

            // Silent mode is reset in finally, so a failing run does not leave it set for the
            // tests that follow.
            BpdesignerPlugin.getDefault().setSilent(true);
            try {
                assertEquals(List.of(), ArtefactFiles.run(new ExportArtefact(),
                        "com.fennomex.support.tools.bpd.actions.ExportArtefact", notes, step, bo, flow));
            } finally {
                BpdesignerPlugin.getDefault().setSilent(false);
            }
        }
        // With no configuration location set, the export folder is resolved under the workspace
        // root; these reads happen after the server has been closed.
        Path folder = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath().resolve("conf/dbloader/export");
        String list = Files.readString(folder.resolve("Resources.xml"));
        // The match spans three lines of the list joined by "\n" and stops at the "<" after the
        // type, so it pins the name, the extension and artefact type 1 together.
        assertTrue(list.contains("<tns:name>ExportFlow</tns:name>\n<tns:type>.bfg</tns:type>\n<tns:artefactType>1<"), list);
        assertEquals(BOD, Files.readString(folder.resolve("ExportAccount.bod")));
        assertArrayEquals(step.getContents().readAllBytes(), Files.readAllBytes(folder.resolve("ExportStep.asd")));
        assertArrayEquals(flow.getContents().readAllBytes(), Files.readAllBytes(folder.resolve("ExportFlow.bfg")));
    }
}
