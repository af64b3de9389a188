/*
 * Schema column reporting Types.DOUBLE, written as DOUBLE by SQLDriverForMySQL and as FLOAT by
 * SQLDriverForSQLServer.
 */
package com.galtefen.vdp.storage.schema;

import java.sql.Types;

/**
 * A column of type DOUBLE.
 */
public class ColumnDouble extends ColumnSchema {

    private static final long serialVersionUID = 1L;

    public ColumnDouble(String columnName, Object defaultValue, int options) {
        super(columnName, defaultValue, options);
    }

    @Override
    public int getSqlType() {
        return Types.DOUBLE;
    }
}
