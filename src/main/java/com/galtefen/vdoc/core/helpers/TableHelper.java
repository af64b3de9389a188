package com.galtefen.vdoc.core.helpers;

import com.galtefen.commons.utils.ISOAccentRemover;

/**
 * Helpers on the names of the tables and columns the program creates.
 */
public final class TableHelper {

    private TableHelper() {
    }

    /** The name without accents and with letters, digits and '_' only ("Prix unité" gives "Prixunite"). */
    public static String removeInvalidCharacters(String name) {
        return ISOAccentRemover.getString(name).replaceAll("[^A-Za-z0-9_]", "");
    }
}
