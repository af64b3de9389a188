package com.galtefen.vdp.storage.schema;

import java.io.Serializable;

/**
 * A column of a table that SQLDriver creates: its name, java.sql.Types type, default value and
 * options. The options are bit flags: NOT_NULL (4), AUTO_INCREMENT (16) and DEFAULT_NOW (1).
 */
public abstract class ColumnSchema implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_NOW = 1;

    public static final int NOT_NULL = 4;

    public static final int AUTO_INCREMENT = 16;

    private final String columnName;

    private final Object defaultValue;

    private final int options;

    protected ColumnSchema(String columnName, Object defaultValue, int options) {
        this.columnName = columnName;
        this.defaultValue = defaultValue;
        this.options = options;
    }

    public String getColumnName() {
        return columnName;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public boolean hasOption(int option) {
        return (options & option) != 0;
    }

    /** The java.sql.Types type of the column. */
    public abstract int getSqlType();
}
