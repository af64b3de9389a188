/*
 * Unit tests of AutocompleteListInputComponent outside the server. FormPage.open sets up a
 * Navigator for a locale, init binds the component to an AbstractField, and FormPage.html turns
 * render output into HTML. Scripts are read from the root navigator. In the first test, options
 * reach the page under keys i0, i1 by position, and posted keys map back to option keys. Each test
 * moves one component through several modes, so the order of steps matters.
 */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.ui.framework.widgets.list.OptionGroup;

/**
 * J27: the type-ahead list renders its options, takes the chosen key, browse-only and read-only modes, validation.
 */
public class AutocompleteListInputComponentTest {

    @Test
    public void optionsChoiceModesAndValidation() throws Exception {
        Navigator navigator = FormPage.open(Locale.ENGLISH);
        AbstractField field = new AbstractField();
        // Option keys are Longs, so field values are compared with 2L rather than 2.
        AutocompleteListInputComponent list = new AutocompleteListInputComponent(List.of(new Option(1L, "Paris"), new Option(2L, "Lyon")));
        list.addParameter("mandatory", "true");
        list.init(field, null);

        String html = FormPage.html(list.render());
        String script = String.join("\n", navigator.getRootNavigator().getScripts());
        String widget = list.getUserId();
        assertTrue(html, html.contains("<input type=\"hidden\" name=\"" + widget + "\" id=\"" + widget + "\" value=\"\""));
        // The script gets the map from position keys to labels: i0 is Paris and i1 is Lyon.
        assertTrue(script, script.contains("{'i0':'Paris','i1':'Lyon'}, null, null"));

        list.receiveStringParameter(0, widget, "i1");
        list.handleParams(navigator);
        navigator.doEvents();
        // The value is checked only after doEvents: the posted i1, the second option, becomes key
        // 2L.
        assertEquals(2L, field.getValue());
        FormPage.html(list.render());
        // After the choice, a re-render's script carries i1 as the selected key.
        assertTrue(String.join("\n", navigator.getRootNavigator().getScripts()).contains("'i1'"));

        // Posting an empty value clears the field to null.
        list.handleParams(navigator, new String[] { "" });
        assertNull(field.getValue());
        // The mandatory parameter set before init makes the empty value fail.
        assertFalse(list.validate(true));
        assertEquals("A value is mandatory.", list.getErrorInfo());

        field.setValue(9L);
        // A value that matches no option is rendered as text in an invalid-value span.
        assertTrue(FormPage.html(list.render()).contains("<span class=\"vui-list-invalid-value\">9</span>"));
        list.inform(null); // a new pass of the document's validation (CoreDocument.validate)
        assertFalse(list.validate(true));
        assertEquals("Invalid selection.", list.getErrorInfo());

        field.setValue(1L);
        list.setAjax(true);
        list.setPredictive(false);
        // a selector whose view (a file list) gives no tooltips
        SelectorInputComponent selector = new SelectorInputComponent();
        // The selector is built from a field element whose selector names the file view provider.
        selector.init(DomReader.stdRead("<field><selector provider=\"com.galtefen.vdp.ui.core.providers.views.FileViewProvider\"/></field>").getDocumentElement());
        list.setSelectorInputComponent(selector);
        list.setUrlOpenSelector("javascript:open();");
        html = FormPage.html(list.render());
        // With the value back at 1L, the selected item shows Paris and posts the position key i0.
        assertTrue(html, html.contains("class=\"vui-selected-item\"") && html.contains(">Paris</span>") && html.contains("value=\"i0\""));

        list.setEditable(false);
        // Once not editable, the component renders only the chosen option's label.
        assertEquals("Paris", FormPage.html(list.render()));
    }

    /** An option of a group chosen: the page posts it back unchanged (type-ahead, browse-only with no selector, mobile), it stays chosen. */
    @Test
    public void groupedChoiceKept() throws Exception {
        Navigator navigator = FormPage.open(Locale.ENGLISH);
        AbstractField field = new AbstractField();
        AutocompleteListInputComponent list = new AutocompleteListInputComponent(
                List.of(new Option(1L, "Paris"), new OptionGroup("South", List.of(new Option(2L, "Nice")))));
        list.init(field, null);
        field.setValue(2L);
        // The first pass is type-ahead without ajax, and the second is browse-only with ajax and
        // no selector.
        for (boolean predictive : new boolean[] { true, false }) {
            list.setPredictive(predictive);
            list.setAjax(!predictive);
            String html = FormPage.html(list.render());
            // The hidden input's rendered value is posted back unchanged, whatever form it takes
            // for a grouped option, and must still resolve to key 2L.
            Matcher hidden = Pattern.compile("name=\"" + list.getUserId() + "\"[^>]* value=\"([^\"]*)\"").matcher(html);
            assertTrue(html, hidden.find());
            list.handleParams(navigator, new String[] { hidden.group(1) });
            assertEquals(2L, list.getSelectedKey());
        }

        navigator.getRootNavigator().setContainerType(9); // a mobile page
        list.setResetType(ResetTypeComponent.NEVER);
        // With reset type NEVER, rendering the mobile page leaves the chosen key in place.
        FormPage.html(list.renderMobile());
        assertEquals(2L, list.getSelectedKey());
        list.clearOptions(); // a list with no options yet
        list.clearSelection();
        // With no options and no selection, a mobile render leaves no key chosen.
        FormPage.html(list.renderMobile());
        assertNull(list.getSelectedKey());
    }
}
