package com.fennomex.bpm.codegeneration.factory;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IProblemRequestor;
import org.eclipse.jdt.core.JavaModelException;

public class TypeFactoryUtils {
    /**
     * Creates an empty compilation unit for the class in the given package
     * and turns it into a working copy.
     * 
     * @param className
     * @param probReq
     * @param bpPkg
     * @return the working copy
     * @throws JavaModelException
     */
    public static ICompilationUnit getCompilationUnit(String className,
            IProblemRequestor probReq, IPackageFragment bpPkg)
            throws JavaModelException {
        // With force true, any existing file of that name is replaced by an empty one. The working
        // copy reports problems to probReq and holds later edits in its buffer.
        ICompilationUnit unit = bpPkg.createCompilationUnit(className + ".java",
                "", true, null);
        unit.becomeWorkingCopy(probReq, null);
        return unit;
    }

}
