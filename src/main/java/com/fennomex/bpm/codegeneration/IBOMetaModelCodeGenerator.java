/*
 * Contract for code generators that build code from a BOInfo and report errors, a description and
 * classes.
 */
package com.fennomex.bpm.codegeneration;

import java.util.Map;

import org.eclipse.jdt.core.JavaModelException;

public interface IBOMetaModelCodeGenerator {

	public boolean generateCode(BOInfo boInfo) throws JavaModelException;

	public String[] getErrors();

	public String getDescription();

	public Map getClasses(BOInfo boInfo);
}
