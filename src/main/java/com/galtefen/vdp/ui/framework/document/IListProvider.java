package com.galtefen.vdp.ui.framework.document;

import com.galtefen.vdp.ui.framework.widgets.list.Option;

import java.io.Serializable;
import java.util.Collection;

/**
 * Gives the options of a field's list.
 */
public interface IListProvider extends Serializable {

    Collection<Option> getList();

    /** The option of a key (its text), also when the key is not in the list. */
    Option getOptionFromKey(Object key);

    /** Unbinds the provider from its field when the field takes another one. */
    void detach();
}
