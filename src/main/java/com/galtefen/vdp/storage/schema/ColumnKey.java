package com.galtefen.vdp.storage.schema;

/**
 * The key column of a table: a long that is never null.
 */
public class ColumnKey extends ColumnLong {

    private static final long serialVersionUID = 1L;

    public ColumnKey(String columnName) {
        this(columnName, 0);
    }

    public ColumnKey(String columnName, int options) {
        super(columnName, null, options | NOT_NULL);
    }
}
