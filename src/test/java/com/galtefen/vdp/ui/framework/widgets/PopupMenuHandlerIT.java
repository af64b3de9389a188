/*
 * Opens the widgets/popupmenu screen through WidgetPages and checks the menu button's markup and
 * title. It then reads the copy item's widget id from the hidden menu and posts a click on it. The
 * page returned by the click must show the listener's text.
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

/** J6: the menu button of screen widgets/popupmenu renders with its title and menu; a menu item's click reaches its listener. */
@RunWith(Arquillian.class)
@RunAsClient
public class PopupMenuHandlerIT {

    @Deployment
    public static WebArchive d() {
        return Deployments.platform(PopupMenuHandlerIT.class);
    }

    @ArquillianResource
    URL base;

    @Test
    public void menuItemClickReachesListener() throws Exception {
        WidgetPages pages = new WidgetPages(base);
        String page = pages.open("widgets", "popupmenu");
        assertTrue(page, page.contains("class=\"popup-menu-handler handler-actions popup-menu-handler-single\""));
        assertTrue(page, page.contains("<span class=\"popup-menu-handler-title\">Actions</span>"));
        // The menu id is wrapped in single quotes escaped as &#39;.
        assertTrue(page, page.contains("onclick=\"vdpPopupMenuToggle(&#39;handler-actions-menu&#39;); return false;\""));
        // The page shows this text before any click, so the later text proves the click reached
        // the listener.
        assertTrue(page, page.contains("No item clicked"));
        // The lazy .*? keeps the match inside the first item, so the captured id is that of the
        // copy item after it.
        String copy = pages.find("<div class=\"popup-menu handler-actions-menu\" style=\"display:none\"><ul>"
                + "<li><a id=\"\\w+\" class=\"open\".*?</li><li><a id=\"(\\w+)\" class=\"copy\"[^>]*>copy</a></li>");
        // click posts the SCOPEID, NID and TID fields of the current page, with the copy item as
        // WID.
        page = pages.click(copy);
        assertTrue(page, page.contains("Clicked: copy"));
    }
}
