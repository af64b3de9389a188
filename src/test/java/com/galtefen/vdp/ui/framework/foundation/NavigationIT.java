/*
 * Black-box tests of the navigation servlet over java.net.http. Every request sends Basic
 * credentials for the sysadmin account and shares cookies through this instance's CookieManager.
 * Pages are parsed with regexes for the navigator id (NID), TID and the history hash passed to
 * vdpInit, and event() sends an EVENT aimed at the navigator itself. The deployment replaces
 * CustomResources.properties with a 1 s navigator ping timeout, and j4 and j5 depend on that short
 * timeout.
 */
package com.galtefen.vdp.ui.framework.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.container.test.api.RunAsClient;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.arquillian.test.api.ArquillianResource;
import org.jboss.shrinkwrap.api.asset.StringAsset;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.Deployments;

/** J1-J5 over HTTP as a signed-in browser, with a navigator ping timeout of 1 s. */
@RunWith(Arquillian.class)
@RunAsClient
public class NavigationIT {

    @Deployment
    public static WebArchive deployment() {
        WebArchive war = Deployments.platform();
        // The platform's own properties file is removed, so the war carries only the one-line
        // replacement added next.
        war.delete("/WEB-INF/conf/CustomResources.properties");
        return war.addAsWebInfResource(new StringAsset("com.vdoc.navigator.ping.timeout=1\n"), "conf/CustomResources.properties");
    }

    @ArquillianResource
    URL base;

    /**
     * JUnit 4 creates a new test instance for each method, so each test starts with an empty
     * cookie store.
     */
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    private HttpResponse<String> get(String query) throws Exception {
        String auth = Base64.getEncoder().encodeToString("sysadmin:Sysadmin1!".getBytes(StandardCharsets.UTF_8));
        return client.send(HttpRequest.newBuilder(URI.create(base + "navigation" + query)).header("Authorization", "Basic " + auth)
                .build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Fails the test with the regex as the message when nothing matches; otherwise returns the
     * first capture group.
     */
    private static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(regex, m.find());
        return m.group(1);
    }

    private static String nid(String page) {
        return find("name=\"NID\" value=\"([^\"]+)\"", page);
    }

    private static String tid(String page) {
        return find("name=\"TID\" value=\"([^\"]+)\"", page);
    }

    private static String hash(String page) {
        // The hash is the third quoted argument of the page's vdpInit call.
        return find("vdpInit\\('[^']*', '[^']*', '([^']*)'\\)", page);
    }

    private HttpResponse<String> event(String page, String wvalue, String extra) throws Exception {
        String nid = nid(page);
        // WID is set to the navigator's id, so the event targets the navigator. extra is appended
        // as given, so callers pass it already encoded and starting with '&'.
        return get("?NID=" + nid + "&TID=" + tid(page) + "&NMODE=EVENT&WID=" + nid + "&WVALUE=" + wvalue + extra);
    }

    @Test
    public void j1StartPageAndOneNavigatorPerTab() throws Exception {
        HttpResponse<String> first = get("");
        assertEquals(200, first.statusCode());
        assertTrue(first.body().contains("<html>") && first.body().contains("scripts/vdp.js") && first.body().contains("<h1>Platform</h1>")
                && first.body().contains(">Translations<"));
        // Two plain GETs in the same cookie session get different navigator ids: one navigator per
        // tab.
        assertNotEquals(nid(first.body()), nid(get("").body()));
    }

    @Test
    public void j2AjaxAnswerAndErrorPage() throws Exception {
        String page = get("").body();
        // With USEAJAX=true the answer is XML rooted at the navigator element, not an HTML page.
        String ajax = event(page, "refresh", "&USEAJAX=true").body();
        assertTrue(ajax, ajax.startsWith("<root><navigator id=\"" + nid(page) + "\""));
        // A history hash naming class=none cannot be replayed, so the answer is the error page.
        HttpResponse<String> error = event(page, "history", "&HASH=" + URLEncoder.encode("#screen=1&class=none&method=x", "UTF-8"));
        assertTrue(error.body(), error.body().contains("<TITLE>Error</TITLE>") && error.body().contains("Cannot handle browser history"));
    }

    @Test
    public void j3HistoryPopsBackToTheScreen() throws Exception {
        String page = get("").body();
        String firstHash = hash(page);
        // a click, posted as vdpSubmit posts it (no HASH): the screen it opens has its own hash
        page = get("?NID=" + nid(page) + "&TID=" + tid(page) + "&NMODE=EVENT&WID=" + find("<a id=\"(\\w+)\" class=\"widgets/popupmenu\"", page)).body();
        String menu = hash(page);
        assertTrue(menu, menu.matches("#screen.navigate=\\d+&class=widgets&method=popupmenu"));
        // Back asks the entry's address (the navigator), which shows its current screen; the page's script then
        // posts the entry's hash
        page = get("?SCOPEID=&NID=" + nid(page)).body();
        assertEquals(menu, hash(page));
        // Popping to the start hash shows the first screen again, and popping to the menu hash
        // then returns to the menu.
        page = event(page, "history", "&HASH=" + URLEncoder.encode(firstHash, "UTF-8")).body();
        assertEquals(firstHash, hash(page));
        page = event(page, "history", "&HASH=" + URLEncoder.encode(menu, "UTF-8")).body();
        // The refresh renders the current screen in full, so its heading and hash can be checked.
        page = event(page, "refresh", "").body();
        assertTrue(page, page.contains("<h1>Menu button</h1>") && menu.equals(hash(page)));
    }

    @Test
    public void j4FoundByContextKeyAndSweptWhenIdle() throws Exception {
        // The same context.key finds the same navigator instead of making a new one.
        String byKey = nid(get("?context.key=k1").body());
        assertEquals(byKey, nid(get("?context.key=k1").body()));
        String idle = nid(get("").body());
        // A live navigator answers the timer event with 204 No Content.
        assertEquals(204, get("?NID=" + idle + "&WID=" + idle + "&WVALUE=onTimer").statusCode());
        // The wait of 5.5 s is far beyond the 1 s ping timeout, with no timer event in between.
        Thread.sleep(5500);
        // The idle navigator has been swept, so its timer event now gets 410 Gone.
        assertEquals(410, get("?NID=" + idle + "&WID=" + idle + "&WVALUE=onTimer").statusCode());
    }

    @Test
    public void j5TimerKeepsTheNavigator() throws Exception {
        String page = get("").body();
        // The page registers a timer named after the navigator, with a 1000 ms interval.
        assertTrue(page.contains("vdpAjaxTimerRegister('timer" + nid(page) + "', 1000,"));
        // Eleven pings 500 ms apart span about 5.5 s, the same span as j4's sleep, yet each ping
        // keeps the navigator alive.
        for (int i = 0; i < 11; i++) {
            assertEquals(204, event(page, "onTimer", "&USEAJAX=true").statusCode());
            Thread.sleep(500);
        }
        // A full refresh still returns 200, showing the navigator survived.
        assertEquals(200, event(page, "refresh", "").statusCode());
    }
}
