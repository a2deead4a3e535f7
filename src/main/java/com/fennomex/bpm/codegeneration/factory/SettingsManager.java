/*
 * Hands out one lazily created Settings object through the ISettings view of the code-generation
 * project, package fragments and package names.
 */
package com.fennomex.bpm.codegeneration.factory;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;

public class SettingsManager {
	
	private ISettings instance;
	
	/**
	 * Creates the Settings object on the first call and returns the same object afterwards. The
	 * field is per instance, so separate SettingsManager objects each hold their own.
	 */
	public ISettings getInstance() {
		
		if (instance == null)
			instance = new Settings();
		
		return instance;
		
	}
	
	public static interface ISettings {
		
		public IJavaProject getJavaProject();
		public IPackageFragment getBppkg();
		public IPackageFragment getProdpkg();
		public IPackageFragment getSteppkg();
		public IPackageFragment getFeaturePkg();
		public IPackageFragment getBopkg();
		public IPackageFragment getFilterPkg();
		public IPackageFragment getExpressionPkg();
		public String getBpPackageName();
		public String getProdPackageName();
		public String getStepPackageName();
		public String getFeaturePackageName();
		public String getBoPackageName();
		public String getFilterPackageName();
		public String getExpressionPackageName();	
		
	}
	
}
