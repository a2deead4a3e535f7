/*
 * Reflects over the fields declared by AttributeLibrary. For each one declared with type
 * Attribute, it builds a MetaDataWrapper holding that attribute's metadata, rewrites its data-type
 * entries and serializes it into "<fieldName>.atd" in the folder last selected in the view.
 * selectionChanged stores that folder in a static field. run(IAction) ensures a server connection
 * and then runs this object in a progress dialog, whose call to run(IProgressMonitor) drives
 * generateATDs, which calls setDataType and writeToFile for each attribute. With no folder
 * selected nothing is written, and failures are logged rather than reported to the user.
 */
package com.fennomex.support.tools.bpd.actions;

import com.fennomex.bankfusion.core.MetaDataWrapper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.core.attributes.AttributeType;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.FennomexPDEPlugin;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * 
 * Converts the attributes to individual Wrapper objects and exports them as
 * .atd files.
 * 
 */
public class GenerateATDs implements IViewActionDelegate, IRunnableWithProgress {
	public static final String cvsRevision = "$Revision: 1.1 $";
	static {
		Tracer.register(cvsRevision);
	}
	private static final transient Log LOG = LogFactory.getLog(GenerateATDs.class);

	/**
	 * Static, so it is shared by all instances and survives between runs. It keeps the last folder
	 * seen even when a later selection holds no folder, and while it is null generateATDs returns
	 * at once.
	 */
	private static IFolder locationFolder = null;

	public void init(IViewPart view) {
		LOG.debug("");
	}

	/**
	 * For each Attribute field of the AttributeLibrary, a Wrapper object is
	 * created and exported as an ATD file.
	 * 
	 * 
	 */
	private static void generateATDs(IProgressMonitor monitor) {

		if (locationFolder == null) {
			return;
		}

		Wrapper atd = null;
		// A reflection failure on any field ends the whole loop. The .atd files already written
		// for earlier fields remain, and the exception is only logged.
		try {
			// The class is loaded by name and created through its no-argument constructor so its
			// field values can be read. getDeclaredFields returns only the fields AttributeLibrary
			// declares itself, not inherited ones.
			Class attrLibClass = Class.forName("com.fennomex.bankfusion.core.attributes.AttributeLibrary");
			Object attrLibObj = attrLibClass.newInstance();
			Field[] flds = attrLibClass.getDeclaredFields();

			// Total work is the count of all declared fields, but worked(1) is called only for
			// Attribute fields. With other fields present, the bar stops short of full until run
			// calls done.
			monitor.beginTask("Generating ATD file", flds.length);
			for (int i = 0; i < flds.length; i++) {

				Field fld = flds[i];
				// Matches the declared type exactly by name, so a field declared as a subclass of
				// Attribute is skipped.
				if (fld.getType().getName().compareTo("com.fennomex.bankfusion.core.attributes.Attribute") == 0) {
					String resourceID = fld.getName();
					// The counter is zero-based and counts all fields, so the fourth of ten fields
					// shows "(3/10)".
					monitor.setTaskName("Generating ATD for " + resourceID + " (" + i + "/" + flds.length + ")");

					Attribute attr = (Attribute) fld.get(attrLibObj);
					AttributeType atype = new AttributeType(attr);
					// the field name is stored under property "300"
					atype.setProperty("300", fld.getName());
					// Set before the map is copied, so every wrapper carries the fully qualified
					// AttributeType class name under "001".
					atype.setProperty("001", AttributeType.class.getName());
					// A fresh wrapper per field keeps one attribute's metadata out of the next
					// file.
					atd = new MetaDataWrapper();

					atd.getMetaData().putAll(atype.getMetaData());

					monitor.worked(1);

					// setDataType looks up the wrapper's resource ID and may replace entries "009"
					// and "303" in the copied map before the object is serialized.
					setDataType(atd);
					if (atd != null) {
						writeToFile(atd, resourceID);
					}
				}
			}

		} catch (SecurityException e) {
			LOG.error(e.getMessage());
		} catch (IllegalArgumentException e) {
			LOG.error(e.getMessage());
		} catch (ClassNotFoundException e) {
			LOG.error(e.getMessage());
		} catch (InstantiationException e) {
			LOG.error(e.getMessage());
		} catch (IllegalAccessException e) {
			LOG.error(e.getMessage());
		}
	}

	/**
	 * Maps the wrapper's resource ID to a base data type. A match against one of the
	 * AttributeTypeFactory groups removes entry "009" and stores the base type under "303"; an ID
	 * in no group leaves the metadata untouched. For example, an ID equal to ATTR_BALANCE gets
	 * "303" = ATTR_CURRENCY. The ID must not be null, since equals is called on it.
	 */
	private static void setDataType(Wrapper wrapper) {
		String dataTypeID = wrapper.getResourceID();
		if (dataTypeID.equals(AttributeTypeFactory.ATTR_ACCOUNTSTATUS)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_ADDRESS)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_CODE)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_DBENUM)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_DESCRIPTION)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_DESIGNATION)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_EMAIL)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_GENDER)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_ID)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_NAME)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_NARRATION)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_NOTE)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_NULL)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_PASSPORTNUMBER)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_PHONENUMBER)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_PORTFOLIOTYPE)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_PPSNUMBER)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_SALUTATION)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_STATUS)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_TAXNUMBER)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_TYPE)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_URL)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_USER_TAG)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_ZIP)) {

			// ATTR_NAME belongs to this string group, so a plain name maps to ATTR_STRING, while
			// first, last and business names further down map to ATTR_NAME itself.
			wrapper.getMetaData().remove("009");
			wrapper.getMetaData().put("303", AttributeTypeFactory.ATTR_STRING);
		} else if (dataTypeID.equals(AttributeTypeFactory.ATTR_BALANCE)) {

			wrapper.getMetaData().remove("009");
			wrapper.getMetaData().put("303", AttributeTypeFactory.ATTR_CURRENCY);
		} else if (dataTypeID.equals(AttributeTypeFactory.ATTR_BUSINESSNAME)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_FIRSTNAME)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_LASTNAME)) {

			wrapper.getMetaData().remove("009");
			wrapper.getMetaData().put("303", AttributeTypeFactory.ATTR_NAME);
		}

		else if (dataTypeID.equals(AttributeTypeFactory.ATTR_ENUM)) {

			wrapper.getMetaData().remove("009");
			wrapper.getMetaData().put("303", AttributeTypeFactory.ATTR_OBJECT);
		} else if (dataTypeID.equals(AttributeTypeFactory.ATTR_FLAG)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_SRNO)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_VERSION_NO)) {

			wrapper.getMetaData().remove("009");
			wrapper.getMetaData().put("303", AttributeTypeFactory.ATTR_NUMBER);
		} else if (dataTypeID.equals(AttributeTypeFactory.ATTR_INTERESTRATE)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_MARGINRATE)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_PERCENT)) {

			wrapper.getMetaData().remove("009");
			wrapper.getMetaData().put("303", AttributeTypeFactory.ATTR_AMOUNT);
		} else if (dataTypeID.equals(AttributeTypeFactory.ATTR_PASSWORD)) {

			wrapper.getMetaData().remove("009");
			wrapper.getMetaData().put("303", AttributeTypeFactory.ATTR_BYTES);
		} else if (dataTypeID.equals(AttributeTypeFactory.ATTR_POSTINGDATE)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_TODAY)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_TRANSACTIONDATETIME)) {

			wrapper.getMetaData().remove("009");
			wrapper.getMetaData().put("303", AttributeTypeFactory.ATTR_DATE);
		} else if (dataTypeID.equals(AttributeTypeFactory.ATTR_RESULT)
				|| dataTypeID.equals(AttributeTypeFactory.ATTR_SELECT)) {

			wrapper.getMetaData().remove("009");
			wrapper.getMetaData().put("303", AttributeTypeFactory.ATTR_BOOLEAN);
		}
	} // of setDataType()

	/**
	 * Serializes the wrapper with Java object serialization to "<filename>.atd" in the selected
	 * folder, replacing any existing file of that name. locationFolder must be non-null, which
	 * generateATDs checks before calling.
	 */
	private static void writeToFile(Wrapper atd, String filename) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {

			// getRawLocation gives a file-system path, so the file is written outside the Eclipse
			// resource API.
			IPath path = locationFolder.getRawLocation();
			fos = new FileOutputStream(path.append(filename + ".atd").toOSString());
			oos = new ObjectOutputStream(fos);
			oos.writeObject(atd);
			fos.flush();

			if (locationFolder != null)
				try {
					// Refreshing one level makes the workspace notice the file just written on
					// disk. A refresh failure is logged but does not undo the write.
					locationFolder.refreshLocal(IFolder.DEPTH_ONE, null);
				} catch (CoreException e) {
					LOG.error(e.getMessage());
				}

		} catch (FileNotFoundException e) {
			LOG.error(e.getMessage());
		} catch (IOException e) {
			LOG.error(e.getMessage());
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (oos != null)
					oos.close();
			} catch (IOException e) {
				LOG.error(e.getMessage());
			}
		}
	}

	/**
	 * Called by the progress dialog. done is called after generation whether or not any file was
	 * written.
	 */
	public void run(IProgressMonitor monitor) {
		generateATDs(monitor);
		monitor.done();
	}

	public void run(IAction action) {
		
		if (!FennomexPDEPlugin.gotConnection) {
			// ATD should be generated only when server is connected.
			FennomexPDEPlugin.login(Display.getCurrent().getActiveShell());
		}
		
		if (!FennomexPDEPlugin.gotConnection) {
			// if this still false, then exit silently.
			return;
		}
		
		try {
			// The dialog runs this object in the UI thread (fork false) and cannot be cancelled,
			// and generateATDs never checks for cancellation. Exceptions escaping
			// run(IProgressMonitor) arrive here wrapped and are only logged.
			ProgressMonitorDialog pmd = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
			pmd.setCancelable(false);		
			pmd.run(false,false,this);
		} catch (InterruptedException e) {
			LOG.error(e.getMessage());
		} catch (Exception e) {
			LOG.error(e.getMessage());
		}
	}

	/**
	 * Scans every element of a structured selection and keeps the last IFolder found. Other
	 * selection types and selections without a folder leave the stored folder as it was.
	 */
	public void selectionChanged(IAction action, ISelection selection) {

		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			Iterator iter = ss.iterator();
			while (iter.hasNext()) {
				Object res = iter.next();
				if (res instanceof IFolder) {
					locationFolder = (IFolder) res;
				}
			}
		}
	}
}
