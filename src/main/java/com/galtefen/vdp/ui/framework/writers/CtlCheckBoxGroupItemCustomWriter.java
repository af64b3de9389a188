package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

/**
 * Writer of one option of a check box group whose label is made of widgets.
 */
public class CtlCheckBoxGroupItemCustomWriter extends CtlGroupItemWriter implements ICheckboxGroupItemWriter {

    public CtlCheckBoxGroupItemCustomWriter() {
        super("checkbox", false);
    }

    public final void addContent(IWritable value) {
        add(5, value);
    }
}
