/*
 * Supplies code generation with its collaborators. The TypeFactory operations each come in a form
 * that uses the default TypeFactory and a form that takes one explicitly, and the server
 * connection, product helper and plugin provider getters return shared INSTANCE objects.
 * getExpressionProvider instead builds a new provider on every call.
 */
package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPluginServerConnection;
import com.fennomex.bankfusion.bpdesigner.IBpdesignerPluginServerConnection;
import com.fennomex.bankfusion.bpdesigner.ProductHelperImpl;
import com.fennomex.bpm.codegeneration.factory.TypeFactory;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IProblemRequestor;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Standard implementation of {@link BPCodeGeneratorDependancies}.
 */
public class StandardBPCodeGeneratorDependancies implements BPCodeGeneratorDependancies {

	/**
	 * An instance of {@link StandardBPCodeGeneratorDependancies}.
	 */
	public static final StandardBPCodeGeneratorDependancies INSTANCE = new StandardBPCodeGeneratorDependancies();
	
	/**
	 * Private, so INSTANCE is the only object of this class.
	 */
	private StandardBPCodeGeneratorDependancies() {
		//Singleton, use INSTANCE
	}
	
	@Override
	public void cleanupTypeFactory(final String typeID) {
		// Delegates to the two-argument form with the default TypeFactory.
		cleanupTypeFactory(typeID, TypeFactory.getDefaultValue());
	}

	@Override
	public void cleanupTypeFactory(final String typeID, final TypeFactory typeFactory) {
		typeFactory.cleanup(typeID);
	}

	@Override
	public ICompilationUnit getBPCompilationUnit(final String typeID, final IProblemRequestor iProblemRequestor) throws JavaModelException {
		// Calls the default TypeFactory directly; the three-argument form takes a caller-supplied
		// factory.
		return TypeFactory.getDefaultValue().getBPCompilationUnit(typeID, iProblemRequestor);
	}

	@Override
	public ICompilationUnit getBPCompilationUnit(final String typeID, final IProblemRequestor iProblemRequestor, final TypeFactory typeFactory) throws JavaModelException {
		return typeFactory.getBPCompilationUnit(typeID, iProblemRequestor);
	}

	@Override
	public String getBpPackageName() {
		return TypeFactory.getDefaultValue().getBpPackageName();
	}

	@Override
	public String getBpPackageName(final TypeFactory typeFactory) {
		return typeFactory.getBpPackageName();
	}

	@Override
	public ICompilationUnit getGroupCompilationUnit(final String typeID, final IProblemRequestor iProblemRequestor) throws JavaModelException {
		// Delegates to the three-argument form with the default TypeFactory.
		return getGroupCompilationUnit(typeID, iProblemRequestor, TypeFactory.getDefaultValue());
	}

	@Override
	public ICompilationUnit getGroupCompilationUnit(final String typeID, final IProblemRequestor iProblemRequestor, final TypeFactory typeFactory) throws JavaModelException {
		return typeFactory.getGroupCompilationUnit(typeID, iProblemRequestor);
	}

	@Override
	public IBpdesignerPluginServerConnection getBpdesignerPluginServerConnection() {
		return BpdesignerPluginServerConnection.INSTANCE;
	}

	@Override
	public ProductHelperImpl getProductHelperImpl() {
		return ProductHelperImpl.INSTANCE;
	}

	@Override
	public CodeGenPluginsProvider getCodeGenPluginsProvider() {
		return StandardCodeGenPluginsProvider.INSTANCE;
	}

	@Override
	public IExpressionWrapperProvider getExpressionProvider() {
		// Unlike the other getters, this returns a new ExpressionWrapperProvider on each call, so
		// callers never get the same object back.
		return new ExpressionWrapperProvider();
	}
}
