package com.galtefen.vdoc.core.domain;

import java.io.Serializable;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.EntityManager;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.io.ExportContext;
import com.galtefen.vdoc.core.io.ImportDefinitionContext;
import com.galtefen.vdoc.core.protocols.ExtensionContext;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdp.localization.domain.DynamicLocalization;
import com.galtefen.vdp.localization.domain.DynamicLocalizationsWrapper;

/**
 * Base of the domain objects: wraps an entity of the unit VDocPersistence and saves or deletes it
 * in the caller's transaction, with the lifecycle hooks around.
 */
public abstract class BaseDomain implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String PERSISTENCE_UNIT = "VDocPersistence";

    protected BaseEntity entity;

    private transient boolean importing;

    private transient ExtensionContext cacheExtensionContext;

    private transient DynamicLocalizationsWrapper localizations;

    protected BaseDomain(BaseEntity entity) {
        this.entity = entity;
    }

    /** The transaction's entity manager of a unit (java:comp/env/persistence/unit, see CoreManagerBean). */
    public static EntityManager getEntityManager(String unitName) {
        try {
            return InitialContext.doLookup("java:comp/env/persistence/" + unitName);
        } catch (NamingException e) {
            throw new FatalException(e);
        }
    }

    protected static EntityManager getEntityManager() {
        return getEntityManager(PERSISTENCE_UNIT);
    }

    /** The value as a query takes it: the entity of a domain object, any other value as it is. */
    public static Object getEntityObject(Object value) {
        return value instanceof BaseDomain ? ((BaseDomain) value).entity : value;
    }

    public IStorageKey getId() {
        return entity.getId() == null ? null : new StorageKey(entity.getId());
    }

    public boolean isDeleting() {
        return entity.isDeleting();
    }

    public boolean isDeleted() {
        return entity.isDeleted();
    }

    /** True once the object is stored. */
    public boolean isPersistent() {
        return entity.getId() != null;
    }

    public void save() {
        save(null);
    }

    /**
     * Stores the object with its hooks: onBeforeCreate or onBeforeUpdate, onBeforeSave, the storage,
     * onAfterCreate or onAfterUpdate, onAfterSave.
     */
    public void save(IContext context) {
        boolean creating = entity.getId() == null;
        if (creating) {
            onBeforeCreate(context);
        } else {
            onBeforeUpdate(context);
        }
        onBeforeSave(context);
        saveNoEvents();
        if (creating) {
            onAfterCreate(context);
        } else {
            onAfterUpdate(context);
        }
        onAfterSave(context);
    }

    /** Stores the object and its dynamic localizations without running the hooks. */
    public void saveNoEvents() {
        EntityManager em = getEntityManager();
        if (entity.getId() == null) {
            em.persist(entity);
        } else {
            entity = em.merge(entity);
        }
        if (localizations != null) {
            localizations.save(getLocalizableType(), entity.getId());
        }
    }

    public void delete() {
        delete(null);
    }

    /** Deletes the object once: isDeleting is true from the hook on, isDeleted after the removal. */
    public void delete(IContext context) {
        if (isDeleting()) {
            return;
        }
        EntityManager em = getEntityManager();
        entity = em.merge(entity);
        entity.setDeleting(true);
        onBeforeDelete(context);
        DynamicLocalizationsWrapper.deleteAll(getLocalizableType(), entity.getId());
        em.remove(entity);
        entity.setDeleted(true);
        onAfterDelete(context);
    }

    protected void onAfterSave() {
    }

    protected void onBeforeDelete() {
    }

    public void initialize() {
    }

    public void onBeforeCreate(IContext context) {
    }

    public void onAfterCreate(IContext context) {
    }

    public void onBeforeUpdate(IContext context) {
    }

    public void onAfterUpdate(IContext context) {
    }

    public void onBeforeSave(IContext context) {
    }

    public void onAfterSave(IContext context) {
        onAfterSave();
    }

    public void onBeforeDelete(IContext context) {
        onBeforeDelete();
    }

    public void onAfterDelete(IContext context) {
    }

    /** True while the object is built by an import (set by the importer). */
    public boolean isImporting() {
        return importing;
    }

    public void setImporting(boolean importing) {
        this.importing = importing;
    }

    /**
     * Writes the object's own attributes on its exported element, and its dynamic localizations as
     * child elements (dynamicLocalization: key, subName, subKey and language; the text as content).
     */
    protected void exportXMLAttributes(ExportContext context, Element elem) {
        for (String language : getLocalizations().getLanguages()) {
            for (DynamicLocalization loc : getDynamicLocalizations(language).values()) {
                if (loc.getValue() != null) {
                    Element text = DomHelper.addElement(elem, "dynamicLocalization");
                    text.setAttribute("key", loc.getLocalizationKey());
                    text.setAttribute("subName", StringUtils.defaultString(loc.getLocalizationSubName()));
                    text.setAttribute("subKey", StringUtils.defaultString(loc.getLocalizationSubKey()));
                    text.setAttribute("language", language);
                    DomHelper.setText(text, loc.getValue());
                }
            }
        }
    }

    /** Reads the object's own attributes from its exported element, and sets its dynamic localizations (stored with the object). */
    protected void importXMLAttributes(ImportDefinitionContext context, Element elem) {
        for (Node node = elem.getFirstChild(); node != null; node = node.getNextSibling()) {
            if ("dynamicLocalization".equals(node.getNodeName())) {
                Element text = (Element) node;
                setDynamicLocalizationFromKey(text.getAttribute("key"), StringUtils.defaultIfEmpty(text.getAttribute("subName"), null),
                        StringUtils.defaultIfEmpty(text.getAttribute("subKey"), null), text.getAttribute("language"), text.getTextContent());
            }
        }
    }

    /** Runs once the imported object is stored. */
    public void onAfterImport(ImportDefinitionContext context, Element elem) {
    }

    /* ************************* protocol URIs ************************* */

    /** The id form of the object's protocol URI (uri://...). */
    public String getProtocolURI() {
        return getProtocolURI(false);
    }

    /** The object's protocol URI: the label form (uril://...) when useLabels, else the id form. */
    public String getProtocolURI(boolean useLabels) {
        return ProtocolURIHelper.getResourceUri(this, useLabels);
    }

    public ExtensionContext getCacheExtensionContext() {
        return cacheExtensionContext;
    }

    public void setCacheExtensionContext(ExtensionContext cacheExtensionContext) {
        this.cacheExtensionContext = cacheExtensionContext;
    }

    /* ************************* dynamic localizations ************************* */

    /** The language the object is shown in: the platform's default language. */
    public String getCurrentLanguage() {
        return ConfigurationHelper.getDefaultLanguage();
    }

    /** The type of the object in the localization table: its protocol URI prefix (vdoc/list, vdoc/catalog...), as the view requests join it. */
    public String getLocalizableType() {
        ProtocolURIHelper.PrefixDefinition definition = ProtocolURIHelper.getDefinition(this);
        return definition != null ? definition.getBasePrefix() + ProtocolURIHelper.SEPARATOR + definition.getPrefix() : getClass().getSimpleName();
    }

    private DynamicLocalizationsWrapper getLocalizations() {
        if (localizations == null) {
            localizations = DynamicLocalizationsWrapper.load(getLocalizableType(), entity.getId());
        }
        return localizations;
    }

    /**
     * The text stored for the key (with a sub-name and sub-key for the texts of the object's parts,
     * such as a list's values) in the language. When it is missing and generateMissingString, the
     * text of the default language; else null.
     */
    public String getDynamicLocalizationFromKey(String key, String subName, String subKey, String language, boolean generateMissingString) {
        DynamicLocalization loc = getLocalizations().get(key, subName, subKey, language);
        if (loc == null && generateMissingString && !ConfigurationHelper.getDefaultLanguage().equals(language)) {
            loc = getLocalizations().get(key, subName, subKey, ConfigurationHelper.getDefaultLanguage());
        }
        return loc == null ? null : loc.getValue();
    }

    /** Sets the text (null removes it); stored with the object. */
    public void setDynamicLocalizationFromKey(String key, String subName, String subKey, String language, String value) {
        getLocalizations().set(key, subName, subKey, language, value);
    }

    public String getDynamicLocalizationFromKey(String key, String language, boolean generateMissingString) {
        return getDynamicLocalizationFromKey(key, null, null, language, generateMissingString);
    }

    public void setDynamicLocalizationFromKey(String key, String language, String value) {
        setDynamicLocalizationFromKey(key, null, null, language, value);
    }

    /** The texts of a language, by key (key, sub-name and sub-key). */
    public Map<String, DynamicLocalization> getDynamicLocalizations(String language) {
        return getLocalizations().getLocalizations(language);
    }

    /** Drops the texts read, so that they are read again from the database. */
    public void resetDynamicLocalizationsCache() {
        localizations = null;
    }

    public String getLabel(String language) {
        return getDynamicLocalizationFromKey("label", language, true);
    }

    public void setLabel(String language, String label) {
        setDynamicLocalizationFromKey("label", language, label);
    }

    public String getDescription(String language) {
        return getDynamicLocalizationFromKey("description", language, true);
    }

    public void setDescription(String language, String description) {
        setDynamicLocalizationFromKey("description", language, description);
    }

    /** The key of a stored object, from its entity's id. */
    public static class StorageKey implements IStorageKey, Serializable {

        private static final long serialVersionUID = 1L;

        private final long id;

        public StorageKey(long id) {
            this.id = id;
        }

        @Override
        public long toLong() {
            return id;
        }

        @Override
        public String toString() {
            return String.valueOf(id);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof StorageKey && ((StorageKey) o).id == id;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(id);
        }
    }
}
