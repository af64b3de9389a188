/*
 * Produces Oracle-dialect SQL fragments for the shared SQLQuery builder, using Oracle functions
 * such as SYSDATE, NVL, TRUNC, numtodsinterval and the || operator. Paging is not done with a
 * trailing clause, so buildOffsetAndLimitClause returns nothing. The three encapsulation methods
 * wrap the query instead. The beginning opens an outer SELECT over the inherited columns. The
 * row-number column starts with a comma, so it follows the inner select list. The ending filters
 * on that numbered column using the inherited start and count fields, so all three pieces must be
 * used together.
 */
package com.galtefen.vdp.storage.tool;

import org.apache.commons.lang.StringUtils;

/**
 * This class is a customized version of SQLQuery to generate ORACLE queries.
 */
public class OracleQuery extends SQLQuery {
    private static final long serialVersionUID = 5829213630186611593L;

    /**
     * Instantiates an OracleQuery.
     *
     * @param tables the table(s)
     * @param columns the columns
     */
    public OracleQuery( String tables, String columns ) {
        super( tables, columns );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String dateNow() {
        return "SYSDATE";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addBitAnd( String prop, long value ) {
        // The bitand result plus 0 is compared with value, so the condition holds only when every
        // bit set in value is also set in prop: value 6 matches prop 7 but not prop 4.
        addStatic( " ((bitand(" + prop + "," + String.valueOf(value) + ")+0) = " + String.valueOf(value) + ")" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String dateAddMinute( String timespan, String timestamp ) {
        // Adds a day-to-second interval to the timestamp, and the surrounding spaces keep the +
        // expression apart from neighbouring tokens.
        return " " + timestamp + " + numtodsinterval(" + timespan + ",'MINUTE') ";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String dateAddSecond( String timespan, String timestamp ) {
        return " " + timestamp + " + numtodsinterval(" + timespan + ",'SECOND') ";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String dateTruncate( String date ) {
        return "TRUNC(" + date + ")";
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String extractDay(String date) {
		return "EXTRACT(DAY FROM " + date + ")";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String extractMonth(String date) {
		return "EXTRACT(MONTH FROM " + date + ")";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String extractYear(String date) {
		return "EXTRACT(YEAR FROM " + date + ")";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCaseInsensitiveColumn(final String column) {
		// Lowercases the column so it can be compared against lowercased values.
		return "LOWER(" + column + ")";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String stringSubstring(String field, String start, String length) {
		return "SUBSTR(" + field + ", " + start + ", " + length + ")";
	}


    /**
     * {@inheritDoc}
     */
    @Override
    public String stringConcat(String... str) {
        // Parts are joined with the || operator and no surrounding parentheses, so (a, 'x') gives
        // a||'x'.
        return StringUtils.join(str, "||");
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
    public String castToString(String field) {
        // Casts to a VARCHAR2 with a length limit of 255.
        return "CAST(" + field + " AS VARCHAR2(255))";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String isNull(String sql, String nullValue) {
        return "NVL(" + sql + ", " + nullValue + ")";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String buildOffsetAndLimitClause() {
        // This is empty because paging comes from the encapsulation methods below.
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String buildOffsetAndLimitEncapsulationQueryBeginning() {
        // Selects only the inherited columns in the outer query, so the helper row_number column
        // is left out of the result.
        return "SELECT " + columns + " FROM ( ";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String buildOffsetAndLimitEncapsulationQueryRowNumberColumn() {
        StringBuilder builder = new StringBuilder( );
        builder.append(", ROW_NUMBER() OVER (ORDER BY ");
        // ROW_NUMBER needs an ORDER BY, so when none is set, the constant 1 is used and numbering
        // follows the order in which rows arrive.
        if ( StringUtils.isNotBlank(orderBy) ){
            builder.append(orderBy);
        } else {
            builder.append(1);
        }
        builder.append( ") row_number" );
        return builder.toString( );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String buildOffsetAndLimitEncapsulationQueryEnding() {
        // row_number starts at 1, so start 20 and count 10 give end 30 and keep rows 21 through
        // 30.
        int end = start + count;
        return " ) WHERE row_number > " + start + " AND row_number <= " + end;
    }
}
