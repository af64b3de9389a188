package com.galtefen.vdp.ui.core.document.fields;

import com.galtefen.vdp.ui.framework.widgets.CtlInputWidgetComponent;

/**
 * The field widget of the former kind standing for a file input component holding several files.
 */
public class MultipleFileField extends CtlInputWidgetComponent {

    private static final long serialVersionUID = 1L;
}
