/*
 * Opens the widgets/treeview screen as a signed-in client through WidgetPages and matches the
 * rendered HTML with regexes. The tree's id is read from its treeView div. The id must then appear
 * in the expand-all and collapse-all links, where its quotes are HTML-escaped as &quot;, and as
 * the check boxes' name. Most patterns use (?s) so .* can cross line breaks.
 */
package com.galtefen.vdp.ui.framework.widgets;

import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.container.test.api.RunAsClient;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.arquillian.test.api.ArquillianResource;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.Deployments;

/**
 * J7: the check box trees of screen widgets/treeview render nested nodes with check boxes, labels,
 * images, expand state and the expand-all / collapse-all buttons wired to the tree.
 */
@RunWith(Arquillian.class)
@RunAsClient
public class JavascriptTreeViewIT {

    @Deployment
    public static WebArchive d() {
        return Deployments.platform(JavascriptTreeViewIT.class);
    }

    @ArquillianResource
    URL base;

    @Test
    public void treeRendersNodesAndButtons() throws Exception {
        WidgetPages pages = new WidgetPages(base);
        String page = pages.open("widgets", "treeview");
        // find searches the last page WidgetPages fetched, so it must run after open.
        String tree = pages.find("<div class=\"treeView\" id=\"(\\w+)\">");
        assertTrue(page, page.contains("onclick=\"javascript:tvExpandAllNode(&quot;" + tree + "&quot;);\">Expand all</a>"));
        assertTrue(page, page.contains("onclick=\"javascript:tvCollapseAllNode(&quot;" + tree + "&quot;);\">Collapse all</a>"));
        // Directory (expanded, class image) > Sales (collapsed, tooltip) > Alice, Bob; Support (checked, URL image)
        assertTrue(page, page.matches("(?s).*<span class=\"treeNodeToggle treeNodeExpanded\" onclick=\"javascript:tvExpandCollapse\\(this\\)\">"
                + "</span><span class=\"treeNodeContent root\"><label class=\"vdp-checkbox\"><input type=\"checkbox\" name=\"" + tree
                + "\" id=\"(\\w+)\" value=\"\\1\" onclick=\"javascript:delegableClicked\\(this\\);\"><span class=\"treeRoot\"><img src=\"[^\"]*/images/transp.gif\" alt=\"\"></span>Directory</label>.*"));
        // A collapsed node's child list carries display:none, and its children use the T toggle
        // for a middle child and the L toggle for the last one.
        assertTrue(page, page.matches("(?s).*<span class=\"treeNodeToggle treeNodeCollapsed\"[^>]*></span><span class=\"treeNodeContent item\">.*"
                + "<span title=\"Sales department\">Sales</span></label></span><ul class=\"treeChildren treeNodeI\" style=\"display:none\">"
                + "<li class=\"treeNodeContainer\"><span class=\"treeNodeToggle treeNodeT\"></span>.*Alice.*treeNodeL.*Bob</label></span></li></ul>.*"));
        // This checked node gets its image as an inline background-image rather than an img tag.
        assertTrue(page, page.matches("(?s).*checked=\"true\" value=\"\\w+\" onclick=\"javascript:delegableClicked\\(this\\);\">"
                + "<span class=\"treeRoot\" style=\"background-image:url\\(images/transp.gif\\)\"></span>Support.*"));
        // This node's check box calls ezsAdminTvClicked and is followed by a template span and the
        // Header text.
        assertTrue(page, page.contains("onclick=\"javascript:ezsAdminTvClicked(this);\"></label>&nbsp;<span class=\"treeBlockTemplate\"></span>&nbsp;Header"));
    }
}
