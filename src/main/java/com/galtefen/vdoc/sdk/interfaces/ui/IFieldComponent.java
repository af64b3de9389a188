package com.galtefen.vdoc.sdk.interfaces.ui;

/**
 * A form component bound to a document field: the user changes the field's value through it when it
 * is editable.
 */
public interface IFieldComponent {

    boolean isEditable();
}
