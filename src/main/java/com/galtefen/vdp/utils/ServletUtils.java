package com.galtefen.vdp.utils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.galtefen.vdp.ui.framework.foundation.NavigateContext;

/**
 * Servlet helpers.
 */
public class ServletUtils {

    /**
     * Reads a query string ("class=C&amp;method=m&amp;object=o&amp;id=a+b", or a location hash such as
     * "#screen=12&amp;class=C&amp;...") into the navigation context's parameters (class, method and object set
     * its names). Names and values are URL-decoded (UTF-8).
     */
    public static void parseQueryString(String query, NavigateContext context) {
        for (String pair : StringUtils.splitNoRegEx(query, '&')) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            context.setParameter(name, value);
        }
    }
}
