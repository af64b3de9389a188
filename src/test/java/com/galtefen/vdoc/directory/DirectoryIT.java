/*
 * Inserts a vdoc_user row with plain JDBC inside a TransactionHelper transaction and finds it
 * through User.getUser. It then rolls back and expects the lookup to give null. That null shows
 * the datasource's connection was part of the helper's transaction, since otherwise the insert
 * would have stayed after the rollback.
 */
package com.galtefen.vdoc.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.directory.domain.User;

/** The container's login names the directory user; TransactionHelper's rollback undoes the transaction's work. */
@RunWith(Arquillian.class)
public class DirectoryIT {

    @Deployment
    public static WebArchive deployment() {
        return Deployments.platform(DirectoryIT.class);
    }

    @Test
    public void loginFindsTheUserUntilRollback() throws Exception {
        DataSource ds = InitialContext.doLookup("java:jboss/datasources/VDocDS");
        TransactionHelper.beginTransaction();
        assertTrue(TransactionHelper.isTransactionActive());
        try (Connection c = ds.getConnection();
                PreparedStatement ps = c.prepareStatement("INSERT INTO vdoc_user (login) VALUES (?)")) {
            ps.setString(1, "it-login");
            ps.executeUpdate();
        }
        // Inside the same transaction the lookup already sees the uncommitted row.
        assertEquals("it-login", User.getUser("it-login").getLogin());
        // After rollback no transaction is active, and the row is gone.
        TransactionHelper.rollbackTransaction();
        assertFalse(TransactionHelper.isTransactionActive());
        assertNull(User.getUser("it-login"));
    }
}
