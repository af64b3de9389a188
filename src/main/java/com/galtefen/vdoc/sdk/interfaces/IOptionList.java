package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;

/**
 * A list that gives options (value and label) in a language.
 */
public interface IOptionList {

    Collection<? extends IOption> getOptions();

    Collection<? extends IOption> getOptions(String language);

    void setOptions(Collection<IOption> options);

    /** One option: its stored value and its label. */
    interface IOption {

        String getValue();

        String getLabel();
    }
}
