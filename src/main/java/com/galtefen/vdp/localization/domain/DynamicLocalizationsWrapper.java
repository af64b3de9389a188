package com.galtefen.vdp.localization.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

import com.galtefen.vdoc.core.domain.BaseDomain;

/**
 * The texts of one object, read once from the database and kept by language; the texts set are
 * stored (and those set to null removed) when the object is saved.
 */
public class DynamicLocalizationsWrapper implements Serializable, com.galtefen.vdoc.sdk.interfaces.IDynamicLocalizationsWrapper {

    private static final long serialVersionUID = 1L;

    private final Map<String, Map<String, DynamicLocalization>> byLanguage = new HashMap<String, Map<String, DynamicLocalization>>();

    private final List<DynamicLocalization> changed = new ArrayList<DynamicLocalization>();

    /** The texts of an object (none for an object not stored yet). */
    public static DynamicLocalizationsWrapper load(String type, Long id) {
        DynamicLocalizationsWrapper wrapper = new DynamicLocalizationsWrapper();
        if (id != null) {
            for (DynamicLocalization loc : query(type, id)) {
                wrapper.getLocalizations(loc.getLanguage()).put(key(loc.getLocalizationKey(), loc.getLocalizationSubName(), loc.getLocalizationSubKey()), loc);
            }
        }
        return wrapper;
    }

    /** Removes all the texts of an object. */
    public static void deleteAll(String type, Long id) {
        for (DynamicLocalization loc : query(type, id)) {
            loc.delete();
        }
    }

    private static List<DynamicLocalization> query(String type, Long id) {
        return BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT)
                .createQuery("select l from DynamicLocalization l where l.localizableType = :type and l.localizableId = :id order by l.id", DynamicLocalization.class)
                .setParameter("type", type).setParameter("id", id).getResultList();
    }

    private static String key(String key, String subName, String subKey) {
        return key + "/" + (subName == null ? "" : subName) + "/" + (subKey == null ? "" : subKey);
    }

    /** The texts of a language by key/subName/subKey (the live map). */
    public Map<String, DynamicLocalization> getLocalizations(String language) {
        return byLanguage.computeIfAbsent(language, l -> new LinkedHashMap<String, DynamicLocalization>());
    }

    /** The languages of the texts read or set. */
    public Set<String> getLanguages() {
        return byLanguage.keySet();
    }

    /** The label in the language (an i18n value's text), or null. */
    public String getLabel(String language) {
        DynamicLocalization loc = get("label", null, null, language);
        return loc == null ? null : loc.getValue();
    }

    public DynamicLocalization get(String key, String subName, String subKey, String language) {
        DynamicLocalization loc = getLocalizations(language).get(key(key, subName, subKey));
        return loc == null || loc.getValue() == null ? null : loc;
    }

    public void set(String key, String subName, String subKey, String language, String value) {
        Map<String, DynamicLocalization> map = getLocalizations(language);
        DynamicLocalization loc = map.get(key(key, subName, subKey));
        if (loc == null) {
            if (value == null) {
                return;
            }
            loc = new DynamicLocalization(key, subName, subKey, language, value);
            map.put(key(key, subName, subKey), loc);
        } else {
            loc.setValue(value);
        }
        changed.add(loc);
    }

    /** Stores the texts set since the last save for the object of this type and id. */
    public void save(String type, Long id) {
        EntityManager em = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT);
        for (DynamicLocalization loc : changed) {
            if (loc.getValue() == null) {
                loc.delete();
                getLocalizations(loc.getLanguage()).remove(key(loc.getLocalizationKey(), loc.getLocalizationSubName(), loc.getLocalizationSubKey()));
            } else if (loc.getId() == null) {
                loc.setLocalizable(type, id);
                em.persist(loc);
            } else if (!em.contains(loc)) {
                em.merge(loc);
            }
        }
        changed.clear();
    }
}
