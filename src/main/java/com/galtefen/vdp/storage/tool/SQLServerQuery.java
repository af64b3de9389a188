/*
 * Overrides SQLQuery's fragment builders with SQL Server functions: GETDATE, DATEADD, DAY, MONTH,
 * YEAR, LEN, ISNULL, + concatenation and an NVARCHAR cast. Paging with OFFSET ... FETCH, date
 * truncation, substring, the numeric cast and the case-insensitive column keep the inherited
 * forms.
 */
package com.galtefen.vdp.storage.tool;

import org.apache.commons.lang.StringUtils;

/**
 * This class is a customized version of SQLQuery to generate SQL Server queries (paging with
 * OFFSET ... FETCH, which needs an ORDER BY).
 */
public class SQLServerQuery extends SQLQuery {

    private static final long serialVersionUID = 1L;

    public SQLServerQuery(String tables, String columns) {
        super(tables, columns);
    }

    @Override
    public String dateNow() {
        return "GETDATE()";
    }

    @Override
    public String dateAddMinute(String timespan, String timestamp) {
        // Example: dateAddMinute("5", "t.created") gives DATEADD(minute, 5, t.created); the
        // timespan comes before the timestamp here, unlike the inherited interval arithmetic.
        return "DATEADD(minute, " + timespan + ", " + timestamp + ")";
    }

    @Override
    public String dateAddSecond(String timespan, String timestamp) {
        return "DATEADD(second, " + timespan + ", " + timestamp + ")";
    }

    @Override
    public String extractDay(String date) {
        return "DAY(" + date + ")";
    }

    @Override
    public String extractMonth(String date) {
        return "MONTH(" + date + ")";
    }

    @Override
    public String extractYear(String date) {
        return "YEAR(" + date + ")";
    }

    @Override
    public String stringLength(String field) {
        // LEN ignores trailing spaces, unlike CHAR_LENGTH in the base class.
        return "LEN(" + field + ")";
    }

    @Override
    public String stringConcat(String... str) {
        // Example: stringConcat("a", "b") gives a + b. Here + concatenates only string operands,
        // so numeric operands need castToString first.
        return StringUtils.join(str, " + ");
    }

    @Override
    public String isNull(String sql, String nullValue) {
        // ISNULL takes exactly two arguments, and its result takes the type of the first one.
        return "ISNULL(" + sql + ", " + nullValue + ")";
    }

    @Override
    public String castToString(String field) {
        // NVARCHAR keeps Unicode text, which matches the NVARCHAR columns that
        // SQLDriverForSQLServer creates.
        return "CAST(" + field + " AS NVARCHAR(255))";
    }
}
