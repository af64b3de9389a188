package com.galtefen.vdoc.core.helpers;

import com.galtefen.commons.utils.ISOAccentRemover;

/**
 * Helpers on the names of the tables and columns the program creates.
 */
public final class TableHelper {

    private TableHelper() {
    }

    /**
     * The name without accents and with letters and digits only ("Prix unité" gives "Prixunite"; the view
     * requests read the column of sys_CreationDate as sysCreationDate).
     */
    public static String removeInvalidCharacters(String name) {
        return ISOAccentRemover.getString(name).replaceAll("[^A-Za-z0-9]", "");
    }
}
