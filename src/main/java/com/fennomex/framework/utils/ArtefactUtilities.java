/*
 * Filters a workbench selection down to the workspace files it contains and returns them as a
 * typed IFile array.
 */
package com.fennomex.framework.utils;

import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ArtefactUtilities {
    
    public static final String cvsRevision = "$Revision: 1.2 $"; //$NON-NLS-1$
    static {
        Tracer.register(cvsRevision);
    }
    
    /**
     * Retrieves all selected Framework artefact files and returns them within an IFile Array.
     * @param selection
     * @return IFile[]
     */
    public static IFile[] getSelectedArtefacts(ISelection selection) {
        // Elements are collected in selection order; anything other than an IFile, such as a
        // folder or project, is skipped.
        ArrayList artefactList = new ArrayList();
        // A null or non-structured selection fails this test, so the result is then an empty array
        // rather than null.
        if (selection instanceof IStructuredSelection) {
            Object[] artefacts = ((IStructuredSelection) selection).toArray();          
            for (int i = 0; i < artefacts.length; i++) {
                Object selectedArtefact = artefacts[i];
                if (selectedArtefact instanceof IFile) {
                    IFile artefact = (IFile) selectedArtefact;
                    artefactList.add(artefact);
                }
            }           
        }
        return (IFile[]) artefactList.toArray(new IFile[artefactList.size()]);
        
    }

}
