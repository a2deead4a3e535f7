package com.oblatro.framework.compare.views;

import com.oblatro.bankfusion.bpdesigner.alternateflows.AltFlowEventData;
import com.oblatro.bankfusion.common.ComparatorArtefact;
import com.oblatro.bankfusion.common.ComparatorMetaData;
import com.oblatro.bankfusion.common.ComparatorMetaDataGroup;
import com.oblatro.bankfusion.common.ComparatorMetaDataRow;
import com.oblatro.bankfusion.common.ComparatorParentGroup;
import com.fennomex.bankfusion.core.ExtensionPointHelper;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Builds the indented text listing of an artefact's metadata that the compare view shows, driven
 * by the comparator configuration.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class ComparatorParserController {
	
	/**
	 * CVS revision  of this class 
	 */
	public final static String cvsRevision = "$Revision: 1.3 $";
	static{
		Tracer.register(cvsRevision);
	}	
	
    private String doubleQuote = "\"";	
    private char newLineChar = '\n';
    private String delim = ",    ";
    private String tab_len_1 = "    ";
    private String tab_len_2 = tab_len_1 + tab_len_1;
    private String tab_len_3 = tab_len_2 + tab_len_1;
    
	private Object key = "";
	// strBuffer and mtdGrpsTable are instance fields never cleared, so each formString call
	// returns the text of all earlier calls on this instance too.
	private StringBuffer strBuffer = new StringBuffer("");
	
    private ComparatorMetaDataParser cmdp = new ComparatorMetaDataParser();
    
    private Hashtable mtdGrpsTable = new Hashtable();
    
	/**
	 * This method looks up data for metadata groups included by the parent group 
	 * @param fileName the file holding the metadata
	 * @param fileMetadata the metadata to be parsed
	 * @param ca the ComparatorArtefact object holding data describing the needed paths
	 * @return a String containing the metadata comparison data for the artefact
	 */
	public String formString(String fileName, Object fileMetadata, ComparatorArtefact ca) {
		strBuffer.append(ca.getName() + " : " + newLineChar);
		
		if (fileMetadata != null) {
	    		
	    	// getParentGroup() must not be null, as iterator() is called on it directly.
	    	Iterator cpgItr = ca.getParentGroup().iterator();
	    		
	    	// Indexed by group id so includes resolve by lookup; a repeated id keeps the last
	    	// group.
	    	if (ca.getMetaDataGroup() != null) {
	    		//Add all the metadata groups to the hashtable, this is done to avoid additional looping
		    	for (Iterator cmdgItr = ca.getMetaDataGroup().iterator(); cmdgItr != null && cmdgItr.hasNext(); ) {
		    		ComparatorMetaDataGroup cmdg = (ComparatorMetaDataGroup)cmdgItr.next();
		    		mtdGrpsTable.put(cmdg.getGroupId(), cmdg);
		    	}
	    	}
 
	    	while (cpgItr !=  null && cpgItr.hasNext()) {
	    		ComparatorParentGroup cpg = (ComparatorParentGroup) cpgItr.next();
	    		parseParentGroup(fileMetadata, cpg, tab_len_1);
	    	}
	    		
		}
		return strBuffer.toString();
	}

	/**
	 * This method looks up data for metadata rows and metadata groups included by the parent group 
	 * @param metadata metadata to be parsed
	 * @param tab_len for indentation
	 */
	private void parseParentGroup (Object metadata, ComparatorParentGroup cpg, String tab_len) {
		ArrayList prtGrpLevelMetadata;
		Object prtGrpLevelMetadataObj;
		
		if (metadata != null) {
			//Returns a list of the parent group objects
			prtGrpLevelMetadata = cmdp.parseMetaData(metadata, cpg.getPathId());
			
			for (Iterator prtGrpLevelMetadataItr = prtGrpLevelMetadata.iterator(); prtGrpLevelMetadataItr != null && prtGrpLevelMetadataItr.hasNext(); ) {
				prtGrpLevelMetadataObj = prtGrpLevelMetadataItr.next();
				
				//iterate over all this metadata rows and add them to the string buffer
				for (Iterator cpgRowItr=cpg.getMetaDataRow().iterator(); cpgRowItr != null && cpgRowItr.hasNext(); ) {
					// Parent-group rows always use tab_len_1 (4 spaces), whatever tab_len was
					// passed.
					parseMetaDataRow(prtGrpLevelMetadataObj, (ComparatorMetaDataRow)(cpgRowItr.next()), tab_len_1);
				}
				
				//get all the reause metadata groups of this parent if required
				if (cpg.getIncludeMetaDataGroup() != null) {
					for (Iterator includedCmdgItr=cpg.getIncludeMetaDataGroup().iterator(); includedCmdgItr != null && includedCmdgItr.hasNext(); ) {
						// Each included id must name a group declared in the artefact's metadata
						// group list; an unknown id gives a null group here.
						ComparatorMetaDataGroup cmdg = (ComparatorMetaDataGroup)mtdGrpsTable.get(includedCmdgItr.next().toString()); 
						parseMetaDataGroup(prtGrpLevelMetadataObj, cmdg, tab_len_2);
					} 
				}
			}
		}
	}

	/**
	 * This method looks up data for metadata rows included by the metadata group 
	 * @param parentMetadata metadata to be parsed
	 * @param tab_len for indentation
	 */
	private void parseMetaDataGroup (Object parentMetadata, ComparatorMetaDataGroup cmdg, String tab_len) {
		if (parentMetadata != null) {
			ArrayList mtdGrpLevelMetadata = cmdp.parseMetaData(parentMetadata, cmdg.getPathId());
			Object mtdGrpLevelMetadataObj;

			strBuffer.append(tab_len + cmdg.getLabel() + newLineChar);
		
			for (Iterator mtdGrpLevelMetadataItr = mtdGrpLevelMetadata.iterator(); mtdGrpLevelMetadataItr != null && mtdGrpLevelMetadataItr.hasNext(); ) {
				mtdGrpLevelMetadataObj = mtdGrpLevelMetadataItr.next();
				for (Iterator cmdrItr = cmdg.getMetaDataRow().iterator(); cmdrItr != null && cmdrItr.hasNext(); ) {
					// Group rows are indented tab_len_3 (12 spaces) under a label at tab_len_2 (8
					// spaces).
					parseMetaDataRow(mtdGrpLevelMetadataObj, (ComparatorMetaDataRow)(cmdrItr.next()), tab_len_3);
				}
			}
		}
	}
	
	/**
	 * This method looks up data for metadata objects included by the metadata row 
	 * @param groupMetadata metadata to be parsed
	 * @param tab_len for indentation
	 */
	private void parseMetaDataRow (Object groupMetadata, ComparatorMetaDataRow cmdr, String tab_len) {
		if (groupMetadata != null) {
			ArrayList rowLevelMetadata = cmdp.parseMetaData(groupMetadata, cmdr.getPathId());
			Object rowLevelMetadataObj;
			
			for (Iterator rowLevelMetadataItr = rowLevelMetadata.iterator(); rowLevelMetadataItr!= null && rowLevelMetadataItr.hasNext(); ) {
				rowLevelMetadataObj = rowLevelMetadataItr.next();
				
				// Each row object becomes one line: indent, every element of the row, then a
				// newline.
				strBuffer.append(tab_len);
				for (Iterator cmdItr=cmdr.getMetaData().iterator(); cmdItr != null && cmdItr.hasNext(); ) {
					parseMetaDataElement(rowLevelMetadataObj, (ComparatorMetaData)(cmdItr.next()), tab_len);
				}
				strBuffer.append(newLineChar);
			}
		}
	}

	/**
	 * This method looks up data for metadata objects included by the metadata row 
	 * @param rowMetadata metadata to be parsed
	 * @param tab_len for indentation
	 */
	private void parseMetaDataElement (Object rowMetadata, ComparatorMetaData cmd, String tab_len) {
		if (rowMetadata != null) {
			ArrayList metadata = cmdp.parseMetaData(rowMetadata, cmd.getPathId());
			Object metadataObj;
			ArrayList valueList = null;
			
			for (Iterator metadataItr = metadata.iterator(); metadataItr != null && metadataItr.hasNext(); ) {
				metadataObj = metadataItr.next();
				// The metadata key is applied as a further path to reach the value.
				valueList = cmdp.parseMetaData(metadataObj, cmd.getMetaDataKey());
				populateStringBuffer (valueList, cmd);
			}
		}
	}
	
	/**
	 * This method creates the formatted string that will be displayed
	 * @param valueList list of all the values of a metadata object
	 * @param cmd the metadata whose value needs to be displayed
	 */
	private void populateStringBuffer(ArrayList valueList, ComparatorMetaData cmd) {
		if (valueList != null) {
			// Only the first value is printed; an empty list or null first value prints nothing.
			if (valueList.size() >= 1 && valueList.get(0) != null) {
				if (valueList.get(0) instanceof ExtensionPointHelper) {
					strBuffer.append("Name = " + doubleQuote + ((ExtensionPointHelper) valueList.get(0)).getName() + doubleQuote + delim + "Class Name = " + doubleQuote + ((ExtensionPointHelper) valueList.get(0)).getClassName() + doubleQuote);
				} else if (valueList.get(0) instanceof AltFlowEventData) {
					strBuffer.append("Name = " + doubleQuote + ((AltFlowEventData) valueList.get(0)).getName() + doubleQuote + delim + "Event Ids = " + doubleQuote);
					AltFlowEventData[] afed = ((AltFlowEventData) valueList.get(0)).getChildren();
					// Every name is followed by ", ", including the last, e.g. events A and B give
					// Event Ids = "A, B, ".
					for (AltFlowEventData al : afed) {
						strBuffer.append(al.getName() + "," + " ");
					}
					strBuffer.append(doubleQuote);
				} else if (valueList.get(0) instanceof Hashtable) {
				    // A table value is looked up by the metadata key.
				    strBuffer.append(cmd.getDisplayTitle() + doubleQuote + ((Hashtable)valueList.get(0)).get(cmd.getMetaDataKey()) + doubleQuote + delim);
				} else {
				    // Output is title, quoted value, delim, e.g. title T and value v give T"v",
				    // with four trailing spaces.
				    strBuffer.append(cmd.getDisplayTitle() + doubleQuote + valueList.get(0) + doubleQuote + delim);
				}
			}
		}
	}
}
