package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;

/**
 * A field widget of the former kind that stands for an input component.
 */
public interface ICtlInputWidgetComponent {

    boolean isEditable();

    IFieldComponent getInputComponent();
}
