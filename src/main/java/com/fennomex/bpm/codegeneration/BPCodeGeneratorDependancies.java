/*
 * Declares what the BP code generator obtains from its host: the plugin and expression providers,
 * the BP package name, compilation units for a BP or a group looked up by property name, the
 * server connection and the product helper. The compilation-unit, package-name and cleanup methods
 * each come in a form that takes a TypeFactory and one that does not, so callers can pick one
 * factory or leave it to the implementation.
 */
package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.bpdesigner.IBpdesignerPluginServerConnection;
import com.fennomex.bankfusion.bpdesigner.IProductHelper;
import com.fennomex.bpm.codegeneration.factory.TypeFactory;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IProblemRequestor;
import org.eclipse.jdt.core.JavaModelException;

public interface BPCodeGeneratorDependancies {
	public CodeGenPluginsProvider getCodeGenPluginsProvider();

	public IExpressionWrapperProvider getExpressionProvider();

	public String getBpPackageName();

	public ICompilationUnit getBPCompilationUnit(String propertyName, IProblemRequestor problemRequestor)
			throws JavaModelException;

	public ICompilationUnit getBPCompilationUnit(String propertyName, IProblemRequestor problemRequestor,
			TypeFactory factory) throws JavaModelException;

	public ICompilationUnit getGroupCompilationUnit(String propertyName, IProblemRequestor problemRequestor)
			throws JavaModelException;

	public ICompilationUnit getGroupCompilationUnit(String propertyName, IProblemRequestor problemRequestor,
			TypeFactory factory) throws JavaModelException;

	public String getBpPackageName(TypeFactory factory);

	public void cleanupTypeFactory(String propertyName);

	public void cleanupTypeFactory(String propertyName, TypeFactory typeFactory);

	public IBpdesignerPluginServerConnection getBpdesignerPluginServerConnection();

	public IProductHelper getProductHelperImpl();

}
