/*
 * The first transaction creates a Purchase document as sysadmin, a secured storage definition, and
 * a generic permission for alice on that definition. A second transaction then creates a resource
 * of the definition. The test checks each object's security id: the document points at itself, the
 * resource at its definition. It then runs the views' secured requests as alice and as bob, each
 * narrowed to one created id.
 */
package com.galtefen.vdoc.security;

import static org.junit.Assert.assertEquals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.security.domain.Permission;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.StorageResource;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;
import com.galtefen.vdp.view.request.AbstractRequestGenerator;
import com.galtefen.vdp.view.request.ResourceRequestGenerator;
import com.galtefen.vdp.view.request.WorkflowInstanceRequestGenerator;
import com.galtefen.vdp.view.request.constraints.ScopeConstraint;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

/**
 * J31 row security of created objects: a Purchase document gets the data file's generic permission of its
 * process's documents (alice reads), a resource of a secured definition the generic one given on it; in
 * the views' requests alice finds each, bob neither.
 */
@RunWith(Arquillian.class)
public class RowSecurityIT {

    @Deployment
    public static WebArchive deployment() {
        return Deployments.platform(RowSecurityIT.class);
    }

    @Test
    public void createdObjectsGetTheirPermissions() throws Exception {
        UserTransaction tx = InitialContext.doLookup("java:comp/UserTransaction");
        tx.begin();
        Workflow purchase = (Workflow) ProtocolURIHelper.getResource("uril://vdoc/workflow/Demo/Processes/Purchase/Purchase_1.0");
        WorkflowInstance document = new WorkflowInstance(purchase, User.getUser("sysadmin"));
        document.save();
        StorageResourceDefinition definition = new StorageResourceDefinition("Secured" + System.nanoTime(), (Catalog) ProtocolURIHelper.getResource("uril://vdoc/catalog/Demo/Storage"), false);
        definition.setSecured(true);
        definition.save();
        // The permission targets the definition's URI, grants alice by her id URI, and applies to
        // StorageResource objects.
        new Permission(definition.getProtocolURI(), ProtocolURIHelper.getResourceUri(User.getUser("alice")), StorageResource.class.getName(), 10, 0, null, 0, null, null).save();
        tx.commit();
        tx.begin();
        // The resource is saved only after the definition and its permission have been committed.
        Resource resource = new StorageResource(definition);
        resource.save();
        tx.commit();

        // The document's security id is its own id, while the resource's is the definition's id,
        // so the resource's row security comes from the definition's permission.
        assertEquals(document.getId().toLong(), document.getSecurityId().longValue());
        assertEquals(definition.getId().toLong(), resource.getSecurityId().longValue());
        // alice's request lists the created id and bob's lists nothing; the same holds for the
        // resource's request on its definition.
        assertEquals(Arrays.asList(document.getId().toLong()), ids(new WorkflowInstanceRequestGenerator(), "alice", purchase.getWorkflowContainer(), document.getId().toLong()));
        assertEquals(Arrays.asList(), ids(new WorkflowInstanceRequestGenerator(), "bob", purchase.getWorkflowContainer(), document.getId().toLong()));
        assertEquals(Arrays.asList(resource.getId().toLong()), ids(new ResourceRequestGenerator(), "alice", definition, resource.getId().toLong()));
        assertEquals(Arrays.asList(), ids(new ResourceRequestGenerator(), "bob", definition, resource.getId().toLong()));
    }

    /** The ids (among the one given) that the user's secured request on the scope lists. */
    private static List<Long> ids(AbstractRequestGenerator request, String login, Object scope, long id) {
        // A fresh generator is passed on each call, because the user, the secured flag and the
        // scope constraint are set on it. With an empty list of columns, row[0] is read as the
        // row's id. Only rows equal to the given id are kept, so other rows the user can see do
        // not change the result.
        request.setConnectedUser(User.getUser(login));
        request.setSecured(true);
        request.addConstraint(new ScopeConstraint(scope));
        request.setColumnsToDisplay(new ArrayList<String>());
        List<Long> ids = new ArrayList<Long>();
        for (Serializable[] row : request.getResults()) {
            if (((Number) row[0]).longValue() == id) {
                ids.add(id);
            }
        }
        return ids;
    }
}
