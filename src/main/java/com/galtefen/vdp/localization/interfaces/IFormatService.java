package com.galtefen.vdp.localization.interfaces;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * The formats of a user or of the application: language of the texts, numbers and dates.
 */
public interface IFormatService extends Serializable {

    /** The ISO 639 language code of the texts, e.g. "fr" or "en". */
    String getLanguage();

    /** The format of whole numbers in the user's locale (parses no fraction). */
    DecimalFormat getIntegerNumberFormat();

    /** The format of decimal numbers in the user's locale. */
    DecimalFormat getDecimalNumberFormat();

    /** The format of decimal numbers in the user's locale, parsing to BigDecimal with no digit lost. */
    DecimalFormat getBigDecimalNumberFormat();
}
