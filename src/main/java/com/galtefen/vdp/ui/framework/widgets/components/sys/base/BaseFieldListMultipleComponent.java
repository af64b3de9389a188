package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.list.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A list component where several options are chosen; the field holds the list of their keys. Keys
 * that no option has any more are invalid selections: they stay chosen until cleared, and are shown
 * by their key.
 */
public abstract class BaseFieldListMultipleComponent extends BaseFieldListComponent {

    private static final long serialVersionUID = 1L;

    private List<Object> selectedKeys = new ArrayList<Object>();

    protected BaseFieldListMultipleComponent(Collection<Option> options) {
        super(options);
    }

    public List<Object> getSelectedKeys() {
        return new ArrayList<Object>(selectedKeys);
    }

    /** @param fireEvents whether the change goes to the field and the listeners */
    public void setSelectedKeys(Collection<?> keys, boolean fireEvents) {
        List<Object> newKeys = keys == null ? new ArrayList<Object>() : new ArrayList<Object>(keys);
        if (!newKeys.equals(selectedKeys)) {
            selectedKeys = newKeys;
            if (fireEvents) {
                stateChanged();
            }
        }
    }

    public boolean isSelected(Option option) {
        return selectedKeys.contains(option.getKey());
    }

    /** The chosen options, in the options' order. */
    public Collection<Option> getSelectedOptions() {
        List<Option> selected = new ArrayList<Option>();
        for (Option option : getOptions()) {
            if (isSelected(option)) {
                selected.add(option);
            }
        }
        return selected;
    }

    /** The chosen keys that no option has, each as an option showing its key. */
    public Collection<Option> getInvalidSelectedOptions() {
        List<Option> invalid = new ArrayList<Option>();
        for (Object key : selectedKeys) {
            if (findOption(key) == null) {
                invalid.add(new Option(key, String.valueOf(key)));
            }
        }
        return invalid;
    }

    public void clearSelection() {
        setSelectedKeys(null, true);
    }

    /** Keeps the valid choices only. */
    public void clearInvalidSelection() {
        List<Object> valid = new ArrayList<Object>();
        for (Option option : getSelectedOptions()) {
            valid.add(option.getKey());
        }
        setSelectedKeys(valid, true);
    }

    public void selectAll() {
        List<Object> all = new ArrayList<Object>();
        for (Option option : getOptions()) {
            all.add(option.getKey());
        }
        setSelectedKeys(all, true);
    }

    /** The posted positions are the ticked options; the invalid selections are kept. */
    public void handleParams(Navigator navigator, String[] values) {
        if (isEditable()) {
            List<Object> keys = getPostedKeys(values);
            for (Option invalid : getInvalidSelectedOptions()) {
                keys.add(invalid.getKey());
            }
            setSelectedKeys(keys, true);
        }
    }

    public Object getValidationObject() {
        return selectedKeys;
    }

    public void updateControl() {
        Object value = getAbstractField().getValue();
        // a field holding one value shows it as the only choice
        setSelectedKeys(value == null ? null : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value), false);
    }

    public void updateValue() {
        getAbstractField().setValue(getSelectedKeys());
    }
}
