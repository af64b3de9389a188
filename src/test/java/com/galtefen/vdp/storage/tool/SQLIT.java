/*
 * Runs SQL's helpers against the deployed MariaDB datasource. The first test creates a scratch
 * table, writes rows with insert, update and delete prepared on one connection, and reads them
 * back through a query and the new-connection shortcuts. It then checks that a bad statement
 * throws, and drops the table. The other tests check that a failing before-statement is thrown,
 * and that MySQLQuery's date, string and paging fragments evaluate on the server to the expected
 * values.
 */
package com.galtefen.vdp.storage.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.Deployments;
import com.galtefen.vdp.storage.map.StorageMap;

/** J11 and the MySQL part of J12: SQL's statements and MySQLQuery's fragments on MariaDB through the JNDI datasource. */
@RunWith(Arquillian.class)
public class SQLIT {

    @Deployment
    public static WebArchive deployment() {
        return Deployments.platform(SQLIT.class);
    }

    @Test
    public void statementsRunThroughTheDatasource() throws Exception {
        assertEquals(SQL.DBTYPE_MYSQL, SQL.getDatabaseType());
        // Dropped first so that a table left behind by an interrupted run does not break CREATE.
        SQL.executeQueryInNewConnection("DROP TABLE IF EXISTS t_sqlit");
        // key is quoted with backticks because it is a reserved word in MySQL and MariaDB.
        SQL.executeQueryInNewConnection("CREATE TABLE t_sqlit (id BIGINT, `key` VARCHAR(20), d DATETIME)");
        Timestamp d = Timestamp.valueOf("2024-05-06 07:08:09");
        // The writes and the first reads share this one connection, which try-with-resources
        // closes.
        try (Connection cnx = SQL.getConnection()) {
            for (long i = 1; i <= 3; i++) {
                StorageMap row = new StorageMap();
                row.putLong("id", i);
                row.put("key", Types.VARCHAR, "k" + i);
                row.put("d", Types.TIMESTAMP, new java.util.Date(d.getTime()));
                SQL.insert(cnx, "t_sqlit", row).executeUpdate();
            }
            StorageMap set = new StorageMap();
            set.put("key", Types.VARCHAR, "changed");
            StorageMap where = new StorageMap();
            where.putLong("id", 2);
            // Only id 2 matches, so the update count is 1. After id 3 is deleted, ids 1 and 2
            // remain.
            assertEquals(1, SQL.update(cnx, "t_sqlit", set, where).executeUpdate());
            where = new StorageMap();
            where.putLong("id", 3);
            assertEquals(1, SQL.delete(cnx, "t_sqlit", where).executeUpdate());

            SQLQuery q = SQL.createQuery("t_sqlit", "id, `key`, d");
            q.addConstraint("id", 2L, Types.BIGINT);
            ResultSet rs = SQL.select(cnx, q).executeQuery();
            assertTrue(rs.next());
            StorageMap row = SQL.rowToStorageMap(rs);
            assertEquals("changed", row.get("key").value);
            // The value written as a java.util.Date reads back equal to the original Timestamp.
            assertEquals(d, row.get("d").value);
            assertEquals(2, SQL.getRowCount(cnx, SQL.createQuery("t_sqlit", "count(*)")));
        }
        // Both remaining rows carry the same date, so the count is 2.
        assertEquals(2, SQL.selectCount("SELECT count(*) FROM t_sqlit WHERE d = ?", d));
        assertEquals(1, SQL.executeUpdateInNewConnection("UPDATE t_sqlit SET `key` = ? WHERE id = ?", "x", 1));
        assertEquals("x", SQL.executeSelectSingleObjectInNewConnection("SELECT `key` FROM t_sqlit WHERE id = ?", 1));
        assertTrue(SQL.executeExistInNewConnection("SELECT id FROM t_sqlit"));
        try {
            // An unknown column must make the statement fail with SQLException.
            SQL.executeQueryInNewConnection("INSERT INTO t_sqlit (nothere) VALUES (1)");
            fail();
        } catch (SQLException expected) {
        }
        SQL.executeQueryInNewConnection("DROP TABLE t_sqlit");
    }

    /** A failing before-statement is the call's error, not an empty result. */
    @Test
    public void failingBeforeStatement() throws Exception {
        try {
            // The second argument runs before the SELECT, and its error has to reach the caller.
            SQL.executeSelectSingleObjectInNewConnection("SELECT 1", "SET nothere = 1", (String) null);
            fail();
        } catch (SQLException expected) {
        }
    }

    @Test
    public void mySqlFragmentsRunOnMariaDB() throws Exception {
        SQLQuery q = SQL.createQuery();
        assertTrue(q instanceof MySQLQuery);
        // 23:08:09 plus 60 minutes crosses midnight, so the truncated date is 2024-05-07.
        String d = "'2024-05-06 23:08:09'";
        // Month and day come back unpadded (5 and 6); the NULL falls back to n; abc has length 3;
        // the substring from 2 for 3 is bcd; and now is later than now minus 5 seconds, which
        // gives 1.
        assertEquals("2024-5-6|n|3|2024-05-07|bcd|1", SQL.selectSingleObject("SELECT " + q.stringConcat(q.extractYear(d), "'-'", q.extractMonth(d), "'-'", q.extractDay(d), "'|'",
                q.isNull("NULL", "'n'"), "'|'", q.stringLength("'abc'"), "'|'", q.dateTruncate(q.dateAddMinute("60", d)), "'|'", q.stringSubstring("'abcdef'", "2", "3"), "'|'",
                q.dateNow() + " > " + q.dateAddSecond("-5", q.dateNow()))));

        // A derived table of ids 1 to 4 sorted descending (4, 3, 2, 1): start 1 skips one row and
        // count 2 keeps the next two, which gives 3 then 2.
        SQLQuery page = SQL.createQuery("(SELECT 1 AS id UNION SELECT 2 UNION SELECT 3 UNION SELECT 4) t", "id");
        page.orderBy = "id DESC";
        page.start = 1;
        page.count = 2;
        try (Connection cnx = SQL.getConnection(); ResultSet rs = SQL.select(cnx, page).executeQuery()) {
            StringBuilder ids = new StringBuilder();
            while (rs.next()) {
                ids.append(rs.getLong(1));
            }
            assertEquals("32", ids.toString());
        }
    }
}
