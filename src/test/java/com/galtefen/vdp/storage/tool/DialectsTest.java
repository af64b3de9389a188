/*
 * Checks generated SQL text without a database. recorder builds a Connection proxy that logs the
 * first argument of any call on it as SQL, and returns a PreparedStatement proxy that logs the
 * second argument of each call as a bound value. select fills a query with the same constraint,
 * static fragment, complex constraint, ordering and paging, then runs SQL.select on the recorder.
 * Each dialect test compares the recorded statement and some of that dialect's fragments. The last
 * test builds SQLWhereData clauses by operator code and checks the WHERE text, the parameter order
 * and the rejected inputs.
 */
package com.galtefen.vdp.storage.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdp.view.request.constraints.SQLWhereData;

/** J12: the SELECT text SQL.select builds with each dialect, and SQLWhereData's WHERE text and parameters. */
public class DialectsTest {

    /**
     * JUnit creates a new instance for each test method, so each test starts with these lists
     * empty.
     */
    private final List<String> statements = new ArrayList<String>();

    private final List<Object> parameters = new ArrayList<Object>();

    /** A connection that records the statements prepared on it and the values bound. */
    private Connection recorder() {
        ClassLoader cl = getClass().getClassLoader();
        // For setter calls such as setObject(index, value), the second argument is the value being
        // bound.
        PreparedStatement ps = (PreparedStatement) Proxy.newProxyInstance(cl, new Class[] { PreparedStatement.class }, (p, m, a) -> parameters.add(a[1]));
        // add on an ArrayList returns true, so each call records its SQL and hands back the
        // statement proxy.
        return (Connection) Proxy.newProxyInstance(cl, new Class[] { Connection.class }, (p, m, a) -> statements.add((String) a[0]) ? ps : null);
    }

    private String select(SQLQuery q) throws Exception {
        q.addConstraint("r.name", "a", Types.VARCHAR);
        q.addStatic(q.isNull("r.c", "0") + " > 1");
        // A complex constraint is a pair of SQL text and its SqlValue parameters, bound after the
        // simple constraint; hence the order a, 7, 8.
        q.complexConstraints.add(new Object[] { "r.d IN (?, ?)", new SqlValue[] { new SqlValue(Types.BIGINT, 7L), new SqlValue(Types.BIGINT, 8L) } });
        q.orderBy = "r.id";
        // With start 20 and count 10, rows 21 to 30 are asked for: Oracle renders this as
        // row_number > 20 AND row_number <= 30, and MySQL as LIMIT 20, 10.
        q.start = 20;
        q.count = 10;
        SQL.select(recorder(), q);
        assertEquals(Arrays.asList("a", 7L, 8L), parameters);
        return statements.get(0);
    }

    @Test
    public void oraclePagesWithRowNumber() throws Exception {
        OracleQuery q = new OracleQuery("r_x r", "r.id");
        assertEquals("SELECT r.id FROM ( SELECT r.id, ROW_NUMBER() OVER (ORDER BY r.id) row_number FROM r_x r WHERE r.name = ? AND NVL(r.c, 0) > 1 AND r.d IN (?, ?)"
                + " ORDER BY r.id ) WHERE row_number > 20 AND row_number <= 30", select(q));
        assertEquals("SYSDATE", q.dateNow());
        assertEquals(" d + numtodsinterval(5,'MINUTE') ", q.dateAddMinute("5", "d"));
        // The pieces are joined with a single |, so stringConcat's own Oracle operator shows up as
        // "a||b".
        assertEquals("TRUNC(d)|EXTRACT(YEAR FROM d)|a||b|SUBSTR(a, 1, 2)|CAST(a AS VARCHAR2(255))", q.dateTruncate("d") + "|" + q.extractYear("d") + "|"
                + q.stringConcat("a", "b") + "|" + q.stringSubstring("a", "1", "2") + "|" + q.castToString("a"));
    }

    @Test
    public void mySqlPagesWithLimit() throws Exception {
        MySQLQuery q = new MySQLQuery("r_x r", "r.id");
        assertEquals("SELECT r.id FROM r_x r WHERE r.name = ? AND IFNULL(r.c, 0) > 1 AND r.d IN (?, ?) ORDER BY r.id LIMIT 20, 10", select(q));
        assertEquals("CONCAT(a,b)|DATE_ADD(d, INTERVAL 5 MINUTE)", q.stringConcat("a", "b") + "|" + q.dateAddMinute("5", "d"));
    }

    @Test
    public void whereDataKeepsParametersInOrder() {
        // The expected text shows that operator 2 with "x" adds OR a IS NULL, with "" it does not,
        // and with null (for d) it becomes IS NOT NULL.
        SQLWhereData data = new SQLWhereData("a", 2, "x", Types.VARCHAR);
        data.addSqlConstraint("b", 2, "", Types.VARCHAR);
        data.addSqlConstraint("c", 1, null, Types.VARCHAR);
        data.addSqlConstraint("d", 2, null, Types.VARCHAR);
        data.addSqlConstraint("e", 4, 3, Types.INTEGER);
        data.addSqlConstraint("f", 14, "%y%", Types.VARCHAR);
        data.addSqlConstraint("g", 20, "z%", Types.VARCHAR);
        data.addSqlConstraint("h", 21, Arrays.asList(1, 2), Types.INTEGER);
        assertEquals("( a <> ?  OR a IS NULL)  AND b <> ?  AND c IS NULL AND d IS NOT NULL AND e >= ?  AND f LIKE ?  AND ( g NOT LIKE ?  OR g IS NULL)  AND h NOT IN ( ?  , ?  ) ",
                data.getSqlWhere());
        // The null-valued constraints bind nothing, and the list for h is bound element by
        // element, so eight clauses give seven parameters.
        assertEquals("[x, , 3, %y%, z%, 1, 2]", data.getParameters().toString());

        SQLQuery q = new SQLQuery("t", "id");
        q.addStatic("s = 1");
        q.addConstraint("k", 5L, Types.BIGINT);
        // The copy starts with the query's constraint and then its static part, before the added
        // data.
        SQLWhereData copy = new SQLWhereData(q);
        copy.addAll(data);
        assertEquals("k = ? AND s = 1 AND " + data.getSqlWhere(), copy.getSqlWhere());
        assertEquals("[5, x, , 3, %y%, z%, 1, 2]", copy.getParameters().toString());

        // Operator 3 with null, operator 19 with an empty list, and the unknown code 99 must each
        // throw VDocException.
        for (Object[] bad : new Object[][] { { 3, null }, { 19, Arrays.asList() }, { 99, "v" } }) {
            try {
                data.addSqlConstraint("x", (Integer) bad[0], bad[1], Types.VARCHAR);
                fail("operator " + bad[0]);
            } catch (VDocException expected) {
            }
        }
    }
}
