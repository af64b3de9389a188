package com.galtefen.vdp.xls;

import java.io.InputStream;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdp.localization.domain.DynamicLocalizationsWrapper;
import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.utils.ReportCollector;

/**
 * Reads back a workbook of the resources' i18n values that XlsExport wrote: in each sheet whose A1
 * ends with #RESOURCES, row 0 holds the languages (from column 1), each further row the string id
 * ("resource URI|property|name") and the values, which are set on the resources' i18n properties.
 */
public class XlsImport {

    private final IFormatService userFormat;

    public XlsImport(IFormatService userFormat) {
        this.userFormat = userFormat;
    }

    /** Sets the values of the workbook; a line that names no i18n value of a resource is reported, not imported. */
    public ReportCollector importDynamicLocalizationsResources(InputStream input) throws Exception {
        ReportCollector report = new ReportCollector();
        WorkbookSettings settings = new WorkbookSettings();
        settings.setEncoding(XlsExport.ENCODING_ISO_8859_1);
        Workbook workbook = Workbook.getWorkbook(input, settings);
        try {
            for (Sheet sheet : workbook.getSheets()) {
                if (sheet.getRows() == 0 || !sheet.getCell(0, 0).getContents().endsWith(XlsExport.HASH_RESOURCES)) {
                    report.addWarning("LG_XLS_IMPORT_SHEET_IGNORED", sheet.getName());
                    continue;
                }
                Cell[] languages = sheet.getRow(0);
                for (int row = 1; row < sheet.getRows(); row++) {
                    String stringId = sheet.getCell(0, row).getContents();
                    String[] parts = stringId.split("\\" + XlsExport.PIPE_SEPARATOR, 3);
                    Object resource = parts.length < 2 ? null : ProtocolURIHelper.getResource(parts[0]);
                    Object value = resource instanceof Resource ? ((Resource) resource).getValue(parts[1]) : null;
                    if (!(value instanceof DynamicLocalizationsWrapper)) {
                        report.addError("LG_XLS_IMPORT_UNKNOWN_VALUE", sheet.getName(), String.valueOf(row + 1), stringId);
                        continue;
                    }
                    for (int column = 1; column < languages.length; column++) {
                        String text = column < sheet.getColumns() ? sheet.getCell(column, row).getContents() : "";
                        ((DynamicLocalizationsWrapper) value).set("label", null, null, languages[column].getContents(), text.isEmpty() ? null : text);
                    }
                    ((Resource) resource).setValue(parts[1], value);
                    ((Resource) resource).save();
                }
            }
        } finally {
            workbook.close();
        }
        return report;
    }
}
