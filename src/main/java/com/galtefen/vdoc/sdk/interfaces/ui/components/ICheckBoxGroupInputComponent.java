package com.galtefen.vdoc.sdk.interfaces.ui.components;

import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;

/**
 * The check box group: several options of the field's list ticked at once.
 */
public interface ICheckBoxGroupInputComponent extends IFieldComponent {
}
