package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

/**
 * Writer of one option of a radio group whose label is made of widgets.
 */
public class CtlRadioGroupItemCustomWriter extends CtlGroupItemWriter implements IRadioGroupItemWriter {

    public CtlRadioGroupItemCustomWriter() {
        super("radio", false);
    }

    public final void addContent(IWritable value) {
        add(5, value);
    }
}
