/*
 * Integration tests of DefaultDocumentExtension. changeChainAndVeto builds a CoreDocument by hand
 * from an inline form on the Customer definition with the extension registered. It follows each
 * field change through formula recomputation, fragment visibility and the result of saving.
 * purchaseScreen drives the Purchase creation page over HTTP instead, posting changed fields the
 * way the page does and reading the rendered HTML after each post. It then saves and checks the
 * stored workflow instance.
 */
package com.galtefen.vdp.mapping.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.BrowserTest;
import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.runtime.services.SmtpSink;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.CustomSubFormController;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

/**
 * J22: the default extension on a Customer document: formulas, fragment shown/hidden and emptied, the script's save veto;
 * on the data file's Purchase screen, as its page posts changes: the formula (with J17's iUser.login), fragment, load
 * and change mappings, cascading list.
 */
@RunWith(Arquillian.class)
public class DefaultDocumentExtensionIT extends BrowserTest {

    /**
     * Component class given to every field in the inline form XML.
     */
    private static final String T = "com.galtefen.vdp.ui.framework.widgets.components.sys.forms.TextInputComponent";

    @Deployment
    public static WebArchive deployment() {
        return Deployments.platform(DefaultDocumentExtensionIT.class, SmtpSink.class);
    }

    @Test
    public void changeChainAndVeto() throws Exception {
        ResourceDefinition customer = (ResourceDefinition) ProtocolURIHelper.getResource("uril://vdoc/resourcedefinition/Demo/Storage/Customer");
        Form form = new Form("DefaultDocumentExtensionIT", customer);
        // Inline form: fragment big holds Turnover, whose formula is 1000 times the length of
        // Name; the fragment's own formula shows it only when Name is longer than 5 characters,
        // and emptyFields asks for its fields to be emptied.
        form.setOriginalXml(("<form><field name=\"Name\" class=\"" + T + "\"/><field name=\"Employees\" class=\"" + T + "\"/>"
                + "<fragment id=\"big\" emptyFields=\"true\" formula=\"LEN(Name) &gt; 5\"><field name=\"Turnover\" class=\"" + T
                + "\" formula=\"LEN(Name) * 1000\"/></fragment></form>").getBytes(StandardCharsets.UTF_8));
        CoreDocument document = new CoreDocument();
        document.setContext("iResourceDefinition", customer);
        document.setContext("iForm", form);
        // Fields are built while the document is marked as loading; afterLoad runs only after the
        // flag is cleared.
        document.setLoading(true);
        // The extension is registered before the controller builds the fields from the form.
        document.getExtensionMap().addExtensionClass(DefaultDocumentExtension.class.getName());
        new CustomSubFormController().build(document, form);
        document.setLoading(false);
        assertTrue(document.afterLoad());
        // With Name still empty the fragment formula is false, so the fragment starts hidden.
        assertTrue(document.getFragmentDependency().getFragmentById("big").isHidden());
        document.getFieldByName("Name").setValue("Acme Ltd");
        // An 8-character name gives 8 * 1000 = 8000; compareTo is used so a difference in
        // BigDecimal scale does not fail the check.
        assertEquals(0, new BigDecimal(8000).compareTo((BigDecimal) document.getFieldByName("Turnover").getValue()));
        assertFalse(document.getFragmentDependency().getFragmentById("big").isHidden());
        document.getFieldByName("Employees").setValue(5000);
        // With Employees at 5000 the save is refused and returns false; once it is 10 below, the
        // save goes through.
        assertFalse(document.saveToResource());
        document.getFieldByName("Employees").setValue(10);
        document.getFieldByName("Name").setValue("Acme");
        // A 4-character name fails LEN(Name) > 5, so the fragment is hidden again.
        assertTrue(document.getFragmentDependency().getFragmentById("big").isHidden());
        try (SmtpSink sink = new SmtpSink()) {
            assertTrue(document.saveToResource());
        }
        // Turnover held 8000 earlier but is stored as null, since its fragment was hidden when the
        // save ran.
        assertNull(Resource.load(document.getResource().getId().toLong()).getValue("Turnover"));
    }

    @Test
    public void purchaseScreen() throws Exception {
        Workflow purchase = (Workflow) ProtocolURIHelper.getResource("uril://vdoc/workflow/Demo/Processes/Purchase/Purchase_1.0");
        request("navigation?class=treatment_class&method=create_treatment&object=" + purchase.getId().toLong(), null);
        // Generated field names for Quantity and the first priority radio are read from the page.
        String quantity = find("name=\"(\\w+)\"[^>]*sysname=\"Quantity\""), priority = find("<input type=\"radio\" name=\"(\\w+)\" value=\"1\"");
        // The role radio whose value 2 is labelled validators.
        String role = find("name=\"(\\w+)\" value=\"2\"[^>]*><label[^>]*>validators");
        // Initial render: priority option 1 is checked, the orders text has an empty quantity, no
        // urgent element exists, and the Quantity input submits itself through vdpSubmit.
        assertTrue(page, page.matches("(?s).*id=\"" + priority + "_label_1\"[^>]*checked.*") && page.contains("sysadmin orders </div>")
                && !page.contains("id=\"urgent\"") && page.contains("vdpSubmit(&#39;" + quantity + "&#39;"));
        // Posting quantity 7 with priority 2 re-renders the orders text with 7 and brings in the
        // urgent element.
        post(quantity, "&" + quantity + "=7&" + priority + "=2");
        assertTrue(page, page.contains("sysadmin orders 7</div>") && page.contains("id=\"urgent\""));
        // Choosing role 2 cascades into the Member list, whose ticked option is then read from the
        // new page.
        post(role, "&" + role + "=2");
        String member = find("name=\"(\\w+)\" value=\"1\"[^>]*><label[^>]*>bob");
        post(member, "&" + member + "=1");
        assertTrue(page, page.matches("(?s).*id=\"" + member + "_label_1\"[^>]*checked.*"));
        // the page posts Member's ticked option with the Role change
        post(role, "&" + role + "=0&" + member + "=1");
        // After switching the role to 0, Member offers a different set of users and the previously
        // ticked one is gone.
        assertTrue(page, page.contains(">carol</label>") && !page.contains(">bob</label>"));
        // The save button is posted with no extra fields.
        post(find("<a id=\"(\\w+)\" class=\"vdp-button save\""), "");
        List<WorkflowInstance> saved = VDPManagers.getWorkflowManager().getWorkflowInstances(purchase);
        WorkflowInstance last = saved.get(saved.size() - 1);
        assertEquals("approvers", last.getValue("Role"));
        // Role is stored as the text of option 0, and Member is empty because its ticked option
        // left the list.
        assertNull(last.getValue("Member"));
    }
}
