package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.commons.collections.OrderedMap;
import com.galtefen.commons.utils.HTTPUtils;
import com.galtefen.commons.utils.ObjectUtils;
import com.galtefen.commons.xml.DomHelper;
import com.galtefen.commons.xml.DomReader;
import com.galtefen.commons.xml.DomWriter;
import com.galtefen.vdoc.core.exceptions.MissingObjectException;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.IDynamicLocalizationsWrapper;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.structs.ExternalElement;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdp.tools.ConverterService;
import com.galtefen.vdp.ui.core.providers.ISelectableViewProvider;
import com.galtefen.vdp.ui.core.providers.IViewProvider;
import com.galtefen.vdp.ui.core.providers.SelectedItemsViewProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.core.providers.selectors.AjaxViewSelectorProvider;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.components.listeners.ConfirmBoxListener;
import com.galtefen.vdp.ui.framework.composites.CtlView;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.AbstractCollectionViewModel;
import com.galtefen.vdp.ui.framework.composites.base.models.views.IViewModel;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.composites.xml.XMLSelector;
import com.galtefen.vdp.ui.framework.composites.xml.XMLView;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.document.fields.IAbstractField;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.foundation.helpers.SelectorHelper;
import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.foundation.layouts.ListLayout;
import com.galtefen.vdp.ui.framework.foundation.parts.NavigationPart;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.template.WritableText;
import com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlHtml;
import com.galtefen.vdp.ui.framework.widgets.CtlHtmlTag;
import com.galtefen.vdp.ui.framework.widgets.CtlListView;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlTooltip;
import com.galtefen.vdp.ui.framework.widgets.INamedWidget;
import com.galtefen.vdp.ui.framework.widgets.blocks.sys.layouts.ListBlock;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.IInputComponentCompatibility;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.ui.framework.writers.SelectorFieldWriter;
import com.galtefen.vdp.ui.framework.writers.mobility.CtlMobileSelectorInputComponentWriter;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.StreamUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.utils.VDocUIHelper;
import com.galtefen.vdp.utils.XMLUtil;
import com.galtefen.vdp.view.classes.ViewHelper;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.view.transformer.IViewTransformer;
import com.galtefen.vdp.views.query.Column;
import com.galtefen.vdp.views.query.Definition;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.ClassUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Selector input component
 */
public class SelectorInputComponent extends BaseFieldComponent implements IInputComponentCompatibility {

	/**
	 * Logger
	 */
	protected Logger logger = Logger.getLogger(SelectorInputComponent.class);

	/**
	 * Serial number
	 */
	private static final long serialVersionUID = 1L;

	// ///////////////////////////////////////////////////////
	// ATTRIBUTES
	/**
	 * Compatibility field
	 */
	private SelectorField compatibilitySelectorField = null;

	/**
	 * Configuration key forcing the selector to throw events
	 */
	public static final String FORCE_SELECTOR_THROW_EVENTS = "com.galtefen.vdoc.field.selector.forceThrowEvents";

	/**
	 * root element of the component
	 */
	protected Element element;

	/**
	 * Button for the selector
	 */
	private CtlAbstractAction selectButton;

	/**
	 * Additional buttons groups container
	 */
	protected NamedContainer buttonsContainer = new NamedContainer(new FreeLayout());

	/**
	 * Multiple value ?
	 */
	protected boolean multiple = false;
	/**
	 * min Items to select
	 */
	protected int minItemsToSelect = -1;
	/**
	 * max Items to select
	 */
	protected int maxItemsToSelect = -1;
	/**
	 * the selected items will keep the order in the select
	 */
	protected boolean ordered = false;
	/**
	 * the target window
	 */
	protected String target = null;

	/**
	 * number of row per page
	 */
	protected int callAjaxRowPerPage = 10;

	/**
	 * Minimum size of the filter text to fire a request
	 */
	protected int lengthBeforeFireRequest = 3;

	/**
	 * Display selected elements outside of the dropdown ?
	 */
	protected boolean displaySelectionOutside = false;

	/**
	 * Maximum number of selected items's text to display
	 */
	protected int maxDisplayedSelectedItems = 5;

	/**
	 * Maximum number of items displayed in dropdown
	 */
	protected String maxDisplayedItems = "10";

	/**
	 * The size of the dropdown.
	 */
	protected String size = "medium";

	/**
	 * The javascript before the fire
	 */
	protected String javascriptBeforeFireMessage = null;

	/**
	 * The view protocolUri
	 */
	private IProtocolSupport view = null;

	public static final String DATA_DISPLAY_CUSTOM	= "custom";

	public static final String DATA_DISPLAY_VIEW	= "view";

	/**
	 * How to display data: custom (xml view defined by the user) or view
	 */
	protected String dataDisplay = DATA_DISPLAY_VIEW;

	/**
	 * The xml view definition
	 */
	private String xmlView = null;

	/**
	 * The global filter columns definition
	 */
	private String globalFilterColumnsDefinition = null;

	/**
	 * column used for display label
	 */
	private String columnLabel = null;

	/**
	 * Part
	 */
	protected NavigationPart selectorPart = null;

	/**
	 * selected value, can be String, IResource or List
	 */
	protected Object value = null;

	/**
	 * Selected items view
	 */
	protected CtlView selectedItemsView = null;

	/**
	 * Option to display the selected items detail view
	 */
	protected boolean showSelectedItemsDetailedView = false;

	/**
	 * Multiple list controle
	 */
	protected AutocompleteMultipleListInputComponent multipleList;

	/**
	 * Simple list controle
	 */
	protected AutocompleteListInputComponent simpleList;

	protected String cssClass = null;

	private boolean labelsLoaded = false;

	protected boolean selectorPartNeedRefresh = false;

	/**
	 * Indicates that this selector is opened for the first time and the value has changed
	 */
	protected boolean selectorFirstOpening = true;

	/**
	 * Indicates that the predictive search mode is enabled
	 */
	protected boolean isPredictive = true;

	/**
	 * The element is an external element
	 */
	protected boolean externalElement = false;

	/**
	 * Kind of select who don't open a overlay.
	 */
	protected boolean isQuickSelector = false;

	/**
	 * Property that indicate if the opened component is visible or not
	 */
	protected boolean isVisibleOpener = true;


	/**
	 * Constructor.
	 */
	public SelectorInputComponent() {
		// Both lists are built up front and kept for the component's lifetime. isMultipleWidget()
		// picks which one is used, so either may be needed after the parameters are read.
		this.multipleList = new AutocompleteMultipleListInputComponent();
		this.multipleList.setSelector(true);
		this.multipleList.setAjax(true);

		this.simpleList = new AutocompleteListInputComponent();
		this.simpleList.setSelector(true);
		this.simpleList.setAjax(true);

		// When this configuration key is true, every instance throws events. Otherwise the default
		// inherited from the base class applies.
		if (ConfigurationHelper.getBoolean(SelectorInputComponent.FORCE_SELECTOR_THROW_EVENTS, false)) {
			setThrowEvents(true);
		}
	}

	private ActionListener deleteValueMobileSingleSelectorActionListener = new ActionListener() {

		private static final long serialVersionUID = 1L;

		@Override
		public void onClick(ActionEvent event) {
			// Goes through setValue, so the labels are reloaded and a state change fires only if a
			// value was actually set.
			setValue(null);
		}
	};

	/**
	 * Subcontrol change listener
	 */
	private ChangeListener subControlChangeListener = new ChangeListener() {
		private static final long serialVersionUID = 1L;

		@Override
		public void onChange(ChangeEvent event) {
			// Copies the sub-list's selection straight into value without going through setValue.
			// labelsLoaded is therefore left as is, because the list already holds the labels.
			if (isMultipleWidget()) {
				value = multipleList.getSelectedKeys();
			} else {
				value = simpleList.getSelectedKey();
			}

			// The detailed selected-items view only exists while it is open. It is refreshed so it
			// shows the new selection.
			if (getSelectedItemsView() != null) {
				getSelectedItemsView().refresh();
			}

			stateChanged();
		}
	};

	/**
	 * Action listener for the select button
	 */
	private ActionListener selectButtonListener = new ActionListener() {
		private static final long serialVersionUID = 1L;

		@Override
		public void onClick(ActionEvent event) {
			openSelector();
		}
	};

	/**
	 * Change listener when the text is entered.
	 */
	private ChangeListener autoCompleteChangeListener = new ChangeListener() {
		private static final long serialVersionUID = 1L;

		@Override
		public void onChange(ChangeEvent event) {
			// Typing only updates the filter label. Refresh stays disabled until openSelector()
			// turns it back on, so keystrokes do not run the view query.
			getXMLSelector().getDefaultView().getGlobalFilter().setDisableRefresh(true);
			getXMLSelector().getDefaultView().getGlobalFilter().setLabel(getTextboxAutoComplete().getLabel());
		}
	};

	/**
	 * Listener on more element button
	 */
	private ActionListener displayMoreElementsListener = new ActionListener() {
		private static final long serialVersionUID = 1L;

		@Override
		public void onClick(ActionEvent event) {
			// The same listener serves the plus and show-all buttons. It toggles the detailed
			// view: it builds the view when closed and drops it when open.
			if (getSelectedItemsView() == null) {
				initializeSelectedItemsView();
			} else {
				selectedItemsView = null;
			}
		}
	};

	/**
	 * Listener on less element button
	 */
	private ActionListener displayLessElementsListener = new ActionListener() {
		private static final long serialVersionUID = 1L;

		@Override
		public void onClick(ActionEvent event) {
			selectedItemsView = null;
		}
	};

	private ActionListener deleteAllElementsSelectListListener = new ActionListener() {
		private static final long serialVersionUID = 1L;

		@Override
		public void onClick(ActionEvent event) {
			// Deleting everything is confirmed first. The actual clearing happens in
			// deleteAllElementConfirmBox.onOk.
			getRootNavigator().showConfirmBox(getStaticString("LG_MULTIPLE_SELECTOR_INPUT_CONFIRM_DELETE_ALL_SELECTED_ITEMS"), deleteAllElementConfirmBox);
		}
	};

	private ConfirmBoxListener deleteAllElementConfirmBox = new ConfirmBoxListener() {
		private static final long serialVersionUID = 1L;

		@Override
		public void onOk(ActionEvent event) {
			// Empties the multiple list with its change event, so value and the field follow as for
			// an unpick. The detailed view is dropped so it is rebuilt from the emptied selection.
			multipleList.setSelectedKeys(null, true);
			selectedItemsView = null;
		}

		@Override
		public void onCancel(ActionEvent event) {
		}
	};

	// ///////////////////////////////////////////////////////
	// METHODS

	protected IRenderer selectorItemsRenderer = new IRenderer() {

		@Override
		public void doRender(IExecutionContext ec) throws IOException {
			OutputStream output = null;
			try {
				Document doc = DomHelper.newDocument();
				Element root = DomHelper.addElement(doc, "root");

				StringWriter tooltipWriter = new StringWriter();

				// The current selection is captured before the options are cleared below. Keys are
				// matched against it for each row, and whatever is left unmatched is appended
				// after the page.
				OrderedMap<Object, Option> selectedOptions = new OrderedMap<Object, Option>();
				List<Option> optionsSelectedMultiple = new ArrayList<Option>();

				Option option;
				if (isMultipleWidget()) {
					for (Option opt : multipleList.getSelectedOptions()) {
						selectedOptions.put(opt.getKey(), opt);
					}
					// The options and index keys are rebuilt from this page alone. Every "id"
					// written into the response is an index into these freshly populated keys.
					multipleList.clearOptions();
					multipleList.clearListKeys();
				} else {
					option = simpleList.getSelectedOption();
					if (option != null) {
						selectedOptions.put(option.getKey(), option);
					}
					simpleList.clearOptions();
					simpleList.clearListKeys();
				}
				ec.getResponse().setContentType("text/xml");
				output = ec.getResponse().getOutputStream();
				IViewProvider defaultViewProvider = getXMLSelector().getDefaultView().getProvider();
				AbstractCollectionViewModel viewModel = (AbstractCollectionViewModel) defaultViewProvider.getModel();
				if (viewModel == null) {
					throw new VDocException("No view model for selector");
				}

				List<ViewModelItem> items;
				// The view's own page size is saved so the finally block can restore it after this
				// ajax export.
				int nbElement = getXMLSelector().getDefaultView().getRowsPerPage();
				try {
					viewModel.setExportType(AbstractCollectionViewModel.ExportType.PAGE_ONLY);
					// A quick selector asks for one row more than it shows so it can tell whether
					// more rows exist. Example: with callAjaxRowPerPage = 10, 11 rows are
					// requested.
					getXMLSelector().getDefaultView().setRowsPerPage(isQuickSelector() ? (getCallAjaxRowPerPage() + 1) : getCallAjaxRowPerPage(), false);
					viewModel.fillListViewItems(defaultViewProvider);
					items = viewModel.getItemsToExport();

					// Export one more item to know if there are more items
					if (isQuickSelector() && items != null) {
						// moreItems is true only when the extra row came back. Example: 11 rows
						// returned with a page size of 10 means more items, and the row at index
						// 10 is dropped before rendering.
						boolean moreItems = (getCallAjaxRowPerPage() + 1) == items.size();
						root.setAttribute("moreItems", String.valueOf(moreItems));
						if (moreItems) {
							items.remove(getCallAjaxRowPerPage());
						}
					}

				} finally {
					// The default view is shared with the selector screen. It is restored even on
					// failure so it does not stay in page-only export mode or at the ajax page
					// size.
					getXMLSelector().getDefaultView().setRowsPerPage(nbElement, false);
					viewModel.setExportType(AbstractCollectionViewModel.ExportType.NONE);
				}

				// Quick selector without global filter columns: initialize the provider columns
				if (isQuickSelector() && getXMLSelector().getDefaultView().getGlobalFilterColumns().isEmpty()) {
					// A quick selector with no global filter columns has its provider initialised
					// and its columns loaded after the fetch.
					getXMLSelector().getDefaultView().getProvider().init();
					getXMLSelector().getDefaultView().getProvider().getColumns();
				}

				for (ViewModelItem item : items) {
					// Skip items whose checkbox is hidden
					if (item.isButtonHidden("checkbox")) {
						continue;
					}
					Object itemKey = item.getKey();

					// Handle external element nature
					if (isExternalElement()) {
						// Item keys are wrapped as external elements for the current language.
						// This lets them match the selected options, which hold keys in that form.
						itemKey = ProtocolURIHelper.getExternalElement(itemKey, getLanguage());
					}
					Element child = DomHelper.addElement(root, "item");

					// The lookup uses the view's key equality rather than plain map lookup. Keys
					// that are equal to the provider but not by equals() still match.
					option = (Option) SelectorHelper.getFromOrderedMapKeyEquals(getXMLSelector().getDefaultView(), selectedOptions, itemKey);
					boolean isSelect = false;
					String label = null;
					if (option == null) {
						// Item isn't selected
						String colName = getXMLSelector().getDefaultView().getGlobalFilterColumns().get(0);
						ViewModelColumn column = viewModel.getColumnByName(colName);
						label = viewModel.convertToString(item, getNavigator().getDefaultFormatService(), column, defaultViewProvider);
						child.setAttribute("selected", "unselect");
						addAdditionalInformationChild(defaultViewProvider, viewModel, item, child, label);
						option = new Option(itemKey, label);
					} else {
						// Item is selected
						child.setAttribute("selected", "selected");
						// A matched selection is removed from selectedOptions so the remainder
						// loop below does not write it a second time.
						selectedOptions.remove(option.getKey());
						isSelect = true;
						addAdditionalInformationChild(defaultViewProvider, viewModel, item, child, option.getText());

					}
					DomHelper.setText(child, option.getText());

					// Some items are already selected
					String indexListKeys = null;
					if (isMultipleWidget()) {
						multipleList.addOption(option);
						// The returned index becomes the item's "id" and its tooltipIndex. The
						// tooltip renderer maps it back to a key with getKeyListKey.
						indexListKeys = multipleList.populateListKeys(option);
						child.setAttribute("id", indexListKeys);
						if (isSelect) {
							optionsSelectedMultiple.add(option);
						}
					} else {
						simpleList.addOption(option);
						indexListKeys = simpleList.populateListKeys(option);
						child.setAttribute("id", indexListKeys);
						if (isSelect) {
							simpleList.setSelectedOption(option);
						}
					}

					if (!isQuickSelector) {
						// Tooltips are written only for non-quick selectors. Their markup is
						// collected in tooltipWriter and sent once at the end.
						CtlTooltip ctlToolTip = getTooltip(indexListKeys);
						if (ctlToolTip != null) {
							Map<String, String> containerAttributes = ctlToolTip.getContainerAttributes();
							child.setAttribute("tooltip-onmouseover", containerAttributes.get("onmouseover"));
							child.setAttribute("tooltip-onmouseout", HTMLUtils.getJSString(containerAttributes.get("onmouseout")));
							ctlToolTip.write(tooltipWriter);
						}
					}
				}

				// Rebuild selected items
				for (Option keyOpt : selectedOptions.values()) {
					// Selected options that did not appear on this page are still sent, always
					// marked "selected", so the client keeps the full selection.
					String indexListKeys;
					if (isMultipleWidget()) {
						multipleList.addOption(keyOpt);
						optionsSelectedMultiple.add(keyOpt);
						indexListKeys = multipleList.populateListKeys(keyOpt);
					} else {
						simpleList.addOption(keyOpt);
						simpleList.setSelectedOption(keyOpt);
						indexListKeys = simpleList.populateListKeys(keyOpt);
					}

					Element selectedChild = DomHelper.addElement(root, "item");

					DomHelper.setText(selectedChild, keyOpt.getText());
					selectedChild.setAttribute("id", indexListKeys);
					selectedChild.setAttribute("selected", "selected");

					if (!isQuickSelector) {
						CtlTooltip ctlToolTip = getTooltip(indexListKeys);
						if (ctlToolTip != null) {
							Map<String, String> containerAttributes = ctlToolTip.getContainerAttributes();
							selectedChild.setAttribute("tooltip-onmouseover", containerAttributes.get("onmouseover"));
							selectedChild.setAttribute("tooltip-onmouseout", HTMLUtils.getJSString(containerAttributes.get("onmouseout")));
							ctlToolTip.write(tooltipWriter);
						}
					}

				}

				if (isMultipleWidget()) {
					// The multiple list's selection is replaced in this order: first the
					// selections that appeared on the page, in page order, then the leftovers.
					multipleList.setSelectedOptions(optionsSelectedMultiple);
				}

				// Add tooltip div
				if (StringUtils.isNotEmpty(tooltipWriter.toString())) {
					// The "tooltips" element is only added when at least one tooltip was written.
					Element tooltipElement = DomHelper.addElement(root, "tooltips");
					tooltipElement.setTextContent(tooltipWriter.toString());
				}

				DomWriter.stdWrite(doc, output, false);
			} catch (Throwable e) {
				Component.LOGGER.error(e);
				// Any failure is logged and sent back as an ajax error on the same stream. The
				// finally block closes that stream in every case.
				getNavigator().doRenderAjaxError(ec, output, e);
			} finally {
				StreamUtils.CloseSafe(output);
			}
		}

	};

	/**
	 * Adds "additionalInformation" when the search text matches no word of the label but does
	 * match a later global filter column. Example: a search for "paris", label "Jean", second
	 * column "Paris" gives " ( Paris )". Only the first matching column from index 1 onward is
	 * used.
	 */
	private void addAdditionalInformationChild(IViewProvider defaultViewProvider, AbstractCollectionViewModel viewModel, ViewModelItem item, Element child, String label) throws JAXBException {

		// It's possible the item is not found with the filter because the sys_title is not filled
		// display the additional information
		String searchString = getXMLSelector().getDefaultView().getGlobalFilter().getLabel();
		// Requires a non-empty search text and at least two global filter columns. Column 0 is the
		// one already used for the label.
		if (StringUtils.isNotEmpty(searchString) && !compareSearchValueLabel(searchString, label) && getXMLSelector().getDefaultView().getGlobalFilterColumns().size() > 1) {
			for (int i = 1; i < getXMLSelector().getDefaultView().getGlobalFilterColumns().size(); i++) {
				// if not found in the first global filter column search the next
				ViewModelColumn columnFilterColumn = viewModel.getColumnByName(getXMLSelector().getDefaultView().getGlobalFilterColumns().get(i));
				String labelFilterColumn = viewModel.convertToString(item, getNavigator().getDefaultFormatService(), columnFilterColumn, defaultViewProvider);
				if (compareSearchValueLabel(searchString, labelFilterColumn)) {
					// if the value is found in the additional column add completion
					child.setAttribute("additionalInformation", " ( " + labelFilterColumn + " )");
					return;
				}
			}
		}
	}

	private <T> T getSelectedOption(CtlAbstractView view, Map<?, T> map, Object key) {
		if ((view.getProvider() instanceof AbstractViewProvider)) {
			// handle translated key
			AbstractViewProvider abstractViewProvider = view.getProvider();
			for (Map.Entry<?, T> val : map.entrySet()) {
				if (abstractViewProvider.keyEquals(val.getKey(), key)) {
					return val.getValue();
				}
			}
			return null;
		} else {
			return map.get(key);
		}
	}

	/**
	 * Tooltip renderer
	 */
	protected IRenderer selectorTooltipRenderer = new IRenderer() {

		@Override
		public void doRender(IExecutionContext ec) throws IOException {
			OutputStream output = null;
			try {
				output = ec.getResponse().getOutputStream();
				ec.getResponse().setContentType("text/xml");
				// Tooltip responses are sent with no-cache headers so each hover fetches the
				// current row.
				HTTPUtils.setNoCacheResponseHeaders(ec.getRequest().getNativeRequest(), ec.getResponse().getNativeResponse());

				Document document = DomHelper.newDocument();
				final Element ajaxResponseElem = DomHelper.addElement(document, "ajax-response");
				final Element ajaxHtmlElem = DomHelper.addElement(ajaxResponseElem, "ajax-html");

				StringWriter writer = new StringWriter(2096);
				Object tooltipKey = null;
				try {
					// tooltipIndex is the index written as the item "id" by the items renderer. An
					// index that fails to parse leaves tooltipKey null and produces a "noToolTip"
					// response rather than an error.
					String tooltipIndex = ec.getRequest().getParameter("tooltipIndex");
					if (isMultipleWidget()) {
						tooltipKey = multipleList.getKeyListKey(tooltipIndex);
					} else {
						tooltipKey = simpleList.getKeyListKey(tooltipIndex);
					}
				} catch (NumberFormatException e) {
					tooltipKey = null;
				}

				IViewProvider defaultViewProvider = getXMLSelector().getDefaultView().getProvider();
				IViewModel viewModel = defaultViewProvider.getModel();
				// A row is only built when the provider can fetch a single line and the model can
				// render it. In every other case the response says no tooltip is available.
				if ((defaultViewProvider instanceof ISelectableViewProvider) && (viewModel instanceof AbstractCollectionViewModel) && tooltipKey != null) {

					// Handle external element nature
					if (isExternalElement()) {
						// Stored keys are external elements. They are turned back into the element
						// the provider can fetch.
						tooltipKey = getObjectFromExternalElementData(tooltipKey);
					}

					// build the row
					AbstractCollectionViewModel abstractCollectionViewModel = (AbstractCollectionViewModel) viewModel;
					try {
						// TOOLTIP render mode applies only to this one row. The finally block puts
						// the shared model back to NORMAL even when the fetch fails.
						abstractCollectionViewModel.setRenderMode(AbstractCollectionViewModel.RenderMode.TOOLTIP);
						((ISelectableViewProvider) defaultViewProvider).beforeFetch();
						ViewModelItem viewModelItem = ((ISelectableViewProvider) defaultViewProvider).fetchLine(tooltipKey);
						((ISelectableViewProvider) defaultViewProvider).afterFetch();
						// build the content of the tooltip with the ViewModelItem
						CtlListView.Item item = abstractCollectionViewModel.addLine(defaultViewProvider, viewModelItem);
						item.write(writer);
						// a tooltip content is available
						ajaxResponseElem.setAttribute("noToolTip", "false");
					} finally {
						abstractCollectionViewModel.setRenderMode(AbstractCollectionViewModel.RenderMode.NORMAL);
					}
				} else {
					// no tooltip content is available
					ajaxResponseElem.setAttribute("noToolTip", "true");
				}

				DomHelper.setText(ajaxHtmlElem, writer.toString());
				DomWriter.stdWrite(document, output, false);
			} catch (Throwable e) {
				Component.LOGGER.error(e);
				getNavigator().doRenderError(ec, e);
			} finally {
				StreamUtils.CloseSafe(output);
			}
		}

	};

	/**
	 * Get a tooltip configured for the selectedItem
	 * 
	 * @param selectedKey
	 *            the value of the selected key
	 * @return the {@link CtlTooltip} instance, <code>null</code> if a tooltip is not allowed for the current selector
	 */
	protected CtlTooltip getSelectedItemTooltip(Object selectedKey) {
		// Returns null for a null key or when the provider cannot serve tooltips. Otherwise the
		// key is registered in the active list to get its index.
		if ((selectedKey == null) || !canDisplayTooltip()) {
			return null;
		}
		if (!isMultipleWidget()) {
			return getTooltip(simpleList.populateListKeys(selectedKey));
		} else {
			return getTooltip(multipleList.populateListKeys(selectedKey));
		}
	}

	/**
	 * get the tooltip object associated to the selector
	 * 
	 * @param index
	 *            the index of the element to compute the tooltip for
	 * @return a CtlToolTip if tooltip should be created for the selector, null otherwise
	 */
	private CtlTooltip getTooltip(String index) {
		// Each tooltip's ajax URL points back at this widget with action=tooltip. handleAction
		// routes such requests to selectorTooltipRenderer.
		if (!canDisplayTooltip()) {
			return null;
		}
		CtlTooltip tooltip = new CtlTooltip();
		// build the callAjax attribute. This attribute will be requested when displaying the tooltip
		String callAjax = getNavigator().getEventUrl(getNavigator().registerWidget(this), null) + "&action=tooltip&tooltipIndex=" + index;
		tooltip.setCallAjax(callAjax);
		tooltip.setShowTimeout(800);
		tooltip.setHideTimeout(800);
		tooltip.setPositioning("fixed");

		// copy, if needed the css class to use it for the toolTip
		if (StringUtils.isNotEmpty(getCssClass())) {
			tooltip.setCssClass(getCssClass() + "-tooltip");
		}
		return tooltip;

	}

	/**
	 * knows if a tooltip can be displayed for the current selector.
	 * 
	 * @return true if the view provider is correctly configured to display a tooltip (must be an ISelectableViewProvider)
	 */
	private boolean canDisplayTooltip() {
		// A provider declared by class name is checked first without being instantiated. If it
		// lacks ISelectableViewProvider, tooltips are refused even before the view is examined.
		String providerClass = getSelectorElement().getAttribute("provider");
		if (org.apache.commons.lang3.StringUtils.isNotEmpty(providerClass)) {
			// if a provider class is registered, check if it implements the ISelectableViewProvider interface
			if (!isInstanceOfISelectableViewProvider(providerClass)) {
				return false;
			}
		}
		IViewProvider defaultViewProvider = getXMLSelector().getDefaultView().getProvider();
		IViewModel viewModel = defaultViewProvider.getModel();

		return (defaultViewProvider instanceof ISelectableViewProvider) && (viewModel instanceof AbstractCollectionViewModel);
	}

	/**
	 * Return true if the given provider class implements the ISelectableViewProvider. The class is not instantiated.
	 * 
	 * @param providerClass
	 *            the classname of the provider class
	 * @return true if it implements this interface
	 */
	private boolean isInstanceOfISelectableViewProvider(String providerClass) {
		try {
			// getAllInterfaces also covers interfaces inherited from superclasses and
			// superinterfaces. An unknown class name is raised as a VDocException instead of
			// returning false.
			return ClassUtils.getAllInterfaces(Class.forName(providerClass)).contains(ISelectableViewProvider.class);
		} catch (ClassNotFoundException e) {
			// class not found, but if the view is correctly built, anyway, the provider class should also be found
			throw new VDocException(e);
		}
	}

	private boolean compareSearchValueLabel(String searchValue, String label) {
		// The search text is split on single spaces. A match of any one word, ignoring case, is
		// enough.
		String[] values = searchValue.trim().split(" ");

		for (String value : values) {
			if (label.toLowerCase().contains(value.toLowerCase())) {
				// if the label contain one of the searchValue return true
				return true;
			}
		}
		// if searchValue doesn't contain one of the search values return false
		return false;
	}

	/**
	 * {@inheritDoc} the method can be also called from the parameter for selector of filter
	 */
	@Override
	public void init(IAbstractField field, Element element) {
		// The field is attached first because the parameter reads and safeUpdateControl below
		// depend on it. A null element keeps the previous element and parameters.
		this.aggregate.setField(field);

		if (element != null) {
			init(element);
			this.element = element;
		}
		// Set the current field and the document as a parameter.
		if (field != null) {
			// In a form the document and field are exposed to the selector screen. In a document
			// filter (null field) the component exposes itself as "selectorField".
			addParameter("CURRENT_DOCUMENT", field.getAbstractDocument());
			addParameter("CURRENT_FIELD", field);
		} else {
			// this field is placed in the document's filter.
			addParameter("selectorField", this);
		}
		// Each parameter falls back to the current value, so a missing parameter keeps the
		// defaults or values set earlier.
		setMultiple(getParameterBoolean("multiple", isMultiple(), isMultiple()));
		setOrdered(getParameterBoolean("ordered", isOrdered(), isOrdered()));
		setMinItemsToSelect(getParameterInteger("minItemsToSelect", getMinItemsToSelect(), getMinItemsToSelect()));
		setMaxItemsToSelect(getParameterInteger("maxItemsToSelect", getMaxItemsToSelect(), getMaxItemsToSelect()));

		// if setted, modify the maxFilteredItems
		setCallAjaxRowPerPage(getParameterInteger("maxFilteredItems", getCallAjaxRowPerPage(), getCallAjaxRowPerPage()));
		setSize(getParameterString("size", getSize()));
		setMaxDisplayedItems(getParameterString("maxDisplayedItems", getMaxDisplayedItems()));
		setDisplaySelectionOutside(getParameterBoolean("displaySelectionOutside", isDisplaySelectionOutside(), isDisplaySelectionOutside()));
		setMaxDisplayedSelectedItems(getParameterInteger("maxDisplayedSelectedItems", getMaxDisplayedSelectedItems(), getMaxDisplayedSelectedItems()));
		String data = getParameterString("data", "");

		// Set the externalElement if the parameter data for selector screen is equal to external element
		if (StringUtils.equalsIgnoreCase(data, "external-element")) {
			setExternalElement(true);
		}

		// the default target for the selector.
		if (StringUtils.isNotEmpty(getParameterString("target", getTarget()))) {
			setTarget(getParameterString("target", getTarget()));
		} else {
			// With no explicit target, an EASYSITE container opens the selector in a lightbox
			// unless it is already inside one.
			if ((getRootNavigator() != null) && (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE) && !getNavigator().isLightBox()) {
				setTarget("lightbox");
			}
		}

		// A new select button is created on every init, so listeners added to a previous button
		// are not carried over.
		this.selectButton = new CtlButton("more", new CtlLocalizedText("common.select"));
		// Add the event on the select button.
		this.selectButton.addActionListener(this.selectButtonListener);

		// Init Quick-Create.
		if (StringUtils.isNotEmpty(getParameterString("quick-create", null))) {
			setQuickCreateScreen(field, getParameterString("quick-create", null));
		}

		// Init changeListener
		getTextboxAutoComplete().addChangeListener(this.autoCompleteChangeListener);

		// Full (non-quick) mobile selectors render through their own writer. Listeners on the
		// sub-lists are only wired for the web or quick selectors.
		if (!getNavigator().isMobile() || isQuickSelector()) {
			// This must stay after multiple and maxItemsToSelect are read above.
			// isMultipleWidget() decides which list gets the listeners, and it also decides which
			// textbox got the autocomplete listener.
			if (isMultipleWidget()) {
				multipleList.addChangeListener(this.subControlChangeListener);
				multipleList.getPlusButton().addActionListener(this.displayMoreElementsListener);
				multipleList.getMinusButton().addActionListener(this.displayLessElementsListener);
				multipleList.getShowAllButton().addActionListener(this.displayMoreElementsListener);
				multipleList.getDeleteAllButton().addActionListener(this.deleteAllElementsSelectListListener);
			} else {
				simpleList.addChangeListener(this.subControlChangeListener);
			}
		}
		// Pulls the field's current value into the component once everything is configured.
		this.aggregate.safeUpdateControl();
	}

	@Override
	protected void initAdditionalParameters() {
		// Runs separately from init, and cssClass is read here rather than there.
		setCssClass(getParameterString("cssClass", getCssClass()));
		setShowSelectedItemsDetailedView(getParameterBoolean("showSelectedItemsDetailedView", isShowSelectedItemsDetailedView(), isShowSelectedItemsDetailedView()));
		if (getNavigator() != null) {
			if (getNavigator().getContainerType() != 10) {
				Element selectorElement = getSelectorElement();
				if (selectorElement.getNodeName().equalsIgnoreCase("selector")) {
					String predictiveAttribute = selectorElement.getAttribute("predictive");
					// Predictive mode stays on unless the selector element says "false", ignoring
					// case. A missing or empty attribute means predictive.
					setPredictive((StringUtils.isEmpty(predictiveAttribute) || !predictiveAttribute.equalsIgnoreCase("false")));
				}
			}
		}
	}

	public String getDatadisplay() {
		return this.dataDisplay;
	}

	public void setDatadisplay(String newValue) {
		this.dataDisplay = newValue;
	}

	public IProtocolSupport getView() {
		return this.view;
	}

	public void setView(IProtocolSupport newValue) {
		this.view = newValue;
	}

	/**
	 * @return the xmlView
	 */
	public String getXmlView() {
		return this.xmlView;
	}

	/**
	 * @param xmlView
	 *            the xmlView to set
	 */
	public void setXmlView(String xmlView) {
		this.xmlView = xmlView;
	}

	/**
	 * @return the globalFilterColumnsDefinition
	 */
	public String getGlobalFilterColumnsDefinition() {
		return this.globalFilterColumnsDefinition;
	}

	/**
	 * Set filter columns definition according globalFilterColumns from the view
	 * 
	 * @param globalFilterColumnsDefinition
	 *            the globalFilterColumnsDefinition to set
	 */
	public SelectorInputComponent setGlobalFilterColumnsDefinition(String globalFilterColumnsDefinition) {
		this.globalFilterColumnsDefinition = globalFilterColumnsDefinition;
		return this;
	}

	/**
	 * @return the columnLabel
	 */
	public String getColumnLabel() {
		return this.columnLabel;
	}

	/**
	 * @param columnLabel
	 *            the columnLabel to set
	 */
	public void setColumnLabel(String columnLabel) {
		this.columnLabel = columnLabel;
	}

	@Override
	protected void initParameters() {
		super.initParameters();
		setDatadisplay(getParameterString("datadisplay", getDatadisplay()));
		// Only one source is kept. Custom mode uses the XML view and clears the view. View mode
		// loads the view from its URI and clears the XML view, and an empty URI leaves both null.
		if (getDatadisplay().equals(DATA_DISPLAY_CUSTOM)) {
			setView(null);
			setXmlView(getParameterString("xmlView", getXmlView()));
		} else {
			String viewUri = getParameterString("view", null);
			View viewDefinition = null;
			if (StringUtils.isNotEmpty(viewUri)) {
				viewDefinition = (View) ProtocolURIHelper.getResource(viewUri);
			}
			setView(viewDefinition);
			setXmlView(null);
		}
	}

	@Override
	public void afterInit() {
		super.afterInit();
		String viewDefinitionFirstColumnGlobalFilter = null;

		Definition definition = null;
		if (StringUtils.equals(getDatadisplay(), DATA_DISPLAY_VIEW)) {
			if (getView() != null) {
				// unmarshall view for check more easily
				definition = ViewHelper.unmarshallView(((View) getView()).getXmlDefinition());
				viewDefinitionFirstColumnGlobalFilter = getFirstGlobalFilterColumn(definition);
			}
		} else if (StringUtils.equals(getDatadisplay(), DATA_DISPLAY_CUSTOM) && StringUtils.isNotEmpty(getXmlView())) {
			// unmarshall view for check more easily
			definition = ViewHelper.unmarshallView(getXmlViewElement());
			viewDefinitionFirstColumnGlobalFilter = getFirstGlobalFilterColumn(definition);
		}

		// With no global filter columns in the definition, one column serves as both filter and
		// label. That column is the configured label column if it exists, else sys_Title, else the
		// first column.
		if (StringUtils.isEmpty(viewDefinitionFirstColumnGlobalFilter)) {
			// Use the label or the name of the field if not found
			setGlobalFilterColumnsDefinition(getExistingColumnInViewDefinition(definition, getColumnLabel(), null));
			setColumnLabel(getGlobalFilterColumnsDefinition());
		} else {
			// The first global filter column becomes the label, checked against the definition
			// with the same fallbacks.
			setColumnLabel(getExistingColumnInViewDefinition(definition, viewDefinitionFirstColumnGlobalFilter, null));
		}
	}

	/**
	 * Get the column definition used from the definition of a view
	 * 
	 * @param definition
	 *            the viewDefinition
	 * @param columnName
	 *            name the columnWanted if null or not found, return the field name or a column existing in the definition
	 * @return the found column
	 */
	public String getExistingColumnInViewDefinition(Definition definition, String columnName, IViewTransformer viewTransformer) {

		// With no definition there is nothing to check against, so the current column label is
		// returned unchanged.
		if (definition == null) {
			return getColumnLabel();
		} else {
			List<Column> columns = definition.getView().getColumn();
			String firstColumn = null;
			String sysTitleColumn = null;
			// Preference order: the exact requested column, then sys_Title, then the first string
			// column. An exact match returns at once, even if sys_Title came earlier.
			for (Column col : columns) {
				if (firstColumn == null && isStringColumn(col.getName(), viewTransformer)) {
					firstColumn = col.getName();
				}
				if ("sys_Title".equals(col.getName())) {
					sysTitleColumn = "sys_Title";
				}
				if (StringUtils.isNotEmpty(columnName) && columnName.equals(col.getName())) {
					return columnName;
				}
			}
			// Reached only when the requested column is absent. The fallback is still returned
			// after the warning.
			if (StringUtils.isNotEmpty(columnName)) {
				logger.warn("Try to use a column that doesn't exist in view definition : " + columnName);
			}
			if (StringUtils.isNotEmpty(sysTitleColumn)) {
				return sysTitleColumn;
			}
			return firstColumn;
		}
	}

	private boolean isStringColumn(String columnName, IViewTransformer viewTransformer) {
		// Without a transformer the type cannot be looked up, so every column counts as a string
		// and the first column wins.
		if (viewTransformer == null) {
			// Prevent exception
			return true;
		}
		return String.class.getName().equals(ViewHelper.findColumnJavaType(columnName, viewTransformer));
	}

	/**
	 * Get the xmlViewElement if view is custom Return null if not custom or if view is null
	 * 
	 * @return the xmlViewElement
	 */
	public Element getXmlViewElement() {

		// An empty custom XML view gives null instead of a parse attempt.
		if (StringUtils.isEmpty(getXmlView())) {
			return null;
		}
		return DomReader.stdRead(getXmlView()).getDocumentElement();

	}

	private String getFirstGlobalFilterColumn(Definition definition) {
		// Side effect: globalFilterColumnsDefinition is replaced with the definition's value.
		// Example: "sys_Title;code" stores that string and returns "sys_Title". The definition
		// must not be null.
		this.globalFilterColumnsDefinition = definition.getView().getGlobalFilterColumns();
		if (StringUtils.isNotEmpty(this.globalFilterColumnsDefinition)) {
			List<String> globalFilters = StringUtils.splitAsList(this.globalFilterColumnsDefinition, ";");
			if (globalFilters.size() > 0) {
				return globalFilters.get(0);
			}
		}
		return null;

	}

	@Override
	public void removeSelectedKey(Object key) {
		// Only multiple selectors remove single keys. In single mode the call does nothing.
		if (isMultipleWidget()) {
			CtlAbstractView currentView = getXMLSelector().getView();
			if (currentView == null) {
				// This is selector filter
				return;
			}
			// getValueAsList returns a copy. The edited copy is written back with setValue so
			// labels reload and a state change fires.
			List<Object> selectorValues = getValueAsList();
			if (SelectorHelper.collectionContainsKeyEquals(currentView, selectorValues, key)) {
				selectorValues.remove(SelectorHelper.listGetKeyEquals(currentView, selectorValues, key));
				setValue(selectorValues);
			}
			// The multiple list keeps its own selection, so the key is removed there too. Both use
			// the view's key equality.
			List<Object> selectedKeys = multipleList.getSelectedKeys();
			if (SelectorHelper.collectionContainsKeyEquals(currentView, selectedKeys, key)) {
				selectedKeys.remove(SelectorHelper.listGetKeyEquals(currentView, selectedKeys, key));
				multipleList.setSelectedKeys(selectedKeys);
			}
		}
	}

	@Override
	public boolean isEmpty() {
		// Null and empty collections both count as empty. A single non-null value never does.
		return (getValue() == null) || ((getValue() instanceof Collection) && ((Collection<?>) getValue()).isEmpty());
	}

	@Override
	public boolean validate(boolean checkMandatory) {
		// Hidden or read-only selectors always validate.
		if (isEditable() && !isHidden()) {
			// Check valid.
			boolean valid = super.validate(checkMandatory);
			if (!valid) {
				return false;
			}
			// The sub-list checks are skipped on mobile, where the sub-lists are not rendered in
			// full selector mode.
			if (!getNavigator().isMobile()) {
				if (isMultipleWidget()) {
					valid = multipleList.validate(false);
				} else {
					valid = simpleList.validate(false);
				}
			}
			// Item counts are only checked when isMultiple() is true and the mandatory check is
			// requested. Either bound at 0 or below is ignored.
			if (isMultiple() && checkMandatory) {
				// Example: minItemsToSelect = 2 with one selected value fails here.
				// maxItemsToSelect = 3 with four values fails on the next check.
				if ((this.minItemsToSelect > 0) && (this.minItemsToSelect > getValueAsList().size())) {
					inform(getStaticString("LG_SELECT_LIST_ERROR_MIN_ITEMS_SELECTED", String.valueOf(this.minItemsToSelect)));
					return false;
				}
				if ((this.maxItemsToSelect > 0) && (this.maxItemsToSelect < getValueAsList().size())) {
					inform(getStaticString("LG_SELECT_LIST_ERROR_MAX_ITEMS_SELECTED", String.valueOf(this.maxItemsToSelect)));
					return false;
				}
			}
			return valid;

		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEditable(boolean editable) {
		// State is forwarded only to the list that isMultipleWidget() currently selects. Changing
		// multiple or maxItemsToSelect afterwards leaves the other list unchanged.
		super.setEditable(editable);

		// Update multiple list control too.
		if (isMultipleWidget()) {
			this.multipleList.setEditable(editable);
		} else {
			this.simpleList.setEditable(editable);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setMandatory(boolean mandatory) {
		super.setMandatory(mandatory);

		// Update multiple list control too.
		if (isMultipleWidget()) {
			this.multipleList.setMandatory(mandatory);
		} else {
			this.simpleList.setMandatory(mandatory);
		}
	}

	public TextInputComponent getTextboxAutoComplete() {
		// The autocomplete textbox belongs to the active sub-list, so the result depends on
		// isMultipleWidget() at call time.
		if (isMultipleWidget()) {
			return this.multipleList.getTextboxAutoComplete();
		} else {
			return this.simpleList.getTextboxAutoComplete();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void inform(String errorMessage) {
		// On mobile the message stays on this component. On the web it is shown by the active
		// sub-list.
		if (getNavigator().isMobile()) {
			super.inform(errorMessage);
		} else {
			if (isMultipleWidget()) {
				this.multipleList.inform(errorMessage);
			} else {
				this.simpleList.inform(errorMessage);
			}
		}
	}

	@Override
	public void setDescription(String description) {
		if (isMultipleWidget()) {
			this.multipleList.setDescription(description);
		} else {
			this.simpleList.setDescription(description);
		}
		// The description is kept both here and on the active list, while getDescription reads it
		// back from the list.
		super.setDescription(description);
	}

	@Override
	public String getDescription() {
		if (isMultipleWidget()) {
			return this.multipleList.getDescription();
		}
		return this.simpleList.getDescription();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getJavascriptId() {
		if (isMultipleWidget()) {
			return multipleList.getJavascriptId();
		}
		return simpleList.getJavascriptId();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setJavascriptId(String javascriptId) {
		if (isMultipleWidget()) {
			multipleList.setJavascriptId(javascriptId);
		} else {
			simpleList.setJavascriptId(javascriptId);
		}
	}

	/**
	 * Open the selector as is
	 */
	public final void openSelector() {
		// Encode value in xmlSelector.
		getXMLSelector().clearSelectedItems();
		// The selector's items were cleared just above and are re-selected below from the current
		// value. The ordered flag travels with them.
		getXMLSelector().setOrdered(this.ordered);

		// Update other components if on web-browser. For mobility we do not need to update.
		if (!getNavigator().isMobile()) {
			// Update with value for the multiple list
			if (isMultipleWidget()) {
				// On the web the sub-list holds the live selection, so value is refreshed from it
				// before the selector opens.
				Collection<Object> keys = multipleList.getSelectedKeys();
				this.value = keys;
				for (Object key : keys) {

					// Handle external element nature
					if (isExternalElement()) {
						key = getObjectFromExternalElementData(key);
					}

					getXMLSelector().selectItem(key);
				}
			} else {
				// Update with value for the single list
				this.value = simpleList.getSelectedKey();

				if (isExternalElement()) {
					getXMLSelector().selectItem(getObjectFromExternalElementData(this.value));
				} else {
					getXMLSelector().selectItem(this.value);
				}
			}
		} else if (isMultipleWidget()) {
			// Update with value for the mobility
			for (Object key : getValueAsList()) {

				if (isExternalElement()) {
					key = getObjectFromExternalElementData(key);
				}

				getXMLSelector().selectItem(key);
			}
		} else {
			// Mobile single mode takes only the first element when value is a list. An empty list
			// selects nothing.
			Object selectedKey = null;
			if (value instanceof List) {
				if (!((List) value).isEmpty()) {
					selectedKey = ((List) value).get(0);
				}
			} else {
				selectedKey = value;
			}
			// Select only the first item regarding the unique choice mode.
			if (selectedKey != null) {
				// Handle external element nature
				if (isExternalElement()) {
					getXMLSelector().selectItem(getObjectFromExternalElementData(selectedKey));
				} else {
					getXMLSelector().selectItem(selectedKey);
				}
			}
		}

		// Enable the filter refresh
		getXMLSelector().getDefaultView().getGlobalFilter().setDisableRefresh(false);

		// Autoexec is enabled on non-search views only at the first opening after creation or
		// refreshSelectorPart(). Later openings keep whatever state the views have.
		if (selectorFirstOpening) {
			for (CtlAbstractView view : getXMLSelector().getSelectorViews()) {
				// enable autoexec on views which are not search views
				if (!view.isSearch()) {
					view.setAutoexec(true);
				}
			}
			selectorFirstOpening = false;
		}

		if (!getNavigator().isMobile()) {
			// Refresh the navigation with forwarding.
			NavigateContext navigateContext = new NavigateContext();
			navigateContext.setClassName("selector");
			navigateContext.setMethodName("container");
			navigateContext.setParameter("content", getSelectorPart());
			// The web navigates through the configured target, for example a lightbox. Mobile
			// navigates the current navigator directly.
			VDocUIHelper.navigateFromTarget(navigateContext, target, 0);
		} else {
			NavigateContext navigateContext = new NavigateContext();
			navigateContext.setNavigationType(1);
			navigateContext.setClassName("selector");
			navigateContext.setMethodName("container");
			navigateContext.setParameter("content", getSelectorPart());
			getNavigator().navigate(navigateContext);
		}
	}

	/**
	 * Retrieve an object from the external element data depending
	 * 
	 * @param object
	 *            the object to treat
	 * @return the object depending the selectkey
	 */
	private Object getObjectFromExternalElementData(Object object) {
		// A null key passes through. Any other type than ExternalElement is rejected with an
		// exception.
		if (object == null) {
			return null;
		}

		// Get the resource depending the protocolUri
		if (object instanceof ExternalElement) {
			ExternalElement externalElement = (ExternalElement) object;
			return ProtocolURIHelper.getElementFromExternalElement(externalElement);
		} else {
			throw new VDocException("external element data not found");
		}
	}

	/**
	 * Access to xmlSelector
	 * 
	 * @return the xmlSelector.
	 */
	public final XMLSelector getXMLSelector() {
		// Forces creation or refresh of the selector part. Its current navigation is expected to
		// be an XMLSelector.
		return (XMLSelector) getSelectorPart().getCurrentNavigation();
	}

	/**
	 * Retrieve the XML definition of the selector
	 * 
	 * @return xml node
	 */
	public Element getSelectorElement() {
		// Lookup order: a "view" child, then a "selector" child, then the screen named by the
		// screen and method parameters. Finding none of them throws.
		Element childElement = null;
		if (getAdditionalParametersNodesElement() != null) {
			childElement = XMLUtil.selectChildElement(getAdditionalParametersNodesElement(), "view");
		}
		if (childElement == null) {
			childElement = XMLUtil.selectChildElement(getAdditionalParametersNodesElement(), "selector");
		}
		if (childElement == null) {
			childElement = getNavigator().getApplication().getScreenElement(getParameterString("screen", null), getParameterString("method", null));
		}
		if (childElement == null) {
			throw new MissingObjectException("Cannot find associated screen");
		}
		if (StringUtils.isNotEmpty(getGlobalFilterColumnsDefinition()) && "view".equalsIgnoreCase(childElement.getNodeName())) {
			// The node is cloned before the attribute is set so the shared screen definition is
			// not changed.
			childElement = (Element) childElement.cloneNode(true);
			childElement.setAttribute("globalFilterColumns", getGlobalFilterColumnsDefinition());
		}
		return childElement;

	}

	/**
	 * Access to the selector part.
	 * 
	 * @return NavigationPart
	 */
	public final NavigationPart getSelectorPart() {
		// The part is built once and afterwards only re-forwarded when a refresh was requested.
		// The flag is cleared either way.
		if ((this.selectorPart == null) || this.selectorPartNeedRefresh) {
			NavigateContext navigateContext = new NavigateContext();
			navigateContext.setClassName("selector");
			navigateContext.setMethodName("select");
			navigateContext.setParameters(getParameters());

			if (this.selectorPart == null) {
				// The document provider sees the navigate context only when the part is first
				// created, not on later refreshes.
				if ((getAbstractField() != null) && (getAbstractField().getAbstractDocument() != null) && (getAbstractField().getAbstractDocument().getProvider() != null)) {
					getAbstractField().getAbstractDocument().getProvider().onNavigate(navigateContext);
				}

				// Register in a new navigation part so the selector uses its own navigator.
				this.selectorPart = new NavigationPart(getNavigator().getPart().getName() + "_Selector_" + getNavigator().registerWidget(this), navigateContext);
			} else {
				// A refresh reuses the existing navigator, so the part keeps its name and
				// registration.
				this.selectorPart.getNavigator().forward(navigateContext, false);
			}
			this.selectorPartNeedRefresh = false;
		}
		return this.selectorPart;
	}

	/**
	 * Refresh the part that contains the rendering of the selector
	 */
	public final void refreshSelectorPart() {
		// The next getSelectorPart() re-forwards the part, and the next openSelector() re-enables
		// autoexec.
		this.selectorPartNeedRefresh = true;
		this.selectorFirstOpening = true;
	}

	/**
	 * Render method for mobile renderer
	 * 
	 * @return IWritable
	 * @throws RenderException
	 */
	@Override
	public IWritable renderMobile() throws RenderException {
		if (isHidden()) {
			return null;
		}

		if (!isEditable()) {
			// Read-only mode shows every selected label, one per line, with no limit.
			ListBlock list = new ListBlock();
			List<Object> selectedKeys = getValueAsList();
			for (Object key : selectedKeys) {
				list.addChild(new CtlHtml(getSelectedLabel(key)));
			}
			return list;
		}

		if (isQuickSelector()) {

			// Quick mode renders through the sub-lists, which are configured again on every render
			// so they reflect the current state.
			loadLabels();

			// handle specific mobile behaviors
			if (isMultipleWidget()) {
				multipleList.setTimeBeforeFireRequest(300);
				multipleList.setLengthBeforeFireRequest(getLengthBeforeFireRequest());
				multipleList.setEditable(isEditable());
				multipleList.setMandatory(isMandatory());
				multipleList.setThrowEvents(canThrowEventsInWebBrowser());
				multipleList.setShowSelectedItemsDetailedView(isShowSelectedItemsDetailedView());
				multipleList.setSize(getSize());
				multipleList.setMaxDisplayedItems(getMaxDisplayedItems());
				multipleList.setMaxDisplayedSelectedItems(getMaxDisplayedSelectedItems());
				// Update callback url each time
				multipleList.setUrlCallAjax(getNavigator().getEventUrl(getNavigator().registerWidget(this), null));
				multipleList.setOrdered(isOrdered());
				multipleList.setCssClass(this.getCssClass());
				multipleList.setTabindex(getTabindex());
				multipleList.setSelectorInputComponent(this);
				multipleList.setVisibleOpener(isVisibleOpener());
				multipleList.setQuickSelector(isQuickSelector());
				multipleList.inform(errorInfo);
				multipleList.setCallAjaxRowPerPage(getCallAjaxRowPerPage());
				return multipleList.renderMobile();
			} else {
				// single mode
				simpleList.setTimeBeforeFireRequest(300);
				simpleList.setLengthBeforeFireRequest(getLengthBeforeFireRequest());
				simpleList.setDisplaySelectionOutside(isDisplaySelectionOutside());
				simpleList.setEditable(isEditable());
				simpleList.setMandatory(isMandatory());
				simpleList.setThrowEvents(canThrowEventsInWebBrowser());
				simpleList.setSize(getSize());
				simpleList.setMaxDisplayedItems(getMaxDisplayedItems());
				// Update callback url each time
				simpleList.setUrlCallAjax(getNavigator().getEventUrl(getNavigator().registerWidget(this), null));
				simpleList.setSelectorInputComponent(this);
				simpleList.setCssClass(this.getCssClass());
				simpleList.setTabindex(getTabindex());
				simpleList.setVisibleOpener(isVisibleOpener());
				simpleList.setQuickSelector(isQuickSelector());
				simpleList.setCallAjaxRowPerPage(getCallAjaxRowPerPage());
				simpleList.inform(errorInfo);
				return simpleList.renderMobile();
			}
		} else {
			// The full mobile selector shows a summary and opens the selector through
			// selectButton.
			CtlMobileSelectorInputComponentWriter tw = new CtlMobileSelectorInputComponentWriter();

			// Errors handling widget
			if (includeErrorInfo) {
				tw.setErrorField(renderErrorInfo());
			}

			// Info messages handling widget
			renderInfoMessage();

			tw.setButton(this.selectButton);

			if (isMultipleWidget()) {
				tw.setCssClass("vui-multiple-selector-field");

				List<Object> selectedKeys = getValueAsList();
				int itemsCount = selectedKeys.size();

				if (itemsCount > 0) {
					// The count badge appears only when more than one item is selected.
					if (itemsCount > 1) {
						tw.setNbSelectedItems(String.valueOf(itemsCount));
					}

					ListBlock list = new ListBlock();
					int i = 1;
					for (Object key : selectedKeys) {
						// Example: with maxDisplayedSelectedItems = 5 and 8 selected, 5 labels are
						// shown followed by a single "more" item.
						if (i > getMaxDisplayedSelectedItems()) {
							// Add +more item
							list.addChild(new ListLayout.CtlListItem("vui-selector-more-item", new CtlHtml("")));
							break;
						} else {
							list.addChild(new CtlHtml(getSelectedLabel(key)));
						}
						i++;
					}
					tw.setSelectedItems(list);
				}
			} else {
				tw.setCssClass("vui-single-selector-field");

				// Single mode shows the first element of a collection value. An empty collection
				// shows nothing.
				Object selectedKey = null;
				if (value instanceof Collection) {
					if (((Collection<?>) value).size() > 0) {
						selectedKey = ((List<Object>) value).get(0);
					}
				} else {
					selectedKey = value;
				}
				if (selectedKey != null) {
					tw.setSelectedItems(new CtlHtmlTag("span", new CtlHtml(getSelectedLabel(selectedKey))));
					// The delete button clears the value through
					// deleteValueMobileSingleSelectorActionListener.
					CtlButton deleteButton = new CtlButton("delete", new CtlLocalizedText("LG_DELETE"));
					deleteButton.addActionListener(this.deleteValueMobileSingleSelectorActionListener);

					tw.setDeleteButton(deleteButton);
				}
			}

			// Quick create button widget
			tw.add(renderQuickCreate());

			return tw;

		}
	}

	/**
	 * Render method for web renderer
	 * 
	 * @return IWritable
	 * @throws com.galtefen.vdoc.sdk.exceptions.RenderException
	 */
	@Override
	public IWritable render() throws RenderException {
		if (isHidden()) {
			return null;
		}

		// Container type 10 gets plain text: all keys are converted with the default format
		// service and no widgets are built.
		if ((getNavigator() != null) && (getNavigator().getContainerType() == 10)) {
			// Render List<Object> values as a String for this container type
			List<Object> keys;
			if (value instanceof Collection) {
				keys = (List<Object>) value;
			} else {
				keys = getInternalValueAsList();
			}
			String label = ConverterService.convert(keys, getNavigator().getDefaultFormatService());
			return new WritableText(label);
		}

		loadLabels();

		SelectorFieldWriter writer = new SelectorFieldWriter();

		String propertyName = null;
		if ((this.getField() != null) && (this.getField().getProperty() != null)) {
			propertyName = this.getField().getPropertyName(); // == sysname
		}
		writer.setSysname("selector-" + propertyName);

		// Normalised to an empty string so the concatenation below never yields "null".
		if (this.javascriptBeforeFireMessage == null) {
			this.javascriptBeforeFireMessage = "";
		}
		String callAjax = getNavigator().getEventUrl(getNavigator().registerWidget(this), null);
		String onClickOpenSelector = this.javascriptBeforeFireMessage + buildFireMessage(getNavigator().registerWidget(this.selectButton), "", false);
		if (isMultipleWidget()) {
			if (isShowSelectedItemsDetailedView()) {
				initializeSelectedItemsView();
			}
			// The detailed view exists only while open. When open, the list throws events so
			// changes reach subControlChangeListener, which refreshes that view.
			boolean isViewOpen = getSelectedItemsView() != null;
			this.multipleList.setTimeBeforeFireRequest(300);
			this.multipleList.setLengthBeforeFireRequest(getLengthBeforeFireRequest());
			this.multipleList.setEditable(isEditable());
			this.multipleList.setMandatory(isMandatory());
			this.multipleList.setThrowEvents(canThrowEventsInWebBrowser() || isViewOpen);
			this.multipleList.setViewOpen(isViewOpen);
			this.multipleList.setShowSelectedItemsDetailedView(isShowSelectedItemsDetailedView());
			this.multipleList.setSize(getSize());
			this.multipleList.setMaxDisplayedItems(getMaxDisplayedItems());
			this.multipleList.setMaxDisplayedSelectedItems(getMaxDisplayedSelectedItems());
			this.multipleList.setOrdered(isOrdered());
			this.multipleList.setUrlCallAjax(callAjax);
			this.multipleList.setUrlOpenSelector(onClickOpenSelector);
			this.multipleList.setCssClass(this.getCssClass());
			this.multipleList.setTabindex(getTabindex());
			this.multipleList.setSelectorInputComponent(this);
			this.multipleList.setVisibleOpener(isVisibleOpener());
			this.multipleList.setQuickSelector(isQuickSelector());
			this.multipleList.setCallAjaxRowPerPage(getCallAjaxRowPerPage());
			if (multipleList.browseButton != null) {
				this.multipleList.browseButton.setSysname("button-" + propertyName);
			}
			writer.setAutocomplete(this.multipleList);
			// The detailed view is handed to the writer only when something is selected.
			if (getValueAsList().size() > 0) {
				writer.setSelectedItemsView(getSelectedItemsView());
			}
		} else {
			this.simpleList.setTimeBeforeFireRequest(300);
			this.simpleList.setLengthBeforeFireRequest(getLengthBeforeFireRequest());
			this.simpleList.setDisplaySelectionOutside(isDisplaySelectionOutside());
			this.simpleList.setEditable(isEditable());
			this.simpleList.setMandatory(isMandatory());
			this.simpleList.setThrowEvents(canThrowEventsInWebBrowser());
			this.simpleList.setSize(getSize());
			this.simpleList.setMaxDisplayedItems(getMaxDisplayedItems());
			this.simpleList.setUrlCallAjax(callAjax);
			this.simpleList.setUrlOpenSelector(onClickOpenSelector);
			this.simpleList.setSelectorInputComponent(this);
			this.simpleList.setCssClass(this.getCssClass());
			this.simpleList.setTabindex(getTabindex());
			this.simpleList.setVisibleOpener(isVisibleOpener());
			this.simpleList.setQuickSelector(isQuickSelector());
			this.simpleList.setCallAjaxRowPerPage(getCallAjaxRowPerPage());
			if (simpleList.browseButton != null) {
				this.simpleList.browseButton.setSysname("button-" + propertyName);
			}
			writer.setAutocomplete(this.simpleList);
		}

		String label;
		// Every selected value is checked. One with no label raises the invalid-selection message
		// but does not stop rendering.
		for (Object singleValue : getValueAsList()) {
			label = getSelectedLabel(singleValue);
			if (label == null) {
				inform(getStaticString("LG_INVALID_SELECTION"));
			}
		}

		if ((this.buttonsContainer != null) && (this.buttonsContainer.size() > 0)) {
			writer.addButtons(this.buttonsContainer);
		}
		if (includeErrorInfo) {
			renderErrorInfo();
		}

		renderInfoMessage();
		writer.add(renderQuickCreate());

		return writer;
	}

	/**
	 * Take the current foreign keys and load their label.
	 */
	private void loadLabels() {
		// Labels are loaded once per value. setValue clears the flag whenever the value really
		// changes.
		if (this.labelsLoaded) {
			return;
		}
		if (isMultipleWidget()) {
			multipleList.clearOptions();
			multipleList.clearSelection();
			// Unless the selector is ordered, keys are sorted by label before they become options.
			List<Object> keys = value instanceof Collection ? (List<Object>) value : getInternalValueAsList();
			keys = orderedSelectedItems(keys);
			for (Object key : keys) {
				multipleList.addOption(new Option(key, getSelectedLabel(key)));
			}
			multipleList.setSelectedKeys(keys, false);
			if (this.selectedItemsView != null) {
				// Refresh provider to have correct items
				selectedItemsView.getProvider().getItems();
			}
		} else {
			// Single mode collapses a collection value to its first element, or to null if it is
			// empty. This permanently replaces value.
			if (value instanceof Collection) {
				if (((Collection<?>) value).size() > 0) {
					this.value = ((List<Object>) value).get(0);
				} else {
					this.value = null;
				}
			}
			// silently: a cleared choice told to subControlChangeListener would empty value
			this.simpleList.setSelectedKey(null, false);
			this.simpleList.clearOptions();

			if (value != null) {
				simpleList.addOption(new Option(value, getSelectedLabel(value)));
				simpleList.setSelectedKey(value, false);
			}
		}
		this.labelsLoaded = true;
	}

	/**
	 * Get a label representing the given object.
	 * 
	 * @param key
	 *            the key to get the label for
	 * @return the label
	 */
	protected final String getSelectedLabel(Object key) {
		// Label sources in order: the compatibility field, the external element's own label, the
		// resource property named by the "label" parameter, and finally the XMLSelector.
		if (this.compatibilitySelectorField != null) {
			String selectedLabel = compatibilitySelectorField.getLabel(key);
			if (selectedLabel != null) {
				return selectedLabel;
			}
		}
		// Handle external element nature
		if (isExternalElement()) {
			// With external elements every key must be an ExternalElement. Any other key throws
			// instead of falling back.
			if (key instanceof ExternalElement) {
				return ((ExternalElement) key).getLabel();
			} else {
				throw new VDocException("External element not found");
			}
		} else if (key instanceof IResource && StringUtils.isNotEmpty(getColumnLabel()) && this.parameters.get("label") != null) {
			// Parameter label contains an internal name
			IResource resource = (IResource) key;
			// Only localization wrappers and strings are used as labels. Any other property value
			// falls through to the XMLSelector.
			Object labelValue = resource.getValue((String) this.parameters.get("label"));
			if (labelValue instanceof IDynamicLocalizationsWrapper) {
				return ((IDynamicLocalizationsWrapper) labelValue).getLabel(getLanguage());
			}
			if (labelValue instanceof String) {
				return (String) labelValue;
			}
		}
		return getXMLSelector().getObjectLabel(key);
	}

	/**
	 * Returns the label as per the current language
	 * 
	 * @param key
	 *            the object we need the label of.
	 * @return a string
	 */
	@Deprecated
	public String getLabel(Object key) {
		// Get label by display path.
		if (key != null) {
			// String keys are resolved as protocol URIs, and any failure is swallowed. When no
			// display path is found the key's toString() is returned.
			String label = null;
			if (key instanceof String) {
				try {
					Object resource = ProtocolURIHelper.getResource((String) key);
					if (resource != null) {
						label = ProtocolURIHelper.getDisplayPath(resource, getNavigator().getDefaultFormatService().getLanguage());
					}
				} catch (Exception e) {
					// Nothing to do
				}
			} else {
				label = ProtocolURIHelper.getDisplayPath(key, getNavigator().getDefaultFormatService().getLanguage());
			}
			if (label == null) {
				return key.toString();
			}
			return label;
		}
		return null;
	}

	/**
	 * Simulate a click event to open the Selector, set the action as the onClick to a classical action button
	 * 
	 * @param action
	 *            the action from which the button comes from.
	 */
	public final void delegate(final CtlAbstractAction action) {
		delegate(action, false);
	}

	/**
	 * Simulate a click event to open the Selector, set the action as the onClick to a classical action button
	 * 
	 * @param action
	 *            the action from which the button comes from.
	 * @param keepValues
	 *            specifies if you should clear the selected values when opening the Selector
	 */
	public final void delegate(final CtlAbstractAction action, final boolean keepValues) {
		// A bare field is created so init runs in form mode with a field. The element is null, so
		// the existing parameters are kept.
		AbstractField field = new AbstractField();
		init(field, null);
		field.addWidget(this);
		action.addActionListener(new ActionListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(ActionEvent event) {
				// Without keepValues the previous selection is dropped before opening. This
				// assignment bypasses setValue, so no state change fires.
				if (!keepValues) {
					value = null;
				}
				openSelector();
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleAction(Navigator navigator, String[] parameters) {
		try {
			// parameters[0] is the text typed in the autocomplete. The filter is updated for
			// multiple selectors, when nothing is selected, or when the text differs from the
			// selected label. Otherwise the items are rendered with the current filter.
			String action = navigator.getExecutionContext().getRequest().getParameter("action");

			// Tooltip requests come from the URL built in getTooltip. Quick selectors have no
			// tooltips, so such requests set no renderer.
			if (StringUtils.equalsIgnoreCase("tooltip", action)) {
				if (!isQuickSelector()) {
					// handle selector tooltip request
					getXMLSelector().getDefaultView().getGlobalFilter().setDisableRefresh(true);
					getRootNavigator().setCurrentRenderer(this.selectorTooltipRenderer);
				}
			} else {

				// Do no refresh the result if the filter value didn't changed
				if (isMultiple() || !StringUtils.isNotEmpty(this.simpleList.getSelectedLabel()) || !this.simpleList.getSelectedLabel().equals(parameters[0])) {
					// if the selector is search do not let the filter disable
					getXMLSelector().getDefaultView().getGlobalFilter().setDisableRefresh(true);
					// The typed text becomes the global filter label. The textbox is updated
					// without firing events so no change loop starts.
					getXMLSelector().getDefaultView().getGlobalFilter().setLabel(parameters[0]);

					// Update Autocomplete searchValue with the searched text
					getTextboxAutoComplete().setLabel(parameters[0], false);

					// The ajax provider filters on its own search value rather than on the global
					// filter.
					if (isQuickSelector()) {
						IViewProvider viewProvider = getXMLSelector().getDefaultView().getProvider();
						if (viewProvider instanceof AjaxViewSelectorProvider) {
							((AjaxViewSelectorProvider) viewProvider).setSearchValue(parameters[0]);
						}
					}
				}

				// base action
				getRootNavigator().setCurrentRenderer(this.selectorItemsRenderer);
			}
		} catch (Exception e) {
			LOGGER.error(e);
			getNavigator().doRenderAjaxError(e);
		}

	}

	/**
	 * updates the value of the attached {@link AbstractField} or matching {@link SelectorField}.
	 */
	@Override
	public void updateValue() {
		// getValue may first normalise value to a list when maxItemsToSelect is set.
		this.aggregate.getAbstractField().setValue(getValue());
	}

	/**
	 * Updates the {@link SelectorInputComponent} value with the matching field value.
	 */
	@Override
	public void updateControl() {
		this.setValue(this.aggregate.getAbstractField().getValue());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Element getElement() {
		return this.element;
	}

	public final Object getValue() {
		// Side effect: when maxItemsToSelect is set (not -1), value is replaced by a fresh list.
		// Example: "a" becomes ["a"].
		if (maxItemsToSelect != -1) {
			this.value = getInternalValueAsList();
		}
		return this.value;
	}

	public final List<Object> getValueAsList() {
		return getInternalValueAsList();
	}

	@SuppressWarnings("unchecked")
	private List<Object> getInternalValueAsList() {
		// Always returns a new list that callers may change. Null gives an empty list, and a
		// single value gives a one-element list.
		if (value == null) {
			return new ArrayList<Object>();
		}
		if (value instanceof Collection) {
			return new ArrayList<Object>((Collection<Object>) value);
		} else {
			List<Object> ret = new ArrayList<Object>();
			ret.add(value);
			return ret;
		}
	}

	/**
	 * Get the "open Selector" button (Square) in order to be able to customize it.
	 * 
	 * @return the button to open the selector.
	 */
	public final CtlAbstractAction getSelectButton() {
		// Returns null in an EASYSITE container.
		if (getRootNavigator().getContainerFamily() != Constants.ContainerFamily.EASYSITE) {
			return this.selectButton;
		}
		return null;
	}

	public List<Object> orderedSelectedItems(List<Object> objects) {
		// Sorts the given list in place unless the selector is ordered, where the user's order is
		// kept.
		if (!isOrdered()) {
			Collections.sort(objects, this.selectedItemsComparator);
		}
		return objects;
	}

	/**
	 * Comparator for selected items on selector
	 */
	private Comparator<Object> selectedItemsComparator = new Comparator<Object>() {
		@Override
		public int compare(Object o1, Object o2) {
			// Labels are compared ignoring case, so getSelectedLabel must return a non-null label
			// for every key sorted.
			String label1 = getSelectedLabel(o1);
			String label2 = getSelectedLabel(o2);
			return label1.compareToIgnoreCase(label2);
		}
	};

	public final void setValue(Object value) {
		// Reads as (ordered and order differs) or content differs. An ordered selector therefore
		// also updates on a pure reordering. An equal value fires nothing and keeps the loaded
		// labels.
		if (this.ordered && !ObjectUtils.equalsWithOrder(getValue(), value) || !ObjectUtils.equals(getValue(), value)) {
			this.value = value;
			this.labelsLoaded = false;
			stateChanged();
		}
	}

	public void initializeSelectedItemsView() {
		// The detailed view is built from layered XML. Later copies add to or override what
		// earlier ones set.
		Document newDoc = DomHelper.newDocument();
		Element viewElement = (Element) DomHelper.copy(this.getNavigator().getApplication().getScreenElement("selector", "selectedItems"), newDoc);

		// The current selection's children from the XMLSelector come first.
		Element currentSelectionElement = this.getXMLSelector().getCurrentSelectionElement();
		if (currentSelectionElement != null) {
			DomHelper.copyChildren(currentSelectionElement, viewElement, newDoc);
		}

		// Next, the selector definition's own selectedItems element is applied.
		Element selectorElement = this.getSelectorElement();
		if (selectorElement != null && selectorElement.getNodeName().equalsIgnoreCase("selector")) {
			Element selectedItemsElement = XMLUtil.selectChildElement(selectorElement, "selectedItems");
			DomHelper.copyAttributes(selectedItemsElement, viewElement, newDoc);
			DomHelper.copyChildren(selectedItemsElement, viewElement, newDoc);
		}

		// The component's parameters are applied last, so they take precedence.
		Element selectedItemsElement = XMLUtil.selectChildElement(this.getAdditionalParametersNodesElement(), "selectedItems");
		DomHelper.copyAttributes(selectedItemsElement, viewElement, newDoc);
		DomHelper.copyChildren(selectedItemsElement, viewElement, newDoc);

		// Ordered selectors force an orderable single-column table so the user can reorder items.
		if (this.isOrdered()) {
			viewElement.setAttribute("orderable", "true");
			viewElement.setAttribute("displayModeListNbColumns", "1");
			viewElement.setAttribute("displayMode", "table");
		}

		// The view's provider must be a SelectedItemsViewProvider. It reads the selection from
		// this component.
		selectedItemsView = new XMLView(viewElement, getNavigator().getCurrentNavigation());
		selectedItemsView.setEmbedded(true);
		((SelectedItemsViewProvider) selectedItemsView.getProvider()).setSelectorField(this);
		selectedItemsView.getProvider().init();
		selectedItemsView.getProvider().setSelectable(true);
		selectedItemsView.getProvider().getColumns();
		selectedItemsView.getProvider().getItems();

	}

	public CtlView getSelectedItemsView() {
		return selectedItemsView;
	}

	/**
	 * Get an additional button by name.
	 * 
	 * @param name
	 *            the is of the button to retrieve.
	 * @return the button.
	 */
	public final INamedWidget getButton(String name) {
		// Returns a button previously registered with addButton under that name.
		return this.buttonsContainer.get(name);
	}

	/**
	 * Add an additional button near the selector. Be sure that button have the correct class name.
	 * 
	 * @param widget
	 *            the additional to add to the buttons.
	 */
	public final void addButton(INamedWidget widget) {
		this.buttonsContainer.add(widget);
	}

	public final boolean isMultiple() {
		return this.multiple;
	}

	public final void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public final boolean isOrdered() {
		// Ordering only applies when the multiple widget is in use. A single-value selector is
		// never ordered.
		return this.ordered && isMultipleWidget();
	}

	public final void setOrdered(boolean ordered) {
		this.ordered = ordered;
		// The ordered flag is also passed on to the attached field.
		if ((getAbstractField() != null)) {
			getAbstractField().setOrdered(ordered);
		}
	}

	/**
	 * Accessor of target
	 * 
	 * @return Returns the target.
	 */
	public String getTarget() {
		return this.target;
	}

	/**
	 * Mutator of target
	 * 
	 * @param target
	 *            The target to set.
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Boolean to know if multiple. Also multiple when more than one item can be selected.
	 * 
	 * @return the multistate.
	 */
	private boolean isMultipleWidget() {
		// Example: multiple = false with maxItemsToSelect = 3 still uses the multiple widget. The
		// min/max checks in validate only run when multiple is set.
		return this.multiple || (this.maxItemsToSelect > 1);
	}

	/**
	 * Accessor of maxItemsToSelect
	 * 
	 * @return Returns the maxItemsToSelect.
	 */
	public int getMaxItemsToSelect() {
		return this.maxItemsToSelect;
	}

	/**
	 * Mutator of maxItemsToSelect
	 * 
	 * @param maxItemsToSelect
	 *            The maxItemsToSelect to set.
	 */
	public void setMaxItemsToSelect(int maxItemsToSelect) {
		this.maxItemsToSelect = maxItemsToSelect;
		// The limit is passed on to the multiple list even when the simple list is in use.
		this.multipleList.setMaxItemsToSelect(maxItemsToSelect);
	}

	/**
	 * Accessor of minItemsToSelect
	 * 
	 * @return Returns the minItemsToSelect.
	 */
	public int getMinItemsToSelect() {
		return this.minItemsToSelect;
	}

	/**
	 * Mutator of minItemsToSelect
	 * 
	 * @param minItemsToSelect
	 *            The minItemsToSelect to set.
	 */
	public void setMinItemsToSelect(int minItemsToSelect) {
		this.minItemsToSelect = minItemsToSelect;
		this.multipleList.setMinItemsToSelect(minItemsToSelect);
	}

	/**
	 * @return Returns the callAjaxRowPerPage.
	 */
	public int getCallAjaxRowPerPage() {
		return this.callAjaxRowPerPage;
	}

	/**
	 * Set the number of rows per page for the ajax calls.
	 * 
	 * @param callAjaxRowPerPage
	 *            The callAjaxRowPerPage to set.
	 */
	public void setCallAjaxRowPerPage(int callAjaxRowPerPage) {
		this.callAjaxRowPerPage = callAjaxRowPerPage;
	}

	/**
	 * @return Returns the lengthBeforeFireRequest.
	 */
	public int getLengthBeforeFireRequest() {
		return this.lengthBeforeFireRequest;
	}

	/**
	 * Set the number of characters before fire the request.
	 * 
	 * @param lengthBeforeFireRequest
	 *            The lengthBeforeFireRequest to set.
	 */
	public void setLengthBeforeFireRequest(int lengthBeforeFireRequest) {
		this.lengthBeforeFireRequest = lengthBeforeFireRequest;
	}

	/**
	 * @return Returns the maxDisplayedSelectedItems.
	 */
	public int getMaxDisplayedSelectedItems() {
		return this.maxDisplayedSelectedItems;
	}

	/**
	 * Mutator of maxDisplayedSelectedItems
	 * 
	 * @param maxDisplayedSelectedItems
	 *            The maxDisplayedSelectedItems to set.
	 */
	public void setMaxDisplayedSelectedItems(int maxDisplayedSelectedItems) {
		this.maxDisplayedSelectedItems = maxDisplayedSelectedItems;
	}

	/**
	 * @return the maxDisplayedItems
	 */
	public String getMaxDisplayedItems() {
		return this.maxDisplayedItems;
	}

	/**
	 * @param maxDisplayedItems
	 *            the maxDisplayedItems to set
	 */
	public void setMaxDisplayedItems(String maxDisplayedItems) {
		this.maxDisplayedItems = maxDisplayedItems;
	}

	/**
	 * Get the size of the dropdown.
	 * 
	 * @return the size value
	 */
	public String getSize() {
		return this.size;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * Returns the javascript executed before a fire.
	 * 
	 * @return the javascriptBeforeFireMessage
	 */
	public String getJavascriptBeforeFireMessage() {
		return this.javascriptBeforeFireMessage;
	}

	/**
	 * Sets the javascript executed before a fire.
	 * 
	 * @param javascriptBeforeFireMessage
	 *            the javascriptBeforeFireMessage to set
	 */
	public void setJavascriptBeforeFireMessage(String javascriptBeforeFireMessage) {
		this.javascriptBeforeFireMessage = javascriptBeforeFireMessage;
	}

	/**
	 * @return Returns the displaySelectionOutside.
	 */
	public boolean isDisplaySelectionOutside() {
		return this.displaySelectionOutside;
	}

	/**
	 * Mutator of displaySelectionOutside
	 * 
	 * @param displaySelectionOutside
	 *            The displaySelectionOutside to set.
	 */
	public void setDisplaySelectionOutside(boolean displaySelectionOutside) {
		this.displaySelectionOutside = displaySelectionOutside;
	}

	// ///////////////////////////////////////////
	// COMPATIBILITY.
	// ///////////////////////////////////////////

	@Override
	public Object getValidationObject() {
		// value is the internal list of selected elements.
		return getValue();
	}

	public Widget getCtlInputWidgetComponent() {
		// Created lazily and linked back to this component. Later calls return the same instance.
		if (this.compatibilitySelectorField != null) {
			return this.compatibilitySelectorField;
		}
		this.compatibilitySelectorField = new SelectorField();
		this.compatibilitySelectorField.setInputComponent(this);
		return this.compatibilitySelectorField;
	}

	@Override
	public void setCallerCtlInputWidgetComponent(Widget widget) {
		// Widgets of any other type are ignored, and the current compatibility field is kept.
		if (widget instanceof SelectorField) {
			this.compatibilitySelectorField = (SelectorField) widget;
		}
	}

	/**
	 * @return the cssClass
	 */
	public String getCssClass() {
		return cssClass;
	}

	/**
	 * @param cssClass
	 *            the cssClass to set
	 */
	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	/**
	 * @return the showSelectedItemsDetailedView
	 */
	public boolean isShowSelectedItemsDetailedView() {
		return this.showSelectedItemsDetailedView;
	}

	/**
	 * @param showSelectedItemsDetailedView
	 *            the showSelectedItemsDetailedView to set
	 */
	public void setShowSelectedItemsDetailedView(boolean showSelectedItemsDetailedView) {
		this.showSelectedItemsDetailedView = showSelectedItemsDetailedView;
	}

	/**
	 * @return the maxFilteredItems
	 */
	public String getMaxFilteredItems() {
		return String.valueOf(getCallAjaxRowPerPage());
	}

	/**
	 * @param newValue
	 *            the maxFilteredItems to set, null keeps the current one
	 */
	public void setMaxFilteredItems(String newValue) {
		setCallAjaxRowPerPage((newValue == null) ? getCallAjaxRowPerPage() : Integer.valueOf(newValue));
	}

	/**
	 * Is the selector predictive or not
	 * 
	 * @return predictive
	 */
	public boolean isPredictive() {
		return this.isPredictive;
	}

	/**
	 * Allows you to disable predictive search mode to allow the use of global filters on your selector.
	 * 
	 * @param isPredictive
	 *            the isPredictive to set
	 */
	public void setPredictive(boolean isPredictive) {
		this.isPredictive = isPredictive;
		this.multipleList.setPredictive(isPredictive);
		this.simpleList.setPredictive(isPredictive);
	}

	/**
	 * Get the externalElement
	 * 
	 * @return the externalElement
	 */
	public boolean isExternalElement() {
		return externalElement;
	}

	/**
	 * Set the externalElement
	 * 
	 * @param externalElement
	 *            the externalElement to set
	 */
	public void setExternalElement(boolean externalElement) {
		this.externalElement = externalElement;
	}

	/**
	 * @return the isQuickSelector
	 */
	public boolean isQuickSelector() {
		return isQuickSelector;
	}

	/**
	 * @param isQuickSelector
	 *            the isQuickSelector to set
	 */
	public void setQuickSelector(boolean isQuickSelector) {
		this.isQuickSelector = isQuickSelector;
	}

	/**
	 * @return the isVisibleOpener
	 */
	public boolean isVisibleOpener() {
		return isVisibleOpener;
	}

	/**
	 * @param isVisibleOpener
	 *            the isVisibleOpener to set
	 */
	public void setVisibleOpener(boolean isVisibleOpener) {
		this.isVisibleOpener = isVisibleOpener;
	}

	public void setQuickViewParameters(AbstractViewProvider viewProvider) {
		// Only ajax quick-selector providers are configured. Other providers are left unchanged.
		if (viewProvider instanceof AjaxViewSelectorProvider) {
			AjaxViewSelectorProvider quickProvider = (AjaxViewSelectorProvider) viewProvider;
			quickProvider.setField(getField());
			quickProvider.setListName(getParameterString("listName"));
			quickProvider.setProtocolUri(getParameterString("protocolUri"));
			quickProvider.setFilterColumnName(getParameterString("filterColumn"));
		}
	}

}
