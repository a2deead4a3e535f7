package com.oblatro.framework.compare.views;

import com.oblatro.bankfusion.common.ComparatorArtefact;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.BOConfig;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.ColumnEntry;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.ExtensionPointEntry;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.FinderEntry;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.QueryMode;
import com.oblatro.bankfusion.subsystem.persistence.workbench.impl.UniqueKeyEntry;
import com.fennomex.bankfusion.bpdesigner.PublishHelper;
import com.fennomex.bankfusion.bpdesigner.model.BPDiagram;
import com.fennomex.bankfusion.core.MetaData;
import com.fennomex.bankfusion.core.MetaDataWrapper;
import com.fennomex.bankfusion.core.SimpleWrappableImpl;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.CompareArtefactConfigFactory;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class GetArtefactMetadata {
	private static final String CONSTANT_NO = "No";	
	private static final String YES = "Yes";
	private static final String COMMA_DOT = "'.\n";
	public static final String cvsRevision = "$Revision: 1.3 $";    

	static {
        Tracer.register(cvsRevision);
    }

	/**
     * Artefacts to be compared are stored here
     */
	private static IFile[] artefacts = null;
    
    /**
     * Getting logger to log the exception details
     */
    private final static transient Log LOG 	= LogFactory.getLog(GetArtefactMetadata.class.getName());
    
    /**
     * Getter method for the artefacts to compare.
     * @return IFile array containing artefact data
     */
	public static IFile[] getArtefacts() {
		return artefacts;
	}
    
	/**
     * Setter method for the artefacts to compare
     * @param artefacts IFile[]
	 */
	public static void setArtefacts(IFile[] artefacts) {
		GetArtefactMetadata.artefacts = artefacts;
	}
	
    /**
     * Returns the string object containing artifact(microflow, BO or any other)
     * data. String object is obtained by converting from object type in case of microflows
     * & by reading the contents in case of BO. String object is then used to display results on
     * screen.
     * 
     * @param artefacts_selected IFile[]
     * @return String[] array containing string values for artefacts
     */
	public String[] objectValue(IFile[] artefacts_selected) {
		String[] string_array = new String[2];
		 
		for (int i = 0; i < 2; i++) {
			string_array[i] = "";
			IFile file = artefacts_selected[i];
			
			/** 
			 * Microflows & BO handling
			 */
			if (file.getFileExtension().equalsIgnoreCase("bfg")) {
				string_array[i] = microflowToString(file);
			} else if (file.getFileExtension().equalsIgnoreCase("bod")) {
				string_array[i] = boToString(file);
			}
			/** 
			 * Other artefacts handling
			 */
			else {
				string_array[i] = artefactsToString(file);
			}
        }
		
		return string_array;
	}
	
	/**
	 * Returns string for artefacts other than microflows & BOs
	 * @param file IFile
	 * @return metaData String
	 */
	private String artefactsToString(IFile file) {
		/**
		 * Extracting metadata from file
		 */
		Object obj = this.getInitialMetadata(file);
		String metaData = null;
		if (obj != null) {
			MetaData metadata = (MetaData) obj;
			/**
			 * This metadata is then formatted according to ArtefactCompareTemplate.xml
			 * content, thereby returning the required string
			 */
			metaData = this.getArtefactDetails(file, metadata);
            
		} else {
            
            /*
             * marks the failure for the caller
             */
            metaData = "HANDLE_ERROR";
		}
		
		return metaData;
	}
	
	/**
	 * Returns Business object's string
	 */
	private String boToString(IFile file) {
		String xmlDataStr = null;
		InputStream istream = null;
		int byteread = 0;
		StringBuffer boContentbuffer = null;		
		BufferedInputStream buffStream = null;
		boContentbuffer = new StringBuffer("");
		try {
			/**
			 * Buffering the file input stream.
			 */
			istream = file.getContents();
			buffStream = new BufferedInputStream(istream);
			// at least one byte, so that read() never returns 0 forever
			byte[] buffer = new byte[Math.max(buffStream.available(), 1)];
			byteread = buffStream.read(buffer);
			/**
			 * Building a StringBuffer with the contents of the bod file using the
			 * buffered input stream and the byte[]
			 */
			while (byteread != -1) {
				xmlDataStr = new String(buffer, 0, byteread);
				boContentbuffer.append(xmlDataStr);
                
				byteread = buffStream.read(buffer);
			}
            
            /**
             * Make string from bod contents
             */
			return GetArtefactMetadata.this.getFormattedBOContent(boContentbuffer.toString());
            
		} catch (IOException ioe) {
			LOG.error("IOException - file: '" + file.getName() + COMMA_DOT, ioe);
		} catch (CoreException ce) {
			LOG.error("CoreException processing file: '" + file.getName() + COMMA_DOT, ce);
		} finally {
			closeQuietly(buffStream != null ? buffStream : istream);
		}
        
		return "HANDLE_ERROR";
	}
	
	/**
	 * Returns the string for microflows
	 */  
	private String microflowToString(IFile file) {
		/**
		 * Get metadata from .bfg file
		 */
		Object obj = this.getInitialMetadata(file);
		String metaData = null;
		if (obj != null) {
			/**
			 * Collect the metadata of all steps of the diagram
			 */
			BPDiagram bp_diagram = (BPDiagram) obj;
			ArrayList bpSteps = new ArrayList();
			bp_diagram.getBpSteps(bpSteps);
			
			SimpleWrappableImpl swi = new SimpleWrappableImpl();
			swi.setProperty("039", bpSteps);
			Wrapper wrapper = MetaDataWrapper.recursiveWrap(swi);
			/**
			 * Prepare the wrapped metadata for publishing
			 */
			wrapper = PublishHelper.prepareForPublish(wrapper);
			metaData = this.getArtefactDetails(file, wrapper);
            
		} else {
           
            /*
             * marks the failure for the caller
             */
            metaData = "HANDLE_ERROR";
		}
        
		return metaData;
	}
    
	/**
     * Extracts the meta-data details to print on screen 
     * @param file
     * 			IFile to be compared
     * @param metadata
     * 			MetaData MetaData of the Artefact given in file
	 */
	private String getArtefactDetails(IFile file, MetaData metadata) {
		ComparatorArtefact compArtf ;
		
		try { 
			/** 
			 * getting configuration details for the file type to be read
			 */
			compArtf = CompareArtefactConfigFactory.getArtefact(file.getFileExtension());
			
			if (compArtf == null) {
				LOG.error("Failed to get configutaion details for type \"" + file.getFileExtension()
                          + "\" from ArtefactCompareTemplate.xml : " + compArtf);
				return "HANDLE_ERROR";
			}
            
		} catch (Exception e) {
			LOG.error("Error occured while parsing ArtefactCompareTemplate.xml");
			return "HANDLE_ERROR";
		}
		
		return (new ComparatorParserController().formString(file.getName(), metadata, compArtf));
	}
	
	/**
	 * Reads the serialized metadata object from the file
	 * @param file
	 * 			IFile to be read
	 * @return
	 * 			Object metadata of the input file in Object type, null on failure
	 */
	private Object getInitialMetadata(IFile file) {
		InputStream istream = null;
		ObjectInputStream inputStream = null;
		try {
			istream = file.getContents(false);
			inputStream = new ObjectInputStream(istream);
			
			return inputStream.readObject();
			
		} catch (IOException e) {
			LOG.error("IOException - file: '" + file.getName() + COMMA_DOT, e);
			
		} catch (ClassNotFoundException e1) {
			LOG.error("ClassNotFoundException - file: '" + file.getName() + COMMA_DOT, e1);
            
		} catch (CoreException e2) {
			LOG.error("CoreException - file: '" + file.getName() + COMMA_DOT, e2);
		} finally {
			closeQuietly(inputStream != null ? inputStream : istream);
		}
        
		return null;
	}
	
	/**
	 * Closes the given stream, logging any failure to close it
	 */
	private static void closeQuietly(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				LOG.debug("Failed to close stream", e);
			}
		}
	}

    /**
     * Return the String form of BO
     * @param boContent String
     * @return
     */
	private String getFormattedBOContent(String boContent) {
		Enumeration enumeration = null;
		BOConfig boConfig = null;
		StringBuffer bodContentbuffer = new StringBuffer(500);
		boConfig = BOConfig.getBOConfig(boContent);
        
		bodContentbuffer.append("BINDING TABLE NAME = ").append(boConfig.getDefaultTableName()).append("\n");
		bodContentbuffer.append("DESCRIPTION = ").append(boConfig.getDescription()).append("\n");
		bodContentbuffer.append("NAMESPACE = ").append(boConfig.getNamespace()).append("\n");
		bodContentbuffer.append("ACCESSMODIFIER = ").append(boConfig.getAccessModifier()).append("\n");
		bodContentbuffer.append("DEPRECATED = ").append(boConfig.getDeprecated()).append("\n");
		bodContentbuffer.append("APPLICATION NAME = ").append(boConfig.getApplicationId()).append("\n");
		bodContentbuffer.append("BO BINDING GLOBAL ZONAL = ").append(boConfig.getBoBindingGlobalZonal()).append("\n");
		bodContentbuffer.append("ATTRIBUTES").append("\n");
		
		Hashtable attributes = boConfig.getAttributes();
		enumeration = attributes.keys();
		ColumnEntry columnEntry = null;
		Object attributeKey = null;
        
		while (enumeration.hasMoreElements()) {
			attributeKey = enumeration.nextElement();
			columnEntry = (ColumnEntry) attributes.get(attributeKey);

			bodContentbuffer.append("\t").append("ATTRIBUTE ID = ").append(columnEntry.getAttributeID()).append(",").append("\t");
			bodContentbuffer.append("ATTRIBUTE TYPE = ").append(columnEntry.getAttributeType()).append(",").append("\t");
			bodContentbuffer.append("DEFAULT VALUE = ").append(columnEntry.getDefaultValue()).append(",").append("\t");
			bodContentbuffer.append("PRIMARY KEY = ").append(columnEntry.isPrimaryKey() ? YES : CONSTANT_NO).append(",").append("\t");
			bodContentbuffer.append("READ ONLY = ").append(columnEntry.isReadOnly() ? YES : CONSTANT_NO).append("\n");
		}
		
		bodContentbuffer.append("\n").append("QUERY MODES").append("\n");
		QueryMode queryMode = boConfig.getQueryMode();
		bodContentbuffer.append("\t").append("CREATE = ").append(queryMode.isAllowCreate() ? YES : CONSTANT_NO).append(",").append("\t");
		bodContentbuffer.append("UPDATE = ").append(queryMode.isAllowUpdate() ? YES : CONSTANT_NO).append(",").append("\t");
		bodContentbuffer.append("DELETE = ").append(queryMode.isAllowDelete() ? YES : CONSTANT_NO).append(",").append("\t");
		bodContentbuffer.append("FIND = ").append(queryMode.isAllowFind() ? YES : CONSTANT_NO).append(",").append("\t");
		bodContentbuffer.append("JOIN = ").append(queryMode.isAllowJoin() ? YES : CONSTANT_NO).append("\n");
		
		bodContentbuffer.append("\n").append("EXTENSION POINTS").append("\n");
		Hashtable extensionPoints = boConfig.getExtensionPoints();
		enumeration = extensionPoints.keys();
		ExtensionPointEntry extPtEntry = null;
		Object extPtKey = null;
        
		while (enumeration.hasMoreElements()) {
			extPtKey = enumeration.nextElement();
			extPtEntry = (ExtensionPointEntry) extensionPoints.get(extPtKey);
			bodContentbuffer.append("\t").append("NAME = ").append(extPtEntry.getName()).append(",").append("\t");
			bodContentbuffer.append("CLASS NAME = ").append(extPtEntry.getClassName()).append(",").append("\t");
			bodContentbuffer.append("DESCRIPTION = ").append(extPtEntry.getDescription()).append("\n");
		}
		
		bodContentbuffer.append("\n").append("FINDER METHODS").append("\n");
		Hashtable finders = boConfig.getFinderMethods();
		enumeration = finders.keys();
		FinderEntry finderEntry = null;
		Object finderKey = null;
        
		while (enumeration.hasMoreElements()) {
			finderKey = enumeration.nextElement();
			finderEntry = (FinderEntry) finders.get(finderKey);
			bodContentbuffer.append("\t").append("METHOD NAME = ").append(finderEntry.getMethodName()).append(",").append("\t");
			bodContentbuffer.append("CLASS NAME = ").append(finderEntry.getClassName()).append(",").append("\t");
			bodContentbuffer.append("PARAMETERS = ").append(finderEntry.getParams().toString()).append("\n");
		}
        
		bodContentbuffer.append("\n").append("UNIQUE KEYS").append("\n");
		Hashtable uniqueKeys = boConfig.getUniqueKeys();
		enumeration = uniqueKeys.keys();
		Object uniqueKey = null;
		UniqueKeyEntry uniqueKeyEntry = null;
        
		while (enumeration.hasMoreElements()) {
			uniqueKey = enumeration.nextElement();
			uniqueKeyEntry = (UniqueKeyEntry) uniqueKeys.get(uniqueKey);
			bodContentbuffer.append("\t").append("UNIQUE KEY NAME = ").append(uniqueKey).append(",").append("\t");
			bodContentbuffer.append("ATTRIBUTES = ").append(uniqueKeyEntry.getAttributeNames()).append("\n");
		}
        
		bodContentbuffer.append("\n").append("EXTENDING BO = ").append(boConfig.getExtendingBO()).append("\n");
		bodContentbuffer.append("\n").append("INPUT TAGS = ").append(boConfig.getInputTags().toString()).append("\n");
		bodContentbuffer.append("\n").append("OUTPUT TAGS = ").append(boConfig.getOutputTags().toString()).append("\n");
        
		return bodContentbuffer.toString();
	}
   
}
