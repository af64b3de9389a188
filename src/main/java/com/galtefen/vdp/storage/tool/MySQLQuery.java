/*
 * Produces MySQL-dialect SQL fragments for the shared SQLQuery builder by overriding its dialect
 * hooks. Each method wraps the given expression strings in a MySQL function call and returns the
 * text without evaluating it. Arguments are spliced in verbatim, so callers pass ready-formed SQL
 * expressions or column names. Paging is a trailing LIMIT clause built from the inherited start
 * and count fields.
 */
package com.galtefen.vdp.storage.tool;

import com.galtefen.vdp.utils.StringUtils;

/**
 * This class is a customized version of SQLQuery to generate MYSQL queries.
 */
public class MySQLQuery extends SQLQuery {
    private static final long serialVersionUID = 864449605111340259L;

    /**
     * Instantiates a MySQLQuery.
     *
     * @param tables the table(s)
     * @param columns the columns
     */
    public MySQLQuery( String tables, String columns ) {
        super( tables, columns );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String dateAddMinute( String timespan, String timestamp ) {
        // The timespan goes after INTERVAL as given, so dateAddMinute("5", "created") yields
        // DATE_ADD(created, INTERVAL 5 MINUTE).
        return "DATE_ADD(" + timestamp + ", INTERVAL " + timespan + " MINUTE)";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String dateAddSecond( String timespan, String timestamp ) {
        return "DATE_ADD(" + timestamp + ", INTERVAL " + timespan + " SECOND " + ")";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String dateNow() {
        return "NOW()";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String dateTruncate( String date ) {
        return "DATE(" + date + ")";
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String extractDay(String date) {
		return "DAY(" + date + ")";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String extractMonth(String date) {
		return "MONTH(" + date + ")";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String extractYear(String date) {
		return "YEAR(" + date + ")";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String stringLength(String field) {
		return "LENGTH(" + field + ")";
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public String isNull(String sql, String nullValue) {
        return "IFNULL(" + sql + ", " + nullValue + ")";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String castToString(String field) {
        // No cast is emitted here; the field expression is returned unchanged, the same as in
        // castToNumber.
        return field;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String castToNumber(String field) {
        return field;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String stringConcat(String... str) {
        // The parts are passed with a comma, the MySQL argument separator, to the project
        // StringUtils.concat, and the result is wrapped in CONCAT.
        return "CONCAT(" + StringUtils.concat(",", str) + ")";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String buildOffsetAndLimitClause() {
        // The two-argument LIMIT takes the offset first, then the row count: start 20 and count 10
        // give LIMIT 20, 10, which is rows 21 to 30.
        return " LIMIT " + start + ", " + count;
    }
}
