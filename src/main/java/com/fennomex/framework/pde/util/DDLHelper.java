/*
 * Generates SQL DDL scripts from business object configuration files, and detects whether a file
 * is one. The public generateDDL parses the file into a BOConfig, writes the main script, and, if
 * the BO has UDF enabled, writes a second script for a generated extension BO. The private
 * generateDDL builds each script in memory in a fixed order: an optional SET SCHEMA, DROP TABLE,
 * CREATE TABLE with one column per attribute, then the primary key ALTER and the unique key
 * ALTERs. Column types come from a per-vendor mapping, found by walking up the attribute type
 * hierarchy until a data type is declared.
 */
package com.fennomex.framework.pde.util;

import com.oblatro.bankfusion.common.Application;
import com.oblatro.bankfusion.common.SchemaConfigFactory;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.BOConfig;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.ColumnEntry;
import com.oblatro.bankfusion.subsystem.persistence.workbench.impl.UniqueKeyEntry;
import com.fennomex.bankfusion.bpdesigner.BPDConstants;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.attributes.AttributeType;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import com.fennomex.bankfusion.utils.AttrDataTypesParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;

public class DDLHelper {

    /**
     * Padded with spaces so it can be appended straight after a column type, e.g. "INTEGER"
     * becomes "INTEGER DEFAULT 0".
     */
    private static final String DEFAULT = " DEFAULT ";

    /**
     * Together with BLOB and IMAGE, columns of this base type never get a DEFAULT clause in
     * generateDDL.
     */
    public static final String VARBINARY_COLUMN_DATABASEDATATYPE = "VARBINARY";

    /**
     * Used as the quoted DATE default for both Oracle and SQL Server columns that are not nullable
     * and have no default value.
     */
    public static final String SQLSERVER_DATE_DEFAULTVALUE = "01-JAN-1970";
    
    /**
     * Used only for SQL Server DATETIME columns that are not nullable and have no default value.
     */
    public static final String SQLSERVER_TIMESTAMP_DEFAULTVALUE = "1970-01-01 00:00:00.000"; //$NON-NLS-1$

    /**
     * A java.io.File is opened directly, and any other object is cast to an Eclipse IFile. The
     * method returns true at the first line containing "tfsBusinessObject" and false otherwise,
     * and the stream is closed in the finally block on both paths.
     */
    public static boolean isBOSXml(Object file) throws IOException, CoreException {
        InputStream inputStream = null;
        try {
            if (file instanceof File) {
                inputStream = new FileInputStream((File) file);
            }
            else {
                inputStream = ((IFile) file).getContents(false);
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // Reading stops as soon as the reader reports that no more data is ready.
            while (bufferedReader.ready()) {
                line = bufferedReader.readLine();
                if (line.indexOf("tfsBusinessObject") >= 0) { //$NON-NLS-1$
                    return true;
                }
            }

        }
        finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }

        return false;
    }

    /**
     * The name drops the extension and its dot. For example, for "Account.bo", lastIndexOf("bo")
     * is 8, so substring(0, 7) gives "Account" and the result is "Account.ddl". The extension BO
     * is attempted only if the main script succeeded.
     */
    public static boolean generateDDL(IFile file, String folder) throws IOException, CoreException {

        String nameWithExt = file.getName();
        String ddlName = nameWithExt.substring(0, nameWithExt.lastIndexOf(file.getFileExtension()) - 1) + ".ddl";

        BOConfig boconfig = BOConfig.getBOConfig(new InputStreamReader(file.getContents(false)));
        boolean isSuccess = generateDDL(folder, ddlName, boconfig);
        if (isSuccess) {
            isSuccess = generateDDLForExtensionBO(folder, ddlName, boconfig);
        }
        return isSuccess;
    }

    /**
     * Returns true without writing anything when UDF is disabled. Otherwise the extension BOConfig
     * is written next to the main script under a "UDFEXT" prefix, e.g. "UDFEXTAccount.ddl", and
     * its result is returned.
     */
    private static boolean generateDDLForExtensionBO(String folder, String ddlName, BOConfig boConfig) throws IOException, CoreException {
        boolean isSuccess = true;
        boolean isUDFEnabledFlag = boConfig.isUDFEnabledFlag();
        if (isUDFEnabledFlag) {
            String extensionBODDLName = "UDFEXT" + ddlName; //$NON-NLS-1$ 
            BOConfig extensionBOconfig = UDFExtensionBOConfigGenerator.generateExtensionBOConfig(boConfig);
            isSuccess = generateDDL(folder, extensionBODDLName, extensionBOconfig);
        }
        return isSuccess;
    }

    /**
     * Writes the DDL script for the given BO configuration to folder/ddlName.
     *
     * @param folder
     * @param ddlName
     * @param boconfig
     * @return false if the BO has no application id, true otherwise
     * @throws FileNotFoundException
     * @throws IOException
     */
    private static boolean generateDDL(String folder, String ddlName, BOConfig boconfig) throws FileNotFoundException, IOException {

        // Columns appear in the order the Hashtable enumerates its keys, which is not the order in
        // which the attributes were defined.
        Hashtable attributes = boconfig.getAttributes();
        Enumeration enumeration = attributes.keys();
        // Collects primary key attribute ids with a leading comma, e.g. ",ID,CODE", which
        // generateUniqueKeyConstraints wraps in commas for exact token matching.
        String primaryKeyAttribute = "";
        // The whole script is built in this buffer and written only at the end, so an early return
        // leaves no file behind.
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);

        StringBuffer primaryColumns = new StringBuffer();

        String pkConstraint = null;
        Application appSchemaDetails = SchemaConfigFactory.getAppDBSchemaDetails(boconfig.getApplicationId());

        // An empty application id shows an error dialog and returns false, so no file is written
        // and the caller skips the extension BO.
        if (boconfig.getApplicationId().equalsIgnoreCase("")) { //$NON-NLS-1$
            MessageDialog
                    .openError(
                            null,
                            "Upgrade BO", "Application Id is not defined for this BO. Please open this BO in BO Editor -> Select Application Id in 'Bindings' page -> Save"); //$NON-NLS-1$ //$NON-NLS-2$           
            return false;
        }

        // With a non-blank table prefix, the name becomes the prefix, BPDConstants.underScoreChar
        // and the default table name, all uppercased.
        String tableName = boconfig.getDefaultTableName().toUpperCase();

        if (appSchemaDetails.getTableNamePrefix() != null && appSchemaDetails.getTableNamePrefix().trim().length() != 0) {
            tableName = (appSchemaDetails.getTableNamePrefix() + BPDConstants.underScoreChar + boconfig.getDefaultTableName()).toUpperCase();

        }

        // SQL Server scripts get no SET SCHEMA line; every other vendor first switches to the
        // uppercased schema.
        if (appSchemaDetails != null && !appSchemaDetails.getDbVendor().equalsIgnoreCase("SQLSERVER")) {//$NON-NLS-1$
            printWriter.println("SET SCHEMA " + appSchemaDetails.getDbSchema().toUpperCase() + ";");
            printWriter.println();
        }
        // DROP comes before CREATE so that re-running the script recreates the table from scratch.
        printWriter.println("DROP TABLE " + tableName + ";");
        printWriter.println();
        printWriter.println("CREATE TABLE " + tableName + " (");

        // The separator ",\n" is printed before every column except the first printed one. Because
        // this runs after the JAVA_OBJECT skip, skipped attributes never leave a stray comma.
        boolean firstColumn = true;
        while (enumeration.hasMoreElements()) {
            String attrKey = (String) enumeration.nextElement();

            ColumnEntry colEntry = (ColumnEntry) attributes.get(attrKey);

            String fldName = null;

            // VERSIONNUM keeps its attribute id as the column name with no prefix. Every other
            // column gets the column prefix plus its mapped database column name.
            if (colEntry.getAttributeID().equalsIgnoreCase("VERSIONNUM")) {
                fldName = colEntry.getAttributeID();
            }
            else {
                fldName = appSchemaDetails.getColumnNamePrefix() + boconfig.getDataBaseColumnName(colEntry.getAttributeID());
            }
            colEntry.getAttributeDesc();

            String attrName = colEntry.getAttributeType();
            // JAVA_OBJECT attributes produce no column at all.
            if (attrName.equals("JAVA_OBJECT")) {
                continue;
            }

            if (!firstColumn) {

                printWriter.print(",\n"); //$NON-NLS-1$
            }
            else {
                firstColumn = false;
            }

            // The mapped type may carry a size, e.g. "VARCHAR(20)". dbDataType strips it for the
            // comparisons below, and attrDBColumnType keeps the unmodified type so the date step
            // can discard a default appended earlier.
            String attrDataBaseColumnType = getAttributeDataTypeFromMappingXML(attrName, appSchemaDetails.getDbVendor());

            String attrDBColumnType = attrDataBaseColumnType;

            String dbDataType = getOnlyDataBaseColumnType(attrDataBaseColumnType);

            StringBuffer attrDataBaseColumn = new StringBuffer(attrDataBaseColumnType);

            // DEFAULT clauses are added only to non-nullable columns whose base type is not
            // binary.
            if (!(dbDataType.equalsIgnoreCase("BLOB") || dbDataType.equalsIgnoreCase("IMAGE") || dbDataType.equalsIgnoreCase(VARBINARY_COLUMN_DATABASEDATATYPE))) { //$NON-NLS-1$ //$NON-NLS-2$
                if (!colEntry.isAllowNull()) {
                    // For numeric types, Oracle and SQL Server use the attribute default, or 0
                    // when it is empty. Other vendors append the attribute default unquoted,
                    // exactly as it is.
                    if ((dbDataType.equalsIgnoreCase("INTEGER") || dbDataType.equalsIgnoreCase("DECIMAL") || dbDataType.equalsIgnoreCase("SMALLINT") || dbDataType
                            .equalsIgnoreCase("BIGINT")) || dbDataType.equalsIgnoreCase("DOUBLE")) { //$NON-NLS-1$ //$NON-NLS-2$

                        if (appSchemaDetails.getDbVendor().equalsIgnoreCase("ORACLE")
                                || appSchemaDetails.getDbVendor().equalsIgnoreCase("SQLSERVER")) { //$NON-NLS-1$
                            if (!colEntry.getDefaultValue().equals("")) {
                                attrDataBaseColumn.append(DEFAULT).append(colEntry.getDefaultValue());
                            }
                            else {
                                attrDataBaseColumn.append(DEFAULT).append("0");
                            }
                        }
                        else {
                            attrDataBaseColumn.append(DEFAULT).append(colEntry.getDefaultValue());
                        }
                        // On SQL Server, a default of a single space additionally gets a quoted '
                        // ' appended after the numeric default.
                        if (appSchemaDetails.getDbVendor().equalsIgnoreCase("SQLSERVER")) {
                            if (colEntry.getDefaultValue().equals(" ")) {
                                attrDataBaseColumn.append("'" + colEntry.getDefaultValue() + "'");
                            }
                        }
                    }
                    else {
                        // For Boolean attribute types, TRUE and FALSE (in any case) become 'Y' and
                        // 'N'. Every other default is quoted, e.g. ABC gives DEFAULT 'ABC'.
                        String dataType = getDataType(attrName);

                        if ((dataType != null && dataType.equals(DataType.BOOLEAN.toString())) && colEntry.getDefaultValue().equalsIgnoreCase("TRUE")) {

                            attrDataBaseColumn.append(" DEFAULT 'Y'");
                        }
                        else if ((dataType != null && dataType.equals(DataType.BOOLEAN.toString())) && colEntry.getDefaultValue().equalsIgnoreCase("FALSE")) {

                            attrDataBaseColumn.append(" DEFAULT 'N'");
                        }
                        else {
                            attrDataBaseColumn.append(DEFAULT + "'" + colEntry.getDefaultValue() + "'");
                        }

                    }

                    attrDataBaseColumnType = attrDataBaseColumn.toString();

                    // When the default is empty, the quoted empty default built above is thrown
                    // away. Oracle and DB2 then get an epoch default for DATE and TIMESTAMP, and
                    // SQL Server for DATE and DATETIME; any other vendor and type combination
                    // keeps the bare type with no default.
                    if (dbDataType.equalsIgnoreCase("DATE") || dbDataType.equalsIgnoreCase("DATETIME") || dbDataType.equalsIgnoreCase("TIMESTAMP")) {
                        if (colEntry.getDefaultValue().equals("")) {
                            // Date columns without a default get a vendor-specific epoch default instead
                            attrDataBaseColumnType = attrDBColumnType;
                            StringBuffer attrDBColumn = new StringBuffer(attrDataBaseColumnType);

                            if (appSchemaDetails.getDbVendor().equalsIgnoreCase("ORACLE")) {
                                if (dbDataType.equalsIgnoreCase("DATE")) {
                                    attrDBColumn.append(DEFAULT).append("'").append(SQLSERVER_DATE_DEFAULTVALUE).append("'");
                                }
                                else if (dbDataType.equalsIgnoreCase("TIMESTAMP")) {
                                    attrDBColumn.append(DEFAULT).append("'01-JAN-1970 01.00.00.000'");
                                }
                            }
                            else if (appSchemaDetails.getDbVendor().equalsIgnoreCase("DB2")) {
                                if (dbDataType.equalsIgnoreCase("DATE")) {
                                    attrDBColumn.append(DEFAULT).append("'1970-01-01'");
                                }
                                else if (dbDataType.equalsIgnoreCase("TIMESTAMP")) {
                                    attrDBColumn.append(DEFAULT).append("'1970-01-01-00.00.00.000'");
                                }
                            }
                            else if (appSchemaDetails.getDbVendor().equalsIgnoreCase("SQLSERVER")) {//$NON-NLS-1$
                                if (dbDataType.equalsIgnoreCase("DATE")) { //$NON-NLS-1$
                                    attrDBColumn.append(" DEFAULT '" + SQLSERVER_DATE_DEFAULTVALUE + "'");
                                }
                                else if (dbDataType.equalsIgnoreCase("DATETIME")) {
                                	attrDBColumn.append(" DEFAULT '" + SQLSERVER_TIMESTAMP_DEFAULTVALUE + "'");
                                }
                            }

                            attrDataBaseColumnType = attrDBColumn.toString();
                        }
                    }
                }
            }

            // Primary key columns get the primary key suffix and are always NOT NULL, whatever
            // isAllowNull says. Every primary key attribute is remembered, comma-separated, for the
            // unique key step.
            if (colEntry.isPrimaryKey()) {
                primaryKeyAttribute = primaryKeyAttribute + "," + colEntry.getAttributeID();
                // The key suffix is appended before uppercasing and mapping through
                // getDataBaseColumnName, and primaryColumns grows as "A, B" for the PRIMARY KEY
                // list.
                StringBuffer fldBuffer = new StringBuffer(fldName);

                fldBuffer.append(appSchemaDetails.getPrimaryKeySuffix());
                fldName = fldBuffer.toString();
                if (primaryColumns.length() == 0) {
                    primaryColumns.append(boconfig.getDataBaseColumnName(fldName.toUpperCase()));
                }
                else {
                    primaryColumns.append(", ").append(boconfig.getDataBaseColumnName(fldName.toUpperCase()));

                }
                // Key columns always get NOT NULL after their type and any default.
                printWriter.print("\t\t\t" + boconfig.getDataBaseColumnName(fldName.toUpperCase()) + " " + attrDataBaseColumnType + " NOT NULL"); //$NON-NLS-1$ //$NON-NLS-2$
                // The constraint is rebuilt for each key column, so after the loop it names every
                // key column. With a table prefix, the name is PK followed by the table name from
                // its first BPDConstants.underScoreChar onward; without a prefix, it is PK,
                // BPDConstants.underScoreChar and the whole table name.
                if (appSchemaDetails.getTableNamePrefix() != null && appSchemaDetails.getTableNamePrefix().trim().length() != 0) {
                    pkConstraint = "ALTER TABLE " + tableName + " ADD CONSTRAINT PK" + tableName.substring(tableName.indexOf(BPDConstants.underScoreChar)) + "\n\t\t\tPRIMARY KEY(" + primaryColumns + ");";
                }
                else {
                    pkConstraint = "ALTER TABLE " + tableName + " ADD CONSTRAINT PK" + BPDConstants.underScoreChar + tableName + "\n\t\t\tPRIMARY KEY(" + primaryColumns + ");";
                }
            }
            else {
                // Non-key columns get NOT NULL only when the attribute disallows nulls.
                printWriter.print("\t\t\t" + boconfig.getDataBaseColumnName(fldName.toUpperCase()) + " " + attrDataBaseColumnType); //$NON-NLS-1$ //$NON-NLS-2$                     
                if (!colEntry.isAllowNull()) {
                    printWriter.print(" NOT NULL");
                }
            }
        }
        printWriter.print(");");
        printWriter.println();
        // The primary key ALTER is written only if at least one attribute is a primary key.
        if (pkConstraint != null) {
            printWriter.println();
            printWriter.println(pkConstraint);
        }
        generateUniqueKeyConstraints(boconfig, appSchemaDetails, tableName, primaryKeyAttribute, printWriter);
        // Writes folder/ddlName, replacing any existing file. The bytes use the platform default
        // charset.
        FileOutputStream fos = new FileOutputStream(folder + "/" + ddlName); //$NON-NLS-1$
        try {
            fos.write(stringWriter.toString().getBytes());
        }
        finally {
            fos.close();
        }
        return true;
    }

    /**
     * Emits one ALTER ... UNIQUE per unique key, built from its comma-separated attribute ids. The
     * primary key attributes (matched ignoring case) get prefix and suffix, VERSIONNUM stays bare,
     * and all others get the prefix.
     */
    private static void generateUniqueKeyConstraints(BOConfig boconfig, Application appSchemaDetails, String tableName, String primaryKeyAttribute, PrintWriter printWriter) {
        Hashtable uniqueKeys = boconfig.getUniqueKeys();

        if (!uniqueKeys.isEmpty()) {
            Enumeration uniqueKeyIds = uniqueKeys.keys();
            while (uniqueKeyIds.hasMoreElements()) {
                String ukId = (String) uniqueKeyIds.nextElement();
                UniqueKeyEntry uniqueKeyEntry = (UniqueKeyEntry) uniqueKeys.get(ukId);

                StringTokenizer tempTok = new StringTokenizer(uniqueKeyEntry.getAttributeNames(), ",");
                StringBuffer ukColumns = new StringBuffer("");

                while (tempTok.hasMoreTokens()) {
                    String attrId = tempTok.nextToken();
                    String colName = boconfig.getDataBaseColumnName(attrId);

                    // Both lists are wrapped in commas so that only whole ids match. For example,
                    // ",ID,CODE," contains ",CODE," but not ",COD,", and an id matches regardless
                    // of case.
                    if (("," + primaryKeyAttribute + ",").toUpperCase().indexOf("," + attrId.toUpperCase() + ",") >= 0) {
                        ukColumns.append(appSchemaDetails.getColumnNamePrefix()).append(colName).append(appSchemaDetails.getPrimaryKeySuffix()).append(",");
                    }
                    else if (attrId.equalsIgnoreCase("VERSIONNUM")) {
                        // VERSIONNUM stays bare here, just as it does in the CREATE TABLE column
                        // name.
                        ukColumns.append(colName).append(",");
                    }
                    else {
                        ukColumns.append(appSchemaDetails.getColumnNamePrefix()).append(colName).append(",");
                    }
                }
                printWriter.println();
                printWriter.println("ALTER TABLE " + tableName + " ADD CONSTRAINT " + uniqueKeyEntry.getUniqueKeyName().toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$
                // Every column was followed by a comma, so the last character is cut, e.g. "A,B,"
                // gives UNIQUE(A,B).
                printWriter.println("\t\t\tUNIQUE(" + ukColumns.toString().toUpperCase().substring(0, ukColumns.length() - 1) + ");"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Returns the text before the first '(' when one is present, e.g. "DECIMAL(18,2)" gives
     * "DECIMAL"; otherwise the input is returned unchanged.
     */
    private static String getOnlyDataBaseColumnType(String dataBaseColumnType) {
        if (dataBaseColumnType.indexOf('(') >= 0) {
            dataBaseColumnType = dataBaseColumnType.substring(0, dataBaseColumnType.indexOf('('));
            return dataBaseColumnType;
        }
        else {
            return dataBaseColumnType;
        }
    }

    /**
     * Looks up the attribute type's own data type and, while that is empty, retries with the id
     * from checkForParentExists. The data type name found is then looked up in the vendor's
     * mapping, and "" is returned when the mapping has no entry for it.
     */
    private static String getAttributeDataTypeFromMappingXML(String attributeType, String dBVendor) {
        HashMap attributeDataTypes = AttrDataTypesParser.getAttributeDataTypes(dBVendor);

        String dataType = getDataType(attributeType);
        String parentId = checkForParentExists(attributeType);
        // Walk up the parent attribute types until one declares a data type
        while (dataType != null && dataType.equals("")) {
            dataType = getDataType(parentId);
            parentId = checkForParentExists(parentId);
        }

        if (attributeDataTypes.containsKey(dataType)) {
            return ((String) (attributeDataTypes.get(dataType)));
        }
        else {
            return "";
        }
    }

    /**
     * Returns the attribute type's metadata entry under key "303", which
     * getAttributeDataTypeFromMappingXML uses as the next resource id to try.
     */
    private static String checkForParentExists(String resourceId) {
        AttributeType attrType = AttributeTypeFactory.getAttributeType(resourceId);
        Hashtable metaData = attrType.getMetaData();
        return (String) (metaData.get("303"));
    }

    /**
     * Returns the DataType stored under metadata key "009" as a string, or "" when none is stored.
     * Callers treat "" as not declared on this type.
     */
    private static String getDataType(String resourceId) {

        AttributeType attrType = AttributeTypeFactory.getAttributeType(resourceId);
        Hashtable metaData = attrType.getMetaData();
        DataType dataType = (DataType) metaData.get("009");
        if (dataType != null) {
            return (dataType.toString());
        }

        return ("");

    }
}
