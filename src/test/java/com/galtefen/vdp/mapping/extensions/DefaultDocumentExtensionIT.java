package com.galtefen.vdp.mapping.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.runtime.services.SmtpSink;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.CustomSubFormController;

/** J22: the default extension on a Customer document: formulas, fragment shown/hidden and emptied, the script's save veto. */
@RunWith(Arquillian.class)
public class DefaultDocumentExtensionIT {

    private static final String T = "com.galtefen.vdp.ui.framework.widgets.components.sys.forms.TextInputComponent";

    @Deployment
    public static WebArchive deployment() {
        return Deployments.platform(DefaultDocumentExtensionIT.class, SmtpSink.class);
    }

    @Test
    public void changeChainAndVeto() throws Exception {
        ResourceDefinition customer = (ResourceDefinition) ProtocolURIHelper.getResource("uril://vdoc/resourcedefinition/Demo/Storage/Customer");
        Form form = new Form("DefaultDocumentExtensionIT", customer);
        form.setOriginalXml(("<form><field name=\"Name\" class=\"" + T + "\"/><field name=\"Employees\" class=\"" + T + "\"/>"
                + "<fragment id=\"big\" emptyFields=\"true\" formula=\"LEN(Name) &gt; 5\"><field name=\"Turnover\" class=\"" + T
                + "\" formula=\"LEN(Name) * 1000\"/></fragment></form>").getBytes(StandardCharsets.UTF_8));
        CoreDocument document = new CoreDocument();
        document.setContext("iResourceDefinition", customer);
        document.setContext("iForm", form);
        document.setLoading(true);
        document.getExtensionMap().addExtensionClass(DefaultDocumentExtension.class.getName());
        new CustomSubFormController().build(document, form);
        document.setLoading(false);
        assertTrue(document.afterLoad());
        assertTrue(document.getFragmentDependency().getFragmentById("big").isHidden());
        document.getFieldByName("Name").setValue("Acme Ltd");
        assertEquals(0, new BigDecimal(8000).compareTo((BigDecimal) document.getFieldByName("Turnover").getValue()));
        assertFalse(document.getFragmentDependency().getFragmentById("big").isHidden());
        document.getFieldByName("Employees").setValue(5000);
        assertFalse(document.saveToResource());
        document.getFieldByName("Employees").setValue(10);
        document.getFieldByName("Name").setValue("Acme");
        assertTrue(document.getFragmentDependency().getFragmentById("big").isHidden());
        try (SmtpSink sink = new SmtpSink()) {
            assertTrue(document.saveToResource());
        }
        assertNull(Resource.load(document.getResource().getId().toLong()).getValue("Turnover"));
    }
}
