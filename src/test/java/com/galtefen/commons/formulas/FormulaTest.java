/*
 * Checks that formulas read document fields through a test FormulaResource whose form context
 * serves values from a map, and that they compute numbers, text and booleans. It also checks that
 * division by zero and malformed text are reported as OperationFormulaException. Last, it checks
 * that FormulaTree follows a field change through formulas that read other formulas' results.
 */
package com.galtefen.commons.formulas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtefen.vdoc.core.exceptions.OperationFormulaException;
import com.galtefen.vdp.ui.core.document.FormContext;
import com.galtefen.vdp.workflow.classes.FormulaContext;
import com.galtefen.vdp.workflow.classes.FormulaResource;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Formulas of a form read the document's fields through the form context and compute; the tree finds the
 * formulas a field change triggers, also through a computed field.
 */
public class FormulaTest {

    /**
     * Builds a FormulaContext that registers the formContext key and answers it with a FormContext
     * backed by the given map. Any other name goes to the normal lookup, and a field absent from
     * the map reads as null.
     */
    private static FormulaResource resource(final Map<String, Object> fields) {
        FormulaContext context = new FormulaContext() {
            private static final long serialVersionUID = 1L;
            {
                addKey("formContext");
            }

            @Override
            public Object getObject(String name) {
                return "formContext".equals(name) ? new FormContext() {
                    private static final long serialVersionUID = 1L;

                    public Object get(String n) {
                        return fields.get(n);
                    }

                    public Object get(String n, FormContext finalContext) {
                        return fields.get(n);
                    }
                } : super.getObject(name);
            }
        };
        return new FormulaResource(context);
    }

    @Test
    public void computesFromFields() throws OperationFormulaException {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("price", 12.5);
        fields.put("quantity", 4L);
        fields.put("name", "Box");
        FormulaResource res = resource(fields);
        // 12.5 * 4 + 1 = 51. compareTo ignores the scale of the BigDecimal result, which equals
        // would not.
        assertEquals(0, new BigDecimal("51").compareTo((BigDecimal) new Formula("price * quantity + 1").execute(res)));
        // 50 >= 50 holds and name is not empty, so the first branch gives 'big Box'.
        assertEquals("big Box", new Formula("IF(price * quantity >= 50 && !ISEMPTY(name), 'big ' + name, 'small')").execute(res));
        assertEquals(Boolean.FALSE, new Formula("missing != null").execute(res));
        try {
            // price - 12.5 is zero, so the division must fail.
            new Formula("quantity / (price - 12.5)").execute(res);
            fail();
        } catch (OperationFormulaException e) {
            assertTrue(e.getMessage().contains("Division by zero"));
        }
        try {
            new Formula("FOO(1").execute(res);
            fail();
        } catch (OperationFormulaException e) {
            assertTrue(e.getMessage().contains("Bad formula"));
        }
    }

    @Test
    public void treeTriggersThroughComputedFields() {
        Map<String, Formula> formulas = new LinkedHashMap<String, Formula>();
        formulas.put("total", new Formula("price * quantity"));
        formulas.put("withTax", new Formula("total * 1.2"));
        formulas.put("details", new Formula("withTax > 100"));
        FormulaTree tree = new FormulaTree(formulas);
        // total and withTax count as trigger fields because later formulas read them.
        assertTrue(tree.getTriggerFields().containsAll(Arrays.asList("price", "quantity", "total", "withTax")));
        // Changing price reaches total directly, withTax through total and details through
        // withTax, in that order.
        assertEquals(Arrays.asList("total", "withTax", "details"), Arrays.asList(tree.getTriggeredFormula("price").toArray()));
    }
}
