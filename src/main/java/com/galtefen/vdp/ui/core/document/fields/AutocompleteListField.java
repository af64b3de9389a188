package com.galtefen.vdp.ui.core.document.fields;

import com.galtefen.vdp.ui.framework.widgets.CtlInputWidgetComponent;

/**
 * The field widget of the former kind that stands for a type-ahead list input component.
 */
public class AutocompleteListField extends CtlInputWidgetComponent {

    private static final long serialVersionUID = 1L;
}
