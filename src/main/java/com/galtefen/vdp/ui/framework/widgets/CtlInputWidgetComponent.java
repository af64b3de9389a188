/*
 * Adapts an input component to the input-widget base: editability and rendering are passed on to
 * the component given through setInputComponent, while hidden state and error text stay in the
 * inherited fields.
 */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.ICtlInputWidgetComponent;

/**
 * A field widget of the former kind standing for an input component: it draws the component and
 * reports its state.
 */
public abstract class CtlInputWidgetComponent extends CtlInputWidget implements ICtlInputWidgetComponent {

    private static final long serialVersionUID = 1L;

    private BaseInputComponent inputComponent;

    public void setInputComponent(BaseInputComponent inputComponent) {
        this.inputComponent = inputComponent;
    }

    public IFieldComponent getInputComponent() {
        return inputComponent;
    }

    /**
     * Delegates to the component, so setInputComponent must be called before this, setEditable or
     * render; the inherited editable flag is not read through these methods.
     */
    public boolean isEditable() {
        return inputComponent.isEditable();
    }

    public void setEditable(boolean editable) {
        inputComponent.setEditable(editable);
    }

    public IWritable render() throws RenderException {
        return inputComponent.render();
    }
}
