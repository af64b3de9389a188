/*
 * Runs a two-function script in a ScriptContext over a map-backed FormContext, checks that only
 * the functions are listed, and checks that a call returns the script's comparison as a Java
 * Boolean read from the current form values.
 */
package com.galtefen.vdp.ui.core.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtefen.commons.scripts.ScriptCode;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * J22: a mapping script reads the form and its functions are found and called; its false comes back as a
 * Boolean (the veto of a save).
 */
public class ScriptContextTest {

    @Test
    public void scriptReadsTheFormAndVetoes() {
        // The anonymous FormContext captures this map, so a later put changes what the script
        // reads without running exec again.
        final Map<String, Object> values = new HashMap<String, Object>();
        values.put("Quantity", 2000);
        ScriptContext script = new ScriptContext(new FormContext() {
            private static final long serialVersionUID = 1L;

            public Object get(String name) {
                return values.get(name);
            }

            // Both get overloads answer from the same map, and this one ignores finalContext.
            public Object get(String name, FormContext finalContext) {
                return values.get(name);
            }
        });
        // exec runs the top-level code once, which defines limit and both functions; later calls
        // reuse them.
        script.exec(ScriptCode.get(("var limit = 1000; function onBeforeSave(check) { return form.get('Quantity') <= limit; }"
                + " function onFieldChanged(field) { }").getBytes(StandardCharsets.UTF_8), -1));
        assertTrue(script.getFunctionNames().contains("onBeforeSave"));
        assertTrue(script.getFunctionNames().contains("onFieldChanged"));
        // limit is a top-level var and not a function, so it must be absent from the list.
        assertFalse(script.getFunctionNames().contains("limit"));
        // 2000 <= 1000 is false, so the call yields Boolean.FALSE; the script body never reads its
        // check argument.
        assertEquals(Boolean.FALSE, script.call("onBeforeSave", new Object[] { Boolean.TRUE }));
        values.put("Quantity", 10);
        // With Quantity now 10, 10 <= 1000 gives TRUE, and a null argument array is accepted.
        assertEquals(Boolean.TRUE, script.call("onBeforeSave", null));
    }
}
