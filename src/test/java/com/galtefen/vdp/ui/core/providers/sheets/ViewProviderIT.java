package com.galtefen.vdp.ui.core.providers.sheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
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
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.view.classes.ViewHelper;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.views.query.Column;
import com.galtefen.vdp.views.query.Definition;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

/**
 * J32: the studio view sheet over HTTP: a view of the Purchase process created from its label (system name generated),
 * edited (a column added, sort, page size, filter, template), saved, reopened with its settings, previewed, its group-by
 * chosen twice in the full selector, a bad custom XML refused, and copied (as README starts it); a storage view's sort kept.
 */
@RunWith(Arquillian.class)
public class ViewProviderIT extends BrowserTest {

    @Deployment
    public static WebArchive deployment() {
        return Deployments.platform(ViewProviderIT.class);
    }

    @Test
    public void createEditCopyPreview() throws Exception {
        WorkflowContainer purchase = (WorkflowContainer) ProtocolURIHelper.getResource("uril://vdoc/workflowcontainer/Demo/Processes/Purchase");
        String label = "J32 Orders " + System.currentTimeMillis() % 100000;
        String name = label.replace(" ", "");
        cookie = null;
        request("navigation?class=view&method=create&object=create&WorkflowContainer=" + purchase.getId(), null);
        // the label gives the system name; on the columns page Quantity is added, then sort, paging, filter and template set
        post(tab("presentation"), value("fldLabel", label));
        post(find("<td class=\"name\">Quantity</td>.*?<a id=\"(\\w+)\" class=\"add\""), "");
        post(tab("general_tab"), "");
        post(tab("presentation"), "");
        post(button("saveandclose"), value("fldSortColumn", option("fldSortColumn", "Quantity")) + value("fldSortOrder", option("fldSortOrder", "Descending"))
                + value("fldDocumentsNumber", option("fldDocumentsNumber", "50")) + value("fldPresentationType", option("fldPresentationType", "Custom"))
                + value("fldContent", "<b>${sys_Title}</b>") + value("fldFilter", "<fieldgroup operator=\"AND\"><field name=\"Quantity\" operator=\"3\" value=\"5\"/></fieldgroup>"));
        View view = VDPManagers.getViewManager().getWorkflowContainerView(name, purchase);
        Definition definition = ViewHelper.unmarshallView(view.getXmlDefinition());
        assertEquals(label, view.getLabel("en"));
        assertEquals("[sys_Reference, sys_Title, Quantity]", names(definition));
        assertEquals("Quantity", definition.getView().getSortBy());
        assertEquals(false, definition.getView().isSortAscending());
        assertEquals(50, definition.getView().getItemsPerPage().intValue());
        assertEquals("<b>${sys_Title}</b>", definition.getTemplate().get(0).getValue());
        assertTrue(new String(view.getXmlDefinition(), StandardCharsets.UTF_8).contains("<field name=\"Quantity\" operator=\"3\" value=\"5\"/>"));

        // reopened with its settings, then previewed
        request("navigation?class=view&method=edit&object=" + view.getId(), null);
        assertTrue(page, page.contains("value=\"" + label + "\"") && page.contains("value=\"" + name + "\""));
        post(tab("presentation"), "");
        assertTrue(page, page.matches("(?s).*<option value=\"\\d+\" selected>Quantity</option>.*") && page.contains("&lt;b&gt;${sys_Title}&lt;/b&gt;"));
        post(button("preview"), "");
        assertTrue(page, page.contains("vdp-view-search") && page.contains("data-sysname=\"Quantity\"") && !page.contains("saveandclose"));

        // the group-by selector (single): a property chosen in the full selector, then another in its place
        request("navigation?class=view&method=edit&object=" + view.getId(), null);
        post(tab("advanced_tab"), "");
        for (String property : new String[] { "Price", "Quantity" }) {
            post(find("'vdpSubmit\\(\\\\'(\\w+)\\\\', \\[\\\\'\\\\'\\]\\);'"), "");
            post(find("<a id=\"(\\w+)\" class=\"select\"[^>]*>" + property + "</a>"), "");
            post(button("ok"), "");
        }
        post(button("saveandclose"), "");
        assertEquals("Quantity", ViewHelper.unmarshallView(VDPManagers.getViewManager().getWorkflowContainerView(name, purchase).getXmlDefinition()).getView().getGroupBy());

        // a custom XML that is no view is refused
        request("navigation?class=view&method=edit&object=" + view.getId(), null);
        post(tab("query_tab"), "");
        post(button("save"), value("fldQuery", "<definition><nonsense/></definition>"));
        assertTrue(page, page.contains("alert('The XML is not a valid view : ") && page.contains("unexpected element"));
        assertEquals(null, VDPManagers.getViewManager().getWorkflowContainerView(name, purchase).getCustomXml());

        // copied under another name, with the label suffixed and the same columns
        request("navigation?class=view&method=copy&object=" + view.getId(), null);
        post(button("saveandclose"), value("fldViewName", name + "Copy"));
        View copy = VDPManagers.getViewManager().getWorkflowContainerView(name + "Copy", purchase);
        assertEquals(label + " (copy)", copy.getLabel("en"));
        assertEquals("[sys_Reference, sys_Title, Quantity]", names(ViewHelper.unmarshallView(copy.getXmlDefinition())));

        // a storage view's sort choices are its definition's properties: the data file's customersByName keeps its sort
        View customers = (View) ProtocolURIHelper.getResource("uril://vdoc/view/Demo/Storage/Customer/customersByName");
        request("navigation?class=view&method=edit&object=" + customers.getId(), null);
        post(tab("presentation"), "");
        assertTrue(page, page.matches("(?s).*<option value=\"\\d+\" selected>Name</option>.*"));
    }

    /** J32/J31: a view saved with the system filter My tasks lists the documents whose current task the user has to do. */
    @Test
    public void myTasks() throws Exception {
        Workflow workflow = (Workflow) ProtocolURIHelper.getResource("uril://vdoc/workflow/Demo/Processes/Purchase/Purchase_1.0");
        // below the quantities of ViewRequestIT (carol reads these documents)
        int q = (int) (System.currentTimeMillis() / 1000 % 900) * 10;
        UserTransaction tx = InitialContext.doLookup("java:comp/UserTransaction");
        tx.begin();
        WorkflowInstance[] documents = new WorkflowInstance[2];
        for (int i = 0; i < 2; i++) {
            // alice validates what she creates, carol approves (both read new purchases: the data file)
            documents[i] = new WorkflowInstance(workflow, User.getUser("alice"));
            documents[i].getResource().setValue("Quantity", q + i);
            documents[i].save();
        }
        tx.commit();
        user = "alice";
        request("navigation?class=treatment&method=edit&object=" + URLEncoder.encode(documents[1].getProtocolURI(), "UTF-8"), null);
        post(find("<a id=\"(\\w+)\" class=\"vdp-button[^\"]* transition_validated\""), "");
        post(find("<a id=\"(\\w+)\" class=\"vdp-button[^\"]* next\""), "&" + find("<input type=\"text\" name=\"(\\w+)\"") + "=ok");

        user = "sysadmin";
        cookie = null;
        request("navigation?class=view&method=create&object=create&WorkflowContainer=" + workflow.getWorkflowContainer().getId(), null);
        post(tab("presentation"), value("fldLabel", "J32 Tasks " + q));
        post(find("<td class=\"name\">Quantity</td>.*?<a id=\"(\\w+)\" class=\"add\""), "");
        post(tab("general_tab"), "");
        post(button("saveandclose"), value("fldSystemFilter", option("fldSystemFilter", "My tasks")));
        View view = VDPManagers.getViewManager().getWorkflowContainerView("J32Tasks" + q, workflow.getWorkflowContainer());
        request("navigation?class=view&method=edit&object=" + view.getId(), null);
        assertTrue(page, page.contains("selected>My tasks</option>"));
        for (String user : new String[] { "alice", "carol" }) {
            this.user = user;
            cookie = null;
            request("navigation?class=WorkflowContainerviews&method=preview&object=" + view.getId(), null);
            assertTrue(user + page, page.contains("<td class=\"Quantity\">" + (user.equals("alice") ? q : q + 1) + "</td>")
                    && !page.contains("<td class=\"Quantity\">" + (user.equals("alice") ? q + 1 : q) + "</td>"));
        }
    }

    private static String names(Definition definition) {
        List<String> names = new ArrayList<String>();
        for (Column column : definition.getView().getColumn()) {
            names.add(column.getName());
        }
        return names.toString();
    }

    private String tab(String name) {
        return find("<a id=\"(\\w+)\" class=\"tab\"[^>]*data-sysname=\"" + name + "\"");
    }

    private String button(String name) {
        return find("<a id=\"(\\w+)\" class=\"vdp-button[^\"]* " + name + "\"");
    }

    /** The posted parameter of the entry's input. */
    private String value(String entry, String value) throws IOException {
        return "&" + find("(?s)data-name=\"" + entry + "\">.*?name=\"(\\w+)\"") + "=" + URLEncoder.encode(value, "UTF-8");
    }

    /** The position of the entry's option whose text starts with the text. */
    private String option(String entry, String text) {
        String select = find("(?s)data-name=\"" + entry + "\">.*?(<select.*?</select>)");
        Matcher m = Pattern.compile("<option value=\"(\\d+)\"[^>]*>" + Pattern.quote(text)).matcher(select);
        assertTrue(select, m.find());
        return m.group(1);
    }
}
