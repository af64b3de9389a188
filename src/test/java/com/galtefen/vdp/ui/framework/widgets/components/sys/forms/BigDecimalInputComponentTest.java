/*
 * Unit tests of the number entry components. amount() builds a BigDecimalInputComponent for a
 * locale with mandatory, min 10, max 5000 and 2 decimals set before init. check() posts the typed
 * text, starts a new validation pass and returns the error text, or null when the value is valid.
 * Messages and number formats follow the locale given to FormPage.open.
 */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Locale;

import org.junit.Test;

import com.galtefen.vdp.ui.framework.document.AbstractField;

/** J28: typed numbers are read in the user's format, checked (number, mandatory, min, max, decimals) and stored as BigDecimal. */
public class BigDecimalInputComponentTest {

    private BigDecimalInputComponent amount(Locale locale, AbstractField field) {
        // FormPage.open runs before the component is created so that its parsing and messages use
        // this locale.
        FormPage.open(locale);
        BigDecimalInputComponent amount = new BigDecimalInputComponent();
        amount.addParameter("mandatory", "true");
        amount.addParameter("min", "10");
        amount.addParameter("max", "5000");
        amount.addParameter("decimals", "2");
        amount.init(field, null);
        return amount;
    }

    private String check(BigDecimalInputComponent amount, String typed) {
        FormPage.post(amount, typed);
        amount.inform(null); // a new pass of the document's validation (CoreDocument.validate)
        return amount.validate(true) ? null : amount.getErrorInfo();
    }

    @Test
    public void frenchAndEnglishEntriesAndTheirChecks() throws Exception {
        AbstractField field = new AbstractField();
        BigDecimalInputComponent amount = amount(Locale.FRENCH, field);
        // In French the space groups thousands and the comma marks decimals, so "1 234,5" is
        // stored as 1234.5.
        assertNull(check(amount, "1 234,5"));
        assertEquals(new BigDecimal("1234.5"), field.getValue());
        // The stored value is rendered back in the same French format.
        assertTrue(FormPage.html(amount.render()).contains("value=\"1 234,5\""));

        assertEquals("La valeur doit être un nombre.", check(amount, "12a"));
        // Text that is not a number leaves the previously stored value untouched.
        assertEquals(new BigDecimal("1234.5"), field.getValue());
        assertEquals("Une valeur est obligatoire.", check(amount, ""));
        // An empty entry clears the field to null and then fails the mandatory check.
        assertNull(field.getValue());
        assertEquals("La valeur doit être au moins 10.", check(amount, "5"));
        // The maximum in the message is formatted in French, grouped with a narrow no-break space
        // (U+202F).
        assertEquals("La valeur doit être au plus 5\u202f000.", check(amount, "6000"));
        // "1,234" is 1.234 in French: three decimals against the limit of 2.
        assertEquals("La valeur peut avoir au plus 2 décimales.", check(amount, "1,234"));

        AbstractField english = new AbstractField();
        BigDecimalInputComponent en = amount(Locale.ENGLISH, english);
        // In English the comma groups thousands and the period marks decimals.
        assertNull(check(en, "1,234.5"));
        assertEquals(new BigDecimal("1234.5"), english.getValue());

        // whole numbers: the integer mode of the decimal entry (Quantity) and the integer entry (Employees)
        en.addParameter("integerOnly", "true");
        // init runs again so the integerOnly parameter added after the first init takes effect.
        en.init(english, null);
        assertEquals("The value must be a whole number.", check(en, "3.5"));
        AbstractField employees = new AbstractField();
        IntegerInputComponent integer = new IntegerInputComponent();
        integer.init(employees, null);
        FormPage.post(integer, "3.5");
        assertFalse(integer.validate(true));
        assertEquals("The value must be a whole number.", integer.getErrorInfo());
        FormPage.post(integer, "1200");
        // assertEquals boxes 1200 to an Integer, so the integer entry must store an Integer.
        assertEquals(1200, employees.getValue());
        assertTrue(FormPage.html(integer.render()).contains("value=\"1200\""));
    }

    /** The decimals of a large or a tiny value are those of its plain digits. */
    @Test
    public void decimalsOfLargeAndTinyValues() throws Exception {
        BigDecimalInputComponent amount = amount(Locale.ENGLISH, new AbstractField());
        // 0.0000001 has 7 decimals in plain digits and is also below the minimum of 10; the
        // decimals message is the one returned.
        assertEquals("The value may have at most 2 decimals.", check(amount, "0.0000001"));
        // updateControl and updateValue are no-ops here, so only the base number component's
        // parsing and checks are exercised.
        NumberInputComponent decimal = new NumberInputComponent() {
            public void updateControl() {
            }

            public void updateValue() {
            }
        };
        decimal.addParameter("decimals", "2");
        decimal.init(new AbstractField(), null);
        // 12345678.9 has a single decimal in plain digits, within the limit of 2.
        FormPage.post(decimal, "12345678.9");
        assertTrue(decimal.getErrorInfo(), decimal.validate(true));
    }
}
