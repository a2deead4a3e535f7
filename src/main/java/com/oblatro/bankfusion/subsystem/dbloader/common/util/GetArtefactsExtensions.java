package com.oblatro.bankfusion.subsystem.dbloader.common.util;

import com.oblatro.bankfusion.subsystem.dbloader.dbimport.impl.ArtefactImportLoaderImpl;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the file extensions the DB loader treats as artefacts.
 */
public class GetArtefactsExtensions {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private GetArtefactsExtensions() {
    }

    /**
     * @return the configured artefact extensions, each with its dot, e.g. ".bod"
     */
    public static List<String> getExtnList() {
        return new ArrayList<String>(new ArtefactImportLoaderImpl().getArtefactConfig().keySet());
    }
}
