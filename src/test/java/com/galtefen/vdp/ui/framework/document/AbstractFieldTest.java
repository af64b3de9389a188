/*
 * Unit test of AbstractField without a server: it checks value storage and change tracking, then
 * the static option list. Listener calls are counted in one-element arrays because the anonymous
 * listeners can only capture effectively final locals. The list-change listener is added before
 * setList so the single list change can be counted.
 */
package com.galtefen.vdp.ui.framework.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.events.Event;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.components.listeners.EventListener;
import com.galtefen.vdp.ui.framework.widgets.list.Option;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * J24: a field keeps its value and tracks changes (collections copied, empty equals null, no-event sets),
 * and its static options give the text of the value and tell the list listeners.
 */
public class AbstractFieldTest {

    @Test
    public void valuesChangesAndOptions() {
        AbstractField field = new AbstractField(null, "colour");
        final int[] changes = { 0 };
        field.addChangeListener(new ChangeListener() {
            private static final long serialVersionUID = 1L;

            public void onChange(ChangeEvent event) {
                changes[0]++;
            }
        });
        List<String> chosen = new ArrayList<String>(Arrays.asList("r"));
        // Adding "g" to chosen after setValue leaves the field at ["r"], so the field keeps its
        // own copy of the collection.
        field.setValue(chosen);
        chosen.add("g");
        assertEquals(Arrays.asList("r"), field.getValue());
        assertTrue(field.hasChanged());
        // Setting an equal list fires no second change event, so the count stays at 1.
        field.setValue(Arrays.asList("r"));
        assertEquals(1, changes[0]);
        // A no-event set to null also clears the changed flag.
        field.setValueNoEvents(null);
        assertFalse(field.hasChanged());
        // An empty list counts as equal to the null value.
        assertTrue(field.equalsValue(new ArrayList<String>()));

        final int[] listChanges = { 0 };
        field.getOnListChangedEvent(true).addEventListener(new EventListener() {
            private static final long serialVersionUID = 1L;

            public void onEvent(Event event, Object sender) {
                listChanges[0]++;
            }
        });
        field.setList(Arrays.asList(new Option("r", "Red"), new Option("g", "Green")));
        // The value "g" is turned into its text "Green" through the option list just set.
        field.setValue("g");
        assertEquals("Green", field.getText());
        assertEquals("g", field.getKey());
        assertEquals("Red", field.getListProvider().getOptionFromKey("r").getText());
        assertEquals(1, listChanges[0]);
    }
}
