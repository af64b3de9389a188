/*
 * Runs in the deployed platform against the Demo project of its data file, using transactions it
 * manages by hand. The first transaction creates a catalog and a secured customer definition with
 * a self-referencing Partners collection if they are absent, and commits them. The second
 * transaction saves customers and process documents and reads them through request generators and
 * a view transformer, then rolls back. request assembles a secured generator with a scope and one
 * property filter, and column collects one named column from each result row.
 */
package com.galtefen.vdp.view.request;

import static org.junit.Assert.assertEquals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.naming.InitialContext;
import javax.persistence.EntityManager;
import javax.transaction.UserTransaction;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.security.domain.Permission;
import com.galtefen.vdoc.project.entities.ProjectEntity;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.entities.ResourceDefinitionEntity;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.view.classes.ViewHelper;
import com.galtefen.vdp.view.request.constraints.PropertyConstraint;
import com.galtefen.vdp.view.request.constraints.SQLWhereData;
import com.galtefen.vdp.view.request.constraints.ScopeConstraint;
import com.galtefen.vdp.view.transformer.ProcessViewTransformer;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

/**
 * J31 rules the view screen test (ViewScreenIT) does not take: a view of storage resources whose definition keeps
 * its own security (filtered through the transformer), the resources of a collection in its order, and a document readable
 * through a group of the user.
 */
@RunWith(Arquillian.class)
public class ViewRequestIT {

    @Deployment
    public static WebArchive deployment() {
        return Deployments.platform(ViewRequestIT.class);
    }

    /** The request of a view: its scope, a filter, its columns (after the id, column 0). */
    private static <T extends AbstractRequestGenerator> T request(T generator, User user, Object scope, String filter, int operator, Object value, String... columns) {
        generator.setConnectedUser(user);
        // Securing the generator makes its results depend on the connected user's rights; the
        // document check at the end relies on this.
        generator.setSecured(true);
        generator.addConstraint(new ScopeConstraint(scope));
        generator.addConstraint(new PropertyConstraint(filter, operator, value));
        generator.setColumnsToDisplay(Arrays.asList(columns));
        return generator;
    }

    /** The values of a column in the rows. */
    private static List<Object> column(AbstractRequestGenerator generator, String name) {
        List<Object> values = new ArrayList<Object>();
        for (Serializable[] row : generator.getResults()) {
            // The column position comes from the generator's select list and is looked up by name
            // for each row.
            values.add(row[generator.getSelectColumnIndex(name)]);
        }
        return values;
    }

    @Test
    public void resourcesAndDocumentsOfAView() throws Exception {
        // The container's UserTransaction is looked up through JNDI, so every transaction boundary
        // below is explicit.
        UserTransaction tx = InitialContext.doLookup("java:comp/UserTransaction");
        EntityManager em = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT);
        tx.begin();
        // getSingleResult throws if the Demo project is missing or there is more than one.
        Project demo = new Project(em.createQuery("SELECT p FROM ProjectEntity p WHERE p.name = 'Demo'", ProjectEntity.class).getSingleResult());
        // customers of a storage definition of the test's own in the data file's project (the data file's Customer mails on creation)
        List<ResourceDefinitionEntity> found = em.createQuery("SELECT d FROM ResourceDefinitionEntity d WHERE d.name = 'V1SecuredCustomers'", ResourceDefinitionEntity.class).getResultList();
        // The definition is created only when absent, so later runs against the same database
        // reuse the committed one.
        if (found.isEmpty()) {
            Catalog catalog = new Catalog("V1Views", 4, demo);
            catalog.save();
            ResourceDefinition definition = new ResourceDefinition("V1SecuredCustomers", catalog, false);
            // Both security flags are set, so each resource is checked against its own security id
            // in the definition's security table.
            definition.setSecured(true);
            definition.setStorageSecurity(true);
            definition.save();
            new Property("Name", 3, definition).save();
            new Property("Employees", 12, definition).save();
            Property partners = new Property("Partners", 100, definition);
            // Partners refers back to the same definition, so one customer can list other
            // customers.
            partners.setForeignResourceDefinition(definition);
            partners.save();
        }
        // This commit keeps the definition beyond the final rollback; everything after it belongs
        // to the rolled-back transaction.
        tx.commit();
        tx.begin();
        try {
            User sysadmin = User.getUser("sysadmin");
            // The definition is reloaded by name, whether it was just created or already there.
            ResourceDefinition customer = new ResourceDefinition(em.createQuery("SELECT d FROM ResourceDefinitionEntity d WHERE d.name = 'V1SecuredCustomers'", ResourceDefinitionEntity.class).getSingleResult());
            List<Resource> saved = new ArrayList<Resource>();
            // Three customers are saved with 10, 20 and 40 employees, and saved keeps them in that
            // order (Alpha, Beta, Delta).
            for (String[] c : new String[][] { { "V1 Alpha", "10" }, { "V1 Beta", "20" }, { "V1 Delta", "40" } }) {
                Resource resource = new Resource(customer);
                resource.setValue("Name", c[0]);
                resource.setValue("Employees", Integer.valueOf(c[1]));
                resource.save();
                saved.add(resource);
            }
            // the partners of Alpha (a collection of customers): an unsorted request lists them in the collection's order
            saved.get(0).setValue("Partners", Arrays.asList(saved.get(2), saved.get(1)));
            // Alpha is saved again so that its Partners collection is stored.
            saved.get(0).save();
            ResourceRequestGenerator partners = new ResourceRequestGenerator() {
                @Override
                protected SQLWhereData initializeFromStatement() throws Exception {
                    SQLWhereData where = super.initializeFromStatement();
                    addForeignCollectionJoin(customer.getProperty("Partners"));
                    return where;
                }
            };
            partners.setConnectedUser(sysadmin);
            partners.addConstraint(new ScopeConstraint(customer));
            partners.setColumnsToDisplay(Arrays.asList("Name"));
            assertEquals(Arrays.asList("V1 Delta", "V1 Beta"), column(partners, "Name"));
            // A second read returns the same order, so reading again gives the same rows.
            assertEquals(Arrays.asList("V1 Delta", "V1 Beta"), column(partners, "Name"));

            // the view of the customers, secured one by one (their own security ids in the definition's security
            // table): alice may read Beta and Delta only
            String xml = "<definition clazz=\"com.galtefen.vdoc.sdk.interfaces.IResource\"><view sortBy=\"Employees\" sortAscending=\"true\">"
                    + "<column name=\"Name\"/></view><filters><fieldgroup><field name=\"sys_ResourceDefinition\" operator=\"1\" value=\"V1SecuredCustomers\"/>"
                    + "</fieldgroup></filters></definition>";
            // Each customer's securityId becomes its own id, so the grant rows inserted next can
            // match single resources.
            SQL.executeUpdate("UPDATE " + customer.getDataTableName() + " SET securityId = id");
            for (Object name : Arrays.asList("V1 Beta", "V1 Delta")) {
                // For Beta and Delta, a row grants permission 1 to the view's user. LIKE without
                // wildcards matches the exact name.
                SQL.executeUpdate("INSERT INTO " + customer.getSecurityTableName() + " (securityId, permissionId, subjectUri) SELECT id, 1, ? FROM "
                        + customer.getDataTableName() + " WHERE " + customer.getProperty("Name").getDataColumnName() + " LIKE ?", ProtocolURIHelper.getResourceUri(User.getUser("alice")), name);
            }
            // The view sorts by Employees ascending, so Beta (20) comes before Delta (40). Alpha
            // (10) would come first, but the definition's security filters it out.
            AbstractRequestGenerator view = new ProcessViewTransformer(demo, ViewHelper.unmarshallView(xml.getBytes("UTF-8"), true), User.getUser("alice"), "en").getRequestGenerator();
            assertEquals(Arrays.asList("V1 Beta", "V1 Delta"), column(view, "Name"));
            assertEquals(2, view.getCountElements());
            // a definition without security (the data file's Product): every user reads its resources
            String products = "<definition clazz=\"com.galtefen.vdoc.sdk.interfaces.IResource\"><view><column name=\"sys_Title\"/></view><filters><fieldgroup>"
                    + "<field name=\"sys_ResourceDefinition\" operator=\"1\" value=\"Product\"/></fieldgroup></filters></definition>";
            // The user here has no grants at all, yet gets the one Product title.
            assertEquals(Arrays.asList("Widget"), column(new ProcessViewTransformer(demo, ViewHelper.unmarshallView(products.getBytes("UTF-8"), true), User.getUser("bob"), "en").getRequestGenerator(), "sys_Title"));

            // a process document readable by the Managers group: carol, a member, reads it
            Workflow purchase = (Workflow) ProtocolURIHelper.getResource("uril://vdoc/workflow/Demo/Processes/Purchase/Purchase_1.0");
            Group managers = em.createQuery("SELECT g FROM Group g WHERE g.name = 'Managers'", Group.class).getSingleResult();
            // Two documents are saved with Quantity and security id 9101 and 9102; only the second
            // gets a permission for the Managers group.
            for (int i = 1; i <= 2; i++) {
                WorkflowInstance document = new WorkflowInstance(purchase, sysadmin);
                document.getResource().setValue("Quantity", 9100 + i);
                document.getEntity().setSecurityId(9100L + i);
                document.onBeforeSave(null);
                document.saveNoEvents();
                if (i == 2) {
                    new Permission(document.getProtocolURI(), ProtocolURIHelper.getResourceUri(managers), null, 20, 0, null, 0, null, null).save(null);
                }
            }
            // The reading user is in Managers, so only the document granted to the group can come
            // back.
            WorkflowInstanceRequestGenerator documents = request(new WorkflowInstanceRequestGenerator(), User.getUser("carol"), purchase, "Quantity", 4, "9100", "Quantity");
            List<Object> readable = column(documents, "Quantity");
            assertEquals(1, readable.size());
            assertEquals(9102, ((Number) readable.get(0)).intValue()); // a decimal column
        } finally {
            // Rolls back the second transaction whether the assertions passed or failed.
            tx.rollback();
        }
    }
}
