package com.galtefen.vdp.ui.core.document;

import java.io.Serializable;

/**
 * The names a form's scripts and formulas read: the fields of the document, then its context values.
 * A lookup passes on the final context, the one the lookup started from.
 */
public interface FormContext extends Serializable {

    Object get(String name);

    Object get(String name, FormContext finalContext);
}
