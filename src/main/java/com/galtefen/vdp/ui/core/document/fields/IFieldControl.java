package com.galtefen.vdp.ui.core.document.fields;

import com.galtefen.vdp.ui.core.document.CoreField;

/**
 * A control of a form bound to a document field (a table of linked documents).
 */
public interface IFieldControl {

    CoreField getField();
}
