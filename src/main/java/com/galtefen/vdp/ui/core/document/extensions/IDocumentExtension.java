/*
 * Declares the callbacks of a document extension: ExtensionMap builds each one, calls init with
 * the document before adding it, then relays load, field change, save and close events, where a
 * false answer vetoes.
 */
package com.galtefen.vdp.ui.core.document.extensions;

import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;

/**
 * The callbacks of a document's extension class: lifecycle events (false vetoes) and field changes.
 */
public interface IDocumentExtension {

    void init(CoreDocument document);

    boolean onBeforeLoad();

    boolean onAfterLoad();

    boolean isOnChangeSubscriptionOn(ICoreField field);

    void onFieldChanged(ICoreField field);

    boolean onBeforeSave();

    boolean onAfterSave();

    boolean onBeforeSubmit(IStorageKey actionKey);

    boolean onAfterSubmit(IStorageKey actionKey);

    boolean onBeforeClose();

    void release();
}
