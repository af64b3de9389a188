package com.galtefen.vdp.localization.structures;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/**
 * A language without its own static strings gets the English ones, whatever the server's locale.
 */
public class LocalizationMapTest {

    @Test
    public void unknownLanguageFallsBackToEnglish() {
        Locale serverLocale = Locale.getDefault();
        Locale.setDefault(Locale.FRENCH);
        try {
            assertEquals("Tout déplier", LocalizationMap.getString("LG_BUTTON_EXPAND_ALL", "fr"));
            assertEquals("Expand all", LocalizationMap.getString("LG_BUTTON_EXPAND_ALL", "de"));
        } finally {
            Locale.setDefault(serverLocale);
        }
    }
}
