package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.localization.structures.LocalizationMap;

/**
 * A text given by its static string id (e.g. LG_BUTTON_EXPAND_ALL), shown in the user's language.
 */
public class CtlLocalizedText extends CtlText {

    private static final long serialVersionUID = 1L;

    public CtlLocalizedText(String id) {
        super(id);
    }

    public String getText() {
        return LocalizationMap.getString(text, getRootNavigator().getUserFormat().getLanguage());
    }
}
