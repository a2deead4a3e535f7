/*
 * Builds a Hibernate hbm.xml mapping document for a business object from its BOConfig, writes it
 * to hbmFilePath as BO<boID>.hbm.xml and returns the text. createHBMFile maps primary-key
 * attributes as key-property entries of a composite-id whose class is <boID>ID.
 * createHBMFileForNonCompositeBO maps them as id elements named boID, can exclude one UDF
 * attribute and can add dynamic-component content. Both read the column prefix, primary-key suffix
 * and table prefix from the application's schema details, skip JAVA_OBJECT attributes, and map
 * every other attribute as a property whose name has the prefix f_. Each tag template holds a
 * single asterisk that searchAndReplace fills in.
 */
package com.fennomex.bpm.codegeneration;

import com.oblatro.bankfusion.common.Application;
import com.oblatro.bankfusion.common.SchemaConfigFactory;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.BOConfig;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.ColumnEntry;
import com.fennomex.bankfusion.core.attributes.AttributeType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is used to generate the Hibernate hbm.xml mapping files of BOs.
 */
public class HBMXMLGenerator {

	private static final transient Log LOG = LogFactory.getLog(HBMXMLGenerator.class.getName());
    
    private static final String XMLTAG = "<?xml version=\"1.0\"?>";
    private static final String HBMHIBERNATETAG = "<!DOCTYPE hibernate-mapping PUBLIC \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\" "
        + "\"http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd\">";
    private static final String HIBERNATEMAPPINGSTARTTAG = "<hibernate-mapping default-lazy=\"false\">";
    private static final String HIBERNATEMAPPINGENDTAG = "</hibernate-mapping>";
    private static final String CLASSENDTAG = "</class>";
    private static final String PROPERTYENDTAG = "</property>";
    private static final String LINESEP = System.getProperty("line.separator");
    /**
     * searchAndReplace replaces only the first occurrence and only one character, so each template
     * must hold this marker once and it must stay a single character.
     */
    private static final String REPLACEMENTFIELD = "*";
    private String classStartTag = "<class name=" + REPLACEMENTFIELD + ">";//the * to be replaced with the class attributes
    private String keyPropertyTag = "<key-property * />"; //the * to be replaced with name and column attributes
    private String propertyTag = "<property name=\"" + REPLACEMENTFIELD + "\">"; //the * to be replaced with key
    private String columnTag = "<column name=\"" + REPLACEMENTFIELD + "\"/>"; //the * to be replaced with name attribute

    private static final String BOOLEAN_YES_NO_TYPE = " type=\"yes_no\"";
    private static final String BOOLEAN_DATATYPE_NAME = "BOOLEAN";
    
    /**
     * This method is used to create the hbm/xml files in the specified path.
     * @param fileNameWithPath
     * @param fileData
     * @throws IOException
     */
    private void createFile(String fileNameWithPath, String fileData) throws IOException {
        // FileWriter replaces any existing file at this path. An IOException while opening or
        // writing is logged and not rethrown; one raised by close propagates to the caller.
        File file = new File(fileNameWithPath);
        BufferedWriter writer = null;
        try {
        	writer = new BufferedWriter(new FileWriter(file));
        	writer.write(fileData);
        } catch (IOException iox) {
        	LOG.error(iox.getMessage());
        } finally {
        	if(writer != null) {
        		writer.close();
        	}
        }
    }

    /**
     * Replaces the single character at the first match of tobeSearch. For example, "<column
     * name=\"*\"/>" with ACCT_NAME gives "<column name=\"ACCT_NAME\"/>". When there is no match,
     * an unchanged copy is returned.
     */
    private StringBuilder searchAndReplace(String mainString, String tobeSearch, String replacement) {
        StringBuilder mainStringBld = new StringBuilder(mainString);
        int ind = mainStringBld.indexOf(tobeSearch);
        if(ind < 0) {
        	return mainStringBld;
        }
        return mainStringBld.replace(ind, ind + 1 , replacement);
    }

    /**
     * Returns the generated XML even when writing the file fails, because exceptions in the
     * assembly and write stage are logged and not rethrown.
     */
    public String createHBMFile(String packageName, BOConfig boConfig, String  hbmFilePath, String boID) {
        StringBuilder fullHbmStr = new StringBuilder(XMLTAG);
        StringBuffer versionTag = new StringBuffer();
        
        // For boID Account, this gives the mapped class BOAccountImpl, the file name
        // BOAccount.hbm.xml and the composite key class AccountID.
        String typeNameImpl =  "BO" + boID + "Impl";
        String typeNameHbm =  "BO" + boID ;
        String typeNameComposite = boID +  "ID";
        StringBuffer compositeTag = new StringBuffer(500);
        StringBuffer compositeTagFull = new StringBuffer(500);
        StringBuffer propertyTagCode = new StringBuffer(1000); //buffer to hold all the property tags of BO.
        String tablePrefix = "";
		Application appSchemaDetails = SchemaConfigFactory.getAppDBSchemaDetails(boConfig.getApplicationId());
		String columnPrefix = appSchemaDetails.getColumnNamePrefix();
		String primaryColumnSuffix = appSchemaDetails.getPrimaryKeySuffix();
		String propertyPrefix = "f_"; 

        Hashtable attribs = boConfig.getAttributes();
        // Attributes appear in the output in Hashtable key iteration order, so that order is not
        // fixed.
        Iterator attribsItr = attribs.keySet().iterator();
        
        //Iterate the attribute list and construct the hbm tags based on mapping.
        while (attribsItr.hasNext()) {
            Object key = CodeGenUtil.rectifyVarName(attribsItr.next().toString());
            ColumnEntry columnEntry = (ColumnEntry) attribs.get(key);
            AttributeType	attrType = columnEntry.getBaseAttribute(columnEntry.getAttributeType());
            if(columnEntry.getAttributeType().equals("JAVA_OBJECT"))
                continue;
            
            //If id created the primary key tag is constructed.
            if(columnEntry.isPrimaryKey()) {
            	// With key Id, column prefix C_, database column ID and suffix _PK, this yields a
            	// tab followed by <key-property name="f_Id" column="C_ID_PK" />.
            	StringBuffer temp = new StringBuffer();
              temp.append("name=\"").
                append(propertyPrefix).append(key).append("\" column=\"").
                append(columnPrefix).append(boConfig.getDataBaseColumnName(key.toString())).
                append(primaryColumnSuffix).append('"');
                compositeTag.append('\t').
              append(searchAndReplace(keyPropertyTag, REPLACEMENTFIELD, temp.toString())).
              append(LINESEP);
            } 
            //If it is version num id.
            else if (columnEntry.isVersionNum()){
            	// Each version-number attribute appends its own version element, which is always
            	// named versionNum on column VERSIONNUM, whatever the attribute is called.
            	versionTag = versionTag.append("<version name=\"versionNum\" column=\"VERSIONNUM\">").append(LINESEP).append("</version>").append(LINESEP);
            }
            //else if it is other than primary key get the attribute property tags constructed.
            else {
                // Opens the property element, for example <property name="f_Balance">. It must be
                // appended before appendTypeInfoToPropertyTag runs, because that call inserts into
                // the last tag in the buffer.
                propertyTagCode.append(searchAndReplace(propertyTag, REPLACEMENTFIELD, propertyPrefix + key).append(LINESEP));
            
            // Boolean attributes are mapped with the yes_no type
              appendTypeInfoToPropertyTag(propertyTagCode,attrType); 
              // The column name is the schema column prefix plus the BO's database column name,
              // without the primary-key suffix.
              propertyTagCode.append('\t').append(searchAndReplace(columnTag, REPLACEMENTFIELD, columnPrefix + boConfig.getDataBaseColumnName(key.toString())).append(LINESEP));
              propertyTagCode.append(PROPERTYENDTAG).append(LINESEP);
            } 
        }

        // The composite-id element is written even when no attribute is a primary key, in which
        // case it is empty.
        compositeTagFull.append("<composite-id name =\"").
                append(typeNameComposite).append("\" class = \"").append(packageName).append('.').append(typeNameComposite).
                append("\" >").append(LINESEP);
        
        compositeTagFull.append(compositeTag).append("</composite-id>").append(LINESEP);
        
        try {
        	
    		// A non-blank table prefix is joined with an underscore, so prefix CBS and default
    		// table ACCOUNT give CBS_ACCOUNT; a null or blank prefix leaves the table name
    		// unchanged.
    		if((appSchemaDetails.getTableNamePrefix() != null) && !(appSchemaDetails.getTableNamePrefix().trim().length() == 0)){
    			tablePrefix = appSchemaDetails.getTableNamePrefix() + "_";
    		}
            
            fullHbmStr.append("\n");
            fullHbmStr.append(HBMHIBERNATETAG);
            fullHbmStr.append("\n");
            fullHbmStr.append(HIBERNATEMAPPINGSTARTTAG);
            fullHbmStr.append("\n");
            // Class attributes are the mapped class packageName.BO<boID>Impl, entity name boID,
            // the prefixed table, schema set to the application ID, and dynamic-update enabled.
            StringBuffer  temp = new StringBuffer();
            //Constructing the class node.
			temp.append('"').append(packageName).append('.').append(typeNameImpl).append("\" ").
			     append("entity-name=\"").append(boID).append("\" table=\"").
			     append(tablePrefix + boConfig.getDefaultTableName()).append("\" schema=\"").append(boConfig.getApplicationId()).append("\" dynamic-update=\"true\"");
			StringBuilder classString = searchAndReplace(classStartTag, REPLACEMENTFIELD, temp.toString());
            fullHbmStr.append(classString);
            classString.append("\n");
            fullHbmStr.append(LINESEP);
            //Appending composite tag
            fullHbmStr.append(compositeTagFull);
            //Appending versionNum tag
            fullHbmStr.append(versionTag);
            //Appending all the other attribute proprties.
            fullHbmStr.append(propertyTagCode);
            
            // UDF support
            if ( boConfig.isUDFEnabledFlag()){
            	// When UDF is enabled, this method writes an empty customProperties
            	// dynamic-component, because it has no parameter to fill it.
            	fullHbmStr.append("<dynamic-component insert=\"true\" name=\"customProperties\" optimistic-lock=\"true\" unique=\"false\" update=\"true\">").append(LINESEP);
            	fullHbmStr.append("</dynamic-component>").append(LINESEP);
            }

            fullHbmStr.append(CLASSENDTAG);
            fullHbmStr.append(LINESEP);
            fullHbmStr.append(HIBERNATEMAPPINGENDTAG);

			// The path is joined by plain concatenation, so hbmFilePath needs its own trailing
			// separator.
			createFile( hbmFilePath + typeNameHbm + ".hbm.xml", fullHbmStr.toString());           
            
        } catch (Exception e) {
        	LOG.error(e.getMessage());
        }
       
        return fullHbmStr.toString(); 
        
    }

    /**
     * Follows the same layout as createHBMFile, except that key attributes become id elements and,
     * when UDF is enabled, the attribute whose ID equals getUdfEnabledAnyType is left out.
     * dynamicComponent is placed inside the customProperties dynamic-component and must be
     * non-null when UDF is enabled.
     */
    public String createHBMFileForNonCompositeBO(String packageName, BOConfig boConfig, String  hbmFilePath, String boID,String dynamicComponent) {
        StringBuilder fullHbmStr = new StringBuilder(XMLTAG);
        StringBuffer versionTag = new StringBuffer();
        
        String typeNameImpl =  "BO" + boID + "Impl";
        String typeNameHbm =  "BO" + boID ;
        StringBuffer idTag = new StringBuffer(500);
        StringBuffer propertyTagCode = new StringBuffer(1000); //buffer to hold all the property tags of BO.
        String tablePrefix = "";
		Application appSchemaDetails = SchemaConfigFactory.getAppDBSchemaDetails(boConfig.getApplicationId());
		String columnPrefix = appSchemaDetails.getColumnNamePrefix();
		String primaryColumnSuffix = appSchemaDetails.getPrimaryKeySuffix();
		String propertyPrefix = "f_"; 

        Hashtable attribs = boConfig.getAttributes();
        Iterator attribsItr = attribs.keySet().iterator();
        
        //Iterate the attribute list and construct the hbm tags based on mapping.
        while (attribsItr.hasNext()) {
            Object key = CodeGenUtil.rectifyVarName(attribsItr.next().toString());
            ColumnEntry columnEntry = (ColumnEntry) attribs.get(key);
            AttributeType	attrType = columnEntry.getBaseAttribute(columnEntry.getAttributeType());
            if(columnEntry.getAttributeType().equals("JAVA_OBJECT"))
                continue;
            // An attribute is mapped unless UDF is enabled and its attribute ID equals the
            // configured UDF any-type value; a null any-type value excludes nothing.
            if (!boConfig.isUDFEnabledFlag()
                    || (boConfig.getUdfEnabledAnyType()==null || !boConfig.getUdfEnabledAnyType().equals(columnEntry.getAttributeID())) ) {
            	//If id created the primary key tag is constructed.
            	if(columnEntry.isPrimaryKey()) {
            		StringBuffer temp = new StringBuffer();
            		// The id name is always the literal boID, not the attribute key. For example,
            		// prefix C_, column ID and suffix _PK give <id name="boID" column="C_ID_PK">.
            		// Each primary-key attribute appends its own id element.
            		temp.append("name=\"").append("boID").append("\" column=\"").
            		append(columnPrefix).append(boConfig.getDataBaseColumnName(key.toString())).
            		append(primaryColumnSuffix).append('"');
            		idTag.append("<id ").append(temp).append(">").append(LINESEP).append("</id>").append(LINESEP);
            	} 
            	//If it is version num id.
            	else if (columnEntry.isVersionNum()){
            		versionTag = versionTag.append("<version name=\"versionNum\" column=\"VERSIONNUM\">").append(LINESEP).append("</version>").append(LINESEP);
            	}
            	//else if it is other than primary key get the attribute property tags constructed.
            	else {
            		propertyTagCode.append(searchAndReplace(propertyTag, REPLACEMENTFIELD, propertyPrefix + key).append(LINESEP));
            		// Boolean attributes are mapped with the yes_no type
            		appendTypeInfoToPropertyTag(propertyTagCode,attrType); 
            		propertyTagCode.append('\t').append(searchAndReplace(columnTag, REPLACEMENTFIELD, columnPrefix + boConfig.getDataBaseColumnName(key.toString())).append(LINESEP));
            		propertyTagCode.append(PROPERTYENDTAG).append(LINESEP);
            	}
            }
           
        }
        
        try {
    		if((appSchemaDetails.getTableNamePrefix() != null) && !(appSchemaDetails.getTableNamePrefix().trim().length() == 0)){
    			tablePrefix = appSchemaDetails.getTableNamePrefix() + "_";
    		}
            
            fullHbmStr.append("\n");
            fullHbmStr.append(HBMHIBERNATETAG);
            fullHbmStr.append("\n");
            fullHbmStr.append(HIBERNATEMAPPINGSTARTTAG);
            fullHbmStr.append("\n");
            StringBuffer  temp = new StringBuffer();
            //Constructing the class node.
			temp.append('"').append(packageName).append('.').append(typeNameImpl).append("\" ").
			     append("entity-name=\"").append(boID).append("\" table=\"").
			     append(tablePrefix + boConfig.getDefaultTableName()).append("\" schema=\"").append(boConfig.getApplicationId()).append("\" dynamic-update=\"true\"");
			StringBuilder classString = searchAndReplace(classStartTag, REPLACEMENTFIELD, temp.toString());
            fullHbmStr.append(classString);
            classString.append("\n");
            fullHbmStr.append(LINESEP);
            //Appending Id tag
            fullHbmStr.append(idTag);
             //Appending versionNum tag
            fullHbmStr.append(versionTag);
            //Appending all the other attribute properties.
            fullHbmStr.append(propertyTagCode);
            
            // UDF support
            if ( boConfig.isUDFEnabledFlag()){
            	fullHbmStr.append("<dynamic-component insert=\"true\" name=\"customProperties\" optimistic-lock=\"true\" unique=\"false\" update=\"true\">").append(LINESEP);
            	// An empty string adds nothing between the dynamic-component tags.
            	if(!dynamicComponent.isEmpty()){
            		fullHbmStr.append(dynamicComponent);}
            	fullHbmStr.append("</dynamic-component>").append(LINESEP);
            }

            fullHbmStr.append(CLASSENDTAG);
            fullHbmStr.append(LINESEP);
            fullHbmStr.append(HIBERNATEMAPPINGENDTAG);

			createFile( hbmFilePath + typeNameHbm + ".hbm.xml", fullHbmStr.toString());           
            
        } catch (Exception e) {
        	LOG.error(e.getMessage());
        }
       
        return fullHbmStr.toString(); 
        
    }
    
    
    
    /**
     * @param propertyTagCode
     * @param attrType
     */
    private void appendTypeInfoToPropertyTag(StringBuffer propertyTagCode, AttributeType attrType) {
		// Inserts the type attribute just before the last '>' in the buffer, which closes the
		// property tag appended just before. For example, <property name="f_IsActive"> becomes
		// <property name="f_IsActive" type="yes_no">. The data type name is compared without
		// regard to case.
		if (BOOLEAN_DATATYPE_NAME.equalsIgnoreCase(attrType.getDataType().toString())) {           	
			propertyTagCode.insert(propertyTagCode.lastIndexOf(">"), BOOLEAN_YES_NO_TYPE);
		}
	}

}
