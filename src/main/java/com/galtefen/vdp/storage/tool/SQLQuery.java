package com.galtefen.vdp.storage.tool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A SELECT for SQL.select: tables, columns, WHERE parts, grouping, order and paging, and the SQL
 * fragments of a database. This class gives the standard fragments; MySQLQuery, OracleQuery and
 * SQLServerQuery give those of their database.
 */
public class SQLQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    public String tables;

    public String columns;

    public boolean distinct = false;

    /** Object[]{column, operator text, SqlValue}: "column operator ?". */
    public List<Object[]> constraints = new ArrayList<Object[]>();

    /** WHERE parts without parameter. */
    public List<String> statics = new ArrayList<String>();

    /** Object[]{WHERE text with '?', SqlValue[] bound in order}. */
    public List<Object[]> complexConstraints = new ArrayList<Object[]>();

    public String groupBy;

    public String orderBy;

    /** Rows skipped before the first one returned. */
    public int start = 0;

    /** Rows returned; 0 returns all. */
    public int count = 0;

    public SQLQuery(String tables, String columns) {
        this.tables = tables;
        this.columns = columns;
    }

    /** Adds "column = ?" with the value, of the given java.sql.Types type. */
    public void addConstraint(String column, Object value, int sqlType) {
        constraints.add(new Object[] { column, "=", new SqlValue(sqlType, value) });
    }

    public void addStatic(String where) {
        statics.add(where);
    }

    /** True when every bit of value is set in prop. */
    public void addBitAnd(String prop, long value) {
        addStatic("((" + prop + " & " + value + ") = " + value + ")");
    }

    public boolean requiresOffsetAndLimitClause() {
        return count > 0;
    }

    public String buildOffsetAndLimitClause() {
        return " OFFSET " + start + " ROWS FETCH NEXT " + count + " ROWS ONLY";
    }

    public String buildOffsetAndLimitEncapsulationQueryBeginning() {
        return "";
    }

    public String buildOffsetAndLimitEncapsulationQueryRowNumberColumn() {
        return "";
    }

    public String buildOffsetAndLimitEncapsulationQueryEnding() {
        return "";
    }

    public String dateNow() {
        return "CURRENT_TIMESTAMP";
    }

    public String dateAddMinute(String timespan, String timestamp) {
        return "(" + timestamp + " + " + timespan + " * INTERVAL '1' MINUTE)";
    }

    public String dateAddSecond(String timespan, String timestamp) {
        return "(" + timestamp + " + " + timespan + " * INTERVAL '1' SECOND)";
    }

    public String dateTruncate(String date) {
        return "CAST(" + date + " AS DATE)";
    }

    public String extractDay(String date) {
        return "EXTRACT(DAY FROM " + date + ")";
    }

    public String extractMonth(String date) {
        return "EXTRACT(MONTH FROM " + date + ")";
    }

    public String extractYear(String date) {
        return "EXTRACT(YEAR FROM " + date + ")";
    }

    public String stringLength(String field) {
        return "CHAR_LENGTH(" + field + ")";
    }

    public String stringConcat(String... str) {
        return StringUtils.join(str, " || ");
    }

    public String stringSubstring(String field, String start, String length) {
        return "SUBSTRING(" + field + ", " + start + ", " + length + ")";
    }

    public String isNull(String sql, String nullValue) {
        return "COALESCE(" + sql + ", " + nullValue + ")";
    }

    public String castToString(String field) {
        return "CAST(" + field + " AS VARCHAR(255))";
    }

    public String castToNumber(String field) {
        return "CAST(" + field + " AS NUMERIC)";
    }

    /** The column as compared without regard to case; the database's collation does it here. */
    public String getCaseInsensitiveColumn(String column) {
        return column;
    }
}
