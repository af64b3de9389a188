package com.galtefen.commons.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTTP response helpers.
 */
public class HTTPUtils {

    /** Sets the headers that keep the browser and proxies from caching the response. */
    public static void setNoCacheResponseHeaders(HttpServletRequest request, HttpServletResponse response) {
        response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        response.setHeader("Pragma", "no-cache");
        response.setDateHeader("Expires", 0);
    }

    /**
     * The Content-Disposition header of a file sent to a browser: inline (shown in the page) or attachment
     * (saved), with the name in ASCII and, for the browsers that read it, in UTF-8 (RFC 6266).
     */
    public static String generateContentDispositionHeader(String browser, boolean inline, String fileName) {
        String ascii = fileName.replaceAll("[^\\x20-\\x7e]|[\"\\\\]", "_");
        String utf8 = URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
        return (inline ? "inline" : "attachment") + "; filename=\"" + ascii + "\""
                + ("ie".equals(browser) ? "" : "; filename*=UTF-8''" + utf8);
    }
}
