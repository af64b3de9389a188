/*
 * Integration tests that drive the Purchase and SubRequest forms over HTTP through BrowserTest's
 * request, post and find, which leave each answer in page. Each test changes the stored Purchase
 * form's custom XML with setForm inside a transaction, and the finally block writes the saved text
 * back whether or not the test passed. Clicks find a button id in the current page and post it
 * with the mandatory values. Results are read back through the workflow manager, which takes its
 * last instance as the one just saved, or through the entity manager.
 */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.BrowserTest;
import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.runtime.services.SmtpSink;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;
import com.galtefen.vdp.workflow.entities.WorkflowInstanceEntity;

/**
 * J36 and J37 on the data file's Purchase form, over HTTP as sysadmin. The minimums are set on the stored form for
 * the test only (a minimum on the shared form would bind every Purchase saved elsewhere).
 */
@RunWith(Arquillian.class)
public class SelectorWorkflowTableIT extends BrowserTest {

    /**
     * Resource URI of the Purchase workflow that the tests create, edit and read back.
     */
    private static final String PURCHASE = "uril://vdoc/workflow/Demo/Processes/Purchase/Purchase_1.0";

    @Deployment
    public static WebArchive deployment() {
        // SmtpSink is added to the archive because subRequests opens one while it saves.
        return Deployments.platform(SelectorWorkflowTableIT.class, SmtpSink.class);
    }

    /** Type-ahead with tooltips, picks and unpicks, too few / too many, the full selector, the keys stored. */
    @Test
    public void requesters() throws Exception {
        Workflow purchase = (Workflow) ProtocolURIHelper.getResource(PURCHASE);
        // maxItemsToSelect="2" becomes a minimum and maximum of 2; the original text is kept in
        // form for the restore.
        String form = setForm("maxItemsToSelect=\"2\"", "minItemsToSelect=\"2\" maxItemsToSelect=\"2\"", null);
        try {
            request("navigation?class=treatment_class&method=create_treatment&object=" + purchase.getId(), null);
            String values = values();
            // The list id comes from the vdpSimpleSelect call, and the AJAX path is the part after
            // /platform/.
            String list = find("vdpSimpleSelect\\('\\w+', '(\\w+)', '0', 20");
            String ajax = find("'0', 20, \\{[^}]*\\}, \\w+, \\w+, '[^']*', \\w+, \\w+, '/platform/([^']*)'");
            // Typing "a" answers alice, carol and sysadmin as items i0, i1 and i2, followed by
            // their tooltips.
            String xml = typeAhead(ajax, "a");
            assertTrue(xml, xml.matches(".*<item id=\"i0\" selected=\"unselect\" [^>]*tooltipIndex=i0[^>]*>alice</item><item id=\"i1\"[^>]*>carol</item>"
                    + "<item id=\"i2\"[^>]*>sysadmin</item><tooltips>.*"));
            // The tooltip request replaces page, so the form page is saved here and put back
            // afterwards.
            String html = page;
            request(ajax + "&action=tooltip&tooltipIndex=i0", null);
            assertTrue(page, page.contains("noToolTip=\"false\"") && page.contains("&lt;th&gt;login&lt;/th&gt;&lt;td&gt;alice&lt;/td&gt;"));
            page = html;

            // Picking alice a second time unpicks her, which leaves only carol and one item short
            // of the minimum.
            pick(list, xml, "alice");
            pick(list, xml, "carol");
            pick(list, xml, "alice");
            click("save", values);
            assertTrue(page, page.contains("Select at least 2 items.") && page.contains("<td class=\"label\">carol</td>") && !page.contains(">alice</td>"));
            // Each pick uses the item ids of its own type-ahead answer; with bob and sysadmin
            // added, three items are over the maximum.
            pick(list, typeAhead(ajax, "o"), "bob");
            pick(list, typeAhead(ajax, "s"), "sysadmin");
            click("save", values);
            assertTrue(page, page.contains("Select at most 2 items."));

            // The full selector opens from a vdpSubmit with an empty list; bob is shown selected
            // there.
            post(find("'vdpSubmit\\(\\\\'(\\w+)\\\\', \\[\\\\'\\\\'\\]\\);', 10"), ""); // the full selector
            assertTrue(page, page.contains(">alice</a></li>") && page.matches("(?s).*<li class=\"selected\"><a [^>]*>bob</a>.*"));
            // Unpicking sysadmin and pressing OK leaves bob and carol in the table.
            post(find("<a id=\"(\\w+)\" class=\"unselect\"[^>]*>sysadmin</a>"), "");
            click("ok", "");
            assertTrue(page, page.contains("<td class=\"label\">bob</td>") && page.contains("<td class=\"label\">carol</td>") && !page.contains(">sysadmin</td>"));
            click("saveandclose", values);
        } finally {
            setForm(null, null, form);
        }
        List<WorkflowInstance> saved = VDPManagers.getWorkflowManager().getWorkflowInstances(purchase);
        TreeSet<String> logins = new TreeSet<String>();
        // Requester is stored as a list of User objects; their logins are compared as a sorted
        // set.
        for (Object user : (List<?>) saved.get(saved.size() - 1).getValue("Requester")) {
            logins.add(((User) user).getLogin());
        }
        assertEquals(new TreeSet<String>(Arrays.asList("bob", "carol")), logins);

        // reopened: Remove all, confirmed, then Save stores no requester
        request("navigation?class=treatment&method=edit&object=" + saved.get(saved.size() - 1).getId().toLong(), null);
        // Remove all asks for a confirmation, which the next post answers with WVALUE=ok.
        post(find("<a id=\"(\\w+)\" class=\"vdp-button deleteAll\""), "");
        // asked after the page's vdpInit, which gives vdpSubmit its form (a page that arrives slowly asks it too early)
        assertTrue(page, page.indexOf("[confirm(") > page.indexOf("vdpInit("));
        post(find("vdpSubmit\\('(\\w+)', \\[confirm"), "&WVALUE=ok");
        click("save", values());
        assertTrue(page, page.contains("The document is saved."));
        saved = VDPManagers.getWorkflowManager().getWorkflowInstances(purchase);
        assertNull(saved.get(saved.size() - 1).getValue("Requester"));
    }

    /** Multiple off but up to 2 items: the list of several items is shown, and what is picked in it is stored. */
    @Test
    public void requestersWithoutMultiple() throws Exception {
        Workflow purchase = (Workflow) ProtocolURIHelper.getResource(PURCHASE);
        // multiple="true" becomes false while the maximum of 2 stays in place.
        String form = setForm("multiple=\"true\" maxItemsToSelect", "multiple=\"false\" maxItemsToSelect", null);
        try {
            request("navigation?class=treatment_class&method=create_treatment&object=" + purchase.getId(), null);
            String values = values();
            String list = find("vdpSimpleSelect\\('\\w+', '(\\w+)', '0', 20");
            pick(list, typeAhead(find("'0', 20, \\{[^}]*\\}, \\w+, \\w+, '[^']*', \\w+, \\w+, '/platform/([^']*)'"), "a"), "carol");
            click("saveandclose", values);
        } finally {
            setForm(null, null, form);
        }
        List<WorkflowInstance> saved = VDPManagers.getWorkflowManager().getWorkflowInstances(purchase);
        List<?> requesters = (List<?>) saved.get(saved.size() - 1).getValue("Requester");
        assertEquals("carol", ((User) requesters.get(0)).getLogin());
    }

    /**
     * A Purchase with two sub requests (the first readable only) is opened: a third is created (with the Purchase's
     * Price), opened, then too many lines and the unfinished children; deleting the first is refused, the third is deleted after the confirm, then too few lines, refresh, and
     * the unfinished children.
     */
    @Test
    public void subRequests() throws Exception {
        Workflow sub = (Workflow) ProtocolURIHelper.getResource("uril://vdoc/workflow/Demo/Processes/SubRequest/SubRequest_1.0");
        User sysadmin = VDocManagers.getDirectoryManager().getSysadmin();
        UserTransaction tx = InitialContext.doLookup("java:comp/UserTransaction");
        // Two SubRequest children and a Purchase parent are saved in one transaction, and the
        // parent links both and gets a Price of 12.5.
        WorkflowInstance parent = new WorkflowInstance((Workflow) ProtocolURIHelper.getResource(PURCHASE), sysadmin);
        WorkflowInstance first = new WorkflowInstance(sub, sysadmin);
        WorkflowInstance second = new WorkflowInstance(sub, sysadmin);
        try (SmtpSink sink = new SmtpSink()) {
            tx.begin();
            first.save();
            second.save();
            for (WorkflowInstance child : Arrays.asList(first, second)) {
                child.setStatus(32);
                child.save();
            }
            // first gets its own security id with a single permission entry for sysadmin; the
            // later delete of first expects a no-permission error.
            first.getEntity().setSecurityId(first.getId().toLong());
            first.save();
            ModulesFactory.getWorkflowModule().getSecurityController(first).addPermission(sysadmin, 10);
            parent.getResource().setValue("SubRequests", Arrays.asList(first, second));
            parent.getResource().setValue("Price", new BigDecimal("12.5"));
            parent.save();
            tx.commit();
        }
        // maxlines="2" becomes minlines="2" maxlines="1", so 3 lines are too many and 1 line is
        // too few.
        String form = setForm("maxlines=\"2\"", "minlines=\"2\" maxlines=\"1\"", null);
        try {
            request("navigation?class=treatment&method=edit&object=" + parent.getId().toLong(), null);
            String values = values();
            assertEquals(2, lines());
            assertTrue(page, page.contains("<td>" + first.getId().toLong() + "</td>") && page.contains("<td>" + second.getId().toLong() + "</td>"));

            // The created sub request starts with the parent's price of 12.5.
            click("SubRequests_create", "");
            assertTrue(page, page.contains("Sub request : New document") && page.contains("value=\"12.5\"")); // J22: the subscription's create rule
            click("saveandclose", "");
            assertEquals(3, lines());
            List<WorkflowInstance> children = VDPManagers.getWorkflowManager().getWorkflowInstances(sub);
            // The newest SubRequest instance is taken to be the third line.
            long third = children.get(children.size() - 1).getId().toLong();
            assertTrue(page, page.contains("<td>" + third + "</td>"));
            click("save", values);
            assertTrue(page, page.contains("Maximum number of lines: 1 Some linked documents are not finished yet."));
            // The last line's Open button opens the third sub request.
            clickLast("open");
            assertTrue(page, page.contains("Sub request : " + third));
            click("close", "");

            click("delete", "");
            // The delete error replaces page, so the table page is kept and restored before the
            // next delete.
            String table = page;
            // The first confirm found belongs to the first line, whose delete is refused.
            post(find("vdpSubmit\\('(\\w+)', \\[confirm\\('Remove this item\\?'\\)"), "&WVALUE=ok");
            assertTrue(page, page.contains("<TITLE>Error</TITLE>") && page.contains("No permission to delete " + first.getProtocolURI()));
            assertNotNull(find(first.getId().toLong()));
            page = table;
            clickLast("delete");
            post(find("vdpSubmit\\('(\\w+)', \\[confirm"), "&WVALUE=ok");
            assertEquals(2, lines());
            // The third sub request's entity is gone from the store, not only from the table.
            assertNull(find(third));
            click("save", values);
            assertTrue(page, page.contains("Maximum number of lines: 1"));
            // Deleting the last line leaves one line, which the refresh then shows and the save
            // rejects as under the minimum.
            clickLast("delete");
            post(find("vdpSubmit\\('(\\w+)', \\[confirm"), "&WVALUE=ok");
            click("SubRequests_refresh", "");
            assertEquals(1, lines());
            click("save", values);
            assertTrue(page, page.contains("Minimum number of lines: 2"));
        } finally {
            setForm(null, null, form);
        }
    }

    private static WorkflowInstanceEntity find(long id) {
        // Returns null when no row has this id, which the tests use to check a deletion.
        return BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).find(WorkflowInstanceEntity.class, id);
    }

    /** Replaces a text of the Purchase form (or puts back the given form text); gives the form text before. */
    private static String setForm(String from, String to, String text) throws Exception {
        UserTransaction tx = InitialContext.doLookup("java:comp/UserTransaction");
        // Reading and writing the form happen in one transaction. String.replace changes every
        // occurrence of from, and a non-null text is written back as it is.
        tx.begin();
        Form form = (Form) ProtocolURIHelper.getResource("uril://vdoc/form/Demo/Processes/Purchase/Purchase_1.0/MAIN_DOCUMENT_Edit");
        String before = new String(form.getCustomXml(), StandardCharsets.UTF_8);
        form.setCustomXml((text != null ? text : before.replace(from, to)).getBytes(StandardCharsets.UTF_8));
        form.save();
        tx.commit();
        return before;
    }

    /** The posted values of the mandatory Quantity and Priority. */
    private String values() {
        // Quantity 3, and the first radio group with value 1 set to 1.
        return "&" + find("name=\"(\\w+)\"[^>]*sysname=\"Quantity\"") + "=3&" + find("<input type=\"radio\" name=\"(\\w+)\" value=\"1\"") + "=1";
    }

    private int lines() {
        // Counts the Open buttons: two buttons split the page into 3 pieces, which gives 2 lines.
        return page.split("class=\"vdp-button open\"").length - 1;
    }

    /** The answer of the selector to the typed text (the page stays). */
    private String typeAhead(String ajax, String text) throws IOException {
        String html = page;
        // The AJAX answer is taken from page, and then the form page is put back.
        request(ajax + "&USEAJAX=true&WVALUE=" + text, null);
        String xml = page;
        page = html;
        return xml;
    }

    /** Picks (or unpicks) an item of the type-ahead answer, as the list posts it. */
    private void pick(String list, String xml, String label) throws IOException {
        // The item's id is looked up by its exact label in the given answer.
        Matcher m = Pattern.compile("<item id=\"(i\\d+)\"[^>]*>" + label + "</item>").matcher(xml);
        assertTrue(xml, m.find());
        // Posts the vdpSimpleSelect target with the list id set to the item id, which toggles the
        // item.
        post(find("vdpSimpleSelect\\('(\\w+)', '" + list + "'"), "&" + list + "=" + m.group(1));
    }

    private void click(String buttonClass, String values) throws IOException {
        // The class must be followed by a quote or a space, so "save" does not match a
        // "saveandclose" button.
        post(find("<a id=\"(\\w+)\" class=\"vdp-button[^\"]* " + buttonClass + "[\" ]"), values);
    }

    /** Clicks the button of the table's last line. */
    private void clickLast(String buttonClass) throws IOException {
        // The loop keeps the last match, which is the button of the table's last line.
        Matcher m = Pattern.compile("<a id=\"(\\w+)\" class=\"vdp-button " + buttonClass + "\"").matcher(page);
        String id = null;
        while (m.find()) {
            id = m.group(1);
        }
        post(id, "");
    }
}
