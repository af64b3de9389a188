package com.galtefen.vdp.ui.framework.widgets.components.sys.forms.utils;

import com.galtefen.vdoc.sdk.modules.IBasePortalModule;
import com.galtefen.vdp.ui.framework.foundation.Navigator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * The number formats of the decimal entries, in the format of the user the portal serves (the user of
 * the navigator being processed).
 */
public final class NumberFormatUtils {

    private NumberFormatUtils() {
    }

    /** The separators and signs of the user's numbers. */
    public static DecimalFormatSymbols initializeDecimalFormatSymbols(IBasePortalModule portalModule) {
        return Navigator.getNavigator().getDefaultFormatService().getBigDecimalNumberFormat().getDecimalFormatSymbols();
    }

    /** A grouped decimal format with the symbols, parsing to BigDecimal and writing every decimal. */
    public static DecimalFormat getBigDecimalFormat(IBasePortalModule portalModule, DecimalFormatSymbols symbols) {
        DecimalFormat format = new DecimalFormat("#,##0.###", symbols);
        format.setParseBigDecimal(true);
        format.setMaximumFractionDigits(Integer.MAX_VALUE);
        return format;
    }
}
