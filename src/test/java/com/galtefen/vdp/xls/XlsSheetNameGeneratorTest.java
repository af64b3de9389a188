/*
 * Tests a sheet-name generator that joins a base name, an increment and a suffix, shortening the
 * name when needed, and refuses bad input with XlsSheetNameGenerationException.
 */
package com.galtefen.vdp.xls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.galtefen.vdp.xls.exception.XlsSheetNameGenerationException;

public class XlsSheetNameGeneratorTest {

    private final XlsSheetNameGenerator generator = new XlsSheetNameGenerator();

    @Test
    public void longNameIsCutAndJoinedWithIncrementAndSuffix() throws Exception {
        // The 16-character name keeps its first 12 characters, "PurchaseRequ", and then gets "7"
        // and the suffix.
        assertEquals("PurchaseRequ7#RESOURCES", generator.generateSheetName("PurchaseRequests", 7, "#RESOURCES"));
        assertEquals("Short12#X", generator.generateSheetName("Short", 12, "#X"));
    }

    @Test
    public void badInputThrows() {
        assertRefused(null, 1, "#S");
        assertRefused("Name", null, "#S");
        assertRefused("Name", 256, "#S");
        assertRefused("Name", 1, null);
        assertRefused("Name", 1, "#0123456789ABCDEF");
    }

    /**
     * Passes only when the generator throws XlsSheetNameGenerationException; a normal return fails
     * the test, and any other exception propagates.
     */
    private void assertRefused(String name, Integer increment, String suffix) {
        try {
            generator.generateSheetName(name, increment, suffix);
            fail("expected a refusal");
        } catch (XlsSheetNameGenerationException expected) {
            // refused
        }
    }
}
