package com.galtefen.vdp.localization.structures;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The static strings of the screens (LG_... ids), one properties resource per language: StaticStrings.properties
 * (English) and StaticStrings_&lt;lang&gt;.properties beside this class. An unknown id throws
 * MissingResourceException.
 */
public class LocalizationMap {

    private static final String BUNDLE = LocalizationMap.class.getPackageName() + ".StaticStrings";

    /** A language without its own resource falls back to English, not to the server's locale. */
    private static final ResourceBundle.Control CONTROL = ResourceBundle.Control.getNoFallbackControl(
            ResourceBundle.Control.FORMAT_PROPERTIES);

    public static String getString(String id, String language) {
        return ResourceBundle.getBundle(BUNDLE, new Locale(language == null ? "" : language), CONTROL).getString(id);
    }
}
