package com.galtefen.vdoc.sdk.document.fields;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;

/**
 * The former (SDK) form of a selector field, kept for code written against it: it draws and configures the
 * selector input component it wraps. A subclass may give its own labels of keys (getLabel).
 */
public class SelectorField extends Widget {

    private static final long serialVersionUID = 1L;

    private SelectorInputComponent inputComponent;

    public void setInputComponent(SelectorInputComponent inputComponent) {
        this.inputComponent = inputComponent;
        inputComponent.setCallerCtlInputWidgetComponent(this);
    }

    public SelectorInputComponent getSelectorInputComponent() {
        return inputComponent;
    }

    /** Sets a parameter of the selector (e.g. "view"); an object with a protocol URI is given as its URI. */
    public void addParameter(String name, Object value) {
        inputComponent.addParameter(name, value instanceof com.galtefen.vdoc.sdk.supports.IProtocolSupport
                ? ((com.galtefen.vdoc.sdk.supports.IProtocolSupport) value).getProtocolURI() : value);
    }

    /** The label a subclass gives the key; null: the selector finds it. */
    public String getLabel(Object key) {
        return null;
    }

    public IWritable render() throws RenderException {
        return inputComponent.render();
    }
}
