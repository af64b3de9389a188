/*
 * Streams a view's rows as an XLS download. doRender sets the content type and file name, then
 * calls export, which switches the request generator to all rows, builds one line per row with one
 * value per requested column, restores the generator's paging and only then writes the workbook.
 * The generator's start and count are shared state: they hold the widened values only while its
 * results are read.
 */
package com.galtefen.studio.renderers;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.view.request.AbstractRequestGenerator;
import com.galtefen.vdp.xls.XlsExport;

/**
 * Answers with the XLS workbook of a view's table: one sheet, the columns' labels as header, then
 * every row of the view's request (all pages), dates in the user's format.
 */
public class XlsViewExportRenderer implements IRenderer {

    private final AbstractRequestGenerator generator;

    private final List<String> columns;

    private final List<String> labels;

    private final String name;

    public XlsViewExportRenderer(AbstractRequestGenerator generator, List<String> columns, List<String> labels, String name) {
        this.generator = generator;
        this.columns = columns;
        this.labels = labels;
        this.name = name;
    }

    @Override
    public void doRender(IExecutionContext ec) throws IOException {
        ec.getResponse().setContentType("application/vnd.ms-excel");
        // The same name serves as the download's file name and as the sheet name passed to
        // exportXlsExportLine.
        ec.getResponse().setHeader("Content-Disposition", "attachment; filename=\"" + name + ".xls\"");
        export(ec.getResponse().getOutputStream(), ec.getUserFormat());
    }

    /** Writes the workbook of all the view's rows. */
    public void export(OutputStream out, IFormatService format) {
        try {
            XlsExport export = new XlsExport();
            // The short date-time pattern of the user's language is handed to the export as
            // pattern text.
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.forLanguageTag(format.getLanguage()));
            export.prepareExport(((SimpleDateFormat) dateFormat).toPattern(), format);
            int start = generator.getStart();
            int count = generator.getCount();
            // Start 0 with count -1 makes the request return every row instead of the current
            // page.
            generator.setStart(0);
            generator.setCount(-1);
            List<XlsExport.XlsExportLine> lines = new ArrayList<XlsExport.XlsExportLine>();
            try {
                for (Serializable[] row : generator.getResults()) {
                    XlsExport.XlsExportLine line = export.new XlsExportLine(columns.size());
                    for (String column : columns) {
                        // A column missing from the select gives index -1 and an empty cell, so
                        // each line keeps one value per column, aligned with the labels.
                        int index = generator.getSelectColumnIndex(column);
                        line.addValue(index < 0 ? null : row[index]);
                    }
                    lines.add(line);
                }
            } finally {
                // Restored in finally, so the view keeps its page even when reading the rows
                // fails.
                generator.setStart(start);
                generator.setCount(count);
            }
            export.exportXlsExportLine(name, lines, labels, out);
        } catch (Exception e) {
            // Any failure, including one while writing, becomes an unchecked VDocException after
            // the response headers are already set.
            throw new VDocException(e);
        }
    }
}
