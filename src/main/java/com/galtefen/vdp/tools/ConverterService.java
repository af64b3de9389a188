package com.galtefen.vdp.tools;

import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.localization.structures.LocalizationMap;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns values into the texts shown to a user, in the user's language.
 */
public class ConverterService {

    private static final String[] SIZE_UNITS = { "LG_BYTE", "LG_KB", "LG_MB", "LG_GB" };

    /** A size in bytes as the user reads it, e.g. "1.5 MB" (units of 1024). */
    public static String convertSizeToString(long size, IFormatService format) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        String number = unit == 0 ? Long.toString(size) : NumberFormat.getInstance(Locale.forLanguageTag(format.getLanguage())).format(Math.round(value * 10) / 10.0);
        return number + " " + LocalizationMap.getString(SIZE_UNITS[unit], format.getLanguage());
    }

    /**
     * A value as text; a date in the user's language, with the date style (DateFormat.SHORT, MEDIUM, ...) given
     * by style.
     */
    /** A value as text (dates short); a collection as its elements' texts separated by ", ". */
    public static String convert(Object value, IFormatService format) {
        if (value instanceof java.util.Collection) {
            StringBuilder text = new StringBuilder();
            for (Object element : (java.util.Collection<?>) value) {
                text.append(text.length() == 0 ? "" : ", ").append(convert(element, format, DateFormat.SHORT));
            }
            return text.toString();
        }
        return convert(value, format, DateFormat.SHORT);
    }

    public static String convert(Object value, IFormatService format, int style) {
        if (value instanceof Date) {
            return DateFormat.getDateTimeInstance(style, style, Locale.forLanguageTag(format.getLanguage())).format((Date) value);
        }
        if (value instanceof com.galtefen.vdp.activity.domain.TaskOperators) {
            // an operator: the user who acts, and whom for when delegated
            com.galtefen.vdp.activity.domain.TaskOperators operators = (com.galtefen.vdp.activity.domain.TaskOperators) value;
            return operators.getFulfiller().getFullName() + (operators.isDelegated() ? " (" + operators.getAddressee().getFullName() + ")" : "");
        }
        return value == null ? "" : value.toString();
    }
}
