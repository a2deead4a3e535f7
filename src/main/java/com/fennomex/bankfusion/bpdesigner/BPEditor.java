package com.fennomex.bankfusion.bpdesigner;

import com.fennomex.bankfusion.bpdesigner.model.BPDiagram;
import com.fennomex.bankfusion.utils.BPDiagramSyncObject;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.EditorPart;

/**
 * The editor part of a microflow diagram (<code>.bfg</code> file). Its title is the file name;
 * {@link #getBPDiagram()} gives the diagram being edited, so that actions which change the file
 * (publish, toggle default options) can change the open diagram the same way. The diagram's
 * presentation is left to the subclass that draws it.
 */
public abstract class BPEditor extends EditorPart {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    /** the diagram being edited, read from the editor input when first asked for */
    private BPDiagram bpDiagram;

    /**
     * @return the diagram being edited: the one given with {@link #setBPDiagram(BPDiagram)}, or
     *         else the one read from the editor's file
     * @throws IllegalStateException when the editor's input is not a diagram file that can be read
     */
    public BPDiagram getBPDiagram() {
        if (bpDiagram == null) {
            bpDiagram = readDiagram(getEditorInput());
        }
        return bpDiagram;
    }

    /**
     * @param bpDiagram the diagram to edit
     */
    protected void setBPDiagram(BPDiagram bpDiagram) {
        this.bpDiagram = bpDiagram;
    }

    private static BPDiagram readDiagram(IEditorInput input) {
        if (!(input instanceof IFileEditorInput)) {
            throw new IllegalStateException("Not a diagram file: " + input);
        }
        IFile file = ((IFileEditorInput) input).getFile();
        String path = file.getLocation() != null ? file.getLocation().toOSString() : file.getFullPath().toString();
        try {
            InputStream in = file.getContents(true);
            try {
                Object obj = BPDiagramSyncObject.readBpDiagram(in, BPDiagramSyncObject.getBPDiagram(path), path);
                if (!(obj instanceof BPDiagram)) {
                    throw new IllegalStateException(file.getName() + " holds no microflow diagram");
                }
                return (BPDiagram) obj;
            } finally {
                in.close();
            }
        } catch (CoreException e) {
            throw new IllegalStateException("Can not read " + file.getName() + ": " + e.getMessage(), e);
        } catch (IOException e) {
            throw new IllegalStateException("Can not read " + file.getName() + ": " + e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Can not read " + file.getName() + ": " + e.getMessage(), e);
        }
    }
}
