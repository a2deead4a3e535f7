package com.fennomex.bpm.codegeneration;

import java.util.List;

/**
 * Standard implementation of {@link CodeGenPluginsProvider}.
 */
public class StandardCodeGenPluginsProvider implements CodeGenPluginsProvider {

	/**
	 * An instance of {@link StandardCodeGenPluginsProvider}.
	 */
	public static final StandardCodeGenPluginsProvider INSTANCE = new StandardCodeGenPluginsProvider();
	
	/**
	 * Delegates to CodeGenUtil on each call and caches nothing.
	 */
	@Override
	public List<CodeGenerator> getCodeGenPlugins() {
		return CodeGenUtil.getCodeGenPlugins();
	}

}
