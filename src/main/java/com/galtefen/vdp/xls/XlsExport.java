/*
 * Writes Excel workbooks with the jxl library in two forms: translation sheets with one string id
 * per row and one language per column, and plain tables built from XlsExportLine rows.
 * prepareExport builds the shared cell formats that doaddCell, getLineNumber and the header
 * writers use. createWorkBook builds those formats itself when they are still missing, but
 * exportXlsExportLine does not. Each public localization export opens a workbook on the caller's
 * stream, adds one sheet per project, catalog or resource definition, and then closeWorkBook
 * writes and closes it. Each sheet is inserted at position 0, and the instance counter increment,
 * raised for each sheet, keeps the generated resource sheet names distinct.
 */
package com.galtefen.vdp.xls;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.modules.IBaseWorkflowModule;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.localization.domain.DynamicLocalization;
import com.galtefen.vdp.localization.domain.DynamicLocalizationsWrapper;
import com.galtefen.vdp.localization.interfaces.IDomainLocalizable;
import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.tools.ConverterService;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.xls.exception.XlsSheetNameGenerationException;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Blank;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Holds the cell formats and the sheet counter as instance state, so every export made with one
 * instance shares them.
 */
public class XlsExport {

	private static final Logger log = Logger.getLogger(XlsExport.class);

	/**
	 * Serves as the suffix of generated resource sheet names and ends the long name in their first
	 * cell; its 10 characters fit the generator's 15-character suffix limit.
	 */
	public static final String HASH_RESOURCES = "#RESOURCES";

	/**
	 * Joins the parts of resource long names and of resource string ids.
	 */
	public static final String PIPE_SEPARATOR = "|";

	/**
	 * Given to the jxl WorkbookSettings of every workbook created here.
	 */
	public static final String ENCODING_ISO_8859_1 = "ISO-8859-1";

	/**
	 * Read by the project export; when the key is absent it defaults to true, and resource sheets
	 * are then added for each catalog.
	 */
	public static final String EXPORT_I18N_AT_PROJECT_LEVEL = "com.galtefen.vdp.export.dynamic.string.project.level";

	/**
	 * Works the same way for the single catalog export and is read independently of the
	 * project-level key.
	 */
	public static final String EXPORT_I18N_AT_CATALOG_LEVEL = "com.galtefen.vdp.export.dynamic.string.catalog.level";

	/**
	 * Built by prepareExport; while it is null, createWorkBook calls prepareExport before opening
	 * a workbook.
	 */
	protected WritableCellFormat headerFormat;

	protected WritableCellFormat cellDefaultFormat;

	protected WritableCellFormat cellIntegerFormat;

	protected WritableCellFormat cellFloatFormat;

	protected WritableCellFormat cellDateFormat;

	/**
	 * Passed to ConverterService for values that doaddCell has no typed cell for.
	 */
	protected IFormatService userFormat;

	protected Properties environnement = null;

	// Incremented on each sheet creation so that generated sheet names stay
	// unique across the exports made with this instance.
	private Integer increment = 1;

	public XlsExport(Properties props) {
		this.environnement = props;
	}

	public XlsExport() {
	}

	/**
	 * Builds the header, default, integer, float and date cell formats; this must happen before
	 * any cell is written. Any exception is logged and rethrown wrapped in VDocException.
	 */
	public void prepareExport(String dateFormat, IFormatService userFormat) {
		try {
			this.userFormat = userFormat;

			// header format
			headerFormat = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 8, WritableFont.BOLD));
			headerFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
			headerFormat.setBackground(Colour.YELLOW);
			headerFormat.setShrinkToFit(false);
			headerFormat.setAlignment(Alignment.CENTRE);

			// cell format
			cellDefaultFormat = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 8));
			cellDefaultFormat.setBorder(Border.ALL, BorderLineStyle.NONE);
			cellDefaultFormat.setShrinkToFit(false);
			cellDefaultFormat.setWrap(true);
			cellDefaultFormat.setVerticalAlignment(VerticalAlignment.TOP);

			// cell integer format
			cellIntegerFormat = new WritableCellFormat(new WritableFont(cellDefaultFormat.getFont()), NumberFormats.INTEGER);
			cellIntegerFormat.setWrap(true);
			cellIntegerFormat.setShrinkToFit(false);
			cellIntegerFormat.setVerticalAlignment(VerticalAlignment.TOP);

			// cell float format
			cellFloatFormat = new WritableCellFormat(new WritableFont(cellDefaultFormat.getFont()), NumberFormats.FLOAT);
			cellFloatFormat.setWrap(true);
			cellFloatFormat.setShrinkToFit(false);
			cellFloatFormat.setVerticalAlignment(VerticalAlignment.TOP);

			// A non-empty pattern becomes the jxl date format of date cells; null or empty leaves
			// dates in a plain Arial 8 format.
			if (StringUtils.isNotEmpty(dateFormat)) {
				DateFormat df = new DateFormat(dateFormat);
				cellDateFormat = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 8), df);
			} else {
				cellDateFormat = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 8));
			}
			cellDateFormat.setBorder(Border.ALL, BorderLineStyle.NONE);
			cellDateFormat.setWrap(true);
			cellDateFormat.setShrinkToFit(false);
			cellDateFormat.setVerticalAlignment(VerticalAlignment.TOP);
		} catch (Exception e) {
			log.error("Exception occured on doPerform(String dateFormat)");
			throw new VDocException(e);
		}
	}

	/**
	 * Export the dynamic localizations of a project and of its catalogs, and
	 * optionally those of the catalogs' resources.
	 */
	public void exportDynamicLocalizations(Project project, OutputStream output) throws Exception {
		// The value false skips every resource sheet of every catalog.
		Boolean exportResourcesDynamicStrings = ConfigurationHelper.getBoolean(EXPORT_I18N_AT_PROJECT_LEVEL, Boolean.TRUE);

		WritableWorkbook workbook = createWorkBook(output);

		// The project and catalog sheets use these names directly, without the sheet name
		// generator, and also show them in cell A1.
		exportDynamicLocalizationsSheet(project.getName() + "-ROOT", project, workbook);

		// Each new sheet goes to position 0, so the sheets of the last catalog end up first in the
		// workbook.
		for (Catalog catalog : VDPManagers.getCatalogManager().getCatalogsByProject(project)) {
			exportDynamicLocalizationsSheet(catalog.getName() + "-" + catalog.getType(), catalog, workbook);
			if (exportResourcesDynamicStrings) {
				List<ResourceDefinition> resourceDefinitions = VDPManagers.getResourceManager().getResourceDefinitions(catalog);
				for (IResourceDefinition resourceDefinition : resourceDefinitions) {
					exportDynamicLocalizationsSheetForResources(resourceDefinition, workbook);
				}
			}
		}

		closeWorkBook(workbook);
	}

	/**
	 * Export resources dynamic strings to XLS sheets.
	 * 
	 * @param resourceDefinitions A {@link List} of {@link IResourceDefinition}.
	 * @param output An XLS {@link OutputStream}.
	 * @throws Exception 
	 */
	public void exportDynamicLocalizationsForResources(List<IResourceDefinition> resourceDefinitions, OutputStream output) throws Exception {

		// An empty list still yields a readable file, because closeWorkBook adds an empty sheet.
		WritableWorkbook workbook = createWorkBook(output);

		for (IResourceDefinition resourceDefinition : resourceDefinitions) {
			exportDynamicLocalizationsSheetForResources(resourceDefinition, workbook);
		}

		closeWorkBook(workbook);
	}

	/**
	 * to export dynamic localizations from a localizable object
	 */
	public void exportDynamicLocalizations(String nameSheet, IDomainLocalizable localizable, OutputStream output) throws Exception {

		WritableWorkbook workbook = createWorkBook(output);

		exportDynamicLocalizationsSheet(nameSheet, localizable, workbook);

		closeWorkBook(workbook);
	}

	/**
	 * to export dynamic localizations from a catalog, and optionally those of
	 * its resources
	 */
	public void exportDynamicLocalizations(String nameSheet, Catalog catalog, OutputStream output) throws Exception {

		Boolean exportResourcesDynamicStrings = ConfigurationHelper.getBoolean(EXPORT_I18N_AT_CATALOG_LEVEL, Boolean.TRUE);

		WritableWorkbook workbook = createWorkBook(output);

		exportDynamicLocalizationsSheet(nameSheet, catalog, workbook);
		if (exportResourcesDynamicStrings) {
			List<ResourceDefinition> resourceDefinitions = VDPManagers.getResourceManager().getResourceDefinitions(catalog);
			for (ResourceDefinition resourceDefinition : resourceDefinitions) {
				exportDynamicLocalizationsSheetForResources(resourceDefinition, workbook);
			}
		}

		closeWorkBook(workbook);
	}

	private WritableWorkbook createWorkBook(OutputStream output) throws IOException {
		// The translation exports write with the cell formats too: build them when no export prepared them.
		if (headerFormat == null) {
			// Keeps the current userFormat, which stays null until prepareExport is called with
			// one; dates then get no explicit pattern.
			prepareExport(null, userFormat);
		}
		WorkbookSettings settings = new WorkbookSettings();
		settings.setEncoding(ENCODING_ISO_8859_1);
		return Workbook.createWorkbook(output, settings);
	}

	private void closeWorkBook(WritableWorkbook workbook) throws IOException, WriteException {
		// The workbook must be written before it is closed, or the sheets never reach the output
		// stream. jxl writes no workbook without a sheet: one with nothing to export gets an empty sheet.
		if (workbook.getNumberOfSheets() == 0) {
			workbook.createSheet("empty", 0);
		}
		workbook.write();
		workbook.close();
	}

	/**
	 * to export Dynamic Localizations Sheet of a IDomainLocalizable
	 */
	private void exportDynamicLocalizationsSheet(String nameSheet, IDomainLocalizable localizable, WritableWorkbook workbook) throws Exception {

		// Builds one sheet: row 0 holds the name in A1 and one language header per column from
		// column 1, then each string id gets its own row with the id in column 0.
		String language = null;
		String value = null;
		String stringid = null;

		Integer currentLine = null;
		Integer currentColumn = null;

		Map<String, Integer> languageColumn = new HashMap<String, Integer>();
		Map<String, Integer> stringIdLine = new HashMap<String, Integer>();

		WritableSheet sheet = createWritableSheet(workbook, nameSheet, nameSheet);

		Set<String> languages = localizable.getLocalizationContainer().getSupportedLanguages();

		// Columns are numbered from 1 in the set's iteration order; for example, languages en and
		// fr give en→1 and fr→2, and column 0 keeps the string ids.
		for (String lang : languages) {
			currentColumn = languageColumn.get(lang);
			if (currentColumn == null) {
				currentColumn = new Integer(languageColumn.size() + 1);
				languageColumn.put(lang, currentColumn);
				sheet.addCell(new Label(currentColumn, 0, lang, headerFormat));
				sheet.setColumnView(currentColumn, 40);
			}
		}

		// A project takes only the localizations that belong to no catalog, while a catalog or any
		// other localizable uses its own manager query.
		List<DynamicLocalization> dynLocs = null;
		if (localizable instanceof Project) {
			dynLocs = VDPManagers.getLocalizationManager().getDynamicLocalizationsWithNoCatalog((Project) localizable);
		} else if (localizable instanceof Catalog) {
			dynLocs = VDPManagers.getLocalizationManager().getDynamicLocalizationsByCatalogWithTypeDifferent((Catalog) localizable);
		} else {
			dynLocs = VDPManagers.getLocalizationManager().getDynamicLocalizationsByObject(localizable);
		}

		for (DynamicLocalization dynLoc : dynLocs) {
			stringid = dynLoc.getLocalizableCompleteName();
			language = dynLoc.getLanguage();
			value = dynLoc.getValue();

			currentColumn = languageColumn.get(language);
			// The row is created even for an unsupported language, so an id whose localizations
			// all use unsupported languages still gets a row of blanks.
			currentLine = getLineNumber(stringid, languageColumn, stringIdLine, sheet);
			// currentColumn is null for a language without a header, and unboxing it into
			// doaddCell's int parameter would throw.
			if (languages.contains(language)) {
				doaddCell(value, currentLine, currentColumn, sheet);
			}
		}
	}

	/**
	 * Export dynamic strings of a {@link IResourceDefinition} to XLS sheets.
	 * 
	 * @param resourceDefinition The {@link IResourceDefinition}.
	 * @param workbook An XLS {@link WritableWorkbook}.
	 * @throws Exception
	 */
	private void exportDynamicLocalizationsSheetForResources(IResourceDefinition resourceDefinition, WritableWorkbook workbook) throws Exception {
		// Borrows a workflow module for the context, catalog and property lookups; the finally
		// block releases it on every path.
		IBaseWorkflowModule workflowModule = ModulesFactory.getWorkflowModule();
		try {
			IContext context = workflowModule.getSysadminContext();
			Catalog catalog = (Catalog) workflowModule.getCatalog(resourceDefinition);
			XlsSheetNameGenerator xlsSheetNameGenerator = new XlsSheetNameGenerator();
			// The number in the name is the count of sheets this instance has created so far plus
			// one; for example, it is 4 after a project sheet and two catalog sheets. The
			// generator rejects it once it passes 255.
			String resourceShortName = xlsSheetNameGenerator.generateSheetName(resourceDefinition.getName(), increment, HASH_RESOURCES);
			// The full name, organization|project|catalog|type|definition#RESOURCES, goes to cell
			// A1, since the sheet name itself may be truncated.
			String resourceLongName = catalog.getProject().getOrganization().getName() + PIPE_SEPARATOR + catalog.getProject().getName()
					+ PIPE_SEPARATOR + catalog.getName() + PIPE_SEPARATOR + catalog.getType() + PIPE_SEPARATOR + resourceDefinition.getName()
					+ HASH_RESOURCES;
			Map<String, Integer> languageColumn = new HashMap<String, Integer>();
			Map<String, Integer> stringIdLine = new HashMap<String, Integer>();
			WritableSheet sheet = createWritableSheet(workbook, resourceShortName, resourceLongName);
			Set<String> languages = catalog.getSupportedLanguages();
			createColumnsHeaders(languageColumn, sheet, languages);
			// Only properties of element type 8 are exported.
			List<String> propertyNames = getI18nPropertyNames(resourceDefinition, workflowModule, context);
			List<Resource> resources = VDPManagers.getResourceManager().getResources((ResourceDefinition) resourceDefinition);
			Integer total = writeLabelForResourcesI18nValues(languageColumn, stringIdLine, sheet, languages, propertyNames, resources);
			// Drop the sheet just created when nothing was written to it
			if ((total <= 0) && resourceShortName.equals(workbook.getSheet(0).getName())) {
				workbook.removeSheet(0);
			}
		} catch (ModuleException | XlsSheetNameGenerationException e) {
			throw e;
		} finally {
			ModulesFactory.releaseModule(workflowModule);
		}
	}

	/**
	 * Write labels for {@link Resource} dynamic strings and return the number
	 * of resource and i18n property pairs processed.
	 * 
	 * @param languageColumn The list of language column
	 * @throws Exception
	 */
	private Integer writeLabelForResourcesI18nValues(Map<String, Integer> languageColumn, Map<String, Integer> stringIdLine, WritableSheet sheet,
			Set<String> languages, List<String> propertyNames, List<Resource> resources) throws Exception {
		// Counts one per resource and property pair, whether or not the wrapper holds any value.
		Integer total = 0;
		for (Resource resource : resources) {
			for (String propertyName : propertyNames) {
				// The value of each i18n property is cast to DynamicLocalizationsWrapper, so a
				// value of any other type fails here.
				DynamicLocalizationsWrapper dynamicLocalizationsWrapper = (DynamicLocalizationsWrapper) resource.getValue(propertyName);
				writeLabelsForLocalizationsWrapper(languageColumn, stringIdLine, sheet, languages, resource, propertyName, dynamicLocalizationsWrapper);
				total++;
			}
		}
		return total;
	}

	private void writeLabelsForLocalizationsWrapper(Map<String, Integer> languageColumn, Map<String, Integer> stringIdLine, WritableSheet sheet,
			Set<String> languages, Resource resource, String propertyName, DynamicLocalizationsWrapper dynamicLocalizationsWrapper) throws Exception {
		// A null wrapper writes nothing and creates no row, although the pair is still counted by
		// the caller.
		if (dynamicLocalizationsWrapper != null) {
			for (String language : languages) {
				Integer currentColumn = languageColumn.get(language);
				// The id joins the URI, the property and the resource name; for example, property
				// description of resource R1 gives URI|description|R1, so each pair gets its own
				// row.
				String stringid = resource.getProtocolURI(false) + PIPE_SEPARATOR + propertyName + PIPE_SEPARATOR + resource.getName();
				String value = dynamicLocalizationsWrapper.getLabel(language);
				// The first language creates the row, and later languages find it again in
				// stringIdLine.
				Integer currentLine = getLineNumber(stringid, languageColumn, stringIdLine, sheet);
				doaddCell(value, currentLine, currentColumn, sheet);
			}
		}
	}

	/**
	 * Return the line of the given string id, creating it with blank language
	 * cells if it doesn't exist yet.
	 */
	private Integer getLineNumber(String stringid, Map<String, Integer> languageColumn, Map<String, Integer> stringIdLine, WritableSheet sheet)
			throws Exception {
		// Rows are numbered from 1 in first-seen order, leaving row 0 to the headers; for example,
		// the third distinct id gets row 3.
		Integer currentLine = stringIdLine.get(stringid);
		if (currentLine == null) {
			currentLine = new Integer(stringIdLine.size() + 1);
			stringIdLine.put(stringid, currentLine);
			doaddCell(stringid, currentLine, 0, sheet);
			// Blanks cover columns 1 to n for the n languages mapped at this point, all with the
			// default cell format.
			for (int i = 0; i < languageColumn.size(); i++) {
				sheet.addCell(new Blank(i + 1, currentLine, cellDefaultFormat));
			}
		}
		return currentLine;
	}

	/**
	 * @return The {@link List} of i18n type {@link Property} names.
	 * @throws WorkflowModuleException
	 */
	private List<String> getI18nPropertyNames(IResourceDefinition resourceDefinition, IBaseWorkflowModule workflowModule, IContext context)
			throws WorkflowModuleException {
		List<String> propertyNames = new ArrayList<String>();
		Collection<Property> properties = workflowModule.getProperties(context, resourceDefinition);
		for (Property property : properties) {
			// element type 8: i18n property
			if (property.getElementType() == 8) {
				propertyNames.add(property.getName());
			}
		}
		return propertyNames;
	}

	/**
	 * Create a new Excel sheet named resourceShortName at the first position,
	 * write resourceLongName in its first cell and increment the sheet name
	 * counter.
	 */
	private WritableSheet createWritableSheet(WritableWorkbook workbook, String resourceShortName, String resourceLongName) throws WriteException {
		// Position 0 puts each new sheet first, and the removal check in
		// exportDynamicLocalizationsSheetForResources relies on this.
		WritableSheet sheet = workbook.createSheet(resourceShortName, 0);
		// A grey font sets the long name in A1 apart from the data.
		WritableCellFormat nameFormat = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 8, WritableFont.NO_BOLD, false,
				UnderlineStyle.NO_UNDERLINE, Colour.GREY_40_PERCENT));
		nameFormat.setBorder(Border.ALL, BorderLineStyle.NONE);
		nameFormat.setShrinkToFit(false);
		sheet.addCell(new Label(0, 0, resourceLongName, nameFormat));
		sheet.setColumnView(0, 70);
		// Raised for every sheet, including the project and catalog sheets, whose names don't use
		// it.
		increment++;
		return sheet;
	}

	/**
	 * Add a header column for each language not mapped yet.
	 */
	private void createColumnsHeaders(Map<String, Integer> languageColumn, WritableSheet sheet, Set<String> languages) throws WriteException {
		Integer currentColumn = null;
		for (String lang : languages) {
			currentColumn = languageColumn.get(lang);
			if (currentColumn == null) {
				// Numbering follows the map size, so with a fresh map the columns run from 1 to n,
				// each with width 40.
				currentColumn = new Integer(languageColumn.size() + 1);
				languageColumn.put(lang, currentColumn);
				sheet.addCell(new Label(currentColumn, 0, lang, headerFormat));
				sheet.setColumnView(currentColumn, 40);
			}
		}
	}

	/**
	 * Writes the header row at row 0 starting from column 0, with the format passed in rather than
	 * the field. Every entry gets width 40 and moves the index on, but only String entries get a
	 * label, so any other entry leaves its header cell empty.
	 */
	public void createHeader(Collection<?> columns, WritableSheet sheet, WritableCellFormat headerFormat) throws Exception {
		// Create default header
		if (columns.size() != 0) {
			int i = 0;
			for (Iterator<?> iterator = columns.iterator(); iterator.hasNext();) {
				Object object = iterator.next();
				sheet.setColumnView(i, 40);
				if (object instanceof String) {
					String columnName = (String) object;
					sheet.addCell(new Label(i, 0, columnName, headerFormat));
				}
				i++;
			}
		}
	}

	/**
	 * Add a cell with the Excel format matching the value type (date,
	 * numeric, text).
	 */
	public void doaddCell(Object value, int rowIndex, int colIndex, WritableSheet sheet) throws Exception {

		// Picks the cell type by the value's runtime class; null matches no instanceof test and
		// falls through to the ConverterService branch.
		if (value instanceof String) {
			String sValue = (String) value;
			// Windows line endings are turned into single newlines before the text is written.
			sValue = StringUtils.replaceAll(sValue, "\r\n", "\n");
			sheet.addCell(new Label(colIndex, rowIndex, sValue, cellDefaultFormat));
		}

		// Use the float format for float, double and bigDecimal
		else if (value instanceof Float) {
			if (value != null) {
				jxl.write.Number n = new jxl.write.Number(colIndex, rowIndex, ((Float) value).floatValue(), cellFloatFormat);
				sheet.addCell(n);
			} else
				sheet.addCell(new Label(colIndex, rowIndex, (String) value, cellDefaultFormat));
		} else if (value instanceof Double) {
			if (value != null) {
				jxl.write.Number n = new jxl.write.Number(colIndex, rowIndex, ((Double) value).doubleValue(), cellFloatFormat);
				sheet.addCell(n);
			} else
				sheet.addCell(new Label(colIndex, rowIndex, (String) value, cellDefaultFormat));
		} else if (value instanceof BigDecimal) {
			if (value != null) {
				// A BigDecimal is written as its double value, using the float format.
				jxl.write.Number n = new jxl.write.Number(colIndex, rowIndex, ((BigDecimal) value).doubleValue(), cellFloatFormat);
				sheet.addCell(n);
			} else
				sheet.addCell(new Label(colIndex, rowIndex, (String) value, cellDefaultFormat));
		}

		// Add DateTime label cell
		else if (value instanceof Date) {
			if (value != null) {
				DateTime dt = new DateTime(colIndex, rowIndex, (Date) value, cellDateFormat);
				sheet.addCell(dt);
			} else
				sheet.addCell(new Label(colIndex, rowIndex, (String) value, cellDefaultFormat));
		}

		// Add Number label cell
		else if (value instanceof Integer) {
			if (value != null) {
				// Integers use the integer number format; other whole-number types such as Long
				// fall through to the last branch.
				jxl.write.Number n = new jxl.write.Number(colIndex, rowIndex, ((Integer) value).intValue(), cellIntegerFormat);
				sheet.addCell(n);
			} else
				sheet.addCell(new Label(colIndex, rowIndex, (String) value, cellDefaultFormat));
		} else {
			// Any other type, null included, is turned into text by ConverterService using
			// userFormat.
			String sValue = ConverterService.convert(value, userFormat, 1);
			sValue = StringUtils.replaceAll(sValue, "\r\n", "\n");
			sheet.addCell(new Label(colIndex, rowIndex, sValue, cellDefaultFormat));
		}
	}

	/**
	 * Writes one sheet: the headers from columns in row 0, then line i in row i+1, with one value
	 * per column starting at column 0. It uses the format fields directly, so prepareExport must
	 * have run first. An empty line list still gives a sheet with only the headers.
	 */
	public void exportXlsExportLine(String nameSheet, List xlsExportLines, List columns, OutputStream outputStream) throws Exception {
		// build woorkbook able to build sheet and write in it
		WorkbookSettings settings = new WorkbookSettings();

		settings.setEncoding(ENCODING_ISO_8859_1);
		WritableWorkbook workbook = Workbook.createWorkbook(outputStream, settings);

		WritableSheet viewSheet = workbook.createSheet(nameSheet, 0);

		// create header of the view.
		createHeader(columns, viewSheet, headerFormat);

		// fill it with records of that view.

		for (int i = 0; i < xlsExportLines.size(); i++) {
			// Each element must be an XlsExportLine, and getValue throws unless that line was
			// filled completely.
			XlsExportLine exportLine = (XlsExportLine) xlsExportLines.get(i);

			Object[] values = exportLine.getValue();

			for (int j = 0; j < values.length; j++) {
				Object object = values[j];
				doaddCell(object, i + 1, j, viewSheet);
			}
		}
		// write the sheets in the woorkbook and close it.
		workbook.write();
		workbook.close();
	}

	/**
	 * A fixed-width row filled from left to right by addValue; as an inner class, it needs an
	 * enclosing XlsExport instance to be created.
	 */
	public class XlsExportLine {
		int currentPos = 0;

		protected Object[] values = null;

		public XlsExportLine(int nbColumns) {
			values = new Object[nbColumns];
		}

		public void addValue(Object value) {
			// Adding more than nbColumns values throws instead of growing the array.
			if (currentPos >= values.length) {
				throw new RuntimeException("Number of columns exceeded.");
			}
			values[currentPos] = value;
			currentPos++;
		}

		public Object[] getValue() {
			// A partly filled line throws; for example, a 3-column line with only 2 values added
			// can't be read.
			if (currentPos != values.length) {
				throw new RuntimeException("Line not fulfill before read.");
			}
			// Returns the internal array itself, so changes made by the caller alter the line.
			return values;
		}
	}

}
