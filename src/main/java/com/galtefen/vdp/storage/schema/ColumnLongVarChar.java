/*
 * Schema column reporting Types.LONGVARCHAR, which the drivers' typeName writes as LONGTEXT on
 * MySQL and NVARCHAR(MAX) on SQL Server.
 */
package com.galtefen.vdp.storage.schema;

import java.sql.Types;

/**
 * A column of type LONGVARCHAR.
 */
public class ColumnLongVarChar extends ColumnSchema {

    private static final long serialVersionUID = 1L;

    /**
     * The one-argument form has no default value and no option bits.
     */
    public ColumnLongVarChar(String columnName) {
        super(columnName, null, 0);
    }

    public ColumnLongVarChar(String columnName, Object defaultValue, int options) {
        super(columnName, defaultValue, options);
    }

    @Override
    public int getSqlType() {
        return Types.LONGVARCHAR;
    }
}
