package com.oblatro.bankfusion.common;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;

/**
 * An application of the platform and the database its business objects live in: the vendor, the
 * schema, and the naming rules of its tables and columns (an {@code <application>} of the schema
 * configuration read by {@link SchemaConfigFactory}).
 */
public class Application implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private final String id;

    private final String dbVendor;

    private final String dbSchema;

    private final String tableNamePrefix;

    private final String columnNamePrefix;

    private final String primaryKeySuffix;

    /**
     * @param id the application id
     * @param dbVendor the database vendor: DB2, ORACLE or SQLSERVER
     * @param dbSchema the database schema of the application's tables
     * @param tableNamePrefix put with "_" before each table name, "" for none
     * @param columnNamePrefix put before each column name, "" for none
     * @param primaryKeySuffix put after each primary key column name, "" for none
     */
    public Application(String id, String dbVendor, String dbSchema, String tableNamePrefix, String columnNamePrefix,
            String primaryKeySuffix) {
        this.id = id;
        this.dbVendor = dbVendor;
        this.dbSchema = dbSchema;
        this.tableNamePrefix = tableNamePrefix;
        this.columnNamePrefix = columnNamePrefix;
        this.primaryKeySuffix = primaryKeySuffix;
    }

    /** @return the application id */
    public String getId() {
        return id;
    }

    /** @return the database vendor: DB2, ORACLE or SQLSERVER */
    public String getDbVendor() {
        return dbVendor;
    }

    /** @return the database schema of the application's tables */
    public String getDbSchema() {
        return dbSchema;
    }

    /** @return the table name prefix, "" for none */
    public String getTableNamePrefix() {
        return tableNamePrefix;
    }

    /** @return the column name prefix, "" for none */
    public String getColumnNamePrefix() {
        return columnNamePrefix;
    }

    /** @return the primary key column suffix, "" for none */
    public String getPrimaryKeySuffix() {
        return primaryKeySuffix;
    }
}
