package com.galtefen.vdp.localization.structures;

import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Property;

/**
 * The languages of the localized values.
 */
public final class LocalizationHelper {

    private LocalizationHelper() {
    }

    /**
     * The language a property's localized values are read in: the language asked when the
     * property's catalog supports it, else the catalog's default language.
     */
    public static String getLocalizableLanguage(Property property, String language) {
        Catalog catalog = property.getCatalog();
        return language != null && catalog.getSupportedLanguages().contains(language) ? language : catalog.getDefaultLanguage();
    }
}
