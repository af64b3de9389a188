package com.galtefen.vdp.ui.framework.document.fields;

import com.galtefen.vdp.ui.framework.document.AbstractDocument;

/**
 * A field of a document: a name and a value whose changes are tracked.
 */
public interface IAbstractField {

    AbstractDocument getAbstractDocument();

    String getName();

    Object getValue();

    void setValue(Object value);

    boolean hasChanged();
}
