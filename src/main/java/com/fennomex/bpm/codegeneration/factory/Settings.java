/*
 * Serves code-generation settings through the ISettings interface by returning the static fields
 * of StaticSettings. The first getter call loads StaticSettings, and that class's static block
 * reads the preferences and finds the package fragments. Every later call returns those same
 * values, and a fragment getter returns null when no writable package of the configured name was
 * found.
 */
package com.fennomex.bpm.codegeneration.factory;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;

public class Settings implements SettingsManager.ISettings {
	
	public IJavaProject getJavaProject() {
		return StaticSettings.javaProject;
	}

	public IPackageFragment getBppkg() {
		return StaticSettings.bppkg;
	}

	public IPackageFragment getProdpkg() {
		return StaticSettings.prodpkg;
	}

	public IPackageFragment getSteppkg() {
		return StaticSettings.steppkg;
	}

	public IPackageFragment getFeaturePkg() {
		return StaticSettings.featurePkg;
	}

	public IPackageFragment getBopkg() {
		return StaticSettings.bopkg;
	}

	public IPackageFragment getFilterPkg() {
		return StaticSettings.filterPkg;
	}

	public IPackageFragment getExpressionPkg() {
		return StaticSettings.expressionPkg;
	}

	public String getBpPackageName() {
		return StaticSettings.bpPackageName;
	}

	public String getProdPackageName() {
		return StaticSettings.prodPackageName;
	}

	public String getStepPackageName() {
		return StaticSettings.stepPackageName;
	}

	public String getFeaturePackageName() {
		return StaticSettings.featurePackageName;
	}

	public String getBoPackageName() {
		return StaticSettings.boPackageName;
	}

	public String getFilterPackageName() {
		return StaticSettings.filterPackageName;
	}

	public String getExpressionPackageName() {
		return StaticSettings.expressionPackageName;
	}

}
