/*
 * Drives the platform's form screens over HTTP as a browser client and checks the stored data from
 * inside the server. The tests run in the fixed order given by InSequence. The first creates a
 * Customer through its create screen, and the second finds that stored Customer through the
 * resource manager and reopens it, so the second depends on the first having saved. The third
 * saves a Purchase workflow instance in a user transaction and opens it from two sessions to check
 * the edit lock. The fourth builds an internal definition with a custom form. The inherited
 * request, post and find helpers share the page and cookie fields: each request replaces page, and
 * setting cookie to null makes the next request go without the earlier session.
 */
package com.galtefen.vdp.ui.framework.composites.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.container.test.api.RunAsClient;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.arquillian.junit.InSequence;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.BrowserTest;
import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.runtime.services.SmtpSink;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

/**
 * J23: a new Customer through its screen (resource_class/create_resource), filled and saved with Save and close,
 * then (the stored one, found in the server) opened again by its URI (resource/edit) with its values; J16 over treatment/edit;
 * a new document of an internal definition opens read only.
 */
@RunWith(Arquillian.class)
public class XMLResourceIT extends BrowserTest {

    /**
     * Used two ways: URL-encoded as the create screen's template, and resolved inside the server
     * through ProtocolURIHelper.
     */
    private static final String CUSTOMER = "uril://vdoc/resourcedefinition/Demo/Storage/Customer";

    @Deployment
    public static WebArchive deployment() {
        // SmtpSink is packaged with the test class because the tests open it to capture outgoing
        // mail.
        return Deployments.platform(XMLResourceIT.class, SmtpSink.class);
    }

    @Test
    @InSequence(1)
    @RunAsClient
    public void createAndSaveAndClose() throws Exception {
        // Starting with no cookie opens the create screen in a fresh session.
        cookie = null;
        // The template is a protocol URI whose ':' and '/' must be encoded to travel as one query
        // parameter.
        request("navigation?class=resource_class&method=create_resource&resource_template=" + URLEncoder.encode(CUSTOMER, "UTF-8"), null);
        assertTrue(page, page.contains("New document") && page.contains("Save and close"));
        List<String> inputs = inputs();
        // Exactly two text or number inputs are expected, in page order: the first receives the
        // name and the second the employee count.
        assertEquals(page, 2, inputs.size());
        // The sink is opened before the post so mails sent while saving are captured, and
        // try-with-resources closes it after the check.
        try (SmtpSink sink = new SmtpSink()) {
            // a new customer's complementary mails go out when it is stored
            post(find("<a id=\"(\\w+)\" class=\"vdp-button[^\"]* saveandclose"),
                    "&" + inputs.get(0) + "=XMLResourceIT+Ltd&" + inputs.get(1) + "=42");
            // The captured mail text must include the sales recipient; the mail list is also the
            // assertion message.
            assertTrue(sink.mails.toString(), sink.mails.toString().contains("sales@localhost"));
        }
        // After Save and close the form is closed, so the button is gone from the returned page.
        assertTrue(page, !page.contains("Save and close"));
    }

    @Test
    @InSequence(2)
    public void openedAgainWithItsValues() throws Exception {
        // If several resources match, the last one is kept; if none match, stored stays null and
        // the test fails at the next dereference.
        Resource stored = null;
        for (Resource resource : VDPManagers.getResourceManager().getResources((ResourceDefinition) ProtocolURIHelper.getResource(CUSTOMER))) {
            // The name compared has a space because the earlier post sent XMLResourceIT+Ltd, and
            // form decoding turns '+' into a space.
            if ("XMLResourceIT Ltd".equals(resource.getValue("Name"))) {
                stored = resource;
            }
        }
        // The value is read through Number so the check holds whichever numeric type the Employees
        // property stores.
        assertEquals(42, ((Number) stored.getValue("Employees")).intValue());
        cookie = null;
        request("navigation?class=resource&method=edit&object=" + URLEncoder.encode(stored.getProtocolURI(), "UTF-8"), null);
        // Both posted values come back as input values, and the form is editable again.
        assertTrue(page, page.contains("value=\"XMLResourceIT Ltd\"") && page.contains("value=\"42\"") && page.contains("Save and close"));
    }

    /** J16: a stored Purchase opened for edit by a second session is refused (no Save) while the first edits it and closes it. */
    @Test
    @InSequence(3)
    public void secondSessionRefusedByTheLock() throws Exception {
        // This test has no RunAsClient, so it runs in the server and can look up the container's
        // UserTransaction.
        UserTransaction tx = InitialContext.doLookup("java:comp/UserTransaction");
        WorkflowInstance purchase;
        try (SmtpSink sink = new SmtpSink()) {
            tx.begin();
            purchase = new WorkflowInstance((Workflow) ProtocolURIHelper.getResource("uril://vdoc/workflow/Demo/Processes/Purchase/Purchase_1.0"),
                    VDocManagers.getDirectoryManager().getSysadmin());
            purchase.getResource().setValue("Quantity", new BigDecimal(7));
            purchase.getResource().setValue("Priority", "normal");
            purchase.save();
            // The commit comes before the HTTP requests so the browser sessions can see the new
            // instance.
            tx.commit();
        }
        String edit = "navigation?class=treatment&method=edit&object=" + purchase.getId();
        cookie = null;
        request(edit, null);
        // The first session's cookie and page are kept so it can be resumed after the second
        // session has been refused.
        String first = cookie;
        String firstPage = page;
        assertTrue(page, page.contains("value=\"7\"") && page.contains("Save and close"));
        cookie = null;
        // With the cookie cleared, this is a second session opening the instance while the first
        // still edits it.
        request(edit, null);
        String second = cookie;
        assertTrue(page, page.contains("being edited by sysadmin") && !page.contains("Save and close"));
        // Restoring both cookie and page is needed because post finds the button id in page and
        // must send it in the first session.
        cookie = first;
        page = firstPage;
        // The closing quote after save keeps the pattern off the saveandclose button.
        post(find("<a id=\"(\\w+)\" class=\"vdp-button[^\"]* save\""), "");
        assertTrue(page, page.contains("The document is saved."));
        // Closing the first session's form releases the lock that refused the second session.
        post(find("<a id=\"(\\w+)\" class=\"vdp-button[^\"]* close\""), "");
        // The second session retries with its own cookie and now gets an editable form.
        cookie = second;
        request(edit, null);
        assertTrue(page, page.contains("Save and close") && !page.contains("being edited"));
    }

    /** J23: a new document of an internal (process) definition has no process document to write to, so it opens read only. */
    @Test
    @InSequence(4)
    public void newInternalDocumentOpensReadOnly() throws Exception {
        UserTransaction tx = InitialContext.doLookup("java:comp/UserTransaction");
        tx.begin();
        // The new definition is created in the Customer definition's catalog.
        ResourceDefinition internal = new ResourceDefinition("J23Internal", ((ResourceDefinition) ProtocolURIHelper.getResource(CUSTOMER)).getCatalog(), true);
        internal.save();
        new Property("Note", 3, internal).save();
        // The custom XML renders the single Note property as a text input.
        Form form = new Form("MAIN_DOCUMENT_Edit", internal);
        form.setCustomXml("<form><field name=\"Note\" class=\"com.galtefen.vdp.ui.framework.widgets.components.sys.forms.TextInputComponent\" label=\"Note\"/></form>"
                .getBytes(StandardCharsets.UTF_8));
        form.save();
        tx.commit();
        cookie = null;
        // The template here is the definition's id rather than a protocol URI.
        request("navigation?class=resource_class&method=create_resource&resource_template=" + internal.getId(), null);
        // The new document opens, but with no Save and close button, which shows it is read only.
        assertTrue(page, page.contains("New document") && !page.contains("Save and close"));
    }

    /**
     * Collects the names of text and number inputs in page order; the capture group is the name
     * attribute.
     */
    private List<String> inputs() {
        List<String> names = new ArrayList<String>();
        Matcher m = Pattern.compile("<input type=\"(?:text|number)\" name=\"(\\w+)\"").matcher(page);
        while (m.find()) {
            names.add(m.group(1));
        }
        return names;
    }
}
