package com.galtefen.vdp.ui.framework.writers;

/**
 * Writer of one option of a radio group.
 */
public interface IRadioGroupItemWriter {

    void setGroup(String value);

    void setValue(String value);

    void setId(String value);

    void addAttribute(String key, String value);
}
