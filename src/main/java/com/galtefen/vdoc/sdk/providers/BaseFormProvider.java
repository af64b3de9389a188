package com.galtefen.vdoc.sdk.providers;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.ui.core.providers.IDocumentProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;

import java.io.Serializable;

/**
 * The provider of a form screen (CtlAbstractForm), built by the form with (context, document, form): it
 * fills the document (prepareData), then completes the built form (readyState), and is told before each
 * drawing (onRefresh).
 */
public abstract class BaseFormProvider implements IDocumentProvider, Serializable {

    private static final long serialVersionUID = 1L;

    protected final INavigateContext context;
    protected final AbstractDocument document;
    private final CtlAbstractForm form;

    public BaseFormProvider(INavigateContext context, AbstractDocument document, CtlAbstractForm form) {
        this.context = context;
        this.document = document;
        this.form = form;
    }

    /** Fills the document before the form shows it; false when the form cannot show. */
    public abstract boolean prepareData();

    /** The form is built: the document, as loaded, has not changed. */
    public void readyState() {
        document.setHasChanged(false);
    }

    /** Called before each drawing of the form; the base has nothing to refresh. */
    public void onRefresh() {
    }

    public boolean hasChanged() {
        return document.hasChanged();
    }

    public AbstractDocument getDocument() {
        return document;
    }

    public INavigateContext getContext() {
        return context;
    }

    public CtlAbstractForm getForm() {
        return form;
    }

    public Navigator getNavigator() {
        return form.getNavigator();
    }

    public RootNavigator getRootNavigator() {
        return getNavigator().getRootNavigator();
    }

    public String getLanguage() {
        return getRootNavigator().getUserFormat().getLanguage();
    }

    public String getStaticString(String id) {
        return LocalizationMap.getString(id, getLanguage());
    }
}
