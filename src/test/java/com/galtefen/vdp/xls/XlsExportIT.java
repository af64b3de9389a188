/*
 * Exports translation workbooks with XlsExport and reads them back with jxl. The first test
 * creates an organization, project, catalog, labelled definition and one resource, then checks the
 * sheets exported for the project, the catalog, a single object and a list of definitions. A
 * definition with nothing to translate gives a single "empty" sheet, and the last transaction is
 * rolled back. The second test writes one line of a table export and checks the cell type of each
 * value.
 */
package com.galtefen.vdp.xls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import jxl.CellType;
import jxl.Sheet;
import jxl.Workbook;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.localization.structures.DefaultFormatService;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;

/**
 * J34: the translation workbooks of a project, a catalog, one object and resource definitions, read back with jxl
 * (a view's table export: ViewScreenIT).
 */
@RunWith(Arquillian.class)
public class XlsExportIT {

    @Deployment
    public static WebArchive deployment() {
        return Deployments.platform(XlsExportIT.class);
    }

    private static Workbook read(ByteArrayOutputStream out) throws Exception {
        // The stream's bytes are parsed as a whole workbook.
        return Workbook.getWorkbook(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    public void translationWorkbooks() throws Exception {
        UserTransaction tx = InitialContext.doLookup("java:comp/UserTransaction");
        tx.begin();
        try {
            Organization organization = new Organization();
            // The nanoTime suffix gives the organization a different name on each run.
            organization.setName("V1Org" + System.nanoTime());
            // The organization is persisted directly through the entity manager, and the project
            // is then linked to it.
            BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).persist(organization);
            Project project = new Project("V1Xls");
            project.setOrganization(organization);
            project.setLabel("en", "Export project");
            project.save();
            Catalog catalog = new Catalog("Goods", 4, project);
            catalog.setLabel("en", "Goods");
            catalog.setLabel("fr", "Biens");
            catalog.save();
            ResourceDefinition items = new ResourceDefinition("Items", catalog, false);
            items.setLabel("fr", "Articles");
            items.save();
            Property title = new Property("Title", 3, items);
            title.setElementType(8);
            title.save();
            new Property("Weight", 13, items).save();
            // This commit keeps the project, catalog and definition beyond the final rollback,
            // which only undoes the current transaction.
            tx.commit();
            tx.begin();
            Resource item = new Resource(items);
            item.setValue("Weight", 2.5d);
            item.save();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new XlsExport().exportDynamicLocalizations(project, out);
            Workbook book = read(out);
            // The project workbook puts the resources sheet first, then the catalog sheet (name
            // and number), then the project root sheet.
            assertEquals(Arrays.asList("Items3#RESOURCES", "Goods-4", "V1Xls-ROOT"), Arrays.asList(book.getSheetNames()));
            Sheet root = book.getSheet("V1Xls-ROOT");
            // jxl's getCell takes the column first: row 0 holds the sheet name followed by the
            // languages en and fr.
            assertEquals("V1Xls-ROOT", root.getCell(0, 0).getContents());
            assertEquals("en", root.getCell(1, 0).getContents());
            assertEquals("fr", root.getCell(2, 0).getContents());
            // Each later row is keyed by an object's protocol URI plus "|label".
            assertEquals(project.getProtocolURI() + "|label", root.getCell(0, 1).getContents());
            assertEquals("Export project", root.getCell(1, 1).getContents());
            Sheet goods = book.getSheet("Goods-4");
            assertEquals(catalog.getProtocolURI() + "|label", goods.getCell(0, 1).getContents());
            assertEquals("Biens", goods.getCell(2, 1).getContents());
            assertEquals(items.getProtocolURI() + "|label", goods.getCell(0, 2).getContents());
            assertEquals("Articles", goods.getCell(2, 2).getContents());
            // The definition has no English label, so its en cell is empty.
            assertEquals("", goods.getCell(1, 2).getContents());
            Sheet resources = book.getSheet(0);
            // The resources sheet's header is a path made of organization, project, catalog,
            // catalog number and definition. With one row in total, the saved Weight value adds no
            // translation row.
            assertEquals(organization.getName() + "|V1Xls|Goods|4|Items#RESOURCES", resources.getCell(0, 0).getContents());
            assertEquals(1, resources.getRows());

            out = new ByteArrayOutputStream();
            // The sheet name passed in names the catalog sheet, after the resources sheet.
            new XlsExport().exportDynamicLocalizations("Catalog", catalog, out);
            assertEquals(Arrays.asList("Items2#RESOURCES", "Catalog"), Arrays.asList(read(out).getSheetNames()));

            out = new ByteArrayOutputStream();
            // Exporting a single object gives one sheet, with the project's English label in row
            // 1.
            new XlsExport().exportDynamicLocalizations("Object", project, out);
            book = read(out);
            assertEquals(Arrays.asList("Object"), Arrays.asList(book.getSheetNames()));
            assertEquals("Export project", book.getSheet(0).getCell(1, 1).getContents());

            out = new ByteArrayOutputStream();
            new XlsExport().exportDynamicLocalizationsForResources(Arrays.<IResourceDefinition>asList(items), out);
            assertEquals(Arrays.asList("Items1#RESOURCES"), Arrays.asList(read(out).getSheetNames()));
            // nothing to translate: a workbook with an empty sheet
            ResourceDefinition empty = new ResourceDefinition("Empty", catalog, false);
            empty.save();
            tx.commit();
            tx.begin();
            out = new ByteArrayOutputStream();
            new XlsExport().exportDynamicLocalizationsForResources(Arrays.<IResourceDefinition>asList(empty), out);
            // A definition with nothing to translate still yields a workbook, holding one sheet
            // named "empty".
            assertEquals(Arrays.asList("empty"), Arrays.asList(read(out).getSheetNames()));
        } finally {
            // Rolls back the last transaction whether the assertions passed or failed.
            tx.rollback();
        }
    }

    /** A table export writes each value in the cell type of its class (text, number, date). */
    @Test
    public void tableExportCellTypes() throws Exception {
        XlsExport export = new XlsExport();
        // The date pattern and an English format service are set before any line is built, so they
        // apply to the cells written below.
        export.prepareExport("dd/MM/yyyy", DefaultFormatService.fromLocale(Locale.ENGLISH, null));
        // XlsExportLine is an inner class, so it is created through the export instance; the line
        // holds three values.
        XlsExport.XlsExportLine line = export.new XlsExportLine(3);
        line.addValue("text");
        line.addValue(Integer.valueOf(7));
        line.addValue(new Date(0));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The column names fill row 0 of the "View" sheet, and the line fills row 1.
        export.exportXlsExportLine("View", Arrays.asList(line), Arrays.asList("A", "B", "C"), out);
        Sheet sheet = read(out).getSheet("View");
        assertEquals(Arrays.asList(CellType.LABEL, CellType.NUMBER, CellType.DATE),
                Arrays.asList(sheet.getCell(0, 1).getType(), sheet.getCell(1, 1).getType(), sheet.getCell(2, 1).getType()));
        // The date cell is formatted with the prepared dd/MM/yyyy pattern.
        assertTrue(sheet.getCell(2, 1).getContents().startsWith("01/01/1970"));
    }
}
