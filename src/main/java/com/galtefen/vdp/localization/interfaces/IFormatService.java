package com.galtefen.vdp.localization.interfaces;

import java.io.Serializable;

/**
 * The formats of a user or of the application: language of the texts, numbers and dates.
 */
public interface IFormatService extends Serializable {

    /** The ISO 639 language code of the texts, e.g. "fr" or "en". */
    String getLanguage();
}
