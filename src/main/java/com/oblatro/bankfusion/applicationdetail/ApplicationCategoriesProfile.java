package com.oblatro.bankfusion.applicationdetail;

import com.fennomex.bankfusion.core.IReorganisable;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Javabean holding the categories of an application profile.
 */
public class ApplicationCategoriesProfile implements com.fennomex.bankfusion.core.IReorganisable, java.io.Serializable {

	/**
	 * Registered with Tracer once, when the class is first loaded.
	 */
	public static final String cvsRevision = "$Revision: 1.1 $";
	static {
		Tracer.register(cvsRevision);
	}

	private static final transient Log logger = LogFactory.getLog(ApplicationCategoriesProfile.class.getName());

	public ApplicationCategoriesProfile() {
	}

	/**
	 * Public and also exposed through the accessors; null until set or until reorganise() runs.
	 */
	public Vector Category;

	/**
	 * @return the value of field 'Category'.
	 */
	public Vector getCategory() {
		return this.Category;
	}

	/**
	 * @param Category
	 *            the value of field 'Category'.
	 */
	public void setCategory(final Vector Category) {
		this.Category = Category;
	}

	/**
	 * Ensures the category list is never null.
	 */
	@Override
	public void reorganise() {
		// Only a null list is replaced; an existing list, even an empty one, is kept.
		if (this.Category == null) {
			Category = new Vector();
		}
	}

}
