package com.galtefen.vdp.storage.tool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.galtefen.vdp.storage.schema.ColumnSchema;

/**
 * Writes the DDL of a database: tables, columns, indexes and foreign keys. The int argument of
 * createTable and addColumn is 1 at every caller; what it selects is not known, so it is not used.
 */
public abstract class SQLDriver {

    /** The name as written in a statement (quoted where the database needs it). */
    public String identifier(String name) {
        return name;
    }

    /** The SQL type of a column. */
    protected abstract String typeName(ColumnSchema column);

    /** The clause that makes the database number a column. */
    protected abstract String autoIncrement();

    public String createTable(String tableName, List<ColumnSchema> columns, String primaryKey, int tableType) {
        return createTable(tableName, columns, primaryKey == null ? null : Collections.singletonList(primaryKey), tableType);
    }

    public String createTable(String tableName, List<ColumnSchema> columns, List<String> keys, int tableType) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableName).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(columnDefinition(columns.get(i)));
        }
        if (keys != null && !keys.isEmpty()) {
            sql.append(", PRIMARY KEY (").append(identifiers(keys)).append(")");
        }
        return sql.append(")").toString();
    }

    public String createIndexSimple(String tableName, String indexName, Collection<String> columns) {
        return "CREATE INDEX " + indexName + " ON " + tableName + " (" + identifiers(columns) + ")";
    }

    public String addColumn(String tableName, ColumnSchema column, int tableType) {
        return "ALTER TABLE " + tableName + " ADD " + columnDefinition(column);
    }

    public String dropTable(String tableName) {
        return "DROP TABLE " + tableName;
    }

    public String dropColumn(String tableName, String columnName) {
        return "ALTER TABLE " + tableName + " DROP COLUMN " + identifier(columnName);
    }

    public String dropForeignKey(String tableName, String constraintName) {
        return "ALTER TABLE " + tableName + " DROP CONSTRAINT " + constraintName;
    }

    /** A null constraint name lets the database name the constraint. */
    public String addForeignKey(String tableName, String columnName, String targetTable, String targetColumn, String constraintName) {
        return "ALTER TABLE " + tableName + " ADD " + (constraintName == null ? "" : "CONSTRAINT " + constraintName + " ") + "FOREIGN KEY (" + identifier(columnName) + ") REFERENCES "
                + targetTable + " (" + identifier(targetColumn) + ")";
    }

    /** True when the table has a foreign key of that name (names compared ignoring case). */
    public boolean existConstraint(Connection connection, String constraintName, String tableName) {
        try (ResultSet rs = connection.getMetaData().getImportedKeys(connection.getCatalog(), connection.getSchema(), tableName)) {
            while (rs.next()) {
                if (constraintName.equalsIgnoreCase(rs.getString("FK_NAME"))) {
                    return true;
                }
            }
            return false;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    protected String columnDefinition(ColumnSchema column) {
        StringBuilder sql = new StringBuilder(identifier(column.getColumnName())).append(' ').append(typeName(column));
        if (column.getDefaultValue() != null) {
            sql.append(" DEFAULT ").append(column.getDefaultValue());
        } else if (column.hasOption(ColumnSchema.DEFAULT_NOW)) {
            sql.append(" DEFAULT CURRENT_TIMESTAMP");
        }
        if (column.hasOption(ColumnSchema.AUTO_INCREMENT)) {
            sql.append(' ').append(autoIncrement());
        }
        if (column.hasOption(ColumnSchema.NOT_NULL)) {
            sql.append(" NOT NULL");
        }
        return sql.toString();
    }

    private String identifiers(Collection<String> names) {
        StringBuilder sql = new StringBuilder();
        for (String name : names) {
            sql.append(sql.length() == 0 ? "" : ", ").append(identifier(name));
        }
        return sql.toString();
    }
}
