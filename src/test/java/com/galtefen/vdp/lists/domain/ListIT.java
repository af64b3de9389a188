/*
 * Integration tests for the List domain class, run inside a deployed platform through Arquillian.
 * The first test creates a customer and drives the Purchase creation page over HTTP with the
 * inherited request, find and post helpers. It reads each response through the page field and
 * checks that the saved workflow instance holds values mapped back from the posted option keys.
 * The second test builds a throwaway project with four lists of types 802, 803 and 804 and one
 * untyped list, commits them, and re-reads them in a new transaction to check values, labels and
 * per-type settings. It then round-trips each list through XML export and import into a second
 * catalog.
 */
package com.galtefen.vdp.lists.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.w3c.dom.Element;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.commons.xml.DomReader;
import com.galtefen.commons.xml.DomWriter;
import com.galtefen.platform.BrowserTest;
import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.io.ExportContext;
import com.galtefen.vdoc.core.io.ImportDefinitionContext;
import com.galtefen.vdoc.portal.list.PortalList;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IOptionList.IOption;
import com.galtefen.vdoc.storage.list.StorageList;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.lists.classes.BindNode;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.runtime.services.SmtpSink;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

/** J15: static values and labels per language; SQL, storage and portal list settings and binds; export then import. */
@RunWith(Arquillian.class)
public class ListIT extends BrowserTest {

    /**
     * Builds the archive Arquillian deploys; SmtpSink goes into it as well because the first test
     * opens one around its save.
     */
    @Deployment
    public static WebArchive deployment() {
        return Deployments.platform(ListIT.class, SmtpSink.class);
    }

    /** J15, J24 on the data file's Purchase form: Approver (SQL list Users) and Customer (storage list Customers) list their labels, store the keys. */
    @Test
    public void purchaseFieldsOfTheSqlAndStorageLists() throws Exception {
        // The customer is committed before the page is requested, so the separate HTTP request
        // that renders the storage list can see it.
        UserTransaction tx = InitialContext.doLookup("java:comp/UserTransaction");
        // A timestamped name keeps this run's customer distinct from earlier ones, so the customer
        // pattern below picks out only its option.
        String name = "ListIT " + System.currentTimeMillis();
        Resource customer = new Resource((ResourceDefinition) ProtocolURIHelper.getResource("uril://vdoc/resourcedefinition/Demo/Storage/Customer"));
        try (SmtpSink sink = new SmtpSink()) {
            tx.begin();
            customer.setValue("Name", name);
            customer.save();
            tx.commit();
        }
        Workflow purchase = (Workflow) ProtocolURIHelper.getResource("uril://vdoc/workflow/Demo/Processes/Purchase/Purchase_1.0");
        request("navigation?class=treatment_class&method=create_treatment&object=" + purchase.getId(), null);
        // Captures the field name of the select whose option map starts with keys i0, i1 and i2 in
        // that order; the pattern stops after i2, so users added later by other tests do not break
        // the match.
        String approver = find("vdpSimpleSelect\\('\\w+', '(\\w+)', '0', 0, \\{'i0':'alice','i1':'bob','i2':'carol'"); // other tests add users
        // Captures both the select's field name and the key (such as i7) of the option labelled
        // with this run's name; [^}]* keeps the search inside one option map.
        Matcher customers = Pattern.compile("vdpSimpleSelect\\('\\w+', '(\\w+)', '0', 0, \\{[^}]*'(i\\d+)':'" + name + "'").matcher(page);
        assertTrue(page, customers.find());
        // Field names are read from the page rather than fixed; the post chooses option i1 for the
        // approver, the matched customer key, quantity 1 and priority value 1, and targets the
        // save button's id.
        post(find("<a id=\"(\\w+)\" class=\"vdp-button save\""), "&" + approver + "=i1&" + customers.group(1) + "=" + customers.group(2) + "&"
                + find("name=\"(\\w+)\"[^>]*sysname=\"Quantity\"") + "=1&" + find("<input type=\"radio\" name=\"(\\w+)\" value=\"1\"") + "=1");
        assertTrue(page, page.contains("The document is saved."));
        // The last element of the returned list is taken as the instance this post just saved.
        java.util.List<WorkflowInstance> saved = VDPManagers.getWorkflowManager().getWorkflowInstances(purchase);
        // The posted key i1 is stored as the user login it labels, not as the key.
        assertEquals("bob", saved.get(saved.size() - 1).getValue("Approver"));
        // The customer field stores the resource id as a decimal string, for example id 42 is
        // stored as "42".
        assertEquals(String.valueOf(customer.getId().toLong()), saved.get(saved.size() - 1).getValue("Customer"));
    }

    /**
     * Everything is created in one committed transaction and checked in a second one, so the
     * assertions read persisted state rather than the objects built here.
     */
    @Test
    public void listsKeepTheirValuesSettingsAndSurviveExportImport() throws Exception {
        UserTransaction tx = InitialContext.doLookup("java:comp/UserTransaction");
        tx.begin();
        // nanoTime in the project name keeps repeated runs from colliding.
        Project project = new Project("P15_" + System.nanoTime());
        project.save();
        Catalog catalog = new Catalog("Store", 4, project);
        catalog.save();
        // The second catalog, Copy, is only the import target for the round trip below.
        Catalog other = new Catalog("Copy", 4, project);
        other.save();
        ResourceDefinition definition = new ResourceDefinition("Customers", catalog, false);
        definition.save();
        // Amount serves as the SQL list's bind parameter and as the storage list's display
        // property.
        Property amount = new Property("Amount", 3, definition);
        amount.save();

        List colors = new List("Colors", catalog);
        colors.setValues(new ArrayList<String>(Arrays.asList("red", "green")), "en", false);
        // The French label is set for red, then again for upper-case RED; the assertions expect
        // only red and green as values and rouge for red, so the second call must neither add a
        // value nor overwrite red's label.
        colors.setOption("red", "fr", "rouge");
        colors.setOption("RED", "fr", "ROUGE");
        // An English label on green must not reach French: green's French label is expected to
        // fall back to the value itself.
        colors.setOption("green", "en", "Green");
        colors.save();

        List external = new List("Customers", catalog);
        external.setType(802);
        // The SQL holds a CRLF and one ? placeholder; after reload it is expected as a single line
        // joined by one space, with Amount as the only bind.
        external.setExternalListConfig("select name\r\nfrom customers where amount > ?", Collections.singletonList(amount), "jdbc/crm");
        external.save();

        List storage = new List("Stored", catalog);
        storage.setType(803);
        StorageList setting = new StorageList();
        setting.setLeftTable(definition.getProtocolURI());
        setting.setPropDisplayUri(amount.getProtocolURI());
        StorageList.ConditionField condition = new StorageList.ConditionField();
        // A nested condition: the binds expected later are Amount and Code, so only the part of
        // data before ';' counts and inner fieldgroups are walked too.
        condition.setAny(DomReader.stdRead("<fieldgroup operator=\"and\"><field name=\"a\" data=\"Amount;x\"/><fieldgroup><field name=\"b\" data=\"Code\"/></fieldgroup></fieldgroup>".getBytes("UTF-8")).getDocumentElement());
        setting.setConditionField(condition);
        storage.setStorageList(setting);
        storage.save();

        List portal = new List("People", catalog);
        portal.setType(804);
        PortalList users = new PortalList();
        users.setType("uri://vdoc/user/");
        portal.setPortalList(users);
        portal.save();
        tx.commit();

        tx.begin();
        // Each list is resolved again from its protocol URI inside the new transaction.
        colors = (List) ProtocolURIHelper.getResource(colors.getProtocolURI());
        assertEquals(Arrays.asList("red", "green"), colors.getValues());
        assertEquals("rouge", colors.getValueLabel("red", "fr"));
        // With no English label for red, getValueLabel returns the value itself.
        assertEquals("red", colors.getValueLabel("red", "en"));
        assertEquals("green", colors.getValueLabel("green", "fr"));
        ArrayList<String> options = new ArrayList<String>();
        for (IOption option : colors.getOptions("fr")) {
            options.add(option.getValue() + "=" + option.getLabel());
        }
        // getOptions keeps the value order and pairs each value with its label for that language,
        // falling back to the value, as in green=green.
        assertEquals(Arrays.asList("red=rouge", "green=green"), options);

        external = (List) ProtocolURIHelper.getResource(external.getProtocolURI(true));
        assertEquals("select name from customers where amount > ?", external.getExternalListConfig().getSQLOrder());
        assertEquals("jdbc/crm", external.getExternalListConfig().getReference());
        assertEquals(amount.getProtocolURI(), external.getExternalListBinds().get(0).getProtocolURI());

        storage = (List) ProtocolURIHelper.getResource(storage.getProtocolURI());
        assertEquals(definition.getProtocolURI(), storage.getStorageList().getLeftTable());
        assertEquals(Arrays.asList("Amount", "Code"), storage.getStorageListBinds());
        List fresh = new List("Fresh", catalog);
        fresh.setType(803);
        assertTrue(fresh.getStorageListBinds().isEmpty()); // no setting yet, no binds

        // export, then import into another catalog
        ExportContext exportContext = new ExportContext();
        // One export context and one import context are shared across all four lists.
        ImportDefinitionContext importContext = new ImportDefinitionContext();
        for (List list : new List[] { colors, external, storage, portal }) {
            Element elem = DomHelper.newDocument().createElement("list");
            list.exportXMLAttributes(exportContext, elem);
            // Writing the element to bytes and parsing it back means the import sees only what
            // survives serialization, not the live DOM node.
            elem = DomReader.stdRead(DomWriter.stdWriteToBytes(elem, false)).getDocumentElement();
            // The copy starts with the placeholder name x in the other catalog; import must
            // overwrite its name and type, as the next asserts check.
            List copy = new List("x", other);
            // The copy is marked as importing before its attributes are read in.
            copy.setImporting(true);
            copy.importXMLAttributes(importContext, elem);
            // The copy is saved before onAfterImport runs, so that hook works on a persisted list.
            copy.save();
            copy.onAfterImport(importContext, elem);
            assertEquals(list.getName(), copy.getName());
            assertEquals(list.getType(), copy.getType());
            assertEquals(list.getValues(), copy.getValues());
            // Labels are compared only after reloading the copy, so they come from storage.
            copy = (List) ProtocolURIHelper.getResource(copy.getProtocolURI());
            for (String language : new String[] { "en", "fr" }) {
                assertEquals(list.getValueLabels(language), copy.getValueLabels(language));
            }
            if (list.getType() == 802) {
                assertEquals(list.getExternalListConfig().getSQLOrder(), copy.getExternalListConfig().getSQLOrder());
                BindNode bind = copy.getExternalListConfig().getBinds().get(0);
                // Even in another catalog, the bind is expected to point at the same Amount
                // property's URI.
                assertEquals(amount.getProtocolURI(), bind.getFieldId());
            }
            if (list.getType() == 804) {
                assertEquals("uri://vdoc/user/", copy.getPortalList().getType());
            }
            if (list.getType() == 803) {
                // The imported storage settings are expected in the getProtocolURI(true) form of
                // the original definition and property.
                assertEquals(definition.getProtocolURI(true), copy.getStorageList().getLeftTable());
                assertEquals(amount.getProtocolURI(true), copy.getStorageList().getPropDisplayUri());
                assertEquals(list.getStorageListBinds(), copy.getStorageListBinds());
            }
        }
        tx.commit();
    }
}
