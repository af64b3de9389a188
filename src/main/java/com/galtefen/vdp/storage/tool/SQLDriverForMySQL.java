/*
 * Fills in SQLDriver's MySQL pieces: identifier quoting, a type name for each java.sql.Types code,
 * the auto-increment clause and the foreign-key drop syntax. The shared builders in SQLDriver,
 * such as createTable and columnDefinition, call these.
 */
package com.galtefen.vdp.storage.tool;

import java.sql.Types;

import com.galtefen.vdp.storage.schema.ColumnSchema;

/**
 * DDL of MySQL (and MariaDB): back-quoted names, InnoDB types, DROP FOREIGN KEY.
 */
public class SQLDriverForMySQL extends SQLDriver {

    @Override
    public String identifier(String name) {
        // Example: identifier("order") gives `order`, so a reserved word can serve as a column
        // name.
        return "`" + name + "`";
    }

    @Override
    protected String typeName(ColumnSchema column) {
        // Any code not listed, such as LONGVARBINARY from ColumnBinary, falls through to LONGBLOB.
        switch (column.getSqlType()) {
        case Types.BIGINT:
            return "BIGINT";
        case Types.INTEGER:
            return "INT";
        case Types.REAL:
            return "FLOAT";
        case Types.DOUBLE:
            return "DOUBLE";
        case Types.DECIMAL:
            return "DECIMAL(38,10)";
        case Types.VARCHAR:
            return "VARCHAR(255)";
        case Types.LONGVARCHAR:
            return "LONGTEXT";
        case Types.TIMESTAMP:
            // DATETIME(3) keeps millisecond precision.
            return "DATETIME(3)";
        default:
            return "LONGBLOB";
        }
    }

    @Override
    protected String autoIncrement() {
        return "AUTO_INCREMENT";
    }

    @Override
    public String dropForeignKey(String tableName, String constraintName) {
        // Replaces the base class's DROP CONSTRAINT form, which MySQL does not use for foreign
        // keys.
        return "ALTER TABLE " + tableName + " DROP FOREIGN KEY " + constraintName;
    }
}
