/*
 * Builds a document from a form defined by inline XML on the Customer definition, then drives its
 * formulas, saves it and reloads it. The resource definition and the form are set in the
 * document's context before the controller turns the form into controls. After each change of
 * Name, the test calls executeFormula, which recomputes Turnover and the fragment's visibility.
 * saveToResource writes the values, so a second document built on the stored resource reads them
 * back.
 */
package com.galtefen.vdp.ui.core.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtefen.easysite.content.classes.CustomFormCache;
import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.runtime.services.SmtpSink;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J22/J23/J24 on the document model: a form built from its XML on the data file's Customer definition,
 * its formulas computing a field and showing a fragment from another field, the values saved to the
 * resource's row and read back by a document on the stored resource.
 */
@RunWith(Arquillian.class)
public class CoreDocumentIT {

    /**
     * Package prefix of the input component classes named in the form XML.
     */
    private static final String INPUTS = "com.galtefen.vdp.ui.framework.widgets.components.sys.forms.";

    @Deployment
    public static WebArchive deployment() {
        return Deployments.platform(CoreDocumentIT.class, SmtpSink.class);
    }

    @Test
    public void formulasFragmentsSaveAndReload() throws Exception {
        ResourceDefinition customer = (ResourceDefinition) ProtocolURIHelper.getResource("uril://vdoc/resourcedefinition/Demo/Storage/Customer");
        Form form = new Form("CoreDocumentIT", customer);
        // &gt; is escaped because the formula sits in an XML attribute. The fragment shows when
        // Name is longer than 5 characters, and Turnover is 1000 per character.
        form.setOriginalXml(("<form><field name=\"Name\" class=\"" + INPUTS + "TextInputComponent\" label=\"Name\" mandatory=\"true\"/>"
                + "<fragment id=\"big\" label=\"Big\" formula=\"LEN(Name) &gt; 5\">"
                + "<field name=\"Turnover\" class=\"" + INPUTS + "TextInputComponent\" label=\"Turnover\" formula=\"LEN(Name) * 1000\"/>"
                + "</fragment></form>").getBytes(StandardCharsets.UTF_8));
        CoreDocument document = new CoreDocument();
        document.setContext("iResourceDefinition", customer);
        document.setContext("iForm", form);
        new CustomSubFormController().build(document, form);
        assertTrue(document.hasControls());

        document.getFieldByName("Name").setValue("Acme Ltd");
        document.executeFormula(CustomFormCache.getCustomFormObject(form), document.getFormulaResource());
        // "Acme Ltd" has 8 characters, so Turnover is 8000 and the fragment shows. compareTo
        // ignores BigDecimal scale, whereas equals would not.
        assertEquals(0, new BigDecimal(8000).compareTo((BigDecimal) document.getFieldByName("Turnover").getValue()));
        assertFalse(document.getFragmentDependency().getFragmentById("big").isHidden());
        document.getFieldByName("Name").setValue("Acme");
        document.executeFormula(CustomFormCache.getCustomFormObject(form), document.getFormulaResource());
        // "Acme" has 4 characters, and 4 is not greater than 5, so the fragment hides; Turnover
        // becomes 4000, the value checked after the reload.
        assertTrue(document.getFragmentDependency().getFragmentById("big").isHidden());

        assertTrue(document.isModified());
        // Passes because the mandatory Name is set.
        assertTrue(document.validate(true));
        // Opened only around the save, the one step here that sends mail.
        try (SmtpSink sink = new SmtpSink()) {
            // a new customer's complementary mails are sent on its creation
            assertTrue(document.saveToResource());
        }
        // A successful save clears the modified flag.
        assertFalse(document.isModified());

        // A new document on the resource loaded by id shows that the values come from storage, not
        // from the first document.
        CoreDocument stored = new CoreDocument(Resource.load(document.getResource().getId().toLong()));
        assertEquals("Acme", stored.getFieldByName("Name").getValue());
        assertEquals(0, new BigDecimal(4000).compareTo((BigDecimal) stored.getFieldByName("Turnover").getValue()));
        // A document freshly loaded from storage starts unmodified.
        assertFalse(stored.isModified());
    }
}
