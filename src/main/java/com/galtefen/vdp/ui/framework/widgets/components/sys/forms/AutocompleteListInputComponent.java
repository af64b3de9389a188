package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent;
import com.galtefen.vdp.ui.core.document.fields.AutocompleteListField;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.foundation.Controller;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlListInvalidSelection;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlTooltip;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldListSingleComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.IInputComponentCompatibility;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.ui.framework.widgets.list.OptionGroup;
import com.galtefen.vdp.ui.framework.writers.CtlAutocompleteListNoPredictiveSelectedValueWriter;
import com.galtefen.vdp.ui.framework.writers.CtlAutocompleteListNoPredictiveWriter;
import com.galtefen.vdp.ui.framework.writers.CtlAutocompleteListWriter;
import com.galtefen.vdp.ui.framework.writers.CtlSpanWriter;
import com.galtefen.vdp.ui.framework.writers.mobility.CtlMobileAutoCompleteListWriter;
import com.galtefen.vdp.ui.resources.ResourceUrls;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.utils.VDocUIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the interface IAutocompleteListInputComponent.
 *
 */
public class AutocompleteListInputComponent extends BaseFieldListSingleComponent implements IAutocompleteListInputComponent,IInputComponentCompatibility{

	private static final long serialVersionUID = 1L;

	private AutocompleteListField autocompleteListField = null;

	// kept for compatibility
	private boolean allowreset = false;

	private boolean displaySelectionOutside = false;
	private String size = "auto";
	/**
	 * This text is inserted unquoted into the client script, so it must be a valid JS number
	 * literal, e.g. "10".
	 */
	private String maxDisplayedItems = "10";

	// keep list of Object keyList
	protected List<Object> listKeys = new ArrayList<Object>();

	// keep list of group label
	protected List<String> groups = new ArrayList<String>();
	// keep list of values for a group
	// key is groupIndex in List groups
	// value is groupkeyIndex in List listKeys
	protected Map<String, ArrayList<String>> groupsValue = new HashMap<String, ArrayList<String>>();

	protected ResetTypeComponent resetType = ResetTypeComponent.ALWAYS;

	protected String emptyValue = null;

	protected String value = null;

	protected HiddenInputComponent hiddenInput = new HiddenInputComponent();
	protected CtlButton browseButton = new CtlButton("browse");

	// Add attribute for IAutocompleteListInputComponent

	protected String cssClass = null; // name CSS used for style fields and containers selectors

	protected boolean isSelector = false;

	protected boolean isAjax = false;

	protected boolean isPredictive = true;

	protected String urlCallAjax = null;
	protected String urlOpenSelector = null;

	/**
	 * Debounce delay in milliseconds before the ajax search is sent, passed unchanged to the
	 * client script.
	 */
	protected int timeBeforeFireRequest = 300; // This value is in milisecond

	/**
	 * Number of typed characters needed before an ajax search is sent.
	 */
	protected int lengthBeforeFireRequest = 3;

	protected String javascriptBeforeFireMessage = "";

	protected SelectorInputComponent selectorInputComponent = null;

	protected boolean isVisibleOpener = true;

	protected boolean isQuickSelector = false;

	protected int callAjaxRowPerPage = 10;

	protected TextInputComponent textboxAutoComplete = new TextInputComponent();

	/**
	 * Constructor :
	 */
	public AutocompleteListInputComponent() {

		// Starts with an empty, mutable option list.
		super(new ArrayList<Option>());

	}

	/**
	 * Constructor
	 * 
	 *  Builds an AutoCompleteListInputComponent from a list of options.
	 * @param options List of {@link Option} objects
	 */
	public AutocompleteListInputComponent(List<Option> options) {
		super(options);
	}

	/**
	 * 
	 *  Process parameters <code>displaySelectionOutside, maxDisplayedItems, size</code>.
	 */
	protected void initParameters() {
		super.initParameters();

		// The current value serves as both defaults, so an absent or unreadable parameter keeps
		// it.
		this.setDisplaySelectionOutside(this.getParameterBoolean("displaySelectionOutside", isDisplaySelectionOutside(), isDisplaySelectionOutside()));

		this.setMaxDisplayedItems(this.getParameterString("maxDisplayedItems", this.getMaxDisplayedItems()));

		this.setSize(this.getParameterString("size", this.getSize()));
	}
	/**
	 *  Process parameters <code>allowreset, cssClass</code>.
	 */
	protected void initAdditionalParameters() {
		super.initAdditionalParameters();

		String allowReset = this.getParameterString("allowreset", null);
		if(StringUtils.isNotEmpty(allowReset)){
			// The parameter maps "false" to CREATION_ONLY, "never" to NEVER and any other
			// non-empty text to ALWAYS. An absent or empty parameter leaves the current mode.
			// setAllowreset(false) maps to NEVER instead.
			if("false".equals(allowReset)){
				this.setResetType(ResetTypeComponent.CREATION_ONLY);
			}else{
				if("never".equals(allowReset)){
					this.setResetType(ResetTypeComponent.NEVER);
				}else{
					this.setResetType(ResetTypeComponent.ALWAYS);
				}
			}
		}

		this.setCssClass(this.getParameterString("cssClass", this.getCssClass()));
	}

	/**
	 * 
	 *  Called by the platform when the ctl has to be rendered.
	 */
	public IWritable render() throws RenderException {

		// A hidden component renders nothing and skips beforeRender and the info message.
		if(isHidden){
			return null;
		}

		beforeRender();

		// If not hidden, render information
		renderInfoMessage();

		// render the component
		if(isEditable()){

			if(isSelectionValid()){

				// widgetID is the server-side handle used for the hidden input. getJavascriptId()
				// is the id of the visible textbox or button. The two are passed separately to the
				// client.
				String widgetID = getNavigator().registerWidget(this);

				hiddenInput.setJavascriptId(widgetID);

				String throwEventsCallback = "";

				if(canThrowEventsInWebBrowser()){
					// String concatenation would turn a null prefix into the text "null" inside
					// the callback, so null is normalised to an empty string first.
					if(javascriptBeforeFireMessage==null){
						javascriptBeforeFireMessage = "";
					}

					// The callback, prefix included, is escaped because it is embedded in a
					// double-quoted JS string, both in the delete onclick and in the vdpSimpleSelect
					// call.
					throwEventsCallback = HTMLUtils.getJSString(javascriptBeforeFireMessage+buildFireMessage("", "", false));
				}

				// Render non-predictive component : browse button only
				if(!isPredictive()){

					String transparentImg = ResourceUrls.resolveUrl(getNavigator(), "images/transp.gif");

					// render Ctl Autocomplete List Input No Predictive Writer
					CtlAutocompleteListNoPredictiveWriter tw = new CtlAutocompleteListNoPredictiveWriter();
					
					browseButton.setLabel(new CtlLocalizedText("LG_SELECTOR_OPENER_TITLE_BROWSE"));
					
					browseButton.setOnclick(getUrlOpenSelector());
					if( getTabindex() > -1 ) {
						browseButton.addAttribute("tabindex", String.valueOf(getTabindex()));
					}

					if( StringUtils.isNotEmpty(getAccesskey()) ) {
						browseButton.addAttribute("accessKey", getAccesskey());
					}
					tw.setBrowseButton(browseButton);
					tw.setId(getJavascriptId());

					if(StringUtils.isNotEmpty(getCssClass())){
						tw.setCssClass(getCssClass());
					}

					tw.setHiddenInput(hiddenInput);

					// get selected label
					Option selectedOption = this.getSelectedOption();
					if(selectedOption!=null){

						// List keys
						String optionIndex = ""; // for Option
						String selectedKeyHidden = "";

						for(Option currentOption : getOptionsWithGrouping()){

							// Current Option = Group
							if(currentOption instanceof OptionGroup){

								OptionGroup optionGroup = (OptionGroup)currentOption;

								for(Option option : optionGroup.getOptions()){

									// Populate Unicity Keys for object (Option or OptionGroup)
									optionIndex = populateListKeys(option);
									if(selectedOption.equals(option)){
										// The hidden value is the bare "iN", grouped or not, as
										// getKeyListKey reads it back in handleParams.
										selectedKeyHidden = optionIndex;
									}
								
								}

							} else {

								// Populate Unicity Keys for object (Option or
								// OptionGroup)
								optionIndex = populateListKeys(currentOption);

								if (selectedOption.equals(currentOption)) {
									selectedKeyHidden = optionIndex;
								}
							}
						}

						// Set label
						hiddenInput.setLabelNoEvents(selectedKeyHidden);

						CtlAutocompleteListNoPredictiveSelectedValueWriter sw = new CtlAutocompleteListNoPredictiveSelectedValueWriter();

						sw.setDeleteTitle(this.getStaticString("LG_DELETE"));
						sw.setSelectedLabel(this.getSelectedLabel());
						sw.setTransparentImg(transparentImg);
						sw.setOnclickDelete("vdpSimpleSelectNoPredictiveUnselectValue(\""+widgetID+"\", \""+throwEventsCallback+"\");");
						sw.setId(widgetID);

						// Rollover handlers are added only outside the EASYSITE container family.
						if(this.getRootNavigator().getContainerFamily() != Constants.ContainerFamily.EASYSITE){
							sw.addAttributeImgDelete("onmouseover", "vdpCommonSelectRollover(true, this);");
							sw.addAttributeImgDelete("onmouseout", "vdpCommonSelectRollover(false, this);");
						}

						// A tooltip only exists when a selector component is attached.
						CtlTooltip tooltip = getSelectorInputComponent() != null ? getSelectorInputComponent().getSelectedItemTooltip(this.getSelectedKey()) : null;
						if( tooltip != null ) {
							tw.setTooltip(tooltip);

							Map<String, String> attributes = tooltip.getContainerAttributes();
							for( Map.Entry<String, String> entry : attributes.entrySet() ) {
								sw.addAttributeSpanSelectedItem(entry.getKey(), entry.getValue());			
							}
						}
						tw.setSelectedValue(sw);
					} else {
						// With no selected option the hidden value is cleared, so no earlier index
						// is posted back.
						hiddenInput.setLabelNoEvents(null);
					}

					if(includeErrorInfo){
						tw.setErrorField(renderErrorInfo());
					}

					// add quick select button
					tw.add(renderQuickCreate());

					return tw;
				}

				// Render predictive component
				// Render Simple Select (JavaScript)

				// Populate JSON
				String javascriptOptions = "{";
				String groupArr = "[";
				Integer indexGroup = 0;
				boolean isOption = false;
				boolean isGroup = false;
				String selectedKey =  "null";
				String selectedKeyHidden = null;

				for(Option currentOption : getOptionsWithGrouping()){

					// Current Option = Group
					if(currentOption instanceof OptionGroup){

						OptionGroup optionGroup = (OptionGroup)currentOption;

						groupArr = groupArr+"'"+HTMLUtils.getJSString(optionGroup.getText())+"',";
						
						for(Option option : optionGroup.getOptions()){
								
							// Populate Unicity Keys for object (Option or OptionGroup)
							String optionIndex = populateListKeys(option);

							// Grouped entries are keyed "groupIndex-iN" and plain ones "iN".
							// Example: {'0-i0':'Red','i1':'Blue'}. Labels go through getJSString
							// because they are placed inside single-quoted JS strings.
							javascriptOptions = javascriptOptions+"'"+indexGroup+"-"+optionIndex+"':'"+HTMLUtils.getJSString(option.getText())+"',";
							
							// The client's key has the group prefix, the hidden value is the bare "iN".
							if(getSelectedKey() != null && getSelectedKey().equals(option.getKey())){
								selectedKey = "'"+indexGroup.toString()+"-"+optionIndex+"'";
								selectedKeyHidden = optionIndex;
							}
							isOption = true;
						}
						
						indexGroup++;
						isGroup= true;
					}else{
					
						// Populate Unicity Keys for object (Option or OptionGroup)
						String optionIndex = populateListKeys(currentOption);
							
						javascriptOptions = javascriptOptions+"'"+optionIndex+"':'"+HTMLUtils.getJSString(currentOption.getText())+"',";
						
						if(getSelectedKey()!=null && getSelectedKey().equals(currentOption.getKey())){
							selectedKey = "'"+optionIndex+"'";
							selectedKeyHidden = optionIndex;
						}
						isOption = true;
					}
				}

				// Remove comma
				if(isOption){
					// Drops the trailing comma, but only when at least one option was written.
					// With no options the literal stays "{}".
					javascriptOptions = javascriptOptions.substring(0, javascriptOptions.length()-1);
				}

				// Finish Json
				javascriptOptions = javascriptOptions+"}";

				// Finish JsonArr
				if(isGroup){

					// Replaces the trailing comma with the closing bracket, e.g. "['G1','G2']".
					// With no groups, JS null is passed instead of an empty array.
					groupArr = groupArr.substring(0, groupArr.length()-1);
					groupArr= groupArr+"]";
				}else{
					groupArr = "null";
				}

				// Get resetType
				String javascriptResetType = "0";
				// The client receives the reset mode as a number: ALWAYS is "0", CREATION_ONLY is
				// "1", NEVER is "2".
				if(resetType.equals(ResetTypeComponent.CREATION_ONLY)){
					javascriptResetType = "1";
				}else if(resetType.equals(ResetTypeComponent.NEVER)){
					javascriptResetType = "2";
				}

				CtlAutocompleteListWriter tw = new CtlAutocompleteListWriter();

				// Gives the hidden input the current selection's index, or null when no option key
				// equals getSelectedKey(). NoEvents means restoring the value fires no change
				// event.
				hiddenInput.setLabelNoEvents(selectedKeyHidden);

				tw.setHiddenInput(hiddenInput);
				tw.setId_autocomplete(getJavascriptId());

				textboxAutoComplete.setAutoComplete(false);
				textboxAutoComplete.setLabel(null);
				textboxAutoComplete.setSize(false);
				textboxAutoComplete.setCssClass(" vui-combobox-input-autocomplete removeIECross");
				textboxAutoComplete.setOnclick("stopPropagation(event);");

				textboxAutoComplete.setOnkeyup("vdpSimpleSelectKeyUp('"+getJavascriptId()+"', false, event);");
				textboxAutoComplete.setOnblur("vdpSimpleSelectOnBlur('"+getJavascriptId()+"');");

				String tooltipMouseOver = "''";
				String tooltipMouseOut = "''";

				tw.showOpener(isVisibleOpener());

				if(isAjax()){

					// In ajax mode these handlers replace the plain key-up handler set above. Line
					// 421 does the same for the non-ajax case.
					textboxAutoComplete.setOnkeyup("vdpSimpleSelectKeyUpSelector('"+getJavascriptId()+"', event);");
					textboxAutoComplete.setOnmouseup("vdpSimpleSelectOnOnMouseUp('"+getJavascriptId()+"', event);");

					tw.addAttributeOpener("title", getStaticString("LG_SELECTOR_OPENER_TITLE_BROWSE"));
					
					if( !isQuickSelector() ) {
						tw.showTooltipDiv(true);

						if( getSelectorInputComponent() != null ) {
							// A tooltip only exists when a selector component is attached. The
							// quoted mouse-over and mouse-out strings replace the JS empty-string
							// defaults.
							CtlTooltip tooltip = getSelectorInputComponent().getSelectedItemTooltip(this.getSelectedKey());
							if( tooltip != null ) {
								tw.setTooltip(tooltip);

								Map<String, String> map = tooltip.getContainerAttributes();
								tooltipMouseOver = "\""+HTMLUtils.getJSString(map.get("onmouseover"))+"\"";
								tooltipMouseOut = "\""+HTMLUtils.getJSString(map.get("onmouseout"))+"\"";
							}
						}
					}
				} else {
					textboxAutoComplete.setOnkeyup("vdpSimpleSelectKeyUp('"+getJavascriptId()+"');");
				}

				textboxAutoComplete.setOnfocus("vdpSimpleSelectFocus('"+getJavascriptId()+"');");

				String pathImgTransparent = ResourceUrls.resolveUrl(this.getNavigator(), "images/transp.gif");
				tw.setTransparentImg(pathImgTransparent);
				tw.setLg_delete(this.getStaticString("LG_DELETE"));

				String scrollableId = this.getNavigator().getScrollableIdElement()!=null? "'"+this.getNavigator().getScrollableIdElement()+"'" : "null";

				// Client strings are added only while the root navigator reports no render-once
				// script under this class name. The mobile list below omits the browse-opener
				// string.
				if(!getRootNavigator().hasRenderOnceScript(AutocompleteListInputComponent.class.getName())){

					String[] staticStrings = {
							"LG_COMMON_SELECT_LIST_NO_RESULT",
							"LG_COMMON_SELECT_LIST_NO_VALUE_AVAILABLE",
							"LG_SELECTOR_LI_OPENER_BROWSE",
							"LG_SELECTOR_LI_MORE_ITEMS"
					};

					getRootNavigator().addClientStaticString(staticStrings);		
				}

				if(isSelector){
					tw.setCssClass("vui-selector-field ");
				}

				tw.addCssClass(getCssClassByComponentSize()+' ');

				String cssClassJS = null;

				// A custom class yields two names: "<cssClass>-field" on the container and
				// "<cssClass>-items", which is passed to the client script. With null, JS receives
				// a null parameter.
				if(cssClass!=null){

					tw.addCssClass(cssClass+"-field");
					cssClassJS = cssClass+"-items";
				}

				// Simple Select Ajax Object  
				this.getRootNavigator().addRenderScriptOnLoad("vdpSimpleSelect('"+getJavascriptId()+"', '"+widgetID+"', '"+javascriptResetType
						+"', "+String.valueOf(VDocUIHelper.sizeConverter(size))+", "+javascriptOptions
						+", "+selectedKey+", "+groupArr+", '"+HTMLUtils.getJSString(pathImgTransparent)+"', "
						+String.valueOf(displaySelectionOutside)+", "+String.valueOf(isAjax())+", '"
						+HTMLUtils.getJSString(this.urlCallAjax)+"', "+String.valueOf(this.timeBeforeFireRequest)
						+", "+String.valueOf(this.lengthBeforeFireRequest)+", '"+HTMLUtils.getJSString(this.urlOpenSelector)
						+"', "+String.valueOf(maxDisplayedItems)+", '"+this.getNavigator().getId()+"',"+scrollableId
						+", \""+throwEventsCallback+"\", "+HTMLUtils.getJSParameter(cssClassJS)
						+", "+String.valueOf(this.isDocumentChangedScript())+", \""+HTMLUtils.getJSString(this.getDocumentChangedScript())+"\""
						+", "+tooltipMouseOver+", "+tooltipMouseOut
						+", "+isVisibleOpener()
						+", "+true
						+");",
						RootNavigator.ScriptOrder.FOURTH);

				if( getTabindex() > -1 ) {
					textboxAutoComplete.setTabindex(getTabindex());
				}

				if( StringUtils.isNotEmpty(getAccesskey()) ) {
					textboxAutoComplete.setAccesskey(getAccesskey());
				}

				if(this.getRootNavigator().getContainerFamily() != Constants.ContainerFamily.EASYSITE){
					tw.addAttributeImgDelete("onmouseover", "vdpCommonSelectRollover(true, this);");
					tw.addAttributeImgDelete("onmouseout", "vdpCommonSelectRollover(false, this);");
					tw.addAttributeOpener("onmouseover", "vdpCommonSelectRollover(true, this);");
					tw.addAttributeOpener("onmouseout", "vdpCommonSelectRollover(false, this);");
				}

				tw.setTextboxAutoComplete(textboxAutoComplete);

				if(includeErrorInfo){
					// Set state has error can modify css
					textboxAutoComplete.setParentComponentErrorInfo(StringUtils.isNotEmpty(getErrorInfo()));
					tw.setErrorField(renderErrorInfo());
				}

				// add Quick Create button
				tw.add(renderQuickCreate());

				return tw;
			}else{
				return renderInvalidSelection();
			}

		}else{
			return renderReadOnly();
		}
	}

	/**
	 *  Render an invalid selection.
	 * @return an IWritable component built from {@link CtlListInvalidSelection}
	 * @throws RenderException
	 */
	protected IWritable renderInvalidSelection() throws RenderException {
	
		// The reset button clears the selected key, which makes the selection valid again on the
		// next render.
		ActionListener resetAction = new ActionListener() {
			private static final long serialVersionUID = 1L;

			// @see com.galtefen.vdp.ui.framework.components.listeners.ActionListener#onClick(com.galtefen.vdp.ui.framework.components.events.ActionEvent)
			public void onClick( ActionEvent event ) {
				AutocompleteListInputComponent.this.setSelectedKey( null ); 
			}
		};

		CtlListInvalidSelection invalidSelection = new CtlListInvalidSelection(new CtlLocalizedText("LG_RESET_BUTTON"), resetAction);

		invalidSelection.addValue(HTMLUtils.getHTMLString(this.getSelectedLabel()));

		// The error field is attached to the invalid-selection widget only on mobile.
		if(getNavigator().isMobile() && this.isIncludeErrorInfo()){
			invalidSelection.setErrorField(renderErrorInfo());
		}

		return invalidSelection;
	}

	/**
	 *  Render an AutoCompletelist in readonly mode
	 * @return a {@link CtlSpanWriter} with the tooltip in the selector case, otherwise a {@link TemplateToken} containing the selected value of the list.
	 */
	protected IWritable renderReadOnly() {

		// if is selector case and tooltip not empty and option isn't a quick select
		if( isAjax() && getSelectorInputComponent() != null && this.getRootNavigator().getContainerFamily() != Constants.ContainerFamily.DEFAULT ) {

			// Without a selector component there is no tooltip, and a quick selector falls through
			// to the plain rendering.
			CtlTooltip tooltip = getSelectorInputComponent().getSelectedItemTooltip(this.getSelectedKey());
			if( tooltip != null && !isQuickSelector() ) {

				// Tooltip
				CtlSpanWriter renderSpan = new CtlSpanWriter();
				String content = this.getSelectedLabel();

				Option option = this.getSelectedOption();

				if(option!=null && StringUtils.isNotEmpty(option.getDescription())){

					CtlSpanWriter titleSpan = new CtlSpanWriter();

					titleSpan.addAttribute("title", option.getDescription());
					titleSpan.setContent(content);

					renderSpan.setContent(titleSpan);

				} else {
					renderSpan.setContent(content);
				}

				renderSpan.add(tooltip);

				Map<String, String> attributes = tooltip.getContainerAttributes();
				for( Map.Entry<String, String> entry : attributes.entrySet() ) {
					renderSpan.addAttribute(entry.getKey(), entry.getValue());
				}

				return renderSpan;
			}
		}

		// No selector case
		Option option = this.getSelectedOption();

		// A TemplateToken is emitted as markup, so the label and the description are HTML-escaped
		// by hand.
		String content = HTMLUtils.getHTMLString(this.getSelectedLabel());

		if(option!=null && StringUtils.isNotEmpty(option.getDescription())){

			content = "<span title=\""+HTMLUtils.getHTMLString(option.getDescription())+"\">"+content+"</span>";
		}

		return new TemplateToken(content);

	}
	

	public IWritable renderMobile() throws RenderException{

		renderInfoMessage();

		//If read only
		if(!isEditable()){
			return renderReadOnly();

			//else if isn't valid selection
		} else if(!isSelectionValid()){
			return renderInvalidSelection();
		}
		
		// With reset mode NEVER and nothing selected, mobile rendering selects the first option, if
		// any, firing events only if the browser may throw them.
		if(ResetTypeComponent.NEVER.equals(getResetType()) && getSelectedKey()==null && !getOptions().isEmpty()){
			setSelectedIndex(0, canThrowEventsInWebBrowser());
		}
		
		// Render CtlAutocompleteListWriter
		CtlMobileAutoCompleteListWriter tw = new CtlMobileAutoCompleteListWriter();

		// Modify attributes textboxAutoComplete
		textboxAutoComplete.setOnfocus("vdocMobileAutoCompleteFocus( event, '"+getJavascriptId()+"' );");

		if(isQuickSelector()){
			textboxAutoComplete.setOnkeyup("vdocMobileSimpleSelectKeyUpSelector('"+getJavascriptId()+"', event);");
		}else{
			textboxAutoComplete.setOnkeyup("vdocMobileAutoCompleteKeyUp( '"+getJavascriptId()+"', false );");
		}

		textboxAutoComplete.setAutoComplete(false);

		// disable auto correction on autocompletelist
		textboxAutoComplete.setDisableAutoCorrect(true);

		textboxAutoComplete.setSize(false);
		textboxAutoComplete.setLabel("", false);

		// Register Widget
		String widgetID = getNavigator().registerWidget(this);

		hiddenInput.setJavascriptId(widgetID);

		// Render button delete
		CtlButton delete = new CtlButton("delete", new CtlLocalizedText("LG_DELETE"));
		delete.addAttribute("id", getJavascriptId()+"_delete");
		delete.setUrl("javascript:vdocMobileAutoCompleteUnSelect( event, '"+getJavascriptId()+"' );");

		// Render button opener
		CtlButton opener = new CtlButton("opener");
		opener.setUrl("javascript:vdocMobileAutoCompleteClickOpener( event, '"+getJavascriptId()+"' );");

		// Set Ctl AutocompleteListWriter
		tw.showDisplaySelectionOutside(isDisplaySelectionOutside());
		tw.setTextbox(textboxAutoComplete);

		// The opener button is shown only when not in quick-selector mode. A quick selector
		// searches through the ajax URL instead.
		if(!isQuickSelector()){
			tw.setOpener(opener);
		}
		tw.setHiddenInput(hiddenInput);

		tw.setJavascriptId(getJavascriptId());

		// displaySelectionOutside
		if(isDisplaySelectionOutside()){

			// When the selection is shown outside, the textbox stays empty and the label is placed
			// beside it. The delete button appears only for reset mode ALWAYS.
			if(this.getSelectedKey()!=null){
				tw.setSelectedLabel(getSelectedLabel());
				tw.showValueSelected(false);
			}else{
				tw.showValueSelected(true);
			}

			if(ResetTypeComponent.ALWAYS.equals(getResetType())){
				tw.setDeleteOutside(delete);
			}

			// render with textBoxAutoComplete
		}else{

			if(this.getSelectedKey()!=null){
				textboxAutoComplete.setLabel(getSelectedLabel());
			}else{
				// The delete button stays in the markup but is hidden when there is no selection,
				// so client code can show it after a pick.
				delete.addAttribute("style", "display:none;");
			}

			if(this.getResetType().equals(ResetTypeComponent.ALWAYS)){
				tw.setDeleteInside(delete);
			}

		}

		// get Source
		String source = this.getJavascriptSource();

		// get groups
		String groups = HTMLUtils.getJSArray(this.groups);

		// Index current selection
		String selectedIndex = "null";

		// Set Hidden Value
		if( getSelectedKey() != null ) {
			String index = this.getIndexListKey(this.getSelectedKey());

			// getGroupIndex only finds a group because getJavascriptSource, called just above,
			// filled groupsValue. If the source were built after this lookup, a grouped selection
			// would get no group prefix and the client could not match it. Example: item "i3" in
			// group "1" becomes "1-i3".
			String groupIndex = getGroupIndex(index);

			if(groupIndex!=null){
				index = groupIndex+"-"+index;
			}

			selectedIndex = "'"+index+"'";

			// The hidden input holds the bare "iN" index, without the group prefix used for
			// selectedIndex, so that handleParams can turn it back into a key through
			// getKeyListKey.
			hiddenInput.setLabelNoEvents(this.getIndexListKey(this.getSelectedKey()));
		} else {
			hiddenInput.setLabelNoEvents(null);
		}

		// Set Throw Events
		String throwEventsCallback = "null";

		if(canThrowEventsInWebBrowser()){
			throwEventsCallback = "\""+HTMLUtils.getJSString(buildFireMessage("", "", false))+"\"";
		}

		// Register Translation string
		if(!getRootNavigator().hasRenderOnceScript(AutocompleteListInputComponent.class.getName())){

			String[] staticStrings = {
					"LG_COMMON_SELECT_LIST_NO_RESULT",
					"LG_COMMON_SELECT_LIST_NO_VALUE_AVAILABLE",
					"LG_SELECTOR_LI_MORE_ITEMS"
			};

			getRootNavigator().addClientStaticString(staticStrings);		
		}

		String callAjax = "null";
		// Only a quick selector gets the ajax URL. Otherwise the text "null" is escaped and sent
		// inside quotes.
		if(isQuickSelector()){
			callAjax = getUrlCallAjax();
		}

		// Render Autocomplete list

		getRootNavigator().addRenderScriptOnLoad("vdocMobileAutoCompleteInit( '"+getJavascriptId()+"', '"+widgetID+"', "+source+", "+groups+", "+selectedIndex+", "+String.valueOf(isDisplaySelectionOutside())+", "+String.valueOf(ResetTypeComponent.ALWAYS.equals(getResetType()))+", "+throwEventsCallback+",'"+HTMLUtils.getJSString(callAjax)+"',"+String.valueOf(timeBeforeFireRequest)+", "+String.valueOf(lengthBeforeFireRequest)+")",
				RootNavigator.ScriptOrder.FOURTH);

		// Display error 
		if(this.isIncludeErrorInfo()){
			tw.setErrorField(renderErrorInfo());
		}

		return tw;
	}

	/**
	 * 
	 *  Return a {@link String} object containing the source of the component in JavaScript
	 * <p>Format: "'key':'optionLabel1', 'key':'optionLabel2', ..."
	 * </p>
	 */
	protected String getJavascriptSource(){

		Map<String, String> source = new LinkedHashMap<String, String>();

		for(Option currentOption : getOptionsWithGrouping()){

			// Current Option = Group
			if(currentOption instanceof OptionGroup){

				OptionGroup optionGroup = (OptionGroup)currentOption;
				
				String groupIndex = populateGroups(optionGroup.getText());

				for(Option option : optionGroup.getOptions()){
					// Populate Unicity Keys for object (Option or OptionGroup)
					String itemIndex= populateListKeys(option);
					
					source.put(groupIndex+"-"+itemIndex, option.getText());
					addGroupValue(groupIndex, itemIndex);
				}


			} else {

				// Populate Unicity Keys for object (Option or OptionGroup)
				String optionIndex = populateListKeys(currentOption);

				// With a LinkedHashMap, a repeated index keeps the position of its first entry but
				// takes the label of the last option put under it.
				source.put(optionIndex, currentOption.getText());
			}
		}

		return HTMLUtils.getJSArrayFromMap(source, true);
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#getCssClassByComponentSize()
	 */
	public String getCssClassByComponentSize(){

		String sizeCssClass;

		// size must not be null, since equals is called on it. "short" and "small" share a class,
		// as do "long" and "verylong". Unknown names fall back to auto.
		if(this.size.equals("veryshort")){
			sizeCssClass = "vui-combobox-verysmall";
		}else if(this.size.equals("short")){
			sizeCssClass = "vui-combobox-small";
		}else if(this.size.equals("medium")){
			sizeCssClass = "vui-combobox-medium";
		}else if(this.size.equals("long")){
			sizeCssClass = "vui-combobox-large";
		}else if(this.size.equals("auto")){
			sizeCssClass = "vui-combobox-auto";
		}else if(this.size.equals("small")){
			sizeCssClass = "vui-combobox-small";
		}else if(this.size.equals("verylong")){
			sizeCssClass = "vui-combobox-large";
		}else{
			sizeCssClass = "vui-combobox-auto";
		}

		return sizeCssClass;
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#validate(boolean)
	 */
	public boolean validate(boolean checkMandatory) {


		// Hidden or read-only components always pass. An invalid selection fails with a message
		// before the inherited mandatory check runs.
		if(isEditable() && !isHidden()){
			// Only checked when this component is editable and not hidden.
			if(!isSelectionValid()){

				this.inform(getStaticString("LG_INVALID_SELECTION"));
				return false;
			}else{
				// call parent validate
				return super.validate(checkMandatory);
			}
		}

		return true;
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#getJavascriptId()
	 */
	public String getJavascriptId() {

		// The returned id depends on state. A non-predictive editable component registers the
		// browse button on every call. A predictive one uses the textbox id. Otherwise the
		// inherited id is returned.
		if(!isHidden() && isEditable()){

			// Render Button Select (URL/File)
			if(!isPredictive()){
				return getNavigator().registerWidget(browseButton);
			}else{
				return textboxAutoComplete.getJavascriptId();
			}
		}else{
			return super.getJavascriptId();
		}
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setJavascriptId(String)
	 */
	public void setJavascriptId(String javascriptId) {
		// Only the textbox id is set, so this affects getJavascriptId() only while editable,
		// visible and predictive.
		textboxAutoComplete.setJavascriptId(javascriptId);
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setDescription(String)
	 */
	public void setDescription(String description) {
		textboxAutoComplete.setDescription(description);
		super.setDescription(description);
	}

	/**
	 * 
	 * @return the description of the AutocompleteListInputComponent
	 */
	public String getDescription() {
		// Reads the description from the textbox. setDescription keeps the textbox and the
		// inherited value in step.
		return textboxAutoComplete.getDescription();
	}

	/**
	 * 
	 *  Handle the parameters passed to the binding url
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#handleParams(com.galtefen.vdp.ui.framework.foundation.Navigator,
	 * 			  String[])
	 */
	public void handleParams(Navigator navigator, String[] values) {
		// values must hold at least one element. An empty or null first value clears the
		// selection, and anything else must be an "iN" index.
		if(isEditable()){
			String value = values[0];
			if(value == null || value.isEmpty()){
				clearSelection();
			}else{
				setSelectedKey(getKeyListKey(value), true);
			}
		}else{
			// Posted values for a read-only component are logged and ignored, leaving the
			// selection unchanged.
			Controller.error(this.getClass().getName()+"#handleParams() is called while isEditable() is false");
		}
	}
	
	/**
	 * 
	 *  Puts the listKeys for this option in order to be able to provide 
		 * the hidden key which is a list of strings containing unique values of this field.
		 * <p>If the key of <code>option</code> is not already in the list <code>listKeys</code>, this method will add the key at the end. 
		 *  </p>
	 * @param option {@link Option} object
	 * @return the unique index for this option, in the format <code>"i" + i</code> where <code>i</code> is the indice of the key in the list <code>listKeys</code>.
	 */
	// Populate the list key for the option and return its index
	public String populateListKeys(Option option ){
		return this.populateListKeys(option.getKey());
	}

	/**
	 * 
	 *  Puts the given object in the {@link List} list keys of this FieldListComponent.
		 * @param key the key to add
	 * @return the index of the key, as returned by {@link #getIndexListKey(Object)}
	 */
	public String populateListKeys(Object key){

		// if current UniqueKey doesn't find, add.
		// Min UniqueKey = 0
		if(!this.listKeys.contains(key)){
			// Keys are deduplicated by equals, so an option key met again on a later render or in
			// another group reuses its first index. Example: keys A, B, A give i0, i1, i0.
			this.listKeys.add(key);
		}
		return this.getIndexListKey(key);
	}

	/**
	 * 
	 * Erase the all the content of the list of all the elements.
	 */
	public void clearListKeys(){
		this.listKeys.clear(); 
	}

	/**
	 * 
	 *  Return the index in <code>listKeys</code> of an object.
	 * @param key the object we need to find the index
	 * @return a {@link String} made of <code>"i"</code> followed by the desired index
	 */
	public String getIndexListKey(Object key){
		
		// indexOf returns -1 for an absent key, so the result is then "i-1". Indices stay the same
		// across renders because listKeys only grows, until clearListKeys empties it.
		return "i"+String.valueOf(this.listKeys.indexOf(key));
	}

	/**
	 * 
	 *  Return the key of a given index in the list <code>listKeys</code>.
	 * @param index the index as returned by {@link #getIndexListKey(Object)}
	 * @return the key, or <code>null</code> if the index is empty
	 */
	public Object getKeyListKey(String index){

		if(StringUtils.isNotEmpty(index)){
			String formattedIndex = StringUtils.replaceAll(index, "i", "");
			formattedIndex = StringUtils.trim(formattedIndex);

			// The input must be an index made by getIndexListKey for a key still in listKeys.
			// Example: "i2" becomes "2", which reads listKeys.get(2). "i-1" gives -1, and a
			// group-prefixed "0-i2" gives "0-2". Both throw, as does any remainder that is not a
			// number.
			return this.listKeys.get(Integer.valueOf(formattedIndex));
		}

		return null;
	}

	/**
	 * 
	 *  Populate list groups in order to produce the autocomplete list.
	 * @param label the label of the desired group
	 * @return the index of the group in the list <code>groups</code>
	 */
	public String populateGroups(String label){

		// if current UniqueKey doesn't find, add.
		// Min UniqueKey = 0
		if(!this.groups.contains(label)){
			// Group labels are deduplicated by text, so two OptionGroups with the same label share
			// one index here.
			this.groups.add(label);
		}
		return String.valueOf(this.groups.indexOf(label));
	}

	// Return the index of the group containing the given item index
	protected String getGroupIndex(String itemIndex){

		// Iterates a HashMap. If the same item index was added under several groups, which group
		// is returned is not defined.
		for(Map.Entry<String, ArrayList<String>> entry : groupsValue.entrySet()) {

			if(entry.getValue()!=null){
				if(entry.getValue().contains(itemIndex)){
					return entry.getKey();
				}
			}
		}

		return null;
	}

	// Add new valuesKeys for group
	protected void addGroupValue(String key, String value){

		// Creates the group's list on first use. An item index already in it is not added again,
		// so repeated renders do not grow it.
		if(groupsValue.get(key)==null){
			groupsValue.put(key, new ArrayList<String>());
		}

		if(!groupsValue.get(key).contains(value)){
			groupsValue.get(key).add(value);
		}

	}

	/**
	 * 
	 *  Retrieve the parent ID of this AutoCompleteListInputComponent if exists.
	 * @see com.galtefen.vdp.ui.framework.foundation.Widget#getParentId()
	 */
	public String getParentId() {

		// Returns no parent id while the selection is invalid.
		if(!isSelectionValid()){
			return null;
		}
		return super.getParentId();
	}
	
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#getEmptyValue()
	 */
	public String getEmptyValue() {
		return emptyValue;
	}
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setEmptyValue(String)
	 */
	public void setEmptyValue(String emptyValue) {
		this.emptyValue = emptyValue;
	}
	/**
	 * 
	 *  Sets the value of this AutocompleteListInputComponent
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setValue(String)
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * 
	 *  Retrieves the value of this AutocompleteListInputComponent
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#getValue()
	 */
	public String getValue() {
		return value;
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#getResetType()
	 */
	public ResetTypeComponent getResetType() {
		return resetType;
	}
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setResetType(com.galtefen.vdp.ui.framework.widgets.components.sys.forms.ResetTypeComponent)
	 */
	public void setResetType(ResetTypeComponent resetType) {
		this.resetType = resetType;
	}
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#isAjax()
	 */
	public boolean isAjax() {
		return isAjax;
	}
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setAjax(boolean)
	 */
	public void setAjax(boolean isAjax) {
		this.isAjax = isAjax;
	}
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#getUrlCallAjax()
	 */
	public String getUrlCallAjax() {
		return urlCallAjax;
	}
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setUrlCallAjax(String)
	 */
	public void setUrlCallAjax(String urlCallAjax) {
		this.urlCallAjax = urlCallAjax;
	}
	
	/**
	 *  
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#getTimeBeforeFireRequest()
	 * @return the delay before the request is fired.
	 */
	public int getTimeBeforeFireRequest() {
		return timeBeforeFireRequest;
	}
	
	/**
	 *  
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setTimeBeforeFireRequest(int)
	 * @param timeBeforeFireRequest
	 */
	public void setTimeBeforeFireRequest(int timeBeforeFireRequest) {
		this.timeBeforeFireRequest = timeBeforeFireRequest;
	}
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#getLengthBeforeFireRequest()
	 */
	public int getLengthBeforeFireRequest() {
		return lengthBeforeFireRequest;
	}
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setLengthBeforeFireRequest(int)
	 */
	public void setLengthBeforeFireRequest(int lengthBeforeFireRequest) {
		this.lengthBeforeFireRequest = lengthBeforeFireRequest;
	}
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#getUrlOpenSelector()
	 */
	public String getUrlOpenSelector() {
		return urlOpenSelector;
	}
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setUrlOpenSelector(String)
	 */
	public void setUrlOpenSelector(String urlOpenSelector) {
		this.urlOpenSelector = urlOpenSelector;
	}
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#getTextboxAutoComplete()
	 */
	public TextInputComponent getTextboxAutoComplete() {
		return textboxAutoComplete;
	}
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#getCssClass()
	 */
	public String getCssClass() {
		return cssClass;
	}
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setCssClass(String)
	 */
	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#isSelector()
	 */
	public boolean isSelector() {
		return isSelector;
	}
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setSelector(boolean)
	 */
	public void setSelector(boolean isSelector) {
		this.isSelector = isSelector;
	}
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#getJavascriptBeforeFireMessage()
	 */
	public String getJavascriptBeforeFireMessage() {
		return javascriptBeforeFireMessage;
	}
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setJavascriptBeforeFireMessage(String)
	 */
	public void setJavascriptBeforeFireMessage(String javascriptBeforeFireMessage) {
		this.javascriptBeforeFireMessage = javascriptBeforeFireMessage;
	}
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#isAllowreset()
	 */
	public boolean isAllowreset() {
		return allowreset;
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setAllowreset(boolean)
	 */
	public void setAllowreset(boolean allowreset) {
		this.allowreset = allowreset;
		// Besides storing the flag, this overwrites the reset type, so whichever of setAllowreset
		// and setResetType is called last decides.
		if(allowreset){
			this.setResetType(ResetTypeComponent.ALWAYS);

		}else{
			this.setResetType(ResetTypeComponent.NEVER);
		}
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#isDisplaySelectionOutside()
	 */
	public boolean isDisplaySelectionOutside() {
		return displaySelectionOutside;
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setDisplaySelectionOutside(boolean)
	 */
	public void setDisplaySelectionOutside(boolean displaySelectionOutside) {
		this.displaySelectionOutside = displaySelectionOutside;
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#getSize()
	 */
	public String getSize() {
		return size;
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setSize(String)
	 */
	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#getMaxDisplayedItems()
	 */
	public String getMaxDisplayedItems() {
		return maxDisplayedItems;
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setMaxDisplayedItems(String)
	 */
	public void setMaxDisplayedItems(String maxDisplayedItems) {
		// The value must stay numeric text, since render writes it into the script unquoted.
		this.maxDisplayedItems = maxDisplayedItems;
	}
	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IInputComponent#getValidationObject()
	 */
	public Object getValidationObject() {
		// Validation uses the value set through setValue, not the selected key.
		return this.getValue();
	}
	/**
	 * 
	 * @see com.galtefen.vdp.ui.framework.widgets.components.sys.base.IInputComponentCompatibility#getCtlInputWidgetComponent()
	 */
	public Widget getCtlInputWidgetComponent() {

		// Creates the field once and links it back to this component, so later calls return the
		// same field.
		if(autocompleteListField!=null){
			return autocompleteListField;
		}
		autocompleteListField = new AutocompleteListField();
		autocompleteListField.setInputComponent( this );
		return autocompleteListField;
	}
	/**
	 * 
	 * @see com.galtefen.vdp.ui.framework.widgets.components.sys.base.IInputComponentCompatibility#setCallerCtlInputWidgetComponent(com.galtefen.vdp.ui.framework.foundation.Widget)
	 */
	public void setCallerCtlInputWidgetComponent( Widget widget ) {
		// Widgets of any other type are ignored and the current field is kept.
		if(widget instanceof AutocompleteListField){
			this.autocompleteListField = (AutocompleteListField) widget;
		}
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#isPredictive()
	 */
	public boolean isPredictive() {
		// Without ajax the component is always predictive. The stored flag only matters in ajax
		// mode.
		return !isAjax() || (isAjax() && this.isPredictive);
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setPredictive(boolean)
	 */
	public void setPredictive(boolean isPredictive) {
		this.isPredictive = isPredictive;
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#isFocus()
	 */
	public boolean isFocus() {
		// Focus is reported only for the predictive textbox. Browse-button-only mode reports
		// false.
		return isPredictive();
	}

	/** 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#getSelectorInputComponent()
	 */
	public SelectorInputComponent getSelectorInputComponent() {
		return selectorInputComponent;
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setSelectorInputComponent(SelectorInputComponent)
	 */
	public void setSelectorInputComponent( SelectorInputComponent selectorInputComponent ) {
		this.selectorInputComponent = selectorInputComponent;
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#isVisibleOpener()
	 */
	public boolean isVisibleOpener() {
		return isVisibleOpener;
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setVisibleOpener(boolean)
	 */
	public void setVisibleOpener( boolean isVisibleOpener ) {
		this.isVisibleOpener = isVisibleOpener;
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#isQuickSelector()
	 */
	public boolean isQuickSelector() {
		return isQuickSelector;
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setQuickSelector(boolean)
	 */
	public void setQuickSelector( boolean isQuickSelector ) {
		this.isQuickSelector = isQuickSelector;
	}	

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#getCallAjaxRowPerPage()
	 */
	public int getCallAjaxRowPerPage() {
		return callAjaxRowPerPage;
	}

	/**
	 * 
	 * @see com.galtefen.vdoc.sdk.interfaces.ui.components.IAutocompleteListInputComponent#setCallAjaxRowPerPage(int)
	 */
	public void setCallAjaxRowPerPage( int callAjaxRowPerPage ) {
		this.callAjaxRowPerPage = callAjaxRowPerPage;
	}
}
