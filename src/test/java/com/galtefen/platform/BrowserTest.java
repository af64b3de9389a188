package com.galtefen.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jboss.arquillian.test.api.ArquillianResource;

/**
 * Base of the tests that use the deployed program as a browser does: one signed-in user's session (its cookie), the
 * last page, and clicks posted as the navigator's events with the page's NID and TID.
 */
public abstract class BrowserTest {

    @ArquillianResource
    protected URL base;

    /** The user signed in (sysadmin / Sysadmin1!, the others with Secret1!). */
    protected String user = "sysadmin";

    /** The session's cookie; null starts a new session. */
    protected String cookie;

    /** The last page, and its bytes. */
    protected String page;

    protected byte[] bytes;

    /** The first group of the regex in the page (the test fails when the page does not hold it). */
    protected String find(String regex) {
        Matcher m = Pattern.compile(regex).matcher(page);
        assertTrue("not in the page: " + regex + "\n" + page, m.find());
        return m.group(1);
    }

    /** Posts the page's form as a click on the widget, with the fields' values. */
    protected void post(String widgetId, String values) throws IOException {
        request("navigation", "NID=" + find("name=\"NID\" value=\"([^\"]*)\"") + "&TID=" + find("name=\"TID\" value=\"([^\"]*)\"")
                + "&NMODE=EVENT&WID=" + widgetId + values);
    }

    /** Gets the path (form null) or posts the form to it, in the session; the answer must be 200. */
    protected void request(String path, String form) throws IOException {
        // the session's cookie only, not one a cookie handler keeps for the whole JVM
        CookieHandler.setDefault(null);
        HttpURLConnection c = (HttpURLConnection) new URL(base, path).openConnection();
        String password = "sysadmin".equals(user) ? "Sysadmin1!" : "Secret1!";
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            bytes = in.readAllBytes();
            page = new String(bytes, StandardCharsets.UTF_8);
        }
        if (c.getHeaderField("Set-Cookie") != null) {
            cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        }
        assertEquals(page, 200, c.getResponseCode());
    }
}
