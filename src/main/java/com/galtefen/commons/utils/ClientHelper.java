package com.galtefen.commons.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Tells the client's browser from its user-agent header: "edge", "chrome", "firefox", "safari", "ie" or
 * "unknown".
 */
public class ClientHelper {

    private static final Pattern[] BROWSERS = { Pattern.compile("Edge?/(\\d+)"), Pattern.compile("Chrome/(\\d+)"),
            Pattern.compile("Firefox/(\\d+)"), Pattern.compile("Version/(\\d+)[^ ]* Safari/"), Pattern.compile("MSIE (\\d+)"),
            Pattern.compile("Trident/.*rv:(\\d+)") };

    private static final String[] NAMES = { "edge", "chrome", "firefox", "safari", "ie", "ie" };

    private static int find(String userAgent) {
        for (int i = 0; userAgent != null && i < BROWSERS.length; i++) {
            if (BROWSERS[i].matcher(userAgent).find()) {
                return i;
            }
        }
        return -1;
    }

    public static String getBrowser(String userAgent) {
        int i = find(userAgent);
        return i < 0 ? "unknown" : NAMES[i];
    }

    public static String getBrowser(HttpServletRequest request) {
        return getBrowser(request.getHeader("user-agent"));
    }

    /** The browser's major version, or "" when unknown. */
    public static String getBrowserVersion(String userAgent) {
        int i = find(userAgent);
        if (i < 0) {
            return "";
        }
        Matcher matcher = BROWSERS[i].matcher(userAgent);
        matcher.find();
        return matcher.group(1);
    }

    /** Internet Explorer 10 or later (the versions that upload through the File API). */
    public static boolean isModernIE(String userAgent) {
        return "ie".equals(getBrowser(userAgent)) && Integer.parseInt(getBrowserVersion(userAgent)) >= 10;
    }
}
