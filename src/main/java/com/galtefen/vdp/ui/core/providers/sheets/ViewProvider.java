/*
 * Backs the sheet that creates, copies and edits a view, whose XML query model is held in
 * viewDefinition and whose owner is a catalog, workflow container or resource definition.
 * prepareData resolves the owner and the view from the navigation context and builds or parses the
 * definition. loadMap then copies definition values into map, and load() hands them to the fields.
 * activate sets up each page when it is shown. storeValues writes field values back into the
 * definition, and save marshals it into the view's custom or original XML inside a transaction.
 * The fields viewDefinition, useCustomQuery and originalQuery are shared by the query pages and
 * saving, and the query page can replace viewDefinition.
 */
package com.galtefen.vdp.ui.core.providers.sheets;

import com.galtefen.commons.collections.OrderedMap;
import com.galtefen.commons.utils.sysname.DefaultProcessSystemNameChecker;
import com.galtefen.commons.utils.sysname.ISystemNameChecker;
import com.galtefen.studio.expressions.fields.ConditionLightBoxField;
import com.galtefen.vdoc.core.exceptions.MissingObjectException;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.core.services.ConfigurationServiceBean;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.VDPServices;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.classes.ITableCreation;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;
import com.galtefen.vdp.resource.domain.TableResourceDefinition;
import com.galtefen.vdp.ui.core.document.fields.ComboBoxField;
import com.galtefen.vdp.ui.core.document.fields.SystemNameField;
import com.galtefen.vdp.ui.core.providers.ISheetProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractSecuritySheetProvider;
import com.galtefen.vdp.ui.core.providers.views.ViewColumnProvider;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.components.listeners.ConfirmBoxListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.composites.xml.XMLSheet;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlComboBox;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlNavigationButton;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.widgets.CtlTextArea;
import com.galtefen.vdp.ui.framework.widgets.INamedWidget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.HiddenInputComponent;
import com.galtefen.vdp.ui.framework.widgets.list.CtlAbstractListMultipleSelection;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.utils.XMLUtil;
import com.galtefen.vdp.view.classes.ViewHelper;
import com.galtefen.vdp.view.domain.CatalogView;
import com.galtefen.vdp.view.domain.ResourceDefinitionView;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.view.domain.WorkflowContainerView;
import com.galtefen.vdp.view.request.constraints.ScopeConstraint;
import com.galtefen.vdp.view.transformer.IViewTransformer;
import com.galtefen.vdp.view.transformer.ProcessViewTransformer;
import com.galtefen.vdp.views.query.Column;
import com.galtefen.vdp.views.query.Definition;
import com.galtefen.vdp.views.query.Field;
import com.galtefen.vdp.views.query.Fieldgroup;
import com.galtefen.vdp.views.query.Filters;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Extends the security sheet provider: prepareData gives the sheet the view as its security scope,
 * and saveView calls saveSecurity right after the view itself is saved.
 */
public class ViewProvider extends AbstractSecuritySheetProvider implements ISheetProvider
{
	private static final long serialVersionUID = 2904721940469300767L;

	/**
	 * Each FIELD_ constant is the name of a document field and also its key in map, so a value
	 * that loadMap puts under one of these names is what load() gives the field with that name.
	 */
	private static final String FIELD_LABEL = "fldLabel";
	private static final String FIELD_DESCRIPTION = "fldDesc";
	private static final String FIELD_VIEW_NAME = "fldViewName";
	private static final String FIELD_ID = "fldId";
	private static final String FIELD_PRESENTATION_TYPE = "fldPresentationType";
	private static final String FIELD_AVAILABLE_DISPLAY_MODES = "fldAvailableDisplayModes";
	private static final String FIELD_DEFAULT_DISPLAY_TYPE = "fldDefaultDisplayType";
	private static final String FIELD_CUSTOM_DISPLAY_TYPE = "fldCustomDisplayType";
	private static final String FIELD_CONTENT = "fldContent";
	private static final String FIELD_HIDDEN_INPUT = "fldhiddenInput";
	
	/**
	 * Mobile counterparts of the presentation fields, used by the mobile interface page,
	 * presentationChangeListener and the mobile half of storeTemplate.
	 */
	private static final String FIELD_MOBILE_PRESENTATION_TYPE = "fldMobilePresentationType";
	private static final String FIELD_MOBILE_CUSTOM_DISPLAY_TYPE = "fldMobileCustomDisplayType";
	private static final String FIELD_MOBILE_CONTENT = "fldMobileContent";
	private static final String FIELD_MOBILE_HIDDEN_INPUT = "fldMobilehiddenInput";
	private static final String FIELD_CREATE_TREATMENT = "fldCreateTreatment";
	private static final String FIELD_OPEN_TREATMENT = "fldOpenTreatment";
	private static final String FIELD_DELETE_TREATMENT = "fldDeleteTreatment";
	
	private static final String FIELD_ACTIVE_VIEWS = "fldActive";
	private static final String FIELD_ACTIVE_MOBILE = "fldMobile";
    private static final String FIELD_SYSTEM_FILTER = "fldSystemFilter";

	private static final String FIELD_FILTER = "fldFilter";
	private static final String FIELD_SORT_COLUMN = "fldSortColumn";
	private static final String FIELD_SORT_ORDER = "fldSortOrder";
    
    /**
     * Compared with the context method name in prepareData and loadMap to tell a copy request
     * apart from create or edit.
     */
    private static final String VIEW_COPY = "copy";

	/**
	 * Section and subsection names, compared with ISection.getName() in validate and activate to
	 * decide which page-specific work runs.
	 */
	private static final String TAB_PRESENTATION = "presentation";
	private static final String PAGE_GLOBAL = "global";
	private static final String PRE_SUBSECTION_INFO = "info2";
	private static final String PRE_SUBSECTION_DEFAULT_DISPLAY = "defaultDisplay2";
	private static final String GLOB_SUBSECTION_DEFAULT_DISPLAY = "defaultDisplay";
	private static final String PAGE_MAIN = "main_page";
	private static final String PAGE_CLASSIC_INTERFACE = "classic_interface";
	private static final String PAGE_MOBILE_INTERFACE = "mobile_interface";
	private static final String PAGE_QUERY = "query_page";

	/**
	 * Key of the first entry in each custom display combo; customDisplayChangeListener selects it
	 * again after every insertion, so the next pick of any column fires a change.
	 */
	private static final String OPTION_CUSTOM_DEFAULT = "default";
	private static final String DISPLAY_MODE_TABLE = "table";
	private static final String DISPLAY_MODE_LIST = "list";
	private static final String DISPLAY_MODE_LINKS = "links";
	private static final String DISPLAY_MODE_THUMBNAILS = "thumbnails";
	/**
	 * Values of Definition.Template.type; getTemplateByType matches templates on these, and
	 * storeTemplate keeps at most one template of each type.
	 */
	private static final String PRESENTATION_TYPE_DESKTOP = "desktop";
	private static final String PRESENTATION_TYPE_MOBILE = "mobile";
	
	/**
	 * Keys of the presentation type combos: storeTemplate stores template text for OPTION_CUSTOM
	 * and display modes for OPTION_PREDEFINE.
	 */
	private static final String OPTION_PREDEFINE = "predefine";
	private static final String OPTION_CUSTOM = "custom";



	/**
	 * Named set of filter fields read from the screen XML by loadSystemFilters; storeValues
	 * appends its fields to the definition and builds the definition class from its type.
	 */
	protected class SystemFilter
	{
	    protected String name;
	    protected String labelId;
	    protected String type;
	    protected Collection<Field> fields;
	    
	    public SystemFilter(String name, String labelId, String type, Collection<Field> fields)
	    {
	        this.name = name;
	        this.labelId = labelId;
	        this.type = type;
	        this.fields = fields;
	    }

	    public String getName()
	    {
	        return name;
	    }

	    public String getLabelId()
	    {
	        return labelId;
	    }

        public String getType()
        {
            return type;
        }

	    public Collection<Field> getFields()
	    {
	        return fields;
	    }
	}
	
	/**
	 * System filters keyed by name in the order they appear in the screen XML; readyState lists
	 * them in this order and findSystemFilterByFields returns the first match in this order.
	 */
	protected OrderedMap<String, SystemFilter> systemFilters = null;
	/**
	 * Owner of the view, set by retrieveContextParameters, which sets catalog in each of its
	 * branches; viewNameChecker checks resourceDefinition and then workflowContainer before using
	 * catalog, while generateOrderByCombobox checks workflowContainer first.
	 */
	protected ResourceDefinition resourceDefinition = null;
	protected Catalog catalog = null;
	protected WorkflowContainer workflowContainer = null;
	/**
	 * view is the view being edited; in copy mode prepareData builds viewCopy from it and then
	 * makes viewCopy the view, so everything after that works on the copy.
	 */
	protected View view = null;
	protected View viewCopy = null;
	protected boolean isCreateCatalogView = false;
	/**
	 * Set at the end of retrieveContextParameters; when false readyState removes the advanced and
	 * security tabs, and loadMap and storeValues skip the advanced values.
	 */
	protected boolean displayAdvancedOptions = false; 


	/**
	 * Working model of the view query: loadMap reads it, storeValues writes to it, columnsProvider
	 * edits its columns, and validateQuery replaces it with the parsed query text.
	 */
	protected Definition viewDefinition = null;
	protected boolean inconsistentStatus = false;
	/**
	 * Snapshot of the generated query, taken in validateQuery when the user first switches to a
	 * custom query; saveView stores it as the view's original XML, and while it is null
	 * fillOriginalQueryField shows the view's stored original XML.
	 */
	protected byte[] originalQuery = null;
	/**
	 * Field values keyed by field name, filled by retrieveContextParameters and loadMap, read by
	 * load(), and put back into the fields by validateQuery after the query is parsed again.
	 */
	protected HashMap<String,Object> map = new HashMap<String,Object>();
	/**
	 * Created in prepareData but placed in the query page's button bar only when that page is
	 * activated.
	 */
	protected CtlButton validateXMLbtn = null;
	protected CtlButton copyDescriptionbtn = null;
	/**
	 * True when the definition comes from, and is saved to, the view's custom XML; set in
	 * prepareData, switched in validateQuery, and read by fillQueryField, fillOriginalQueryField
	 * and saveView.
	 */
	protected boolean useCustomQuery = false;
	/**
	 * Set once columnsProvider has been set up on the main page; it guards the
	 * columnsProvider.save calls and makes storeValues run even when the document reports no
	 * change.
	 */
	protected boolean isColumnsSectionLoaded = false;
	protected boolean isCopy = false;
	
	/**
	 * Column editor of the main page, taken from the info2 subsection by
	 * activatePresentationSection; it stays null until that page has been shown.
	 */
	protected ViewColumnProvider columnsProvider;
	
	// the view name is valid when no view with the same lower case name exists in the current scope
	protected ISystemNameChecker viewNameChecker = new DefaultProcessSystemNameChecker()
	{
		// The lookup depends on the owner: resource definition first, then workflow container,
		// then catalog; each lookup gets the lower-cased name.
		public boolean check(String sysname)
		{
			if(ViewProvider.this.resourceDefinition != null)
			{
				return VDPManagers.getViewManager().getResourceDefinitionViewLowerCase(sysname.toLowerCase(), ViewProvider.this.resourceDefinition) == null;
			}
			if(ViewProvider.this.workflowContainer != null)
			{
				return VDPServices.getViewService().getWorkflowContainerViewLowerCase(ViewProvider.this.getRootNavigator().getContext(20), sysname.toLowerCase(), ViewProvider.this.workflowContainer) == null;
			}
			return VDPServices.getViewService().getCatalogViewLowerCase(ViewProvider.this.getRootNavigator().getContext(20), sysname.toLowerCase(), ViewProvider.this.catalog) == null;
		}
	};
	
	/**
	 * Adds the "badCustomization" entry to the system filter combo when the field holds that
	 * value, or holds any value while advanced options are off, so the value has an entry to
	 * display; the contains check keeps repeated calls from completeState and activate from adding
	 * it twice.
	 */
	private void addBadCustomizationOption()
	{
		AbstractField abstractField = getDocument().getAbstractFieldByName(FIELD_SYSTEM_FILTER);
		//should display bad customization message
		if(abstractField.getValue() != null && ( "badCustomization".equals(abstractField.getValue()) || !displayAdvancedOptions))
		{
			ComboBoxField systemFilterField = (ComboBoxField) document.getAbstractFieldByName(FIELD_SYSTEM_FILTER).getDefaultWidget();
			
			Option option = new Option("badCustomization", getStaticString("LG_BAD_CUSTOM_SYSTEM_FILTER"));
			if(!systemFilterField.getOptions().contains(option))
			{
				systemFilterField.addOption(option);
			}
		}
	}
	
	/**
	 * Mirrors addBadCustomizationOption: for a non-null value exactly one of the two methods acts,
	 * and this one removes the entry once the value is a real filter name and advanced options are
	 * on; a null value leaves the combo as it is.
	 */
	private void removeBadCustomizationOption()
	{
		AbstractField abstractField = getDocument().getAbstractFieldByName(FIELD_SYSTEM_FILTER);
		//should remove bad customization message
		if(abstractField.getValue() != null && !"badCustomization".equals(abstractField.getValue()) && displayAdvancedOptions)
		{
			ComboBoxField systemFilterField = (ComboBoxField) document.getAbstractFieldByName(FIELD_SYSTEM_FILTER).getDefaultWidget();
			
			Option option = new Option("badCustomization", getStaticString("LG_BAD_CUSTOM_SYSTEM_FILTER"));
			if(systemFilterField.getOptions().contains(option))
			{
				systemFilterField.removeOption(option);
			}
		}
	}
	
	/**
	 * Runs after the base class has completed the state, so that a "badCustomization" value loaded
	 * by loadMap already has a matching combo entry.
	 */
	@Override
	public void completeState()
	{
		super.completeState(); 
		addBadCustomizationOption();
	}
	
	/**
	 * Only reports whether fldQuery parses with ViewHelper.unmarshallView; it changes neither the
	 * definition nor any field. Empty text counts as valid, in line with validateQuery, which
	 * falls back to the original query when fldQuery is empty.
	 */
	protected ActionListener onXMLValidationBtnClicked = new ActionListener() 
	{
		public void onClick(final ActionEvent event) 
		{
			AbstractField xmlfield = getDocument().getAbstractFieldByName("fldQuery");
			if(xmlfield != null)
			{
				String xml = (String) xmlfield.getValue();
				if(StringUtils.isNotEmpty(xml))
				{					
					try
					{
						ViewHelper.unmarshallView(xml.getBytes("UTF-8"), true);
						getNavigator().showAlertBox(getStaticString("LG_XML_DOC_VALID"));
					}
					catch(Exception e)
					{
						getNavigator().processErrors(e, getStaticString("LG_XML_DOC_NOT_VALID") + " : " + e.getMessage(), true);
					}
				}				
				else
				{
					getNavigator().showAlertBox(getStaticString("LG_XML_DOC_VALID"));
				}
			}
		}
	};		
	
	/**
	 * Copies the generated query into the custom query field, asking for confirmation first when
	 * fldQuery already holds text that differs from fldOriginalQuery, since that text would be
	 * overwritten.
	 */
	protected ActionListener onCopyFieldDescriptorBtnClicked = new ActionListener() 
	{
		public void onClick(final ActionEvent event) 
		{
			AbstractField xmlfield = getDocument().getAbstractFieldByName("fldQuery");
			AbstractField xmlOriginalField = getDocument().getAbstractFieldByName("fldOriginalQuery");
			if (xmlfield != null 
					&& xmlfield.getValue() != null 
					&& xmlfield.getValue().toString().length() > 0
					&& !xmlfield.getValue().equals(xmlOriginalField.getValue()))
			{		
				getNavigator().showConfirmBox(getStaticString("LG_FORM_COPY_DESCRIPTOR_CONFIRM"), onConfirmCopyFieldDescriptor);
			}
			else
			{
				copyDescriptionField();
			}			
			
		}
	};
	
	/**
	 * OK performs the copy; Cancel leaves the edited query text as it is.
	 */
	protected ConfirmBoxListener onConfirmCopyFieldDescriptor = new ConfirmBoxListener() 
	{
		public void onOk(ActionEvent event) {
			copyDescriptionField();
		}
		
		public void onCancel(ActionEvent event) {
			//Nothing to do
		}
	};
	
	protected ChangeListener onChangeQuery = new ChangeListener() {

		public void onChange(ChangeEvent event) {
		}
		
	};
	
	
	/**
	 * fillOriginalQueryField runs first, so the copied text reflects the current field values
	 * through storeValues. useCustomQuery is not changed here; validateQuery changes it when the
	 * query page is validated with fldQuery now filled.
	 */
	protected void copyDescriptionField()
	{
		fillOriginalQueryField();
		AbstractField xmlfield = getDocument().getAbstractFieldByName("fldQuery");
		AbstractField xmlOriginalField = getDocument().getAbstractFieldByName("fldOriginalQuery");			
		if(xmlfield != null && xmlOriginalField != null)
		{
			
			xmlfield.setValue(xmlOriginalField.getValue());
		}		
	}
	
	public ViewProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet abstractSheet)
	{
		super(context, document, abstractSheet);	
	}
	
    /**
     * Follows one of three paths: an existing view is parsed from its stored definition; a copy
     * request builds a new view of the same kind from the source view's XML; anything else
     * generates a default definition for the owner. It returns false only when an exception occurs
     * and processErrors returns false.
     */
    public boolean prepareData()
    {
        // Must come before retrieveContextParameters, which uses isCopy both to resolve the owner
        // and to compute displayAdvancedOptions.
        isCopy = StringUtils.equals(VIEW_COPY, context.getMethodName());
        retrieveContextParameters();
		
        try
        {
		    if(view != null && !isCopy)
		    {
	            viewDefinition = ViewHelper.unmarshallView(view.getXmlDefinition());
		    	// Any non-null custom XML, even an empty array, puts an existing view in custom
		    	// query mode.
		    	useCustomQuery = (view.getCustomXml() != null);
		    	
		    	String sheetTitle;
		    	if(displayAdvancedOptions)
		    	{
		    	    sheetTitle = "LG_VIEW_CUSTOM_PROP";
		    	}
		    	else
		    	{
		    	    sheetTitle = "LG_VIEW_NATIVE_PROP";
		    	}
		    	 abstractSheet.setLabel(new CtlText(getStaticString(sheetTitle, getDynamicLabel(view))));
		    }
            else
		    {
		    	// Copy mode: the copy gets the same owner type and both XML documents of the
		    	// source view; its definition comes from the custom XML when that is non-empty,
		    	// and from the original XML otherwise.
		    	if (isCopy && view != null){
		    		byte[] copyOriginalXml = view.getOriginalXml();
		    		byte[] copyCustomXml = view.getCustomXml();
		    		if (view instanceof ResourceDefinitionView){
		    			viewCopy = ResourceDefinitionView.newInstance("TODO", resourceDefinition, copyOriginalXml, copyCustomXml);
		    		}
		    		else if(view instanceof WorkflowContainerView){
		    			viewCopy = new WorkflowContainerView("TODO", workflowContainer, copyOriginalXml, copyCustomXml, false);	 
		    			viewCopy.setMobile(view.isMobile());
		    		}
		    		else if(view instanceof CatalogView){
		    			viewCopy = new CatalogView("TODO", catalog, copyOriginalXml, copyCustomXml);
		    		}
		    		// Only the current language gets the suffix, for example "Open tasks" becomes
		    		// "Open tasks (copy)".
		    		viewCopy.setLabel(getLanguage(), view.getLabel(getLanguage())+" (copy)");
		    		// Empty custom XML counts as none, so the copy uses the original XML and
		    		// starts in generated query mode.
		    		if (copyCustomXml == null || copyCustomXml.length == 0) {
		    			viewDefinition = ViewHelper.unmarshallView(copyOriginalXml);
		    			useCustomQuery = false;
		    		}
		    		else {
		    			viewDefinition = ViewHelper.unmarshallView(copyCustomXml);
		    			useCustomQuery = true;
		    		}
		    		
		    		
		    		// Column labels are dynamic localizations keyed by column name, so copying
		    		// them for each language the catalog supports and each column gives the copy
		    		// the same column labels as the source.
		    		List<Column> columns = viewDefinition.getView().getColumn();
		        	for (String language : view.getCatalog().getSupportedLanguages()) {
							for (Column column : columns) {
								String localizedLabel = view.getDynamicLocalizationFromKey("label", column.getName(), "col", language, true);
								viewCopy.setDynamicLocalizationFromKey("label", column.getName(), "col", language, localizedLabel);
							}
					}
		        	
		        	// From here on view is the copy, so loadMap, the security scope and saveView
		        	// all act on it rather than on the source view.
		        	view = viewCopy;
		    	}	    		
		    	else if(catalog.getType() == 2 || catalog.getType() == 3)
		        {
                    viewDefinition = resourceDefinition.getDefaultStorageView(ConfigurationServiceBean.WEB_STORAGE_FOLDER + "/layouts/sys/forms/defaultFormView.xml");
                    view = ResourceDefinitionView.newInstance(null, resourceDefinition, null, null);
		        }
		        else if(catalog.getType() == 4)
                {
                    viewDefinition = resourceDefinition.getDefaultStorageView(Constants.DEFAULT_STORAGE+"/templates/"+"storage_view.xml");
                    view = ResourceDefinitionView.newInstance(null, resourceDefinition, null, null);
                }
		        else
		        {
		        	// Other catalogs generate the definition from the catalog or the workflow
		        	// container; two columns are then appended in this order, sys_Reference in the
		        	// reference zone and sys_Title in the title zone, both without labels.
		        	if(workflowContainer == null)
		        	{
		        	    viewDefinition = ViewHelper.createCatalogViewDefinition(catalog);
		                view = new CatalogView(null, catalog, null, null);
		        	}
		        	else
		        	{
		        	    viewDefinition = ViewHelper.createWorkflowContainerViewDefinition(workflowContainer);
		                view = new WorkflowContainerView(null, workflowContainer, null, null, false);
		            }
		        	
		        	Column col = new Column();
		        	col.setName("sys_Reference");
		        	col.setZone("reference");
		        	col.setDisplayLabel(false);
		        	viewDefinition.getView().getColumn().add(col);
		        	
		        	col = new Column();
		        	col.setName("sys_Title");
		        	col.setZone("title");
		        	col.setDisplayLabel(false);
		        	viewDefinition.getView().getColumn().add(col);
		        }
		        abstractSheet.setLabel(new CtlLocalizedText("LG_VIEW"));
		        // A copy keeps the mode chosen from its XML above; a new view always starts in
		        // generated query mode.
		        if(!isCopy){
		    		useCustomQuery = false;
		    	}
	        }
            // Set before the sections render, so the security part of the sheet refers to the
            // view, or to the copy in copy mode.
            getSheet().setSecurityScope(view);

            // Order matters: loadMap calls findSystemFilterByFields, which reads the systemFilters
            // map loaded here.
            loadSystemFilters();
            loadMap();
            
            validateXMLbtn = abstractSheet.createButton("XMLValidation", new CtlText(getStaticString("LG_XML_VALIDATE")), false, onXMLValidationBtnClicked);
            validateXMLbtn.setStyle(2);
            copyDescriptionbtn = abstractSheet.createButton("CopyDescription", new CtlText(getStaticString("LG_FORM_COPY_DESCRIPTOR")), false, onCopyFieldDescriptorBtnClicked);
            copyDescriptionbtn.setStyle(2);
		    return true;
        }
        catch(Exception e)
        {
            if(!getNavigator().processErrors(e, true))
            {
                return false;
            }
        }
		return true;
	}
	
	/**
	 * After the base class mandatory checks, validating the presentation section with columns
	 * loaded writes column edits through columnsProvider.save, and validating the query page
	 * parses the query XML again.
	 */
	@Override
	public boolean validate(final boolean checkMandatory, final ISection section) 
	{
		//for keeping mandatory fields validation
		if(!super.validate(checkMandatory, section))
		{
			return false;
		}
		
		if(section.getName().equals(TAB_PRESENTATION) && isColumnsSectionLoaded)
		{
			columnsProvider.save();
		}

		if(section.getName().equals(PAGE_QUERY))
		{
			return validateQuery();
		}
		return true;
	}
	
	/**
	 * Offers as available display modes every default display option except the one currently
	 * selected as default, then clears selections that are no longer offered. Example: with
	 * default "list", the choices become table, links and thumbnails, and a previously checked
	 * "list" is dropped.
	 */
	@SuppressWarnings("unchecked")
	protected void setupDisplayOptions()
	{
		AbstractField defaultDisplayModeAbstractField = getDocument().getAbstractFieldByName(FIELD_DEFAULT_DISPLAY_TYPE);
		ComboBoxField defaultDisplayModeWidget = (ComboBoxField) defaultDisplayModeAbstractField.getDefaultWidget();
		Collection<Option> availableDisplayModes = new ArrayList<Option>(defaultDisplayModeWidget.getOptions());
		
		//remove default display type from available display modes
		Iterator<Option> iterator = availableDisplayModes.iterator();
		while(iterator.hasNext())
		{
			Option option = iterator.next();
			if(option.getKey().equals(defaultDisplayModeAbstractField.getValue()))
			{
				iterator.remove();
				break;
			}
		}
		
		//set options
		AbstractField displayModesAbstractField = getDocument().getAbstractFieldByName(FIELD_AVAILABLE_DISPLAY_MODES);
		displayModesAbstractField.setList(availableDisplayModes);
		//remove invalid selections
		((CtlAbstractListMultipleSelection)displayModesAbstractField.getDefaultWidget()).clearInvalidSelection();
	}
	
	/**
	 * Whole-sheet validation: storeValues runs first so viewDefinition matches the fields. On the
	 * query page the query text is then validated; on any other page the dynamic column rule is
	 * checked.
	 */
	@Override
	public boolean validate(final boolean checkMandatory) 
	{
		if(!super.validate(checkMandatory))
		{
			return false;
		}
		if(!storeValues())
		{
			return false;
		}
		
		if(abstractSheet.getCurrentSection().getName().equals(TAB_PRESENTATION) && isColumnsSectionLoaded)
		{
			columnsProvider.save();
		}

		if(abstractSheet.getCurrentSection().getName().equals(PAGE_QUERY))
		{
			return validateQuery();
		}
		else
		{
			// Only the first column whose name starts with "dyn_" is reported. Example: a column
			// "dyn_amount" in a definition whose class is IWorkflowInstance and whose index is
			// empty raises the alert naming dyn_amount and blocks validation; the same column with
			// the ITaskInstance class, or with an index set, passes.
			String dynamicColumn = null;
			for(final Column col : viewDefinition.getView().getColumn())
			{
				if(col.getName().startsWith("dyn_"))
				{
					dynamicColumn = col.getName();
					break;
				}
			}
			
			if(dynamicColumn != null 
					&& !viewDefinition.getClazz().equals(ITaskInstance.class.getName()) 
					&& (StringUtils.isEmpty(viewDefinition.getIndex())))
			{
				getRootNavigator().showAlertBox(getStaticString("LG_VIEW_DYNAMIC_COLUMN_ERROR", dynamicColumn));
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Parses the query text and rebuilds the fields from it. Empty fldQuery means the generated
	 * query is used: fldOriginalQuery is regenerated and parsed instead. Moving between custom and
	 * generated mode updates useCustomQuery and originalQuery before parsing. It returns false and
	 * reports the error when the text does not parse.
	 */
	private boolean validateQuery()
	{
		AbstractField xmlfield = getDocument().getAbstractFieldByName("fldQuery");
		AbstractField xmlOriginalField = getDocument().getAbstractFieldByName("fldOriginalQuery");
		boolean customFieldSet = true;
		String xml = (String) xmlfield.getValue();
		if (StringUtils.isEmpty(xml))
		{
			customFieldSet = false;
			fillOriginalQueryField();
			xml = (String) xmlOriginalField.getValue();
		}
		if (!customFieldSet && useCustomQuery)
		{
			useCustomQuery = false;
			originalQuery = null;
		}
		else if (customFieldSet && !useCustomQuery)
		{
			useCustomQuery = true;
			// Marshalled before viewDefinition is replaced just below, so the snapshot holds the
			// generated query, which saveView later stores as the original XML next to the custom
			// one.
			originalQuery = ViewHelper.marshallView(viewDefinition);
		}
		
		// After a failed parse viewDefinition stays null; generateOrderByCombobox checks for null
		// and tries to rebuild the definition from the query fields.
		viewDefinition = null;
		try
		{
			viewDefinition = ViewHelper.unmarshallView(xml.getBytes("UTF-8") , true);
			
			updateLabelAndDescriptionFields();
			updateActiveAndMobileFields();
			
			loadMap();
			
			// Each map entry goes back into the field of the same name through setValueNoEvents,
			// so change listeners such as the group-by and presentation listeners do not fire;
			// entries without a matching field are skipped.
			Iterator<?> mapIterator = map.entrySet().iterator();
			while (mapIterator.hasNext()) {
				
				Map.Entry<?, ?> mapEntry = ( Map.Entry<?, ?> ) mapIterator.next();
				AbstractField field = document.getAbstractFieldByName((String) mapEntry.getKey());
				if(field != null){
					field.setValueNoEvents(mapEntry.getValue());
				}
			}
			
			return true;
		}
		catch(Exception e)
		{
			getNavigator().processErrors(e, getStaticString("LG_XML_DOC_NOT_VALID") + (StringUtils.isNotEmpty(e.getMessage())? " : " + e.getMessage(): ""), true);
			return false;
		}			
	}
	
	/**
	 * Copies the definition into map: label, description, id and active flag only for an existing
	 * view (eMode 1) or a copy; then sort, paging, count and extension classes; the advanced
	 * values when enabled; the matching system filter; and at the end the sort column choices are
	 * refreshed.
	 */
	@SuppressWarnings("unchecked")
	private void loadMap() throws Exception
	{
		if(eMode == 1 || VIEW_COPY.equals(context.getMethodName()) )
		{
			map.put(FIELD_LABEL, getDynamicLabel(view));
			map.put(FIELD_DESCRIPTION, getDynamicDescription(view));
			map.put(FIELD_ID, ProtocolURIHelper.getResourceUri(view, true));
			map.put(FIELD_ACTIVE_VIEWS, view.isActive());
		}
		int columnIndex = 0;
		// Starts empty and takes the sortBy value only if a column has that name. Example: sortBy
		// "sys_Title" with columns sys_Reference and sys_Title gives "sys_Title"; a sortBy naming
		// no column leaves "".
		map.put(FIELD_SORT_COLUMN, "");
		Iterator<?> iterator = viewDefinition.getView().getColumn().iterator();
		while(iterator.hasNext())
		{
			Column column = (Column) iterator.next();
			if(column.getName().equals(viewDefinition.getView().getSortBy()))
			{
				map.put(FIELD_SORT_COLUMN, column.getName());
				break;
			}
			columnIndex++;
		}

		// Integer 1 and -1 are the keys of the sort order options built in readyState.
		map.put(FIELD_SORT_ORDER, viewDefinition.getView().isSortAscending() ? new Integer(1) : new Integer(-1));
		
		// When the definition has no page size no entry is made, so load() gives
		// fldDocumentsNumber a null value.
		if (viewDefinition.getView().getItemsPerPage() != null) {
			map.put("fldDocumentsNumber", viewDefinition.getView().getItemsPerPage().intValue());
		}
		
		map.put("fldCount", viewDefinition.getView().isCountElements());
		
		// Semicolons and commas become line breaks and carriage returns are removed, for example
		// "a.B;c.D,e.F" becomes three lines "a.B", "c.D" and "e.F"; storeValues writes the field
		// text back unchanged.
		String extensionClasses = StringUtils.replaceAll(viewDefinition.getExtensionClasses(), ";","\n");
		extensionClasses = StringUtils.replaceAll(extensionClasses, "\r", "");
		extensionClasses = StringUtils.replaceAll(extensionClasses, ",","\n");
		map.put("fldExtensionClass", extensionClasses);

		if(displayAdvancedOptions)
		{
			map.put("fldGroupBy", viewDefinition.getView().getGroupBy());		
			map.put(FIELD_CREATE_TREATMENT, viewDefinition.getView().isEnableCreateTreatment());
			map.put(FIELD_OPEN_TREATMENT, viewDefinition.getView().isEnableOpenTreatment());
			map.put(FIELD_DELETE_TREATMENT, viewDefinition.getView().isEnableDeleteTreatment());
		

			Fieldgroup fieldgroup = null;			
			
			// The first nested Fieldgroup among the filter children is the condition edited
			// through FIELD_FILTER; system filter fields are direct Field children of the same
			// group and are handled further down.
			if(viewDefinition.getFilters() != null && viewDefinition.getFilters().getFieldgroup() != null)
			{			
				for(Object fieldOrFG : viewDefinition.getFilters().getFieldgroup().getFieldgroupOrField())
				{
					if(fieldOrFG instanceof Fieldgroup)
	                {
						fieldgroup = (Fieldgroup) fieldOrFG;
						break;
	                }
				}
			}
			// Ensures the filter field always gets a group object to edit; storeValues later
			// replaces this group with the field's value.
			if(fieldgroup == null)
			{
				//set view only filter
				fieldgroup = new Fieldgroup();
				viewDefinition.getFilters().getFieldgroup().getFieldgroupOrField().add(fieldgroup);
			}
			
			map.put(FIELD_FILTER, fieldgroup);
			
			Definition.Template initTemplate = getTemplateByType(PRESENTATION_TYPE_DESKTOP);
			List<String> availableDisplayModes = new ArrayList<String>();
			
			// A desktop template with non-empty text counts as custom content; otherwise its
			// display mode settings apply.
			if(initTemplate != null)
			{
				if(StringUtils.isNotEmpty(initTemplate.getValue()))
					map.put(FIELD_PRESENTATION_TYPE, OPTION_CUSTOM);
				else
					map.put(FIELD_PRESENTATION_TYPE, OPTION_PREDEFINE);
				if(StringUtils.isNotEmpty(initTemplate.getAvailableDisplayModes()))
				{
					// A comma list such as "table,links" becomes the list [table, links], which
					// selects those entries in the multiple-selection field.
					availableDisplayModes = StringUtils.splitAsList(initTemplate.getAvailableDisplayModes(), ",");
				}
				
				map.put(FIELD_AVAILABLE_DISPLAY_MODES, availableDisplayModes);
				// The default display mode falls back to "table" when the template has none.
				map.put(FIELD_DEFAULT_DISPLAY_TYPE, StringUtils.isNotEmpty(initTemplate.getDisplayMode()) ? initTemplate.getDisplayMode(): DISPLAY_MODE_TABLE);
				map.put(FIELD_CONTENT, initTemplate.getValue());
			}
			else
			{
				map.put(FIELD_PRESENTATION_TYPE, OPTION_PREDEFINE);
				//default values
				map.put(FIELD_DEFAULT_DISPLAY_TYPE, DISPLAY_MODE_TABLE);
			}
			
			Definition.Template initMobileTemplate = getTemplateByType(PRESENTATION_TYPE_MOBILE);
			
			if(initMobileTemplate != null)
			{
				if(StringUtils.isNotEmpty(initMobileTemplate.getValue()))
					map.put(FIELD_MOBILE_PRESENTATION_TYPE, OPTION_CUSTOM);
				else
					map.put(FIELD_MOBILE_PRESENTATION_TYPE, OPTION_PREDEFINE);
				map.put(FIELD_MOBILE_CONTENT, initMobileTemplate.getValue());
			}
			else
			{
				map.put(FIELD_MOBILE_PRESENTATION_TYPE, OPTION_PREDEFINE);
			}
			

			// Stored again here, after the optional entry at the start, so advanced mode always
			// gets both the active and the mobile flag.
			map.put(FIELD_ACTIVE_VIEWS, view.isActive());
			map.put(FIELD_ACTIVE_MOBILE, view.isMobile());
			map.put(FIELD_CUSTOM_DISPLAY_TYPE,OPTION_CUSTOM_DEFAULT);
		}

        // Every direct Field child that is not a scope field counts as a system filter field;
        // nested Fieldgroups are not looked at.
        List<Field> systemFields = new ArrayList<Field>();
		for(final Object f : viewDefinition.getFilters().getFieldgroup().getFieldgroupOrField())
			if(f instanceof Field && !isScopeField((Field)f))
				systemFields.add((Field)f);

		// No such fields gives a valid empty selection (null); fields matching a predefined filter
		// give its name; any other set gives "badCustomization", which addBadCustomizationOption
		// turns into a visible combo entry.
		boolean isSystemFieldsValid = false;
		SystemFilter systemFilter = null;
		if(systemFields.isEmpty())
			isSystemFieldsValid = true;
		else
		{
			systemFilter = findSystemFilterByFields(systemFields);
			isSystemFieldsValid = (systemFilter != null);
		}

		if (isSystemFieldsValid)
			map.put(FIELD_SYSTEM_FILTER, systemFilter == null ? null : systemFilter.getName());
		else
			// display bad customization message
			map.put(FIELD_SYSTEM_FILTER, "badCustomization");

		generateOrderByCombobox();	
	}
	
	/**
	 * Resolves the view and its owner from the context. An existing view that is not being copied
	 * supplies its own owner and keeps eMode 1. Otherwise the owner is taken from the first
	 * parameter present (workflow container, catalog, resource definition), then from the copied
	 * view, then from the key named by the caller's class, and eMode becomes 2.
	 */
	protected void retrieveContextParameters()
	{
		eMode = 1;
		if(context.getObjectName() != null && !"create".equals(context.getObjectName()))
		{
			view = VDPServices.getViewService().getView(getRootNavigator().getContext(20), context.getObjectName());
		}
		if(view != null && !isCopy)
		{
			catalog = view.getCatalog();
			if(view instanceof ResourceDefinitionView)
			{
		        resourceDefinition = ((ResourceDefinitionView)view).getResourceDefinition();
			}
			else if(view instanceof WorkflowContainerView)
			{
		        workflowContainer = ((WorkflowContainerView)view).getWorkflowContainer();
			}
			// Only an existing view fills the name; for new views and copies the name field starts
			// empty and readyState links it to the label field.
			map.put(FIELD_VIEW_NAME, view.getName());
		} 
		else
		{
			if(StringUtils.isNotEmpty(context.getParameterString(WorkflowContainer.class.getSimpleName())))
			{
				workflowContainer = VDPManagers.getWorkflowManager().getWorkflowContainer(context.getParameterString(WorkflowContainer.class.getSimpleName()));
				catalog = workflowContainer.getCatalog();
			}
			else if(StringUtils.isNotEmpty(context.getParameterString(Catalog.class.getSimpleName())))
            {
                catalog = VDPManagers.getCatalogManager().getCatalog(context.getParameterString(Catalog.class.getSimpleName()));
            }
        	else if(StringUtils.isNotEmpty(context.getParameterString(ResourceDefinition.class.getSimpleName())))
        	{
                resourceDefinition = VDPManagers.getResourceManager().getResourceDefinition(context.getParameterString(ResourceDefinition.class.getSimpleName()));
                catalog = resourceDefinition.getCatalog();
        	}
        	else if(view != null)
        	{
        		// a copy without owner parameter: the copied view's own owner
        		catalog = view.getCatalog();
        		resourceDefinition = view.getResourceDefinition();
        		workflowContainer = view instanceof WorkflowContainerView ? ((WorkflowContainerView)view).getWorkflowContainer() : null;
        	}
        	else
        	{
        		String resourceDefinitionKey = getResourceDefinitionKey();
        		
        		if(StringUtils.isEmpty(resourceDefinitionKey))
        		{
                    // Thrown to prepareData, whose catch passes it to processErrors.
                    throw new MissingObjectException("No resource template found");
        		}        		
        		resourceDefinition = VDPManagers.getResourceManager().getResourceDefinition(resourceDefinitionKey);
        		   catalog = resourceDefinition.getCatalog();
        	}
			eMode = 2;
		}
		// Example: an existing native WorkflowContainerView gives false, while the same view
		// opened as a copy, a non-native view or any ResourceDefinitionView gives true.
		displayAdvancedOptions = view == null || isCopy || !view.isNativeView() || view instanceof ResourceDefinitionView;
	}

	/**
	 * Builds systemFilters again on each call from the view_system_filters element of the screen
	 * XML, one entry per system_filter child, unmarshalling each field child with ViewHelper.
	 */
	protected void loadSystemFilters()
	{
		systemFilters = new OrderedMap<String, SystemFilter>();
		
        for(final Element systemFilterElement : XMLUtil.selectChildNodes(getSheet().getScreenElement(), "view_system_filters", "system_filter"))
        {
			List<Field> fields = new ArrayList<Field>();
			for(final Element fieldElement : XMLUtil.selectChildNodes(systemFilterElement, "field"))
				fields.add((Field) ViewHelper.unmarshall(fieldElement));

            // Without a type attribute the filter gets "IWorkflowInstance", so storeValues sets
            // the same definition class as when no system filter is chosen.
            String type = IWorkflowInstance.class.getSimpleName();
            if(StringUtils.isNotEmpty(systemFilterElement.getAttribute("type")))
                type = systemFilterElement.getAttribute("type");
            
			SystemFilter sysFilter = new SystemFilter(systemFilterElement.getAttribute("name"), systemFilterElement.getAttribute("labelid"), type, fields);
			systemFilters.put(sysFilter.getName(), sysFilter);
        }
	}

	/**
	 * Returns the first filter whose fields equal the given list position by position on name,
	 * operator and value, or null. Example: a filter [status = open, owner = me] matches the
	 * fields in that order but not in the reverse order, and never a list of a different size.
	 */
	protected SystemFilter findSystemFilterByFields(List<Field> fields)
	{
		for(SystemFilter systemFilter : systemFilters.values())
		{
			if(systemFilter.getFields().size() == fields.size() )
			{
				int index = 0;
				for(Field f : systemFilter.getFields())
				{
					if(StringUtils.equals(f.getName() , fields.get(index).getName())
							&& StringUtils.equals(f.getOperator() , fields.get(index).getOperator())
							&& StringUtils.equals(f.getValue() , fields.get(index).getValue())
							)
					{
						index++;
					}
					else
						break;
				}
				
				// index reaches the size only when no comparison broke out of the loop, that is
				// when every field matched.
				if(systemFilter.getFields().size() == index)
				{
					return systemFilter;
				}
					
			}
		}
		return null;
	}
	
	/**
	 * Reads the parameter whose name is the class name of the caller context;
	 * retrieveContextParameters uses it when no owner parameter and no view are present.
	 */
	protected String getResourceDefinitionKey()
	{
	    return context.getParameterString(context.getCallerContext().getClassName());
	}
	
	/**
	 * Fills option lists and adjusts the layout once data is loaded: the preview button only
	 * outside eMode 2, the sort and paging lists, the classic interface page removed,
	 * creation-only and advanced-only changes, system filter choices, and the filter editor's
	 * table and title.
	 */
	@SuppressWarnings("unchecked")
	@Override
    public void readyState()
	{	
		super.readyState();
		if(eMode != 2)
		{
			CtlButton preview = new CtlButton("preview", new CtlLocalizedText("LG_PREVIEW"));
			preview.addActionListener(previewListener);
			abstractSheet.getButtonsContainer().addFirst(preview);
		}
		
		
		
		// -- add combobox values
		AbstractField sortOrder = super.document.getAbstractFieldByName(FIELD_SORT_ORDER);
		Collection<Option> options = new ArrayList<Option>();
		options.add(new Option(new Integer(1), getStaticString("LG_SORT_ASCENDING")));
		options.add(new Option(new Integer(-1), getStaticString("LG_SORT_DESCENDING")));
		sortOrder.setList(options);
		
		// The page size list always offers 10, 25 and 50, and larger sizes up to the configured
		// maximum; for example a maximum of 300 adds 100 and 250 but not 500.
		int nbMaxPerPage = ConfigurationHelper.getInt("listview.pager.maxperpage");
		
		AbstractField documentsNumber = super.document.getAbstractFieldByName("fldDocumentsNumber");
		options = new ArrayList<Option>();
		options.add(new Option(10, "10"));
		options.add(new Option(25, "25"));
		options.add(new Option(50, "50"));
		if ( nbMaxPerPage >= 100 )
			options.add(new Option(100, "100"));
		if ( nbMaxPerPage >= 250 )
			options.add(new Option(250, "250"));
		if ( nbMaxPerPage >= 500 )
			options.add(new Option(500, "500"));
		 
		documentsNumber.setList(options);
		
		abstractSheet.removePage(TAB_PRESENTATION, PAGE_CLASSIC_INTERFACE);
		
		// In eMode 2 (new view or copy) the security tab and id entry are hidden, the system name
		// is linked to the label and checked by viewNameChecker, and the save button is hidden.
		if(eMode == 2)
		{
			abstractSheet.removeMainTab("security_tab");
			abstractSheet.getPage(PAGE_GLOBAL).getEntryByName(FIELD_ID).setHidden(true);
			
			SystemNameField systemNameField = (SystemNameField) document.getAbstractFieldByName(FIELD_VIEW_NAME).getDefaultWidget();
			systemNameField.configure(document.getAbstractFieldByName(FIELD_LABEL), viewNameChecker);
			
			INamedWidget saveButton = getSheet().getButtonsContainer().get("save");
			if(saveButton != null)
			{
				saveButton.setHidden(true);
			}
		}	

        if(!displayAdvancedOptions)
        {
            abstractSheet.removeMainTab("advanced_tab");
            abstractSheet.removeMainTab("security_tab");
            abstractSheet.removePage(TAB_PRESENTATION, PAGE_MOBILE_INTERFACE);
        }
        else
		{
			((CtlAbstractNavigation)getNavigator().getCurrentNavigation()).addScriptDependency("/external-tools/jquery.rangyinputs.min.js");
			// -- add combobox values
			Collection<Option> typePresentationOptions = new ArrayList<Option>();
			typePresentationOptions.add(new Option(OPTION_PREDEFINE, getStaticString("LG_OPTION_PREDEFINE")));
			typePresentationOptions.add(new Option(OPTION_CUSTOM, getStaticString("LG_OPTION_CUSTOM")));
	
			// The same option list serves both the desktop and the mobile presentation type
			// combos.
			super.document.getAbstractFieldByName(FIELD_PRESENTATION_TYPE).setList(typePresentationOptions);
			super.document.getAbstractFieldByName(FIELD_MOBILE_PRESENTATION_TYPE).setList(typePresentationOptions);
			
			Collection<Option> checkBoxActiveOptions = new ArrayList<Option>();
			checkBoxActiveOptions.add(new Option(PRESENTATION_TYPE_DESKTOP, getStaticString("LG_APPLI_PROCESS_MANAGEMENT")));
			checkBoxActiveOptions.add(new Option(PRESENTATION_TYPE_MOBILE, getStaticString("LG_MOBILE_INTERFACE")));
			
			super.document.getAbstractFieldByName(FIELD_ACTIVE_VIEWS).setList(checkBoxActiveOptions);
			
			Collection<Option> displayViewOptions = new ArrayList<Option>();
			displayViewOptions.add(new Option(DISPLAY_MODE_TABLE, getStaticString("LG_DISPLAY_MODE_TABLE")));
			displayViewOptions.add(new Option(DISPLAY_MODE_LIST, getStaticString("LG_DISPLAY_MODE_LIST")));
			displayViewOptions.add(new Option(DISPLAY_MODE_LINKS, getStaticString("LG_DISPLAY_MODE_LINKS")));
			displayViewOptions.add(new Option(DISPLAY_MODE_THUMBNAILS, getStaticString("LG_DISPLAY_MODE_THUMBNAILS")));
			
			
			super.document.getAbstractFieldByName(FIELD_DEFAULT_DISPLAY_TYPE).setList(displayViewOptions);
			super.document.getAbstractFieldByName(FIELD_AVAILABLE_DISPLAY_MODES).setList(displayViewOptions);
			
		
			generateOrderByCombobox();
		}

        // Lists the system filters in systemFilters order with localized labels; the
        // "badCustomization" entry is added separately by addBadCustomizationOption.
        Collection<Option> systemFilterOptions = new ArrayList<Option>();
        for(SystemFilter systemFilter : systemFilters.values())
        {
            systemFilterOptions.add(new Option(systemFilter.getName(), getStaticString(systemFilter.getLabelId())));
        }
        
        super.document.getAbstractFieldByName(FIELD_SYSTEM_FILTER).setList(systemFilterOptions);		

        
		((ConditionLightBoxField) document.getDefaultWidget(FIELD_FILTER)).setTableCreation(resourceDefinition == null ? (ITableCreation) catalog :(ITableCreation) resourceDefinition);
		
		((ConditionLightBoxField) document.getDefaultWidget(FIELD_FILTER)).setFormulaConditionTitle((String) (document.getAbstractFieldByName(FIELD_LABEL).getValue())); 
		
		document.getAbstractFieldByName(FIELD_LABEL).addChangeListener(new ChangeListener()
		{
			private static final long serialVersionUID = 1L;

			public void onChange(ChangeEvent event)
			{
				((ConditionLightBoxField) document.getDefaultWidget(FIELD_FILTER)).setFormulaConditionTitle((String) (document.getAbstractFieldByName(FIELD_LABEL).getValue()));
				
			}
		});
		
		document.getAbstractFieldByName("fldOriginalQuery").addChangeListener(onChangeQuery);
		
		// The condition context code depends on the view type; a view of any other type leaves the
		// widget's context as it is.
		if(view instanceof CatalogView)
		    ((ConditionLightBoxField) document.getDefaultWidget(FIELD_FILTER)).setConditionFieldContext(2);
		else if(view instanceof WorkflowContainerView)
            ((ConditionLightBoxField) document.getDefaultWidget(FIELD_FILTER)).setConditionFieldContext(3);
		else if(view instanceof ResourceDefinitionView)
            ((ConditionLightBoxField) document.getDefaultWidget(FIELD_FILTER)).setConditionFieldContext(6);
	}
	
	/**
	 * Applies only to resource definition views: the active entry is hidden, then catalog type 0
	 * hides the create and delete options and types 2 and 3 hide all three options.
	 */
	private void hideSpecificFields(ISection advancedSection)
	{
    	if(view instanceof ResourceDefinitionView)
    	{
    		if(advancedSection.getEntryByName(FIELD_ACTIVE_VIEWS) != null)
    			advancedSection.getEntryByName(FIELD_ACTIVE_VIEWS).setHidden(true);
    		if(catalog.getType() == 0)
			{
    		    advancedSection.getEntryByName(FIELD_CREATE_TREATMENT).setHidden(true);
    		    advancedSection.getEntryByName(FIELD_DELETE_TREATMENT).setHidden(true);
			}
    		else if(catalog.getType() == 2 || catalog.getType() == 3)
    	{
    			advancedSection.getEntryByName(FIELD_CREATE_TREATMENT).setHidden(true);
    			advancedSection.getEntryByName(FIELD_OPEN_TREATMENT).setHidden(true);
    			advancedSection.getEntryByName(FIELD_DELETE_TREATMENT).setHidden(true);
			}
    	}
	}
	
	private ChangeListener onDisplayChangedListener = new ChangeListener()
	{
		public void onChange(ChangeEvent event)
		{
			setupDisplayOptions();
		}
	};
	
	/**
	 * Writes the group-by value straight into viewDefinition on each change, unlike most fields,
	 * which storeValues copies later.
	 */
	private final ChangeListener groupByChangeListener = new ChangeListener() 
	{
		public void onChange(final ChangeEvent event) {
			final AbstractField field = getDocument().getAbstractFieldByName("fldGroupBy");
			viewDefinition.getView().setGroupBy((String)field.getValue());
		}
	};
	
	/**
	 * Runs the same validation as saving and then opens the preview page for the view type,
	 * passing the view, the current label, the in-memory definition and the catalog id, so unsaved
	 * edits show without saving.
	 */
	protected ActionListener previewListener = new ActionListener()
	{
		
		public void onClick(ActionEvent event)
		{
			//apply for validation as in save
			if(!validate(true))
			{
				return;
			}
			
			storeValues();

			NavigateContext navigateContext = new NavigateContext(context);
			if(view instanceof CatalogView)
			{
			    navigateContext.setClassName("CatalogcommonViews");
			}
			else if(view instanceof WorkflowContainerView)
			{
			    navigateContext.setClassName("WorkflowContainerviews");
			}
			else if(view instanceof ResourceDefinitionView && ((ResourceDefinitionView)view).getResourceDefinition() instanceof StorageResourceDefinition)
			{
			    navigateContext.setClassName("StorageResourceDefinitionView");
			}
			
			navigateContext.setMethodName("preview");
			navigateContext.setParameter("processView", view);
			navigateContext.setParameter("processViewLabel", getDocument().getAbstractFieldByName(FIELD_LABEL).getValue());
			navigateContext.setParameter("viewDefinition", viewDefinition);
			navigateContext.setParameter("catalog", catalog.getId().toString());
			
			getNavigator().navigate(navigateContext);

		}
	};
	
	/**
	 * Page-specific setup runs each time a section is activated; any exception goes to
	 * processErrors instead of breaking the navigation.
	 */
	@Override
	public void activate(final ISection section)
	{
		super.activate(section);
		
		try
		{
		    if(displayAdvancedOptions)
		    {
    	      AbstractField field = super.document.getAbstractFieldByName(FIELD_ACTIVE_MOBILE);
                // In advanced mode the mobile interface tab is hidden whenever fldMobile is false,
                // on every section activation.
                abstractSheet.getTabGroup(TAB_PRESENTATION).getTab(PAGE_MOBILE_INTERFACE).setHidden(!(Boolean) field.getValue());
		    }
			if(PAGE_GLOBAL.equals(section.getName()))
			{
                AbstractField abstractField = getDocument().getAbstractFieldByName(FIELD_SYSTEM_FILTER);
                ComboBoxField systemFilterField = (ComboBoxField) document.getAbstractFieldByName(FIELD_SYSTEM_FILTER).getDefaultWidget();
                // Same condition as addBadCustomizationOption: while the combo shows the bad
                // customization entry or advanced options are off it is locked, and storeValues
                // applies a changed system filter only when the combo is editable.
                if(abstractField.getValue() != null && ( "badCustomization".equals(abstractField.getValue()) || !displayAdvancedOptions ))
                {
                    addBadCustomizationOption();
                    systemFilterField.setEditable(false);
                }
                else
                {
                    removeBadCustomizationOption();
                    systemFilterField.setEditable(true);
                }

				// The mobile flag is offered only for mobile workflow containers; elsewhere it is
				// forced to false, so storeTemplate removes any mobile template.
				if(workflowContainer != null && workflowContainer.isMobile())
				{
					section.getEntryByName(FIELD_ACTIVE_MOBILE).setHidden(false);
				}
				else
				{
					super.document.getAbstractFieldByName(FIELD_ACTIVE_MOBILE).setValue(false);
					section.getEntryByName(FIELD_ACTIVE_MOBILE).setHidden(true);
				}
				
				generateOrderByCombobox();
				
				// Resource definition views hide the whole default display subsection, while
				// native workflow container views hide only the active and mobile entries.
				if(view instanceof ResourceDefinitionView)
				{
			    	section.getSubSectionByName(GLOB_SUBSECTION_DEFAULT_DISPLAY).setHidden(true);
				}
				else if(view instanceof WorkflowContainerView && ((WorkflowContainerView)view).isNativeView())
				{
			    	section.getSubSectionByName(GLOB_SUBSECTION_DEFAULT_DISPLAY).getEntryByName(FIELD_ACTIVE_VIEWS).setHidden(true);
			    	section.getSubSectionByName(GLOB_SUBSECTION_DEFAULT_DISPLAY).getEntryByName(FIELD_ACTIVE_MOBILE).setHidden(true);
				}

			}
			else if ( PAGE_MAIN.equals(section.getName()))
			{
				activatePresentationSection(section);
				
				// The filter entry is hidden for resource definition views outside catalog type 4
				// and for native workflow container views.
				if((view instanceof ResourceDefinitionView && view.getCatalog().getType() != 4) || (view instanceof WorkflowContainerView && ((WorkflowContainerView)view).isNativeView()))
				{
			    	section.getSubSectionByName(PRE_SUBSECTION_DEFAULT_DISPLAY).getEntryByName(FIELD_FILTER).setHidden(true);
				}
				
				// With an index set on the definition, the sort column and sort order entries are
				// hidden.
				if(StringUtils.isNotEmpty(viewDefinition.getIndex()))
				{
			    	section.getSubSectionByName(PRE_SUBSECTION_DEFAULT_DISPLAY).getEntryByName(FIELD_SORT_COLUMN).setHidden(true);
			    	section.getSubSectionByName(PRE_SUBSECTION_DEFAULT_DISPLAY).getEntryByName(FIELD_SORT_ORDER).setHidden(true);
				}
				
				
			}
			else if(PAGE_MOBILE_INTERFACE.equals(section.getName()))
			{
				customizeContentBySelector(FIELD_MOBILE_PRESENTATION_TYPE, FIELD_MOBILE_CUSTOM_DISPLAY_TYPE, FIELD_MOBILE_CONTENT, FIELD_MOBILE_HIDDEN_INPUT);
				hideOrShowFields(section, FIELD_MOBILE_PRESENTATION_TYPE, FIELD_MOBILE_CUSTOM_DISPLAY_TYPE, FIELD_MOBILE_CONTENT, FIELD_MOBILE_HIDDEN_INPUT,true);
			}
			else if("advanced".equals(section.getName()))
			{
			    if(displayAdvancedOptions)
			    {
			        hideSpecificFields(section);
    				AbstractField abstractField = getDocument().getAbstractFieldByName("fldGroupBy");
    				SelectorField propertiesField = (SelectorField) abstractField.getDefaultWidget();			
    				propertiesField.addParameter("view", view);
    				propertiesField.addParameter("groupBy", "true");
    				abstractField.addChangeListener(groupByChangeListener);
    
    				// The create portlet entry needs a view with an id and is added only once,
    				// after the extension class entry; in a type 8 container its navigation
    				// targets the lightbox part.
    				if(view != null && view.getId() != null)
    				{
    					CtlNavigationButton btCreatePortlet = new CtlNavigationButton("", new CtlLocalizedText("LG_CREATE"));
    
    					ISection advancedSection = abstractSheet.getPage("advanced");
    
    					if (advancedSection.getEntryByName("create_portlet") == null && view != null)
    					{
    						advancedSection.addEntryAfter("create_portlet", new CtlLocalizedText("LG_VIEW_CREATE_PORTLET"), btCreatePortlet, advancedSection.getEntryByName("fldExtensionClass"));
    						btCreatePortlet.addActionListener(((XMLSheet)abstractSheet).getNavigationActionListener());
    						btCreatePortlet.setStyle(3);
    						btCreatePortlet.setClassName("view");
    						btCreatePortlet.setMethodName("create_portlet");
    						btCreatePortlet.setObjectName(context.getObjectName());
    						btCreatePortlet.setParameter("processView", view);
    						if(getNavigator().getRootNavigator().getContainerType() == 8)
    							btCreatePortlet.getContext().setPartName("lightbox");
    					}
    				}
			    }
			}
			else if(PAGE_QUERY.equals(section.getName()))
			{
				// Each button is added only when absent; both use addFirst, so on the first
				// activation XMLValidation ends up ahead of CopyDescription.
				if(section.getButtonsContainer().get("CopyDescription")==null)
				{
					section.getButtonsContainer().addFirst(copyDescriptionbtn);
				}
				if (section.getButtonsContainer().get("XMLValidation")==null)
				{
					section.getButtonsContainer().addFirst(validateXMLbtn);
				}
				
				// Fills fldQuery only in custom mode; otherwise it stays empty, which
				// validateQuery reads as "use the generated query".
				fillQueryField();
				
			}
			else if("originalquery_page".equals(section.getName()))
			{
				fillOriginalQueryField();
			}
		}
		catch(Exception e)
		{
			getNavigator().processErrors(e, true);
		}
	}
	
	/**
	 * Removing the listeners before adding them keeps repeated activations from stacking them. The
	 * custom display combo is rebuilt with the default entry followed by one entry per column, for
	 * example "Title ( sys_Title ) " for column sys_Title labelled Title.
	 */
	private void customizeContentBySelector(String typeField, String customTypeField, String contentField, String hiddenInputField)
	{
		super.document.getAbstractFieldByName(typeField).removeChangeListeners();
		super.document.getAbstractFieldByName(typeField).addChangeListener(presentationChangeListener);
		((CtlComboBox)super.document.getDefaultWidget(customTypeField)).clearOptions();
		Option defaultOption = new Option(OPTION_CUSTOM_DEFAULT, getStaticString("LG_OPTION_CUSTOM_DEFAULT"));
		((CtlComboBox)super.document.getDefaultWidget(customTypeField)).addOption(defaultOption);
		for(final Column column : viewDefinition.getView().getColumn() )
		{
			String columnLabel = ViewHelper.findColumnLabel(column, view, catalog, resourceDefinition, getLanguage());
			Option option = new Option(column.getName(), columnLabel + " ( " + column.getName() + " ) ");
			((CtlComboBox)super.document.getDefaultWidget(customTypeField)).addOption(option);
		}
		super.document.getAbstractFieldByName(customTypeField).removeChangeListeners();
		super.document.getAbstractFieldByName(customTypeField).addChangeListener(customDisplayChangeListener);
	}
	
	/**
	 * Predefined presentation hides the column picker and the content text; custom presentation
	 * shows both and sets up the formula editor. The desktop branch also swaps the display mode
	 * entries and uses the desktop field names directly rather than the content parameter.
	 */
	private void hideOrShowFields(ISection section, String typeField, String customTypeDisplayField, String content, String hiddenField, boolean isMobile)
	{
		CtlSection.Entry display = section.getEntryByName(customTypeDisplayField);
		AbstractField field = super.document.getAbstractFieldByName(typeField);
		if(OPTION_PREDEFINE.equals(field.getValue()))
		{
			display.setHidden(true);
			if(!isMobile)
			{
				section.getEntryByName(FIELD_CONTENT).setHidden(true);
				section.getEntryByName(FIELD_DEFAULT_DISPLAY_TYPE).setHidden(false);
				section.getEntryByName(FIELD_AVAILABLE_DISPLAY_MODES).setHidden(false);
			}
			else
			{
				section.getEntryByName(FIELD_MOBILE_CONTENT).setHidden(true);
			}
		}
		else
		{
			display.setHidden(false);
			if(!isMobile)
			{
				display.setHidden(false);
				section.getEntryByName(FIELD_CONTENT).setHidden(false);
				section.getEntryByName(FIELD_AVAILABLE_DISPLAY_MODES).setHidden(true);
				section.getEntryByName(FIELD_DEFAULT_DISPLAY_TYPE).setHidden(true);
			}
			else
			{
				section.getEntryByName(FIELD_MOBILE_CONTENT).setHidden(false);
			}
			manageCustomColonne(content, hiddenField);
		}
	}
	
	/**
	 * Client handlers save the caret position on mouse and key events, and the render script
	 * builds the formula editor from the JavaScript ids of the text area and its hidden input.
	 */
	protected void manageCustomColonne(String fldContentName, String fldHiddenInputName)
	{
		/* Save caret Position */
		CtlTextArea fldContent = ((CtlTextArea) super.document.getAbstractFieldByName(fldContentName).getDefaultWidget());
		fldContent.setOnmousedown("vdpFormulaSaveFocusPosition();");
		fldContent.setOnmouseup("vdpFormulaSaveFocusPosition();");
		fldContent.setOnkeyup("vdpFormulaSaveFocusPosition();");
		
		/* Build suggestion list from Columns */
		HiddenInputComponent fldHiddenInput = ((HiddenInputComponent) super.document.getAbstractFieldByName(fldHiddenInputName).getDefaultComponent());
		fldContent.setScriptOnRender("vdpConstructFormulaEditor('" + fldContent.getJavascriptId() + "','"+ fldHiddenInput.getJavascriptId() + "');");
	}
	
	/**
	 * storeValues runs first so the marshalled XML matches the current fields. In generated mode
	 * the current definition is shown; in custom mode the snapshot originalQuery is shown, or,
	 * while it is null, the original XML stored on the view. Errors are reported rather than
	 * thrown.
	 */
	private void fillOriginalQueryField()
	{
		AbstractField queryField = document.getAbstractFieldByName("fldOriginalQuery");
		try
		{
			storeValues();
			if(!useCustomQuery)
			{
				queryField.setValue(new String(ViewHelper.marshallView(viewDefinition),"UTF-8"));
			}
			else
			{
				if(originalQuery != null)
				{					
					queryField.setValue(new String(originalQuery,"UTF-8"));
				}
				else
				{
					queryField.setValue(new String(view.getOriginalXml(),"UTF-8"));
				}
					
			}
		}
		catch(Exception e)
		{
			getNavigator().processErrors(e, true);
		}
	}
	
	/**
	 * Only in custom mode is the current definition marshalled into fldQuery, after storeValues;
	 * otherwise the field keeps its content.
	 */
	private void fillQueryField()
	{
		AbstractField queryField = document.getAbstractFieldByName("fldQuery");
		if(useCustomQuery)
		{
			try
			{
				storeValues();
				queryField.setValue(new String(ViewHelper.marshallView(viewDefinition),"UTF-8"));
			}
			catch(Exception e)
			{
				getNavigator().processErrors(e, true);
			}
		}
	}
	
	/**
	 * Rebuilds the sort column choices from the sortable columns. When viewDefinition is null and
	 * fldQuery is empty, the definition is first parsed again from fldOriginalQuery or, failing
	 * that, from the copy's original XML; a parse error is reported and the choices are left
	 * unchanged.
	 */
	private void generateOrderByCombobox()
	{      
        if(viewDefinition == null)
        {
        			AbstractField fieldFldQuery = super.document.getAbstractFieldByName("fldQuery");
        			if(fieldFldQuery != null && StringUtils.isEmpty((String)fieldFldQuery.getValue()))
        			{
                        try
                        {
                        	//try getting from fldOriginalQuery
                        	AbstractField fieldFldOriginalQuery = super.document.getAbstractFieldByName("fldOriginalQuery");
                        	if(fieldFldOriginalQuery != null && !StringUtils.isEmpty((String)fieldFldOriginalQuery.getValue()))
                        	{
                        		viewDefinition = ViewHelper.unmarshallView(fieldFldOriginalQuery.getValue().toString().getBytes("UTF-8"));
                        	} 
                        	else 
                        	{
                        		// if cp, get viewDefinition from original copied view
                        		viewDefinition = ViewHelper.unmarshallView(viewCopy.getOriginalXml());
                        	}
                        	
                        }
                        catch(Exception e)
                        {
                            getNavigator().processErrors(e, getStaticString("LG_XML_DOC_NOT_VALID") + (StringUtils.isNotEmpty(e.getMessage())? " : " + e.getMessage(): ""), true);
                            return;
                        }
        			}
        }
		// The transformer is used only for isColumnSortable, to decide which columns are offered.
		ProcessViewTransformer transformer = new ProcessViewTransformer(view == null ? catalog.getProject() : view.getProject(), viewDefinition, getNavigator().getLoggedOnUser(), getNavigator().getApplicationFormat().getLanguage());
		// within the view's owner, as its lines are requested: the owner's properties are known
		transformer.getRequestGenerator().addConstraint(new ScopeConstraint(workflowContainer != null ? workflowContainer : resourceDefinition != null ? resourceDefinition : catalog));
		
		AbstractField sortColumn = super.document.getAbstractFieldByName(FIELD_SORT_COLUMN);
		
		// Sheets without a sort column field stop here, after the definition may already have been
		// rebuilt above.
		if(sortColumn == null)
			return;
		
		Collection<Option> options = new ArrayList<Option>();
		options.add(new Option("", getStaticString("LG_NO_SORT")));
		// An empty selection always counts as present, because the "no sort" entry is always
		// offered. Example: a selected "sys_Reference" that is not sortable is not found, and the
		// value is reset to "".
		boolean selectedValueExists = "".equals(sortColumn.getValue());
		Iterator<?> iterColumn = viewDefinition.getView().getColumn().iterator();
		while(iterColumn.hasNext())
		{
			Column column = (Column) iterColumn.next();
			if(transformer.isColumnSortable(column.getName()))
			{
				String columnLabel = ViewHelper.findColumnLabel(column, view, catalog, resourceDefinition, getNavigator().getApplicationFormat().getLanguage());
				options.add(new Option(column.getName(), columnLabel));
				if(StringUtils.equals(column.getName(), (String) sortColumn.getValue()))
				{				
					selectedValueExists = true;
				}
			}
		}
		sortColumn.setList(options);
		if(!selectedValueExists)
		{			
			sortColumn.setValue("");
		}
	}
	
	/**
	 * Each field gets the map value stored under its name; a name with no entry gives null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean load(AbstractField field, Element element)
	{
		field.setValue(map.get(field.getName()));
		return true;
	}
	
	/**
	 * Copies field values into viewDefinition and returns true; it does nothing when the document
	 * is unchanged and the columns page was never loaded. Errors go to processErrors, and false
	 * comes back only when that call returns false.
	 */
	@SuppressWarnings("unchecked")
	protected boolean storeValues()
	{
		if(!hasChanged() && !isColumnsSectionLoaded)
		{
			return true;
		}
		
		try
		{
			// Refreshing first resets a sort column that is no longer sortable to "", so the value
			// stored below is always one of the offered columns or "".
			generateOrderByCombobox();
			AbstractField field = document.getAbstractFieldByName(FIELD_SORT_COLUMN);
			if(field.getValue() != null && !field.getValue().equals(""))
			{
				String sortColumn = ((String) field.getValue());
				viewDefinition.getView().setSortBy(sortColumn);
			}
			else
			{
				viewDefinition.getView().setSortBy("");
			}		
			field = document.getAbstractFieldByName(FIELD_SORT_ORDER);
			if(field.getValue() != null)
			{
				// Option key 1 means ascending and -1 descending, matching the options built in
				// readyState.
				viewDefinition.getView().setSortAscending(((Integer)field.getValue()).intValue() == 1);
			}
			
			field = document.getAbstractFieldByName("fldDocumentsNumber");
			if(field.getValue() != null)
			{
				// The page size is converted through its text form, so 25 becomes BigInteger 25.
				viewDefinition.getView().setItemsPerPage(new BigInteger(field.getValue().toString()));
			}
			
			field = document.getAbstractFieldByName("fldCount");
			if(field.getValue() != null)
			{
				viewDefinition.getView().setCountElements(((Boolean)field.getValue()).booleanValue());
			}
			
			if(displayAdvancedOptions)
			{
				field = document.getAbstractFieldByName(FIELD_CREATE_TREATMENT);
				if(field != null && field.getValue() != null)
				{
					viewDefinition.getView().setEnableCreateTreatment(((Boolean)field.getValue()).booleanValue());
				}
				field = document.getAbstractFieldByName(FIELD_OPEN_TREATMENT);
				if(field != null && field.getValue() != null)
				{
					viewDefinition.getView().setEnableOpenTreatment(((Boolean)field.getValue()).booleanValue());
				}
				field = document.getAbstractFieldByName(FIELD_DELETE_TREATMENT);
				if(field != null && field.getValue() != null)
				{
					viewDefinition.getView().setEnableDeleteTreatment(((Boolean)field.getValue()).booleanValue());
				}
				
				field = document.getAbstractFieldByName("fldExtensionClass");
				viewDefinition.setExtensionClasses((String) field.getValue());

				field = document.getAbstractFieldByName(FIELD_FILTER);
				// Creates Filters when missing; the code below then uses getFieldgroup() without a
				// null check.
				if(viewDefinition.getFilters() == null)
				{
					viewDefinition.setFilters(new Filters());
				}
				Fieldgroup fieldgroup = null;
				if(viewDefinition.getFilters() != null && viewDefinition.getFilters().getFieldgroup() != null)
				{  
					for(Object fieldOrFG : viewDefinition.getFilters().getFieldgroup().getFieldgroupOrField())
					{
						if(fieldOrFG instanceof Fieldgroup)
		                {
		                	fieldgroup = (Fieldgroup) fieldOrFG;
		                	break;
		                }
					}
				}
				// The old first nested group is removed and the edited filter value appended at
				// the end, so the group moves after any direct fields; for example [scope field,
				// group, status field] becomes [scope field, status field, new group].
				if(fieldgroup != null)
					viewDefinition.getFilters().getFieldgroup().getFieldgroupOrField().remove(fieldgroup);
				viewDefinition.getFilters().getFieldgroup().getFieldgroupOrField().add(field.getValue());
				
				storeTemplate();
			}
	        // Applied only when the selection changed. In advanced mode the previous non-scope
	        // fields are removed first. If the combo is editable, a chosen filter sets the class
	        // from its type and appends its fields, and a null choice sets the class to
	        // IWorkflowInstance.
	        AbstractField systemFilterField = document.getAbstractFieldByName(FIELD_SYSTEM_FILTER);
	        if(systemFilterField.hasChanged())
	        {
    	        //remove old fields
	        	if(displayAdvancedOptions)
	        	{
	        		removeSystemFilter();
	        	}
	        	if(((CtlInputWidget) systemFilterField.getDefaultWidget()).isEditable()) 
        		{
                    if(systemFilterField.getValue() != null)
                    {
                        SystemFilter systemFilter = systemFilters.get(systemFilterField.getValue()); 
                        // The type is appended to the package, for example "ITaskInstance" gives
                        // "com.galtefen.vdoc.sdk.interfaces.ITaskInstance". That is the class
                        // validate accepts for dyn_ columns without an index.
                        viewDefinition.setClazz("com.galtefen.vdoc.sdk.interfaces." + systemFilter.getType());
    	                for(Field newField : systemFilter.getFields())
    	                    viewDefinition.getFilters().getFieldgroup().getFieldgroupOrField().add(newField);
    	            }
                    else
                    {
                        viewDefinition.setClazz("com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance");
                    }
        		}
	        } 
		}
		catch(Exception e)
		{
			if(!getNavigator().processErrors(e, true))
			{
				return false;
			}
		}
	
		return true;
	}
	
    /**
     * Removes every direct Field child except scope fields and keeps nested Fieldgroups, so the
     * user filter group survives. Example: [sys_Workflow, status, group] becomes [sys_Workflow,
     * group].
     */
    private void removeSystemFilter()
    {

        Iterator<?> iterator = viewDefinition.getFilters().getFieldgroup().getFieldgroupOrField().iterator();
        while(iterator.hasNext())
        {
            Object f = iterator.next();
            if(f instanceof Field && !isScopeField((Field)f))
                iterator.remove();
        }
    }

	/**
	 * These three names mark scope fields, which removeSystemFilter keeps and loadMap never counts
	 * as system filter fields.
	 */
	public boolean isScopeField(Field f)
	{
        String name = f.getName();
        return name.equals("sys_ResourceDefinition") || name.equals("sys_WorkflowContainer") || name.equals("sys_Workflow");
    }

	
	
	/**
	 * Updates the desktop template, or creates and appends one, then the mobile template while
	 * fldMobile is true; when fldMobile is false the mobile template is removed. A custom template
	 * keeps only its content; a predefined one keeps only display settings.
	 */
	@SuppressWarnings("unchecked")
	private void storeTemplate()
	{
		Definition.Template template = new Definition.Template();
		boolean isNewTemplate = false;
		
		// Save desktop display mode
		template = getTemplateByType(PRESENTATION_TYPE_DESKTOP);
		if(template == null)
		{
			template = new Definition.Template();
			isNewTemplate = true;
			template.setType(PRESENTATION_TYPE_DESKTOP);
		}
		AbstractField field;
		
		AbstractField presTypefield = super.document.getAbstractFieldByName(FIELD_PRESENTATION_TYPE);
		if(OPTION_CUSTOM.equals(presTypefield.getValue()))
		{
			AbstractField contentField = document.getAbstractFieldByName(FIELD_CONTENT);
			template.setValue((String)contentField.getValue());
			template.setDisplayMode(null);
			template.setAvailableDisplayModes(null);
		}
		else
		{
			field = document.getAbstractFieldByName(FIELD_DEFAULT_DISPLAY_TYPE);
			template.setDisplayMode(((String)field.getValue()));
			field = document.getAbstractFieldByName(FIELD_AVAILABLE_DISPLAY_MODES);
			// Available modes are joined with commas, for example [table, links] becomes
			// "table,links", an empty selection becomes null, and a missing or null field leaves
			// the old value.
			if(field!=null && field.getValue()!=null)
			{
    			String availableModes = StringUtils.concat(",", CollectionUtils.cast(field.getValue(), String.class));
    			if(StringUtils.isNotEmpty(availableModes))
    			{
    				template.setAvailableDisplayModes(availableModes);
    			}
    			else
    			{
    				template.setAvailableDisplayModes(null);
    			}
			}
			template.setValue(null);
		}
		if(isNewTemplate)
		{
			viewDefinition.getTemplate().add(template);
		}
		
		// Save Mobile display mode
		field = super.document.getAbstractFieldByName(FIELD_ACTIVE_MOBILE);
		if(field.getValue() != null && (Boolean) field.getValue()) 
		{
			isNewTemplate = false;
			template = getTemplateByType(PRESENTATION_TYPE_MOBILE);
	
			if(template == null)
			{
				template = new Definition.Template();
				isNewTemplate = true;
				template.setType(PRESENTATION_TYPE_MOBILE);
			}
			
			presTypefield = super.document.getAbstractFieldByName(FIELD_MOBILE_PRESENTATION_TYPE);
			if(OPTION_CUSTOM.equals(presTypefield.getValue()))
			{
				field = document.getAbstractFieldByName(FIELD_MOBILE_CONTENT);
				template.setValue((String)field.getValue());
				template.setDisplayMode(null);
				template.setAvailableDisplayModes(null);
			}
			else
			{
				// A predefined mobile template always gets the list mode as both its default and
				// its only available mode.
				template.setDisplayMode(DISPLAY_MODE_LIST);
				template.setAvailableDisplayModes(DISPLAY_MODE_LIST);
				template.setValue(null);
			}
			if(isNewTemplate)
			{
				viewDefinition.getTemplate().add(template);
			}
		} else 
		{
			viewDefinition.getTemplate().remove(getTemplateByType(PRESENTATION_TYPE_MOBILE));
		}
	}
	
	/**
	 * Returns the first template of the given type, or null when none exists; calling equals on
	 * the argument makes a template without a type a non-match.
	 */
	private Definition.Template getTemplateByType(String type)
	{
		for(final Definition.Template template : viewDefinition.getTemplate())
		{
			if(type.equals(template.getType()))
			{
				return template;
			}
		}
		return null;
	}
	
	/**
	 * Validates, asks for confirmation when the columns need reindexing, requires at least one
	 * column, then saves the view in a transaction. When the reindex confirmation is pending it
	 * returns false, and the OK handler calls save again and closes the sheet if that succeeds.
	 */
	@Override
	public boolean save()
	{
		if(!validate(true))
		{
			return false;
		}
		
		if(columnsProvider != null && columnsProvider.isReindexNeeded())
		{
			getRootNavigator().showConfirmBox(getStaticString("LG_VIEW_NEED_REINDEXATION"), new ConfirmBoxListener()
			{
				public void onOk(ActionEvent event)
				{
					//reset flag in order to avoid infinite loop
					columnsProvider.setReindexNeeded(false);
					if(save())
					{
						getSheet().onClose(true);
					}
				}
				
				public void onCancel(ActionEvent event)
				{
				    //do nothing
                }
			});
			
			return false;
		}
		
		updateActiveAndMobileFields();
		
		// With no columns, the presentation tab is selected so the user lands where columns are
		// added, and saving stops.
		if(viewDefinition.getView().getColumn() == null || viewDefinition.getView().getColumn().isEmpty())
		{
			abstractSheet.setCurrentTab(abstractSheet.getTabsGroup().getTab(TAB_PRESENTATION));
			getRootNavigator().showAlertBox(getStaticString("LG_VIEW_NO_COLUMN_ERROR"));
			return false;
		}
		else
		{
		    // A RuntimeException from saveView rolls the transaction back and is rethrown, so
		    // nothing from a failed save is committed.
		    TransactionHelper.beginTransaction();
			try
			{
				saveView();
				TransactionHelper.commitTransaction();
			}
			catch (RuntimeException e)
			{
				TransactionHelper.rollbackTransaction();
				throw e;
			}
			document.setHasChanged(false);
			// After the first save of a new view or a copy, navigation reopens it in edit mode by
			// its new id, where retrieveContextParameters loads it with eMode 1.
			if(eMode == 2)//return in edit mode
			{
					NavigateContext newContext = new NavigateContext(context);
					newContext.setMethodName("edit");
					newContext.setObjectName(view.getId().toString());
					getNavigator().forward(newContext);
			}
			document.setHasChanged(false);
			return true;
		}
	}


    /**
     * A missing field or null value sets the flag to false rather than keeping the view's previous
     * value.
     */
    private void updateActiveAndMobileFields()
    {
        AbstractField field;
        field = document.getAbstractFieldByName(FIELD_ACTIVE_VIEWS);
        if(field != null && field.getValue() != null)
        {
        	view.setActive(((Boolean)field.getValue()).booleanValue());
        } 
        else 
        {
        	view.setActive(false);
        }
        field = document.getAbstractFieldByName(FIELD_ACTIVE_MOBILE);
        if(field != null && field.getValue() != null)
        {
        	view.setMobile(((Boolean)field.getValue()).booleanValue());
        } 
        else 
        {
        	view.setMobile(false);
        }
    }
	
	
	/**
	 * Sets the name from fldViewName on both the view and the definition, then stores the
	 * marshalled definition: in custom mode as custom XML, replacing the original only when a
	 * snapshot exists; otherwise as original XML with the custom XML cleared. Then the view and
	 * security are saved and the view is reloaded.
	 */
	protected void saveView()
	{
		byte[] query = null;
		String viewName = (String) getDocument().getAbstractFieldByName(FIELD_VIEW_NAME).getValue();
		view.setName(viewName);
		viewDefinition.setName(viewName);
		
			query = ViewHelper.marshallView(viewDefinition);
			if (useCustomQuery) {
				view.setCustomXml(query);
				if(originalQuery != null){
					view.setOriginalXml(originalQuery);
				}
			}
			else {
				view.setCustomXml(null);
				view.setOriginalXml(query);
			}
			
		updateLabelAndDescriptionFields();
		
		if(displayAdvancedOptions)
		{
		}
		view.save(getNavigator().getContext());
		
		//save security constraints
		saveSecurity();
		//reload the saved view
		view = VDPServices.getViewService().getView(getRootNavigator().getContext(20), view.getId());
		VDPServices.getViewService().saveViewDynamicLabels(view);
	}

    /**
     * Both values use the current application language; the label is written only when its field
     * changed, the description always.
     */
    private void updateLabelAndDescriptionFields()
    {
        String language = getNavigator().getApplicationFormat().getLanguage();
        		AbstractField field;
		field = document.getAbstractFieldByName(FIELD_LABEL);
		if(field.hasChanged())
		{
		    view.setLabel(language, (String)field.getValue());
		}
		field = document.getAbstractFieldByName(FIELD_DESCRIPTION);
		view.setDescription(language, (String)field.getValue());
    }
	
	
	@Override
	public void onRefresh() 
	{
		super.onRefresh();
		// Only the main page holds the column editor; on that page activatePresentationSection has
		// already set columnsProvider.
		if(PAGE_MAIN.equals(getCurrentSection().getName()))
		{
			columnsProvider.onRefresh();
		}
	}
	
	/**
	 * Decodes the bytes as UTF-8 into the named field; null bytes clear the field, a missing field
	 * is ignored and errors are reported.
	 */
	protected void loadXmlDescriptorPageFields(String fieldName, byte[] bytes)
	{
		try
		{
			//load the xml file fields	
			final AbstractField field = super.document.getAbstractFieldByName(fieldName); 
			if(field != null)
			{
				String xmlAsString = null;
				if(bytes != null)
				{
					xmlAsString = new String(bytes,"UTF-8");
				}
				field.setValue(xmlAsString);
			}			
		}
		catch(Exception e)
		{
			getNavigator().processErrors(e);
		}
	}

	/**
	 * On first activation the column editor is taken from the info2 subsection, given the view,
	 * definition and owner, and loaded. Later activations only pass the current definition, which
	 * validateQuery may have replaced, and refresh. The sort column choices are rebuilt each time.
	 */
	private void activatePresentationSection(ISection section)
	{
		if(!isColumnsSectionLoaded)
		{
			columnsProvider = (ViewColumnProvider)((CtlAbstractView) section.getSubSectionByName(PRE_SUBSECTION_INFO).getContent()).getProvider();
			columnsProvider.setProcessView(view);
			columnsProvider.setViewDefinition(viewDefinition);
			columnsProvider.setCatalog(catalog);
			columnsProvider.setResourceDefinition(resourceDefinition==null?null:resourceDefinition);
			columnsProvider.init();
			columnsProvider.getColumns();
			columnsProvider.getItems();
			
			isColumnsSectionLoaded = true;
			// Marking the document changed, together with isColumnsSectionLoaded, makes
			// storeValues run and copy values even when no field was edited.
			document.setHasChanged(true);

		}
		else
		{
			columnsProvider.setViewDefinition(viewDefinition);
			columnsProvider.onRefresh();
		}
		generateOrderByCombobox();
	}
	
	/**
	 * Leaving a create flow after the view was saved forwards the top navigator to the owner's
	 * list of views, chosen by view type; leaving the edit of a table resource view forwards to
	 * the table home page.
	 */
	@Override
	public void exitState()
	{
	    if(view != null && view.isPersistent() && "create".equals(context.getMethodName()))
	    {
	        NavigateContext newContext = new NavigateContext(context);
	        if(view instanceof CatalogView)
	        {
	            newContext.setClassName("Catalog");
	            newContext.setObjectName(view.getCatalog().getId().toString());
	            newContext.setMethodName("commonViews");
	        }
	        else if(view instanceof WorkflowContainerView)
	        {
	            newContext.setClassName("WorkflowContainer");
	            newContext.setMethodName("views");
	            newContext.setParameter("link", "generatedView");
	            newContext.setObjectName(((WorkflowContainerView)view).getWorkflowContainer().getId().toString());
	        }
	        else if(view instanceof ResourceDefinitionView && ((ResourceDefinitionView)view).getResourceDefinition() instanceof StorageResourceDefinition)
	        {
	            newContext.setClassName("StorageTableViews");
	            newContext.setObjectName(((ResourceDefinitionView)view).getResourceDefinition().getId().toString());
	            newContext.setMethodName("view");
	        }
	        
	        getRootNavigator().getTopNavigator().forward(newContext);
	    }
	    else if(view != null && view.isPersistent() && "TableResourceDefinitionView".equals(context.getClassName()) && "edit".equals(context.getMethodName()))
	    {
	        NavigateContext newContext = new NavigateContext(context);
	        if(((ResourceDefinitionView)view).getResourceDefinition() instanceof TableResourceDefinition)
	        {
	            newContext.setClassName("TableResourceDefinitionHome");
	            newContext.setObjectName(((ResourceDefinitionView)view).getResourceDefinition().getId().toString());
	            newContext.setMethodName("home");
	        }

	        getRootNavigator().getTopNavigator().forward(newContext);
	    }
	    super.exitState();
	}

	/**
	 * Dispatches by source field name: the desktop type field updates the desktop entries and the
	 * mobile type field the mobile entries of the current section.
	 */
	ChangeListener presentationChangeListener = new ChangeListener()
	{

		private static final long serialVersionUID = -8986207712597391752L;

		public void onChange(ChangeEvent event) 
		{
			if(FIELD_PRESENTATION_TYPE.equals(((AbstractField)event.getSource()).getName()))
			{
				hideOrShowFields(getCurrentSection(), FIELD_PRESENTATION_TYPE, FIELD_CUSTOM_DISPLAY_TYPE, FIELD_CONTENT, FIELD_HIDDEN_INPUT,false);
			} 
			else if(FIELD_MOBILE_PRESENTATION_TYPE.equals(((AbstractField)event.getSource()).getName())) 
			{
				hideOrShowFields(getCurrentSection(), FIELD_MOBILE_PRESENTATION_TYPE, FIELD_MOBILE_CUSTOM_DISPLAY_TYPE, FIELD_MOBILE_CONTENT, FIELD_MOBILE_HIDDEN_INPUT, true);
			}
		}
	};
	
	/**
	 * Selecting a column queues a client script that inserts "${key}" at the saved caret, for
	 * example "${sys_Title}", and then selects the default entry again.
	 */
	ChangeListener customDisplayChangeListener = new ChangeListener() 
	{
		private static final long serialVersionUID = -8986207712597391752L;
		
		public void onChange(ChangeEvent event)
		{
			if(!OPTION_CUSTOM_DEFAULT.equals(((AbstractField)event.getSource()).getValue()))
			{
				String label = (String) ((CtlComboBox)((AbstractField)event.getSource()).getDefaultWidget()).getSelectedKey();
				getRootNavigator().addRenderScriptAfterLoad("vdpInsertValueWithoutSelection( '${" + label + "}');");
				((CtlComboBox)((AbstractField)event.getSource()).getDefaultWidget()).setSelectedKey(OPTION_CUSTOM_DEFAULT);							
			}
		}

	};

}
