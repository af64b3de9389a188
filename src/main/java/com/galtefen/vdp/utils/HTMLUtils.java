package com.galtefen.vdp.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Escaping of values written into HTML text, HTML attributes, JavaScript string literals and URL parameters. Null
 * gives an empty string.
 */
public class HTMLUtils {

    /** Encodes a URL parameter name or value (UTF-8, form encoding). */
    public static String URLParamEscape(String s) {
        return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Escapes the HTML special characters of a text: &amp; &lt; &gt; and the quotes. */
    public static String getHTMLString(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Escapes a value put between the double quotes of an HTML attribute. */
    public static String getHTMLAttrString(String s) {
        return getHTMLString(s);
    }

    /** A value as a JavaScript string literal, quotes included: 'text'. */
    public static String getJSParameter(String s) {
        return "'" + getJSString(s) + "'";
    }

    /** The strings as a JavaScript array literal: ['a','b']. */
    public static String getJSArray(java.util.List<String> values) {
        StringBuilder sb = new StringBuilder("[");
        for (String value : values) {
            sb.append(sb.length() > 1 ? "," : "").append('\'').append(getJSString(value)).append('\'');
        }
        return sb.append(']').toString();
    }

    /**
     * The map as a JavaScript object literal: {'key':'value',...}, in the map's order.
     *
     * @param escape whether the values are escaped (false: they are JavaScript already)
     */
    public static String getJSArrayFromMap(java.util.Map<String, String> map, boolean escape) {
        StringBuilder sb = new StringBuilder("{");
        for (java.util.Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(sb.length() > 1 ? "," : "").append('\'').append(getJSString(entry.getKey())).append("':")
                    .append(escape ? "'" + getJSString(entry.getValue()) + "'" : entry.getValue());
        }
        return sb.append('}').toString();
    }

    /** Escapes a value put between the quotes (single or double) of a JavaScript string literal. */
    public static String getJSString(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\\':
                sb.append("\\\\");
                break;
            case '\'':
                sb.append("\\'");
                break;
            case '"':
                sb.append("\\\"");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '<':
                // Keeps "</script>" inside a string from closing the script element.
                sb.append("\\x3C");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
