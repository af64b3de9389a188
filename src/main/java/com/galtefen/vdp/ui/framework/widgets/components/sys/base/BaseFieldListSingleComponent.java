package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.list.Option;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * A list component where one option at most is chosen; the field holds its key. A key that no
 * option has any more (e.g. a value stored before the list changed) is an invalid selection, shown
 * by its key.
 */
public abstract class BaseFieldListSingleComponent extends BaseFieldListComponent {

    private static final long serialVersionUID = 1L;

    private Object selectedKey;

    protected BaseFieldListSingleComponent(Collection<Option> options) {
        super(options);
    }

    public Object getSelectedKey() {
        return selectedKey;
    }

    public void setSelectedKey(Object key) {
        setSelectedKey(key, true);
    }

    /** @param fireEvents whether the change goes to the field and the listeners */
    public void setSelectedKey(Object key, boolean fireEvents) {
        if (!Objects.equals(selectedKey, key)) {
            selectedKey = key;
            if (fireEvents) {
                stateChanged();
            }
        }
    }

    public void setSelectedIndex(int index, boolean fireEvents) {
        setSelectedKey(getOptions().get(index).getKey(), fireEvents);
    }

    public Option getSelectedOption() {
        return selectedKey == null ? null : findOption(selectedKey);
    }

    /** The text of the chosen option, the key of an invalid selection, or "" with none. */
    /** Selects the option's key without telling the listeners. */
    public void setSelectedOption(Option option) {
        setSelectedKey(option == null ? null : option.getKey(), false);
    }

    public String getSelectedLabel() {
        Option option = getSelectedOption();
        return option != null ? option.getText() : selectedKey == null ? "" : selectedKey.toString();
    }

    public void clearSelection() {
        setSelectedKey(null, true);
    }

    public boolean isSelected(Option option) {
        return selectedKey != null && selectedKey.equals(option.getKey());
    }

    public boolean isSelectionValid() {
        return selectedKey == null || getSelectedOption() != null;
    }

    /** The posted position chooses the option; an empty post clears the choice. */
    public void handleParams(Navigator navigator, String[] values) {
        if (isEditable()) {
            List<Object> keys = getPostedKeys(values);
            setSelectedKey(keys.isEmpty() ? null : keys.get(keys.size() - 1), true);
        }
    }

    public Object getValidationObject() {
        return selectedKey;
    }

    public void updateControl() {
        setSelectedKey(getAbstractField().getValue(), false);
    }

    public void updateValue() {
        getAbstractField().setValue(selectedKey);
    }
}
