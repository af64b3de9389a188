/*
 * Supplies the option list for a document field's property, choosing by the list's type code.
 * Static lists use their stored values with labels in the field's language. External lists run an
 * SQL query whose binds come from other fields of the same document. Storage lists are resolved
 * against the document's resource and a user. External results are cached in the current
 * navigation, keyed by list id and bind values. getOptionFromKey rebuilds one option from a stored
 * key, and detach clears both references, so it must be the last call made on the provider.
 */
package com.galtefen.vdp.ui.framework.document;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.storage.list.StorageList;
import com.galtefen.vdp.lists.classes.BindNode;
import com.galtefen.vdp.lists.classes.SQLNode;
import com.galtefen.vdp.lists.classes.StorageListHelper;
import com.galtefen.vdp.lists.domain.List;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.storage.tool.SqlValue;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.ui.core.providers.INavigationListenerImpl;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.view.classes.ViewHelper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Provides the values for a property.
 */
@SuppressWarnings("unchecked")
public class PropertyListProvider implements IListProvider {
	
	// Related CoreField object
	public CoreField field;
	
	// Related property object
	public Property property;

	/**
	 * Creates a provider for the given field and property.
	 * 
	 * @param field
	 * @param property
	 */
	public PropertyListProvider(CoreField field, Property property) {
		this.field = field;
		this.property = property;
	}

	/**
	 * Provide the option list for this property.
	 * 
	 * External list values are retrieved from the navigation cache, or queried
	 * (with binds) and cached if necessary.
	 */
	public Collection<Option> getList() {
		
		// A null property, a null list, an unhandled type code or an external list without SQL
		// configuration all fall through to an empty list, never null.
		if (this.property != null) {
			List list = this.property.getList();
			
			if (list != null) {
				
				// static list
				if (list.getType() == 800) {
					java.util.List<Option> ret = new ArrayList<Option>();
					
					for (String s : list.getValues()) {
						// Each stored value is both the option key and the lookup for its label in
						// the field's language.
						ret.add(new Option(s, list.getValueLabel(s, this.field.getLanguage())));
					}
					
					return ret;
				}
				// external list
				else if (list.getType() == 802) {
					SQLNode sqlNode = list.getExternalListConfig();
					
					if (sqlNode != null) {
						
						// compute binds
						java.util.List<SqlValue> binds = new ArrayList<SqlValue>();
						
						Iterator i = sqlNode.getBinds().iterator();
						
						while (i.hasNext()) {
							BindNode bindNode = (BindNode) i.next();
							
							// Each bind names a field by protocol URI, and the resolved property's
							// name locates the matching field in this document. Binds whose
							// property does not resolve add nothing. A missing field still adds a
							// VARCHAR bind with a null value.
							Property bindProperty = (Property) ProtocolURIHelper.getResource(bindNode.getFieldId());
							
							if (bindProperty != null) {
								AbstractField af = this.field.getDocument().getAbstractFieldByName(bindProperty.getName(), true);
								
								Object value = null;
								if (af != null) {
									value = af.getValue();
								}
								
								binds.add(new SqlValue(Types.VARCHAR, value));
							}
						}
						
						// compute key
						String key = this.externalListKey(list.getId().toString(), binds);
						
						try {
							
							// try to retrieve from cache
							Object ret = null;
							
							INavigationListenerImpl nav = Navigator.getNavigator().getCurrentNavigation();
							
							// Only a CtlAbstractNavigation exposes the cache. With any other
							// navigation the query runs on every call and nothing is stored.
							if (nav instanceof CtlAbstractNavigation) {
								ret = ((CtlAbstractNavigation) nav).getCacheContext(key);
							}
							
							if (ret == null) {
								// not in cache -> query
								ret = ViewHelper.getExternalListValues(sqlNode.getReference(), sqlNode.getSQLOrder(), binds, false);
								
								// put in cache
								if (nav instanceof CtlAbstractNavigation) {
									((CtlAbstractNavigation) nav).setCacheContext(key, ret);
								}
							}
							
							return CollectionUtils.cast(ret, Option.class);
						}
						catch (Exception e) {
							// Any failure, including query errors and the cast, is rethrown with
							// the property name in the message.
							throw new VDocException("Cannot build external list values for property : " + this.property.getName(), e);
						}
					}
				}
				else if (list.getType() == 803){
					return makeStorageListValues(list);
				}
			}
		}
		
		return new ArrayList<Option>();
	}
	

	/**
	 * Builds the option list of a storage list, in the context of the document's
	 * resource and the logged on user (or sysadmin if none).
	 * 
	 * @param theList
	 */
	@SuppressWarnings("unchecked")
	public Collection<Option> makeStorageListValues(List theList) {

		CoreDocument doc = null;
		try {
			IResource resource = null;
			
			doc = this.field.getDocument();
			// A document with a workflow instance is resolved through the workflow module as that
			// instance; otherwise it is resolved as a plain resource.
			if (doc.getWorkflowInstance() != null) {
				resource = ModulesFactory.getWorkflowModule().getWorkflowInstance(doc);
			} else {
				resource = ModulesFactory.getWorkflowModule().getResource(doc);
			}
			User connectedUser = null;
			if (doc.getRootNavigator() != null) {
				connectedUser = doc.getRootNavigator().getLoggedOnUser();
			}
			// Without a root navigator or a logged on user, the values are computed as sysadmin.
			if (connectedUser == null) {
				connectedUser = VDocManagers.getDirectoryManager().getSysadmin();
			}
			
			StorageList storageList = theList.getStorageList();
			
			return CollectionUtils.cast(StorageListHelper.getStorageListValues(
			  		resource, 
			  		connectedUser, 
			  		storageList, 
			  		this.field.getLanguage(), 
			  		false), Option.class);
		}
		catch (Exception e) {
			// The message is a localized static string of the document, filled with the property
			// name.
			throw new VDocException(doc.getStaticString("LG_STORAGELIST_FAIL_BUILD_MESSAGE", this.property.getName()), e);
		}
	}
	
	/**
	 * Compute a key using listId and binds values
	 * 
	 * @param listId
	 * @param binds
	 * 
	 * @return the computed key
	 */
	protected String externalListKey(String listId, java.util.List<SqlValue> binds) {
		StringBuilder key = new StringBuilder();
		
		key.append(listId);
		
		// With null binds the key is just the list id.
		if (binds != null) {
			Iterator i = binds.iterator();
			
			while (i.hasNext()) {
				SqlValue bind = (SqlValue) i.next();
				key.append("||").append(bind.toString());
			}
		}
		
		return key.toString();
	}

	public Option getOptionFromKey(Object key) {
		List list = this.property.getList();
		// For a static list, a key that is one of its values gets its localized label.
		if (list != null && list.getType() == 800 && list.getValues().contains(key)) {
			return new Option(key, list.getValueLabel(key.toString(), this.field.getLanguage()));
		}
		// A resource key is labelled with its own label. Any other key uses its toString() as the
		// label.
		if (key instanceof Resource) {
			return new Option(key, ((Resource)key).getLabel());
		}
		
		return new Option(key, key.toString());
	}
	
	public void detach() {
		this.field = null;
		this.property = null;
	}
}
