/*
 * Builds the form for editing localized resource values, with an export button that hands the
 * resource definitions to a spreadsheet renderer and an import button that loads an uploaded
 * spreadsheet. Subclasses supply the definitions, read once in the constructor, and the styling of
 * the section and buttons. readyState attaches both buttons to named form entries. Import runs in
 * one transaction with a long timeout: doImport reads the upload field, importFiles picks the
 * single uploaded file, and importFile parses it and shows a dialog for warnings or errors.
 */
package com.galtefen.studio.providers.forms;

import com.galtefen.studio.renderers.XlsResourceDefinitionsExportRenderer;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdoc.sdk.providers.BaseFormProvider;
import com.galtefen.vdp.ui.core.providers.IDocumentProvider;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlDialogBox;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.ReportCollector;
import com.galtefen.vdp.utils.parameters.TempUploadFile;
import com.galtefen.vdp.xls.XlsImport;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This provider handle the content of the I18nResources doc form.
 */
public abstract class AbstractI18nValuesFormProvider extends BaseFormProvider {

	protected static final Logger log = Logger.getLogger(AbstractI18nValuesFormProvider.class);

	public static final String EXPORT_DYNAMIC_STRING_BUTTON = "exportDynamicStringButton";
	public static final String IMPORT_DYNAMIC_STRING_BUTTON = "importDynamicStringButton";
	public static final String TARGET_BLANK = "_blank";
	public static final String FLD_EXPORT_DYNAMIC_STRING = "fldExportDynamicString";
	/**
	 * Set through TransactionHelper before beginTransaction, so it covers the whole import
	 * including commit.
	 */
	public static final int LONG_TRANSACTION_TIMEOUT = 100000;
	public static final String FLD_DYNAMIC_STRING_FILE_IMPORT = "fldDynamicStringFileImport";
	public static final String SAVEANDCLOSE = "saveandclose";
	public static final String CLOSE = "close";

	/**
	 * Replaced in the constructor by the subclass result; the export renderer is built with that
	 * same reference.
	 */
	protected List<IResourceDefinition> resourceDefinitions = new ArrayList<IResourceDefinition>();

	protected IRenderer exportDynamicStringButtonRenderer;

	protected IDocumentProvider parentProvider;

	public AbstractI18nValuesFormProvider(INavigateContext ctx, AbstractDocument doc, CtlAbstractForm form) {
		super(ctx, doc, form);
		// Called while the subclass constructor has not yet run, so implementations must not
		// depend on their own instance fields.
		resourceDefinitions = findResourceDefinitions();
		exportDynamicStringButtonRenderer = new XlsResourceDefinitionsExportRenderer(resourceDefinitions, getNavigator());
		// Hides the form's standard buttons container; this form offers only the export and import
		// actions.
		getForm().getButtonsContainer().setHidden(true);
	}

	@Override
	public boolean prepareData() {
		return true;
	}

	public abstract List<IResourceDefinition> findResourceDefinitions();

	/**
	 * On Ready, generates the buttons for the Export & Import resources definitions
	 */
	@Override
	public void readyState() {
		super.readyState();
		// The export entry must exist on the form, since its section is used without a null check;
		// styling is applied before the buttons are added.
		CtlSection section = getForm().getEntryByName(FLD_EXPORT_DYNAMIC_STRING).getSection();
		setSectionStyle(section);
		addExportButton();
		addImportButton();
	}

	public abstract void setSectionStyle(CtlSection section);
	
	/**
	 * On ready, generates the button "Import".
	 */
	private void addImportButton() {
		CtlButton importDynamicLocalizationsButton = new CtlButton(IMPORT_DYNAMIC_STRING_BUTTON, new CtlLocalizedText(
				"LG_DYNAMICSTRINGS_IMPORT_BUTTON"));
		setImportButtonStyle(importDynamicLocalizationsButton);
		importDynamicLocalizationsButton.addActionListener(new ActionListener() {

			@Override
			public void onClick(ActionEvent event) {
				doImport();
			}
		});
		CtlSection.Entry entry = getForm().getEntryByName(FLD_DYNAMIC_STRING_FILE_IMPORT);
		// Without the upload entry the button is built but attached nowhere.
		if (entry != null) {
			entry.getWidgets().add(importDynamicLocalizationsButton);
			// Only the button is hidden in read-only mode, whereas export hides its whole entry.
			importDynamicLocalizationsButton.setHidden(document.isReadOnlyMode());
		}
	}

	public abstract void setImportButtonStyle(CtlButton importDynamicLocalizationsButton);

	/**
	 * On ready, generates the button "Export".
	 */
	private void addExportButton() {
		final CtlButton exportDynamicLocalisationsButton = new CtlButton(EXPORT_DYNAMIC_STRING_BUTTON, new CtlLocalizedText(
				"LG_DYNAMICSTRINGS_EXPORT"));
		setExportButtonStyle(exportDynamicLocalisationsButton);
		// With target _blank the custom renderer's output opens outside the current form.
		exportDynamicLocalisationsButton.setTarget(TARGET_BLANK);
		exportDynamicLocalisationsButton.setCustomRenderer(exportDynamicStringButtonRenderer);

		CtlSection.Entry exportDynamicStringEntry = getForm().getEntryByName(FLD_EXPORT_DYNAMIC_STRING);
		if (exportDynamicStringEntry != null) {
			exportDynamicStringEntry.setCssClass("wp-inline-entry");
			exportDynamicStringEntry.getWidgets().add(exportDynamicLocalisationsButton);
			exportDynamicStringEntry.setHidden(document.isReadOnlyMode());
		}
	}
	
	public abstract void setExportButtonStyle(CtlButton exportDynamicLocalisationsButton);

	/** 
	 * Marks the parent document as changed when this document has changed.
	 */
	@Override
	public void onRefresh() {
		super.onRefresh();
		if (parentProvider != null) {

			// The parent's flag is only ever raised here, never cleared.
			if (hasChanged()) {
				parentProvider.getDocument().setHasChanged(true);
			}
		}
	}

	/**
	 * Imports the uploaded dynamic string spreadsheet file within a long transaction.
	 */
	private void doImport() {
		try {
			TransactionHelper.setTransactionTimeout(LONG_TRANSACTION_TIMEOUT);
			TransactionHelper.beginTransaction();
			AbstractField field = document.getAbstractFieldByName(FLD_DYNAMIC_STRING_FILE_IMPORT);
			// With no new upload nothing is imported and the empty transaction is simply
			// committed.
			if (field.hasChanged()) {
				@SuppressWarnings("unchecked")
				ArrayList<TempUploadFile> files = (ArrayList<TempUploadFile>) field.getValue();
				if (!importFiles(files)) {
					// A failed import is rolled back and its upload kept.
					TransactionHelper.rollbackTransaction();
					return;
				}
				// Clearing the upload and the changed flag inside the transaction keeps the same
				// file from being imported again on the next click.
				field.setValue(new ArrayList<TempUploadFile>());
				document.setHasChanged(false);
			}
			TransactionHelper.commitTransaction();
		} catch (Exception ex) {
			// Any exception, including one from commit, rolls back and is reported through the
			// navigator.
			TransactionHelper.rollbackTransaction();
			getNavigator().processErrors(ex, true);
		}
	}

	private boolean importFiles(ArrayList<TempUploadFile> files) {
		try {
			// Only exactly one file is imported; with zero or two uploads nothing is read, true is
			// returned, and doImport clears the field and commits.
			if (files.size() == 1) {
				TempUploadFile tempUploadFile = files.get(0);
				File file = tempUploadFile.getFile();
				importFile(file);
			}

		} catch (Exception e) {
			// Errors from reading or parsing the file are reported here and do not propagate; the
			// false result makes doImport roll back.
			if (getNavigator().processErrors(e, getStaticString("LG_ERROROCCURED"), true)) {
				// The return value of processErrors decides the outcome: true gives false and a
				// rollback, otherwise the import counts as done and is committed.
				return false;
			} else {
				return true;
			}
		}
		return true;

	}

	/**
	 * Do the import.
	 */
	private void importFile(File file) throws Exception {
		// try-with-resources closes the stream even when parsing throws.
		try (FileInputStream fis = new FileInputStream(file)) {
			XlsImport xlsImport = new XlsImport(getRootNavigator().getUserFormat());
			ReportCollector reportCollector = xlsImport.importDynamicLocalizationsResources(fis);
			// Warnings and errors in the report do not throw, so doImport still commits; errors
			// take precedence for the title, e.g. one warning and no error gives LG_ALERT.
			if (reportCollector.isWarning() || reportCollector.isError()) {
				String userMessage = getStaticString(reportCollector.isError() ? "LG_ERROROCCURED" : "LG_ALERT");
				CtlDialogBox dialog = getRootNavigator().showDialogBox(userMessage, reportCollector.toLocalizedErrorString(getLanguage()),
						CtlDialogBox.Style.ERROR);
				// The single button has no listener.
				dialog.createButton("ok", new CtlLocalizedText("LG_OK"), null);

				// Only errors are logged; warnings appear solely in the dialog.
				for (String message : reportCollector.getErrors()) {
					log.error(message);
				}
			}
		}
	}
}
