package org.apache.turbine.util;

/**
 * Stand-in for Turbine's former org.apache.turbine.util.StringUtils (gone from turbine 2.3.3, the Turbine
 * Maven Central serves): the one member the program calls.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** Whether the two strings are equal, both null included. */
    public static boolean equals(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }
}
