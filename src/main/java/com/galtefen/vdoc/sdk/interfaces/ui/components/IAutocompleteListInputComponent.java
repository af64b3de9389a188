package com.galtefen.vdoc.sdk.interfaces.ui.components;

import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;

/**
 * The list entry with type-ahead: one option of the field's list chosen by typing part of its text.
 */
public interface IAutocompleteListInputComponent extends IFieldComponent {
}
