package com.galtefen.vdp.ui.framework.writers;

/**
 * Writer of one option of a check box group: the label, then the check box.
 */
public class CtlCheckBoxGroupItemReverseWriter extends CtlGroupItemWriter implements ICheckboxGroupItemWriter {

    public CtlCheckBoxGroupItemReverseWriter() {
        super("checkbox", true);
    }
}
