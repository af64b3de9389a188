package com.galtefen.vdp.ui.core.providers.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.BrowserTest;
import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.security.domain.Permission;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.view.classes.ViewHelper;
import com.galtefen.vdp.view.domain.CatalogView;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.views.query.Column;
import com.galtefen.vdp.views.query.Definition;

/**
 * J33 on the security page of the studio view sheet (view/edit): the sysadmin grants alice Read and the group
 * Managers (bob, carol) Change, grants carol and revokes her, saves; alice (Read only) gets the no-access message
 * (also when the page is refreshed),
 * bob (through his group) the grant form. Reset gives the view's defaults (a generic permission of type View on
 * ALL: alice Write); saved, alice reads the list without the grant form.
 */
@RunWith(Arquillian.class)
public class SecuritySheetIT extends BrowserTest {

    @Deployment
    public static WebArchive d() {
        return Deployments.platform(SecuritySheetIT.class);
    }

    private String viewId;

    @Test
    public void grantRevokeSaveReset() throws Exception {
        TransactionHelper.beginTransaction();
        Catalog catalog = (Catalog) ProtocolURIHelper.getResource("uril://vdoc/catalog/Demo/Processes");
        Definition definition = ViewHelper.createCatalogViewDefinition(catalog);
        Column column = new Column();
        column.setName("sys_Title");
        definition.getView().getColumn().add(column);
        View view = new CatalogView("J33_" + System.nanoTime(), catalog, ViewHelper.marshallView(definition), null);
        view.setLabel("en", "J33 view");
        view.save();
        Permission defaults = new Permission("ALL", ProtocolURIHelper.getResourceUri(VDocManagers.getDirectoryManager().getUserByLogin("alice")), View.class.getName(),
                20, 0, null, 0, null, null);
        defaults.save();
        TransactionHelper.commitTransaction();
        try {
            sheet(view);
        } finally {
            TransactionHelper.beginTransaction();
            defaults.delete();
            TransactionHelper.commitTransaction();
        }
    }

    private void sheet(View view) throws IOException {
        viewId = String.valueOf(view.getId().toLong());
        securityPage("sysadmin");
        grant("alice", 0);
        grant("Managers", 3);
        grant("carol", 2);
        assertTrue(page, page.matches("(?s).*alice</td><td class=\"type\"></td><td class=\"level\">Read.*Managers.*Change the permissions.*carol.*"));
        post(find("carol</td>.*?<a id=\"(\\w+)\" class=\"delete\""), "");
        assertTrue(page, !page.contains("carol"));
        post(find("<a id=\"(\\w+)\" class=\"vdp-button save\""), "");
        assertEquals("[Managers 40, alice 10]", stored(view));

        securityPage("alice");
        assertTrue(page, page.contains("You are not allowed to see the permissions of this object.") && !page.contains("Managers"));
        post(find("name=\"NID\" value=\"([^\"]*)\""), "&WVALUE=refresh");
        assertTrue(page, page.contains("You are not allowed to see the permissions of this object."));
        securityPage("bob");
        assertTrue(page, page.contains("Managers") && page.contains("securityAdd"));
        post(find("<a id=\"(\\w+)\" class=\"vdp-button securityReset\""), "");
        assertTrue(page, page.contains("Write") && !page.contains("Managers"));
        post(find("<a id=\"(\\w+)\" class=\"vdp-button save\""), "");
        assertEquals("[alice 20]", stored(view));
        securityPage("alice");
        assertTrue(page, page.contains("alice</td><td class=\"type\"></td><td class=\"level\">Write") && !page.contains("securityAdd"));
    }

    /** Adds a permission through the grant form: the subject and the index of the level. */
    private void grant(String subject, int level) throws IOException {
        post(find("<a id=\"(\\w+)\" class=\"vdp-button securityAdd\""), "&" + find("<input type=\"text\" name=\"(\\w+)\"") + "=" + subject + "&"
                + find("<input type=\"radio\" name=\"(\\w+)\"") + "=" + level);
    }

    /** The stored permissions of the view: subject label and level, sorted. */
    private String stored(View view) {
        java.util.List<String> permissions = new java.util.ArrayList<String>();
        for (Permission p : VDocManagers.getSecurityManager().getGenericPermissionsByObject(view.getProtocolURI())) {
            permissions.add(ProtocolURIHelper.getResourceLabel(ProtocolURIHelper.getResource(p.getSubjectUri()), "en") + " " + p.getPermissionLevel());
        }
        java.util.Collections.sort(permissions);
        return permissions.toString();
    }

    /** Opens the view's sheet as the user and shows its security tab. */
    private void securityPage(String login) throws IOException {
        user = login;
        cookie = null;
        request("navigation?class=view&method=edit&object=" + viewId, null);
        post(find("<a id=\"(\\w+)\" class=\"tab\"[^>]*data-sysname=\"security_tab\""), "");
    }
}
