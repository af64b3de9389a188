/*
 * Schema column reporting Types.VARCHAR, which the drivers write with a fixed length of 255:
 * VARCHAR(255) on MySQL and NVARCHAR(255) on SQL Server.
 */
package com.galtefen.vdp.storage.schema;

import java.sql.Types;

/**
 * A column of type VARCHAR.
 */
public class ColumnVarChar extends ColumnSchema {

    private static final long serialVersionUID = 1L;

    public ColumnVarChar(String columnName, Object defaultValue, int options) {
        super(columnName, defaultValue, options);
    }

    @Override
    public int getSqlType() {
        return Types.VARCHAR;
    }
}
