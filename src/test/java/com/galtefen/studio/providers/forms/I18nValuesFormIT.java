/*
 * Drives the Storage catalog's translations form from outside, as a browser would. The first test
 * runs inside the server and commits a new J35_ definition with a property and a resource. The
 * second test runs as a client and opens the form. It exports the workbook, changes one cell,
 * imports the result and exports again to read the value back. It then imports a workbook built by
 * hand and expects the error dialog. The @InSequence order matters, because the export's header
 * check needs the definition from the first test. Each request keeps its answer in one field,
 * which page and find then read.
 */
package com.galtefen.studio.providers.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.container.test.api.RunAsClient;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.arquillian.junit.InSequence;
import org.jboss.arquillian.test.api.ArquillianResource;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * J35: the translations form of the Storage catalog (i18nValues/storage): Export answers with the workbook of
 * its definitions (a sheet for the one with an i18n property and a resource); the exported workbook with the data file's
 * product's English motto changed, imported, changes it (exported again); Import of a workbook naming no resource value
 * reports the line in an error dialog.
 */
@RunWith(Arquillian.class)
public class I18nValuesFormIT {

    @Deployment
    public static WebArchive d() {
        return Deployments.platform(I18nValuesFormIT.class);
    }

    /**
     * Label URI of the catalog: resolved to a Catalog inside the server, and sent URL-encoded as
     * the form's object parameter from the client.
     */
    private static final String STORAGE = "uril://vdoc/catalog/Demo/Storage";

    /**
     * Injected by Arquillian as the deployed application's root; request resolves relative paths
     * such as "navigation" against it.
     */
    @ArquillianResource
    URL base;

    /**
     * Body of the last response, taken from the error stream when the status is 400 or above; each
     * request overwrites it.
     */
    private byte[] answer;

    /**
     * After an export the answer is workbook bytes, not HTML, so find only works once a page has
     * been fetched again.
     */
    private String page() {
        return new String(answer, StandardCharsets.UTF_8);
    }

    /** A definition of the catalog with an i18n property, and one resource of it: the workbook's sheet. */
    @Test
    @InSequence(1)
    public void storageDefinitionWithI18nValues() {
        TransactionHelper.beginTransaction();
        // The nanoTime suffix gives a new definition on each run, and the export header's J35_\d+
        // pattern matches it.
        ResourceDefinition definition = new StorageResourceDefinition("J35_" + System.nanoTime(), (Catalog) ProtocolURIHelper.getResource(STORAGE), false);
        definition.save();
        Property motto = new Property("Motto", 3, definition);
        motto.setElementType(8);
        motto.save();
        TransactionHelper.commitTransaction();
        TransactionHelper.beginTransaction();
        // The resource is created in a second transaction, after the definition and its property
        // were committed.
        Resource resource = new Resource(definition);
        resource.setValue("sys_Title", "J35 Ltd");
        resource.save();
        TransactionHelper.commitTransaction();
    }

    @Test
    @InSequence(2)
    @RunAsClient
    public void exportAndImport() throws Exception {
        // The request method of this class sets no Cookie header, so this JVM-wide CookieManager
        // carries the session from the first answer to every later request.
        CookieHandler.setDefault(new CookieManager());
        // The form's page gives the NID, the Export link's id and the file input's name; every
        // later post reuses all three.
        request("navigation?class=i18nValues&method=storage&object=" + URLEncoder.encode(STORAGE, "UTF-8"), null, null);
        String nid = find("name=\"NID\" value=\"([^\"]*)\"");
        String export = find("<a id=\"(\\w+)\" class=\"vdp-button exportDynamicStringButton");
        String rwid = find("<input type=\"file\" name=\"(\\w+)\"");
        Workbook exported = export(nid, export);
        // The first sheet's header cell must name a J35_ definition, that is, one made by
        // storageDefinitionWithI18nValues.
        assertTrue(exported.getSheet(0).getCell(0, 0).getContents().matches("Galtefen\\|Demo\\|Storage\\|4\\|J35_\\d+#RESOURCES"));

        int[] motto = motto(exported);
        String text = "Made to last " + System.nanoTime();
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        // Copying the exported workbook into a writable one sends every sheet back with a single
        // cell replaced. Both write and close must run before xls holds the whole file.
        WritableWorkbook workbook = Workbook.createWorkbook(xls, exported, new WorkbookSettings());
        workbook.getSheet(motto[0]).addCell(new Label(motto[1], motto[2], text));
        workbook.write();
        workbook.close();
        // A second export reads the stored motto back, so the assert checks the server's value and
        // not the local workbook.
        importXls(nid, rwid, xls.toByteArray());
        exported = export(nid, export);
        assertEquals(text, exported.getSheet(motto[0]).getCell(motto[1], motto[2]).getContents());

        xls = new ByteArrayOutputStream();
        // This workbook has one sheet: its header names the Customer resources and an "en" column,
        // and its only line starts with a resource URI of id 0.
        workbook = Workbook.createWorkbook(xls);
        WritableSheet sheet = workbook.createSheet("Customer", 0);
        sheet.addCell(new Label(0, 0, "Demo|Storage|Customer#RESOURCES"));
        sheet.addCell(new Label(1, 0, "en"));
        sheet.addCell(new Label(0, 1, "uri://vdoc/resource/0|Nothing"));
        sheet.addCell(new Label(1, 1, "text"));
        workbook.write();
        workbook.close();
        importXls(nid, rwid, xls.toByteArray());
        // request has already asserted status 200, so the import fails inside the page: the dialog
        // must name the line's first cell.
        assertTrue(page(), page().contains("vui-dialog-error") && page().contains("An error occurred")
                && page().contains("uri://vdoc/resource/0|Nothing names no translated value"));
    }

    /** Sheet, English column and row of the motto of the data file's product Widget. */
    private static int[] motto(Workbook book) {
        // The row loop's condition tests the sheet header on each pass, so any sheet not headed
        // "|Product#RESOURCES" is skipped whole. Row 0 is the header, so the scan starts at row 1.
        // The column is that of the first cell reading "en".
        for (int s = 0; s < book.getNumberOfSheets(); s++) {
            Sheet sheet = book.getSheet(s);
            for (int row = 1; sheet.getCell(0, 0).getContents().endsWith("|Product#RESOURCES") && row < sheet.getRows(); row++) {
                if (sheet.getCell(0, row).getContents().endsWith("|Motto|Widget")) {
                    return new int[] { s, sheet.findCell("en").getColumn(), row };
                }
            }
        }
        // Reached when no Product sheet has a line ending "|Motto|Widget".
        throw new AssertionError("no motto of Widget");
    }

    private Workbook export(String nid, String button) throws Exception {
        // The page is fetched again first, so that find reads the current TID from HTML rather
        // than from the bytes of a previous export.
        request("navigation?NID=" + nid, null, null);
        request("navigation", "NID=" + nid + "&TID=" + find("name=\"TID\" value=\"([^\"]*)\"") + "&NMODE=EVENT&WID=" + button, null);
        // The answer to the click is the workbook itself, which jxl parses from memory.
        return Workbook.getWorkbook(new ByteArrayInputStream(answer));
    }

    private void importXls(String nid, String fileField, byte[] xls) throws IOException {
        // Three steps, in order: fetch the page for its TID, upload the file, then click Import
        // with the TID and button id read from the upload's answer page.
        request("navigation?NID=" + nid, null, null);
        multipart(nid, find("name=\"TID\" value=\"([^\"]*)\""), fileField, xls);
        request("navigation", "NID=" + nid + "&TID=" + find("name=\"TID\" value=\"([^\"]*)\"") + "&NMODE=EVENT&WID="
                + find("<a id=\"(\\w+)\" class=\"vdp-button importDynamicStringButton"), null);
    }

    private String find(String regex) {
        // Same as BrowserTest.find, but over this class's answer field.
        Matcher m = Pattern.compile(regex).matcher(page());
        assertTrue("not in the page: " + regex + "\n" + page(), m.find());
        return m.group(1);
    }

    /** Sends the file as the file field's classic upload (a browser without resumable.js). */
    private void multipart(String nid, String tid, String fileField, byte[] content) throws IOException {
        // The multipart body is built by hand: one part per text field, then the file part, then
        // the closing boundary. Headers are encoded in ISO-8859-1 so that each character is one
        // byte.
        String boundary = "----w3boundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String[] field : new String[][] { { "NID", nid }, { "TID", tid }, { "NMODE", "EVENT" } }) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
                + "\"; filename=\"translations.xls\"\r\nContent-Type: application/vnd.ms-excel\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        body.write(content);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        // The boundary in the content type lets the server split the parts.
        request("navigation", body.toByteArray(), "multipart/form-data; boundary=" + boundary);
    }

    /**
     * form is null for a GET, a String to send UTF-8 URL-encoded unless contentType is given, or a
     * byte[] to send as it is. The assert prints the page, so a failing status shows the body the
     * server returned.
     */
    private void request(String path, Object form, String contentType) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base, path).openConnection();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("sysadmin:Sysadmin1!".getBytes(StandardCharsets.UTF_8)));
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType == null ? "application/x-www-form-urlencoded" : contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form instanceof byte[] ? (byte[]) form : ((String) form).getBytes(StandardCharsets.UTF_8));
            }
        }
        answer = (c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
        assertEquals(page(), 200, c.getResponseCode());
    }
}
