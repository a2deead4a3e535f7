/*
 * Supplies the code generator's dependencies when it runs outside the Eclipse workbench: helpers
 * and connections come from shared singletons, per-type settings come from a TypeFactory, and
 * every compilation-unit lookup yields null. Methods that take no TypeFactory delegate to, or
 * mirror, the form taking TypeFactory.getDefaultValue(), so both paths reach the same factory for
 * the default case. The class keeps no fields and is reached through INSTANCE.
 */
package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPluginServerConnection;
import com.fennomex.bankfusion.bpdesigner.IBpdesignerPluginServerConnection;
import com.fennomex.bankfusion.bpdesigner.IProductHelper;
import com.fennomex.bankfusion.bpdesigner.ProductHelperImpl;
import com.fennomex.bpm.codegeneration.factory.TypeFactory;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IProblemRequestor;
import org.eclipse.jdt.core.JavaModelException;

public final class NonEclipseBPCodeGeneratorDependencies implements BPCodeGeneratorDependancies {

    public static final NonEclipseBPCodeGeneratorDependencies INSTANCE = new NonEclipseBPCodeGeneratorDependencies();

    /**
     * Private so that INSTANCE is the only instance; with no fields, that one instance can be
     * shared by all callers.
     */
    private NonEclipseBPCodeGeneratorDependencies() {
        // Not to be instanciated
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fennomex.bpm.codegeneration.BPCodeGeneratorDependancies#getProductHelperImpl()
     */
    public IProductHelper getProductHelperImpl() {
        return ProductHelperImpl.INSTANCE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fennomex.bpm.codegeneration.BPCodeGeneratorDependancies#getBPCompilationUnit(java.lang.String,
     *      org.eclipse.jdt.core.IProblemRequestor)
     */
    public ICompilationUnit getBPCompilationUnit( String packageFragmentName, IProblemRequestor iProblemRequestor ) throws JavaModelException {
        // No unit is built here: this and the other three compilation-unit methods return null
        // without using their arguments, so callers must handle a null result.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fennomex.bpm.codegeneration.BPCodeGeneratorDependancies#getBPCompilationUnit(java.lang.String,
     *      org.eclipse.jdt.core.IProblemRequestor,
     *      com.fennomex.bpm.codegeneration.factory.TypeFactory)
     */
    public ICompilationUnit getBPCompilationUnit( String packageFragmentName, IProblemRequestor iProblemRequestor, TypeFactory typeFctry )
            throws JavaModelException {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fennomex.bpm.codegeneration.BPCodeGeneratorDependancies#getGroupCompilationUnit(java.lang.String,
     *      org.eclipse.jdt.core.IProblemRequestor)
     */
    public ICompilationUnit getGroupCompilationUnit( String packageFragmentName, IProblemRequestor iProblemRequestor ) throws JavaModelException {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fennomex.bpm.codegeneration.BPCodeGeneratorDependancies#getGroupCompilationUnit(java.lang.String,
     *      org.eclipse.jdt.core.IProblemRequestor,
     *      com.fennomex.bpm.codegeneration.factory.TypeFactory)
     */
    public ICompilationUnit getGroupCompilationUnit( String packageFragmentName, IProblemRequestor iProblemRequestor, TypeFactory typeFctry )
            throws JavaModelException {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fennomex.bpm.codegeneration.BPCodeGeneratorDependancies#getCodeGenPluginsProvider()
     */
    public CodeGenPluginsProvider getCodeGenPluginsProvider() {
        // Hands back the shared provider whose plugin list comes from a fixed table of class names
        // rather than from any discovery.
        return NonEclipseCodeGenPluginsProvider.INSTANCE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fennomex.bpm.codegeneration.BPCodeGeneratorDependancies#cleanupTypeFactory(java.lang.String)
     */
    public void cleanupTypeFactory( String id ) {
        // Routes to the two-argument form, so cleanup(id) runs on TypeFactory.getDefaultValue();
        // code that generated against another factory must call the overload itself, or the
        // default factory is cleaned instead of its own.
        cleanupTypeFactory( id, TypeFactory.getDefaultValue() );
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fennomex.bpm.codegeneration.BPCodeGeneratorDependancies#cleanupTypeFactory(java.lang.String,
     *      com.fennomex.bpm.codegeneration.factory.TypeFactory)
     */
    public void cleanupTypeFactory( String id, TypeFactory typeFctry ) {
        typeFctry.cleanup( id );
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fennomex.bpm.codegeneration.BPCodeGeneratorDependancies#getBpdesignerPluginServerConnection()
     */
    public IBpdesignerPluginServerConnection getBpdesignerPluginServerConnection() {
        return BpdesignerPluginServerConnection.INSTANCE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fennomex.bpm.codegeneration.BPCodeGeneratorDependancies#getBpPackageName()
     */
    public String getBpPackageName() {
        // Uses the same defaulting as cleanupTypeFactory(String): this is the default factory's
        // package name, and getBpPackageName(TypeFactory) gives the name for any other factory.
        return TypeFactory.getDefaultValue().getBpPackageName();
    }
    
    public String getBpPackageName(TypeFactory typeFctry)
    {
    	return typeFctry.getBpPackageName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fennomex.bpm.codegeneration.BPCodeGeneratorDependancies#getExpressionProvider()
     */
    public IExpressionWrapperProvider getExpressionProvider() {
        // Unlike the other accessors, this builds a new ExpressionWrapperProvider on every call
        // instead of returning a shared instance.
        return new ExpressionWrapperProvider();
    }

}
