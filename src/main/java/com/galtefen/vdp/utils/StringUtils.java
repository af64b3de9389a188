/*
 * Helpers that give false, null, an empty string or an empty array for null input, so callers need
 * no null checks. The public char splitter and splitAndTrimNoRegEx both use the private literal
 * splitter: the first keeps every empty part, and the second trims each part before it filters.
 */
package com.galtefen.vdp.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * String helpers of the program. Null-safe; "NoRegEx" methods and replaceAll take their separators
 * and patterns literally, split takes a regular expression.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        // trim removes only characters up to U+0020, so a string of other whitespace, such as a
        // non-breaking space, is not blank.
        return s == null || s.trim().length() == 0;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean startsWith(String s, String prefix) {
        return s != null && prefix != null && s.startsWith(prefix);
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    public static String capitalize(String s) {
        // Only the first character changes: "abc" gives "Abc", and "aBC" gives "ABC".
        return isEmpty(s) ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** Replaces every occurrence of the literal {@code search} by {@code replacement}. */
    public static String replaceAll(String s, String search, String replacement) {
        // An empty search would make String.replace put the replacement between every pair of
        // characters ("ab" with "-" gives "-a-b-"), so the string comes back unchanged instead.
        if (s == null || isEmpty(search)) {
            return s;
        }
        // A null replacement deletes each occurrence.
        return s.replace(search, replacement == null ? "" : replacement);
    }

    /** Joins the values with the separator; null values count as empty strings. */
    public static String concat(String separator, String... values) {
        return values == null ? "" : concat(separator, Arrays.asList(values));
    }

    public static String concat(String separator, Collection<?> values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            boolean first = true;
            for (Object value : values) {
                // The separator goes before each value except the first, so "," with a, null, b
                // gives "a,,b".
                if (!first) {
                    sb.append(separator);
                }
                first = false;
                sb.append(value == null ? "" : value);
            }
        }
        return sb.toString();
    }

    public static String[] split(String s, String regex) {
        // String.split drops trailing empty parts: "a,b,," with "," gives [a, b].
        return s == null ? new String[0] : s.split(regex);
    }

    public static String[] split(String s, String regex, int limit) {
        return s == null ? new String[0] : s.split(regex, limit);
    }

    public static List<String> splitAsList(String s, String regex) {
        // The copy can grow, unlike the fixed-size list of Arrays.asList.
        return new ArrayList<>(Arrays.asList(split(s, regex)));
    }

    public static String[] splitNoRegEx(String s, char separator) {
        // Empty parts are kept: "a&&b" gives [a, "", b], and "" gives [""].
        return splitNoRegEx(s, String.valueOf(separator), true);
    }

    /** Splits on the literal separator and trims each part; empty parts are dropped unless kept. */
    public static String[] splitAndTrimNoRegEx(String s, String separator, boolean keepEmpty) {
        String[] parts = splitNoRegEx(s, separator, keepEmpty);
        List<String> result = new ArrayList<>();
        for (String part : parts) {
            part = part.trim();
            // When keepEmpty is false, parts that are empty only after trimming are dropped too: "
            // a , ,b" with "," gives [a, b].
            if (keepEmpty || part.length() > 0) {
                result.add(part);
            }
        }
        return result.toArray(new String[0]);
    }

    private static String[] splitNoRegEx(String s, String separator, boolean keepEmpty) {
        List<String> result = new ArrayList<>();
        if (s != null) {
            int start = 0;
            int index;
            while ((index = s.indexOf(separator, start)) >= 0) {
                result.add(s.substring(start, index));
                start = index + separator.length();
            }
            // The rest after the last separator is always added, so n separators give n+1 parts:
            // "a," gives [a, ""].
            result.add(s.substring(start));
        }
        if (!keepEmpty) {
            // Only parts of length zero are removed here; whitespace parts stay.
            result.removeIf(String::isEmpty);
        }
        return result.toArray(new String[0]);
    }
}
