/*
 * Drives a deployed platform over HTTP the way the file input's page script does, then asserts on
 * the HTML and JSON the server sends back. Every request goes through connect, which installs one
 * JVM-wide cookie manager so that a single session spans all calls. request and action store each
 * answer in the shared page field, and find and config read the TID, button ids and the field's
 * JSON configuration from it, so every helper depends on the page left by the call before it.
 * upload sends resumable.js-style chunks, multipart posts the classic form with userAgent set to
 * null, and save clicks the Save button with the mandatory values.
 */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.json.Json;
import javax.json.JsonObject;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.arquillian.test.api.ArquillianResource;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * J29 and J30 on the data file's Purchase form (a new one, treatment_class/create_treatment), over HTTP as the
 * page's script talks: chunks to /navigation/fileupload, the field's actions on its event address, a classic
 * multipart post of the page; the document saved by its Save button and reopened (treatment/edit).
 */
@RunWith(Arquillian.class)
public class FileInputIT {

    /**
     * Browser identification that connect sends while userAgent holds it; the chunked uploads and
     * field actions run with it.
     */
    private static final String CHROME = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";

    /**
     * Query tail that opens a new Purchase; callers append the workflow id from purchase() after
     * object=.
     */
    private static final String NEW_PURCHASE = "treatment_class&method=create_treatment&object=";

    @Deployment
    public static WebArchive d() {
        return Deployments.platform(FileInputIT.class);
    }

    /**
     * Context URL injected by the container; every relative address in the tests is resolved
     * against it.
     */
    @ArquillianResource
    URL base;

    /**
     * Latest answer body. request replaces it and an OPERATIONDONE action rebuilds it, and find
     * and config parse it, so a stale page gives a stale TID or configuration.
     */
    private String page;

    /**
     * A null value makes connect send an empty User-Agent header; the tests set null only around
     * the classic multipart posts.
     */
    private String userAgent = CHROME;

    /** J29: chunked and classic uploads, table, download, delete, limits; the files saved with the document and reopened. */
    @Test
    public void fileField() throws Exception {
        // Field 0 is the multiple-file field; previewField uses field 1.
        JsonObject field = open(NEW_PURCHASE + purchase(), 0);
        assertTrue(page, page.contains("src=\"/platform/tools/fileInputComponentView.js\""));
        assertTrue(get(new URL(base, "external-tools/resumable/resumable.js")).length > 0);
        // 300000 bytes sent in 3 chunks, so each chunk carries 100000 bytes.
        byte[] a = bytes(300000, 'a');
        assertEquals(200, upload(field, "a.txt", a, 3));
        assertEquals(200, upload(field, "b.txt", bytes(10, 'b'), 1));
        // status asserts the 400 code and returns the refusal body that upload kept.
        assertTrue(status(upload(field, "x.exe", bytes(10, 'x'), 1)).contains("forbidden"));
        // 1048577 is one byte past 1048576; the two chunks carry 524289 and 524288 bytes, and the
        // first refusal stops the loop.
        assertTrue(status(upload(field, "big.txt", bytes(1048577, 'g'), 2)).contains("larger than"));
        // OPERATIONDONE is sent right away and rewrites page, so config(0) reads the field from
        // that answer.
        action(field, "OPERATIONDONE");
        field = config(0);
        assertEquals("a.txt", field.getJsonArray("files").getJsonObject(0).getString("name"));
        assertEquals("images/filetypes/small/text.svg", field.getJsonArray("files").getJsonObject(0).getString("icon"));
        assertTrue(field.getJsonArray("files").getJsonObject(0).getString("sizeText").contains("KB"));

        // The classic post reuses the field's RNID as NID and the file part is named after its
        // RWID.
        userAgent = null;
        String nid = field.getJsonObject("query").getString("RNID"), tid = find("name=\"TID\" value=\"([^\"]*)\"");
        multipart("navigation", new String[] { "NID", nid, "TID", tid, "NMODE", "EVENT" }, field.getJsonObject("query").getString("RWID"), "c.txt",
                bytes(20, 'c'));
        assertTrue(page, page.contains("c.txt") && page.contains("vui-multiple-file-upload"));
        userAgent = CHROME;
        // A reloaded page is needed before the configuration lists the classically posted c.txt
        // beside a.txt and b.txt.
        field = refresh(field);
        assertEquals(3, field.getJsonArray("files").size());
        assertTrue(status(upload(field, "d.txt", bytes(10, 'd'), 1)).contains("No more than 3 files"));
        // the classic upload takes a fourth file: the save refuses it
        userAgent = null;
        // The TID is read again because refresh loaded a new page.
        multipart("navigation", new String[] { "NID", nid, "TID", find("name=\"TID\" value=\"([^\"]*)\""), "NMODE", "EVENT" },
                field.getJsonObject("query").getString("RWID"), "d.txt", bytes(20, 'd'));
        // Four files are now held, so the save is refused with the count message and no saved
        // notice.
        save(nid);
        assertTrue(page, page.contains("4 files, no more than 3 allowed.") && !page.contains("The document is saved."));
        userAgent = CHROME;
        // d.txt is removed so that the later save passes the limit of 3.
        field = refresh(field);
        get(action(field, "DELETE", "d.txt", "d.txt"));

        // The download must return the 300000 bytes exactly as they were uploaded.
        assertArrayEquals(a, get(action(field, "DOWNLOAD", "a.txt")));
        assertEquals("OK", new String(get(action(field, "DELETE", "b.txt", "b.txt")), StandardCharsets.UTF_8));
        action(field, "OPERATIONDONE");
        // After b.txt is deleted and the operation closed, only a.txt and c.txt remain.
        field = refresh(field);
        assertEquals(2, field.getJsonArray("files").size());
        assertArrayEquals(a, get(new URL(base, field.getJsonArray("files").getJsonObject(0).getString("url"))));

        // saved with its Save button, twice (the files are stored once), then reopened
        save(nid);
        assertTrue(page, page.contains("The document is saved."));
        // The stored file count after the first save; the second save must leave it unchanged.
        Object stored = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).createQuery("select count(f) from DBFileEntity f").getSingleResult();
        save(nid);
        assertEquals(stored, BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).createQuery("select count(f) from DBFileEntity f").getSingleResult());
        // The highest instance id is taken to be the document just saved.
        Object id = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).createQuery("select max(w.id) from WorkflowInstanceEntity w").getSingleResult();
        // Reopened in edit mode, the files keep their order, with a.txt first and c.txt second.
        field = open("treatment&method=edit&object=" + id, 0);
        assertEquals(2, field.getJsonArray("files").size());
        assertEquals("c.txt", field.getJsonArray("files").getJsonObject(1).getString("name"));
        assertArrayEquals(a, get(new URL(base, field.getJsonArray("files").getJsonObject(0).getString("url"))));
    }

    /** J30: a PDF in the preview field, its inline address (asked twice); a second file replaces it and the action answers for it. */
    @Test
    public void previewField() throws Exception {
        JsonObject field = open(NEW_PURCHASE + purchase(), 1);
        // The content starts with a PDF header so that the server answers with application/pdf.
        byte[] pdf = "%PDF-1.4 first".getBytes(StandardCharsets.US_ASCII);
        assertEquals(200, upload(field, "q1.pdf", pdf, 1));
        action(field, "OPERATIONDONE");
        field = config(1);
        // GETPREVIEWURI answers with a relative address in its body, which is resolved against
        // base.
        URL preview = new URL(base, new String(get(action(field, "GETPREVIEWURI")), StandardCharsets.UTF_8));
        assertTrue(preview.toString(), preview.getPath().startsWith("/platform/navigation/fileupload"));
        // asked again (the page's script asks on each start of the field): the same file
        assertEquals(preview.toString(), new URL(base, new String(get(action(field, "GETPREVIEWURI")), StandardCharsets.UTF_8)).toString());
        // The connection is opened directly because get checks only the status and does not expose
        // the headers.
        HttpURLConnection c = connect(preview);
        assertEquals("application/pdf", c.getContentType());
        assertTrue(c.getHeaderField("Content-Disposition").startsWith("inline"));
        assertArrayEquals(pdf, read(c));

        get(action(field, "DELETE", "q1.pdf", "q1.pdf"));
        byte[] second = "%PDF-1.4 second".getBytes(StandardCharsets.US_ASCII);
        assertEquals(200, upload(field, "q2.pdf", second, 1));
        action(field, "OPERATIONDONE");
        field = config(1);
        assertEquals(1, field.getJsonArray("files").size());
        assertArrayEquals(second, get(new URL(base, new String(get(action(field, "GETPREVIEWURI")), StandardCharsets.UTF_8))));
    }

    /** Clicks Save (Quantity and Priority are mandatory). */
    private void save(String nid) throws IOException {
        // Posts NID, the current TID, NMODE=EVENT, the Save link's id as WID, Quantity=5 and the
        // first radio group with value 1 set to 1, form-urlencoded.
        request("navigation", "NID=" + nid + "&TID=" + find("name=\"TID\" value=\"([^\"]*)\"") + "&NMODE=EVENT&WID="
                + find("<a id=\"(\\w+)\" class=\"vdp-button save\"") + "&" + find("name=\"(\\w+)\"[^>]*sysname=\"Quantity\"") + "=5&"
                + find("<input type=\"radio\" name=\"(\\w+)\" value=\"1\"") + "=1", null);
    }

    /** Opens a screen (class=...); the configuration of its n-th file field. */
    private JsonObject open(String screen, int n) throws IOException {
        // A GET request with no body; config then picks the n-th data-vdp-fileinput attribute of
        // the answer.
        request("navigation?class=" + screen, null, null);
        return config(n);
    }

    /**
     * Id of the Purchase_1.0 workflow, which the create query needs after object=.
     */
    private static long purchase() {
        return ((Workflow) ProtocolURIHelper.getResource("uril://vdoc/workflow/Demo/Processes/Purchase/Purchase_1.0")).getId().toLong();
    }

    private JsonObject config(int n) {
        // The matcher is advanced n+1 times, so for n=1 the group holds the second attribute; the
        // test fails if the page has fewer.
        Matcher m = Pattern.compile("data-vdp-fileinput=\"([^\"]*)\"").matcher(page);
        for (int i = 0; i <= n; i++) {
            assertTrue(page, m.find());
        }
        // &amp; is unescaped last, so "&amp;quot;" becomes the text "&quot;" and not a quote.
        String json = m.group(1).replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        return Json.createReader(new StringReader(json)).readObject();
    }

    /** The page again (the navigator's current screen), with the field's configuration. */
    private JsonObject refresh(JsonObject field) throws IOException {
        // Reloads the navigator's current screen from the field's RNID and the current TID; the
        // configuration is always read from field 0.
        request("navigation?NID=" + field.getJsonObject("query").getString("RNID") + "&TID=" + find("name=\"TID\" value=\"([^\"]*)\""),
                null, null);
        return config(0);
    }

    /** Sends a file by chunks as resumable.js does; the status of the last chunk, or the refusal as -status:message. */
    private int upload(JsonObject field, String name, byte[] content, int chunks) throws IOException {
        JsonObject query = field.getJsonObject("query");
        // The chunk size is rounded up, for example 300000 over 3 gives 100000, and 1048577 over 2
        // gives 524289 with a 524288-byte tail.
        int size = (content.length + chunks - 1) / chunks, status = 0;
        for (int i = 0; i < chunks; i++) {
            // The identifier joins the name's hash and the total length, so every chunk of one
            // file carries the same identifier.
            String url = field.getString("target") + "?RNID=" + query.getString("RNID") + "&RWID=" + query.getString("RWID")
                    + "&resumableChunkNumber=" + (i + 1) + "&resumableTotalChunks=" + chunks + "&resumableIdentifier=" + name.hashCode()
                    + "-" + content.length + "&resumableFilename=" + name + "&resumableTotalSize=" + content.length;
            HttpURLConnection c = connect(new URL(url));
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = c.getOutputStream()) {
                // Math.min trims the last chunk to the content's end.
                out.write(Arrays.copyOfRange(content, i * size, Math.min(content.length, (i + 1) * size)));
            }
            status = c.getResponseCode();
            // The first chunk that is not answered with 200 ends the upload; its error body is
            // kept for status.
            if (status != 200) {
                lastError = new String(c.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
                return status;
            }
        }
        return status;
    }

    /**
     * Error body of the last refused chunk; it is only valid after upload has returned a non-200
     * code.
     */
    private String lastError;

    private String status(int code) {
        // Every refusal the tests expect comes as 400; any other code fails here.
        assertEquals(400, code);
        return lastError;
    }

    /** The address of a field action (OPERATIONDONE is sent at once, as an AJAX request of the page). */
    private URL action(JsonObject field, String... values) throws IOException {
        // The TID in actionUrl is replaced with the current page's TID, and each value is added as
        // its own URL-encoded WVALUE parameter.
        StringBuilder url = new StringBuilder(field.getString("actionUrl").replaceAll("TID=[^&]*", "TID=" + find("name=\"TID\" value=\"([^\"]*)\"")));
        for (String value : values) {
            url.append("&WVALUE=").append(URLEncoder.encode(value, "UTF-8"));
        }
        URL address = new URL(base, url.toString());
        // Only OPERATIONDONE is sent here; for other actions the caller decides whether to GET the
        // address.
        if ("OPERATIONDONE".equals(values[0])) {
            String answer = new String(get(new URL(address + "&USEAJAX=true")), StandardCharsets.UTF_8);
            Matcher tid = Pattern.compile("tid=\"([^\"]*)\"").matcher(answer);
            // The answer's tid is put in front as a TID input text so that later find calls read
            // it before any older TID.
            page = (tid.find() ? "name=\"TID\" value=\"" + tid.group(1) + "\"" : page) + answer;
        }
        return address;
    }

    private byte[] get(URL url) throws IOException {
        HttpURLConnection c = connect(url);
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        return read(c);
    }

    private void request(String path, String form, String contentType) throws IOException {
        HttpURLConnection c = connect(new URL(base, path));
        // A null form makes a plain GET request; otherwise the body is posted, form-urlencoded
        // unless a content type is given.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType == null ? "application/x-www-form-urlencoded" : contentType);
            try (OutputStream out = c.getOutputStream()) {
                // ISO-8859-1 maps each char to one byte, which lets multipart pass raw file bytes
                // through a String.
                out.write(form.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        assertEquals(200, c.getResponseCode());
        page = new String(read(c), StandardCharsets.UTF_8);
    }

    /**
     * fields holds name/value pairs, and the file part is named fileField and sent as text/plain.
     */
    private void multipart(String path, String[] fields, String fileField, String fileName, byte[] content) throws IOException {
        String boundary = "----g1boundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName
                + "\"\r\nContent-Type: text/plain\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        body.write(content);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        // The body is decoded as ISO-8859-1 and request encodes it again the same way, so the
        // bytes arrive unchanged.
        request(path, body.toString(StandardCharsets.ISO_8859_1), "multipart/form-data; boundary=" + boundary);
    }

    private HttpURLConnection connect(URL url) throws IOException {
        // The cookie manager is installed only once for the whole JVM; after that the session
        // cookie is sent on every later request.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // Basic credentials for the admin account go on every request.
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("sysadmin:Sysadmin1!".getBytes(StandardCharsets.UTF_8)));
        c.setRequestProperty("User-Agent", userAgent == null ? "" : userAgent);
        return c;
    }

    private static byte[] read(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Returns group 1 of the first match in page; the test fails naming the regex when there is no
     * match.
     */
    private String find(String regex) {
        Matcher m = Pattern.compile(regex).matcher(page);
        assertTrue("not in the page: " + regex, m.find());
        return m.group(1);
    }

    /**
     * n copies of the character's low byte, so the uploaded content is easy to compare.
     */
    private static byte[] bytes(int n, char c) {
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) c);
        return b;
    }
}
