/*
 * Checks the radio group end to end inside a French-locale navigator from FormPage, bound to a
 * plain AbstractField. Rendering is asserted on the HTML from FormPage.html, a choice is posted
 * through FormPage.post, and reset, mandatory and invalid-value validation are read from the field
 * value and getErrorInfo.
 */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Locale;

import org.junit.Test;

import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.list.Option;

/** J26: the radio group renders its options, takes the chosen one, resets, flags an invalid selection, validates mandatory. */
public class RadioInputComponentTest {

    @Test
    public void choiceResetInvalidAndMandatory() throws Exception {
        FormPage.open(Locale.FRENCH);
        AbstractField field = new AbstractField();
        // Options are rendered by index, so posting "1" selects "Deux" and stores its key "b".
        RadioInputComponent radio = new RadioInputComponent(List.of(new Option("a", "Un"), new Option("b", "Deux"), new Option("c", "Trois")));
        radio.addParameter("allowReset", "true");
        radio.addParameter("mandatory", "true");
        // Parameters are added before init, which binds the component to the field.
        radio.init(field, null);

        String id = radio.getJavascriptId();
        String html = FormPage.html(radio.render());
        assertTrue(html, html.contains("Réinitialiser"));
        assertTrue(html, html.contains("<input type=\"radio\" name=\"" + id + "\" value=\"1\" id=\"" + id + "_label_1\""));
        assertTrue(html, html.contains("<label for=\"" + id + "_label_2\">Trois</label>"));

        // An empty value is posted ahead of the index, as the browser's form sends both.
        FormPage.post(radio, "", "1");
        assertEquals("b", field.getValue());
        assertTrue(FormPage.html(radio.render()).matches("(?s).*value=\"1\" id=\"" + id + "_label_1\"[^>]* checked=\"true\".*"));

        // Resetting clears the value, so validation with mandatory set fails with the French
        // required message.
        radio.getResetButton().fireActionEvent(new ActionEvent(radio.getResetButton(), 1));
        assertNull(field.getValue());
        assertFalse(radio.validate(true));
        assertEquals("Une valeur est obligatoire.", radio.getErrorInfo());

        // A value that is not among the options is shown as an invalid span and no radio inputs
        // are rendered.
        field.setValue("z");
        html = FormPage.html(radio.render());
        assertTrue(html, html.contains("<span class=\"vui-list-invalid-value\">z</span>") && !html.contains("type=\"radio\""));
        radio.inform(null); // a new pass of the document's validation (CoreDocument.validate)
        assertFalse(radio.validate(true));
        assertEquals("Sélection invalide.", radio.getErrorInfo());
        // clearSelection removes the invalid value from the field.
        radio.clearSelection();
        assertNull(field.getValue());
    }
}
