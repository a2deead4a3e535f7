package com.fennomex.support.tools.bpd.actions;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.FennomexPDEPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class PublishListDescriptor extends AbstractPublishDescriptor
{
    /** revision string for trace purposes */
    public static final String cvsRevision = "$Revision: 1.1 $";
    
    static { Tracer.register(cvsRevision); }
    
    /** the list of elements that are being opublished */
    protected List list;

    /**
     * run the list element publishing process
     * @param type the type of artefact
     * @param list list of artefacts (either local files or <code>IFile</code>s)
     */
    public void run(String type, List list)
    {
        // Login uses whatever shell the field already holds; the active shell is only read
        // afterwards.
        if (!FennomexPDEPlugin.gotConnection)
        {
            FennomexPDEPlugin.login(shell);

            // did we actually manage to connect?
            if (!FennomexPDEPlugin.gotConnection)
                return;
        }

        // Stored on the instance because the progress dialog calls run(IProgressMonitor) without
        // arguments.
        this.list = list;
        this.type = type;

        // get shell
        shell = Display.getCurrent().getActiveShell();

        // run publish
        try
        {
            IRunnableWithProgress op= this;
            ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
            pmd.setCancelable(true);
            // fork=false keeps publishing on the UI thread. A cancel sets cancelled, while other
            // errors are reported to the user.
            pmd.run(false, true, op);
        }
        catch (InterruptedException e) {cancelled= true;}
        catch (Exception e)
        {
            e.printStackTrace();
            Throwable cause = (e instanceof InvocationTargetException && e.getCause() != null) ? e.getCause() : e;
            MessageDialog.openError(shell, "Publish", "Publishing failed: " + cause);
        }
    }

    /**
     * @see com.fennomex.support.tools.bpd.actions.AbstractPublishDescriptor#run(IProgressMonitor)
     */
    public void run(IProgressMonitor pm)
    {
        publishList(list, pm);
    }
    
}
