package com.fennomex.support.tools.bpd.actions;

import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.ISelection;

public interface IBackGroundJobProcessor {

    IFile[] getFiles();

    void setFiles(IFile[] filesPar);

    ISelection getSelectedResource();

    void setSelectedResource(ISelection selResPar);

    void process(Object jobObject);

    /**
     * @return the locationFolder
     */
    IFolder getLocationFolder();

    /**
     * @param folderPar
     *            the locationFolder to set
     */
    void setLocationFolder(IFolder folderPar);

    /**
     * @return the artefactListFromCache
     */
    List<Object[]> getArtefactListFromCache();

    /**
     * @param artefactListFromCachePar
     *            the artefactListFromCache to set
     */
    void setArtefactListFromCache(List<Object[]> artefactListFromCachePar);

    public boolean isFlag();

    public void setFlag(boolean flagPar);

    public void setType(String type);

    public String getType();

    /**
     * show the wrapper in the viewer
     */
    public void setShowWrapper(boolean show);

    /**
     * save the wrapper to cache
     */
    public void setSaveWrapper(boolean save);

    /**
     * show the wrapper in the viewer
     */
    public boolean isShowWrapper();

    /**
     * save the wrapper to cache
     */
    public boolean isSaveWrapper();

    public void setSteps(HashMap steps);

    public HashMap getSteps();
}
