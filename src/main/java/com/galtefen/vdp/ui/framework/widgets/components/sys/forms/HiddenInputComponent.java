package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.writers.CtlTextBoxWriter;

/**
 * A value the page posts without showing it; the client scripts of a component fill it in.
 */
public class HiddenInputComponent extends TextInputComponent {

    private static final long serialVersionUID = 1L;

    /** Sets the value without telling the field or the listeners. */
    public void setLabelNoEvents(String value) {
        setLabel(value, false);
    }

    public IWritable render() throws RenderException {
        String id = getJavascriptId();
        CtlTextBoxWriter tw = new CtlTextBoxWriter();
        tw.setType("hidden");
        tw.setName(id);
        tw.setId(id);
        tw.setValue(getLabel() == null ? "" : getLabel());
        return tw;
    }
}
