/*
 * Sets up a storage resource definition and keeps the security tables in step with edits to it.
 * When not importing, creation adds seven system properties, a default view and a default form.
 * During an edit cycle the change callbacks record the old security flags and whether a parent
 * property changed. onBeforeUpdate then deactivates the old security path, onAfterUpdate activates
 * the new one or rebuilds the storage hierarchy, and onAfterSave clears the recorded state.
 * Turning security off cascades into turning storage security off, which clears parent properties,
 * aliases and custom flag keys.
 */
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.services.ConfigurationServiceBean;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IStorageResourceDefinition;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.form.classes.DefaultTemplatesForms;
import com.galtefen.vdp.resource.entities.ResourceDefinitionEntity;

import org.apache.commons.lang.StringUtils;

public class StorageResourceDefinition extends ResourceDefinition implements IStorageResourceDefinition {

	private static final long serialVersionUID = -2288683087603114144L;

	public StorageResourceDefinition(ResourceDefinitionEntity entity) {
		super(entity);
	}

	public StorageResourceDefinition(String name, final Catalog catalog, boolean internal) {
		super(name, catalog, internal);
	}

	@Override
	public void onAfterCreate(IContext context) {
		super.onAfterCreate(context);
		if (!isImporting()) {
			// System properties of a storage
			createStorageProperty(context, "sys_Reference", "Name",
					3, 0, null, "LG_GEN_Reference");
			createStorageProperty(context, "sys_Title", "Title", 3, 0,
					null, "LG_GEN_Title");
			createStorageProperty(context, "sys_CreationDate", "CreationDate", 4, 0, null,
					"LG_GEN_CreationDate");
			// Creator, Addressee and ModifiedBy pass User.class, while the other four system
			// properties pass null.
			createStorageProperty(context, "sys_Creator", "Creator", 1, 0, User.class,
					"LG_GEN_Creator");
			createStorageProperty(context, "sys_Addressee", "Addressee", 1, 0, User.class,
					"LG_ADDRESSEE");
			createStorageProperty(context, "sys_ModifiedBy", "ModifiedBy", 1, 0, User.class,
					"LG_MODIFIED_BY");
			createStorageProperty(context, "sys_ModificationDate", "ModificationDate", 4, 0,
					null, "LG_MODIFICATION_DATE");

			// Default view
			createDefaultStorageView(context, ConfigurationServiceBean.WEB_STORAGE_FOLDER + "/templates/storage_view.xml", null);

			// Default forms
			try {
				// Any failure while building or creating the default form is rethrown wrapped in
				// FatalException, which aborts the rest of onAfterCreate.
				createDefaultForm(context, DefaultTemplatesForms.getStorageForm(this));
			} catch (Exception e) {
				throw new FatalException(e);
			}
		}
	}

	// Security activation before modification (null when unchanged)
	private Boolean securityOldValue = null;
	// Security type before modification (null when unchanged)
	private Boolean securityStorageOldValue = null;
	// Determine whether the parent property has changed
	private boolean securityParentPropertyChanged = false;

	@Override
	public void onBeforeUpdate(IContext context) {
		super.onBeforeUpdate(context);
		// Nothing is deactivated unless the secured flag or the storage-security flag changed
		// since the last save.
		if (securityOldValue != null || securityStorageOldValue != null) {
			// A null securityOldValue means only storage security changed, and that case is still
			// deactivated. For example, if secured is unchanged and storage security went from
			// true to false, the storage path is deactivated.
			if (Boolean.TRUE.equals(securityOldValue) || (securityOldValue == null)) {
				// Only a recorded old value of true selects the storage path, so an unchanged
				// storage flag (null) falls through to the standard path.
				if (Boolean.TRUE.equals(securityStorageOldValue)) {
					VDocManagers.getSecurityTableManager().deactivateResourceDefinitionStorageSecurityPath(this);
				} else {
					VDocManagers.getSecurityTableManager().deactivateResourceDefinitionStandardSecurityPath(this);
				}
			}
		}
	}

	@Override
	public void onAfterUpdate(IContext context) {
		super.onAfterUpdate(context);
		if (securityOldValue != null || securityStorageOldValue != null) {
			// Activation reads the current flags after the update, so it mirrors the deactivation
			// in onBeforeUpdate. If security is now off, nothing is reactivated.
			if (isSecured()) {
				if (isStorageSecurity()) {
					VDocManagers.getSecurityTableManager().activateResourceDefinitionStorageSecurityPath(this);
				} else {
					VDocManagers.getSecurityTableManager().activateResourceDefinitionStandardSecurityPath(this);
				}
			}
		} else {
			// A parent-property change only rebuilds the hierarchy when neither security flag
			// changed in this cycle.
			if (securityParentPropertyChanged) {
				VDocManagers.getSecurityTableManager().modifyResourceDefinitionStorageHierarchy(this);
			}
		}
	}

	@Override
	public void onAfterSave(IContext context) {
		super.onAfterSave(context);
		// Resetting after save means the next update reacts only to changes made after this save.
		securityOldValue = null;
		securityStorageOldValue = null;
		securityParentPropertyChanged = false;
	}

	@Override
	public void onSecuredChanged(IContext context, boolean oldValue, boolean newValue) {
		super.onSecuredChanged(context, oldValue, newValue);
		// Trace current situation before modification
		securityOldValue = oldValue;
	}

	@Override
	public void onStorageSecurityChanged(IContext context, boolean oldValue, boolean newValue) {
		super.onStorageSecurityChanged(context, oldValue, newValue);
		// Trace current situation before modification
		securityStorageOldValue = oldValue;
	}

	@Override
	public void onParentPropertyChanged(IContext context, Property oldValue, Property newValue) {
		super.onParentPropertyChanged(context, oldValue, newValue);
		// The parent and alternate parent callbacks share this one flag, so either change triggers
		// the hierarchy rebuild.
		securityParentPropertyChanged = true;
	}

	@Override
	public void onAlternateParentPropertyChanged(IContext context, Property oldValue, Property newValue) {
		super.onAlternateParentPropertyChanged(context, oldValue, newValue);
		securityParentPropertyChanged = true;
	}

	/**
	 * 
	 * security alias for simple security
	 */
	public static final String LOCALIZATION_KEY_SECURITY_ALIAS = "securityAlias";

	public void setSecurityAlias(String securityAlias, String language) {
		// During import the alias is not stored, so the clearing loop in setStorageSecurity leaves
		// aliases untouched while importing.
		if (!isImporting()) {
			this.setDynamicLocalizationFromKey(LOCALIZATION_KEY_SECURITY_ALIAS, language, securityAlias);
		}
	}

	public String getSecurityAlias(String language) {
		String ret = this.getDynamicLocalizationFromKey(LOCALIZATION_KEY_SECURITY_ALIAS, language, false);
		// A null or empty alias falls back to the definition's label in the same language.
		if (StringUtils.isNotEmpty(ret)) {
			return ret;
		} else {
			return this.getLabel(language);
		}
	}

	@Override
	public void setSecured(boolean secured) {
		super.setSecured(secured);
		if (!secured) {
			// Turning security off also turns storage security off, which runs the clearing below.
			this.setStorageSecurity(false);
		}
	}

	@Override
	public void setStorageSecurity(boolean storageSecurity) {
		super.setStorageSecurity(storageSecurity);
		if (!storageSecurity) {
			this.setParentProperty(null);
			this.setAlternateParentProperty(null);
			// Each supported language of the catalog has its own alias, so each one is cleared
			// separately.
			for (String language : this.getCatalog().getSupportedLanguages()) {
				this.setSecurityAlias(null, language);
			}
			this.setSecurityCustomFlagKey1(null);
			this.setSecurityCustomFlagKey2(null);
			this.setSecurityCustomFlagKey3(null);
			this.setSecurityCustomFlagKey4(null);
			this.setSecurityCustomFlagKey5(null);
		}
	}

	/**
	 * Get security custom flag key
	 * 
	 * @param flagConstant
	 *            constant associated with custom flag
	 * 
	 * @return the custom flag key
	 */
	public String getSecurityCustomFlagKey(int flagConstant) {
		// Constants 10 to 14 map to keys 1 to 5 in order, so 12 returns key 3. Any other value
		// returns null.
		switch (flagConstant) {
		case 10:
			return this.getSecurityCustomFlagKey1();
		case 11:
			return this.getSecurityCustomFlagKey2();
		case 12:
			return this.getSecurityCustomFlagKey3();
		case 13:
			return this.getSecurityCustomFlagKey4();
		case 14:
			return this.getSecurityCustomFlagKey5();
		default:
			return null;
		}
	}

	/**
	 * Both this getter and isHistorizeValues delegate to the owning catalog rather than storing
	 * their own value.
	 */
	public Project getProject() {
		return this.getCatalog().getProject();
	}

	public boolean isHistorizeValues() {
		return this.getCatalog().isHistorizeValues();
	}

}
