package com.galtefen.vdp.ui.framework.document;

import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdp.ui.framework.widgets.list.Option;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The list provider of a field given its options directly (AbstractField.setList): options that are not
 * Option instances are copied into Options (value, label).
 */
public class DefaultListProvider implements IListProvider {

    private static final long serialVersionUID = 1L;

    protected AbstractField field;

    protected Collection<Option> list = new ArrayList<Option>();

    public DefaultListProvider(AbstractField field, Collection<? extends IOptionList.IOption> list) {
        setList(list);
        // bound after the first fill: the field tells its listeners once it holds this provider
        this.field = field;
    }

    /** Replaces the options and tells the field's listeners. */
    public void setList(Collection<? extends IOptionList.IOption> options) {
        list = new ArrayList<Option>();
        if (options != null) {
            for (IOptionList.IOption option : options) {
                list.add(option instanceof Option ? (Option) option : new Option(option.getValue(), option.getLabel()));
            }
        }
        if (field != null) {
            field.fireOnListChanged();
        }
    }

    public Collection<Option> getList() {
        return list;
    }

    public Option getOptionFromKey(Object key) {
        for (Option option : list) {
            if (option.getKey() != null && option.getKey().equals(key)) {
                return option;
            }
        }
        return new Option(key, key == null ? null : key.toString());
    }

    public void detach() {
        field = null;
    }
}
