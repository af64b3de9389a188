/*
 * Fills in SQLDriver's SQL Server pieces: bracket quoting, a type name for each java.sql.Types
 * code, and IDENTITY for numbered columns. dropForeignKey keeps the base DROP CONSTRAINT form.
 */
package com.galtefen.vdp.storage.tool;

import java.sql.Types;

import com.galtefen.vdp.storage.schema.ColumnSchema;

/**
 * DDL of SQL Server: bracketed names, NVARCHAR and VARBINARY types, IDENTITY columns.
 */
public class SQLDriverForSQLServer extends SQLDriver {

    @Override
    public String identifier(String name) {
        return "[" + name + "]";
    }

    @Override
    protected String typeName(ColumnSchema column) {
        // Strings map to Unicode NVARCHAR types. Unlisted codes, LONGVARBINARY included, fall
        // through to VARBINARY(MAX).
        switch (column.getSqlType()) {
        case Types.BIGINT:
            return "BIGINT";
        case Types.INTEGER:
            return "INT";
        case Types.REAL:
            return "REAL";
        case Types.DOUBLE:
            // Types.DOUBLE maps to FLOAT, while Types.REAL keeps REAL.
            return "FLOAT";
        case Types.DECIMAL:
            return "DECIMAL(38,10)";
        case Types.VARCHAR:
            return "NVARCHAR(255)";
        case Types.LONGVARCHAR:
            return "NVARCHAR(MAX)";
        case Types.TIMESTAMP:
            return "DATETIME2";
        default:
            return "VARBINARY(MAX)";
        }
    }

    @Override
    protected String autoIncrement() {
        // columnDefinition places this after any DEFAULT clause; for example, a ColumnKey "id"
        // with AUTO_INCREMENT becomes [id] BIGINT IDENTITY NOT NULL.
        return "IDENTITY";
    }
}
