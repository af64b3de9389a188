/*
 * Keeps a list definition whose content lives in one byte array, and the format of that array
 * depends on the type code. Type 800 holds a serialized collection of string values, cached in a
 * transient field; 802 holds an XML SQL order with bind properties; 803 holds a marshalled storage
 * list; 804 holds a marshalled portal list. Labels for type-800 values are stored as dynamic
 * localizations under the "item" subkey, keyed by value. setOption and setValues therefore write
 * both the data and the labels, and onAfterSave deletes labels whose value is gone. On export and
 * import, the 802 and 803 payloads are rebuilt so that the protocol URIs inside them are
 * re-resolved.
 */
package com.galtefen.vdp.lists.domain;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.commons.xml.DomReader;
import com.galtefen.commons.xml.DomWriter;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.exceptions.UnsupportedMethodException;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.io.ExportContext;
import com.galtefen.vdoc.core.io.ImportDefinitionContext;
import com.galtefen.vdoc.core.protocols.ExtensionContext;
import com.galtefen.vdoc.portal.list.PortalList;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IExtensionContext;
import com.galtefen.vdoc.sdk.interfaces.IExternalList;
import com.galtefen.vdoc.sdk.interfaces.IList;
import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdoc.sdk.interfaces.IStringList;
import com.galtefen.vdoc.sdk.interfaces.IXmlList;
import com.galtefen.vdoc.sdk.modules.IBaseWorkflowModule;
import com.galtefen.vdoc.storage.list.StorageList;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.lists.classes.BindNode;
import com.galtefen.vdp.lists.classes.PortalListHelper;
import com.galtefen.vdp.lists.classes.SQLNode;
import com.galtefen.vdp.lists.classes.StorageListHelper;
import com.galtefen.vdp.lists.entities.ListEntity;
import com.galtefen.vdp.localization.domain.DynamicLocalization;
import com.galtefen.vdp.localization.interfaces.IDomainLocalizable;
import com.galtefen.vdp.localization.interfaces.ILocalizationContainer;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;
import com.galtefen.vdp.storage.tool.BytesSerializer;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.view.classes.ViewHelper;
import com.galtefen.vdp.views.query.Field;
import com.galtefen.vdp.views.query.Fieldgroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class List extends BaseList implements IList, IStringList, IXmlList, IDomainLocalizable, IExternalList, IOptionList {

	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger(List.class);
	
	/**
	 * Subkey that marks a dynamic localization as the label of one list value; onAfterSave uses it
	 * to find labels that are no longer used.
	 */
	public static final String LOCALIZATION_ITEM_SUBKEY = "item";


	/**
	 * Decoded type-800 values; null means not loaded yet. getValues fills it from data, and
	 * setValues replaces it directly.
	 */
	protected transient Collection<String> values = null;

	public List(ListEntity entity) {
		super(entity);
	}
	
	public List(String name, Catalog catalog) {
		super();
		setName(name);
		setCatalog(catalog);
		// New lists start as type 800; through the override below, this clears data if the base
		// default type differs.
		setType(800);
	}

	/**
	 * For any type other than 800 this returns a new empty list on each call, so additions to it
	 * are lost. For 800 the data is decoded only once and the cached field itself is returned, so
	 * changes to it are persisted only by a later updateData.
	 */
	public Collection<String> getValues() {
		if (getType() != 800) return new ArrayList<String>();
		try {
			if (values == null) {
				byte[] data = getData();
				if (data != null) {
					values = (java.util.List<String>)BytesSerializer.read(data);
				}
				if (values == null) {
					values = new ArrayList<String>();
				}
			}
		} catch (Exception e) {
			Logger.getLogger(List.class).error("Cannot load list values", e);
			values = new ArrayList<String>();
		}
		return values;
	}
	

	public Collection<String> getValueLabels(String language) {
		Collection<String> ret = new ArrayList<>();
		for (String value : getValues()) {
			ret.add(getValueLabel(value, language));
		}
		return ret;
	}
	
	public Collection<String> getValueLabels(Collection<String> keys, String language) {
		Collection<String> ret = new ArrayList<>();
		for (String value : keys) {
			ret.add(getValueLabel(value, language));
		}
		return ret;
	}
	
	public String getValueLabel(String key, String language) {
		return getValueLabel(key, language, false);
	}

	public String getValueLabel(String key, String language, boolean generateMissingString) {
		String ret = getDynamicLocalizationFromKey("label", key, LOCALIZATION_ITEM_SUBKEY, language, generateMissingString);
		// Falls back to the key itself, e.g. value "RED" with no label in the requested language
		// gives "RED".
		return ret == null ? key : ret;
	}
	
	public Object getValueLabelForObject(Object key, String language) {
		if (getType() != 800) return key;
		if (key instanceof String) {
			return getValueLabel((String)key, language);
		} else if (key instanceof Collection<?>) {
			try {
				return getValueLabels(CollectionUtils.cast(key, String.class), language);
			} catch (ClassCastException e) {
				//Not a collection of String --> cannot be a fixed list option
				return key;
			}
		} else {
			return key;
		}
	}

	public void setOption(String key, String language, String label) {
		if (!getValues().contains(key)) {
			// A case-insensitive duplicate stops the call entirely, e.g. with "red" stored,
			// setOption("Red", ...) adds nothing and sets no label.
			if (CollectionUtils.containsIgnoreCase(getValues(), key)) return;
			// For type 800 this adds to the cached field that getValues just filled, then writes
			// it back to data; other types add to a throwaway list and write nothing.
			getValues().add(key);
			updateData();
		}
		// The label is written for existing keys as well as new ones.
		setDynamicLocalizationFromKey("label", key, LOCALIZATION_ITEM_SUBKEY, language, label);
	}

	/**
	 * Returns only labels, in value order, just like getValueLabels(language).
	 */
	public Collection<String> getValueLabelAndKeys(String language) {
		Collection<String> ret = new ArrayList<>();
		for (String value : getValues()) {
			ret.add(getValueLabel(value,language));
		}
		return ret;
	}

	/**
	 * Replaces the values and persists them, then gives each value a label equal to the value
	 * itself. Example: values [A, B] where A already has label "Alpha" in this language; without
	 * overrideLabels only B gets the label "B".
	 */
	public void setValues(Collection<String> values, String language, boolean overrideLabels) {
		this.values = values;
		updateData();
		if(values != null && language != null){
			for(String val : values){
				if( !overrideLabels && getDynamicLocalizationFromKey("label", val, LOCALIZATION_ITEM_SUBKEY, language, false) != null)
					continue;
				setDynamicLocalizationFromKey("label", val, LOCALIZATION_ITEM_SUBKEY, language, val);
			}
		}
	}

	@Override
	public void setType(int type) {
		// Each type has its own payload format, so changing the type drops the old bytes; set the
		// type before setting content.
		if (type != getType()) {
			setData((byte[])null);
		}

		super.setType(type);
	}

	protected void updateData() {
		if (getType() != 800) return;
		// An empty collection is stored as null data rather than as a serialized empty list;
		// getValues turns null back into an empty list.
		if (values == null || values.isEmpty()) {
			setData((byte[])null);
		} else {
			setData(BytesSerializer.write(values));
		}
	}
	
	/*
	 * External List config UTILS
	 */
	
	public void setExternalListConfig(String order, Collection<Property> properties, String jdbcReferenceName) {
		// Types other than 802 ignore the call silently.
		if (getType() != 802) return;
		setData(toExternalListConfig(order, properties, jdbcReferenceName, false));
	}
	
	public void setStorageList(StorageList storageList) {
		if (getType() != 803) return;
		setData(toStorageList(storageList));
	}
	
	private byte[] toExternalListConfig(String order, Collection<Property> properties, String jdbcReferenceName, boolean useLabels){
		try{
			// Line breaks in the SQL order are flattened to spaces; each property becomes one bind
			// carrying its protocol URI, in label form when useLabels is true.
			SQLNode sqlNode = new SQLNode(jdbcReferenceName, StringUtils.replaceAll(order, "\r\n", " "));
			
			java.util.List<BindNode> bindNodes = new ArrayList<BindNode>();

			if (properties != null && !properties.isEmpty()) {
				for (Property prop : properties) {
					bindNodes.add(new BindNode(prop.getProtocolURI(useLabels)));
				}
			}
			sqlNode.setBinds(bindNodes);
			Document document = DomHelper.newDocument();
			document.appendChild(sqlNode.writeElement(document));
			return DomWriter.stdWriteToBytes(document, false);
		} catch (IOException e) {
			// Write failures surface as VDocException.
			throw new VDocException(e);
		}
	}
	
	private byte[] toStorageList(StorageList storageList){
		return StorageListHelper.marshallStorageList(storageList);
	}
	
	private StorageList exportStorageList(StorageList storageList){
		return updateStorageList(storageList, null);
	}
	private StorageList importStorageList(StorageList storageList){
		return updateStorageList(storageList, new ExtensionContext());
	}
	
	/**
	 * Resolves the left table and the display property from their URIs, then writes them back
	 * either through the extension context (import) or directly. The same instance is changed and
	 * returned. A missing left table makes Validate throw IllegalArgumentException; an unresolved
	 * display property keeps its old URI.
	 */
	private StorageList updateStorageList(StorageList storageList, IExtensionContext extensionContext){
		
		String leftTableProtocolUri = storageList.getLeftTable();
		String displayPropertyProtocolUri = storageList.getPropDisplayUri();
		
		StorageResourceDefinition leftTable = (StorageResourceDefinition)ProtocolURIHelper.getResource(leftTableProtocolUri);
		Validate.notNull(leftTable, "Foreign data universe table not found for list : " + this.getLabel());
		
		if (extensionContext != null) {
			storageList.setLeftTable(ProtocolURIHelper.getResourceUri(leftTable, true, extensionContext));
		} else {
			storageList.setLeftTable(leftTable.getProtocolURI(true));
		}
		
		Property displayProperty = (Property) ProtocolURIHelper.getResource(displayPropertyProtocolUri);
		if(displayProperty != null){
			if (extensionContext != null) {
				storageList.setPropDisplayUri(ProtocolURIHelper.getResourceUri(displayProperty, true, extensionContext));
			} else {
				storageList.setPropDisplayUri(displayProperty.getProtocolURI(true));
			}
		}
		
		return storageList;
	}
	
	public SQLNode getExternalListConfig(){
		// Returns null when there is no data or the type is not 802.
		if (getData() == null || getData().length == 0) return null;
		if (getType() != 802) return null;
		return new SQLNode(DomReader.stdRead(getData()).getDocumentElement());
	}
	
	public StorageList getStorageList(){
		// Returns null for empty data; otherwise unmarshals the bytes.
		if (getData() == null || getData().length == 0) return null;
		
		return StorageListHelper.unmarshallStorageList(getData());
	}
	
	@SuppressWarnings("unchecked")
	public java.util.List<Property> getExternalListBinds(){
		SQLNode sqlNode = getExternalListConfig();
		java.util.List<Property> bindProperties = new ArrayList<Property>();
		if(sqlNode == null || sqlNode.getBinds().isEmpty()){
			return bindProperties;
		}
		String fieldId = null;
		Collection<BindNode> bindsList = sqlNode.getBinds();
		for(BindNode bindNode:bindsList){
			fieldId = bindNode.getFieldId();
			Property property = (Property) ProtocolURIHelper.getResource(fieldId);
			if(property != null){
				bindProperties.add(property);
			}
		}
		return bindProperties;
	}
	
	@SuppressWarnings("unchecked")
	public java.util.List<String> getStorageListBinds(){
		Fieldgroup fieldgroup = null;
		java.util.List<String> bindPropertyNames = new ArrayList<String>();
		
		StorageList storageList = getStorageList();
		if(storageList != null && storageList.getConditionField() != null){
			// The condition field holds a marshalled Fieldgroup; without one the result is empty.
			fieldgroup =  (Fieldgroup)ViewHelper.unmarshall(storageList.getConditionField().getAny());
		}
		
		if(fieldgroup != null){
			getBindsFieldNames(fieldgroup, bindPropertyNames);
		}

		return bindPropertyNames;
	}
	
	/**
	 * Walks nested groups depth-first in document order. For each field with non-empty data it
	 * keeps the text before the first ";", e.g. "Amount;x" gives "Amount".
	 */
	private void getBindsFieldNames(Fieldgroup fieldgroup, java.util.List<String> bindPropertyNames){		
		Iterator iterator = fieldgroup.getFieldgroupOrField().iterator();
		
		while(iterator.hasNext()) {
			Object fieldOrGroup = iterator.next();
			
			if (fieldOrGroup instanceof Fieldgroup) {
				getBindsFieldNames((Fieldgroup)fieldOrGroup, bindPropertyNames);
			}else{
				Field field = (Field)fieldOrGroup;
				if(StringUtils.isNotEmpty(field.getData())){
					bindPropertyNames.add(StringUtils.split(field.getData(), ";")[0]);
				}
			}
		}
	}

	
	/*
	 * Interface implementations
	 */
	
	public String getLabel() {
		return getName();
	}

	public String getDescription() {
		return getDescription(getCurrentLanguage());
	}
	
	/**
	 * In every supported language, deletes item labels that are not backed by a current value. For
	 * any type other than 800, all item labels go. The deletions are flushed before the base
	 * handler runs, and the localization cache is then reset so later lookups do not see deleted
	 * labels.
	 */
	@Override
	public void onAfterSave(IContext context) {
		//Deleting all the unused values localization
		for(String language : this.getCatalog().getSupportedLanguages()){
			for(DynamicLocalization dynLoc: this.getDynamicLocalizations(language).values()){
				// Example: a type-800 list holding [A] with labels for A and B keeps A's label and
				// deletes B's.
				if(LOCALIZATION_ITEM_SUBKEY.equals(dynLoc.getLocalizationSubKey())//If it's a 'LOCALIZATION_ITEM_SUBKEY' (localization item)
				   && (this.getType() != 800 || this.getValues() != null && !this.getValues().contains(dynLoc.getLocalizationSubName()))) //And if the localization value is not used (anymore) in the list
				{
					dynLoc.delete(); //Then delete the localization
				}				
			}
		}
		VDocManagers.getCoreManager().flush("VDocPersistence",false, null); // Flushing
		
		super.onAfterSave(context);
		resetDynamicLocalizationsCache();
		
	}

	public String getLocalizableName() {
		return "List:" + getName();
	}

	public ILocalizationContainer getLocalizationContainer() {
		return getCatalog();
	}

	@Deprecated
	public void setValues(Collection<String> values) {
		for (String language : getLocalizationContainer().getSupportedLanguages()) {
			setValues(values, language, false);
		}
	}

	@Override
	protected void exportXMLAttributes(ExportContext context, Element elem) {
		super.exportXMLAttributes(context, elem);

		if (getType() == 802) {
			SQLNode sqlNode = getExternalListConfig();
			if (sqlNode == null || sqlNode.getBinds().isEmpty()) {
				return;
			}

			try {
				DomHelper.setAttributeBase64AsText(elem, "data", toExternalListConfig(sqlNode.getSQLOrder(), getExternalListBinds(), sqlNode.getReference(), true));
			} catch (Exception e) {
				throw new VDocException(e);
			}
		}
		else if (getType() == 803) {
			StorageList storageList = getStorageList();
			if (storageList == null) {
				return;
			}

			try {
				DomHelper.setAttributeBase64AsText(elem, "data", toStorageList(exportStorageList(storageList)));
			} catch (Exception e) {
				throw new VDocException(e);
			}
		}
	}

	@Override
	public void onAfterImport(ImportDefinitionContext context, Element elem)
	{

		// Once the base import has run, an 802 config is rebuilt from its resolved binds in
		// non-label form, and an 803 storage list is re-resolved through a new extension context.
		// Either result is then stored with saveNoEvents, and any failure is wrapped in
		// VDocException.
		super.onAfterImport(context, elem);
		if (getType() == 802){
			final SQLNode sqlNode = getExternalListConfig();            
			if ((sqlNode == null) || (sqlNode.getBinds().isEmpty())) {
				return;
			}
			try {
				// Binds that fail to resolve at this point are dropped from the stored config.
				setExternalListConfig(sqlNode.getSQLOrder(), getExternalListBinds(), sqlNode.getReference());
				saveNoEvents();
			} catch (Exception e) {
				throw new VDocException("Cannot import design workflow", e);
			}
		}else if (getType() == 803) {
			StorageList storageList = getStorageList();
			if (storageList == null) {
				return;
			}

			try {
				setStorageList(importStorageList(storageList));
				saveNoEvents();
			} catch (Exception e) {
				throw new VDocException(e);
			}
		}
	}
	
	public Collection<? extends IOption> getOptions() {
		return getOptions(getCurrentLanguage());
	}
	
	/**
	 * Builds one workflow-module option per value, paired with its label in the given language;
	 * for types other than 800 this is empty.
	 */
	public Collection<? extends IOption> getOptions(String language) {
		IBaseWorkflowModule workflowModule = ModulesFactory.getWorkflowModule();
		Collection<IOption> ret = new ArrayList<IOption>();
		for (String key : getValues()) {
			ret.add(workflowModule.createListOption(key, getValueLabel(key, language)));
		}
		return ret;
	}

	public void setOptions(Collection<IOption> options) {
		// Options cannot be set through this interface; use setOption or setValues.
		throw new UnsupportedMethodException();
	}	

	public void setPortalList(PortalList portalList) {
		// Types other than 804 ignore the call silently.
		if (getType() != 804) return;
		setData(toPortalList(portalList));
	}
	
	/*
	 * Portal List config UTILS
	 */
	
	private byte[] toPortalList(PortalList portalList){
		return PortalListHelper.marshallPortalList(portalList);
	}
	
	public PortalList getPortalList(){
		// Returns null for empty data; otherwise unmarshals the portal list from it.
		if (getData() == null || getData().length == 0) return null;
		return PortalListHelper.unmarshallPortalList(getData());
	}

}
