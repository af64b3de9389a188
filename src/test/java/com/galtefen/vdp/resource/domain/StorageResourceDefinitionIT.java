/*
 * Integration test of StorageResourceDefinition across four transactions, each reloading the
 * definition from its saved URI. It first checks what saving a new definition creates: seven
 * system properties in a fixed order, localized labels, one storage_view view and one default
 * form. Two raw rows are then inserted into the data table. Each later step changes setSecured or
 * setStorageSecurity, commits, and reads back the rows' securityId and securityPath columns. It
 * also checks whether the definition's security table exists.
 */
package com.galtefen.vdp.resource.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.commons.utils.JDBCHelper;
import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.form.entities.FormEntity;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.view.domain.View;

/** J19: a new storage definition gets its system properties, view and form; security switches reach the security columns and table. */
@RunWith(Arquillian.class)
public class StorageResourceDefinitionIT {

    @Deployment
    public static WebArchive deployment() {
        return Deployments.platform(StorageResourceDefinitionIT.class);
    }

    /**
     * Shared by the test method across its four begin/commit pairs.
     */
    private UserTransaction tx;

    /**
     * Set after the first commit and read by load(), so each step works on the definition resolved
     * again from its URI.
     */
    private String uri;

    @Test
    public void creationAndSecuritySwitches() throws Exception {
        tx = InitialContext.doLookup("java:comp/UserTransaction");
        tx.begin();
        Project project = new Project("P19_" + System.nanoTime());
        project.save();
        Catalog catalog = new Catalog("Store", 4, project);
        catalog.save();
        StorageResourceDefinition definition = new StorageResourceDefinition("Customers", catalog, false);
        definition.save();
        tx.commit();
        uri = definition.getProtocolURI();

        tx.begin();
        definition = load();
        List<String> names = new ArrayList<String>();
        for (Property property : definition.getPropertiesNoCache()) {
            // Each property as name:type, with :User added when its foreign domain class is User.
            names.add(property.getName() + ":" + property.getType() + (property.getForeignDomainClass() == User.class ? ":User" : ""));
        }
        // Order matters: the properties are compared as one joined string.
        assertEquals("[sys_Reference:3, sys_Title:3, sys_CreationDate:4, sys_Creator:1:User, sys_Addressee:1:User, sys_ModifiedBy:1:User, sys_ModificationDate:4]", names.toString());
        assertEquals("Titre", definition.getProperty("sys_Title").getLabel("fr"));
        assertEquals("Title", definition.getProperty("sys_Title").getLabel("en"));
        List<View> views = View.getViews(definition);
        assertEquals(1, views.size());
        assertEquals("storage_view", views.get(0).getName());
        assertTrue(new String(views.get(0).getXml(), "UTF-8").contains("<column name=\"sys_Title\"/>"));
        List<FormEntity> forms = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT)
                .createQuery("select f from FormEntity f where f.resourceDefinition.id = :id", FormEntity.class).setParameter("id", definition.getEntity().getId()).getResultList();
        assertEquals(1, forms.size());
        assertEquals(ResourceDefinition.DEFAULT_FORM_NAME, forms.get(0).getName());
        String table = definition.getDataTableName();
        // Rows 1 and 2 are inserted straight into the data table, so the security columns can be
        // read without going through Resource.
        for (long id = 1; id <= 2; id++) {
            SQL.execute("INSERT INTO " + table + " (id, res_Definition) VALUES (?, ?)", id, definition.getEntity().getId());
        }
        tx.commit();
        // Two rows with neither column set read as "null null|null null|".
        assertEquals("null null|null null|", security(table));

        // storage security on: each resource is its own security id
        tx.begin();
        definition = load();
        definition.setSecured(true);
        definition.setStorageSecurity(true);
        definition.save();
        tx.commit();
        String[] rows = security(table).split("\\|");
        // Each row's securityId equals its own id and its path is that id between slashes, for
        // example row 1 reads "1 /1/".
        for (String row : rows) {
            String id = row.split(" ")[0];
            assertEquals(id + " /" + id + "/", row);
        }
        assertTrue(tableExists(definition.getSecurityTableName()));

        // storage security off, security kept: the commit does not wait on its own transaction, the
        // storage's security table goes, the resources take the definition's security id
        tx.begin();
        definition = load();
        definition.setSecurityCustomFlagKey1("k1");
        definition.setStorageSecurity(false);
        definition.save();
        // The 10-second bound applies to the commit call alone.
        long start = System.currentTimeMillis();
        tx.commit();
        assertTrue(System.currentTimeMillis() - start < 10000);
        assertEquals(false, tableExists(definition.getSecurityTableName()));
        assertEquals(null, load().getSecurityCustomFlagKey(10));
        String id = String.valueOf(definition.getEntity().getId());
        // Both rows now carry the definition's entity id and no path, for example id 57 gives "57
        // null|57 null|".
        assertEquals(id + " null|" + id + " null|", security(table));

        // security off: the columns are cleared
        tx.begin();
        definition = load();
        definition.setSecured(false);
        definition.save();
        tx.commit();
        // Turning security off clears both columns on both rows.
        assertEquals("null null|null null|", security(table));
    }

    /**
     * Resolves the URI each time instead of reusing the object, so every step sees what was
     * committed.
     */
    private StorageResourceDefinition load() {
        return (StorageResourceDefinition) ProtocolURIHelper.getResource(uri);
    }

    /** "securityId securityPath|" of each row, by id. */
    private static String security(String table) throws Exception {
        StringBuilder text = new StringBuilder();
        try (Connection cnx = SQL.getConnection(); ResultSet rs = cnx.createStatement().executeQuery("SELECT securityId, securityPath FROM " + table + " ORDER BY id")) {
            while (rs.next()) {
                text.append(rs.getString(1)).append(' ').append(rs.getString(2)).append('|');
            }
        }
        return text.toString();
    }

    /**
     * The connection is opened only for the existence check and closed by try-with-resources.
     */
    private static boolean tableExists(String table) throws Exception {
        try (Connection cnx = SQL.getConnection()) {
            return JDBCHelper.isTableExists(cnx, table);
        }
    }
}
