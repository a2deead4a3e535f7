package com.fennomex.framework.pde.util;

import com.oblatro.bankfusion.subsystem.persistence.common.impl.BOConfig;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.ColumnEntry;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class UDFExtensionBOConfigGenerator {
    
	/**
	 * Builds a UDF extension config from the copy returned by BPDUtil.getClone, not from
	 * parentBOConfig itself. On any exception the stack trace is printed and the current value is
	 * returned, which is null if cloning failed.
	 */
	public static BOConfig generateExtensionBOConfig(BOConfig parentBOConfig){
		BOConfig extensionBOconfig=null;
		//clone the parent config
		try{
		extensionBOconfig = BPDUtil.getClone(parentBOConfig);
		Hashtable hash=extensionBOconfig.getAttributes();
		Set attribuhash=hash.keySet();
		// Entries are dropped through the iterator, which lets the Hashtable shrink while its key
		// set is being walked.
		Iterator iter=attribuhash.iterator();
		//iterate throught the attributes of clone and make appropriate changes that define this to be child config
		while(iter.hasNext()){
			Object o= iter.next();
			ColumnEntry columnEntry = (ColumnEntry)hash.get(o);
			boolean primaryKey = columnEntry.isPrimaryKey();
			boolean versionNumber = columnEntry.isVersionNum();
			if((!primaryKey) && (!versionNumber)){
					//remove all other attributes except primary key and version number.
					iter.remove();
			} else {
		        // Kept key and version columns have all complex-type bindings cleared.
		        columnEntry.setComplextypeElementName("");
		        columnEntry.setComplextypeElementType("");
		        columnEntry.setAnyTypeComplexType("");
		        columnEntry.setAnyTypeSpecificComplexType("");
		        columnEntry.setIfBOExtended(false);
			}
		}
		//set ExtendingBO to empty String indicating this as a child.
		extensionBOconfig.setExtendingBO("");
		extensionBOconfig.setIfBOExtended(false);
		extensionBOconfig.setRootComplexType(null);
		extensionBOconfig.setRootComplexTypeName(null);
		//set the table name according to the synthesizer logic.
		if((extensionBOconfig.getUdfExtensionBindingTableName()!=null)&&(!"".equals(extensionBOconfig.getUdfExtensionBindingTableName()))){
			// Example: a binding table name ACCOUNT gives ACCOUNT_UD. If it is null or empty, the
			// default table name gets the suffix instead.
			extensionBOconfig.setDefaultTableName(extensionBOconfig.getUdfExtensionBindingTableName()+"_UD");
		} else {
			extensionBOconfig.setDefaultTableName(extensionBOconfig.getDefaultTableName()+"_UD");
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return extensionBOconfig;
	}
}
