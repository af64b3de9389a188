package com.galtefen.vdoc.core.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.lists.domain.List;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;
import com.galtefen.vdp.view.domain.CatalogView;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.view.domain.WorkflowContainerView;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;

/** J14: objects give their id and label URIs, which resolve back to them; nested URIs; labels and paths. */
@RunWith(Arquillian.class)
public class ProtocolURIHelperIT {

    @Deployment
    public static WebArchive deployment() {
        return Deployments.platform(ProtocolURIHelperIT.class);
    }

    @Test
    public void urisResolveBackToTheirObjects() throws Exception {
        UserTransaction tx = InitialContext.doLookup("java:comp/UserTransaction");
        // A unique project name, also used as the process views' name, which is why it ends
        // processViews[1]'s label URI.
        String p = "P14_" + System.nanoTime();
        tx.begin();
        Project project = new Project(p);
        project.save();
        Catalog catalog = new Catalog("Store", 4, project);
        catalog.setLabel("fr", "Magasin");
        catalog.save();
        ResourceDefinition definition = new ResourceDefinition("Customers", catalog, false);
        definition.save();
        Property property = new Property("Amount", 3, definition);
        property.save();
        Property catalogProperty = new Property("Code", 3, catalog);
        catalogProperty.save();
        List list = new List("Colors", catalog);
        list.save();
        View view = new View("All", definition);
        view.save();
        // views of one name in a catalog and in two processes
        View catalogView = new CatalogView("All", catalog, null, null);
        catalogView.save();
        View[] processViews = new View[2];
        for (int i = 0; i < 2; i++) {
            // With i = 0 the view goes to the data file's Purchase container, with i = 1 to
            // SubRequest.
            processViews[i] = new WorkflowContainerView(p, (WorkflowContainer) ProtocolURIHelper.getResource("uril://vdoc/workflowcontainer/Demo/Processes/" + (i == 0 ? "Purchase" : "SubRequest")),
                    null, null, false);
            processViews[i].save();
        }
        User user = new User();
        user.setLogin("u14_" + System.nanoTime());
        // The user is persisted straight through the entity manager rather than by a save method.
        BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).persist(user);
        tx.commit();

        tx.begin();
        // and a resource of the data file (the product Widget)
        Object widget = VDPManagers.getResourceManager().getResources((ResourceDefinition) ProtocolURIHelper.getResource("uril://vdoc/resourcedefinition/Demo/Storage/Product")).get(0);
        // The two arrays run in parallel: types[i] is the segment expected after "vdoc/" for
        // objects[i]. Both properties share "property", and all four views share "view".
        Object[] objects = { project, catalog, definition, property, catalogProperty, list, view, user, widget, catalogView, processViews[0], processViews[1] };
        String[] types = { "project", "catalog", "resourcedefinition", "property", "property", "list", "view", "user", "resource", "view", "view", "view" };
        // Resolving the definition gives the storage subclass, which is why the loop uses
        // isInstance on the created object's class rather than comparing classes exactly.
        assertTrue(ProtocolURIHelper.getResource(definition.getProtocolURI()) instanceof StorageResourceDefinition);
        for (int i = 0; i < objects.length; i++) {
            String id = ProtocolURIHelper.getResourceUri(objects[i], false);
            String label = ProtocolURIHelper.getResourceUri(objects[i], true);
            assertTrue(id, id.startsWith("uri://vdoc/" + types[i] + "/"));
            assertTrue(label, label.startsWith("uril://vdoc/" + types[i] + "/"));
            for (String uri : new String[] { id, label }) {
                Object back = ProtocolURIHelper.getResource(uri);
                assertTrue(uri, objects[i].getClass().isInstance(back));
                assertEquals(uri, id, ProtocolURIHelper.getResourceUri(back, false));
            }
        }
        // In a label URI, "/" inside a segment is escaped as "\/". The property's segment is
        // "Customers\/Amount", and the definition's view is a plain path. The catalog view has an
        // empty segment followed by p\/Store\/All, and the process view one followed by
        // Demo\/Processes\/SubRequest\/p.
        assertEquals("uril://vdoc/property/" + p + "/Store/Customers\\/Amount", property.getProtocolURI(true));
        assertEquals("uril://vdoc/view/" + p + "/Store/Customers/All", view.getProtocolURI(true));
        assertEquals("uril://vdoc/view//" + p + "\\/Store\\/All", catalogView.getProtocolURI(true));
        assertEquals("uril://vdoc/view//Demo\\/Processes\\/SubRequest\\/" + p, processViews[1].getProtocolURI(true));
        // A name that does not exist and the id 0 both resolve to null rather than failing.
        assertNull(ProtocolURIHelper.getResource("uril://vdoc/list/" + p + "/Store/Nothing"));
        assertNull(ProtocolURIHelper.getResource("uri://vdoc/list/0"));
        // not a secured object: null through the checked form
        assertNull(ProtocolURIHelper.getResource(null, list.getProtocolURI()));

        // one context: one instance per URI
        ProtocolURIHelper.initializeContext();
        try {
            // Between initializeContext and releaseContext the same URI gives the same instance.
            // The release is in a finally block, so the context ends even when the assert fails.
            assertSame(ProtocolURIHelper.getResource(list.getProtocolURI(true)), ProtocolURIHelper.getResource(list.getProtocolURI(true)));
        } finally {
            ProtocolURIHelper.releaseContext();
        }

        // nested URIs
        String nested = "uri://vdoc/x/" + ProtocolURIHelper.escapeResourceUri(property.getProtocolURI(true)) + "|" + ProtocolURIHelper.escapeResourceUri("a'b|c\\2");
        // Escaping leaves no "/" in the suffix. splitEscapedUri then cuts only at unescaped "|"
        // and undoes the escaping, giving back the label URI and the string with its quote, pipe
        // and backslash.
        assertEquals(-1, ProtocolURIHelper.getSuffix(nested).indexOf('/'));
        assertArrayEquals(new String[] { property.getProtocolURI(true), "a'b|c\\2" }, ProtocolURIHelper.splitEscapedUri(ProtocolURIHelper.getSuffix(nested)));

        // labels and display paths
        assertEquals("Magasin", ProtocolURIHelper.getResourceLabel(catalog, "fr"));
        // The definition has no French label, so its name is used. The display path joins the
        // project name, the catalog's French label and the definition's label with " / ".
        assertEquals("Customers", ProtocolURIHelper.getResourceLabel(definition, "fr"));
        assertEquals(p + " / Magasin / Customers", ProtocolURIHelper.getDisplayPath(definition, "fr"));
        // The null element gives no entry, and false selects the id URI, the same form that
        // getProtocolURI() returns with no argument.
        assertEquals(Arrays.asList(list.getProtocolURI()), ProtocolURIHelper.getProtocolUris(Arrays.asList(list, null), false));
        tx.commit();
    }
}
