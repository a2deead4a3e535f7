/*
 * Loads the code-generation settings once, when the class is first used, and keeps them in public
 * static fields. The static block reads the project name and seven package names from the Fennomex
 * PDE preference store. It then opens that workspace project as a Java project and scans its
 * package fragments to find one writable fragment for each name. Values are not reloaded, so
 * preference changes made after loading are not seen. A fragment field stays null when no writable
 * package matches, or when the scan throws.
 */
package com.fennomex.bpm.codegeneration.factory;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.FennomexPDEPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class StaticSettings {

    public static final String cvsRevision= "$Revision: 1.2 $"; //$NON-NLS-1$  
    
    static {
        Tracer.register( cvsRevision );
    }

    /**
     * Set from the project named by the CODE_GEN_PROJECT preference. Unlike the fragment fields,
     * it holds a value even when the scan below fails.
     */
    public static IJavaProject javaProject;

    public static IPackageFragment bppkg=null;

    public static IPackageFragment prodpkg=null;

    public static IPackageFragment steppkg=null;

    public static IPackageFragment featurePkg=null;

    public static IPackageFragment bopkg=null;
    
    public static IPackageFragment filterPkg=null;
    
    public static IPackageFragment expressionPkg=null;

    public static String bpPackageName;

    public static String prodPackageName;

    public static String stepPackageName;

    public static String featurePackageName;

    public static String boPackageName;
    
    public static String filterPackageName;
    
    public static String expressionPackageName;
    
    static {


        // The names are read before the project scan because the loop below compares each fragment
        // name against them.
        String projectName=FennomexPDEPlugin.getDefault()
                .getPreferenceStore().getString("CODE_GEN_PROJECT");
        
        prodPackageName=FennomexPDEPlugin.getDefault()
                .getPreferenceStore().getString("CODE_GEN_PKG_PRODUCT");
        stepPackageName=FennomexPDEPlugin.getDefault()
                .getPreferenceStore().getString("CODE_GEN_PKG_STEP");
        featurePackageName=FennomexPDEPlugin.getDefault()
                .getPreferenceStore().getString("CODE_GEN_PKG_FEATURE");
        bpPackageName=FennomexPDEPlugin.getDefault()
                .getPreferenceStore().getString("CODE_GEN_PKG_MF");
        boPackageName=FennomexPDEPlugin.getDefault()
                .getPreferenceStore().getString("CODE_GEN_PKG_BO");
        
        filterPackageName=FennomexPDEPlugin.getDefault()
        .getPreferenceStore().getString("CODE_GEN_PKG_FILTER");
        
        expressionPackageName=FennomexPDEPlugin.getDefault()
        .getPreferenceStore().getString("CODE_GEN_PKG_EXPRESSION");
        
        // getProject only gives a handle, so a project name that is not in the workspace shows up
        // here only when getPackageFragments throws.
        IProject bpmProject=ResourcesPlugin.getWorkspace().getRoot().getProject(
                projectName);
        javaProject = JavaCore.create( bpmProject);
        try {
            IPackageFragment[] pkgs = javaProject.getPackageFragments();
            for (int i = 0; i < pkgs.length; i++) {
                // Read-only fragments, such as those from archives, are skipped, so only packages
                // that can hold new source are picked. Several writable fragments can share a
                // name, and then the last one in the array wins.
                if (pkgs[i].isReadOnly()==true) continue;
                String packageName = pkgs[i].getElementName();
                // The checks are independent ifs, not else-ifs. If two settings hold the same
                // package name, one fragment fills both fields.
                if( packageName.equals( bpPackageName ) ) bppkg = pkgs[i];
                if( packageName.equals( prodPackageName ) ) prodpkg = pkgs[i];
                if( packageName.equals( stepPackageName ) ) steppkg = pkgs[i];
                if( packageName.equals( featurePackageName ) ) featurePkg = pkgs[i];
                if( packageName.equals( boPackageName ) ) bopkg = pkgs[i];
                if( packageName.equals( filterPackageName ) ) filterPkg = pkgs[i];
                if( packageName.equals( expressionPackageName ) ) expressionPkg = pkgs[i];
            }
        } catch (JavaModelException e) {
            
            // The exception is only printed, and any fragment fields not reached stay null.
            e.printStackTrace();
        }
    }

    
      
}
