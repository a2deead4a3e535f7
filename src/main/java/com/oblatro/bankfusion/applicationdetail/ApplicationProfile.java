package com.oblatro.bankfusion.applicationdetail;

import com.fennomex.bankfusion.core.IReorganisable;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;

/**
 * Javabean holding the identifier, version and categories of an application.
 */
public class ApplicationProfile implements com.fennomex.bankfusion.core.IReorganisable, java.io.Serializable {

	public static final String cvsRevision = "$Revision: 1.1 $";
	static {
		Tracer.register(cvsRevision);
	}

	public ApplicationProfile() {
	}

	public String ApplicationId;

	public String ApplicationVersion;

	public ApplicationCategoriesProfile Categories;

	/**
	 * @return the value of field 'ApplicationId'.
	 */
	public String getApplicationId() {
		return this.ApplicationId;
	}

	/**
	 * @param ApplicationId
	 *            the value of field 'ApplicationId'.
	 */
	public void setApplicationId(final String ApplicationId) {
		this.ApplicationId = ApplicationId;
	}

	/**
	 * @return the value of field 'ApplicationVersion'.
	 */
	public String getApplicationVersion() {
		return this.ApplicationVersion;
	}

	/**
	 * @param ApplicationVersion
	 *            the value of field 'ApplicationVersion'.
	 */
	public void setApplicationVersion(final String ApplicationVersion) {
		this.ApplicationVersion = ApplicationVersion;
	}

	/**
	 * @return the value of field 'Categories'.
	 */
	public ApplicationCategoriesProfile getCategories() {
		return this.Categories;
	}

	/**
	 * @param Categories
	 *            the value of field 'Categories'.
	 */
	public void setCategories(final ApplicationCategoriesProfile Categories) {
		this.Categories = Categories;
	}

	/**
	 * Ensures the version and categories are never null.
	 */
	@Override
	public void reorganise() {
		// ApplicationId is left as it is; only the version and categories get defaults here.
		if (this.ApplicationVersion == null) {
			ApplicationVersion = new String();
		}
		if (this.Categories == null) {
			// The new categories profile is not reorganised here, so its Category list is still
			// null until its own reorganise() runs.
			Categories = new ApplicationCategoriesProfile();
		}
	}

}
