/*
 * Creates five Purchase documents with quantities q+1 to q+5, prices 10 or 20 and alternating
 * priorities, gives alice read permission on the first two, and saves two views whose filters use
 * the bounds q and q+10. It then drives the view screens over HTTP as sysadmin, alice and bob.
 * Each user keeps a separate session because the cookie is swapped in and out of the cookies map
 * by the private request and click overloads. Assertions read the last loaded page, so each check
 * depends on the call just before it. They cover order, paging, search, element counts, group
 * counts matched against a direct SQL query, and the exported workbook.
 */
package com.galtefen.vdp.ui.core.providers.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import com.galtefen.platform.BrowserTest;
import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.security.domain.Permission;
import com.galtefen.vdp.activity.domain.ManualTaskInstance;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.view.domain.WorkflowContainerView;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

/**
 * J31: a view of the data file's Purchase process, opened from the process's views (WorkflowContainer/views), lists
 * its secured documents in its columns, within its filter, sorted both ways by a header click, 2 then 10 per page,
 * next page, searched, counted and grouped by price as the database holds them; alice sees the two she may read,
 * bob (no permission) none.
 */
@RunWith(Arquillian.class)
public class ViewScreenIT extends BrowserTest {

    @Deployment
    public static WebArchive deployment() {
        // The archive is built for this test class alone.
        return Deployments.platform(ViewScreenIT.class);
    }

    /**
     * Session cookie per login; BrowserTest's single cookie field is loaded from here before each
     * call and saved back after it.
     */
    private final Map<String, String> cookies = new HashMap<String, String>();

    @Test
    public void documentsOfAView() throws Exception {
        Workflow purchase = (Workflow) ProtocolURIHelper.getResource("uril://vdoc/workflow/Demo/Processes/Purchase/Purchase_1.0");
        // Steps of 10 keep runs in different seconds apart: at second 123, q is 1001230, the
        // documents are 1001231 to 1001235, and the next second's q is 1001240. The largest q,
        // 10999990, fits in an int.
        int q = 1000000 + (int) (System.currentTimeMillis() / 1000 % 1000000) * 10;
        UserTransaction tx = InitialContext.doLookup("java:comp/UserTransaction");
        tx.begin();
        // For i = 1..5, prices are 10, 10, 20, 20, 20, so the price groups are 10: 2 and 20: 3.
        // Priorities are normal for odd i (q+1, q+3, q+5) and high for even i.
        for (int i = 1; i <= 5; i++) {
            WorkflowInstance document = new WorkflowInstance(purchase, User.getUser("sysadmin"));
            document.getResource().setValue("Quantity", q + i);
            document.getResource().setValue("Price", new BigDecimal(i <= 2 ? 10 : 20));
            document.getResource().setValue("Priority", i % 2 == 1 ? "normal" : "high");
            document.getEntity().setSecurityId((long) q + i);
            // onBeforeSave is called directly and must come before saveNoEvents. A manual task of
            // the workflow's first manual task is then created for the saved document.
            document.onBeforeSave(null);
            document.saveNoEvents();
            ManualTaskInstance.create(document, purchase.getFirstManualTask());
            // Only q+1 and q+2 get alice's permission, which is why she later sees exactly two
            // lines and bob, with none, sees zero.
            if (i <= 2) {
                new Permission(document.getProtocolURI(), ProtocolURIHelper.getResourceUri(User.getUser("alice")), null, 20, 0, null, 0, null, null).save(null);
            }
        }
        // Sorted ascending on Quantity with 2 items per page, counted, grouped by Price and
        // searchable on Quantity, so the first page shows q+1 and q+2.
        String xml = "<definition clazz=\"com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance\"><view sortBy=\"Quantity\" sortAscending=\"true\" itemsPerPage=\"2\""
                + " countElements=\"true\" groupBy=\"Price\" globalFilterColumns=\"Quantity\"><column name=\"Quantity\"/><column name=\"Price\"/></view><filters><fieldgroup>"
                + "<field name=\"Quantity\" operator=\"3\" value=\"" + q + "\"/><field name=\"Quantity\" operator=\"5\" value=\"" + (q + 10) + "\"/></fieldgroup></filters></definition>";
        WorkflowContainerView view = new WorkflowContainerView("vs" + q, purchase.getWorkflowContainer(), xml.getBytes(StandardCharsets.UTF_8), null, false);
        view.save();
        // a list column and a task date in a filter, a view without global filter columns (as the view sheet writes it)
        xml = "<definition><view sortBy=\"Quantity\"><column name=\"Quantity\"/><column name=\"Priority\"/></view><filters><fieldgroup><field name=\"Quantity\" operator=\"3\" value=\"" + q
                + "\"/><field name=\"Quantity\" operator=\"5\" value=\"" + (q + 10) + "\"/><field name=\"Priority\" operator=\"1\" value=\"normal\"/><field name=\"dyn_CreationDate.Year\" operator=\"1\" value=\""
                + Calendar.getInstance().get(Calendar.YEAR) + "\"/></fieldgroup></filters></definition>";
        WorkflowContainerView normal = new WorkflowContainerView("vn" + q, purchase.getWorkflowContainer(), xml.getBytes(StandardCharsets.UTF_8), null, false);
        normal.save();
        // The commit must come before any request, because the HTTP calls read what was stored.
        tx.commit();

        // The view is opened from the process's views list by clicking its name link, not through
        // its preview URL.
        request("sysadmin", "navigation?class=WorkflowContainer&method=views&object=" + purchase.getWorkflowContainer().getId().toLong(), null);
        click("sysadmin", "<a id=\"(\\w+)\" class=\"open\"[^>]*>vs" + q + "</a>", "");
        assertEquals(page, Arrays.asList(q + 1, q + 2), quantities());
        assertTrue(page, page.contains("5 elements"));
        Catalog catalog = purchase.getCatalog();
        // Real column and table names come from the catalog so the SQL reads the same rows the
        // view filters. It uses quantity > q and < q+10, which covers all five documents.
        String price = catalog.getPropertiesMap().get("Price").getDataColumnName();
        String quantity = catalog.getPropertiesMap().get("Quantity").getDataColumnName();
        try (Connection cnx = SQL.getConnection(); PreparedStatement ps = cnx.prepareStatement("SELECT " + price + ", COUNT(*) FROM " + catalog.getDataTableName()
                + " WHERE " + quantity + " > ? AND " + quantity + " < ? GROUP BY " + price)) {
            ps.setInt(1, q);
            ps.setInt(2, q + 10);
            try (ResultSet rs = ps.executeQuery()) {
                // Exactly two rows are read. stripTrailingZeros plus toPlainString turn a stored
                // price such as 10.00 into "10", so the page must contain ">10: 2</li>" and ">20:
                // 3</li>".
                for (int groups = 0; groups < 2; groups++) {
                    assertTrue(rs.next());
                    assertTrue(page, page.contains(">" + rs.getBigDecimal(1).stripTrailingZeros().toPlainString() + ": " + rs.getInt(2) + "</li>"));
                }
            }
        }
        // A header click on the ascending sort reverses it, giving q+5, q+4. The Next link then
        // moves to the second page, q+3 and q+2.
        click("sysadmin", "<a id=\"(\\w+)\" class=\"sort\"[^>]*data-sysname=\"Quantity\"", "");
        assertEquals(page, Arrays.asList(q + 5, q + 4), quantities());
        click("sysadmin", "<a id=\"(\\w+)\" class=\"next\"", "");
        assertEquals(page, Arrays.asList(q + 3, q + 2), quantities());
        // Ten per page fits all five lines, so no next link is rendered.
        click("sysadmin", "<a id=\"(\\w+)\" class=\"rows\"[^>]*data-sysname=\"10\"", "");
        assertEquals(page, Arrays.asList(q + 5, q + 4, q + 3, q + 2, q + 1), quantities());
        assertTrue(page, !page.contains("class=\"next\""));
        // The search text q+3 is posted in the search input, whose name is read from the page. It
        // leaves one line and a count of 1.
        click("sysadmin", "<a id=\"(\\w+)\" class=\"search\"", "&" + find("<input type=\"text\" name=\"(\\w+)\" class=\"vdp-view-search\"") + "=" + (q + 3));
        assertEquals(page, Arrays.asList(q + 3), quantities());
        assertTrue(page, page.contains("1 elements"));
        // the export: a workbook of the searched lines, a column a view's column
        click("sysadmin", "<a id=\"(\\w+)\" class=\"export\"", "");
        // The export keeps the search, so the sheet, named after the view, has a header row and
        // one data row: q+3 and price 20.
        Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(bytes)).getSheet("vs" + q);
        assertEquals("Quantity|Price", sheet.getCell(0, 0).getContents() + "|" + sheet.getCell(1, 0).getContents());
        assertEquals(q + 3, ((NumberCell) sheet.getCell(0, 1)).getValue(), 0);
        assertEquals(20, ((NumberCell) sheet.getCell(1, 1)).getValue(), 0);
        assertEquals(2, sheet.getRows());

        // The second view is previewed by id. Its Priority value is shown as "Normal", and
        // searching "Norm" still returns all three lines.
        request("sysadmin", "navigation?class=WorkflowContainerviews&method=preview&object=" + normal.getId().toLong(), null);
        assertEquals(page, Arrays.asList(q + 1, q + 3, q + 5), quantities());
        assertTrue(page, page.contains("<td class=\"Priority\">Normal</td>") && !page.contains(">High<"));
        click("sysadmin", "<a id=\"(\\w+)\" class=\"search\"", "&" + find("<input type=\"text\" name=\"(\\w+)\" class=\"vdp-view-search\"") + "=Norm");
        assertEquals(page, Arrays.asList(q + 1, q + 3, q + 5), quantities());

        String results = "navigation?class=WorkflowContainerviews&method=preview&object=" + view.getId().toLong();
        // alice and bob each start a fresh session, since their cookies are not yet in the map.
        request("alice", results, null);
        assertEquals(page, Arrays.asList(q + 1, q + 2), quantities());
        assertTrue(page, page.contains("2 elements"));
        request("bob", results, null);
        assertEquals(page, Arrays.asList(), quantities());
        assertTrue(page, page.contains("0 elements"));
    }

    /** The Quantity column of the page's lines. */
    private List<Integer> quantities() {
        // The page's Quantity cells are collected in page order; the list is empty when the page
        // has none.
        List<Integer> values = new ArrayList<Integer>();
        Matcher m = Pattern.compile("<td class=\"Quantity\">(\\d+)</td>").matcher(page);
        while (m.find()) {
            values.add(Integer.valueOf(m.group(1)));
        }
        return values;
    }

    /** Posts the page's form as the user's click on the widget the regex finds, with the fields' values. */
    private void click(String user, String regex, String values) throws IOException {
        // The user's stored cookie, or null on first use, is set before posting. The cookie after
        // the post is stored back so the next call continues the same session.
        this.user = user;
        cookie = cookies.get(user);
        post(find(regex), values);
        cookies.put(user, cookie);
    }

    /** The request in the user's session. */
    private void request(String user, String path, String form) throws IOException {
        // Same session swap as click, but for a direct request to a path.
        this.user = user;
        cookie = cookies.get(user);
        request(path, form);
        cookies.put(user, cookie);
    }
}
