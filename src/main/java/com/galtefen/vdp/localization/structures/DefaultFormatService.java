package com.galtefen.vdp.localization.structures;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.TimeZone;

import com.galtefen.vdp.localization.interfaces.IFormatService;

/**
 * The formats of a locale and a time zone.
 */
public class DefaultFormatService implements IFormatService {

    private static final long serialVersionUID = 1L;

    private final Locale locale;

    private final TimeZone timeZone;

    private DefaultFormatService(Locale locale, TimeZone timeZone) {
        this.locale = locale;
        this.timeZone = timeZone;
    }

    /**
     * @param locale the user's locale
     * @param timeZone the user's time zone, or null for the server's
     */
    public static DefaultFormatService fromLocale(Locale locale, TimeZone timeZone) {
        return new DefaultFormatService(locale, timeZone == null ? TimeZone.getDefault() : timeZone);
    }

    public String getLanguage() {
        return locale.getLanguage();
    }

    /** Without grouping: the whole-number entry is a number input taking digits only ("1,000" would show empty). */
    public DecimalFormat getIntegerNumberFormat() {
        DecimalFormat format = (DecimalFormat) NumberFormat.getIntegerInstance(locale);
        format.setGroupingUsed(false);
        return format;
    }

    public DecimalFormat getDecimalNumberFormat() {
        return (DecimalFormat) NumberFormat.getNumberInstance(locale);
    }

    public DecimalFormat getBigDecimalNumberFormat() {
        DecimalFormat format = getDecimalNumberFormat();
        format.setParseBigDecimal(true);
        format.setMaximumFractionDigits(Integer.MAX_VALUE);
        return format;
    }
}
