/*
 * Answers whether a table or a column exists by scanning the connection's metadata rows for its
 * current catalog and schema, comparing names with equalsIgnoreCase. It also tells whether a name
 * is in a fixed lowercase list of reserved words. Each metadata ResultSet is closed by
 * try-with-resources, also when a method returns early on a match.
 */
package com.galtefen.commons.utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Questions on the database schema, through the connection's metadata. Names are compared
 * ignoring case, as the databases store them in different cases.
 */
public final class JDBCHelper {

    /** Words that the known databases (MySQL, Oracle, SQL Server) reserve. */
    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("add", "all", "alter", "and", "any", "as", "asc", "between", "by", "case", "check", "column",
            "constraint", "create", "cross", "current", "date", "default", "delete", "desc", "distinct", "drop", "else", "exists", "file", "for", "foreign", "from", "grant", "group",
            "having", "in", "index", "inner", "insert", "into", "is", "join", "key", "left", "level", "like", "limit", "lock", "not", "null", "number", "of", "on", "option", "or",
            "order", "outer", "primary", "range", "rank", "references", "right", "row", "rows", "select", "session", "set", "size", "table", "then", "to", "union", "unique",
            "update", "user", "values", "when", "where", "with"));

    private JDBCHelper() {
    }

    public static boolean isTableExists(Connection connection, String tableName) throws SQLException {
        // No name pattern is given, so every table of the schema is listed and matched here; e.g.
        // "Orders" is found when the database stores ORDERS.
        try (ResultSet rs = connection.getMetaData().getTables(connection.getCatalog(), connection.getSchema(), null, new String[] { "TABLE" })) {
            while (rs.next()) {
                if (tableName.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
                    return true;
                }
            }
            return false;
        }
    }

    public static boolean isColumnExists(Connection connection, String tableName, String columnName) throws SQLException {
        // The table name goes in as a pattern, where '_' and '%' act as wildcards, so rows of
        // other tables may come back; the TABLE_NAME check keeps only the asked table.
        try (ResultSet rs = connection.getMetaData().getColumns(connection.getCatalog(), connection.getSchema(), tableName, null)) {
            while (rs.next()) {
                if (tableName.equalsIgnoreCase(rs.getString("TABLE_NAME")) && columnName.equalsIgnoreCase(rs.getString("COLUMN_NAME"))) {
                    return true;
                }
            }
            return false;
        }
    }

    public static boolean isNameReserved(String name) {
        // The list is lowercase, so the name is lowercased first: "Order" and "ORDER" are both
        // reserved.
        return RESERVED.contains(name.toLowerCase());
    }
}
