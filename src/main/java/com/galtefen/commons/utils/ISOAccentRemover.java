package com.galtefen.commons.utils;

import java.text.Normalizer;

/**
 * Replaces accented letters by their unaccented ASCII base letter ("é" gives "e", "Ç" gives "C").
 */
public class ISOAccentRemover {

    public static String getString(String s) {
        if (s == null) {
            return null;
        }
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
    }
}
