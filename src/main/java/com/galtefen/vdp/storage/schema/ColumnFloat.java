/*
 * Schema column reporting Types.REAL, written as FLOAT by SQLDriverForMySQL and as REAL by
 * SQLDriverForSQLServer.
 */
package com.galtefen.vdp.storage.schema;

import java.sql.Types;

/**
 * A column of type REAL.
 */
public class ColumnFloat extends ColumnSchema {

    private static final long serialVersionUID = 1L;

    public ColumnFloat(String columnName, Object defaultValue, int options) {
        super(columnName, defaultValue, options);
    }

    @Override
    public int getSqlType() {
        return Types.REAL;
    }
}
