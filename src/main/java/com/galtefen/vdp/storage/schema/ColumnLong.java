/*
 * Schema column reporting Types.BIGINT, written as BIGINT by both drivers; ColumnKey extends it
 * and always adds NOT_NULL.
 */
package com.galtefen.vdp.storage.schema;

import java.sql.Types;

/**
 * A column of type BIGINT.
 */
public class ColumnLong extends ColumnSchema {

    private static final long serialVersionUID = 1L;

    /**
     * With no default and no option bits, columnDefinition writes neither a DEFAULT nor a NOT NULL
     * clause.
     */
    public ColumnLong(String columnName) {
        super(columnName, null, 0);
    }

    public ColumnLong(String columnName, int options) {
        super(columnName, null, options);
    }

    public ColumnLong(String columnName, Object defaultValue, int options) {
        super(columnName, defaultValue, options);
    }

    @Override
    public int getSqlType() {
        return Types.BIGINT;
    }
}
