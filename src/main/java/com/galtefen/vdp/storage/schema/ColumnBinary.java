/*
 * Schema column reporting Types.LONGVARBINARY. The drivers' typeName has no case for it, so their
 * default branch writes LONGBLOB on MySQL and VARBINARY(MAX) on SQL Server.
 */
package com.galtefen.vdp.storage.schema;

import java.sql.Types;

/**
 * A column of type LONGVARBINARY.
 */
public class ColumnBinary extends ColumnSchema {

    private static final long serialVersionUID = 1L;

    public ColumnBinary(String columnName) {
        super(columnName, null, 0);
    }

    public ColumnBinary(String columnName, Object defaultValue, int options) {
        super(columnName, defaultValue, options);
    }

    @Override
    public int getSqlType() {
        return Types.LONGVARBINARY;
    }
}
