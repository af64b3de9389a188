package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.commons.utils.ClientHelper;
import com.galtefen.commons.utils.HTTPUtils;
import com.galtefen.commons.utils.ImageIconCache;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.interfaces.ui.components.IFileInputComponent;
import com.galtefen.vdp.tools.ConverterService;
import com.galtefen.vdp.ui.core.document.fields.MultipleFileField;
import com.galtefen.vdp.ui.core.document.fields.SingleFileField;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.foundation.Controller;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.foundation.renderers.FileDeleteRenderer;
import com.galtefen.vdp.ui.framework.foundation.renderers.FileGetIconUrlRenderer;
import com.galtefen.vdp.ui.framework.foundation.parts.NavigationPart;
import com.galtefen.vdp.ui.framework.runtime.Container;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;
import com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlDiv;
import com.galtefen.vdp.ui.framework.widgets.CtlFile;
import com.galtefen.vdp.ui.framework.widgets.CtlHyperLink;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidgetComponent;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.INamedWidget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.IInputComponentCompatibility;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.utils.FileInputComponentConfiguration;
import com.galtefen.vdp.ui.framework.writers.CtlDivWriter;
import com.galtefen.vdp.ui.framework.writers.CtlFileInputUploadWriter;
import com.galtefen.vdp.ui.framework.writers.CtlMultipleFileUploadAddWriter;
import com.galtefen.vdp.ui.framework.writers.CtlMultipleFileUploadReadOnlyWriter;
import com.galtefen.vdp.ui.framework.writers.CtlMultipleFileUploadWriter;
import com.galtefen.vdp.ui.framework.writers.IMultipleFileUploadAddWriter;
import com.galtefen.vdp.ui.framework.writers.IMultipleFileUploadReadOnlyWriter;
import com.galtefen.vdp.ui.framework.writers.IMultipleFileUploadWriter;
import com.galtefen.vdp.ui.framework.writers.easysite.CtlBlockMultipleFileUploadAddWriter;
import com.galtefen.vdp.ui.framework.writers.easysite.CtlBlockMultipleFileUploadReadOnlyWriter;
import com.galtefen.vdp.ui.framework.writers.easysite.CtlBlockMultipleFileUploadWriter;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.StreamUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.utils.parameters.FileRecipient;
import com.galtefen.vdp.utils.parameters.MultipleFileRecipient;
import com.galtefen.vdp.utils.parameters.TempUploadFile;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.json.JsonObject;
import javax.ws.rs.BadRequestException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.PredicateUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Multifile Input Component.
 */
public class FileInputComponent extends BaseFieldComponent implements IFileInputComponent, IRenderer, IInputComponentCompatibility {
	public static final String PARAMETER_ALLOWDISPLAY_VIEWFILES = "AllowDisplayViewFiles";

	public static final String RESUMABLE_NBFILEUPLOAD = "NbFileUploading";
	public static final String RESUMABLE_FILENAMEUPLOAD = "FileNameUploading";
	public static final String RESUMABLE_CURRENTMAXFILESIZEUPLOAD = "CurrentMaxFileSizeUploading";
	public static final String RESUMABLE_CURRENTTOTALFILESIZEUPLOAD = "CurrentTotalFileSizeUploading";
	public static final String TOOLS_JS_QUEUE = "/tools/";
	public static final String EXTERNAL_TOOLS_JS_RESUMABLEJS = "/external-tools/resumable/";
	/**
	 * Default per-file limit. handleParams also uses it to tell whether maxFileSize was set
	 * explicitly.
	 */
	public static final long MAX_POST_SIZE = 10737418230L;

	/**
	 * Allows to define the custom events
	 */
	public interface UploadJSEvents {
		/**
		 * Allows to register evernt on add file image on handleAction
		 */
		public static final String OnAddFile = "OnAddFile";
		/**
		 * Allows to register evernt on once all files are successfully uploaded
		 */
		public static final String OnAfterUploadComplete = "OnAfterUploadComplete";
	}

	/**
	 * Name of the button allowing to add a file
	 */
	protected static final String BUTTON_ADD_NAME = "add";

	protected static final String QUEUE_NAME = "resumableJs";

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(FileInputComponent.class);

	/**
	 * List of file supported extension
	 */
	private List<String> supportedExtensions;
	/**
	 * List of file forbidden extension
	 */
	protected List<String> forbiddenExtensions;

	/**
	 * If single attachment is allowed or not
	 * A single attachment can be purged to only be able to add a single file.
	 * As FileInput can validate single file (@see {@link SingleFileField} and multiple file (@see {@link MultipleFileField}),
	 * to change between modes, use {@link #setSingle(boolean)}
	 * @see #setSingle(boolean)
	 * @see #isSingle()
	 */
	protected boolean single = false;

	/**
	 * Minimum file required to validate field.
	 * @see #setMinFileNumber(int)
	 */
	protected int minFileNumber = 0;

	/**
	 * Maximum file required to validate field.
	 * @see #setMaxFileNumber(int)
	 */
	protected int maxFileNumber = Integer.MAX_VALUE;

	/**
	 * Minimum size of each of added file to validate field.
	 * @see #setMinFileSize(long)
	 */
	protected long minFileSize = 0L;

	/**
	 * Maximum size of each of added file to validate field.
	 * @see #setMaxFileSize(long)
	 */
	protected long maxFileSize = getMaxServerFileSize();

	/**
	 * Maximum allowed file name length
	 */
	protected int maxFileNameLength = 250;

	/**
	 * Minimum size of all files (Total) added to validate field.
	 * @see #setMinTotalSize(long)
	 */
	protected long minTotalSize = 0L;

	/**
	 * Maximum size of all files (Total) added to validate field.
	 * @see #setMaxTotalSize(long)
	 */
	protected long maxTotalSize = Long.MAX_VALUE;

	/**
	 * Container of Buttons (add button) allowing to add file into widget
	 */
	protected NamedContainer buttonsContainer = new NamedContainer(new FreeLayout());

	/**
	 * NavigationPart refering to the table of files
	 */
	protected NavigationPart viewPart;

	/**
	 * List of encapsuled attachements
	 */
	protected Set<IAttachment> files;

	/**
	 * Reference to recipient which will receive uploaded files
	 */
	protected MultipleFileRecipient fileRecipient = null;

	/**
	 * File used by rendered.
	 *
	 * @see #renderAttachment(IAttachment)
	 */
	protected IAttachment rendererParam;

	/**
	 * Indicates if table of files need to be refreshed (by external caller).
	 * Starts true, as the resumable component's isForceParentId always answered true.
	 */
	protected boolean forceParentId = true;

	protected String accept;

	/**
	 * EventHandler notified when adding file into widget
	 */
	protected ActionListener onAddFile = new ActionListener() {

		private static final long serialVersionUID = 8625913004617190229L;

		/**
		 * @see com.galtefen.vdp.ui.framework.components.listeners.ActionListener#onClick(ActionEvent)
		 */
		public void onClick(ActionEvent e) {
			// Empty listener, if we did not register a listener the field will use the button as an action button
		}
	};

	/**
	 * EventHandler notified when removing file from widget
	 */
	protected ActionListener onDeleteFile = new ActionListener() {

		private static final long serialVersionUID = 2425221329028404732L;

		/**
		 * @see com.galtefen.vdp.ui.framework.components.listeners.ActionListener#onClick(ActionEvent)
		 */
		public void onClick(ActionEvent e) {
			// The delete widget's parameter carries the file name, and removal is by name.
			remove((String) ((Widget) e.source).getParam());
		}
	};

	private CtlInputWidgetComponent callerFileField = null;

	private boolean forceOldComponentUpload = false;

	private CtlHyperLink buttonHyperLink = null;
	private Map<String, Object> jsUploadEvents = new HashMap<>();
	private Map<String, Object> resumableJsOptions = new HashMap<>();
	private Map<String, Object> queryJsOptions = new HashMap<>();

	/**
	 * The add button must exist before configureComponent, which looks it up by BUTTON_ADD_NAME.
	 */
	public FileInputComponent() {
		super();
		this.files = new LinkedHashSet<IAttachment>();
		setSupportedExtensions(ConfigurationHelper.getString("SUPPORTED_FILE_EXTENSIONS"));
		setForbiddenExtensions(ConfigurationHelper.getString("FORBIDDEN_FILE_EXTENSIONS"));
		CtlButton addButton = new CtlButton(BUTTON_ADD_NAME, new CtlLocalizedText("LG_UPLOAD"));
		addButton.addActionListener(onAddFile);
		this.buttonsContainer.add(addButton);

		if (canUseModernUploadComponent()) {
			configureComponent();
		}

	}

	/**
	 * Return supported file format extension of the component
	 * @return supported file format extension of the component
	 */
	public static String getSupportedFileFormat() {
		return ConfigurationHelper.getString("SUPPORTED_FILE_EXTENSIONS");
	}

	/**
	 * Return forbidden file format extension of the component
	 * @return forbidden file format extension of the component
	 */
	public static String getForbiddenFileFormat() {
		return ConfigurationHelper.getString("FORBIDDEN_FILE_EXTENSIONS");
	}

	/**
	 * Turns the add button into a client-side trigger. The javascript:void(0) URL and the removed
	 * listeners keep a click from posting back, leaving file selection to the upload script.
	 */
	private void configureComponent() {
		((CtlAbstractAction) this.getButtonAdd()).setLabel(new CtlLocalizedText("LG_UPLOAD_SELECT_FILES"));
		this.getNavigator().registerWidget((CtlAbstractAction) this.getButtonAdd());
		((CtlButton) this.getButtonAdd()).addAttribute("id", ((CtlAbstractAction) this.getButtonAdd()).getUserId());
		((CtlButton) this.getButtonAdd()).setUrl("javascript:void(0);");
		((CtlAbstractAction) this.getButtonAdd()).removeActionListeners();
		((CtlAbstractAction) this.getButtonAdd()).removeChangeListeners();
		this.initializeResumableJsEvents();
	}

	/**
	 * Get the NavigationPart refering to the table of files
	 * @return NavigationPart refering to the table of files
	 */
	public NavigationPart getViewPart() {
		if (this.viewPart == null) {
			INavigateContext navigateContext = new NavigateContext("fileUpload", "view");
			navigateContext.setParameter("WVALUE", this);
			// Created once. The navigate context passes this component to the file table under
			// WVALUE.
			viewPart = new NavigationPart(getNavigator().registerWidget(this), navigateContext);
		}
		return this.viewPart;
	}

	protected INamedWidget getButtonAdd() {
		return this.buttonsContainer.get(BUTTON_ADD_NAME);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initParameters() {
		// Runs after the field initializers. It replaces the configured MAX_FILE_SIZE with
		// MAX_POST_SIZE and the configured forbidden list with null. It also replaces the
		// configured supported list with the "supported-extensions" parameter, or null when that
		// parameter is absent.
		super.initParameters();

		// Initialize max file size to 10G
		this.setMaxFileSize(MAX_POST_SIZE);

		// Initialize forbidden extensions to null
		this.setForbiddenExtensions(null);

		this.setMaxTotalSize(getParameterLong("max-total-size", this.getMaxTotalSize(), this.getMaxTotalSize()));
		// The current maximum is passed as the fallback, so a missing parameter keeps it.
		setMaxFileNumber(getParameterInt("max-file-number", getMaxFileNumber(), getMaxFileNumber()));
		this.setSupportedExtensions(getParameterString("supported-extensions", null));
	}

	/**
	 * Updates some setters that depend on the caller field, due to it being
	 * injected as a workaround.
	 * Should be called after the caller field is set entirely
	 * (caller initparameters and field initParameters)
	 */
	protected void initAdditionalParameters() {

		// Updates min-file-number with the parameter of the caller widget.
		this.setMinFileNumber(getParameterInt("min-file-number", this.getMinFileNumber(), this.getMinFileNumber()));

		// Updates max-file-number with the parameter of the caller widget.
		this.setMaxFileNumber(getParameterInt("max-file-number", this.getMaxFileNumber(), this.getMaxFileNumber()));

		// Updates min-file-size with the parameter of the caller widget.
		this.setMinFileSize(getParameterLong("min-file-size", this.getMinFileSize(), this.getMinFileSize()));

		// Updates max-file-size with the parameter of the caller widget.
		this.setMaxFileSize(getParameterLong("max-file-size", this.getMaxFileSize(), this.getMaxFileSize()));

		// Updates max-file-name-length with the parameter of the caller widget.
		this.setMaxFileNameLength(getParameterInt("max-file-name-length", this.getMaxFileNameLength(), this.getMaxFileNameLength()));

		// Updates min-total-size with the parameter of the caller widget.
		this.setMinTotalSize(getParameterLong("min-total-size", this.getMinTotalSize(), this.getMinTotalSize()));

		// Initialize forbidden extensions
		this.setForbiddenExtensions(getParameterString("forbidden-extensions", this.getForbiddenExtensions()));
	}

	/**
	 * Indicate if the list of file if empty or not
	 * @return if the list of file if empty or not
	 */
	public boolean isEmpty() {
		return this.files.isEmpty();
	}

	/**
	 * @see com.galtefen.vdp.ui.framework.foundation.Widget#getValidationObject()
	 */
	public Object getValidationObject() {
		// No initial validation
		return null;
	}

	/**
	 * Changes the editable state and refreshes the table of files
	 */
	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		this.refreshList();
	}

	/**
	 * Indicates if the component has the focus, always <code>false</code>
	 * @return <code>false</code>
	 */
	public boolean isFocus() {
		return false;
	}

	/**
	 * Check if parent has to be refreshed
	 * @return if to force parent id
	 */
	public boolean isForceParentId() {
		return this.forceParentId;
	}

	/**
	 * @see com.galtefen.vdp.ui.framework.foundation.Widget#validate(boolean)
	 */
	@Override
	public boolean validate(boolean checkMandatory) {
		// If widget hidden just exit.
		if (this.isHidden()) {
			return true;
		}

		// If error already set abort.
		if (this.getErrorInfo() != null && !StringUtils.isEmpty(this.getErrorInfo())) {
			return false;
		}

		// Validate to check if the file validation failed during the upload
		if (this.isEditable()) {
			boolean canContinue = this.validateUploadingFile(false, null);
			if (!canContinue) {
				return false;
			}
		}

		// Perform validations linked to Widget attribute
		if (checkMandatory) {
			// Validation set to true because it's use for min number of file and min total size
			boolean valide = true;

			// Check if the minFileNumber is the same as each files if minimum file number is equal to the current list of file
			// the exact file number must be checked against to minFileNumber
			if (this.minFileNumber == this.maxFileNumber && this.files.size() != this.minFileNumber) {
				this.inform(this.getStaticString("LG_BAD_FILE_NUMBER2", Integer.toString(this.files.size()), Integer.toString(this.minFileNumber)));
				valide = false;
			}

			// Check if the min number of file is not reached
			else if (this.files.size() < this.minFileNumber) {
				this.inform(this.getStaticString("LG_BAD_MIN_FILE_NUMBER2", Integer.toString(this.files.size()), Integer.toString(this.minFileNumber)));

				valide = false;
			}

			// Check if the smallest uploaded file is less than min file size
			if (this.getCurrentMinFileSize() < this.minFileSize) {
				this.inform(this.getStaticString("LG_BAD_MIN_FILE_SIZE2", this.sizeToString(this.getCurrentMinFileSize()), this.sizeToString(this.minFileSize)));
				valide = false;
			}

			// Check if the total file size of uploaded file is less than min Total file size
			if (this.getCurrentTotalFileSize() < this.minTotalSize) {
				this.inform(this.getStaticString("LG_BAD_MIN_TOTAL_FILE_SIZE2", this.sizeToString(this.getCurrentTotalFileSize()), this.sizeToString(this.minTotalSize)));
				valide = false;
			}

			// Check if one of the above validation is not valid
			if (!valide) {
				return false;
			}
		}

		return super.validate(checkMandatory);
	}

	/**
	 * Applies only to the classic upload path, where files arrive through the recipient built in
	 * findFileRecipient.
	 */
	public void handleParams(Navigator configurationNavigator) {
		// Check if the field containing the file recipient value.
		if (this.fileRecipient != null && !this.canUseModernUploadComponent()) {
			// Check if error ocur processing the file recipient.
			if (this.fileRecipient.getError() == 1 || this.fileRecipient.getError() == 2) {
				String info = "";
				if (this.maxFileSize != MAX_POST_SIZE) {
					info += this.getStaticString("LG_BAD_MAX_FILE_SIZE1", this.sizeToString(this.maxFileSize));
				}
				if (this.maxTotalSize != Long.MAX_VALUE) {
					info += (StringUtils.isEmpty(info) ? "" : "\r\n") + this.getStaticString("LG_BAD_MAX_TOTAL_FILE_SIZE1", this.sizeToString(this.maxTotalSize));
				}
				this.inform(info);
			}
			else if (this.fileRecipient.getError() == 3) {
				this.inform(this.getStaticString("LG_MAX_ATTACHMENTS_NUMBER_REACH"));
			}
			else if (this.fileRecipient.getError() >= 4) {
				this.inform(this.getStaticString("LG_UNKNOWN_ATTACHMENTS_ERROR"));
			}
			// Process the file recipient anyway.
			this.addAll(this.fileRecipient.items());
			this.fileRecipient = null;
		}
	}

	/**
	 * Configure the query, options and event for
	 * resumableJS
	 */
	private void configureResumableJs() {

		// Rebuilt on every render that needs the upload script, so maxFiles and minFileSize
		// reflect the current limits.
		this.resumableJsOptions.put("chunkSize", "1*1024*1024");
		this.resumableJsOptions.put("simultaneousUploads", "1");
		this.resumableJsOptions.put("fileParameterName", "file");
		this.resumableJsOptions.put("testChunks", true);
		this.resumableJsOptions.put("maxFiles", this.getMaxFileNumber());
		this.resumableJsOptions.put("maxFilesErrorCallback", "maxFilesErrorCallback");
		this.resumableJsOptions.put("minFileSize", this.getMinFileSize());
		this.resumableJsOptions.put("method", "octet");
		this.resumableJsOptions.put("prioritizeFirstAndLastChunk", true);

		// Chunks are posted to the application's base URL under /navigation/fileupload.
		this.resumableJsOptions.put("target", this.getRootNavigator().getExecutionContext().getRequest().getBaseUrl() + "/navigation/fileupload");
	}

	public boolean isForceOldComponentUpload() {
		return this.forceOldComponentUpload;
	}

	public void forceOldComponentUpload(boolean forceOld) {
		this.forceOldComponentUpload = forceOld;
	}

	public boolean isModernNavigator() {
		return this.canUseModernUploadComponent();
	}

	/**
	 * Test if the browser is compatible with resumableJS
	 * @return true if can load require JS File for modern upload component
	 */
	private boolean canUseModernUploadComponent() {
		// Modern upload needs a root navigator and a user-agent header. Safari qualifies only when
		// its version parses as an integer of at least 30; any other form, such as "13.1", falls
		// back to the classic upload.
		boolean result = false;
		if (!this.isForceOldComponentUpload() && this.getRootNavigator() != null) {
			String sUserAgent = this.getRootNavigator().getExecutionContext().getRequest().getHeader("user-agent");
			if (sUserAgent == null)
				return false;
			String browser = ClientHelper.getBrowser(sUserAgent);
			String version = ClientHelper.getBrowserVersion(sUserAgent);
			if (ClientHelper.isModernIE(sUserAgent) || browser.equals("firefox") || browser.equals("chrome") || browser.equals("edge")) {
				result = true;
			}
			else if (browser.equals("safari")) {
				try {
					int ver = Integer.parseInt(version);
					result = ver >= 30;
				}
				catch (NumberFormatException e) {
					result = false;
				}
			}
		}
		return result;
	}

	// -------------------------------------------------------------
	// Setter and Getter for values in property descriptor
	// -------------------------------------------------------------

	/**
	 * @return the minFileNumber
	 */
	public int getMinFileNumber() {
		return this.minFileNumber;
	}

	/**
	 * @param minFileNumber the minFileNumber to set
	 */
	public void setMinFileNumber(int minFileNumber) {
		this.minFileNumber = minFileNumber;
	}

	/**
	 * @return the maxFileNumber
	 */
	public int getMaxFileNumber() {
		return this.maxFileNumber;
	}

	/**
	 * @param maxFileNumber the maxFileNumber to set
	 */
	public void setMaxFileNumber(int maxFileNumber) {
		this.maxFileNumber = maxFileNumber;
	}

	/**
	 * @return the minFileSize
	 */
	public long getMinFileSize() {
		return this.minFileSize;
	}

	/**
	 * @param minFileSize the minFileSize to set
	 */
	public void setMinFileSize(long minFileSize) {
		this.minFileSize = minFileSize;
	}

	/**
	 * @return the maxFileSize
	 */
	public long getMaxFileSize() {
		return this.maxFileSize;
	}

	/**
	 * @param maxFileSize the maxFileSize to set
	 */
	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	/**
	 * @return Maximum file size (in byte) allowed by server
	 */
	public long getMaxServerFileSize() {
		// A missing or 0 MAX_FILE_SIZE setting falls back to MAX_POST_SIZE.
		long result = ConfigurationHelper.getLong("MAX_FILE_SIZE", 0L);

		if (result == 0L) {
			result = MAX_POST_SIZE;
		}

		return result;
	}

	/**
	 * @return the maxFileNameLength
	 */
	public int getMaxFileNameLength() {
		return this.maxFileNameLength;
	}

	/**
	 * @param maxFileNameLength the Maximum File name length
	 */
	public void setMaxFileNameLength(int maxFileNameLength) {
		this.maxFileNameLength = maxFileNameLength;
	}

	/**
	 * @return the minTotalSize
	 */
	public long getMinTotalSize() {
		return this.minTotalSize;
	}

	/**
	 * @param minTotalSize the minTotalSize to set
	 */
	public void setMinTotalSize(long minTotalSize) {
		this.minTotalSize = minTotalSize;
	}

	/**
	 * Returns a list of user defined forbidden file extensions.
	 *
	 * @return file extensions
	 */
	public String getForbiddenExtensions() {
		return StringUtils.concat(";", forbiddenExtensions);
	}

	/**
	 * Set the list of file format forbidden for upload.
	 *
	 * @param newValue
	 *            The list of forbidden file format.
	 */
	public void setForbiddenExtensions(String newValue) {
		if (newValue == null) {
			forbiddenExtensions = new ArrayList<>();
		} else {
			// remove * characters
			newValue = newValue.replaceAll("\\*", "");
			String[] extensions = StringUtils.splitAndTrimNoRegEx(newValue, ";", false);
			forbiddenExtensions = Arrays.asList(extensions);
		}
	}

	/**
	 * @return the accept
	 */
	public String getAccept() {
		return this.accept;
	}

	/**
	 * @param accept the accept to set
	 */
	public void setAccept(String accept) {
		this.accept = accept;
	}

	/**
	 * @return the single
	 */
	public boolean isSingle() {
		// Single mode is derived only from maxFileNumber == 1.
		return this.getMaxFileNumber() == 1;
	}

	/**
	 * @param single the single to set
	 */
	public void setSingle(boolean single) {
		if (single) {
			this.setMaxFileNumber(1);
		}
		else {
			// Leaving single mode makes the count unlimited only when the limit was exactly 1. Any
			// other limit is kept.
			this.setMaxFileNumber(this.getMaxFileNumber() == 1 ? Integer.MAX_VALUE : this.getMaxFileNumber());
		}
	}

	/**
	 * @return the supportedExtensions
	 */
	public String getSupportedExtensions() {
		return StringUtils.concat(";", supportedExtensions);
	}

	/**
	 * @param newValue the supportedExtensions to set
	 */
	public void setSupportedExtensions(String newValue) {
		if (newValue == null) {
			supportedExtensions = new ArrayList<>();
		} else {
			// remove * characters
			newValue = newValue.replaceAll("\\*", "");
			String[] extensions = StringUtils.splitAndTrimNoRegEx(newValue, ";", false);
			supportedExtensions = Arrays.asList(extensions);
		}
	}

	/**
	 * @return the maxTotalSize
	 */
	public long getMaxTotalSize() {
		return this.maxTotalSize;
	}

	/**
	 * @param maxTotalSize the maxTotalSize to set
	 */
	public void setMaxTotalSize(long maxTotalSize) {
		this.maxTotalSize = maxTotalSize;
	}

	// -------------------------------------------------------------
	// Other getter
	// -------------------------------------------------------------

	/**
	 * @return the current Min file size uploaded
	 */
	public long getCurrentMinFileSize() {
		// Long.MAX_VALUE is returned for an empty list, and 0 from getCurrentMaxFileSize.
		long size = Long.MAX_VALUE;
		for (IAttachment file : this.files) {
			long nextsize = this.internalSize(file);
			if (size > nextsize) {
				size = nextsize;
			}
		}
		return size;
	}

	/**
	 * @return the current max file size uploaded
	 */
	public long getCurrentMaxFileSize() {
		long size = 0L;
		for (IAttachment file : this.files) {
			long nextsize = this.internalSize(file);
			if (size < nextsize) {
				size = nextsize;
			}
		}
		return size;
	}

	/**
	 * @return the current total file size uploaded
	 */
	public long getCurrentTotalFileSize() {
		long ts = 0L;
		for (IAttachment file : this.files) {
			ts += this.internalSize(file);
		}
		return ts;
	}

	/**
	 * When State internal variable are changed, we want to update table of files
	 */
	@Override
	public void stateChanged() {
		this.refreshList();
		super.stateChanged();
	}

	/**
	 * Return list of uploaded file
	 * @return list of uploaded file
	 */
	public List<IAttachment> getFiles() {
		// Returns a copy; changing it does not alter the widget's files.
		return new ArrayList<IAttachment>(this.files);
	}

	/**
	 * Specify if this control need to refresh ui
	 * @return true by default
	 */
	public boolean needRefreshAfterSave() {
		return true;
	}

	/**
	 * Refresh the table of file
	 */
	public void refreshList() {
		// Refreshes only after the file table has been created and when AllowDisplayViewFiles is
		// not false (default true).
		boolean allowRefreshListView = this.getParameterBoolean(PARAMETER_ALLOWDISPLAY_VIEWFILES, true, true);
		if (this.viewPart != null && allowRefreshListView) {
			this.viewPart.getNavigator().refresh();
		}
	}

	// -------------------------------------------------------------
	// FILES LIST OPERATIONS
	// -------------------------------------------------------------

	private boolean internalIsTemp(Object file) {
		// Anything other than null, TempUploadFile or DBFile throws IllegalArgumentException, as
		// in internalName and internalSize.
		if (file == null) {
			return false;
		}
		if (file instanceof TempUploadFile) {
			return true;
		}
		if (file instanceof DBFile) {
			return false;
		}
		throw new IllegalArgumentException("Invalide tmpFile type.");
	}

	private String internalName(Object file) {
		if (file == null) {
			return null;
		}
		if (file instanceof DBFile) {
			return ((DBFile) file).getName();
		}
		else if (file instanceof TempUploadFile) {
			return ((TempUploadFile) file).getName();
		}
		else {
			throw new IllegalArgumentException("Invalide tmpFile type.");
		}
	}

	private String internalHref(String controlId, int index, Object file) {
		Navigator navigator = this.getNavigator();
		return navigator.getEventUrl(controlId, new String[] { Integer.toString(index) });
	}

	private long internalSize(Object file) {
		if (file == null) {
			return 0L;
		}
		if (file instanceof DBFile) {
			return ((DBFile) file).getSize();
		}
		else if (file instanceof TempUploadFile) {
			return ((TempUploadFile) file).getSize();
		}
		else {
			throw new IllegalArgumentException("Invalide tmpFile type.");
		}
	}

	/**
	 * Case-insensitive lookup returning the position in insertion order, or -1 when absent or when
	 * originalName is null.
	 */
	private int internalIndexOf(String originalName) {
		if (originalName == null) {
			return -1;
		}
		int i = 0;
		for (IAttachment file : this.files) {
			if (originalName.equalsIgnoreCase(this.internalName(file))) {
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * originalName must be non-null. Only the first case-insensitive match is removed.
	 */
	private boolean internalRemove(String originalName) throws IOException {
		IAttachment fileToRemove = null;
		for (IAttachment file : this.files) {
			if (originalName.equalsIgnoreCase(this.internalName(file))) {
				fileToRemove = file;
				break;
			}
		}
		if (fileToRemove == null) {
			return false;
		}
		// Temp uploads are released from the root navigator. Stored DBFiles are only dropped from
		// the list.
		if (this.internalIsTemp(fileToRemove)) {
			this.getRootNavigator().removeTempFile((TempUploadFile) fileToRemove);
		}
		this.files.remove(fileToRemove);
		return true;
	}

	private boolean internalAdd(IAttachment file) throws IOException {
		if (file != null) {
			if (this.internalIndexOf(file.getName()) > -1) {
				String name = file.getName();
				String extension = null;
				int pos = name.lastIndexOf('.');
				if (pos > -1) {
					extension = name.substring(pos + 1);
					name = name.substring(0, pos);
				}
				int i = 2;
				// Appends a counter before the extension until the name is free, comparing names
				// case-insensitively. With "report.pdf" and "Report2.pdf" already present, an
				// incoming "REPORT.pdf" becomes "REPORT2.pdf" and then "REPORT3.pdf". "notes"
				// becomes "notes2". The attachment's own name is changed in place.
				while (this.internalIndexOf(file.getName()) > -1) {
					String newName = name + i;
					if (extension != null) {
						newName += "." + extension;
					}
					file.setName(newName);
					i++;
				}
			}
			this.files.add(file);
			return true;
		}
		return false;
	}

	/**
	 * Add a new file into widget
	 * @param file
	 */
	public void add(TempUploadFile file) {
		this.add(file, true);
	}

	/**
	 * Add a new file into widget
	 * @param file
	 * @param throwEvents
	 */
	public void add(TempUploadFile file, boolean throwEvents) {
		try {
			if (this.internalAdd(file) && throwEvents) {
				this.stateChanged();
			}
		}
		catch (IOException e) {
			throw new VDocException(e);
		}
	}

	public void add(DBFile file) {
		try {
			if (this.internalAdd(file)) {
				this.stateChanged();
			}
		}
		catch (IOException e) {
			throw new VDocException(e);
		}
	}

	public void remove(String originalName) {
		try {
			if (this.internalRemove(originalName)) {
				this.stateChanged();
			}
		}
		catch (IOException e) {
			throw new VDocException(e);
		}
	}

	public boolean contains(String originalName) {
		return this.internalIndexOf(originalName) != -1;
	}

	/**
	 * Adds every item, skipping nulls, and raises one stateChanged for the whole batch, only if
	 * something was added.
	 */
	public void addAll(Collection<? extends IAttachment> list) {
		try {
			boolean changed = false;
			for (IAttachment att : list) {
				changed |= this.internalAdd(att);
			}
			if (changed) {
				this.stateChanged();
			}
		}
		catch (IOException e) {
			throw new VDocException(e);
		}
	}

	/**
	 * Releases every temp upload before clearing. stateChanged fires only if the list was not
	 * already empty.
	 */
	public void removeAll() {
		try {
			boolean changed = !this.files.isEmpty();
			for (IAttachment file : this.files) {
				if (this.internalIsTemp(file)) {
					this.getRootNavigator().removeTempFile((TempUploadFile) file);
				}
			}
			this.files.clear();
			if (changed) {
				this.stateChanged();
			}
		}
		catch (IOException e) {
			throw new VDocException(e);
		}
	}

	/**
	 * Updates the files property, but only if the contents changed.
	 * @param newList the new file list value.
	 */
	@SuppressWarnings("unchecked")
	protected void internalSetFileList(Collection newList) {
		if (newList == null && this.files.isEmpty()) {
			return;
		}
		// Same size plus containsAll means the same set of attachments, so nothing is replaced and
		// the file table is not refreshed.
		if (newList != null && newList.size() == this.files.size() && this.files.containsAll(newList)) {
			return;
		}
		if (newList != null) {
			// filter to remove eventual null values
			CollectionUtils.filter(newList, PredicateUtils.notNullPredicate());
			for (IAttachment newAttachment : (Collection<IAttachment>) newList) {
				Iterator<IAttachment> ite = this.files.iterator();
				while (ite.hasNext()) {
					IAttachment attachment = ite.next();
					// An incoming attachment replaces any current one with exactly the same name
					// (case-sensitive). The replacement goes to the end of the LinkedHashSet, so
					// replaced files move to the end of the display order.
					if (attachment.getName().equals(newAttachment.getName())) {
						ite.remove();
						break;
					}
				}
				this.files.add(newAttachment);
			}
		}
		// Second pass: drops every current file whose name is not in newList. A null newList
		// therefore empties the list. Temp files dropped here are not passed to removeTempFile.
		Iterator<IAttachment> ite = this.files.iterator();
		while (ite.hasNext()) {
			IAttachment attachment = ite.next();
			boolean match = false;
			if (newList != null) {
				for (IAttachment newFile : (Collection<IAttachment>) newList) {
					if (attachment.getName().equals(newFile.getName())) {
						match = true;
					}
				}
			}
			if (!match) {
				ite.remove();
			}
		}
		this.refreshList();
	}

	/**
	 * Check if the files passed validation
	 *
	 * @param isUploadMode
	 *            check the upload mode for resumable upload
	 * @param parameters
	 *            parameters send wit the request depending of the uploadMode
	 * @return true if validate
	 */
	public boolean validateUploadingFile(boolean isUploadMode, HashMap<String, Object> parameters) {
		// If widget hidden just exit.
		if (this.isHidden()) {
			return true;
		}

		// Read-only fields skip all upload limits.
		if (this.isEditable()) {

			boolean valide = true;
			// In upload mode the counts and sizes come from the client's request parameters under
			// the RESUMABLE_* keys. A missing key counts as 0. A non-numeric value makes
			// Integer.valueOf or Long.valueOf throw NumberFormatException.
			int nbFileUploading = isUploadMode && parameters != null && parameters.containsKey(RESUMABLE_NBFILEUPLOAD) && parameters.get(RESUMABLE_NBFILEUPLOAD) != null ? Integer.valueOf(parameters
					.get(RESUMABLE_NBFILEUPLOAD).toString()) : 0;
			if (this.files.size() > this.maxFileNumber || (isUploadMode && nbFileUploading > this.maxFileNumber)) {
				this.inform(this.getStaticString("LG_BAD_MAX_FILE_NUMBER2", Integer.toString(this.files.size()), Integer.toString(this.maxFileNumber)));
				valide = false;
			}

			// Check if the file of the list have less than max file size
			long currentMaxFileSizeUploading = isUploadMode && parameters != null && parameters.containsKey(RESUMABLE_CURRENTMAXFILESIZEUPLOAD) && parameters.get(RESUMABLE_CURRENTMAXFILESIZEUPLOAD) != null ? Long
					.valueOf(parameters.get(RESUMABLE_CURRENTMAXFILESIZEUPLOAD).toString()) : 0;
			// In upload mode only the size reported for the uploading file is checked. In normal
			// mode currentMaxFileSizeUploading is 0, so only the stored files count.
			if ((!isUploadMode && this.getCurrentMaxFileSize() > this.maxFileSize) || currentMaxFileSizeUploading > this.maxFileSize) {
				this.inform(this.getStaticString("LG_BAD_MAX_FILE_SIZE2", this.sizeToString(isUploadMode ? currentMaxFileSizeUploading : this.getCurrentMaxFileSize()),
						this.sizeToString(this.maxFileSize)));
				valide = false;
			}

			// Check if the total file size of uploaded file is less than max Total file size
			long currentTotalFileSizeUploading = isUploadMode && parameters != null && parameters.containsKey(RESUMABLE_CURRENTTOTALFILESIZEUPLOAD)
					&& parameters.get(RESUMABLE_CURRENTTOTALFILESIZEUPLOAD) != null ? Long.valueOf(parameters.get(RESUMABLE_CURRENTTOTALFILESIZEUPLOAD).toString()) : 0;
			// Outside upload mode the uploading total is 0, and both conditions compare the stored
			// total alone.
			if (this.getCurrentTotalFileSize() > this.maxTotalSize || currentTotalFileSizeUploading + this.getCurrentTotalFileSize() > this.maxTotalSize) {
				this.inform(this.getStaticString("LG_BAD_MAX_TOTAL_FILE_SIZE2",
						this.sizeToString(isUploadMode ? currentTotalFileSizeUploading + this.getCurrentTotalFileSize() : this.getCurrentTotalFileSize()),
						this.sizeToString(this.maxTotalSize)));
				valide = false;
			}

			if (!isUploadMode && valide) {
				for (IAttachment file : this.files) {
					// Stops at the first file whose name fails the extension or length check.
					valide = this.checkConfigurationExtensions(file.getShortName());
					if (valide) {
						continue;
					}

					break;
				}
			}
			else if (valide) {
				// Without a file name parameter the extension check runs on "", which fails only
				// when supported extensions are set and contain no "*".
				String originalFileName = parameters != null && parameters.containsKey(RESUMABLE_FILENAMEUPLOAD) && parameters.get(RESUMABLE_FILENAMEUPLOAD) != null ? parameters
						.get(RESUMABLE_FILENAMEUPLOAD).toString() : "";
				// Method to check if the file has a extension excluded or not
				valide = this.checkConfigurationExtensions(originalFileName);
			}
			// Check if at least one of the above validation is not valid.
			if (!valide) {
				return false;
			}
		}

		return true;
	}

	private boolean checkConfigurationExtensions(String originalFileName) {
		String[] extensions;

		// Check if supported extensions parameter is set
		if (StringUtils.isNotEmpty(this.getSupportedExtensions())) {
			boolean extensionValide = false;
			// Extract all extension
			extensions = StringUtils.splitAndTrimNoRegEx(this.getSupportedExtensions(), ";", false);

			// Entries are matched as case-insensitive suffixes of the whole name. A "*" entry
			// accepts any file, and "*.pdf" is trimmed to ".pdf" so "report.PDF" matches. A bare
			// "pdf" entry also matches "mypdf" with no dot. The trimmed entries are the ones
			// listed in the error message.
			for (int i = 0; (!extensionValide) && (i < extensions.length); i++) {
				if ("*".equals(extensions[i])) {
					extensionValide = true;
				}
				if (extensions[i].startsWith("*")) {
					// if a *.doc is added in supported ext remove the *
					extensions[i] = extensions[i].substring(1);
				}
				if (originalFileName.toUpperCase().endsWith(extensions[i].toUpperCase())) {
					extensionValide = true;
				}
			}

			// The file extension is not among the supported ones (case insensitive comparison)
			if (!extensionValide) {
				// With no dot in the name, the whole file name is shown as the extension in the
				// message.
				String currentExtension = originalFileName;
				int pos = currentExtension.lastIndexOf('.');
				if (pos != -1) {
					currentExtension = currentExtension.substring(pos + 1);
				}
				String validExtension = StringUtils.concat(" ", extensions);
				this.inform(this.getStaticString("LG_NOT_ALLOWED_ATTACHMENT_EXTENSION2", currentExtension, validExtension));
				return false;
			}
			this.inform(null);
		}

		// Check if one of the uploaded file extension if forbidden
		if (StringUtils.isNotEmpty(this.getForbiddenExtensions())) {
			boolean extensionNotValide = false;
			extensions = StringUtils.splitAndTrimNoRegEx(this.getForbiddenExtensions(), ";", false);

			for (String extension : extensions) {
				// Forbidden entries are compared as suffixes as they stand, so a "*.exe" entry is
				// not trimmed here.
				if (originalFileName.toUpperCase().endsWith(extension.toUpperCase())) {
					extensionNotValide = true;
					break;
				}
			}

			if (extensionNotValide) {
				String currentExtension = originalFileName;
				int pos = currentExtension.lastIndexOf('.');
				if (pos != -1) {
					currentExtension = currentExtension.substring(pos + 1);
				}
				String validExtension = StringUtils.concat(" ", extensions);

				this.inform(this.getStaticString("LG_NOT_ALLOWED_ATTACHMENT_EXTENSION3", currentExtension, validExtension));
				return false;
			}
		}

		// Check if the maximum file name length is reach.
		if (originalFileName.length() > this.maxFileNameLength) {
			this.inform(this.getStaticString("LG_MAX_FILENAME_LENGTH_REACH1", Integer.toString(this.maxFileNameLength)));
			return false;
		}

		return true;
	}

	// -------------------------------------------------------------
	// Event handler
	// -------------------------------------------------------------

	private CtlHyperLink getHTMLButton() {

		if (buttonHyperLink == null) {
			buttonHyperLink = new CtlHyperLink(this.getButtonAdd().getName(), ((CtlButton) this.getButtonAdd()).getLabel());
			// The single-file label is chosen only when the link is first created. Later changes
			// to maxFileNumber do not update it.
			if (this.maxFileNumber == 1) {
				this.buttonHyperLink.setLabel(new CtlLocalizedText("LG_UPLOAD_SELECT_FILE"));
			}

		}
		buttonHyperLink.setUrl(((CtlButton) this.getButtonAdd()).getUrl());
		buttonHyperLink.setInnerSpan(true);
		buttonHyperLink.addAttribute("class", "buttonlike");
		// Registered again on every call so the id attribute matches the current user id.
		this.getNavigator().registerWidget(buttonHyperLink);
		buttonHyperLink.addAttribute("id", buttonHyperLink.getUserId());
		return buttonHyperLink;
	}

	/**
	 * @see com.galtefen.vdp.ui.framework.widgets.CtlAbstractField#render()
	 */
	@Override
	public IWritable render() throws RenderException {
		if (this.isHidden()) {
			return null;
		}

		// Mail rendering.
		if (this.getNavigator() != null && this.getNavigator().getContainerType() == 10) {
			Container container = new Container(new FreeLayout());
			for (IAttachment file : this.files) {

				CtlHyperLink ctlHyperLink = new CtlHyperLink(file.getName(), file.getName());
				// "/files/a" becomes MAIL_BASE_URL + "files/a".
				String fileUri = file.getURI().startsWith("/") ? file.getURI().substring(1) : file.getURI();
				ctlHyperLink.setUrl((ConfigurationHelper.getString("MAIL_BASE_URL")) + fileUri);

				CtlDiv div = new CtlDiv();
				div.addContent(ctlHyperLink);

				container.add(div);
			}

			return container;
		}

		// Modern browsers outside EasySite get the resumable component (CtlFileInputUploadWriter,
		// answered by the handleAction verbs). EasySite has block writers only for the multiple-file
		// upload below, and other browsers need its classic multipart upload.
		if (this.canUseModernUploadComponent() && this.getRootNavigator().getContainerFamily() != Constants.ContainerFamily.EASYSITE) {
			// Read-only mode renders plain file links and registers no scripts or client strings.
			if (!isEditable()) {
				CtlDivWriter container = new CtlDivWriter();
				container.setStyle("vui-file-upload-readonly");
				files.forEach(file -> container.addText(getFileRender(file)));
				return container;
			}

			initializeJS();
			renderInfoMessage();

			CtlFileInputUploadWriter writer = new CtlFileInputUploadWriter();
			writer.setAddzone(buildAddZone());
			writer.setId(getJavascriptId());

			writer.setConfiguration(buildConfiguration().toString());
			return writer;
		}

		// An empty read-only field renders only a styled empty div carrying the property name.
		if (this.files.isEmpty() && !this.isEditable()) {
			CtlDivWriter fileContainer = new CtlDivWriter();
			fileContainer.addAttribute("data-vdp-sysname", this.getPropertyName());
			fileContainer.setStyle("readonly-field file-readonly");
			return fileContainer;
		}
		else {
			// Add Info Message root.
			this.renderInfoMessage();
			if (this.canUseModernUploadComponent() && this.isEditable()) {
				// Upload scripts are loaded only while another file can still be added.
				if (this.files.size() < this.maxFileNumber) {
					this.configureResumableJs();
					((CtlAbstractNavigation) this.getNavigator().getCurrentNavigation()).addScriptDependency(EXTERNAL_TOOLS_JS_RESUMABLEJS + "resumable.js");
					((CtlAbstractNavigation) this.getNavigator().getCurrentNavigation()).addScriptDependency(TOOLS_JS_QUEUE + "vdoc-queue.js");
					((CtlAbstractNavigation) this.getNavigator().getCurrentNavigation()).addScriptDependency(TOOLS_JS_QUEUE + "wrapperResumableJS.js");
				}
			}
			IMultipleFileUploadWriter cmfu;
			if (this.isEditable()) {
				if (this.canUseModernUploadComponent() && this.files.size() < this.maxFileNumber) {
					String[] staticStrings = new String[] { "LG_UPLOAD_PROGRESS_BAR_RESUME", "LG_UPLOAD_PROGRESS_BAR_PAUSE", "LG_UPLOAD_PROGRESS_BAR_DELETE", "LG_BAD_MAX_FILE_SIZE2",
							"LG_BAD_MAX_FILE_NUMBER2", "LG_FILES_UPLOADING_IN_PROGRESS", "LG_FILES_UPLOADING_REBUILDING", "LG_FC_DROP_FILES_MESSAGE_NOTIFICATION" };
					this.getRootNavigator().addClientStaticString(staticStrings);
					// Generate resumableJS Options
					String optionsResumable = this.generateResumableOptions();

					// Add the script to the root navigator
					this.getRootNavigator().addRenderScriptOnLoad(
							"initializeVDocWrapperResumableJS('" + QUEUE_NAME + "'," + (!StringUtils.isEmpty(optionsResumable) ? optionsResumable : "null") + ",'" + this.getHTMLButton().getUserId()
									+ "','" + this.getJavascriptId() + "','" + this.getJavascriptId() + "','" + this.getNavigator().getId() + "');");
				}
				if (this.getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE) {
					cmfu = new CtlBlockMultipleFileUploadWriter();
					((CtlBlockMultipleFileUploadWriter) cmfu).setSysname(this.getPropertyName());
				}
				else {
					cmfu = new CtlMultipleFileUploadWriter();
				}
				cmfu.showIsActiveModernUploadComponent(this.canUseModernUploadComponent());
				// Check if the requiered number of file is crosse
				if (this.files.size() == this.maxFileNumber) {
					// The add file button and box won't be displayed, the classic upload will be used.
					cmfu.showIsActiveModernUploadComponent(false);
				}
				cmfu.setId(this.getJavascriptId());
				if (this.files.size() < this.maxFileNumber) {
					IMultipleFileUploadAddWriter cmfua;
					if (this.getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE) {
						cmfua = new CtlBlockMultipleFileUploadAddWriter();
					}
					else {
						cmfua = new CtlMultipleFileUploadAddWriter();
					}
					cmfua.showInputFileBox(!this.canUseModernUploadComponent());
					// Multiple selection is offered only when at least two more files fit. With
					// max 3, one file allows it (2 < 3), but two files do not.
					cmfua.showMultiple(this.files.size() + 1 < this.maxFileNumber);
					if (!this.canUseModernUploadComponent()) {
						cmfua.setId(this.getJavascriptId());
					}

					// Display Button add only if access is right.
					if (this.canUseModernUploadComponent()) {
						if (!this.buttonsContainer.isHidden() && !this.getButtonAdd().isHidden()) {
							cmfua.setAdd(this.getHTMLButton());
						}

						String staticStringKey;

						// Inside a plugin context the drop-zone text omits the upload wording.
						if (this.isUsingInPluginContext()) {
							if (this.maxFileNumber == 1) {
								staticStringKey = "LG_FC_DROP_FILE_HERE";
							}
							else {
								staticStringKey = "LG_FC_DROP_FILES_HERE";
							}
						}
						else {
							if (this.maxFileNumber == 1) {
								staticStringKey = "LG_UPLOAD_OR_DROP_FILE_HERE";
							}
							else {
								staticStringKey = "LG_UPLOAD_OR_DROP_FILES_HERE";
							}
						}
						cmfua.add(new TemplateWriter("<span class=\"dropfiles-helper\">" + this.getStaticString(staticStringKey) + "</span>"));
					}
					else {
						cmfua.setAdd(this.buttonsContainer);
					}
					cmfua.setAccept(this.accept);

					if (this.includeErrorInfo) {
						cmfua.setErrorField(this.renderErrorInfo());
					}
					cmfu.setAddzone((IWritable) cmfua);
				}
				else if (this.includeErrorInfo) {
					// With a full list the error is placed in the add zone's slot and the parent
					// is flagged for refresh.
					this.forceParentId = true;
					if (this.getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE) {
						((CtlBlockMultipleFileUploadWriter) cmfu).setErrorField(this.renderErrorInfo());
					}
					else {
						cmfu.setAddzone(this.renderErrorInfo());
					}
				}
				cmfu.setListview(this.getViewPart());
				return (IWritable) cmfu;
			}
			else {
				IMultipleFileUploadReadOnlyWriter cmfuro;
				if (this.getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE) {
					cmfuro = new CtlBlockMultipleFileUploadReadOnlyWriter();
					((CtlBlockMultipleFileUploadReadOnlyWriter) cmfuro).setSysname(this.getPropertyName());
					((CtlBlockMultipleFileUploadReadOnlyWriter) cmfuro).addCssClass("readonly-field ");
				}
				else {
					cmfuro = new CtlMultipleFileUploadReadOnlyWriter();
				}

				// Shows no table when there are no files.
				cmfuro.setListview(this.files.isEmpty() ? null : this.getViewPart());
				if (this.includeErrorInfo) {
					cmfuro.setMessage(this.renderErrorInfo());
				}
				return (IWritable) cmfuro;
			}
		}
	}

	/**
	 * @precondition Filename, if using an existing attachment, must be the attachment name as know by VDX even if name provided by
	 *               navigator differs.
	 * @see com.galtefen.vdp.ui.framework.widgets.CtlAbstractField#findFileRecipient(String, String).
	 */
	public FileRecipient findFileRecipient(String name, String originalFileName) throws IOException {
		if (this.checkConfigurationExtensions(originalFileName)) {
			// Add a binary to the list.
			long currentTotalSize = this.getCurrentTotalFileSize();
			if (this.fileRecipient == null) {
				// Created once per upload cycle. The total budget is the room left when the first
				// file arrives, clamped at 0. For example, maxTotalSize 100 MB with 30 MB already
				// held gives 70 MB. Later calls reuse this recipient until handleParams sets it
				// back to null.
				this.fileRecipient = new MultipleFileRecipient(this.getNavigator().getRootNavigator(), this.maxFileSize, Math.max(0, this.maxTotalSize - currentTotalSize));
			}
			return this.fileRecipient;
		}
		return null;
	}

	/**
	 * Update list of file to configure.
	 * @param configurationNavigator
	 * @param parameters
	 */
	public void handleAction(Navigator configurationNavigator, String[] parameters) {
		// The resumable component (CtlFileInputUploadWriter) sends the verbs below. Any other request
		// comes from the multiple-file upload writer: an upload notification or "clearFiles".
		List<String> parametersAsList = new LinkedList<>(Arrays.asList(parameters));
		// Action names are looked up anywhere in the list, but their arguments are read from fixed
		// positions 1 and 2.
		if (parametersAsList.contains("OPERATIONDONE")) {
			this.stateChanged();
			// A full refresh happens only when events are thrown, when only one file is allowed,
			// or when the maximum count has just been reached. Otherwise the client gets a bare
			// 200 response.
			if (isThrowEvents() || maxFileNumber == 1 || files.size() == maxFileNumber) {
				refresh();
			} else {
				// answer with a plain OK status instead of refreshing
				getRootNavigator().setCurrentRenderer(ec -> {
					ec.getResponse().setStatus(200);
				});
			}
		} else if (parametersAsList.contains("GETICONURL")) {
			String fileName = extractParam(parametersAsList, 1);
			String iconUrl = ImageIconCache.getIconUriFromFilename(fileName, "small");
			getRootNavigator().setCurrentRenderer(new FileGetIconUrlRenderer(iconUrl));
		} else if (parametersAsList.contains("DELETE")) {
			String fileName = extractParam(parametersAsList, 1);
			String identifier = extractParam(parametersAsList, 2);

			this.getFileByName(fileName);
			this.removeFileByName(fileName);
			// The attachment is removed from the component by name, and the upload chunks are
			// removed by the separate identifier.
			this.cleanTmpFile(identifier);
			getRootNavigator().setCurrentRenderer(new FileDeleteRenderer());
		} else if (parametersAsList.contains("CLEAN")) {
			String identifier = extractParam(parametersAsList, 1);
			this.cleanTmpFile(identifier);
			getRootNavigator().setCurrentRenderer(ec -> {
				ec.getResponse().setStatus(200);
			});
		} else if (parametersAsList.contains("DOWNLOAD")) {
			String fileName = extractParam(parametersAsList, 1);

			// An unknown name gives a null attachment, which doRender answers with "File not found".
			IAttachment attachment = this.getFileByName(fileName);
			this.renderAttachment(attachment);
		} else {
			// This handle action is used for ResumableJS Uploading component and
			// for the drag and drop zone feature, so return if we cant use this component
			if (!this.canUseModernUploadComponent()) {
				return;
			}
			// "clearFiles" releases the temp uploads, empties the list and calls the parent
			// stateChanged, which skips this class's refreshList. The client is told through the
			// notification script instead.
			if (Arrays.asList(parameters).contains("clearFiles")) {
				try {
					for (IAttachment file : this.files) {
						if (this.internalIsTemp(file)) {
							this.getRootNavigator().removeTempFile((TempUploadFile) file);
						}
					}
				}
				catch (IOException e) {
					throw new VDocException(e);
				}
				this.files.clear();
				super.stateChanged();

				this.getRootNavigator().addRenderOnceScript("try{AddSuccessNotification(null,'" + this.getUserId() + "','" + this.getNavigator().getId() + "');}catch(e){alert(e.description);}");
				return;
			}
			this.stateChanged();
			// Full refresh when the list is now full, in single-file mode, or when events are thrown;
			// otherwise only the file table's navigator is rendered.
			if (this.maxFileNumber == this.files.size() || this.maxFileNumber == 1 || this.isThrowEvents()) {
				this.refresh();
			}
			else {
				// partial refresh
				this.getRootNavigator().setCurrentRenderer(this.getViewPart().getNavigator());
			}
		}
	}

	// -------------------------------------------------------------------
	// Resumable component (CtlFileInputUploadWriter, fileInputComponentView.js).
	// -------------------------------------------------------------------

	protected void initializeJS() {
		((CtlAbstractNavigation) getNavigator().getCurrentNavigation()).addScriptDependency("/tools/fileInputComponentView.js");
		((CtlAbstractNavigation) getNavigator().getCurrentNavigation()).addScriptDependency("/external-tools/resumable/resumable.js");

		// These keys are sent to the client so that the script can show the same limit messages as
		// the server-side checks.
		String[] staticStrings = {
				"LG_SURE_TO_REMOVE_ITEM", "LG_BAD_MAX_FILE_NUMBER", "LG_BAD_MAX_TOTAL_FILE_SIZE2",
				"LG_BAD_MAX_FILE_SIZE1", "LG_MAX_FILENAME_LENGTH_REACH1",
				"LG_NOT_ALLOWED_ATTACHMENT_EXTENSION2", "LG_NOT_ALLOWED_ATTACHMENT_EXTENSION3", "LG_BYTE", "LG_KB", "LG_MB", "LG_GB",
				"LG_FILES_UPLOADING_IN_PROGRESS", "LG_BAD_MIN_FILE_SIZE2"};


		getRootNavigator().addClientStaticString(staticStrings);
	}

	/**
	 * Allows overriding the drop zone label.
	 *
	 * @return the localized label
	 */
	protected String getDropZoneLabel() {
		return getStaticString(isSingleOrOneFile() ? "LG_UPLOAD_OR_DROP_FILE_HERE" : "LG_UPLOAD_OR_DROP_FILES_HERE");
	}

	/**
	 * Builds the add zone.
	 *
	 * @return the writer
	 * @throws RenderException on render exception
	 */
	protected IMultipleFileUploadAddWriter buildAddZone() throws RenderException {

		IMultipleFileUploadAddWriter addTw = new CtlMultipleFileUploadAddWriter();
		addTw.showInputFileBox(false);
		addTw.showMultiple(true);
		// The add link mirrors the add button of buttonsContainer, as in the multiple-file writer.
		addTw.setAdd(getHTMLButton());

		addTw.add(new TemplateWriter("<span class=\"dropfiles-helper\">" + getDropZoneLabel() + "</span>"));
		addTw.setAccept("");
		addTw.setErrorField(renderErrorInfo());
		return addTw;
	}

	private boolean isSingleOrOneFile() {
		return (this.isSingle() || this.maxFileNumber == 1);
	}

	/**
	 * @return a json object containing the file.input configuration
	 */
	protected JsonObject buildConfiguration() {
		return new FileInputComponentConfiguration()
				.setFileInputComponent(this)
				.setFiles(files)
				.setSingle(isSingle())
				.setMaxFileNumber(maxFileNumber)
				.setMaxFileSize(maxFileSize)
				.setMaxTotalSize(maxTotalSize)
				.setMaxFileNameLength(maxFileNameLength)
				.setForbiddenExtensions(forbiddenExtensions)
				.setSupportedExtensions(supportedExtensions)
				.setBrowseButtonElementId(getHTMLButton().getUserId())
				.buildConfiguration();
	}

	/**
	 * Gets the file render.
	 *
	 * @param file the file
	 * @return the file render
	 */
	protected CtlDiv getFileRender(IAttachment file) {
		// The base URL always ends with "/", so one leading slash is dropped to avoid "//". For
		// example, "/a/b.txt" becomes base + "a/b.txt".
		String fileUri = file.getURI().startsWith("/") ? file.getURI().substring(1) : file.getURI();
		CtlFile ctlFile = new CtlFile(file.getName(), file.getSize());
		ctlFile.setUrl(getBaseUrl() + fileUri);
		CtlDiv div = new CtlDiv();
		div.addContent(ctlFile);
		return div;
	}

	private String getBaseUrl() {
		// container type 10 uses the configured mail base URL
		if (getNavigator() != null && getNavigator().getContainerType() == 10) {
			return ConfigurationHelper.getString("MAIL_BASE_URL");
		}
		return getNavigator().getExecutionContext().getRequest().getBaseUrl() + "/";
	}

	public void validateUploadingFile(IResumableJsRequest resumableJsInfo) {
		String fileName = resumableJsInfo.getFilename();
		Long fileSize = resumableJsInfo.getTotalSize();

		// Counts and sizes are checked as if the incoming file were already added. For example, 3
		// files totalling 5 MB plus a 2 MB upload are checked as 4 files and 7 MB.
		int nbFileAfterUpload = this.files.size() + 1;
		long totalSizeAfterUpload = fileSize + getCurrentTotalFileSize();

		try {
			// Limits on the whole set are checked before the limits on the single file, so a
			// total-size or count violation is reported first.
			this.checkTotalFilesRequirement(nbFileAfterUpload, totalSizeAfterUpload);
			this.checkFileRequirement(fileSize, fileName);
		} catch (IllegalStateException e) {
			// Rethrowing as the JAX-RS BadRequestException makes the upload request fail with
			// status 400 and carry the localized message.
			throw new BadRequestException(e.getMessage());
		}
	}

	public void addFile(TempUploadFile uploadFile) {
		// The temporary file is registered on the document before it joins the component's set.
		this.getAbstractField().getAbstractDocument().addTempFile(uploadFile);

		this.files.add(uploadFile);
	}

	private void checkTotalFilesRequirement(int nbFiles, long totalSize) {
		// The checks run in this order: total size, then the single-file rule, then the maximum
		// count. Only the first violation is reported.
		if (totalSize > maxTotalSize) {
			throw new IllegalStateException(getStaticString("LG_BAD_MAX_TOTAL_FILE_SIZE2", sizeToString(totalSize), sizeToString(maxTotalSize)));
		}
		if (isSingle() && nbFiles > 1) {
			throw new IllegalStateException(getStaticString("LG_FILE_PICKER_SINGLE_LIMIT"));
		}
		if (nbFiles > maxFileNumber) {
			throw new IllegalStateException(getStaticString("LG_BAD_MAX_FILE_NUMBER", Integer.toString(this.maxFileNumber)));
		}
	}

	private void checkFileRequirement(long fileSize, String fileName) {
		// A maxFileSize of -1 disables the per-file size check.
		if (maxFileSize != -1 && fileSize > maxFileSize) {
			throw new IllegalStateException(getStaticString("LG_BAD_MAX_FILE_SIZE1", sizeToString(maxFileSize)));
		}
		if (!extensionAuthorized(fileName)) {
			throw new IllegalStateException(getStaticString("LG_NOT_ALLOWED_ATTACHMENT_EXTENSION2", getExtension(fileName), serializeExtensions(supportedExtensions)));
		}
		// An empty forbidden list forbids nothing. The supported check runs first, so a name must
		// pass both lists.
		if (extensionForbidden(fileName)) {
			throw new IllegalStateException(getStaticString("LG_NOT_ALLOWED_ATTACHMENT_EXTENSION3", getExtension(fileName), serializeExtensions(forbiddenExtensions)));
		}
		// The length limit applies to the whole file name, including its extension.
		if (fileName.length() > maxFileNameLength) {
			throw new IllegalStateException(getStaticString("LG_MAX_FILENAME_LENGTH_REACH1", fileName, Integer.toString(maxFileNameLength)));
		}
	}

	private String serializeExtensions(List<String> extensions) {
		return StringUtils.concat(" ", extensions).toLowerCase();
	}

	private String getExtension(String fileName) {
		String extension = "";
		// The extension is the text after the last dot, lowercased: "archive.tar.GZ" gives "gz",
		// and a name with no dot gives an empty string.
		int pos = fileName.lastIndexOf('.');
		if (pos != -1) {
			extension = fileName.substring(pos + 1);
		}
		return extension.toLowerCase();
	}

	private boolean extensionInList(String fileName, List<String> extensions) {
		fileName = fileName.toLowerCase();
		boolean result = false;
		if (extensions.isEmpty()) {
			// if no extension list, then the fileName is not in the extension list.
			return false;
		}
		for (String extension : extensions) {
			// Matching is a case-insensitive endsWith on the whole name, so an entry ".pdf"
			// matches "Report.PDF", and an entry "pdf" matches any name ending in "pdf".
			if (fileName.endsWith(extension.toLowerCase())) {
				result = true;
				break;
			}
		}
		return result;
	}

	private boolean extensionAuthorized(String fileName) {
		if (supportedExtensions.isEmpty()) {
			// if no supported list, all the file are allowed
			return true;
		}
		return extensionInList(fileName, supportedExtensions);
	}

	private boolean extensionForbidden(String fileName) {
		return this.extensionInList(fileName, forbiddenExtensions);
	}

	protected IAttachment getFileByName(String fileName) {

		IAttachment attachment = null;
		// Names are compared exactly, case-sensitively. The first match wins, and null is returned
		// when nothing matches.
		for (IAttachment file : this.files) {
			if (file.getName().equals(fileName)) {
				attachment = file;
				break;
			}
		}
		return attachment;
	}

	private void cleanTmpFile(String identifier) {
		File folder = new File(Constants.UPLOAD_DIR, identifier);
		// the identifier comes from the request and must not lead outside the upload directory
		if (!isDirectlyInUploadDir(folder)) {
			return;
		}
		if (folder.exists()) {
			// listFiles returns null when the path exists but is not a readable directory, and
			// Validate.notNull turns that into a NullPointerException.
			File[] tmpFiles = Validate.notNull(folder.listFiles());
			boolean deleteFolder = true;
			for (File chunkFile : tmpFiles) {
				try {
					Files.delete(chunkFile.toPath());
				} catch (IOException e) {
					deleteFolder = false;
					LOGGER.warn("Chunk file {} can't be deleted!", chunkFile);
				}
			}
			// The folder is deleted only when every entry inside it was removed, because
			// Files.delete fails on a non-empty directory. Failures are only logged, never
			// rethrown.
			if (deleteFolder) {
				try {
					Files.delete(folder.toPath());
				} catch (IOException e) {
					LOGGER.warn("Chunk folder {} can't be deleted!", folder);
				}
			}
		}
	}

	private boolean isDirectlyInUploadDir(File folder) {
		try {
			// Canonicalising UPLOAD_DIR joined with "." yields the upload directory itself in a
			// form comparable with the folder's canonical parent.
			File uploadDir = new File(Constants.UPLOAD_DIR, ".").getCanonicalFile();
			// Both sides are canonical, so ".." segments and links are resolved first. The folder
			// is accepted only if its parent is exactly the upload directory: "abc" passes, while
			// "../abc", "abc/def" and "." fail. An IOException also counts as outside.
			return uploadDir.equals(folder.getCanonicalFile().getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	private String extractParam(List<String> parametersAsList, int index) {
		String param = null;
		if (parametersAsList.size() > index) {
			param = parametersAsList.get(index);
		}

		// A missing, empty or whitespace-only argument aborts the action with an
		// IllegalStateException.
		if (org.apache.commons.lang3.StringUtils.isBlank(param)) {
			throw new IllegalStateException("FileInputComponet cannot extract requiered parameter");
		}

		return param;
	}

	private void removeFileByName(String fileName) {
		for (Iterator<IAttachment> iterator = this.files.iterator(); iterator.hasNext(); ) {
			IAttachment attachment = iterator.next();
			// Only the first attachment with that name is removed.
			if (attachment.getName().equals(fileName)) {
				iterator.remove();
				break;
			}
		}
	}

	/**
	 * Releasing the widget frees any temp uploads it still holds.
	 */
	@Override
	protected void beforeRelease() {
		this.removeAll();
	}

	// -------------------------------------------------------------------
	// Attachment rendering.
	// -------------------------------------------------------------------

	/**
	 * Returns a container with the buttons needed to (for example) add a file.
	 * @return
	 */
	public NamedContainer getButtonsContainer() {
		return this.buttonsContainer;
	}

	/**
	 * Sets the file and the renderer for the next response. doRender consumes rendererParam and
	 * clears it.
	 */
	public void renderAttachment(IAttachment attachment) {
		this.rendererParam = attachment;
		this.getRootNavigator().setCurrentRenderer(this);
	}

	/**
	 * @see com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer#doRender(com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext)
	 */
	public void doRender(IExecutionContext executionContext) throws IOException {
		// Without a pending attachment, for example on a second render of the same request, an
		// HTML "file not found" page is written instead.
		if (this.rendererParam != null) {
			String name = this.internalName(this.rendererParam);
			executionContext.getResponse().setContentType("application/octet-stream");
			executionContext.getResponse()
					.setHeader("Content-Disposition", HTTPUtils.generateContentDispositionHeader(ClientHelper.getBrowser(this.getNavigator().getExecutionContext().getRequest()
							.getNativeRequest()), false, name));

			OutputStream output = executionContext.getResponse().getOutputStream();
			try {
				this.rendererParam.getContent(output);
			}
			catch (Exception e) {
				// Headers are already sent at this point, so a read failure only logs a warning
				// and the client gets a truncated file.
				Controller.warn(e.toString());
			}
			finally {
				StreamUtils.CloseSafe(output);
				// Cleared in finally so a later render cannot resend the same attachment.
				this.rendererParam = null;
			}
		}
		else {
			executionContext.getResponse().setContentType("text/html; charset=utf-8");
			HTTPUtils.setNoCacheResponseHeaders(executionContext.getRequest().getNativeRequest(), executionContext.getResponse().getNativeResponse());
			PrintWriter writer = executionContext.getResponse().getWriter();
			writer.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n");
			writer.write("<HTML>\r\n");
			writer.write("  <HEAD>\r\n");
			writer.write("    <META http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">\r\n");
			writer.write("    <TITLE>Error</TITLE>\r\n");
			writer.write("    <STYLE type=\"text/css\">\r\n");
			writer.write("    <!--\r\n");
			writer.write("      BODY, TABLE { font-family: Tahoma; font-size: 9pt; }\r\n");
			writer.write("      .dh1 { font-size: 12pt; font-weight: bold; }\r\n");
			writer.write("    //-->\r\n");
			writer.write("    </STYLE>\r\n");
			writer.write("  </HEAD>\r\n");
			writer.write("  <BODY>\r\n");
			writer.write("    <DIV class=\"dh1\">Error: File not found.</DIV>\r\n");
			writer.write("    <BR />\r\n");
			writer.write("    No file found at this index.<BR />\r\n");
			writer.write("    <BR />\r\n");
			writer.write("  </BODY>\r\n");
			writer.write("</HTML>\r\n");
		}
	}

	public String sizeToString(long size) {
		return ConverterService.convertSizeToString(size, this.getRootNavigator().getUserFormat());
	}

	public String dateToString(long date) {
		if (date != 0L) {
			return ConverterService.convert(new Date(date), this.getRootNavigator().getUserFormat(), 1);
		}
		else {
			return "";
		}
	}

	/**
	 * The field receives a snapshot list, not the internal set.
	 */
	public void updateValue() {
		this.aggregate.getAbstractField().setValue(this.getFiles());
	}

	public void updateControl() {
		this.internalSetFileList((Collection) this.aggregate.getAbstractField().getValue());
	}

	@Override
	public Widget getCtlInputWidgetComponent() {
		// The existing caller field is reused only when its type matches the current single or
		// multiple mode. Otherwise a new field of the right type is created and bound to this
		// component.
		if (this.callerFileField != null && this.isSingle() && this.callerFileField instanceof SingleFileField) {
			return this.callerFileField;
		}
		if (this.callerFileField != null && !this.isSingle() && this.callerFileField instanceof MultipleFileField) {
			return this.callerFileField;
		}
		if (this.isSingle()) {
			this.callerFileField = new SingleFileField();
		}
		else {
			this.callerFileField = new MultipleFileField();
		}
		this.callerFileField.setInputComponent(this);
		return this.callerFileField;
	}

	public void setCallerCtlInputWidgetComponent(Widget caller) {
		// A caller whose type does not match the current mode is ignored and the previous caller
		// field is kept.
		if (this.isSingle() && caller instanceof SingleFileField) {
			this.callerFileField = (SingleFileField) caller;
		}
		else if (!this.isSingle() && caller instanceof MultipleFileField) {
			this.callerFileField = (MultipleFileField) caller;
		}

	}

	/**
	 * Generate the JSON Object JavaScript string for setting option of ResumableJS
	 * @return The JSON Object JavaScript string
	 */
	private String generateResumableOptions() {
		// Options whose values are written as raw JavaScript instead of quoted parameters
		List<String> excludeJSParameter = new ArrayList<String>();
		excludeJSParameter.add("query");
		excludeJSParameter.add("chunkSize");
		excludeJSParameter.add("OPTS");
		excludeJSParameter.add("generateUniqueIdentifier");
		excludeJSParameter.add("preprocess");
		excludeJSParameter.add("maxFileSizeErrorCallback");
		excludeJSParameter.add("maxFilesErrorCallback");
		excludeJSParameter.add("uploadStart");

		// RWID falls back to the JavaScript id when the widget has no user id.
		this.queryJsOptions.put("RNID", this.getNavigator().getId());
		this.queryJsOptions.put("RWID", !StringUtils.isEmpty(this.getUserId()) ? this.getUserId() : this.getJavascriptId());

		// convert JSON options to string
		Map<String, Object> controllerOptions = new HashMap<String, Object>();
		controllerOptions.put("OPTS", this.generateJSOptions(this.queryJsOptions, null));

		this.resumableJsOptions.put("query", (this.generateJSOptions(this.queryJsOptions, null)));

		// Event keys are added to the raw list so their function arrays are not quoted as strings.
		excludeJSParameter.addAll(this.generateCustomResumableJsEvents());

		return this.generateJSOptions(this.resumableJsOptions, excludeJSParameter);

	}

	/**
	 * Generate the string for representing a JavaScript Object.
	 * @param jsOptions The Map containing the options
	 * @param excludeJSParameters The keys whose values are written without conversion
	 * @return The string that represent a JavaScript Object Parameters
	 */
	private String generateJSOptions(Map<String, Object> jsOptions, List<String> excludeJSParameters) {
		StringBuffer options = new StringBuffer();
		options.append("{");
		Iterator<Map.Entry<String, Object>> i = jsOptions.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<String, Object> entry = i.next();
			// Entries with a null value are skipped. Other values go through
			// HTMLUtils.getJSParameter unless their key is in excludeJSParameters. HashMap order
			// decides the key order.
			if (entry.getValue() != null) {
				options.append(entry.getKey() + ":"
						+ (excludeJSParameters != null && excludeJSParameters.contains(entry.getKey()) ? entry.getValue().toString() : HTMLUtils.getJSParameter(entry.getValue().toString())) + (i.hasNext() ? "," : ""));
			}

		}
		// The buffer always starts with "{", so this appends the closing brace; an empty map
		// yields "{}".
		options = StringUtils.isEmpty(options.toString()) ? options.append("{}") : options.append("}");
		return options.toString();
	}

	protected boolean isUsingInPluginContext() {
		return this.getRootNavigator().getSiteModule().getExecutionContext() != null
				&& this.getRootNavigator().getSiteModule().getExecutionContext().getPluginContext() != null;
	}

	/**
	 * Each String constant of UploadJSEvents becomes an event key with an empty list. A new
	 * constant is therefore accepted by addResumableJScript without further registration.
	 */
	private void initializeResumableJsEvents() {
		Class<?> cls = UploadJSEvents.class;

		for (int idx = 0; idx < cls.getDeclaredFields().length; ++idx) {
			Field field = cls.getDeclaredFields()[idx];
			try {
				if (field.getType().getCanonicalName().equals(String.class.getCanonicalName()) && field.get(null) != null) {
					this.jsUploadEvents.put(field.get(null).toString(), new LinkedList<String>());
				}
			}
			catch (IllegalArgumentException e) {

			}
			catch (IllegalAccessException e1) {

			}
		}

	}

	/**
	 * Only event names registered from UploadJSEvents accept functions.
	 */
	private boolean allowAddJScript(String eventtype) {
		return this.jsUploadEvents.containsKey(eventtype) && this.jsUploadEvents.get(eventtype) != null;
	}

	/**
	 * Allows to add a javascript function name for the resumableJs plugin event
	 * @param eventtype the event type, one of the {@link UploadJSEvents} values
	 * @param javaScriptFunctionName name of the javascript function
	 * @return true if added false otherwie
	 */
	public boolean addResumableJScript(String eventtype, String javaScriptFunctionName) {
		if (this.allowAddJScript(eventtype) && !StringUtils.isEmpty(javaScriptFunctionName)) {
			return ((LinkedList<String>) this.jsUploadEvents.get(eventtype)).add(javaScriptFunctionName);
		}
		return false;
	}

	/**
	 * Allows to add a javascript function name for the resumableJs plugin event at the given position
	 * @param eventtype the event type, one of the {@link UploadJSEvents} values
	 * @param javaScriptFunctionName name of the javascript function
	 * @param index position of the function in the list of the event
	 * @return true if added false otherwie
	 */
	public boolean addResumableJScript(String eventtype, String javaScriptFunctionName, int index) {
		if (this.allowAddJScript(eventtype) && !StringUtils.isEmpty(javaScriptFunctionName)) {
			((LinkedList<String>) this.jsUploadEvents.get(eventtype)).add(index, javaScriptFunctionName);
			return true;
		}
		return false;
	}

	/**
	 * Allows to add a javascript function name in first position for the resumableJs plugin event
	 * @param eventtype the event type, one of the {@link UploadJSEvents} values
	 * @param javaScriptFunctionName name of the javascript function
	 * @return true if added false otherwise
	 */
	public boolean addFirstResumableJScript(String eventtype, String javaScriptFunctionName) {
		if (this.allowAddJScript(eventtype) && !StringUtils.isEmpty(javaScriptFunctionName)) {
			((LinkedList<String>) this.jsUploadEvents.get(eventtype)).addFirst(javaScriptFunctionName);
			return true;
		}
		return false;
	}

	/**
	 * Builds an unquoted array of function names such as [fnA,fnB], skipping empty names. An
	 * unknown event or an empty list gives "[]".
	 */
	private String getFullJScriptResumableJSEvent(String eventtype) {
		LinkedList<String> jscriptFunctionNames = !StringUtils.isEmpty(eventtype) && this.jsUploadEvents.get(eventtype) != null ? (LinkedList<String>) this.jsUploadEvents.get(eventtype) : null;

		if (jscriptFunctionNames == null) {
			return "[]";
		}
		String events = "";
		for (String jscriptFunctionName : jscriptFunctionNames) {
			if (StringUtils.isEmpty(jscriptFunctionName)) {
				continue;
			}
			if (StringUtils.isEmpty(events)) {
				events = "[";
			}
			else {
				events += ",";
			}
			events += jscriptFunctionName;
		}
		if (!StringUtils.isEmpty(events)) {
			events += "]";
		}
		return !StringUtils.isEmpty(events) ? events : "[]";
	}

	/**
	 * Writes each event's function array into resumableJsOptions and returns the keys that must
	 * not be quoted.
	 */
	private List<String> generateCustomResumableJsEvents() {

		List<String> excludes = new ArrayList<String>();
		Class<?> cls = UploadJSEvents.class;
		for (int idx = 0; idx < cls.getDeclaredFields().length; ++idx) {
			Field field = cls.getDeclaredFields()[idx];

			try {
				if (field.getType().getCanonicalName().equals(String.class.getCanonicalName()) && field.get(null) != null) {
					resumableJsOptions.put(field.get(null).toString(), getFullJScriptResumableJSEvent(field.get(null).toString()));
					excludes.add(field.get(null).toString());
				}
			}
			catch (IllegalArgumentException e) {

			}
			catch (IllegalAccessException e1) {

			}
		}
		return excludes;
	}
}
