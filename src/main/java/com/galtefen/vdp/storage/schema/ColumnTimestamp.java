/*
 * Schema column reporting Types.TIMESTAMP, written as DATETIME(3) on MySQL and DATETIME2 on SQL
 * Server.
 */
package com.galtefen.vdp.storage.schema;

import java.sql.Types;

/**
 * A column of type TIMESTAMP.
 */
public class ColumnTimestamp extends ColumnSchema {

    private static final long serialVersionUID = 1L;

    /**
     * With no default value, a DEFAULT_NOW option makes columnDefinition write DEFAULT
     * CURRENT_TIMESTAMP.
     */
    public ColumnTimestamp(String columnName, int options) {
        super(columnName, null, options);
    }

    /**
     * A non-null default value wins over DEFAULT_NOW in columnDefinition.
     */
    public ColumnTimestamp(String columnName, Object defaultValue, int options) {
        super(columnName, defaultValue, options);
    }

    @Override
    public int getSqlType() {
        return Types.TIMESTAMP;
    }
}
