package com.galtefen.vdp.ui.framework.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A signed-in browser session on the deployed war: opens screens and posts events through the page's
 * form fields.
 */
final class WidgetPages {

    private final URL base;
    private String page;

    WidgetPages(URL base) {
        this.base = base;
        CookieHandler.setDefault(new CookieManager());
    }

    /** Opens a screen (class/method) and returns the page. */
    String open(String screen, String method) throws IOException {
        return request("navigation?class=" + screen + "&method=" + method, null);
    }

    /** Posts the page's form as a click on the widget. */
    String click(String widgetId) throws IOException {
        return request("navigation", "SCOPEID=" + field("SCOPEID") + "&NID=" + field("NID") + "&TID=" + field("TID")
                + "&NMODE=EVENT&WID=" + widgetId);
    }

    /** The first group of the pattern in the page. */
    String find(String regex) {
        Matcher m = Pattern.compile(regex).matcher(page);
        assertTrue("not in the page: " + regex, m.find());
        return m.group(1);
    }

    private String field(String name) {
        return find("name=\"" + name + "\" value=\"([^\"]*)\"");
    }

    private String request(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base, path).openConnection();
        c.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString("sysadmin:Sysadmin1!".getBytes(StandardCharsets.UTF_8)));
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return page;
    }
}
