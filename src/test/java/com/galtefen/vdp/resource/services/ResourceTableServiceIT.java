/*
 * Integration tests showing that saving or deleting resource definitions, properties and catalogs
 * creates, alters or drops database tables once the transaction commits, and leaves them unchanged
 * when the commit rolls back. Each test begins and commits the UserTransaction looked up before it
 * runs. The schema is then read through describe, which turns JDBC metadata into one comparable
 * string. commitFails forces a rollback by registering a synchronization whose beforeCompletion
 * throws, and expects commit to raise RollbackException.
 */
package com.galtefen.vdp.resource.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.TransactionSynchronizationRegistry;
import javax.transaction.UserTransaction;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.commons.utils.JDBCHelper;
import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.storage.tool.SQL;

/** J13: saving and deleting definitions, properties and catalogs builds, alters and drops their tables at commit. */
@RunWith(Arquillian.class)
public class ResourceTableServiceIT {

    @Deployment
    public static WebArchive deployment() {
        return Deployments.platform(ResourceTableServiceIT.class);
    }

    private UserTransaction tx;

    @Before
    public void transaction() {
        tx = lookup("java:comp/UserTransaction");
    }

    /**
     * Wraps checked lookup exceptions in IllegalStateException; the result type is inferred from
     * the assignment target.
     */
    private static <T> T lookup(String name) {
        try {
            return InitialContext.doLookup(name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "column TYPE" of each column, then "column>table" of each foreign key; "" for no table. */
    private static String describe(String table) throws SQLException {
        StringBuilder text = new StringBuilder();
        try (Connection cnx = SQL.getConnection()) {
            if (!JDBCHelper.isTableExists(cnx, table)) {
                return "";
            }
            try (ResultSet rs = cnx.getMetaData().getColumns(cnx.getCatalog(), null, table, null)) {
                while (rs.next()) {
                    text.append(rs.getString("COLUMN_NAME")).append(' ').append(rs.getString("TYPE_NAME")).append(", ");
                }
            }
            try (ResultSet rs = cnx.getMetaData().getImportedKeys(cnx.getCatalog(), null, table)) {
                while (rs.next()) {
                    text.append(rs.getString("FKCOLUMN_NAME")).append('>').append(rs.getString("PKTABLE_NAME").equals(table) ? "self" : rs.getString("PKTABLE_NAME")).append(", ");
                }
            }
        }
        return text.toString();
    }

    @Test
    public void definitionTablesFollowTheDefinition() throws Exception {
        // The target definition is committed first so the later links property can reference its
        // table.
        tx.begin();
        Project project = new Project("project");
        project.save();
        Catalog storage = new Catalog("storage", 4, project);
        storage.save();
        ResourceDefinition target = new ResourceDefinition("target", storage, false);
        target.save();
        tx.commit();

        tx.begin();
        ResourceDefinition rd = new ResourceDefinition("Customer orders", storage, false);
        rd.setStorageSecurity(true);
        rd.save();
        // One property per listed type; the expected schema shows, for example, p6 split into p6_B
        // and p6_E, p15 given its own t_p15 table and p100 stored in the Col table.
        for (int type : new int[] { 1, 2, 3, 4, 6, 7, 12, 13, 14, 15, 16, 100 }) {
            new Property("p" + type, type, rd).save();
        }
        Property owner = new Property("owner", 1, rd);
        // owner is typed as a User reference, which appears below as the foreign key
        // owner>vdoc_user.
        owner.setForeignDomainClass(User.class);
        owner.save();
        Property links = new Property("links", 100, rd);
        // links refers to target, which gives the t_links table with link_id pointing at target's
        // data table.
        links.setForeignResourceDefinition(target);
        links.save();
        tx.commit();

        String t = rd.getDataTableName();
        assertTrue(t, t.startsWith("r_stocustomeror"));
        assertEquals("id BIGINT, res_Definition BIGINT, securityId BIGINT, securityPath LONGTEXT, p1 BIGINT, p2 FLOAT, p3 LONGTEXT, p4 DATETIME, p6_B DATETIME, p6_E DATETIME, "
                + "p7_K VARCHAR, p7_L LONGTEXT, p7_T VARCHAR, p12 INT, p13 DOUBLE, p14 INT, p16 DECIMAL, owner BIGINT, owner>vdoc_user, ", describe(t));
        assertEquals("resource_id BIGINT, property_id BIGINT, rank BIGINT, value LONGTEXT, resource_id>" + t + ", ", describe(t + "Col"));
        assertEquals("resource_id BIGINT, rank BIGINT, key VARCHAR, label LONGTEXT, type VARCHAR, resource_id>" + t + ", ", describe(t + "_p15"));
        assertEquals("resource_id BIGINT, rank BIGINT, link_id BIGINT, resource_id>" + t + ", link_id>" + target.getDataTableName() + ", ", describe(t + "_links"));
        // The Sec table exists because the definition was saved with storage security on.
        assertEquals("securityId BIGINT, permissionId BIGINT, subjectUri VARCHAR, ", describe(t + "Sec"));

        tx.begin();
        new Property("added", 13, rd).save();
        tx.commit();
        // A property added later is appended after the existing columns but ahead of the foreign
        // keys in describe's output.
        assertTrue(describe(t).endsWith("owner BIGINT, added DOUBLE, owner>vdoc_user, "));

        // the collection property's values are deleted in the same transaction as the foreign key
        SQL.execute("INSERT INTO " + t + " (id, res_Definition) VALUES (1, ?)", rd.getEntity().getId());
        SQL.execute("INSERT INTO " + t + "Col (resource_id, property_id, rank, value) VALUES (1, ?, 0, 'v')", rd.getProperty("p100").getId().toLong());
        tx.begin();
        for (Property p : rd.getPropertiesNoCache()) {
            // Deletes p2, the side-table property p15, the collection property p100 and the
            // foreign-key column owner in a single transaction.
            if (p.getName().matches("p2|p15|p100|owner")) {
                p.delete();
            }
        }
        // The 10-second bound applies to the commit alone.
        long start = System.currentTimeMillis();
        tx.commit();
        assertTrue(System.currentTimeMillis() - start < 10000);
        assertFalse(describe(t).contains("p2 ") || describe(t).contains("owner"));
        // Deleting p100 removed its values from the Col table.
        assertEquals(0L, SQL.selectCount("SELECT COUNT(*) FROM " + t + "Col"));
        assertEquals("", describe(t + "_p15"));

        tx.begin();
        rd.delete();
        tx.commit();
        // Deleting the definition drops its data, Col, Sec and links tables.
        assertEquals("", describe(t) + describe(t + "Col") + describe(t + "Sec") + describe(t + "_links"));

        tx.begin();
        storage.delete();
        tx.commit();
        // Deleting the catalog also drops the table of target, the definition still inside it.
        assertEquals("", describe(target.getDataTableName()));
    }

    @Test
    public void catalogTableFollowsTheCatalog() throws Exception {
        tx.begin();
        Project project = new Project("project");
        project.save();
        Catalog catalog = new Catalog("Orders", 2, project);
        catalog.save();
        // Properties are added directly to the catalog, so the catalog gets its own data table.
        new Property("amount", 16, catalog).save();
        new Property("choices", 15, catalog).save();
        tx.commit();
        String t = catalog.getDataTableName();
        assertTrue(t, t.startsWith("r_wororders"));
        assertEquals("id BIGINT, res_Definition BIGINT, securityId BIGINT, securityPath LONGTEXT, amount DECIMAL, ", describe(t));
        assertNotNull(describe(t + "_choices"), describe(t + "Col"));

        tx.begin();
        new Property("day", 4, catalog).save();
        tx.commit();
        // A later property is appended after amount.
        assertTrue(describe(t).contains("amount DECIMAL, day DATETIME, "));

        tx.begin();
        catalog.delete();
        tx.commit();
        assertEquals("", describe(t) + describe(t + "Col") + describe(t + "_choices"));
    }

    @Test
    public void rollbackLeavesNoTable() throws Exception {
        tx.begin();
        Project project = new Project("project");
        project.save();
        Catalog storage = new Catalog("storage", 4, project);
        storage.save();
        tx.commit();

        tx.begin();
        ResourceDefinition rd = new ResourceDefinition("rolled back", storage, true);
        rd.save();
        new Property("p", 15, rd).save();
        // The definition, its property and their tables are created in a transaction that fails,
        // so none of the three tables exist afterwards.
        commitFails();
        String t = rd.getDataTableName();
        assertTrue(t, t.startsWith("r_tabrolledback"));
        assertEquals("", describe(t) + describe(t + "Col") + describe(t + "_p"));

        // a property deleted in a transaction that rolls back keeps its column
        tx.begin();
        ResourceDefinition kept = new ResourceDefinition("kept", storage, false);
        kept.save();
        new Property("note", 3, kept).save();
        tx.commit();
        tx.begin();
        kept.getProperty("note").delete();
        // The delete is rolled back, so the note column stays in the table.
        commitFails();
        assertTrue(describe(kept.getDataTableName()).contains("note LONGTEXT"));
    }

    /** Commits the transaction, which a synchronization run after the table service's beforeCompletion rolls back. */
    private void commitFails() throws Exception {
        TransactionSynchronizationRegistry registry = lookup("java:comp/TransactionSynchronizationRegistry");
        registry.registerInterposedSynchronization(new Synchronization() {
            public void beforeCompletion() {
                // Throwing from beforeCompletion makes the transaction roll back, so commit ends
                // in RollbackException.
                throw new IllegalStateException("fails the commit");
            }

            public void afterCompletion(int status) {
            }
        });
        try {
            tx.commit();
            fail();
        } catch (RollbackException expected) {
        }
    }
}
