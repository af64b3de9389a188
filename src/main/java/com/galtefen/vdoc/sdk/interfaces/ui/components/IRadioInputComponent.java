package com.galtefen.vdoc.sdk.interfaces.ui.components;

import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;

/**
 * The radio group: one option of the field's list chosen.
 */
public interface IRadioInputComponent extends IFieldComponent {
}
