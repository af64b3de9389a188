/*
 * Checks how SystemNameGenerator turns labels into system names and retries with numbered names
 * while a check rejects them. It also checks that the retries stop at a limit read from the cache,
 * and that names are validated for the three syntaxes.
 */
package com.galtefen.commons.utils.sysname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import com.galtefen.commons.cache.CacheHelper;

public class SystemNameGeneratorTest {

    /**
     * Removes the cached limit after each test, so the limit of 4 set below does not change the
     * other tests.
     */
    @After
    public void clearLimit() {
        CacheHelper.removeCacheObject(SystemNameGenerator.COM_VDOC_CONFIGURATION, SystemNameGenerator.COM_VDOC_SYSNAME_MAX);
    }

    @Test
    public void labelGivesCapitalizedNameWithoutAccents() {
        // Words are capitalized and joined, and spaces and dashes are dropped. Accents are
        // stripped, a leading digit gets an underscore, and a label with no usable character
        // becomes just an underscore.
        assertEquals("MyLabelX", SystemNameGenerator.generateSysName("my label-x"));
        assertEquals("EteChaud", SystemNameGenerator.generateSysName("été chaud"));
        assertEquals("_2ndStep", SystemNameGenerator.generateSysName("2nd step"));
        assertEquals("_", SystemNameGenerator.generateSysName("!!"));
    }

    @Test
    public void clashRetriesWithSuffixUpToTheCachedLimit() {
        Set<String> taken = new HashSet<>();
        taken.add("Step2");
        taken.add("Step2_2");
        // Step2 and Step2_2 are taken, so numbering starts at _2 and stops at the first free name.
        assertEquals("Step2_3", SystemNameGenerator.generateSysName("step 2", s -> !taken.contains(s)));
        // a valid, free label is kept as it is
        assertEquals("free_name", SystemNameGenerator.generateSysName("free_name", s -> !taken.contains(s)));

        CacheHelper.putCacheObject(SystemNameGenerator.COM_VDOC_CONFIGURATION, SystemNameGenerator.COM_VDOC_SYSNAME_MAX, 4);
        try {
            // The check never accepts, so the retries run up to the cached limit of 4, whose value
            // ends the exception message.
            SystemNameGenerator.generateSysName("Item", s -> false);
            fail("the limit must stop the retries");
        } catch (SystemLimitException expected) {
            assertTrue(expected.getMessage().endsWith(": 4"));
        }
    }

    @Test
    public void portalNameIsNormalizedAndNumbered() {
        Set<String> taken = new HashSet<>();
        taken.add("hello");
        taken.add("hello2");
        // The label is trimmed and lowercased. With hello and hello2 taken, the portal name takes
        // a bare number with no underscore, giving hello3.
        assertEquals("hello3", SystemNameGenerator.generatePortalSysName(" Hello ", s -> !taken.contains(s)));
        assertEquals("cafe-noir-", SystemNameGenerator.normalize("Café Noir!", true));
        // the label's own number is past the default limit of 20: the retries count from it
        assertEquals("step20", SystemNameGenerator.generatePortalSysName("step19", s -> !s.equals("step19")));
        assertEquals("item44", SystemNameGenerator.generatePortalSysName("item42", s -> !s.matches("item4[23]")));
    }

    @Test
    public void syntaxChecks() {
        assertTrue(SystemNameGenerator.checkSyntax("a1_b"));
        assertFalse(SystemNameGenerator.checkSyntax("1a"));
        assertFalse(SystemNameGenerator.checkSyntax("sys_x"));
        assertTrue(SystemNameGenerator.checkPortalSyntax("abc-1"));
        assertFalse(SystemNameGenerator.checkPortalSyntax("a@b"));
        assertTrue(SystemNameGenerator.checkEasySiteSyntax("a.b-c"));
        assertFalse(SystemNameGenerator.checkEasySiteSyntax(".ab"));
    }
}
