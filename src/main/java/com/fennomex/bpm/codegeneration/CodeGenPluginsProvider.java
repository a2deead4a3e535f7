/*
 * Supplies the CodeGenerator plugins to use for code generation.
 */
package com.fennomex.bpm.codegeneration;

import java.util.List;

public interface CodeGenPluginsProvider {
	public List<CodeGenerator> getCodeGenPlugins();
}
