package com.galtefen.vdp.ui.core.document.fields;

/**
 * A field of a core document, named after the property it stores.
 */
public interface ICoreField {

    String getPropertyName();

    Object getValue();

    void setValue(Object value);

    /** Sets a value copied from another document (a collection is copied). */
    void copyValue(Object value);

    com.galtefen.vdp.ui.core.document.CoreDocument getDocument();

    /** Stores the document (this field's value with it) into its resource; false when vetoed. */
    boolean saveToResource();

    /** Reads the field's value back from the document's resource. */
    void loadFromResource();
}
