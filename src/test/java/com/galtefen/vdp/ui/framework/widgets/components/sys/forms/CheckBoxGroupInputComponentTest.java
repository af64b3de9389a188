/*
 * Unit test of CheckBoxGroupInputComponent with three options and select all, reset and mandatory
 * enabled. Rendering gives each check box its position (0, 1, 2) as its value instead of its key,
 * and escapes the labels for HTML. Posted positions map back to keys in the field. The select-all
 * and reset buttons are fired directly, and keys outside the options are shown and checked as
 * invalid, then cleared.
 */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Locale;

import org.junit.Test;

import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.list.Option;

/** J25: the check box group renders its options, takes the ticked ones, select all, reset, invalid selection, mandatory. */
public class CheckBoxGroupInputComponentTest {

    @Test
    public void ticksSelectAllResetInvalidAndMandatory() throws Exception {
        FormPage.open(Locale.ENGLISH);
        AbstractField field = new AbstractField();
        CheckBoxGroupInputComponent group = new CheckBoxGroupInputComponent(
                List.of(new Option("a", "Alpha"), new Option("b", "Beta & co"), new Option("c", "Gamma")));
        group.addParameter("allowSelectAll", "true");
        group.addParameter("allowReset", "true");
        group.addParameter("mandatory", "true");
        group.init(field, null);

        String id = group.getJavascriptId();
        String html = FormPage.html(group.render());
        // Beta, the second option, posts value 1, its position, and gets the id suffix _label_1.
        assertTrue(html, html.contains("<input type=\"checkbox\" name=\"" + id + "\" value=\"1\" id=\"" + id + "_label_1\""));
        // The & in the label is escaped as &amp;.
        assertTrue(html, html.contains("<label for=\"" + id + "_label_1\">Beta &amp; co</label>"));
        assertTrue(html, html.contains("value=\"2\" id=\"" + id + "_label_2\""));
        assertTrue(html, html.contains("Select all") && html.contains("Initialize"));

        FormPage.post(group, "", "0", "2");
        // The posted positions 0 and 2 map back to the keys a and c.
        assertEquals(List.of("a", "c"), field.getValue());
        // On re-render, the box at position 2 is checked, with the checked attribute after its
        // vdpSubmit onclick.
        assertTrue(FormPage.html(group.render()).matches("(?s).*value=\"2\" id=\"" + id + "_label_2\" onclick=\"vdpSubmit\\([^>]* checked=\"true\".*"));

        // Firing the button directly with an ActionEvent runs its listener with no page round
        // trip.
        group.getSelectAllButton().fireActionEvent(new ActionEvent(group.getSelectAllButton(), 1));
        assertEquals(List.of("a", "b", "c"), field.getValue());
        group.getResetButton().fireActionEvent(new ActionEvent(group.getResetButton(), 1));
        // Reset stores an empty list, and an empty list fails the mandatory check like a missing
        // value.
        assertEquals(List.of(), field.getValue());
        assertFalse(group.validate(true));
        assertEquals("A value is mandatory.", group.getErrorInfo());

        // "z" matches no option, so it is rendered in an invalid-value span.
        field.setValue(List.of("b", "z"));
        assertTrue(FormPage.html(group.render()).contains("<span class=\"vui-list-invalid-value\">z</span>"));
        assertFalse(group.validate(true));
        assertEquals("Invalid selection.", group.getErrorInfo());
        // Clearing the invalid selection drops only "z" and keeps the valid "b".
        group.clearInvalidSelection();
        assertEquals(List.of("b"), field.getValue());
        assertTrue(group.validate(true));
    }
}
