package com.galtefen.vdp.view.request;

import static org.junit.Assert.assertEquals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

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
import com.galtefen.vdp.view.request.constraints.ScopeConstraint;
import com.galtefen.vdp.view.transformer.ProcessViewTransformer;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

/**
 * J31: storage resources and the data file's process documents listed by a view (its XML, through the
 * transformer the view screen uses, filter,
 * sort both ways, pages, count, group-by counts) and restricted by the rows' permissions.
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
            values.add(row[generator.getSelectColumnIndex(name)]);
        }
        return values;
    }

    @Test
    public void resourcesAndDocumentsOfAView() throws Exception {
        UserTransaction tx = InitialContext.doLookup("java:comp/UserTransaction");
        EntityManager em = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT);
        tx.begin();
        Project demo = new Project(em.createQuery("SELECT p FROM ProjectEntity p WHERE p.name = 'Demo'", ProjectEntity.class).getSingleResult());
        // customers of a storage definition of the test's own in the data file's project (the data file's Customer mails on creation)
        List<ResourceDefinitionEntity> found = em.createQuery("SELECT d FROM ResourceDefinitionEntity d WHERE d.name = 'V1SecuredCustomers'", ResourceDefinitionEntity.class).getResultList();
        if (found.isEmpty()) {
            Catalog catalog = new Catalog("V1Views", 4, demo);
            catalog.save();
            ResourceDefinition definition = new ResourceDefinition("V1SecuredCustomers", catalog, false);
            definition.setStorageSecurity(true);
            definition.save();
            new Property("Name", 3, definition).save();
            new Property("Employees", 12, definition).save();
            new Property("Active", 14, definition).save();
        }
        tx.commit();
        tx.begin();
        try {
            User sysadmin = User.getUser("sysadmin");
            ResourceDefinition customer = new ResourceDefinition(em.createQuery("SELECT d FROM ResourceDefinitionEntity d WHERE d.name = 'V1SecuredCustomers'", ResourceDefinitionEntity.class).getSingleResult());
            String[][] customers = { { "V1 Alpha", "10", "1" }, { "V1 Beta", "20", "0" }, { "V1 Gamma", "30", "1" }, { "V1 Delta", "40", "1" }, { "V1 Omega", "50", "0" }, { "Other", "60", "1" } };
            for (String[] c : customers) {
                Resource resource = new Resource(customer);
                resource.setValue("Name", c[0]);
                resource.setValue("Employees", Integer.valueOf(c[1]));
                resource.setValue("Active", Integer.valueOf(c[2]));
                resource.save();
            }

            // the view: customers named "V1...", 20 employees and more, by employees descending, 2 per page
            String xml = "<definition clazz=\"com.galtefen.vdoc.sdk.interfaces.IResource\"><view sortBy=\"Employees\" sortAscending=\"false\" itemsPerPage=\"2\">"
                    + "<column name=\"Name\"/><column name=\"Employees\"/></view><filters><fieldgroup><field name=\"sys_ResourceDefinition\" operator=\"1\" value=\"V1SecuredCustomers\"/>"
                    + "<field name=\"Name\" operator=\"22\" value=\"V1\"/><field name=\"Employees\" operator=\"4\" value=\"20\"/></fieldgroup></filters></definition>";
            AbstractRequestGenerator view = new ProcessViewTransformer(demo, ViewHelper.unmarshallView(xml.getBytes("UTF-8"), true), sysadmin, "en").getRequestGenerator();
            assertEquals(Arrays.asList("V1 Omega", "V1 Delta"), column(view, "Name"));
            view.setStart(2);
            assertEquals(Arrays.asList("V1 Gamma", "V1 Beta"), column(view, "Name"));
            assertEquals(Arrays.asList(30, 20), column(view, "Employees"));
            view.setSortAsc(true);
            view.setStart(0);
            view.setCount(-1);
            assertEquals(Arrays.asList("V1 Beta", "V1 Gamma", "V1 Delta", "V1 Omega"), column(view, "Name"));
            assertEquals(4, view.getCountElements());
            Map<Object, Integer> byActive = view.getGroupByCount("Active");
            assertEquals(2, byActive.get(0).intValue());
            assertEquals(2, byActive.get(1).intValue());

            // the customers secured one by one (their own security ids): alice may read Beta and Delta only
            SQL.executeUpdate("UPDATE " + customer.getDataTableName() + " SET securityId = id");
            for (Object name : Arrays.asList("V1 Beta", "V1 Delta")) {
                SQL.executeUpdate("INSERT INTO " + customer.getSecurityTableName() + " (securityId, permissionId, subjectUri) SELECT id, 1, ? FROM "
                        + customer.getDataTableName() + " WHERE " + customer.getProperty("Name").getDataColumnName() + " LIKE ?", ProtocolURIHelper.getResourceUri(User.getUser("alice")), name);
            }
            view.setConnectedUser(User.getUser("alice"));
            view.setSecured(true);
            assertEquals(Arrays.asList("V1 Beta", "V1 Delta"), column(view, "Name"));
            assertEquals(2, view.getCountElements());

            // process documents of the data file's process, secured one by one
            Workflow purchase = (Workflow) ProtocolURIHelper.getResource("uril://vdoc/workflow/Demo/Processes/Purchase/Purchase_1.0");
            User alice = User.getUser("alice");
            User dave = new User();
            dave.setLogin("v1-dave-" + System.nanoTime());
            em.persist(dave);
            Group managers = em.createQuery("SELECT g FROM Group g WHERE g.name = 'Managers'", Group.class).getSingleResult();
            List<WorkflowInstance> documents = new ArrayList<WorkflowInstance>();
            for (int i = 1; i <= 3; i++) {
                WorkflowInstance document = new WorkflowInstance(purchase, alice);
                document.getResource().setValue("Quantity", 9100 + i);
                document.getEntity().setSecurityId(9100L + i);
                document.onBeforeSave(null);
                document.saveNoEvents();
                documents.add(document);
            }
            // read permissions: the first document to alice, the second to the Managers group and alice
            Object[][] grants = { { documents.get(0), alice }, { documents.get(1), managers }, { documents.get(1), alice } };
            for (Object[] grant : grants) {
                new Permission(((WorkflowInstance) grant[0]).getProtocolURI(), ProtocolURIHelper.getResourceUri(grant[1]), null, 20, 0, null, 0, null, null).save(null);
            }
            assertEquals(Arrays.asList(9101, 9102, 9103), documents(sysadmin, purchase));
            assertEquals(Arrays.asList(9101, 9102), documents(alice, purchase));
            assertEquals(Arrays.asList(9102), documents(User.getUser("carol"), purchase));
            assertEquals(Arrays.asList(), documents(dave, purchase));
            WorkflowInstanceRequestGenerator secured = request(new WorkflowInstanceRequestGenerator(), alice, purchase, "Quantity", 4, "9100", "Quantity");
            assertEquals(2, secured.getCountElements());
        } finally {
            tx.rollback();
        }
    }

    /** The quantities of the process's documents (over 9100) the user may read, in order. */
    private static List<Object> documents(User user, Workflow workflow) {
        WorkflowInstanceRequestGenerator view = request(new WorkflowInstanceRequestGenerator(), user, workflow, "Quantity", 4, "9100", "Quantity");
        view.setOrderBy("Quantity");
        List<Object> quantities = new ArrayList<Object>();
        for (Object quantity : column(view, "Quantity")) {
            quantities.add(((Number) quantity).intValue()); // a decimal column
        }
        return quantities;
    }
}
