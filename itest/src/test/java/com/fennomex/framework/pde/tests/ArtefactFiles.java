package com.fennomex.framework.pde.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.PlatformUI;

import com.fennomex.bankfusion.bpdesigner.model.BPDiagram;
import com.fennomex.bankfusion.bpdesigner.model.GraphFatom;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.MetaDataWrapper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.framework.pde.wizards.NewTFProjectWizard;

/** Step descriptors and microflows written into a workspace project as the designer writes them. */
final class ArtefactFiles {
    private ArtefactFiles() {
    }

    static IProject project(String name) throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (!project.exists()) {
            project.create(null);
        }
        project.open(null);
        return project;
    }

    /**
     * The "New BankFusion Project" wizard run as a user does, on the UI thread: the project name typed into the
     * first field, "Exclusive" kept, Finish.
     */
    static void newProject(String name) {
        NewTFProjectWizard wizard = new NewTFProjectWizard();
        wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
        dialog.create();
        Workbench.find((Composite) wizard.getStartingPage().getControl(), Text.class, null).setText(name);
        assertTrue(wizard.performFinish(), "performFinish");
        dialog.close();
    }

    /** A step with the given input tags (STRING) and the output tag balance. */
    static Wrapper step(String id, String... inputs) {
        Wrapper step = new MetaDataWrapper();
        step.setProperty("300", id);
        step.setProperty("004", id);
        Hashtable in = new Hashtable();
        for (String name : inputs) {
            in.put(name, tag(name));
        }
        Hashtable out = new Hashtable();
        out.put("balance", tag("balance"));
        step.setProperty("019", in);
        step.setProperty("020", out);
        return step;
    }

    private static Attribute tag(String name) {
        Attribute tag = new Attribute();
        tag.setProperty("004", name);
        tag.setProperty("009", DataType.STRING);
        return tag;
    }

    /** StartFatom, the step, EndFatom. */
    static BPDiagram flow(String id, Wrapper step) {
        BPDiagram diagram = new BPDiagram();
        diagram.setPropertyValue(BPDiagram.PUBLISH_ID, id);
        GraphFatom start = new GraphFatom(step("StartFatom"), diagram);
        GraphFatom middle = new GraphFatom(step, diagram);
        diagram.connect(start, middle);
        diagram.connect(middle, new GraphFatom(step("EndFatom"), diagram));
        return diagram;
    }

    /** Writes the object serialized, or bytes as they are. */
    static IFile write(IProject project, String name, Object content) throws Exception {
        byte[] bytes;
        if (content instanceof byte[]) {
            bytes = (byte[]) content;
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ObjectOutputStream objects = new ObjectOutputStream(out)) {
                objects.writeObject(content);
            }
            bytes = out.toByteArray();
        }
        IFile file = project.getFile(name);
        if (file.exists()) {
            file.setContents(new ByteArrayInputStream(bytes), true, false, null);
        } else {
            file.create(new ByteArrayInputStream(bytes), true, null);
        }
        return file;
    }

    /**
     * Runs a popup action of plugin.xml on the files on the UI thread, as the menu does. A dialog it leaves
     * open is closed after a minute, so that a test can't hang.
     *
     * @return the titles of the dialogs closed so
     */
    static List<String> run(IObjectActionDelegate delegate, String actionId, IFile... files) throws Exception {
        List<String> dialogs = new ArrayList<>();
        Workbench.run(() -> {
            Display display = Display.getCurrent();
            Shell main = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            Runnable closer = () -> {
                for (Shell open : display.getShells()) {
                    if (open != main && open.isVisible()) {
                        dialogs.add(open.getText());
                        open.close();
                    }
                }
            };
            display.timerExec(60000, closer);
            IAction action = new Action() {
            };
            action.setId(actionId);
            delegate.selectionChanged(action, new StructuredSelection(files));
            try {
                delegate.run(action);
            } finally {
                display.timerExec(-1, closer);
            }
        });
        return dialogs;
    }
}
